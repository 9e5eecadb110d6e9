/* Stand-in for the Huawei HMS in-app purchase (IAP) SDK, which no registry serves: the answer that billing is usable. */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
