/* Stand-in for the Huawei HMS task API (com.huawei.hmf.tasks), which no registry serves: a task's success listener. */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
