/* Stand-in for the MSA device id service SDK (OAID), which no registry serves: only what
 * cn.draritro.tools.msa.MsaHandler calls. */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();
}
