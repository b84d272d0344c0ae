/*
 * Callbacks that follow one IAP package download, reporting its start, progress, completion or
 * failure by IAP id.
 */
package com.galvivia.journie.android.iap;

public interface IAPDownloadListener {

    int ERROR_CODE_NETWORK_DISABLE_OR_SERVER_BUSY = 404;

    boolean onIAPDownloadStart();

    void onIAPDownloadCompleted(int iapID);

    void onIAPDownloadProgressChanged(int progress, int iapID);

    void onIAPDownloadFailed(int iapID, int errorCode);

}
