/* Stand-in for the Huawei HMS task API (com.huawei.hmf.tasks), which no registry serves: a task's failure listener. */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
