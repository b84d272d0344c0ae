/*
 * Plain holder of public fields for one mobile cell identity, with no behavior.
 */
package com.galvivia.journie.android.home;

public class CellIDInfo {
    public String mobileNetworkCode;
    public String mobileCountryCode;
    public int locationAreaCode;
    public int cellId;
    public String radioType;
}
