/* Stand-in for the Huawei app update SDK, which no registry serves: a newer version's details (the stand-in store offers none). */
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}
