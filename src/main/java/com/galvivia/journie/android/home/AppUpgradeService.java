/*
 * Bound service whose binder checks for a newer app version on a background thread and reports it
 * to one registered listener. Every bind returns the same lazily created binder. A client first
 * sets the listener and then calls checkAppUpgradeInfo. The check stops early when there is no
 * network or when the stored show flag in JournieSupport is false. On a successful response the
 * worker saves the version info and sets that flag to true. It then asks JournieSupport whether a
 * newer version is stored, calls the listener on the worker thread, and clears the flag.
 */
package com.galvivia.journie.android.home;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.galvivia.journie.android.account.JournieSupport;
import com.galvivia.journie.android.loginRegist.AccountService;
import com.galvivia.journie.android.loginRegist.AccountServiceImpl;
import com.galvivia.journie.android.loginRegist.ResponseAppVersion;
import com.galvivia.journie.android.util.LanguageUtil;
import com.galvivia.journie.android.util.NetworkUtil;

public class AppUpgradeService extends Service {

    private static final String TAG = "AppUpgradeService";
    
    /**
     * Kept in a field, so every bind returns this one instance, and a listener set by one client
     * stays in place for later bindings until it is replaced.
     */
    UpgradeBinder upgradeBinder;
    
    @Override
    public IBinder onBind(Intent intent) {
        return getUpgradeBinderInstance();
    }
    
    /**
     * Creates the binder on the first bind only; later binds reuse it.
     */
    private UpgradeBinder getUpgradeBinderInstance(){
        if(null == upgradeBinder){
            upgradeBinder = new UpgradeBinder();
        }
        return upgradeBinder;
    }
    
    class UpgradeBinder extends Binder{

        /**
         * Read from the worker thread in checkAppUpgradeInfo. While it is null, results are still
         * saved, but no one is notified and the show flag stays set.
         */
        private OnAppUpgradeListener onAppUpgradeListener;

        public OnAppUpgradeListener getOnAppUpgradeListener() {
            return onAppUpgradeListener;
        }

        /**
         * 设置升级监听器
         * @param onAppUpgradeListener
         */
        public void setOnAppUpgradeListener(OnAppUpgradeListener onAppUpgradeListener) {
            this.onAppUpgradeListener = onAppUpgradeListener;
        }
        
        /**
         * 检查app的升级信息
         */
        public void checkAppUpgradeInfo(){
            // 检查网络是否可用
            boolean isNetworkExist = NetworkUtil.existNetwork(AppUpgradeService.this);
            // With no network the method returns without starting a thread or calling the
            // listener.
            if(!isNetworkExist){
                return;
            }
            boolean isShow = JournieSupport.isShowAppUpgradeShowCount(AppUpgradeService.this);
            // The show flag gates the whole request. It is cleared after a listener has been told
            // about a new version.
            if(isShow){
                new Thread(){

                    @Override
                    public void run() {
                        AccountService as = new AccountServiceImpl();
                        ResponseAppVersion responseAppVersion = as.getAPPVersionInfo(AppUpgradeService.this,LanguageUtil.getCurrentLanguage(),"2");
                        // Only response code 0 counts as success. On any other code, or on a null
                        // response, nothing is saved.
                        if(null != responseAppVersion && responseAppVersion.getCode() == 0){
                            //将返回的app版本信息保存到本地sp文件中
                        	JournieSupport.saveCurrentAppUpgradeVersionInfo(AppUpgradeService.this,responseAppVersion);                           
                            //将标识置为true
                            JournieSupport.saveAppUpgradeShowCount(AppUpgradeService.this,true);
                        }else{
                            // The failure is logged, and control still falls through to the
                            // new-version check, so version info saved earlier can still trigger a
                            // prompt.
                            if(null != responseAppVersion){
                                Log.w(TAG, "get app version fail:code->" + responseAppVersion.getCode()
                                        + ",message->" + responseAppVersion.getMessage());
                            }else{
                                Log.w(TAG, "get app version fail:network error.");
                            }
                        }
                        
                        // 判断是否有新版本
                        boolean hasNewAppUpgrade = JournieSupport.hasNewAppVersion(AppUpgradeService.this);
                        if(hasNewAppUpgrade){
                            // The flag is reset only when a listener was notified. Without a
                            // listener it stays true, and the next check can prompt again.
                            if(null != onAppUpgradeListener){
                                // 传递升级信息给home
                                // 弹出升级提示对话框
                                onAppUpgradeListener.showAppUpgradeRem(true);
                                // 将标识置为false
                                JournieSupport.saveAppUpgradeShowCount(AppUpgradeService.this,false);
                            }
                        }
                    }
                    
                }.start();
            }
        }
    }
    
}
