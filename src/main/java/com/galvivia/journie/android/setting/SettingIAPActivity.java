/*
 * Shows four buttons that each open a separate management activity, plus a back button that closes
 * the screen with no result. onCreate first tries a themed layout from ThemeUtil. It falls back to
 * the bundled setting_iap layout when the themed view is null, when setting it throws, or when
 * binding its buttons throws. Three of the four launch buttons also log a named Flurry event
 * before starting their activity.
 */
package com.galvivia.journie.android.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.iap.EmojManageActivity;
import com.galvivia.journie.android.iap.HeartManageActivity;
import com.galvivia.journie.android.iap.PaperManageActivity;
import com.galvivia.journie.android.iap.SkinManagerActivity;
import com.galvivia.journie.android.theme.ThemeUtil;

/**
 * <p>
 * 
 * 设置中的IAP页面
 * 
 */
public class SettingIAPActivity extends BaseActivity {

    Button btnTheme;
    Button btnEmoj;
    Button btnHeart;
    Button btnPaper;
    Button btnBack;
    
    /**
     * 构造方法
     */
    public SettingIAPActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // ThemeUtil is asked for a themed view for the numeric id 1022; null means no themed
        // layout is available, and the bundled layout is used.
        View view = ThemeUtil.getSkinLayoutByActivity(this, 1022);
        if ( view != null ) {
            try {
                // If the themed view cannot be installed, the bundled layout is set instead so the
                // screen still opens.
                setContentView(view);
            } catch (Exception e) {
                setContentView(R.layout.setting_iap);
            }
        } else {
            setContentView(R.layout.setting_iap);
        }
        
        // A themed layout may lack an expected button id or use another view type, so findViews
        // can throw a NullPointerException or ClassCastException. The bundled layout is then
        // loaded and the lookups repeated. That second call runs outside any try, so the bundled
        // layout must provide all five buttons.
        try {
            findViews();
        } catch (Exception e) {
            setContentView(R.layout.setting_iap);
            findViews();
        }
    }

    /**
     * 
     * 初始化控件
     * 
     */
    private void findViews() {
        btnTheme = (Button) findViewById(R.id.btnThemeManage);
        btnEmoj = (Button) findViewById(R.id.btnEmojManage);
        btnHeart = (Button) findViewById(R.id.btnHeartManage);
        btnPaper = (Button) findViewById(R.id.btnPaperManage);
        btnBack = (Button) findViewById(R.id.btnBack);
        // Listeners are attached only after all five lookups succeed, so a failed first attempt
        // attaches none and the retry binds them fresh.
        addClickListeners();
    }

    /**
     * 
     * 添加点击事件
     */
    private void addClickListeners() {
        btnTheme.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The event is logged before the launch. This screen stays on the back stack, so
                // leaving the skin screen returns here.
                FlurryAgent.logEvent("settings_iap_theme");
                Intent mIntent = new Intent(SettingIAPActivity.this, SkinManagerActivity.class);
                SettingIAPActivity.this.startActivity(mIntent);
            }
        });

        btnEmoj.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mIntent = new Intent(SettingIAPActivity.this, EmojManageActivity.class);
                SettingIAPActivity.this.startActivity(mIntent);
            }
        });

        btnHeart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FlurryAgent.logEvent("settings_iap_sticker");
                Intent mIntent = new Intent(SettingIAPActivity.this, HeartManageActivity.class);
                SettingIAPActivity.this.startActivity(mIntent);
            }
        });

        btnPaper.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FlurryAgent.logEvent("settings_iap_letterpaper");
                Intent mIntent = new Intent(SettingIAPActivity.this, PaperManageActivity.class);
                SettingIAPActivity.this.startActivity(mIntent);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
