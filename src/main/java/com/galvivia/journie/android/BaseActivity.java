/*
 * Base for the app's screens: it starts a Flurry analytics session on start and ends it on stop,
 * and shows PasscodeProtectedActivity on resume when the stored protection setting is on and the
 * static DISPLAY_PASSWORD flag is set. onSaveInstanceState sets that flag again when another
 * package's activity is on top. It also calls the resetAllSkins hook on resume when the theme
 * differs from the one recorded in onCreate. The static flags are shared by every subclass
 * instance.
 */
package com.galvivia.journie.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.Util;

public class BaseActivity extends Activity {
    protected Util util = Util.getInstance(this);
    
    /**
     * Starts true, so the first resume of a protected app shows the passcode screen; it is cleared
     * once that screen is started.
     */
    public static boolean DISPLAY_PASSWORD = true;
    
    /**
     * Set when the passcode screen is started, so the next onSaveInstanceState skips the
     * background check once and clears it.
     */
    public static boolean ALREADY_DISPLAY_PASSCODE = false;
    
    private String currentThemePackageName;
    
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate so that onResume can compare it with the current theme.
        currentThemePackageName = ThemeUtil.getCurrentTheme(this);
        super.onCreate(savedInstanceState);
    }
    
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
    }
    
    protected void onResume() {
        if (isAppProtected() && DISPLAY_PASSWORD) {
            Intent protectIntent = new Intent(this, PasscodeProtectedActivity.class);
            startActivity(protectIntent);
            ALREADY_DISPLAY_PASSCODE = true;
            DISPLAY_PASSWORD = false;
        }
        
        String tempPackageName = ThemeUtil.getCurrentTheme(this);
        // Resets only when both names are non-empty and differ ignoring case; the recorded name is
        // not updated, so each later resume under the new theme calls resetAllSkins again.
        if (!StringUtils.isEmpty(currentThemePackageName) 
                && !StringUtils.isEmpty(tempPackageName)
                    && !currentThemePackageName.equalsIgnoreCase(tempPackageName)) {
            resetAllSkins(); // reset view
        }
        
        super.onResume();
    }
    
    /**
     * Empty here; without an override a theme change has no effect on the screen.
     */
    public void resetAllSkins() {
        
    }
    
    public String getTopActivityPackage() {
        ActivityManager am_top = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Takes the top activity of the most recent running task.
        ComponentName cn = am_top.getRunningTasks(1).get(0).topActivity;
        return cn.getPackageName();
    }
    
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);    
        if (ALREADY_DISPLAY_PASSCODE) {
            ALREADY_DISPLAY_PASSCODE = false;
        } else {
            String packageName = getTopActivityPackage();
            // Another package on top means the app went to the background; the flag then follows
            // the protection setting, so the next resume of any subclass asks for the passcode
            // only when protection is on.
            if (!packageName.equals(getPackageName())) {
                // switch to background
                if (isAppProtected()) {
                    DISPLAY_PASSWORD = true;
                } else {
                    DISPLAY_PASSWORD = false;
                }
            }
        }
    }
    
    private boolean isAppProtected() {        
        // Reads the boolean "is_protect" stored under "moments_pwd_info" through Util.
        return util.getBoolean("moments_pwd_info", "is_protect");
    }

    /**
     * Empty hooks here; a subclass must override them for them to do anything.
     */
    public void refreshSynState(boolean isShow) {
        
    }
    
    public void refreshDiaryList() {
        
    }
}
