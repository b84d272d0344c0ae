package com.galvivia.journie.android.iap.bean;

/**
 * A theme of the user's own list, held like any downloadable IAP.
 */
public class MyTheme extends DownloadIAP {

}
