/*
 * Integer codes for the VIP kind: free is 0, charge is 1.
 */
package com.galvivia.journie.android.setting;

public class VIP {
    /**
     * vip类型，免费或者付费
     */
    public static final int VIP_FREE = 0;
    public static final int VIP_CHARGE = 1;
}
