/*
 * Callback the upgrade binder calls, from its worker thread, when a newer version is found.
 */
package com.galvivia.journie.android.home;

public interface OnAppUpgradeListener {

    /**
     * 显示升级
     * @param isUpgradeApp true:需要进行升级处理,otherwise:不需要升级
     */
    void showAppUpgradeRem(boolean isUpgradeApp);
    
}
