/*
 * Lets the user choose a text size, a typeface and a text color, shows each choice on a preview
 * TextView, and saves it through FontInfoSupport. onCreate inflates a skin layout or the bundled
 * one, binds every view, attaches listeners and then restores the saved settings into the controls
 * and the preview. Each choice flows from a listener into setCurrentFontSize, setCurrentFont or
 * setCurrentFontColor. Each of those updates the preview, logs a FlurryAgent event and calls
 * saveCurrentSetFontInfo with type code 0, 1 or 2. Colors are stored as names such as color_05 and
 * turned into resource IDs by reflection on R.color.
 */
package com.galvivia.journie.android.setting;

import java.lang.reflect.Field;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.FontUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.Util;

/**
 * Every view field is assigned in findViews, so none of them may be touched before onCreate has
 * bound the layout.
 */
public class FontColorManageActivity extends BaseActivity {

    /**
     * Typeface path strings that are passed to FontUtil and saved as they are.
     * initCurrentSetUpInfo compares the saved string with these using equalsIgnoreCase, so editing
     * a constant makes older saved values match nothing, and the screen then falls back to the
     * normal style button.
     */
    private static final String  TYPEFACE_JTYT = "0|fonts/Helvetica.TTF";
    private static final String  TYPEFACE_HK_SHAONV = "0|fonts/snFontP1.TTF";
    private static final String  TYPEFACE_HK_WAWA = "0|fonts/snFontP2.TTF";
    private static final String  TYPEFACE_YAYA = "0|fonts/yyFont.TTF";
    
    Button btnBack;

    LinearLayout fontStyleLayout;

    /**
     * The size buttons stand for 10, 14, 17 and 25 sp in their listeners, and initCurrentSetUpInfo
     * checks them by those same numbers, so the two places must stay in step.
     */
    RadioButton btnFontSizeMin;
    RadioButton  btnFontSizeNormal;
    RadioButton  btnFontSizeLarge;
    RadioButton  btnFontSizeMax;
    /**
     * The style buttons pass font IDs 0, 1, 2 and 3 to setCurrentFont, in the order they are
     * declared here.
     */
    RadioButton  btnFontStyleNormal;
    RadioButton  btnFontStyleSN;
    RadioButton  btnFontStyleWA;
    RadioButton  btnFontStyleYY;

    /**
     * Four parallel 24-entry arrays filled by findColorViews, where entry i belongs to the color
     * named color_ plus the two-digit number i+1. selectCurrentColorItem loops up to
     * colorLayoutArr.length and indexes the other arrays with the same i, so they must keep equal
     * lengths.
     */
    RelativeLayout[] colorLayoutArr;
    ImageView[] colorBgIVArr;
    ImageView[] colorIVArr;
    ImageView[] colorIVSelectArr;

    /**
     * tvStyleDown is the preview text, and every size, typeface and color change is applied to it
     * directly.
     */
    TextView tvTitle;
    TextView tvStyleUp;
    TextView tvStyleDown;

    TextView tvFontSizeTitle;
    TextView tvFontStyleTitle;
    TextView tvFontColorTitle;

    RelativeLayout rootLayout;
    RelativeLayout topLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ThemeUtil is asked for a skin layout for this screen. A null result, or an exception
        // while setting it as content, falls back to the bundled layout.
        View v = ThemeUtil.getSkinLayoutByActivity(this, 1012);
        if(v!=null){
            try{
                setContentView(v);
            }catch (Exception e) {
                setContentView(R.layout.moments_setting_font_color_style_manage);
            }
      }else{
          setContentView(R.layout.moments_setting_font_color_style_manage);
      }
        
        // A skin layout can make binding throw, for example when a cast does not fit or a
        // looked-up button is absent before setTypeface. In that case the bundled layout replaces
        // it and the views are bound again.
        try{
            findViews();
        }catch (Exception e) {
            setContentView(R.layout.moments_setting_font_color_style_manage);
            findViews();
        }
        
        // Listeners are attached before the restore so that the setChecked calls in
        // initCurrentSetUpInfo fire them. That fire is what draws the check icon on the restored
        // buttons, and it also logs and saves the restored size and typeface again.
        addClickListeners();
        initCurrentSetUpInfo();
    }

    /**
     * Reads the saved size, typeface and color, then reflects them both in the controls and in the
     * preview text.
     */
    private void initCurrentSetUpInfo(){
        int fontSize = FontInfoSupport.getFontSize(this);
        // Only the four sizes offered by the buttons are matched here. Any other saved size leaves
        // every size button unchecked, though the preview below still uses that size.
        if(fontSize==10){
            btnFontSizeMin.setChecked(true);
        }else if(fontSize==14){
            btnFontSizeNormal.setChecked(true);
        }else if(fontSize==17){
            btnFontSizeLarge.setChecked(true);
        }else if(fontSize==25){
            btnFontSizeMax.setChecked(true);
        }
        // Any saved typeface other than the three decorative paths checks the normal button,
        // including the Helvetica path and an empty string.
        String typeFace = FontInfoSupport.getFontTypeface(this);
        if(typeFace.equalsIgnoreCase(TYPEFACE_HK_WAWA)){
            btnFontStyleWA.setChecked(true);
        }else if(typeFace.equalsIgnoreCase(TYPEFACE_HK_SHAONV)){
            btnFontStyleSN.setChecked(true);
        }else if(typeFace.equalsIgnoreCase(TYPEFACE_YAYA)){
            btnFontStyleYY.setChecked(true);
        }else{
            btnFontStyleNormal.setChecked(true);
        }
        
        // The color name ends in a two-digit number. For color_05 the last two characters are
        // "05", which parses to 5, and subtracting 1 gives swatch index 4. A saved name ending in
        // non-digits makes Integer.parseInt throw.
        String fontColor = FontInfoSupport.getFontColor(this);
        String colorIndex = fontColor.substring(fontColor.length()-2,fontColor.length());
        int index = Integer.parseInt(colorIndex);
        selectCurrentColorItem(index-1);
        // The saved values are applied straight to the preview rather than left to the listeners
        // fired above, so the preview is correct even when no size button matched.
        tvStyleDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        // An empty typeface string sets a null typeface, which gives the preview the platform
        // default face.
        if(!StringUtils.isEmpty(typeFace)){
            tvStyleDown.setTypeface(FontUtil.getTypefaceFromCache(typeFace));
        }else{
            tvStyleDown.setTypeface(null);
        }
        // The saved color name is converted to a resource ID by getColorIDByName before getColor
        // resolves the actual color value.
        tvStyleDown.setTextColor(getResources().getColor(getColorIDByName(fontColor)));
    }
    /**
     * 设置当前字体
     * @param fontID 字体ID
     */
    protected void setCurrentFont(int fontID) {
        // Each case logs the font file name as an event, loads the typeface for its path and
        // applies it to the preview. typefacePath stays null unless one of the four IDs matches.
        String typefacePath = null;
        Typeface typeface = null;
        switch (fontID) {
            case 0:
                typefacePath = TYPEFACE_JTYT;
                FlurryAgent.logEvent("settings_font_name:" + "Helvetica.TTF");
                typeface = FontUtil.getTypfaceByPath(this, typefacePath);
                tvStyleDown.setTypeface(typeface);
                break;
            case 1:
                typefacePath = TYPEFACE_HK_SHAONV;
                FlurryAgent.logEvent("settings_font_name:" + "snFontP1.TTF");
                typeface = FontUtil.getTypfaceByPath(this, typefacePath);
                tvStyleDown.setTypeface(typeface);
                break;
            case 2:
                typefacePath = TYPEFACE_HK_WAWA;
                FlurryAgent.logEvent("settings_font_name:" + "snFontP2.TTF");
                typeface = FontUtil.getTypfaceByPath(this, typefacePath);
                tvStyleDown.setTypeface(typeface);
                break;
            case 3:
                typefacePath = TYPEFACE_YAYA;
                FlurryAgent.logEvent("settings_font_name:" + "yyFont.TTF");
                typeface = FontUtil.getTypfaceByPath(this, typefacePath);
                tvStyleDown.setTypeface(typeface);
                break;
            // An unknown ID leaves the preview unchanged but still reaches the save below with a
            // null path.
            default:
                break;
        }
        // Type 1 saves the typeface path; saveCurrentSetFontInfo forwards it with a null color.
        saveCurrentSetFontInfo(1, 0, typefacePath, null);
    }

    /**
     * Type codes are 0 for size, 1 for typeface and 2 for color. Each case forwards only the value
     * belonging to its type and passes null for the other string, so one change never overwrites
     * another setting's value in the call. Any other code saves nothing.
     */
    private void saveCurrentSetFontInfo(int type,int fontSize,String typefacePath,String fontColor){ 
    	switch (type) {
		case 0:
			FontInfoSupport.saveFontInfo(this, type, fontSize, null, null);
			break;
		case 1:
			FontInfoSupport.saveFontInfo(this, type, fontSize, typefacePath, null);
			break;
		case 2:
			FontInfoSupport.saveFontInfo(this, type, fontSize, null, fontColor);
			break;
		default:
			break;
		}
    }
    /**
     * 设置字体大小
     * @param size 字体大小
     */
    protected void setCurrentFontSize(int size) {
        // The size is logged and applied in sp, the same unit initCurrentSetUpInfo uses when it
        // restores the preview.
        FlurryAgent.logEvent("settings_font_size:" + size);
        tvStyleDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        // Type 0 passes only the size, with a null typeface and a null color.
        saveCurrentSetFontInfo(0, size, null, null);
    }

    private void addClickListeners() {
        // Leaving the screen needs no save step, because every choice is saved at the moment it is
        // made.
        btnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // pos is copied into a final local so each anonymous listener keeps its own index. Swatch
        // i reports color number i+1, so the first swatch gives color_01 and the last gives
        // color_24.
        for (int i = 0; i < colorLayoutArr.length; i++) {
            final int pos = i;
            colorLayoutArr[i].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectCurrentColorItem(pos);
                    setCurrentFontColor(pos+1);
                }
            });
        }

        // Each size listener acts only when its button becomes checked: it applies the size and
        // puts the check drawable at the right end of the button. When the button is unchecked it
        // removes every compound drawable.
        btnFontSizeMin.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setCurrentFontSize(10);
                    // setBounds must come before setCompoundDrawables. That method draws with the
                    // drawable's current bounds, unlike setCompoundDrawablesWithIntrinsicBounds,
                    // and without bounds the icon would not show.
                    Drawable drawableLeft = getResources().getDrawable(R.drawable.skin_faceshow_check);
                    drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(),
                            drawableLeft.getIntrinsicHeight());
                    buttonView.setCompoundDrawables(null, null, drawableLeft, null);
                } else {
                    buttonView.setCompoundDrawables(null, null, null, null);
                }
            }
        });
        // Same pattern as the smallest size, for 14 sp.
        btnFontSizeNormal.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setCurrentFontSize(14);
                    Drawable drawableLeft = getResources().getDrawable(R.drawable.skin_faceshow_check);
                    drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(),
                            drawableLeft.getIntrinsicHeight());
                    buttonView.setCompoundDrawables(null, null, drawableLeft, null);
                } else {
                    buttonView.setCompoundDrawables(null, null, null, null);
                }
            }
        });
        // Same pattern, for 17 sp.
        btnFontSizeLarge.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setCurrentFontSize(17);
                    Drawable drawableLeft = getResources().getDrawable(R.drawable.skin_faceshow_check);
                    drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(),
                            drawableLeft.getIntrinsicHeight());
                    buttonView.setCompoundDrawables(null, null, drawableLeft, null);
                } else {
                    buttonView.setCompoundDrawables(null, null, null, null);
                }
            }
        });
        // Same pattern, for 25 sp, the largest size offered.
        btnFontSizeMax.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setCurrentFontSize(25);
                    Drawable drawableLeft = getResources().getDrawable(R.drawable.skin_faceshow_check);
                    drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(),
                            drawableLeft.getIntrinsicHeight());
                    buttonView.setCompoundDrawables(null, null, drawableLeft, null);
                } else {
                    buttonView.setCompoundDrawables(null, null, null, null);
                }
            }
        });
        
        // The style buttons repeat the size-button pattern but call setCurrentFont with IDs 0 to 3
        // instead of a size.
        btnFontStyleNormal.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setCurrentFont(0);
                    Drawable drawableLeft = getResources().getDrawable(R.drawable.skin_faceshow_check);
                    drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(),
                            drawableLeft.getIntrinsicHeight());
                    buttonView.setCompoundDrawables(null, null, drawableLeft, null);
                } else {
                    buttonView.setCompoundDrawables(null, null, null, null);
                }
            }
        });
        btnFontStyleSN.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setCurrentFont(1);
                    Drawable drawableLeft = getResources().getDrawable(R.drawable.skin_faceshow_check);
                    drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(),
                            drawableLeft.getIntrinsicHeight());
                    buttonView.setCompoundDrawables(null, null, drawableLeft, null);
                } else {
                    buttonView.setCompoundDrawables(null, null, null, null);
                }
            }
        });
        btnFontStyleWA.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setCurrentFont(2);
                    Drawable drawableLeft = getResources().getDrawable(R.drawable.skin_faceshow_check);
                    drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(),
                            drawableLeft.getIntrinsicHeight());
                    buttonView.setCompoundDrawables(null, null, drawableLeft, null);
                } else {
                    buttonView.setCompoundDrawables(null, null, null, null);
                }
            }
        });
        btnFontStyleYY.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                	setCurrentFont(3);
                    Drawable drawableLeft = getResources().getDrawable(R.drawable.skin_faceshow_check);
                    drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(),
                            drawableLeft.getIntrinsicHeight());
                    buttonView.setCompoundDrawables(null, null, drawableLeft, null);
                } else {
                    buttonView.setCompoundDrawables(null, null, null, null);
                }
            }
        });
    }

    /**
     * Shows the background and select marker only for the swatch at index and hides them on every
     * other swatch. An index outside 0 to 23, such as -1 from a saved name ending in 00, hides
     * every marker.
     */
    private void selectCurrentColorItem(int index){
        int lenth = colorLayoutArr.length;
        for(int i=0;i<lenth;i++){
            if(i!=index){
                colorBgIVArr[i].setVisibility(View.INVISIBLE);
                colorIVSelectArr[i].setVisibility(View.INVISIBLE);
            }else{
                colorBgIVArr[i].setVisibility(View.VISIBLE);
                colorIVSelectArr[i].setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * colorIndex is one-based and the name is zero-padded to two digits, so 7 becomes color_07 and
     * 12 becomes color_12. This is the form initCurrentSetUpInfo reads back from the last two
     * characters.
     */
    protected void setCurrentFontColor(int colorIndex) {
        
        StringBuilder sb = new StringBuilder();
        sb.append("color_").append(colorIndex<10?"0":"").append(colorIndex);
        String colorNum = sb.toString();
        FlurryAgent.logEvent("settings_font_color:" + colorNum );
        tvStyleDown.setTextColor(getResources().getColor(getColorIDByName(colorNum)));
        // Type 2 passes only the color name, with size 0 and a null typeface.
        saveCurrentSetFontInfo(2, 0, null, colorNum);
    }

    /**
     * Looks up the public static field of R.color whose name matches exactly, reads it with a null
     * target because it is static, and parses the string form of its value into the int resource
     * ID. For color_05 it returns the ID held by R.color.color_05.
     */
    private int getColorIDByName(String colorName){
       int colorID =  -1;
       try{
           Field mField = R.color.class.getField(colorName);
           Object o = mField.get(null);
           String colorIDStr = o.toString();
           colorID = Integer.parseInt(colorIDStr);
       }catch(Exception e){
           // unknown color name: keep -1
       }
       return colorID;
    }
    /**
     * Binds every view by ID once setContentView has run. onCreate may call it twice, so it only
     * assigns fields and sets typefaces and adds no listeners.
     */
    private void findViews() {
    	rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
    	topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        btnBack = (Button) findViewById(R.id.btnBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        
        fontStyleLayout = (LinearLayout) findViewById(R.id.fontStyleLayout);
        tvStyleUp = (TextView) findViewById(R.id.tvFontUp);
        tvStyleDown = (TextView) findViewById(R.id.tvFontDown);
        
        tvFontSizeTitle = (TextView) findViewById(R.id.tvFontSize);
        
        btnFontSizeMin = (RadioButton) findViewById(R.id.btnFontSizeMin);
        btnFontSizeNormal = (RadioButton) findViewById(R.id.btnFontSizeNormal);
        btnFontSizeLarge = (RadioButton) findViewById(R.id.btnFontSizeLarge);
        btnFontSizeMax = (RadioButton) findViewById(R.id.btnFontSizeMax);
        
        tvFontStyleTitle = (TextView) findViewById(R.id.tvFontStyle);
        
        btnFontStyleNormal = (RadioButton) findViewById(R.id.btnFontStyleNormal);
        btnFontStyleSN = (RadioButton) findViewById(R.id.btnFontStyleHKShaoNv);
        // Each decorative style button is drawn in its own typeface as a sample when FontUtil
        // returns one. A null result keeps the button's default face.
        Typeface typeface = FontUtil.getTypfaceByPath(this, TYPEFACE_HK_SHAONV);
        if (typeface != null) {
            btnFontStyleSN.setTypeface(typeface);
        }

        btnFontStyleWA = (RadioButton) findViewById(R.id.btnFontStyleHKWawa);
        typeface = FontUtil.getTypfaceByPath(this, TYPEFACE_HK_WAWA);
        if (typeface != null) {
            btnFontStyleWA.setTypeface(typeface);
        }
        btnFontStyleYY = (RadioButton) findViewById(R.id.btnFontStyleYaYa);
        typeface = FontUtil.getTypfaceByPath(this, TYPEFACE_YAYA);
        if (typeface != null) {
        	btnFontStyleYY.setTypeface(typeface);
        }
        // The color swatches are bound last, after the size and style controls.
        findColorViews();
    }

    /**
     * Array position i receives the view whose ID carries the number i+1. The ID names differ in
     * capitalisation (ivColor and ivcolor), so each must match the layout exactly or findViewById
     * returns null for that entry.
     */
    private void findColorViews(){
        colorLayoutArr = new RelativeLayout[24];
        colorLayoutArr[0] = (RelativeLayout) findViewById(R.id.color01Layout);
        colorLayoutArr[1] = (RelativeLayout) findViewById(R.id.color02Layout);
        colorLayoutArr[2] = (RelativeLayout) findViewById(R.id.color03Layout);
        colorLayoutArr[3] = (RelativeLayout) findViewById(R.id.color04Layout);
        colorLayoutArr[4] = (RelativeLayout) findViewById(R.id.color05Layout);
        colorLayoutArr[5] = (RelativeLayout) findViewById(R.id.color06Layout);
        colorLayoutArr[6] = (RelativeLayout) findViewById(R.id.color07Layout);
  
        colorLayoutArr[7] = (RelativeLayout) findViewById(R.id.color08Layout);
        colorLayoutArr[8] = (RelativeLayout) findViewById(R.id.color09Layout);
        colorLayoutArr[9] = (RelativeLayout) findViewById(R.id.color10Layout);
        colorLayoutArr[10] = (RelativeLayout) findViewById(R.id.color11Layout);
        colorLayoutArr[11] = (RelativeLayout) findViewById(R.id.color12Layout);
        colorLayoutArr[12] = (RelativeLayout) findViewById(R.id.color13Layout);
        colorLayoutArr[13] = (RelativeLayout) findViewById(R.id.color14Layout);

        colorLayoutArr[14] = (RelativeLayout) findViewById(R.id.color15Layout);
        colorLayoutArr[15] = (RelativeLayout) findViewById(R.id.color16Layout);
        colorLayoutArr[16] = (RelativeLayout) findViewById(R.id.color17Layout);
        colorLayoutArr[17] = (RelativeLayout) findViewById(R.id.color18Layout);
        colorLayoutArr[18] = (RelativeLayout) findViewById(R.id.color19Layout);
        colorLayoutArr[19] = (RelativeLayout) findViewById(R.id.color20Layout);
        colorLayoutArr[20] = (RelativeLayout) findViewById(R.id.color21Layout);
        colorLayoutArr[21] = (RelativeLayout) findViewById(R.id.color22Layout);
        colorLayoutArr[22] = (RelativeLayout) findViewById(R.id.color23Layout);
        colorLayoutArr[23] = (RelativeLayout) findViewById(R.id.color24Layout);
       
        // Background images that are made visible behind the selected swatch.
        colorBgIVArr = new ImageView[24];
        for(int i=0;i<colorBgIVArr.length;i++){
            switch(i){
            case 0:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivColor01Bg);
                break;
            case 1:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivColor02Bg);
                break;
            case 2:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivColor03Bg);
                break;
            case 3:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivColor04Bg);
                break;
            case 4:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivColor05Bg);
                break;
            case 5:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivColor06Bg);
                break;
            case 6:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivColor07Bg);
                break;

            case 7:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivcolor08Bg);
                break;
            case 8:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivcolor09Bg);
                break;
            case 9:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivcolor10Bg);
                break;
            case 10:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivcolor11Bg);
                break;
            case 11:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivColor12Bg);
                break;
            case 12:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivColor13Bg);
                break;
            case 13:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivColor14Bg);
                break;

            case 14:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivColor15Bg);
                break;
            case 15:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivColor16Bg);
                break;
            case 16:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivColor17Bg);
                break;
            case 17:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivColor18Bg);
                break;
            case 18:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivColor19Bg);
                break;
            case 19:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivColor20Bg);
                break;
            case 20:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivColor21Bg);
                break;
            case 21:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivColor22Bg);
                break;
            case 22:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivColor23Bg);
                break;
            case 23:
                colorBgIVArr[i] = (ImageView) findViewById(R.id.ivColor24Bg);
                break;
            default:
                break;
            }
        }
        
        // The swatch images, bound at the same index as their layouts.
        colorIVArr = new ImageView[24];
        for(int i=0;i<colorIVArr.length;i++){
            switch(i){
            case 0:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor01);
                break;
            case 1:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor02);
                break;
            case 2:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor03);
                break;
            case 3:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor04);
                break;
            case 4:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor05);
                break;
            case 5:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor06);
                break;
            case 6:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor07);
                break;

            case 7:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivcolor08);
                break;
            case 8:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivcolor09);
                break;
            case 9:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor10);
                break;
            case 10:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivcolor11);
                break;
            case 11:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor12);
                break;
            case 12:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor13);
                break;
            case 13:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor14);
                break;

            case 14:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor15);
                break;
            case 15:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor16);
                break;
            case 16:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor17);
                break;
            case 17:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor18);
                break;
            case 18:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor19);
                break;
            case 19:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor20);
                break;
            case 20:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor21);
                break;
            case 21:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor22);
                break;
            case 22:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor23);
                break;
            case 23:
                colorIVArr[i] = (ImageView) findViewById(R.id.ivColor24);
                break;
            default:
                break;
            }
        }
        
        
        // The select markers that are shown together with the background on the chosen swatch.
        colorIVSelectArr = new ImageView[24];
        for(int i=0;i<colorIVSelectArr.length;i++){
            switch(i){
            case 0:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor01Select);
                break;
            case 1:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor02Select);
                break;
            case 2:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor03Select);
                break;
            case 3:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor04Select);
                break;
            case 4:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor05Select);
                break;
            case 5:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor06Select );
                break;
            case 6:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor07Select);
                break;

            case 7:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivcolor08Select);
                break;
            case 8:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivcolor09Select);
                break;
            case 9:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor10Select);
                break;
            case 10:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor11Select);
                break;
            case 11:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor12Select);
                break;
            case 12:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor13Select);
                break;
            case 13:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor14Select);
                break;

            case 14:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor15Select);
                break;
            case 15:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor16Select);
                break;
            case 16:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor17Select);
                break;
            case 17:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor18Select);
                break;
            case 18:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor19Select);
                break;
            case 19:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor20Select);
                break;
            case 20:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor21Select);
                break;
            case 21:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor22Select);
                break;
            case 22:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivColor23Select);
                break;
            case 23:
                colorIVSelectArr[i] = (ImageView) findViewById(R.id.ivcolor24Select);
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The superclass teardown runs first. After it, Util.unbindDrawables receives the root
        // view found again by ID, and System.gc only asks the runtime to collect; it does not
        // force a collection.
        super.onDestroy();
        Log.v("nanoha", "onDestory FontColorManageActivity");
        Util.unbindDrawables(findViewById(R.id.rootLayout));
        System.gc();
    }

}
