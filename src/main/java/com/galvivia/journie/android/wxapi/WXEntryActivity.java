/*
 * Runs the diary screen: one activity either builds a new diary in edit mode or loads a stored row
 * read-only, and it is also the target of WeChat SDK callbacks. onCreate calls findViews, which
 * finds the views, wires the listeners, fills the sticker, emoji, paper and font panels, and then
 * calls init and initDateWheel, in that order: init reads the adapters' paper lists, and the
 * wheels read the diary that init sets up. The Diary bean and the isEdit flag are the shared
 * state. Listeners change the bean and switch back to edit mode, autoSaveDiary writes the bean
 * through MyDataBaseAdapter, and SynService syncs it. Media live in the text as
 * [moments_<kind>_<path>_moments] tokens drawn as image spans. Missing files are fetched by
 * LoadResAsynTask downloads, throttled through mHandler messages, and each finished download
 * replaces its placeholder span.
 */
package com.galvivia.journie.android.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector.OnGestureListener;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.AsynLoadDiaryResource;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.diary.DiaryHelper;
import com.galvivia.journie.android.diary.EmojImageAdapter;
import com.galvivia.journie.android.diary.FontColorHorizontalListViewAdapter;
import com.galvivia.journie.android.diary.HeartImageAdapter;
import com.galvivia.journie.android.diary.HorizontalListViewAdapter;
import com.galvivia.journie.android.diary.IWeixinAppInstalledInfoListener;
import com.galvivia.journie.android.diary.OnEditStateChangedListener;
import com.galvivia.journie.android.diary.OnIAPLoadListener;
import com.galvivia.journie.android.diary.PaperHelper;
import com.galvivia.journie.android.diary.PaperHorizontalLVAdapter;
import com.galvivia.journie.android.diary.RichMediaMapShowActivity;
import com.galvivia.journie.android.diary.ShareEmailDiary;
import com.galvivia.journie.android.diary.ShareWaitDialog;
import com.galvivia.journie.android.diary.WeatherAdapter;
import com.galvivia.journie.android.home.MainActivity;
import com.galvivia.journie.android.home.FontInfo;
import com.galvivia.journie.android.home.ServerWeatherInfo;
import com.galvivia.journie.android.home.WeatherInfo;
import com.galvivia.journie.android.iap.EmojHelper;
import com.galvivia.journie.android.iap.EmojManageActivity;
import com.galvivia.journie.android.iap.HeartHelper;
import com.galvivia.journie.android.iap.HeartManageActivity;
import com.galvivia.journie.android.iap.PaperManageActivity;
import com.galvivia.journie.android.media.PlayActivity;
import com.galvivia.journie.android.paint.HandWritingEditActivity;
import com.galvivia.journie.android.paint.PaintEditActivity;
import com.galvivia.journie.android.photo.PhotoCheckActivity;
import com.galvivia.journie.android.richmedia.RichMediaMapChooseActivity;
import com.galvivia.journie.android.richmedia.RichMediaPaintChooseActivity;
import com.galvivia.journie.android.richmedia.RichMediaPhotoChooseActivity;
import com.galvivia.journie.android.richmedia.RichMediaRecordChooseActivity;
import com.galvivia.journie.android.richmedia.RichMediaVideoChooseActivity;
import com.galvivia.journie.android.setting.FontInfoSupport;
import com.galvivia.journie.android.share.ShareHelper;
import com.galvivia.journie.android.syn.ServerNoteService;
import com.galvivia.journie.android.syn.ServerNoteServiceImpl;
import com.galvivia.journie.android.syn.SynCommonValue;
import com.galvivia.journie.android.syn.SynService;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.CalendarUtil;
import com.galvivia.journie.android.util.FontUtil;
import com.galvivia.journie.android.util.HttpUtil;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.ImgUtil;
import com.galvivia.journie.android.util.LanguageUtil;
import com.galvivia.journie.android.util.NetworkUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.Util;
import com.galvivia.journie.android.util.WeatherUtil;
import com.galvivia.journie.android.util.YahooWeatherParser;
import com.galvivia.journie.android.wheel.OnWheelScrollListener;
import com.galvivia.journie.android.wheel.WheelView;
import com.galvivia.journie.android.wheeladapter.ArrayWheelAdapter;
import com.galvivia.journie.android.wheeladapter.DayArrayForMAXAdapter;
import com.galvivia.journie.android.wheeladapter.NumericWheelAdapter;
import com.galvivia.journie.android.wheeladapter.WheelViewAdapter;
import com.galvivia.journie.android.widget.ClickableImageSpan;
import com.galvivia.journie.android.widget.ClipListener;
import com.galvivia.journie.android.widget.EnterEditText;
import com.galvivia.journie.android.widget.HeartGridView;
import com.galvivia.journie.android.widget.HorizontalListView;
import com.galvivia.journie.android.widget.KeyboardLayout;
import com.galvivia.journie.android.widget.MMAlert;
import com.galvivia.journie.android.widget.MyPageControl;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import uk.co.jasonfry.android.tools.ui.PageControl;
import uk.co.jasonfry.android.tools.ui.SwipeView;

/**
 * Diary writing screen. It also receives WeChat SDK callbacks through IWXAPIEventHandler, and
 * loads diary resources asynchronously.
 * The WeChat SDK delivers its callbacks to an activity named WXEntryActivity in the wxapi package
 * under the app's package. Renaming or moving this class stops those callbacks from arriving.
 * Activity that either prepares a new diary for editing or loads a stored one for viewing, and
 * also receives WeChat SDK callbacks.
 * Diary editing screen. It also takes WeChat API event callbacks and the results of the rich-media
 * pickers.
 * Diary editing screen with emoticon and sticker panels and share actions. It is also the WeChat
 * SDK event handler (IWXAPIEventHandler); that SDK expects this class name in a wxapi subpackage,
 * so renaming or moving it stops WeChat callbacks from arriving.
 * Diary editing screen: paper, font, colour and size controls, deletion, and building share
 * screenshots of the diary.
 * 写新日志页面
 * 
 */
public class WXEntryActivity extends BaseActivity implements AsynLoadDiaryResource, ClipListener, OnIAPLoadListener
        , OnGestureListener, IWXAPIEventHandler, IWeixinAppInstalledInfoListener {
    private static final String TAG = "NewDiaryActivity";

    /**
     * The bean being edited or viewed. init creates or loads it (an unknown init type leaves it
     * null), and every save, share, delete and download result reads or updates this one object.
     */
    Diary diary;

    /** widgets */
	/*日志控件*/
	// 日记主体内容页面元素
	/**日志正文输入框*/
	EnterEditText etNewContent;// 日记内容

    /**
     * Spanned content of a stored diary. initOldDiary's worker thread builds it, and the main
     * thread appends it to the editor when it handles MSG_UPDATE_EDITTEXT.
     */
    SpannableStringBuilder builder;
    SpannableStringBuilder endSpaceBuilder;
    SpannableStringBuilder spaceBuilder;

    /**
     * The weather, date and heart panels inside WTHSetLayout; setVisibileForWTH shows at most one
     * of them at a time.
     */
    LinearLayout DateSetLayout;
    LinearLayout HeartSetLayout;
	/*初始化*/
    LinearLayout TimeSetLayout;
    /**
     * Header strip with the day, weekday, time, weather and heart. A paper's header image replaces
     * its background, and it is captured for shared images.
     */
    RelativeLayout WTHLayout;
    /**
     * Container for the weather, date and heart panels. It is visible whenever one of them is
     * open, and tapping WTHLayout hides it again.
     */
    FrameLayout WTHSetLayout;
    LinearLayout WeatherSetLayout;
	// a.m./p.m
    WheelView apWheel;
    WheelViewAdapter apWheelAdapter;
    /**
     * WeChat API handle created at the end of onCreate. It is null while findViews runs, and
     * isWXAppInstalled and isWXAppSupportApi treat null as not available.
     */
    private IWXAPI api;
    LinearLayout bottomBgLayout;
    RadioButton btnDefaultEmoj;
    RadioButton btnDefaultHeart;
    RadioButton btnDefaultPaper;
    Button btnDel;
    Button btnEmojDelete;
    Button btnEmojManage;
    RadioButton btnFavEmoj;
    RadioButton btnFavHeart;
    RadioButton btnFavPaper;
    Button btnFlag;
    Button btnFont;
    Button btnFontLeft;
    Button btnFontRight;
    Button btnHeartManage;
    Button btnHomePage;
    Button btnKeyEmoj;
    Button btnKeyboardDown;
    Button btnMediaAudio;
    Button btnMediaHand;
    Button btnMediaMap;
    Button btnMediaPhoto;
    Button btnMediaVideo;
    Button btnNewDiary;
	/**
	 *tab item select 
	 */
    RadioButton btnNormalEmoj;
    Button btnPaper;
    Button btnPaperManage;
    Button btnShare;
    Button btnShareEmail;
    Button btnSharePDF;
    Button btnShareSina;
    Button btnShareTenc;
    LinearLayout defaultEmojLayout;
    /**
     * Names shown on the default emoji pages, 18 per page. initExtraOtherLayout loads it, and
     * SwipeEmojImageLoader reloads it if it is null.
     */
    List<String> defaultEmojList;
    PageControl defaultEmojPageControl;
	/*底部emoji*/
    SwipeView defaultEmojSwipeView;
    LinearLayout defaultHeartLayout;
    /**
     * The layout's own input type, read in findViews before anything changes it.
     * setCurrentStateForDiary and initNewDiary put it back after view mode set TYPE_NULL.
     */
    int defaultInputType;
	/**
	 * 标准信纸的适配器
	 */
    HorizontalListViewAdapter defaultPaperAdapter;
	/*底部paper显示*/
	/**水平方向的ListView，用于存放收藏的纸张*/
	HorizontalListView defaultPaperLV, favPaperLV;// 默认纸张，收藏纸张;
												  // 纸袋列表
	// key:drawResName ---->value:bitmap
    Map<String, Bitmap> diaryContentBitmap;
    ScrollView diaryContentScrollView;
    PageControl emojPageControl;
    SwipeView emojSwipeView;
    LinearLayout favEmojLayout;
	/**已收藏的表情集合*/
    List<String> favEmojList;
	/** 
     * 已收藏的表情选择页面*/
    MyPageControl favEmojPageControl;
    SwipeView favEmojSwipeView;
    LinearLayout favHeartLayout;
	/**已收藏的卡片集合*/
    List<String> favHeartList;
	// 收藏的心形贴纸页面部分组件
    /** 
     * 已收藏的卡片选择页面*/
    MyPageControl favHeartPageControl;
    SwipeView favHeartSwipeView;
	/**收藏的纸张*/
    PaperHorizontalLVAdapter favPaperAdapter;
    /**
     * Colour choices for the text. The selected position comes from the diary's colour name
     * through DiaryHelper.getColorPosByName.
     */
    FontColorHorizontalListViewAdapter fontColorAdapter;
	/*底部fonts设置*/
	HorizontalListView fontColorPopLV;// 颜色选择弹出列表
	/**
	 * 字体的列表
	 */
    List<FontInfo> fontList;
	/**
	 * string->字体的路径, integer->字体的索引
	 */
    Map<String, Integer> fontMap;
    /**
     * Toolkit row with the paper, font, share and delete buttons.
     * setVisibileForPaperFontShareLayout shows it for 0 and hides it for -1.
     */
    LinearLayout fontPaperShareLayout;
    LinearLayout fontSetLayout;
    SeekBar fontSizeSeekBar;
	// hour wheel
    WheelView hourWheel;
    WheelViewAdapter hourWheelAdapter;
	// 控件
    InputMethodManager imm;
    /**
     * Hint image over the empty editor. The first text change hides it, and in edit mode keyboard
     * state changes show or hide it.
     */
    ImageView ivContentClick;
	/*上部分控件*/
    ImageView ivContentShading;
	/*气象 心情设置控件*/
    ImageView ivNewBigPlus;
    ImageView ivNewHeart;
    ImageView ivNewWeather;
	/*底部工具条控件*/
    FrameLayout keyFontPaperShareLayout;
    LinearLayout keyboardAllLayout;
    LinearLayout keyboardContentLayout;
    LinearLayout keyboardLayout;
	/** ------------------------------ */
	/** 键盘组件 **/
    RelativeLayout keyboardTopLayout;
    HorizontalListView lvWeatherSet;
	// special emoji feature:click
	// mClickableImageSpan is null,new and use it onclick emoji
    ClickableImageSpan mClickableImageSpan;
    /**
     * Launch intent kept by onCreate. Its diaryInitTypeKey extra chooses a new or a stored diary,
     * rowId names the stored row, and year, month and day date a new one. onNewIntent does not
     * replace it.
     */
    Intent mIntent;
    PageControl mPageControl;
    SwipeView mSwipeView;
    WeatherAdapter mWeatherAdapter;
	// minute wheel
    WheelView minWheel;
    WheelViewAdapter minWheelAdapter;
    /**
     * Created on first use and then reused; showNetworkDisableDialog only shows it when it is not
     * already showing.
     */
    AlertDialog networkDialog;
    LinearLayout normalEmojLayout;
    List<String> normalEmojList;
    LinearLayout paperSetLayout;
	// day wheel
    WheelView periWheel;
    WheelViewAdapter periWheelAdapter;
    RelativeLayout redLayout;
    /**
     * Root layout that reports soft keyboard state. btnFlag, btnKeyEmoj and the hint-image
     * listener read ismHasKeybord or its state changes.
     */
    KeyboardLayout rootLayout;
    /**
     * Editor text kept by onStop and put back by onResume. onActivityResult clears it first, so
     * text changed by a returning picker is not overwritten with the older copy.
     */
    Editable saveText;
    FrameLayout sharePopLayout;
	/*media选择*/
    PopupWindow smallPlusPop;
	/** 分享弹出窗口布局组件 */
    TextView tvCurrentFont;
    TextView tvDownCardRem;
    TextView tvDownEmojRem;
    TextView tvDownPaperRem;
	/*日历大布局*/
    TextView tvTitle;

    /**
     * Same values as the literal keys "Diary" and "editState" that onSaveInstanceState and
     * onRestoreInstanceState use.
     */
    private static final String CACHE_SAVE_INSTANCE_DIARY = "Diary";
    private static final String CACHE_SAVE_INSTANCE_EDIT_STATE = "editState";
    /** 老日记的 DB row id */
    private static final String OLD_DIARY_ROW_ID = "rowId";
    /** 日记create 日期 */
    private static final String INTENT_EXTRA_KEY_CREATE_DATE = "createDate";
    /**
     * Extra naming one of the three init types below. Every read defaults to 284 (new from the
     * main page), and a value outside the three leaves init without a diary.
     */
    public static final String DIARY_INIT_TYPE_KEY = "diaryInitTypeKey";
    public static final int DIARY_INIT_TYPE_NEW_FROM_MAIN_PAGE = 284;
    public static final int DIARY_INIT_TYPE_NEW_FROM_CAL_LIST = 173;
    public static final int DIARY_INIT_TYPE_REVIEW = 395;

    /** 照片 */
    private static final int REQUEST_CODE_PIC = 125;
    /** 涂鸦 */
    private static final int REQUEST_CODE_DOODLE = 325;
    /** 音频 */
    private static final int REQUEST_CODE_AUDIO = 425;
    /** emoj 管理 */
    private static final int REQUEST_CODE_EMOJ_MANAGE = 409;
    /** heart 管理 */
    private static final int REQUEST_CODE_HEART_MANAGE = 510;
    /** paper 管理 */
    private static final int REQUEST_CODE_PAPER_MANAGE = 931;
    /** 地图 */
    private static final int REQUEST_CODE_MAP = 500;
    /** 视频 */
    private static final int REQUEST_CODE_VIDEO = 600;

    /**
     * Most downloads startLoadResTask lets run at once. Further tasks stay PENDING, and the
     * MSG_START_LOADRESTASK message repeats each second until they can start.
     */
    private static final int MAX_LOADRES_COUNT = 5;

    /**
     * Same numbers as the literal types passed to onIAPLoad and IOUtil.getIAPSaveDir: 2 cards, 3
     * faces, 4 wallpapers.
     */
    public static final int RES_TYPE_CARD = 2;
    private static final int RES_TYPE_FACE = 3;
    private static final int RES_TYPE_WALLPAPER = 4;

    /**
     * Bounds of HeartSetLayout in window coordinates, measured on the first fling while the panel
     * is visible and then reused. A swipe that starts inside the sticker panel does not switch
     * diaries.
     */
    Rect heartRect;

    /** private resource name */
    private static final String EDITTEXT_DEFAULT_COLOR_NAME = "color_01";
    /**
     * Names kept as constants. The code mostly uses the same strings as literals, for example
     * media_music_2 and media_record_2 for the audio icons and the two wallpaper file names in
     * replacePaperResource.
     */
    private static final String DEFAULT_FONT_COLOR_NAME = "color_01";
    private static final String DEFAULT_MUSIC_ICON_NAME = "media_music_2";
    private static final String DEFAULT_RECODE_ICON_NAME = "media_record_2";
    private static final String WALLPAPER_DIARY_CONTENT_BACKGROUND = "wallpaper-footer.png";
    private static final String WALLPAPER_WTH_BACKGROUND = "wallpaper-header-android.png";

    /**
     * Heart value stored for a new diary without a sticker; it is also the card default in
     * autoSaveDiary's constructor call.
     */
    private static String DEFAULT_HEART_STR = "card_none";

    /**
     * Drawable names of the built-in cards, paged 18 at a time into mSwipeView. The numbering has
     * gaps, so a card's position in the array is not its number; 61 names give 4 pages.
     */
    public static String[] imgIdsStr = {"card_1", "card_2", "card_3", "card_4", "card_5", "card_6", "card_7","card_8","card_9",
            "card_10","card_11","card_12","card_13", "card_14", "card_15", "card_16", "card_17", "card_18", "card_19",
            "card_20","card_21","card_22","card_23", "card_24",
            "card_37","card_38","card_39","card_40","card_41",
            "card_48", "card_49", "card_50", "card_51", "card_52",
            "card_53","card_54","card_55","card_56", "card_57",
            "card_58","card_59","card_60","card_61","card_62",
            "card_63", "card_64", "card_65", "card_66", "card_67",
            "card_68","card_69","card_70","card_71", "card_72",
            "card_73","card_74","card_75","card_76", "card_77","card_78","card_79"
            };

	TextView tvToday, tvWeek, tvHMS;// today weekday hour minute

    /** 判断是否通过MainPageActivity启动的NewDiaryActivity */
    boolean isStartFromMainPage = false;
    /**
     * Set once a save or a delete has written to the database. It decides whether callers other
     * than the main page get RESULT_OK, and it makes onStop save even in view mode.
     */
    boolean isResultOk = false;

    /** AdapterView.OnItemClickListener */
    private OnItemClickListener faceItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            HeartGridView gvEmoj = (HeartGridView) parent;
            EmojImageAdapter adapter = (EmojImageAdapter) gvEmoj.getAdapter();
            List<String> imgList = adapter.getImgList();
            String path = imgList.get(position);

            // An empty name inserts nothing.
            if (!StringUtils.isEmpty(path)) {
                Bitmap bitmap = null;
                // With no cached bitmap, null is passed and onClick_RandomInsertFace builds the
                // span from the name instead.
                if (adapter.getBitmapCache().containsKey(path)) {
                    bitmap = adapter.getBitmapCache().get(path);
                }

                long noteId = 0; // 获取Diary 的 NoteId
                if (diary != null) {
                    noteId = diary.getNoteID();
                }

                // 加入emoj 的使用统计
                FlurryAgent.logEvent("diary_edit_keyboard_emoticon_select:"
                        + path);
                // The text behind the image is [moments_heart_<name>_moments]. That token is what
                // autoSaveDiary stores, and replaceSpanForDiaryContent later matches spans by the
                // same form.
                onClick_RandomInsertFace(path, bitmap,
                        "[moments_heart_" +
                                path + "_moments]", WXEntryActivity.this,
                        SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_FACE, noteId, etNewContent);
            }
        }
    };
    /**
     * Same steps as faceItemClickListener for the normal emoji grids. The token is
     * [moments_emoj_<name>_moments], the type is the emoji type, and no analytics event is logged.
     */
    private OnItemClickListener emojItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            HeartGridView gvEmoj = (HeartGridView) parent;
            EmojImageAdapter adapter = (EmojImageAdapter) gvEmoj.getAdapter();
            List<String> imgList = adapter.getImgList();

            String path = imgList.get(position);
            if (!StringUtils.isEmpty(path)) {
                Bitmap bitmap = null;
                if (adapter.getBitmapCache().containsKey(path)) {
                    bitmap = adapter.getBitmapCache().get(path);
                }

                long noteId = 0; // 获取Diary 的 Note Id
                if (diary != null) {
                    noteId = diary.getNoteID();
                }

                onClick_RandomInsertEmoj(path, bitmap,
                        "[moments_emoj_" +
                                path + "_moments]", WXEntryActivity.this,
                        SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_EMOJ, noteId, etNewContent);
            }
        }
    };
    /**
     * For the favourite card grids. Only a card whose bitmap is already in the adapter's cache can
     * be chosen; an immutable copy goes on ivNewHeart and the path becomes the diary's heart.
     */
    private OnItemClickListener cardItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            HeartGridView gvEmoj = (HeartGridView) parent;
            EmojImageAdapter adapter = (EmojImageAdapter) gvEmoj.getAdapter();
            List<String> imgList = adapter.getImgList();
            String path = imgList.get(position);
            if (!StringUtils.isEmpty(path)) {
                if (adapter.getBitmapCache().containsKey(path)) {
                    Bitmap bitmap = adapter.getBitmapCache().get(path);
                    ivNewHeart.setBackgroundDrawable(new BitmapDrawable(bitmap.copy(bitmap.getConfig(), false)));
                    diary.setHeart(path);
                    // Choosing a card while viewing switches to edit mode, so the change is saved
                    // on leaving.
                    if (!isEdit) returnToEditState();
                }

            }

        }
    };

    /**
     * For the built-in card grids. The chosen name is resolved to a drawable id and shown, stored
     * as the heart when a diary exists, and switches a viewing screen to edit mode.
     */
    private OnItemClickListener heartItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            HeartGridView gvHeart = (HeartGridView) parent;
            HeartImageAdapter adapter = (HeartImageAdapter) gvHeart
                    .getAdapter();
            List<String> imgList = adapter.getImgList();

            FlurryAgent.logEvent("diary_edit_sticker_select:"
                    + imgList.get(position));

            int drawableId = ImgUtil.getDrawableIdByName(imgList.get(position));
            ivNewHeart.setBackgroundResource(drawableId);

            if (diary != null) {
                diary.setHeart(imgList.get(position));
            }

            if (!isEdit) {
                returnToEditState();
            }

        }
    };

	/**为true时点击多媒体不打开查看页面*/
	boolean 		isEdit = true;			// true while editing, false while browsing
    Bitmap heartBitmap = null;

    /** 编辑状态的切换事件监听 */
    public OnEditStateChangedListener mOnEditStateChangeListener = new OnEditStateChangedListener() {
        // Handed to ClickableImageSpan when a stored diary or pasted text is turned into spans. It
        // changes nothing and only reports isEdit, which the spans' click handling can read.
        @Override
        public boolean onEditStateChange(boolean oldState, boolean newState) {
            // 不做任何操作，返回当前的编辑状态
            return isEdit;
        }

        @Override
        public boolean isEditState() {
            return isEdit;
        }
    };

    /**
     * Sees every touch first through dispatchTouchEvent, so that onFling can switch diaries while
     * viewing.
     */
    private GestureDetector detector;

    /** listener */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any tap through this listener first hides the paper, font and share panels; only
            // btnSharePDF is wired to it.
            setVisibileForPaperFontShareSetLayout(-1);
            int vid = v.getId();
            switch (vid) {
                case R.id.btnExpPDF: //PDF分享
                    FlurryAgent.logEvent("diary_edit_toolkit_share_pdf");
                    gotoShareDiary(1);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Share set built by the PDF worker thread and passed from there to ShareHelper.
     */
    ShareEmailDiary tmpDiary;

    /**
     * Path of the last share file. gotoShareDiary resets it, and each share branch stores its
     * result here.
     */
    String path = null;

    /**
     * Main-thread handler that brings results back from worker threads and helpers. Codes 1 and 2
     * carry weather, and the MSG_ constants drive the share dialog, toasts, the download queue and
     * the text load for a stored diary. PaperHelper, EmojHelper and HeartHelper also receive it.
     */
    Handler mHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A WeatherInfo arrives. A description request built from its status and the
                // current language is handed, together with this handler, to
                // MainActivity.getWeatherDescrip.
                case 1: {
                    // 根据天气状态请求天气描述
                    WeatherInfo weather = (WeatherInfo) msg.obj;
                    if (weather != null) {
                        String language = LanguageUtil.getCurrentLanguage();
                        String request = "http://api.diary-service.example/iPhone/MM/text.php?weather="
                                + weather.getStatus() + "&language=" + language;
                        MainActivity.getWeatherDescrip(request, mHandler);
                    }
                    break;
                }
                // Maps the server's icon word, compared without case, to a header image and
                // weather index: Sunny 0, Rain 1, Cloudy 2, Snow 3. Any other word changes
                // nothing.
                case 2: {
                    ServerWeatherInfo info = (ServerWeatherInfo) msg.obj;
                    String weathInfo = info.getIcon();
                    Log.i("weatherInfo", weathInfo);
                    if ("Sunny".equalsIgnoreCase(weathInfo)) {
                        ivNewWeather.setBackgroundResource(R.drawable.weather_2);
                        diary.setWeather(0);
                        mWeatherAdapter.setSelectPosition(WeatherUtil.getWeatherPosByIndex(0));
                        mWeatherAdapter.notifyDataSetChanged();
                        break;
                    }
                    if ("Rain".equalsIgnoreCase(weathInfo)) {
                        ivNewWeather.setBackgroundResource(R.drawable.weather_5);
                        diary.setWeather(1);
                        mWeatherAdapter.setSelectPosition(WeatherUtil.getWeatherPosByIndex(1));
                        mWeatherAdapter.notifyDataSetChanged();
                        break;
                    }
                    if ("Cloudy".equalsIgnoreCase(weathInfo)) {
                        ivNewWeather.setBackgroundResource(R.drawable.weather_3);
                        diary.setWeather(2);
                        mWeatherAdapter.setSelectPosition(WeatherUtil.getWeatherPosByIndex(2));
                        mWeatherAdapter.notifyDataSetChanged();
                        break;
                    }
                    if ("Snow".equalsIgnoreCase(weathInfo)) {
                        ivNewWeather.setBackgroundResource(R.drawable.weather_6);
                        diary.setWeather(3);
                        mWeatherAdapter.setSelectPosition(WeatherUtil.getWeatherPosByIndex(3));
                        mWeatherAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                // Sent 500 ms after a media button has started its picker, so the small plus popup
                // closes shortly after the picker opens.
                case MSG_DISMISS_POPWINDOW:
                    if (smallPlusPop != null) {
                        smallPlusPop.dismiss();
                    }
                    break;
                // Sent from the PDF worker thread, since dialogs may only be touched on the main
                // thread.
                case MSG_CANCEL_SHARE_DIALOG:
                    if (shareDialog != null) {
                        shareDialog.cancel();
                    }
                    break;
                // Also from the PDF worker: replaces the dialog text while the file is being
                // built.
                case MSG_UPDATE_SHARE_DIALOGMESSAGE: {
                    String message = (String) msg.obj;
                    shareDialog.setMessage(message);
                    break;
                }
                case MSG_TOAST_MESSAGE: {
                    String toastMsg = (String) msg.obj;
                    Toast.makeText(WXEntryActivity.this, toastMsg, Toast.LENGTH_LONG).show();
                    break;
                }
                // Download throttle. startLoadResTask starts what it can; while it reports tasks
                // still waiting, this message is repeated after a second. Otherwise a last pass
                // starts any task left PENDING.
                case MSG_START_LOADRESTASK: {
                    Log.d("nanoha", "MSG_START_LOADRESTASK");
                    boolean stillLoad = startLoadResTask();
                    if (stillLoad) {
                        mHandler.sendEmptyMessageDelayed(MSG_START_LOADRESTASK, 1000L);
                        break;
                    }
                    // 执行尚未启动的资源读取任务
                    for (int i = 0; i < loadResTask.size(); i++) {
                        LoadResAsynTask lrat = loadResTask.get(i);
                        if (lrat.getStatus() == AsyncTask.Status.PENDING) {
                            lrat.execute("");
                        }
                    }
                    break;
                }
                // Posted by initOldDiary's worker once builder holds the spanned content. The
                // content is appended with the cursor at the start, the editor is stretched to at
                // least a screenful, the screen goes into view mode, the loading dialog closes,
                // and queued downloads start.
                case MSG_UPDATE_EDITTEXT: {
                    etNewContent.append(builder);
                    etNewContent.setSelection(0);
                    // initEditTextMinLines(false) only measures. Min lines are raised to that
                    // count only when the text has fewer lines.
                    int lines = initEditTextMinLines(false);
                    int currLines = etNewContent.getLineCount();
                    if (currLines < lines) {
                        etNewContent.setMinLines(lines);
                    }
                    // Forces view mode. With isEdit false, the else branch sets the Edit label,
                    // makes the text read-only and hides the toolkit and the keyboard area.
                    isEdit = false;
                    if (isEdit) {
                        btnNewDiary.setText(R.string.new_diary_save_btn_text);
                        setCurrentStateForDiary(false);
                    } else {
                        btnNewDiary.setText(R.string.new_diary_edit_btn_text);
                        setCurrentStateForDiary(true);
                        setVisibileForPaperFontShareLayout(-1);
                        setVisibileForKeyboardAndEmojLayout(1);
                    }
                    shareDialog.dismiss();
                    // Downloads that loadResource queued while the spans were built off the main
                    // thread are started from here.
                    if (loadResTask != null) {
                        mHandler.sendEmptyMessage(MSG_START_LOADRESTASK);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    // 是否有异步读取资源任务
    private boolean hasAsynLoadTask = false;
    /** 日记资源版本信息 */
    private int oldResSynState = SynCommonValue.SYN_RESOURCE_UN_UPLOAD;

    /** 定时读取资源任务列表 */
    private List<LoadResAsynTask> loadResTask;

    /** 加载失败、需要重新加载的task 列表 */
    private List<LoadResAsynTask> failLoadResTaskList;

    /* 是否所有资源都已经加载完毕 */
	/**
	 * 资源是否加载完毕
	 */
    private boolean isAllResourceLoadComplete = true;

    /** ShareDialog */
    private ShareWaitDialog shareDialog = null;

    /**
     * Handler codes from 1000 up, apart from the weather codes 1 and 2 that share this handler.
     */
    private static final int MSG_DISMISS_POPWINDOW = 1000;
    static final int MSG_CANCEL_SHARE_DIALOG = 1002;
    static final int MSG_UPDATE_SHARE_DIALOGMESSAGE = 1003;
    static final int MSG_TOAST_MESSAGE = 1004;

    private static final int MSG_START_LOADRESTASK = 1005;

    private static final int MSG_UPDATE_EDITTEXT = 1006;

    /**
     * Builds the whole screen before the WeChat intent is handled. findViews inflates, wires and
     * fills every panel and loads or creates the diary, so api is still null during all of that
     * set-up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.closeOtherApp(this);
        setContentView(R.layout.moments_new_diary_write);
        detector = new GestureDetector(this);
        mIntent = this.getIntent();

        // A recreated instance is closed rather than restored. finish() only schedules the close,
        // so the set-up below still runs once.
        if (savedInstanceState != null) {
            finish();
        }

        findViews();
        setThemeBackground();

        // The WeChat handle is created for the app id given here. handleIntent then passes a
        // launch that comes from WeChat to onReq or onResp, and onResp closes this screen.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(this.getIntent(), this);

    }

	/** Switches to edit mode, so that a change made while viewing gets saved. */
	private void returnToEditState() {
		editDiary();
	}

	/**
	 * Edit mode: Save label and typing restored. It does not move the cursor or bring up a
	 * keyboard; the callers that need those handle them.
	 */
	private void editDiary() {
		isEdit = true;
		btnNewDiary.setText(R.string.new_diary_save_btn_text);
		setCurrentStateForDiary(false);
	}

	/** Saves the diary (and syncs it when something was saved), then shows it read-only. */
	private void saveNewDiary() {
		// autoSaveDiary returns false in view mode or for empty text, and then no sync is started.
		if (autoSaveDiary()) {
			gotoSynDiary();
		}
		isEdit = false;
		btnNewDiary.setText(R.string.new_diary_edit_btn_text);
		// The soft keyboard is hidden before typing is turned off.
		imm.hideSoftInputFromWindow(etNewContent.getWindowToken(), 0);
		setCurrentStateForDiary(true);
	}

	private void setCurrentStateForDiary(boolean isViewing) {
		// Viewing takes no typing and leaves the media spans clickable (no input filter, as the
		// screen still rebuilds the text); editing restores the layout's input type.
		if (isViewing) {
			etNewContent.setInputType(InputType.TYPE_NULL);
			etNewContent.setCursorVisible(false);
			etNewContent.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			etNewContent.setInputType(defaultInputType);
			StringUtils.unlock(etNewContent);
		}
	}

	/** 395 opens a stored diary; 284 and 173 start a new one. */
	private boolean isNewDiary() {
		// The key string equals DIARY_INIT_TYPE_KEY. A missing extra counts as 284, so a plain
		// launch with no extras is treated as a new diary.
		return mIntent.getIntExtra("diaryInitTypeKey", DIARY_INIT_TYPE_NEW_FROM_MAIN_PAGE) != DIARY_INIT_TYPE_REVIEW;
	}

	/**
	 * The summary is stored with each save and sent as the text of weibo shares.
	 */
	private String getSummary(String content) {
		return DiaryHelper.getSummaryForDiary(this, content);
	}

	/** -1 when logged out: such rows go to the user who logs in next. */
	private long getCurrentUserId() {
		return GetLoginInfoHelper.isLogin(this) ? OauthUtil.getUserID(this) : -1;
	}

	/** In seconds, like createDate. */
	private long getLastModifyTime() {
		return Calendar.getInstance().getTimeInMillis() / 1000;
	}

	/** 0 weather, 1 date and time, 2 heart; 3 closes the panel. */
	private void setVisibileForWTH(int type) {
		WeatherSetLayout.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
		DateSetLayout.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		HeartSetLayout.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
		WTHSetLayout.setVisibility(type == 3 ? View.GONE : View.VISIBLE);
		// The shaded root background shows only while one of the panels is open; type 3 switches
		// back to plain white.
		setBackgroundForWTHSetLayoutVisibile(type != 3);
	}

	/** 0 shows the paper, font and share toolkit; -1 hides it. */
	private void setVisibileForPaperFontShareLayout(int type) {
		fontPaperShareLayout.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
	}

	/** 0 paper, 1 font, 2 share; -1 hides all three. */
	private void setVisibileForPaperFontShareSetLayout(int type) {
		paperSetLayout.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
		fontSetLayout.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		sharePopLayout.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Takes the flagged fields from the wheels, keeps the rest of the saved date, and puts the
	 * result in the diary and the header.
	 */
	private void updateDateTimeLayout(boolean isYear, boolean isMonth, boolean isDay,
			boolean isHour, boolean isMin, boolean isApm) {
		Calendar cal = Calendar.getInstance();
		// Starts from the date DiaryHelper holds, which initCurrentDate stores, so the fields that
		// are not flagged keep their last values.
		cal.setTimeInMillis(DiaryHelper.getCurrentSaveDate(this));
		if (isYear || isMonth || isDay) {
			// The day wheel counts days from one hundred years ago, as set up in initDateWheel.
			Calendar day = Calendar.getInstance();
			day.add(Calendar.YEAR, -100);
			day.add(Calendar.DAY_OF_YEAR, periWheel.getCurrentItem());
			// Only year, month and day are copied, so the time of day survives a change of date.
			cal.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		}
		// Example: hour item 2 (shown as 3) with item 1 (PM) on the am/pm wheel gives (2 + 1) % 12
		// + 12 = 15.
		if (isHour || isApm) {
			// Hour items show 1 to 12, so item 11 (12 o'clock) is hour 0 of its half day.
			cal.set(Calendar.HOUR_OF_DAY, (hourWheel.getCurrentItem() + 1) % 12 + 12 * apWheel.getCurrentItem());
		}
		if (isMin) {
			cal.set(Calendar.MINUTE, minWheel.getCurrentItem());
		}
		// createDate is kept in seconds. The group key is rebuilt from the same instant in
		// milliseconds.
		diary.setCreateDate(cal.getTimeInMillis() / 1000);
		diary.setGroup(CalendarUtil.getYearMonthForGroup(cal.getTimeInMillis()));
		// initCurrentDate reads the new createDate back, refreshes the header texts and the hour,
		// minute and am/pm wheels, and saves the date to DiaryHelper again.
		initCurrentDate();
		tvTitle.setText(DiaryHelper.getTitle(-1, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH), tvWeek.getText().toString(), LanguageUtil.isEnglish()));
	}

	/**
	 * Starts pending resource tasks while fewer than MAX_LOADRES_COUNT run. Returns true while some
	 * must still wait.
	 */
	private boolean startLoadResTask() {
		int running = 0;
		for (LoadResAsynTask lrat : loadResTask) {
			if (lrat.getStatus() == AsyncTask.Status.RUNNING) {
				running++;
			}
		}
		for (LoadResAsynTask lrat : loadResTask) {
			if (lrat.getStatus() == AsyncTask.Status.PENDING) {
				// running counts both tasks already running and tasks started here. Example with 3
				// running and a limit of 5: two pending tasks start, and the third makes the
				// method return true.
				if (running++ >= MAX_LOADRES_COUNT) {
					return true;
				}
				// An AsyncTask can be executed only once, which is why only PENDING tasks are
				// started.
				lrat.execute("");
			}
		}
		return false;
	}

	/** The card names from beginIndex, at most betweenCount of them. */
	private List<String> getImgList(int beginIndex, int betweenCount) {
		return getEmojList(Arrays.asList(imgIdsStr), beginIndex, betweenCount);
	}

	/**
	 * With a skin context, the header, top bar, buttons and content shading take drawables and
	 * colours from the skin's resources under this app's resource ids. Without one, the layout
	 * keeps its own look.
	 */
	private void setThemeBackground() {
		Context skinContext = ThemeUtil.getSkinContext(this);
		if (skinContext != null) {
			Resources res = skinContext.getResources();
			rootLayout.setBackgroundColor(-1);
			WTHLayout.setBackgroundDrawable(res.getDrawable(R.drawable.operate_bar_bg));
			btnHomePage.setText(R.string.home_page);
			btnHomePage.setBackgroundDrawable(res.getDrawable(R.drawable.home_btn_selector));
			btnHomePage.setTextColor(res.getColor(R.color.theme_new_diary_top_btn_color));
			tvTitle.setTextColor(res.getColor(R.color.theme_new_diary_top_label_color));
			btnNewDiary.setText(R.string.new_save);
			btnNewDiary.setBackgroundDrawable(res.getDrawable(R.drawable.new_diary_btn_selector));
			btnNewDiary.setTextColor(res.getColor(R.color.theme_new_diary_top_btn_color));
			redLayout.setBackgroundDrawable(res.getDrawable(R.drawable.tab));
			ivNewBigPlus.setBackgroundDrawable(res.getDrawable(R.drawable.annex_five_btn));
			
			btnPaper.setBackgroundDrawable(res.getDrawable(R.drawable.diary_paper_selector));
			btnFont.setBackgroundDrawable(res.getDrawable(R.drawable.diary_font_selector));
			btnShare.setBackgroundDrawable(res.getDrawable(R.drawable.diary_share_selector));
			btnDel.setBackgroundDrawable(res.getDrawable(R.drawable.diary_delete_selector));
			bottomBgLayout.setBackgroundDrawable(res.getDrawable(R.drawable.diary_shading));
			ivContentShading.setBackgroundDrawable(res.getDrawable(R.drawable.wallpaper_footer));
		}
		
	}

	/**
	 * Shows or hides the normal-emoji tab and the PDF button by memory size. At a total of 100 or
	 * less, free memory decides: 200 or more keeps both, 150 to 199 keeps only the emoji tab.
	 * Above 100, the total decides: 1024 or more keeps both, 768 to 1023 keeps only the tab.
	 */
	protected void initMemoryFunction() {
		int totalMemory = Util.getTotalMemory(this);
		if(totalMemory<=100) {
			int availMemory = Util.getAvailMemory(this);
			Log.v("nanoha", "Avail memory=" + availMemory);
			if(availMemory>=200) {
				btnNormalEmoj.setVisibility(View.VISIBLE);
				btnSharePDF.setVisibility(View.VISIBLE);
			}else if(availMemory>=150){
				btnNormalEmoj.setVisibility(View.VISIBLE);
				btnSharePDF.setVisibility(View.GONE);
			}else {
				btnNormalEmoj.setVisibility(View.GONE);
				btnSharePDF.setVisibility(View.GONE);
			}
		}else {
			Log.v("nanoha", "Total memory="+totalMemory);
			if(totalMemory>=1024) {
				btnNormalEmoj.setVisibility(View.VISIBLE);
				btnSharePDF.setVisibility(View.VISIBLE);
			}else if(totalMemory>=768){
				btnNormalEmoj.setVisibility(View.VISIBLE);
				btnSharePDF.setVisibility(View.GONE);
			}else {
				btnNormalEmoj.setVisibility(View.GONE);
				btnSharePDF.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * English shows only btnShareTenc, labelled with the Sina string, and its click listener sends
	 * it to share type 4. Other languages show the weibo button (type 2) and the WeChat image
	 * button (type 3).
	 */
	private void checkShareMenu() {
		boolean isEnglish = LanguageUtil.isEnglish();
		if(isEnglish) {
			btnShareSina.setVisibility(View.GONE);
			btnShareTenc.setVisibility(View.VISIBLE);
			btnShareTenc.setText(R.string.setting_share_weibo_sina_btn_text);
		}else {
			btnShareSina.setVisibility(View.VISIBLE);
			btnShareSina.setText(R.string.send_img_to_weibo);
			btnShareTenc.setVisibility(View.VISIBLE);
			btnShareTenc.setText(R.string.send_img);
		}
	}
	
	/**
	 * Order matters here. Views are found first, then listeners are wired, the adapters filled,
	 * init loads or creates the diary, using the adapters' paper lists, and initDateWheel reads
	 * the diary's createDate last.
	 */
	private void findViews() {
		
		ivContentShading = (ImageView) findViewById(R.id.ivDiaryContentBg);
		
		redLayout = (RelativeLayout) findViewById(R.id.new_diary_top_layout);
		diaryContentScrollView = (ScrollView) findViewById(R.id.diaryContentScrollView);
		rootLayout = (KeyboardLayout)findViewById(R.id.new_diary_root_layout);
		btnHomePage = (Button) findViewById(R.id.btnHomePage);
		// Only a launch from the main page gets the Home label; every other init type, including a
		// missing one read as 284, decides here by the same default.
		if(mIntent.getIntExtra("diaryInitTypeKey", DIARY_INIT_TYPE_NEW_FROM_MAIN_PAGE) != DIARY_INIT_TYPE_NEW_FROM_MAIN_PAGE)
			btnHomePage.setText(R.string.new_diary_btn_back_text);
		else
			btnHomePage.setText(R.string.new_diary_btn_home_text);
		btnNewDiary = (Button) findViewById(R.id.btnNewAddDiary);
		tvTitle = (TextView) findViewById(R.id.tvNewDiaryTopTitle);
		
		WTHLayout = (RelativeLayout) findViewById(R.id.new_diary_top_info_layout);
		
		ivNewHeart = (ImageView) findViewById(R.id.ivNewDiaryHeart);
		
		
		ivNewWeather = (ImageView) findViewById(R.id.ivNewWeather);
		
		ivNewBigPlus = (ImageView) findViewById(R.id.btnNewBigPlus);
		
		TimeSetLayout = (LinearLayout) findViewById(R.id.new_time_set_layout);
		
		tvToday = (TextView) findViewById(R.id.tvNewCalDay);
		tvWeek = (TextView) findViewById(R.id.tvNewCalWeek);
		tvHMS = (TextView) findViewById(R.id.tvNewCalHMS);
		WTHSetLayout = (FrameLayout) findViewById(R.id.WTHSetLayout);
		WeatherSetLayout = (LinearLayout) findViewById(R.id.newDiaryWeatherLayout);
		lvWeatherSet = (HorizontalListView) findViewById(R.id.newDiaryWeatherHorizontalLV);
		DateSetLayout = (LinearLayout) findViewById(R.id.timeSetLayout);
		periWheel = (WheelView) findViewById(R.id.wheelNewPeri);
		apWheel = (WheelView) findViewById(R.id.wheelNewAP);
		hourWheel = (WheelView) findViewById(R.id.wheelNewHour);
		minWheel = (WheelView) findViewById(R.id.wheelNewMin);
		HeartSetLayout = (LinearLayout) findViewById(R.id.heartSetLayout);
		btnDefaultHeart = (RadioButton) findViewById(R.id.btnDefaultHeart);
		btnFavHeart = (RadioButton) findViewById(R.id.btnFavHeart);
		btnHeartManage = (Button) findViewById(R.id.btnHeartManage);
		mSwipeView = (SwipeView) findViewById(R.id.swipe_view);
		mPageControl = (PageControl) findViewById(R.id.page_control);
		
		etNewContent = (EnterEditText) findViewById(R.id.etNewDiaryContent);
		// Registers this activity as the editor's ClipListener.
		etNewContent.setClipListener(this);
		// Read before any mode change, so it is the layout's own input type.
		defaultInputType = etNewContent.getInputType();
		etNewContent.setCursorVisible(true);
		ivContentClick = (ImageView) findViewById(R.id.ivClickContent);
		
		//尝试换皮肤
		View friendview = ThemeUtil.getSkinLayoutByActivity(this, 1015);
		// A skin may provide its own popup layout. If it lacks one of the expected buttons, the
		// catch below falls back to the default layout.
		View view = null;
		if(friendview != null)
			view = friendview;
		else {
			view = LayoutInflater.from(this).inflate(R.layout.moments_small_plus_pop_view, null);
		}
		try {
			initSmallPopView(view);
		}catch (Exception e) {
			// the skin layout may lack the expected buttons; fall back to the default layout
			view = LayoutInflater.from(this).inflate(R.layout.moments_small_plus_pop_view, null);
			initSmallPopView(view);
		}
		
		imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		keyFontPaperShareLayout = (FrameLayout) findViewById(R.id.diaryKeyFontSetLayout);
		
		bottomBgLayout = (LinearLayout) findViewById(R.id.bottomToolLayout);
		fontPaperShareLayout = (LinearLayout) findViewById(R.id.fontPaperShareLayout);
		btnFlag = (Button) findViewById(R.id.btnFontSetFlag);
		
		btnPaper = (Button) findViewById(R.id.btnPaper);
		btnFont = (Button) findViewById(R.id.btnPropertyFont);
		btnShare = (Button) findViewById(R.id.btnPropertyShare);
		btnDel = (Button) findViewById(R.id.btnPropertyDel);
		
		findCardLayoutViews();
		
		findBottomViews();
		
		addClickListeners();
		
		initExtraAdapter();
		
		init();
		
		initDateWheel();
		checkShareMenu();

	}

	/**
	 * Binds the five media buttons from the given view and wraps the view in a focusable
	 * PopupWindow. Setting a background drawable lets the popup close on an outside touch.
	 */
	private void initSmallPopView(View view) {
		btnMediaPhoto = (Button) view.findViewById(R.id.small_plus_add_camera);
		btnMediaAudio = (Button) view.findViewById(R.id.small_plus_add_record);
		btnMediaHand = (Button) view.findViewById(R.id.small_plus_add_doodle);
		btnMediaVideo = (Button) view.findViewById(R.id.small_plus_add_video);
		btnMediaMap = (Button) view.findViewById(R.id.small_plus_add_loc);
		
		smallPlusPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		smallPlusPop.setBackgroundDrawable(new BitmapDrawable());
		smallPlusPop.setFocusable(true);
		smallPlusPop.update();
		
		view.setFocusableInTouchMode(true);
		// Back closes the popup. Returning false still lets the key event continue.
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					smallPlusPop.dismiss();
				}
				return false;
			}
		});
	}
	/**
	 * 初始化显示数据
	 */
	private void init() {
		
		// Clears the current date held by DiaryHelper; initDateWheel and initCurrentDate later
		// store this diary's date there.
		DiaryHelper.ClearCurrentSaveDateInfo(this);
		int initType = mIntent.getIntExtra("diaryInitTypeKey", DIARY_INIT_TYPE_NEW_FROM_MAIN_PAGE);
		switch (initType) {
		case DIARY_INIT_TYPE_NEW_FROM_MAIN_PAGE:
			isStartFromMainPage= true;
			initNewDiary();
			break;
		case DIARY_INIT_TYPE_NEW_FROM_CAL_LIST:
			isStartFromMainPage = false;
			initNewDiary();
			break;
		case DIARY_INIT_TYPE_REVIEW:
			isStartFromMainPage = false;
			initOldDiary();
			break;
		// An unknown init type leaves diary null and skips both set-ups.
		default:
			break;
		}
	}

	private void initPageControlSelectAndUnSelectDrawable(PageControl ivPageControl) {
	}

	/**
	 * Sets up the weather list, the built-in card pages, the favourite card pages and the bottom
	 * panels. Only the first two card pages get grids now; SwipeImageLoader fills and empties
	 * neighbouring pages as the user swipes.
	 */
	private void initExtraAdapter() {
		mWeatherAdapter = new WeatherAdapter(this, WeatherUtil.getWeatherIds());
		lvWeatherSet.setAdapter(mWeatherAdapter);
		int pageNum;
		// Page count is size / 18 rounded up: 61 card names give 3 remainder 7, so 4 empty frames
		// are added.
		if(imgIdsStr.length % 18==0) {
			pageNum = imgIdsStr.length/18;
		}else {
			pageNum = imgIdsStr.length/18+1;
		}
		for(int i=0;i<pageNum;i++) {
			
			mSwipeView.addView(new FrameLayout(this));
		}
		
		HeartGridView gvHeart1 = new HeartGridView(this);
		HeartImageAdapter adapter = new HeartImageAdapter(this, getImgList(0, 18));
		gvHeart1.setAdapter(adapter);
		gvHeart1.setOnItemClickListener(heartItemClickListener);
		
		HeartGridView gvHeart2 = new HeartGridView(this);
		HeartImageAdapter adapter1 = new HeartImageAdapter(this, getImgList(18, 18));
		gvHeart2.setAdapter(adapter1);
		gvHeart2.setOnItemClickListener(heartItemClickListener);
		// Pages 0 and 1 are filled up front, which needs at least 19 names; imgIdsStr has 61.
		FrameLayout mDisplayView1 = (FrameLayout) mSwipeView.getChildContainer().getChildAt(0);
		FrameLayout mDisplayView2 = (FrameLayout) mSwipeView.getChildContainer().getChildAt(1);
		
		
		mDisplayView1.addView(gvHeart1);
		mDisplayView2.addView(gvHeart2);
		
		// The loader keeps only the pages next to the current one filled, as each page change adds
		// and removes grids.
		SwipeImageLoader mSwipeImageLoader = new SwipeImageLoader();
		mSwipeView.setOnPageChangedListener(mSwipeImageLoader);
		mSwipeView.setPageControl(mPageControl);
		
		initPageControlSelectAndUnSelectDrawable(mPageControl);
		
		initExtraCartLayout();
		
		initExtraOtherLayout();
		
	}
	/**
	 * 初始化底部emoji等控件
	 */
	private void initExtraOtherLayout() {
		
		
		// Colour choices come from DiaryHelper's span colour names. The selected one is set later
		// from the diary's colour.
		fontColorAdapter = new FontColorHorizontalListViewAdapter(this, DiaryHelper.getSpanColorArray(), R.layout.font_color_select_item);
		fontColorPopLV.setAdapter(fontColorAdapter);
		
		// The seek bar runs from 0 to 60, and its value is used directly as the text size in sp.
		fontSizeSeekBar.setMax(60);
		
		defaultPaperAdapter = new HorizontalListViewAdapter(this, PaperHelper.getDefaultPaperIds(), R.layout.paper_select_item);
		defaultPaperLV.setAdapter(defaultPaperAdapter);
		
		// Favourite papers, with mHandler passed to the helper too. This activity listens through
		// onIAPLoad to show the empty-list hint.
		favPaperAdapter = new PaperHorizontalLVAdapter(this, PaperHelper.getFavPaperIds(this,mHandler), R.layout.paper_select_item);
		favPaperLV.setAdapter(favPaperAdapter);
		favPaperAdapter.setOnIAPLoadListener(this);
		if(btnFavPaper.isChecked())
			favPaperAdapter.notifyDataSetChanged();
		
		defaultEmojList = EmojHelper.getDefaultEmojList(this);
		int pageNum;
		// Same ceiling division as for cards: 40 names give 2 remainder 4, so 3 pages; 36 names
		// give exactly 2.
		if(defaultEmojList.size() % 18==0) {
			pageNum = defaultEmojList.size()/18;
		}else {
			pageNum = defaultEmojList.size()/18+1;
		}
		for(int i=0;i<pageNum;i++) {
			LinearLayout contentLayout = new LinearLayout(this);
			contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			contentLayout.setPadding(13, 20, 0, 0);
			defaultEmojSwipeView.addView(contentLayout);
		}
		
		HeartGridView gvEmoj1 = new HeartGridView(this);
		EmojImageAdapter adapter = new EmojImageAdapter(this, getEmojList(defaultEmojList, 0, 18));
		// The intrinsic width of the face_model_width drawable sets the cell size on every emoji
		// page.
		int defaultEmojWidth = getResources().getDrawable(R.drawable.face_model_width).getIntrinsicWidth();
		adapter.setWidth(defaultEmojWidth);
		gvEmoj1.setAdapter(adapter);
		gvEmoj1.setOnItemClickListener(faceItemClickListener);
		
		LinearLayout mDisplayView3 = (LinearLayout) defaultEmojSwipeView.getChildContainer().getChildAt(0);
		
		mDisplayView3.addView(gvEmoj1);
		// A second grid is made only for more than 18 names, since page 1 exists only then.
		if(defaultEmojList.size()>18) {
			HeartGridView gvEmoj11 = new HeartGridView(this);
			EmojImageAdapter adapter1 = new EmojImageAdapter(this, getEmojList(defaultEmojList, 18, 18));
			adapter1.setWidth(defaultEmojWidth);
			gvEmoj11.setAdapter(adapter1);
			gvEmoj11.setOnItemClickListener(faceItemClickListener);
			LinearLayout mDisplayView4 = (LinearLayout) defaultEmojSwipeView.getChildContainer().getChildAt(1);
			mDisplayView4.addView(gvEmoj11);
		}
		
		
		
		SwipeEmojImageLoader mSwipeEmojImageLoader = new SwipeEmojImageLoader(defaultEmojSwipeView);
		defaultEmojSwipeView.setOnPageChangedListener(mSwipeEmojImageLoader);
		defaultEmojSwipeView.setPageControl(defaultEmojPageControl);
		
		// Normal emoji pages get their own list, grids and emojItemClickListener, so inserts from
		// them use the emoji token instead of the face token.
		normalEmojList = EmojHelper.getNormalEmojList(this);
		if(normalEmojList.size() % 18==0) {
			pageNum = normalEmojList.size()/18;
		}else {
			pageNum = normalEmojList.size()/18+1;
		}
		for(int i=0;i<pageNum;i++) {
			LinearLayout contentLayout = new LinearLayout(this);
			contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			contentLayout.setPadding(13, 20, 0, 0);
			emojSwipeView.addView(contentLayout);
		}
		
		HeartGridView gvEmoj11 = new HeartGridView(this);
		gvEmoj11.setVerticalSpacing(8);
		EmojImageAdapter adapter1 = new EmojImageAdapter(this, getEmojList(normalEmojList, 0, 18));
		adapter1.setWidth(defaultEmojWidth);
		gvEmoj11.setAdapter(adapter1);
		gvEmoj11.setOnItemClickListener(emojItemClickListener);
		
		LinearLayout mDisplayView5 = (LinearLayout) emojSwipeView.getChildContainer().getChildAt(0);
		
		mDisplayView5.addView(gvEmoj11);
		
		if(normalEmojList.size()>18) {
			HeartGridView gvEmoj12 = new HeartGridView(this);
			gvEmoj12.setVerticalSpacing(8);
			EmojImageAdapter adapter2 = new EmojImageAdapter(this, getEmojList(normalEmojList, 18, 18));
			adapter2.setWidth(defaultEmojWidth);
			gvEmoj12.setAdapter(adapter2);
			gvEmoj12.setOnItemClickListener(emojItemClickListener);
			
			LinearLayout mDisplayView6 = (LinearLayout) emojSwipeView.getChildContainer().getChildAt(1);
			mDisplayView6.addView(gvEmoj12);
		}
		
		
		SwipeNormalEmojImageLoader mSwipeNormalEmojImageLoader = new SwipeNormalEmojImageLoader(emojSwipeView);
		emojSwipeView.setOnPageChangedListener(mSwipeNormalEmojImageLoader);
		
		emojSwipeView.setPageControl(emojPageControl);
		
		// No favourites means no pages: no grids and no loader are made, and onIAPLoad shows the
		// download hint if the favourite tab is checked.
		favEmojList = EmojHelper.getFavEmojList(this,mHandler);
		if(favEmojList.size() % 18==0) {
			pageNum = favEmojList.size()/18;
		}else {
			pageNum = favEmojList.size()/18+1;
		}
		for(int i=0;i<pageNum;i++) {
			LinearLayout contentLayout = new LinearLayout(this);
			contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			contentLayout.setPadding(13, 20, 0, 0);
			favEmojSwipeView.addView(contentLayout);
		}
		if(pageNum>0) {
			HeartGridView gvEmoj12 = new HeartGridView(this);
			gvEmoj12.setVerticalSpacing(8);
			EmojImageAdapter adapter2 = new EmojImageAdapter(this, getEmojList(favEmojList, 0, 18));
			adapter2.setWidth(defaultEmojWidth);
			gvEmoj12.setAdapter(adapter2);
			gvEmoj12.setOnItemClickListener(faceItemClickListener);
			
			LinearLayout mDisplayView7 = (LinearLayout) favEmojSwipeView.getChildContainer().getChildAt(0);
			mDisplayView7.addView(gvEmoj12);
			
			if(favEmojList.size()>18) {
				HeartGridView gvEmoj13 = new HeartGridView(this);
				gvEmoj13.setVerticalSpacing(8);
				EmojImageAdapter adapter3 = new EmojImageAdapter(this, getEmojList(favEmojList, 18, 18));
				adapter3.setWidth(defaultEmojWidth);
				gvEmoj13.setAdapter(adapter3);
				gvEmoj13.setOnItemClickListener(faceItemClickListener);
				
				LinearLayout mDisplayView8 = (LinearLayout) favEmojSwipeView.getChildContainer().getChildAt(1);
				mDisplayView8.addView(gvEmoj13);
				
			}
			
			SwipeFavEmojImageLoader mSwipeFavEmojImageLoader = new SwipeFavEmojImageLoader(favEmojSwipeView);
			favEmojSwipeView.setOnPageChangedListener(mSwipeFavEmojImageLoader);
			// false hides the empty-favourites hint for type 3.
			onIAPLoad(3, false);
		}else {
			onIAPLoad(3, true);
		}
		
		favEmojSwipeView.setPageControl(favEmojPageControl);
		
	}

	// 控制心形显示组的初始化

	private void initExtraCartLayout() {
		// Favourite card pages are built the same way as the favourite emoji pages, with
		// cardItemClickListener and cells sized by the face_none drawable.
		favHeartList = HeartHelper.getFavHeartList(this,mHandler);
		int pageNum;
		if (favHeartList.size() % 18 == 0) {
			pageNum = favHeartList.size() / 18;
		} else {
			pageNum = (favHeartList.size() / 18) + 1;
		}

		for (int i = 0; i < pageNum; ++i) {
			LinearLayout ll = new LinearLayout(this);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			ll.setPadding(0, 0, 0, 0);
			favHeartSwipeView.addView(ll);
		}

		if (pageNum > 0) {
			// 先填充前两页，其余页在翻页时加载
			HeartGridView gvEmoj1 = new HeartGridView(this);
			gvEmoj1.setVerticalSpacing(8);
			EmojImageAdapter adapter = new EmojImageAdapter(this,
					getEmojList(favHeartList, 0, 18));
			// Card cells are as wide as the empty-face drawable.
			int defaultHeartWidth = getResources().getDrawable(R.drawable.face_none).getIntrinsicWidth();
			Log.d("NewDiaryActivity", String.valueOf(defaultHeartWidth));
			adapter.setWidth(defaultHeartWidth);
			gvEmoj1.setAdapter(adapter);
			gvEmoj1.setOnItemClickListener(cardItemClickListener);

			LinearLayout l = (LinearLayout) favHeartSwipeView.getChildContainer()
					.getChildAt(0);
			l.addView(gvEmoj1);

			if (favHeartList.size() > 18) {
				HeartGridView gvEmoj2 = new HeartGridView(this);
				gvEmoj2.setVerticalSpacing(8);
				adapter = new EmojImageAdapter(
						this, getEmojList(favHeartList, 18, 18));
				adapter.setWidth(defaultHeartWidth);
				gvEmoj2.setAdapter(adapter);
				gvEmoj2.setOnItemClickListener(cardItemClickListener);

				l = (LinearLayout) favHeartSwipeView.getChildContainer()
						.getChildAt(1);
				l.addView(gvEmoj2);
			}
			SwipeFavHeartImageLoader mSwipeFavHeartImageLoader = new SwipeFavHeartImageLoader(favHeartSwipeView);
			favHeartSwipeView
					.setOnPageChangedListener(mSwipeFavHeartImageLoader);
			// Type 2 is cards: a filled list hides the hint, an empty one shows it while the
			// favourite tab is checked.
			onIAPLoad(2, false);
		} else {
			onIAPLoad(2, true);
		}

		// 注意：SwipeView必须先与PageControl绑定了才能用initPageControlSelectAndUnSelectDrawable
		favHeartSwipeView.setPageControl(favHeartPageControl);

		initPageControlSelectAndUnSelectDrawable(favHeartPageControl);

	}

	/** 初始化下方弹出层组件 */
	private void findBottomViews() {
		// 字体组件
		fontSetLayout = (LinearLayout) findViewById(R.id.fontSetPopLayout);
		btnFontLeft = (Button) findViewById(R.id.btnFontLeft);
		btnFontRight = (Button) findViewById(R.id.btnFontRight);
		tvCurrentFont = (TextView) findViewById(R.id.tvFontMid);
		fontColorPopLV = (HorizontalListView) findViewById(R.id.fontPopColorLV);
		fontSizeSeekBar = (SeekBar) findViewById(R.id.sbPaintSize);
		// 纸张组件
		paperSetLayout = (LinearLayout) findViewById(R.id.paperSelectLayout);
		defaultPaperLV = (HorizontalListView) findViewById(R.id.defaultPaperLV);
		favPaperLV = (HorizontalListView) findViewById(R.id.favPaperLV);
		btnDefaultPaper = (RadioButton) findViewById(R.id.btnDefaultPaper);
		btnFavPaper = (RadioButton) findViewById(R.id.btnFavPaper);
		btnPaperManage = (Button) findViewById(R.id.btnManage);
		// 分享逻辑
		sharePopLayout = (FrameLayout) findViewById(R.id.diaryShareContentLayout);
		btnShareEmail = (Button) findViewById(R.id.btnSendEmail);
		btnSharePDF = (Button) findViewById(R.id.btnExpPDF);
		btnShareSina = (Button) findViewById(R.id.btnProShareSina);
		btnShareTenc = (Button) findViewById(R.id.btnProShareTeno);

		/** 键盘RelativeLayout布局组件初始化 */
		// 整体布局
		keyboardAllLayout = (LinearLayout) findViewById(R.id.keyBoardAllLayout);
		// key顶端
		keyboardTopLayout = (RelativeLayout) findViewById(R.id.keyBoardLayout);

		keyboardContentLayout = (LinearLayout) findViewById(R.id.emojAllLayout);
		btnKeyEmoj = (Button) findViewById(R.id.btnKeyboardEmoj);
		btnKeyboardDown = (Button) findViewById(R.id.btnKeyboardDown);

		defaultEmojLayout = (LinearLayout) findViewById(R.id.defaultEmojLayout);
		defaultEmojSwipeView = (SwipeView) findViewById(R.id.default_swipe_view);
		defaultEmojPageControl = (PageControl) findViewById(R.id.default_page_control);

		normalEmojLayout = (LinearLayout) findViewById(R.id.normalEmojLayout);
		emojSwipeView = (SwipeView) findViewById(R.id.normal_swipe_view);
		emojPageControl = (PageControl) findViewById(R.id.normal_page_control);

		favEmojLayout = (LinearLayout) findViewById(R.id.favEmojLayout);
		favEmojSwipeView = (SwipeView) findViewById(R.id.fav_swipe_view);
		favEmojPageControl = (MyPageControl) findViewById(R.id.fav_page_control);

		btnEmojManage = (Button) findViewById(R.id.btnEmojManage);
		btnEmojDelete = (Button) findViewById(R.id.btnEmojDelete);

		btnDefaultEmoj = (RadioButton) findViewById(R.id.btnDefaultEmoj);
		btnNormalEmoj = (RadioButton) findViewById(R.id.btnNormalEmoj);
		btnFavEmoj = (RadioButton) findViewById(R.id.btnFavEmoj);

		tvDownEmojRem = (TextView) findViewById(R.id.tvDownEmojRem);
		tvDownPaperRem = (TextView) findViewById(R.id.tvDownPaperRem);
		/** ----------------------------- */
	}

	/** 野蛮设置键盘emoji布局组件 */
	public void setVisibileForEmojLayout(int type) {
		// 0 shows the default emoji, 1 the normal ones and 2 the favourites; any other value hides
		// all three.
		switch (type) {
		case 0:
			normalEmojLayout.setVisibility(View.GONE);
			favEmojLayout.setVisibility(View.GONE);
			defaultEmojLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			defaultEmojLayout.setVisibility(View.GONE);
			favEmojLayout.setVisibility(View.GONE);
			normalEmojLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			defaultEmojLayout.setVisibility(View.GONE);
			normalEmojLayout.setVisibility(View.GONE);
			favEmojLayout.setVisibility(View.VISIBLE);
			break;
		default:
			defaultEmojLayout.setVisibility(View.GONE);
			normalEmojLayout.setVisibility(View.GONE);
			favEmojLayout.setVisibility(View.GONE);
			break;
		}
	}

	/** 设置固定和收藏层 */
	public void setVisibileForHeartLayout(int heartType) {
		// 0 shows the built-in cards and 1 the favourites; any other value hides both.
		switch (heartType) {
		case 0:
			favHeartLayout.setVisibility(View.GONE);
			defaultHeartLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			defaultHeartLayout.setVisibility(View.GONE);
			favHeartLayout.setVisibility(View.VISIBLE);
			break;
		default:
			favHeartLayout.setVisibility(View.GONE);
			defaultHeartLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Copies list items from beginIndex up to beginIndex + betweenCount, cut off at the list's
	 * end. A start outside the list or a negative count gives an empty list. Example: 40 names,
	 * begin 36, count 18 gives the 4 names 36 to 39; begin 40 gives none.
	 */
	private List<String> getEmojList(List<String> emojList, int beginIndex,
			int betweenCount) {
		List<String> tempEmojList = new ArrayList<String>();
		if (beginIndex >= 0 && beginIndex < emojList.size() && betweenCount >= 0) {
			if ((beginIndex + betweenCount) >= emojList.size()) {
				for (int i = beginIndex; i < emojList.size(); ++i) {
					tempEmojList.add(emojList.get(i));
				}
			} else {
				for (int i = beginIndex; i < (beginIndex + betweenCount); ++i) {
					tempEmojList.add(emojList.get(i));
				}
			}
		}
		return tempEmojList;
	}

	/**
	 * 0 hides the soft keyboard and shows the bar with the emoji panel, 1 hides the whole keyboard
	 * area, and 2 shows only the bar. Other values change nothing.
	 */
	private void setVisibileForKeyboardAndEmojLayout(int type) {
		switch (type) {
		case 0:
			// 收起软键盘，显示表情面板
			imm.hideSoftInputFromWindow(etNewContent.getWindowToken(), 0);
			btnKeyEmoj.setBackgroundResource(R.drawable.keyboard_face_icon);
			keyboardAllLayout.setVisibility(View.VISIBLE);
			keyboardTopLayout.setVisibility(View.VISIBLE);
			keyboardContentLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			// 直接隐藏
			keyboardAllLayout.setVisibility(View.GONE);
			break;
		case 2:
			// 只显示顶端栏，隐藏表情面板
			btnKeyEmoj.setBackgroundResource(R.drawable.keyboard_keyboard_icon);
			keyboardAllLayout.setVisibility(View.VISIBLE);
			keyboardTopLayout.setVisibility(View.VISIBLE);
			keyboardContentLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// 设置快捷菜单是否显示
	public void setVisibileForBottomToolBgLayout(boolean isVisibile) {
		if (isVisibile) {
			bottomBgLayout.setVisibility(View.VISIBLE);
		} else {
			bottomBgLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Inserts an emoji span at the cursor, or at the end, followed by a space, and moves the
	 * cursor past it. Without a bitmap, ClickableImageSpan builds the span from the name. With
	 * one, a single immutable copy per name is kept in diaryContentBitmap and reused for later
	 * inserts.
	 */
	public void onClick_RandomInsertFace(String drawResName, Bitmap facebm,
			CharSequence defaultFaceName, AsynLoadDiaryResource mAdr,
			int resType, long noteId, EditText desEditText) {

		if (mClickableImageSpan == null) {
			mClickableImageSpan = new ClickableImageSpan(this);
		}

		SpannableStringBuilder faceBuilder;
		if (facebm == null) {
			faceBuilder = mClickableImageSpan.getImageSpanString(drawResName,
					defaultFaceName, mAdr, resType, noteId, desEditText);
		} else {
			// 图文混排，同名图片只复制一次
			if (diaryContentBitmap == null) {
				diaryContentBitmap = new HashMap<String, Bitmap>();
			}
			Bitmap tempBm;
			if (diaryContentBitmap.containsKey(drawResName)) {
				tempBm = diaryContentBitmap.get(drawResName);
			} else {
				tempBm = facebm.copy(facebm.getConfig(), false);
				diaryContentBitmap.put(drawResName, tempBm);
			}
			faceBuilder = mClickableImageSpan.getImageSpanEmojString(
					drawResName, tempBm, defaultFaceName);

		}
		// With no cursor the selection start is -1, which is treated as position 0.
		int index = etNewContent.getSelectionStart();
		// 超出边界的处理
		if (index < 0) {
			index = 0;
		}
		// 添加空格分开
		faceBuilder.append(" ");
		SpannableStringBuilder s = (SpannableStringBuilder) etNewContent
				.getText();
		int length = s.length();
		// An insert inside the text rebuilds the editor from the edited builder. An insert at the
		// end just appends.
		if (index < length) {
			// 插入到光标处
			s.insert(index, faceBuilder);
			etNewContent.setText(null);
			etNewContent.append(s);
		} else {
			// 追加到末尾
			etNewContent.append(faceBuilder);
		}
		// If index plus the inserted length falls outside the text, the cursor goes to the end
		// instead.
		try {
			etNewContent.setSelection(index + faceBuilder.length());
		} catch (Exception ex) {
			etNewContent.setSelection(etNewContent.getText().length());
		}
		// Arrow-key movement brings back normal cursor handling in place of the link movement used
		// in view mode.
		etNewContent.setMovementMethod(ArrowKeyMovementMethod.getInstance());
	}

	/**
	 * Same insertion as faces; only the token and type the caller passes differ.
	 */
	public void onClick_RandomInsertEmoj(String drawResName, Bitmap bm,
			CharSequence defaultEmojName, AsynLoadDiaryResource mAdr,
			int resType, long noteId, EditText desEditText) {
		onClick_RandomInsertFace(drawResName, bm, defaultEmojName, mAdr,
				resType, noteId, desEditText);
	}

	// 初始化wheel
	private void initDateWheel() {
		// The day wheel lists days starting one hundred years before today, so item n is that
		// start date plus n days. updateDateTimeLayout reverses the same offset.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, -100);
		periWheelAdapter = new DayArrayForMAXAdapter(this, cal);
		periWheel.setViewAdapter(periWheelAdapter);
		Calendar desCal = cal;
		int itemNums;
		// With no diary or no createDate the wheel selects today's item; otherwise it selects the
		// item for the number of days between the diary's date and the start.
		if (diary == null || diary.getCreateDate() == 0) {
			// 默认
			itemNums = CalendarUtil.getDaysForTwoCal(cal,
					Calendar.getInstance());
		} else {
			Calendar anoCal = Calendar.getInstance();
			anoCal.setTimeInMillis(diary.getCreateDate() * 1000);
			itemNums = CalendarUtil.getDaysForTwoCal(anoCal, cal);
			desCal = anoCal;
		}
		periWheel.setCurrentItem(itemNums);

		hourWheelAdapter = new NumericWheelAdapter(this, 1, 12);
		hourWheel.setViewAdapter(hourWheelAdapter);
		hourWheel.setCyclic(true);
		// Hour items show 1 to 12, so the item is Calendar.HOUR - 1: for 3 pm HOUR is 3 and the
		// item is 2.
		hourWheel.setCurrentItem(cal.get(Calendar.HOUR)-1);

		minWheelAdapter = new ArrayWheelAdapter<String>(this,
				StringUtils.getStrArr(0, 59));
		minWheel.setViewAdapter(minWheelAdapter);
		minWheel.setCyclic(true);
		// Minute items run from 0 to 59, so the item equals the minute.
		minWheel.setCurrentItem(cal.get(Calendar.MINUTE));

		apWheelAdapter = new ArrayWheelAdapter<String>(this, new String[] {
				"AM", "PM" });
		apWheel.setViewAdapter(apWheelAdapter);
		apWheel.setCurrentItem(cal.get(Calendar.AM_PM));

		// The date part comes from desCal, which is the diary's date when it has one, and the time
		// from now. initCurrentDate then stores the date again from createDate.
		DiaryHelper.setCurrentDate(this, desCal.get(Calendar.YEAR),
				desCal.get(Calendar.MONTH) + 1, desCal.get(Calendar.DAY_OF_MONTH),
				desCal.get(Calendar.DAY_OF_WEEK), cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), cal.get(Calendar.AM_PM));
		initCurrentDate();
	}

	// 取当前的日期
	private void initCurrentDate() {
		// The header and the wheel times come from the diary's createDate (stored in seconds,
		// hence the factor 1000), or from now when there is no diary or no date.
		Calendar cal = Calendar.getInstance();
		if (diary != null && diary.getCreateDate() != 0) {
			cal.setTimeInMillis(diary.getCreateDate() * 1000);
		}
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int weekDay = cal.get(Calendar.DAY_OF_WEEK);
		String week = CalendarUtil.getStrWeek(weekDay, LanguageUtil.isEnglish());
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		// AM AM_PM
		int apm = cal.get(Calendar.AM_PM);

		String hourAndMin = CalendarUtil.getCurrentHourAndMin(hour, min);

		// Today shows a label. Another day shows a two-digit day of the month, so 7 becomes 07.
		boolean isToday = DiaryHelper.isToday(year, month, day);
		if (isToday) {
			tvToday.setText(getResources().getString(R.string.listToday));
		} else {
			String date = new StringBuilder(day < 10 ? "0" : "").append(day)
					.toString();
			tvToday.setText(date);
		}
		tvWeek.setText(week);
		tvHMS.setText(hourAndMin);
		// set hour
		hourWheel.setCurrentItem(cal.get(Calendar.HOUR)-1);
		// set min
		minWheel.setCurrentItem(cal.get(Calendar.MINUTE));
		// set a.m./p.m
		apWheel.setCurrentItem(cal.get(Calendar.AM_PM));

		DiaryHelper.setCurrentDate(this, year, month, day, weekDay, hour, min,
				apm);
	}

	/**
	 * Prepares a new diary in edit mode. It builds a bean with the user's default font, colour and
	 * size, dates it from the year, month and day extras, takes WeatherUtil's weather for that
	 * date, and applies font, colour and size to the editor.
	 */
	private void initNewDiary() {
		
		ivContentClick.setVisibility(View.VISIBLE);
		
		isEdit = true;
		// With an existing bean, the paper this user last used is selected in the default list, or
		// else in the favourites, or else nothing is selected.
		if (diary != null) {
			// use the paper used before
			String userID = null;
			if (GetLoginInfoHelper.isLogin(this)) {
				userID = new StringBuilder(String.valueOf(OauthUtil
						.getUserID(this))).toString();
			}
			String paperPath = PaperHelper.getUsedPaperIDInfo(this, userID);
			boolean isDefault = false;
			List<String> defaultPaperList = defaultPaperAdapter.getImgIds();
			int i = -1;
			for (String paper : defaultPaperList) {
				i++;
				if (paper.equalsIgnoreCase(paperPath)) {
					// select the paper from deafult paper list
					defaultPaperAdapter.setSelectPosition(i);
					favPaperAdapter.setSelectPosition(-1);
					isDefault = true;
					break;
				}
			}
			if (!isDefault) {
				defaultPaperAdapter.setSelectPosition(-1);
				// select the paper from fav paper list
				List<String> favPaperList = favPaperAdapter.getImgIds();
				i = -1;
				for (String paper : favPaperList) {
					i++;
					if (paper.equalsIgnoreCase(paperPath)) {
						defaultPaperAdapter.setSelectPosition(-1);
						favPaperAdapter.setSelectPosition(i);
						break;
					}
					// Reaching the last favourite without a match clears the favourite selection
					// as well.
					if (i == favPaperList.size() - 1) {
						favPaperAdapter.setSelectPosition(-1);
					}
				}
			}
		} else {
			diary = new Diary();
			// set default heart state
			diary.setHeart(DEFAULT_HEART_STR);
			// create diary
			diary.setOperation(SynCommonValue.SYN_STATUS_UNUPLOAD);
			// set default font size
			int fontSize = FontInfoSupport.getFontSize(this);
			diary.setCharacterSize(fontSize);
			// set default font color
			String color = FontInfoSupport.getFontColor(this);
			diary.setColor(color);
			// set default typeface
			String font = FontInfoSupport.getFontTypeface(this);
			diary.setFonts(font);
			// set default weather
			diary.setWeather(0);
			// defult wall paper
			diary.setWallPaper("wallpaper_icon");
			// resource config
			diary.setResourceState(SynCommonValue.SYN_RESOURCE_UN_UPLOAD);

			// Logged-in users own the diary from the start; logged-out diaries keep the bean's
			// default user id.
			if (GetLoginInfoHelper.isLogin(this)) {
				diary.setUserId(OauthUtil.getUserID(this));
			}	
			// default wall paper
			defaultPaperAdapter.setSelectPosition(0);
			favPaperAdapter.setSelectPosition(-1);			
			
		}

		boolean isToday = true;
		int year = -1;
		int month = -1;
		int day = -1;
		
		Calendar cal = Calendar.getInstance();
		// The date comes from the intent extras, falling back to today's field by field.
		if (mIntent != null) {
			year = mIntent.getIntExtra("year", cal.get(Calendar.YEAR));
			month = mIntent.getIntExtra("month", cal.get(Calendar.MONTH) + 1);
			day = mIntent.getIntExtra("day", cal.get(Calendar.DATE));
			
			// The helper returns milliseconds. The diary stores seconds, while the group key is
			// built from the milliseconds.
			long createDate = DiaryHelper.getCreateDateForNewDiary(100, year,
					month, day);
			diary.setCreateDate(createDate / 1000);
			diary.setGroup(CalendarUtil.getYearMonthForGroup(createDate));
			isToday = DiaryHelper.isToday(year, month, day);
		}
		
		// For a day other than today, the header shows that day's number, weekday and time from
		// cal. Today uses the today label and the current weekday and time.
		if (!isToday) {
			String s=day<10?("0"+day):(""+day);
			tvToday.setText(s);
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.DAY_OF_MONTH, day);
			String weekStr = DiaryHelper.getDateForDetail(Calendar.DAY_OF_WEEK, cal,
					LanguageUtil.isEnglish());
			tvWeek.setText(weekStr);
			tvHMS.setText(DiaryHelper.getDateForDetail(Calendar.HOUR_OF_DAY, cal,
					LanguageUtil.isEnglish()));
			tvTitle.setText(DiaryHelper.getTitle(-1, year,
					month, day,weekStr, LanguageUtil.isEnglish()));
		}else{
			tvToday.setText(R.string.today);
			String weekStr= DiaryHelper.getDateForDetail(Calendar.DAY_OF_WEEK, Calendar
					.getInstance(), LanguageUtil.isEnglish());
			tvWeek.setText(weekStr);
			tvHMS.setText(DiaryHelper.getDateForDetail(Calendar.HOUR_OF_DAY, Calendar
					.getInstance(), LanguageUtil.isEnglish()));
			tvTitle.setText(DiaryHelper.getTitle(0, 0,
					0, 0,weekStr, LanguageUtil.isEnglish()));
		}

		// -1 means WeatherUtil has no weather for that date, and weather 0 is shown instead.
		int index = WeatherUtil.getWeatherForDate(this, year, month, day);

		if (index != -1) {
			int des = WeatherUtil.getWeatherPosByIndex(index);
			int weatherId = WeatherUtil.getWeatherIds()[des];
			mWeatherAdapter.setSelectPosition(des);
			ivNewWeather.setBackgroundResource(weatherId);
			// set weather to diary bean
			diary.setWeather(index);
		} else {
			// set default weather
			int weatherId = WeatherUtil.getWeatherDesByIndex(0);
			ivNewWeather.setBackgroundResource(weatherId);
			// set weather to diary bean
			diary.setWeather(0);
		}

		// A size of 0 or -1 means the default. The seek bar shows 15, the editor uses 25 sp, and
		// -1 is stored back.
		int size = diary.getCharacterSize();
		if (size == 0 || size == -1) {
			// default size
			fontSizeSeekBar.setProgress(15);
			fontSizeSeekBar.setSecondaryProgress(0);
		} else {
			fontSizeSeekBar.setProgress(size);
			fontSizeSeekBar.setSecondaryProgress(0);
		}

		// set typeface
		String typeface_path = diary.getFonts();
		// An empty font falls back to the bundled default typeface path, which is also written
		// into the diary.
		if (StringUtils.isEmpty(typeface_path)) {
			typeface_path = "0|fonts/snFontP2.TTF";
			diary.setFonts(typeface_path);
		}

		Typeface desTypeFace = FontUtil
				.getTypfaceByPath(this, typeface_path);
		tvCurrentFont.setTypeface(desTypeFace);
		etNewContent.setTypeface(desTypeFace);

		// set font color
		String color = diary.getColor();
		if (StringUtils.isEmpty(color)) {
			color = "fontColor";
			diary.setColor(color);
		}
		int colorPos = 0;
		// fontColor is the name of the default colour. It maps to color_01 and colour list
		// position 0.
		if (!color.equalsIgnoreCase("fontColor")) {
			etNewContent.setTextColor(getResources().getColor(
					getColorIDByName(color)));

			colorPos = DiaryHelper.getColorPosByName(color);

		} else {
			etNewContent.setTextColor(getResources().getColor(
					getColorIDByName("color_01")));
			colorPos = 0;
		}
		fontColorAdapter.setSelectPosition(colorPos);
		fontColorAdapter.notifyDataSetChanged();

		if (size == 0 || size == -1) {
			etNewContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			diary.setCharacterSize(-1);
		} else {
			etNewContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}

		// isEdit was set true above, so a new diary gets the Save label, typing and a visible
		// cursor.
		if (isEdit) {
			btnNewDiary.setText(R.string.new_diary_save_btn_text);
			etNewContent.setInputType(defaultInputType);
			etNewContent.setMovementMethod(ArrowKeyMovementMethod.getInstance());
			etNewContent.setCursorVisible(true);
		} 
		else {
			saveNewDiary();
			// default set
			setVisibileForPaperFontShareLayout(-1);
			setVisibileForKeyboardAndEmojLayout(1);
		}

		// Stretches the editor to a screenful of lines.
		initEditTextMinLines(true);

	}
	
	/**
	 * Returns the number of text lines needed to fill the screen height left
	 * by the visible surrounding layouts, optionally applying it as min lines.
	 */
	private int initEditTextMinLines(boolean isNeedSetEditText) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		int otherViewHeight = 0;
		if (redLayout.getVisibility() == View.VISIBLE) {
			otherViewHeight += redLayout.getHeight();
		}
		if (WTHLayout.getVisibility() == View.VISIBLE) {
			otherViewHeight += WTHLayout.getHeight();
		}
		if (keyboardTopLayout.getVisibility() == View.VISIBLE) {
			otherViewHeight += keyboardTopLayout.getHeight();
		}
		int lineHeight = etNewContent.getLineHeight();
		int i = 0;
		// Example: an 800 px display, 100 px of visible bars and 40 px lines give 700 / 40 = 17
		// remainder 20, so 18 lines. Before layout the line height can be 0, and the method then
		// returns 0 without changing anything.
		if (lineHeight > 0) {
			if ((height - otherViewHeight) % lineHeight == 0) {
				i = (height - otherViewHeight) / lineHeight;
			} else {
				i = (height - otherViewHeight) / lineHeight + 1;
			}
			if (isNeedSetEditText) {
				etNewContent.setMinLines(i);
			}
		}
		return i;
	}

	/**
	 * Loads the row named by the rowId extra into a new bean and applies its paper, date, heart,
	 * weather, font, colour and size. A loading dialog is shown while a worker thread turns the
	 * saved content into spans, and MSG_UPDATE_EDITTEXT finishes the load on the main thread.
	 */
	private void initOldDiary() {
		
		isEdit = false;
		if (mIntent != null && mIntent.getExtras() != null) {
			long rowId = mIntent.getLongExtra("rowId", -1);
			// -1 is the default for a missing rowId extra; a missing id, a null cursor and an
			// empty cursor all end in the error toast and a cancelled result.
			if (rowId == -1) {
				initErrorRemAndExit();
				return;
			}
			MyDataBaseAdapter adapter = new MyDataBaseAdapter(this);
			adapter.open();
			Cursor cursor = adapter.fetchData(rowId);
			if (cursor == null) {
				initErrorRemAndExit();
				adapter.close();
				return;
			} else if (cursor.getCount() <= 0) {
				cursor.close();
				initErrorRemAndExit();
				adapter.close();
				return;
			} else {
				// Each row read replaces diary, so with several rows the last one wins.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					diary = new Diary();
					diary
							.setId(cursor.getLong(cursor
									.getColumnIndex("_id")));
					diary
							.setNoteID(cursor
									.getLong(cursor
											.getColumnIndex("_noteid")));
					diary
							.setCharacterSize(cursor.getInt(cursor
									.getColumnIndex("_size")));
					diary
							.setContent(cursor
									.getString(cursor
											.getColumnIndex("_content")));
					diary
							.setCreateDate(cursor
									.getLong(cursor
											.getColumnIndex("_createdate")));
					diary
							.setLastModified(cursor
									.getInt(cursor
											.getColumnIndex("_lastmodified")));
					diary
							.setGroup(cursor.getString(cursor
									.getColumnIndex("_group")));
					diary
							.setFonts(cursor
									.getString(cursor
											.getColumnIndex("_fonts")));
					diary
							.setColor(cursor.getString(cursor
									.getColumnIndex("_color")));
					// The weather and version columns are read as text and parsed, so a
					// non-numeric value throws here.
					diary
							.setWeather(Integer
									.parseInt(cursor.getString(cursor
											.getColumnIndex("_weather"))));
					diary
							.setVersion(Long
									.parseLong(cursor.getString(cursor
											.getColumnIndex("_version"))));
					diary
							.setUserId(cursor.getLong(cursor
									.getColumnIndex("_userid")));
					diary
							.setSummary(cursor
									.getString(cursor
											.getColumnIndex("_summary")));
					diary
							.setOperation(cursor.getInt(cursor
									.getColumnIndex("_operation")));
					diary
							.setHeart(cursor.getString(cursor
									.getColumnIndex("_heart")));
					diary
							.setWallPaper(cursor
									.getString(cursor
											.getColumnIndex("_wallpaper")));
					diary.setResourceState(cursor.getInt(cursor
							.getColumnIndex("_resource_state")));

					cursor.moveToNext();
				}

				cursor.close();
				adapter.close();
			}
		}

		// A diary whose resources were never downloaded marks that a download is due;
		// remWhetherToSave uses this to decide whether to update the row's resource state.
		oldResSynState = diary.getResourceState();
		if (oldResSynState == SynCommonValue.SYN_RESOURCE_UN_DOWNLOAD) {
			hasAsynLoadTask = true;
		}

		// use the paper used before
		String userID = null;
		if (GetLoginInfoHelper.isLogin(this)) {
			userID = new StringBuilder(String.valueOf(OauthUtil
					.getUserID(this))).toString();
		}
		// The paper this user used last is selected in the default list, or else in the
		// favourites, the same way as in initNewDiary.
		String paperPath = PaperHelper.getUsedPaperIDInfo(this, userID);
		boolean isDefault = false;
		List<String> defaultPaperList = defaultPaperAdapter.getImgIds();
		int i = -1;
		for (String paper : defaultPaperList) {
			i++;
			if (paper.equalsIgnoreCase(paperPath)) {
				// select the paper from deafult paper list
				defaultPaperAdapter.setSelectPosition(i);
				favPaperAdapter.setSelectPosition(-1);
				isDefault = true;
				break;
			}
		}
		if (!isDefault) {
			defaultPaperAdapter.setSelectPosition(-1);
			// select the paper from fav paper list
			List<String> favPaperList = favPaperAdapter.getImgIds();
			i = -1;
			for (String paper : favPaperList) {
				i++;
				if (paper.equalsIgnoreCase(paperPath)) {
					defaultPaperAdapter.setSelectPosition(-1);
					favPaperAdapter.setSelectPosition(i);
					break;
				}
				if (i == favPaperList.size() - 1) {
					favPaperAdapter.setSelectPosition(-1);
				}
			}
		}

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(diary.getCreateDate() * 1000);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);

		if (!DiaryHelper.isToday(year, month, day)) {
			String s1= day<10?("0"+day):(""+day);
			tvToday.setText(s1);
			String weekStr= DiaryHelper.getDateForDetail(Calendar.DAY_OF_WEEK, cal, LanguageUtil
					.isEnglish());
			tvWeek.setText(weekStr);
			tvHMS.setText(DiaryHelper.getDateForDetail(Calendar.HOUR_OF_DAY, cal,
					LanguageUtil.isEnglish()));
			tvTitle.setText(DiaryHelper.getTitle(-1, year,
					month, day,weekStr, LanguageUtil.isEnglish()));
		} else {
			tvToday.setText(R.string.today);
			String weekStr= DiaryHelper.getDateForDetail(Calendar.DAY_OF_WEEK, Calendar
					.getInstance(), LanguageUtil.isEnglish());
			tvWeek.setText(weekStr);
			tvHMS.setText(DiaryHelper.getDateForDetail(Calendar.HOUR_OF_DAY, Calendar
					.getInstance(), LanguageUtil.isEnglish()));
			tvTitle.setText(DiaryHelper.getTitle(0, 0,
					0, 0,weekStr, LanguageUtil.isEnglish()));
		}
		
		String heart = diary.getHeart();
		
		if (!StringUtils.isEmpty(heart)) {
			// A heart without a path separator is a drawable name. One with a separator is the
			// path of an image file.
			if (!heart.contains(File.separator)) {
				try {
					int id = ImgUtil.getDrawableIdByName(heart);
					ivNewHeart.setBackgroundResource(id);
				} catch (Exception e) {
					ivNewHeart.setBackgroundResource(R.drawable.face_none);
				}
			} else {
				// The file is decoded at the width of the empty-face drawable.
				int width = getResources().getDrawable(R.drawable.face_none)
						.getIntrinsicWidth();
				Bitmap bitmap = ImgUtil.getBitmapByPath(heart, width);
				if (bitmap != null) {
					ivNewHeart.setBackgroundDrawable(new BitmapDrawable(
							bitmap));
				} else {
					ivNewHeart.setBackgroundResource(R.drawable.face_none);

					// A missing card file shows the empty face and queues a download into the
					// card's folder. Example: /a/b/c.png is split into the folder /a/b and the
					// name c.png.
					long noteId = diary.getNoteID();
					String basicCardPath = heart
							.substring(0, heart
									.lastIndexOf(File.separator));
					String fileName = heart
							.substring(heart
									.lastIndexOf(File.separator) + 1,
									heart.length());
					loadResource(SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_CARD,
							noteId, fileName, basicCardPath, etNewContent);
				}
			}
		} else {
			ivNewHeart.setBackgroundResource(R.drawable.face_none);
		}

		int index = diary.getWeather();
		// A stored index maps to a list position through WeatherUtil. A negative index is reset to
		// weather 0 and shown with list position 1.
		if (index >= 0) {
			int pos = WeatherUtil.getWeatherPosByIndex(index);
			mWeatherAdapter.setSelectPosition(pos);
			mWeatherAdapter.notifyDataSetChanged();
			int weatherId = WeatherUtil.getWeatherIds()[pos];
			ivNewWeather.setBackgroundResource(weatherId);
		} else {

			// set default weather
			ivNewWeather.setBackgroundResource(R.drawable.weather_2);
			// set weather to diary bean
			diary.setWeather(0);
			mWeatherAdapter.setSelectPosition(1);
			mWeatherAdapter.notifyDataSetChanged();
		}

		if(mClickableImageSpan==null){
			mClickableImageSpan = new ClickableImageSpan(this);
		}
		// Clears the flag that onStop sets on the shared span builder.
		mClickableImageSpan.isOnStop = false;
		

		int size = diary.getCharacterSize();
		if (size == 0 || size == -1) {
			// default size
			fontSizeSeekBar.setProgress(15);
			fontSizeSeekBar.setSecondaryProgress(0);
		} else {
			fontSizeSeekBar.setProgress(size);
			fontSizeSeekBar.setSecondaryProgress(0);
		}

		// set typeface
		String typeface_path = diary.getFonts();
		if (StringUtils.isEmpty(typeface_path)) {
			typeface_path = "0|fonts/snFontP2.TTF";
			diary.setFonts(typeface_path);
		}

		Typeface desTypeFace = FontUtil
				.getTypfaceByPath(this, typeface_path);
		tvCurrentFont.setTypeface(desTypeFace);
		etNewContent.setTypeface(desTypeFace);

		// set font color
		String color = diary.getColor();
		if (StringUtils.isEmpty(color)) {
			color = "fontColor";
			diary.setColor(color);
		}
		int colorPos = 0;
		if (!color.equalsIgnoreCase("fontColor")) {
			etNewContent.setTextColor(getResources().getColor(
					getColorIDByName(color)));

			colorPos = DiaryHelper.getColorPosByName(color);

		} else {
			etNewContent.setTextColor(getResources().getColor(
					getColorIDByName("color_01")));
			colorPos = 0;
		}
		fontColorAdapter.setSelectPosition(colorPos);
		fontColorAdapter.notifyDataSetChanged();

		// For a stored diary the default size is written back as 25, while a new diary stores -1.
		if (size == 0 || size == -1) {
			etNewContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			diary.setCharacterSize(25);
		} else {
			etNewContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}

		// Selects the diary's paper and loads its header and footer images.
		String wallPaper = diary.getWallPaper();
		initWallPaperForDiary(wallPaper);

		isEdit = false;
		
		if(shareDialog==null){
			shareDialog = new ShareWaitDialog(
					WXEntryActivity.this);
		}		
		shareDialog.setMessage(getString(R.string.loading));
		shareDialog.show();
		
		// The content is turned into spans off the main thread. The result goes into the builder
		// field, and the editor is only touched when mHandler handles MSG_UPDATE_EDITTEXT.
		new Thread() {
			public void run() {
				
				long noteId=0;
				if(diary!=null){
					noteId=diary.getNoteID();
				}
				
				builder = mClickableImageSpan
				.findAndSetImageSpanStringForReview(diary
						.getContent(), mOnEditStateChangeListener,
						WXEntryActivity.this, noteId,
						etNewContent);
				
				mHandler.sendEmptyMessage(MSG_UPDATE_EDITTEXT);
			}
		}.start();
		
		// Starts the view at the top of the content.
		diaryContentScrollView.smoothScrollTo(0,0);
		
	}

	/**
	 * A wallpaper containing a separator is a folder. Its icon.png path is looked up in the
	 * favourite list; if replacePaperResource succeeds it is selected there, else the first
	 * default paper is. A plain name selects the first default paper, and an empty value changes
	 * nothing.
	 */
	private void initWallPaperForDiary(String wallPaper) {
		if (!StringUtils.isEmpty(wallPaper)) {
			if (wallPaper.contains(File.separator)) {
				String t = wallPaper + File.separator + "icon.png";
				List<String> arr = favPaperAdapter.getImgIds();
				int len = arr.size();
				for (int i = 0; i < len; i++) {
					if (t.equalsIgnoreCase(arr.get(i))) {
						boolean flag = replacePaperResource(t);
						if (flag) {
							favPaperAdapter.setSelectPosition(i);
							defaultPaperAdapter.setSelectPosition(-1);
							break;
						} else {
							defaultPaperAdapter.setSelectPosition(0);
							favPaperAdapter.setSelectPosition(-1);
							break;
						}
					}
				}
			} else {
				defaultPaperAdapter.setSelectPosition(0);
				favPaperAdapter.setSelectPosition(-1);
			}
		}
	}

	/**
	 * Reports a load failure, returns RESULT_CANCELED to the caller and closes the screen.
	 */
	private void initErrorRemAndExit() {
		Toast.makeText(this, R.string.load_diary_error_rem,
				3000).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	// resolves a color resource id from the R.color field of that name
	private int getColorIDByName(String color) {
		if (color.equalsIgnoreCase("fontColor")) {
			color = "color_01";
		}
		Class cls = R.color.class;
		Field field = null;
		int id = -1;
		// Reflection reads the static int field of that name on R.color; fontColor was mapped to
		// color_01 above. An unknown name returns -1.
		try {
			field = cls.getField(color);
			id = Integer.parseInt(field.get(null).toString());
		} catch (Exception e) {
		}
		return id;
	}
	

	/**
	 * Sets up the click, scroll, text and keyboard listeners of the diary edit screen.
	 */
	private void addClickListeners() {
		// Tapping the header closes the weather, date or heart panel.
		WTHLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				setBackgroundForWTHSetLayoutVisibile(false);							
				setVisibileForWTH(3);
			}
		});
		
		// Home or Back leaves through remWhetherToSave, which saves or records state before
		// finishing.
		btnHomePage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				remWhetherToSave();
			}
		});
		
		// toggles between saving the diary and editing it
		btnNewDiary.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In edit mode the button saves and switches to view mode; in view mode it
				// switches to editing.
				if( isEdit ) {
					etNewContent.clearFocus();
					btnNewDiary.requestFocus();
					saveNewDiary();
					
					// After saving, the toolkit and the whole keyboard area are hidden.
					setVisibileForPaperFontShareLayout(-1);
					setVisibileForKeyboardAndEmojLayout(1);	
					
					
				} else {
					// Entering edit mode also closes the header panels and shows only the keyboard
					// bar.
					editDiary();
					setVisibileForWTH(3);
					setVisibileForPaperFontShareLayout(-1);
					setVisibileForKeyboardAndEmojLayout(2);	
				}				
			}
		});
		
		ivNewWeather.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVisibileForWTH(0);				
				setVisibileForPaperFontShareLayout(-1);
				setVisibileForKeyboardAndEmojLayout(1);	
			}
		});
		
		// weather selection
		lvWeatherSet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id) {
				FlurryAgent.logEvent("diary_edit_weather");
					
				// change the background color
				if (position != mWeatherAdapter.getSelectPosition()) {
					mWeatherAdapter.setSelectPosition(position);
					mWeatherAdapter.notifyDataSetChanged();
				}
				ivNewWeather.setBackgroundResource(WeatherUtil.getWeatherIds()[position]);
				if( diary != null ) {
					diary.setWeather(WeatherUtil.getWeatherIndexByPos(position));
				}
				if( isEdit == false ) {
					returnToEditState();
				}
			}
		});
		
		// date and time wheels
		periWheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {	
			}
			public void onScrollingFinished(WheelView wheel) {			
				// Each wheel updates only its own field when scrolling stops, and a change while
				// viewing switches to edit mode.
				updateDateTimeLayout(false, false, true, false, false, false);
				if( isEdit == false ) {
					returnToEditState();
				}
				
			}
		});		
		
		hourWheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {			
			}
			public void onScrollingFinished(WheelView wheel) {			
				updateDateTimeLayout(false, false, false, true, false, false);
				if( isEdit == false ) {
					returnToEditState();
				}
			}
		});
		minWheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {				
			}
			public void onScrollingFinished(WheelView wheel) {			
				updateDateTimeLayout(false, false, false, false, true, false);
				if( isEdit == false ) {
					returnToEditState();
				}
			}
		});
		
		apWheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {				
				// The am/pm wheel takes the hour path, because both the hour and am/pm feed
				// HOUR_OF_DAY.
				updateDateTimeLayout(false, false, false, false, false, true);
				if( isEdit == false ) {
					returnToEditState();
				}
			}
		});
		
		TimeSetLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVisibileForWTH(1);
				setVisibileForPaperFontShareLayout(-1);
				setVisibileForKeyboardAndEmojLayout(1);	
			}
		});
		
		ivNewHeart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_sticker");
				
				setVisibileForWTH(2);
				setVisibileForPaperFontShareLayout(-1);
				setVisibileForKeyboardAndEmojLayout(1);	
			}
		});
		
		// the big plus button closes open set layouts or toggles the small plus popup
		ivNewBigPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// If any panel is open, the first tap only closes it.
				if( DateSetLayout.getVisibility() == View.VISIBLE 
					|| HeartSetLayout.getVisibility() == View.VISIBLE
					|| WeatherSetLayout.getVisibility() == View.VISIBLE
					|| fontPaperShareLayout.getVisibility() == View.VISIBLE ) {
					setBackgroundForWTHSetLayoutVisibile(false);
					setVisibileForWTH(3);
					setVisibileForPaperFontShareLayout(-1);
				} else {
					
					// The emoji panel is shrunk to its bar before the popup toggles.
					if( keyboardContentLayout.getVisibility() == View.VISIBLE){
						setVisibileForKeyboardAndEmojLayout(2);	
					}
					if(smallPlusPop.isShowing()){
						smallPlusPop.dismiss();
					} else {
						FlurryAgent.logEvent("diary_edit_plus");
						smallPlusPop.showAsDropDown(v, 0, 0);
					}
				}
				
			}
		});
		
		// Every media button follows the same steps: leave view mode with the cursor at the end,
		// save the text as it is, start the picker for a result, and close the popup half a second
		// later.
		btnMediaPhoto.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_plus_photo");
				
				if( isEdit == false ) {
					returnToEditState();
					int selEnd = etNewContent.getText().length();
					if( selEnd < 0) {
						selEnd = 0;
					}
					etNewContent.setSelection(selEnd);
				}
				
				Log.d("NewDiaryActivity", "press photo button and go to auto-save.");
				autoSaveDiary();
				Intent mIntent = new Intent(WXEntryActivity.this,RichMediaPhotoChooseActivity.class);
				startActivityForResult(mIntent, REQUEST_CODE_PIC);
				mHandler.sendEmptyMessageDelayed(MSG_DISMISS_POPWINDOW, 500);
			}
		});
		

		btnMediaAudio.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View v) {
				if( isEdit == false ) {
					returnToEditState();
					int selEnd = etNewContent.getText().length();
					if( selEnd < 0) {
						selEnd = 0;
					}
					etNewContent.setSelection(selEnd);
				}

				Log.d("NewDiaryActivity", "press audio button and go to auto-save.");
				autoSaveDiary();
				Intent mIntent = new Intent(WXEntryActivity.this,RichMediaRecordChooseActivity.class);
				startActivityForResult(mIntent, REQUEST_CODE_AUDIO);
				mHandler.sendEmptyMessageDelayed(MSG_DISMISS_POPWINDOW, 500);
			}
		});


		btnMediaHand.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_plus_doodle");
				if( isEdit == false ) {
					returnToEditState();
					int selEnd = etNewContent.getText().length();
					if( selEnd < 0) {
						selEnd = 0;
					}
					etNewContent.setSelection(selEnd);
				}

				Log.d("NewDiaryActivity", "press doodling button and go to auto-save.");
				autoSaveDiary();
				Intent mIntent = new Intent(WXEntryActivity.this,RichMediaPaintChooseActivity.class);
				startActivityForResult(mIntent, REQUEST_CODE_DOODLE);
				mHandler.sendEmptyMessageDelayed(MSG_DISMISS_POPWINDOW, 500);
			}
		});
		
		btnMediaVideo.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_plus_video");
				if( isEdit == false ) {
					returnToEditState();
					int selEnd = etNewContent.getText().length();
					if( selEnd < 0) {
						selEnd = 0;
					}
					etNewContent.setSelection(selEnd);
				}

				Log.d("NewDiaryActivity", "press video button and go to auto-save.");
				autoSaveDiary();
				Intent mIntent = new Intent(WXEntryActivity.this,RichMediaVideoChooseActivity.class);
				startActivityForResult(mIntent, REQUEST_CODE_VIDEO);
				mHandler.sendEmptyMessageDelayed(MSG_DISMISS_POPWINDOW, 500);
			}
		});
		
		btnMediaMap.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The map needs the Google Maps library. Without it a toast is shown and nothing
				// is saved or started.
				if( !isSupportGoogleMapForApp() ) {
			    	Toast.makeText(WXEntryActivity.this, R.string.not_support_google_map_rem_text, 3000).show();
				} else {
					FlurryAgent.logEvent("diary_edit_plus_location");
					if( isEdit == false ) {
						returnToEditState();
						int selEnd = etNewContent.getText().length();
						if( selEnd < 0) {
							selEnd = 0;
						}
						etNewContent.setSelection(selEnd);
					}
					Log.d("NewDiaryActivity", "press map button and go to auto-save.");
					autoSaveDiary();
					Intent mIntent = new Intent(WXEntryActivity.this,RichMediaMapChooseActivity.class);
					startActivityForResult(mIntent, REQUEST_CODE_MAP);
					mHandler.sendEmptyMessageDelayed(MSG_DISMISS_POPWINDOW, 500);
				}
			}
		});
				
		// A tap on the editor closes the header and toolkit panels, and in edit mode shows the
		// keyboard bar.
		etNewContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVisibileForWTH(3);
				setVisibileForPaperFontShareLayout(-1);
				if(isEdit == true) {
					setVisibileForKeyboardAndEmojLayout(2);	
				}
			}
		});
		
		// The delete key is handled by delEmojFromDiaryContent on key down, so a whole image span
		// goes in one press. Returning true for both down and up keeps the editor from deleting
		// again.
		etNewContent.setOnKeyListener(new View.OnKeyListener() {
			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("NewDiaryActivity", "keycode:" + keyCode + ",event:" + event.describeContents());
				int flagValue = event.getAction();
				if(keyCode==KeyEvent.KEYCODE_DEL && flagValue == KeyEvent.ACTION_DOWN){
		            
					delEmojFromDiaryContent();
				}
				return (keyCode == KeyEvent.KEYCODE_DEL);
			}
			
		});
		
		// keeps the text area at least as tall as the visible screen
		etNewContent.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				if( ivContentClick.getVisibility() == View.VISIBLE ){
					ivContentClick.setVisibility(View.GONE);
				}
				
				// get the current line count of current text area
				int currentLineCount = etNewContent.getLineCount();
				
				// the default line count is 13
				int defaultLineCount = 13;
				
				// From 13 lines on, the minimum becomes the current count plus 5, so 20 lines give
				// 25. The larger of that and a screenful is applied.
				if( currentLineCount < defaultLineCount ) {
				
				} else {
					defaultLineCount = currentLineCount + 5;
				}
				
				WindowManager wm = (WindowManager) WXEntryActivity.this.getSystemService(Context.WINDOW_SERVICE);
        		int height = wm.getDefaultDisplay().getHeight();
				
				int incValue = 0;
				if(redLayout.getVisibility()==View.VISIBLE){
					incValue += redLayout.getHeight();
				}
				
				if(WTHLayout.getVisibility()==View.VISIBLE){
					incValue += WTHLayout.getHeight();
				}
				if(keyboardTopLayout.getVisibility()==View.VISIBLE){
					incValue += keyboardTopLayout.getHeight();
				}
				
				// the line height can't be 0
				int lineHeight = etNewContent.getLineHeight();
				
				if(lineHeight > 0) {
					int maxLineCount = 0;
					
					if((height-incValue)%lineHeight == 0) {
						maxLineCount = (height-incValue)/lineHeight;
					} else {
						maxLineCount = (height-incValue)/lineHeight + 1;
					}
					if(defaultLineCount > maxLineCount) {
						etNewContent.setMinLines(defaultLineCount);
					} else {
						etNewContent.setMinLines(maxLineCount);
					}
				} else {
					// Without a line height, as before layout, only the line-count rule applies.
					etNewContent.setMinLines(defaultLineCount);
				}
				
				
			}
			
			// Any edit first closes the header and toolkit panels.
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
				setVisibileForWTH(3);
				setVisibileForPaperFontShareLayout(-1);
			}
			
			public void afterTextChanged(Editable s) {			
			
			}
		});
		
		// a long click in browse mode switches to edit mode
		etNewContent.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				boolean ret = false;
				if( isEdit == false ) {
					editDiary();
					setVisibileForWTH(3);
					setVisibileForPaperFontShareLayout(-1);
					setVisibileForKeyboardAndEmojLayout(2);	
					ret = true;
				}
				return ret;
			}
		});
		
		// With the soft keyboard up, it is hidden first and the toolkit shown after 300 ms;
		// without it, the toolkit shows at once.
		btnFlag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( rootLayout.ismHasKeybord() ) {				  
				  	imm.hideSoftInputFromWindow(etNewContent.getWindowToken(), 0);
				    mHandler.postDelayed(new Runnable() {				    	
						public void run() {
							setVisibileForKeyboardAndEmojLayout(1);
							setVisibileForPaperFontShareLayout(0);								
						}
					}, 300);
				} else {
					FlurryAgent.logEvent("diary_edit_toolkit");
					setVisibileForKeyboardAndEmojLayout(1);
					setVisibileForPaperFontShareLayout(0);
				}					
			}
		});
		
		// FONT tab
		btnFont.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVisibileForPaperFontShareSetLayout(1);
			}
		});
		
		// PAPER tab
		btnPaper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVisibileForPaperFontShareSetLayout(0);
			}
		});
		
		// Share tab
		btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_toolkit_share");
				setVisibileForPaperFontShareSetLayout(2);
			}
		});
		
		addFontSetClickListeners();
		addPaperSetClickListeners();
		addShareSetClickListeners();
		addKeyboardClickListeners();
		addCardLayoutClickListeners();
		
		// shows or hides the content hint image as the keyboard state changes
		rootLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener(){
		
		    public void onKeyBoardStateChange(int state) {
		    	
		    	if( isEdit ) {	            
		            // KeyboardLayout states: -3 hides the hint image, -2 shows it again only over
		            // empty text, and any other state shows it.
		            switch (state) {
		            case -3:
		        		if( ivContentClick.getVisibility() == View.VISIBLE ) {
		        			ivContentClick.setVisibility(View.GONE);
		        		}
		                break;
		                
		            case -2:
		            	if( ivContentClick.getVisibility() == View.GONE
		            			&& "".equals(etNewContent.getText().toString()) ) {
		            		ivContentClick.setVisibility(View.VISIBLE);
		            	}
		                break;
		                
		            default:
		        		ivContentClick.setVisibility(View.VISIBLE);
		                break;
		            }
		    	}
		    }
        });
	}

	
	/**
	 * The gesture detector sees each event first. An event it consumes, such as a diary-switching
	 * fling, never reaches the views and true is returned; otherwise the event is dispatched as
	 * usual and false is returned.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = detector.onTouchEvent(ev);
		if( ret != true ) {
			super.dispatchTouchEvent(ev);
		}
		
		return ret;
	}
	
	//card heart layout
	private void findCardLayoutViews(){
		defaultHeartLayout = (LinearLayout)findViewById(R.id.defaultHeartLayout);
		favHeartLayout = (LinearLayout)findViewById(R.id.favHeartLayout);
		favHeartSwipeView = (SwipeView)findViewById(R.id.fav_heart_swipe_view);
		favHeartPageControl = (MyPageControl)findViewById(R.id.fav_heart_page_control);
		tvDownCardRem = (TextView)findViewById(R.id.tvDownCardRem);
	}
	
	
	/**
	 * Switching card tabs logs the choice and swaps the default and favourite grids.
	 */
	private void addCardLayoutClickListeners() {
		btnDefaultHeart.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					FlurryAgent.logEvent("diary_edit_sticker_default");
					FlurryAgent.logEvent("diary_edit_sticker_useronly_click");
					setVisibileForHeartLayout(0);
				}
			}
		});

		
		btnFavHeart.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			
			// Checking the favourite tab shows the hint only when there are no favourite cards;
			// unchecking it hides the hint.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					FlurryAgent.logEvent("diary_edit_sticker_favorite");
					setVisibileForHeartLayout(1);
					if(favHeartList == null || favHeartList.size() == 0) {
						onIAPLoad(2, true);
					} else {
						onIAPLoad(2, false);
					}
				} else {
					onIAPLoad(2, true);
				}
			}

		});
		
        // Starts EmojManageActivity; an OK result under REQUEST_CODE_HEART_MANAGE rebuilds the
        // favourite card pages in onActivityResult.
        btnHeartManage.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_sticker_manage");
				Intent mIntent = new Intent(WXEntryActivity.this,EmojManageActivity.class);
				startActivityForResult(mIntent,REQUEST_CODE_HEART_MANAGE);
			}
		});
        
        // The empty-list hint acts as the manage button.
        tvDownCardRem.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				btnHeartManage.performClick();
			}
		});
	
	}
	
	/**
	 * Wires the emoji/keyboard toggle, the keyboard-down and delete buttons, the three emoji tabs
	 * and the emoji manage button.
	 */
	private void addKeyboardClickListeners() {
		btnKeyEmoj.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_keyboard_emoticon");
				// When the emoji panel is open it closes and the soft keyboard is forced up.
				// Otherwise the keyboard is hidden and the panel shown, 300 ms later if the
				// keyboard was up, and the text is saved.
				if(keyboardContentLayout.getVisibility() == View.VISIBLE) {
					FlurryAgent.logEvent("diary_edit_keyboard_system");
					keyboardContentLayout.setVisibility(View.GONE);
					btnKeyEmoj.setBackgroundResource(R.drawable.keyboard_keyboard_icon);
					imm.showSoftInput(etNewContent, InputMethodManager.SHOW_FORCED);  
				}else {
					FlurryAgent.logEvent("diary_edit_keyboard_emoticon_emoji");
					imm.hideSoftInputFromWindow(etNewContent.getWindowToken(), 0); 
					btnKeyEmoj.setBackgroundResource(R.drawable.keyboard_face_icon);
					 if(rootLayout.ismHasKeybord()) {
				            mHandler.postDelayed(new Runnable() {
								
								public void run() {
									keyboardContentLayout.setVisibility(View.VISIBLE);
								}
							}, 300);
				        } else
				        { 
				        	keyboardContentLayout.setVisibility(View.VISIBLE);
				        }
					 Log.d("NewDiaryActivity", "emoj keyboard visible and go to auto-save.");
                     autoSaveDiary();
				}
			}
		});
		
		btnKeyboardDown.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etNewContent.getWindowToken(), 0); 
				setVisibileForKeyboardAndEmojLayout(1);
			}
		});
		
		btnEmojDelete.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				delEmojFromDiaryContent();
			}
		});
		
		// A checked tab's text turns black and an unchecked one's white.
		btnDefaultEmoj.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					FlurryAgent.logEvent("diary_edit_keyboard_emoticon_default");
					setVisibileForEmojLayout(0);
					buttonView.setTextColor(Color.BLACK);
				}else {
					buttonView.setTextColor(Color.WHITE);
				}
			}
		});
		
		btnNormalEmoj.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					setVisibileForEmojLayout(1);
					buttonView.setTextColor(Color.BLACK);
				} else {
					buttonView.setTextColor(Color.WHITE);
				}
			}
		});
		
		
		btnFavEmoj.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					FlurryAgent.logEvent("diary_edit_keyboard_emoticon_favorite");
					setVisibileForEmojLayout(2);
					buttonView.setTextColor(Color.BLACK);
					if(favEmojList == null || favEmojList.size() == 0) {
						onIAPLoad(3, true);
					} else {
						onIAPLoad(3, false);
					}
				} else {
					onIAPLoad(3, true);
					buttonView.setTextColor(Color.WHITE);
				}
			}
		});
		
		
		// Starts HeartManageActivity; an OK result under REQUEST_CODE_EMOJ_MANAGE rebuilds the
		// favourite emoji pages.
		btnEmojManage.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_keyboard_emoticon_manage");
				Intent mIntent = new Intent(WXEntryActivity.this,HeartManageActivity.class);
				startActivityForResult(mIntent,REQUEST_CODE_EMOJ_MANAGE);
			}
		});
		
        tvDownEmojRem.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				btnEmojManage.performClick();
			}
		});
	
	}
	
	/**
	 * Deletes backwards from the cursor. An image span ending exactly at the cursor goes whole: a
	 * 30-character token ending at 30 removes 0 to 30. Otherwise one character before the cursor
	 * goes. Nothing happens with empty text or the cursor at 0, and a delete while viewing
	 * switches to edit mode.
	 */
	private void delEmojFromDiaryContent() {
		FlurryAgent.logEvent("diary_edit_keyboard_emoticon_delete");
		SpannableStringBuilder ssb = (SpannableStringBuilder) etNewContent.getText();
		if (ssb.length() == 0) {
			return;
		}

		int startPos = etNewContent.getSelectionStart();
		if(startPos == -1 || startPos == 0) {
			return;
		}
		
		//每次删除一个字符，首先对添加的图片进行处理
		//通过SpannableStringBuilder对象获取编辑框中所有的ImageSpan对象，查找结束位置在光标处的ImageSpan
		boolean hasImgSpanDel = false;
		// Only the first span found that ends at the cursor is removed.
		for (ImageSpan span : ssb.getSpans(0, ssb.length(), ImageSpan.class)) {
			int spanStart = ssb.getSpanStart(span);
			int spanEnd = ssb.getSpanEnd(span);
			if (spanEnd == startPos) {
				ssb.removeSpan(span);
				ssb.delete(spanStart, spanEnd);
				startPos = spanStart;
				hasImgSpanDel = true;
				break;
			} 
		}
		//如果没有这样的ImageSpan对象，就删除光标前的一个字符
		if (!hasImgSpanDel) {
			// No span there: one character is removed and the cursor moves back by one.
			ssb.delete(startPos - 1, startPos);
			startPos = startPos - 1;
		}
			etNewContent.setText(null);
			etNewContent.append(ssb);
		if(startPos >= 0)
			etNewContent.setSelection(startPos);
		
		if(!isEdit) {
			returnToEditState();
		}
	}
		
     
	/**
	 * Email, weibo and WeChat buttons lead to gotoShareDiary types 0, 2 and 3 or 4; the PDF button
	 * uses the shared onClickListener.
	 */
	private void addShareSetClickListeners()
	{
		btnSharePDF.setOnClickListener(onClickListener);
		btnShareEmail.setOnClickListener(new OnClickListener() {
 			
 			public void onClick(View v) {
 				gotoShareDiary(0);
 			}
 		});
 		btnShareSina.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				gotoShareDiary(2);
			}
		});
		// English: share type 4. Other languages: type 3 only when WeChat is installed and its API
		// is supported, otherwise a toast explains why.
		btnShareTenc.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(LanguageUtil.isEnglish()) {
					gotoShareDiary(4);
				} else {
					if(isWXAppInstalled()) {
						if(isWXAppSupportApi()) {
							gotoShareDiary(3);
						} else {
							Toast.makeText(WXEntryActivity.this, R.string.share_weixin_unsupport_rem, 3000).show();
						}
					} else {
						Toast.makeText(WXEntryActivity.this, R.string.share_weixin_uninstall_rem, 3000).show();
					}
				}
			}
		});

	}
	
	/**
	 * Share types: 0 email, 1 PDF, 2 weibo choice dialog, 3 WeChat choice dialog, 4 screenshot
	 * shared as SHARE_TYPE_TENC_OR_TWITTER. Every type except PDF needs a network connection, and
	 * all need external storage.
	 */
	protected void gotoShareDiary(int type) {
		if(type != 1) {
			if(!NetworkUtil.existNetwork(WXEntryActivity.this)) {
				showNetworkDisableDialog();
				return;
			}
		}
		if(!IOUtil.existSDCard()) {
			Toast.makeText(WXEntryActivity.this, R.string.sdcardRem, 3000).show();;
			return;
		}
		path = null;
		switch (type) {
		// Builds a share set from the text. If it has entries they are zipped and the archive path
		// is attached; 1.5 s later the mail share starts and the dialog closes.
		case 0:// email
		{
			if (shareDialog == null)
				shareDialog = new ShareWaitDialog(WXEntryActivity.this);
			shareDialog
					.setMessage(getString(R.string.share_email_rem_progress_dialog_message));
			if (shareDialog != null && !shareDialog.isShowing()) {
				shareDialog.show();
			}
			String content = etNewContent
					.getText().toString();
			ShareEmailDiary sEmailDiary = ShareHelper.shareDiaryToZIP(
					WXEntryActivity.this, content, true);
			if(null == sEmailDiary)
			{
				if(shareDialog.isShowing())
				{
					shareDialog.cancel();
				}
				Toast.makeText(WXEntryActivity.this,R.string.share_rem_failure, 3000).show();;
				break;
			}
			// An empty share list skips the zip, and the mail goes out with a null path.
			if (sEmailDiary.getShareDiaryList() != null
					&& sEmailDiary.getShareDiaryList().size() > 0) {
				if (!IOUtil.existSDCard()) {
					if (shareDialog.isShowing()) {
						shareDialog.cancel();
					}
					Toast.makeText(WXEntryActivity.this,
							R.string.sdcardRem,3000).show();
					return;
				}
				path = ShareHelper.ZIPCompressShareDiary(
						WXEntryActivity.this, sEmailDiary);
				if (StringUtils.isEmpty(path)) {
					if (shareDialog.isShowing()) {
						shareDialog.cancel();
					}
					Toast.makeText(
					WXEntryActivity.this,
							R.string.share_rem_failure,3000).show();
					break;
				}
			}
			final String tempEmailPath = path;
			String diaryContent = sEmailDiary.getContent();
			mHandler.postDelayed(new Runnable() {

				
				public void run() {
					ShareHelper.shareToWeibo(WXEntryActivity.this,
							ShareHelper.SHARE_TYPE_EMAIL,
							tempEmailPath, null,null,null, diaryContent,null);
					if (shareDialog.isShowing()) {
						shareDialog.cancel();
					}
				}
			}, 1500);
	
		}
			break;
		// Shows the dialog, saves, then builds the PDF on a worker thread that reports back only
		// through mHandler messages. The file name carries the current milliseconds, as
		// moments_<millis>.pdf.
		case 1:// pdf
		{

			if (shareDialog == null) {
				shareDialog = new ShareWaitDialog(WXEntryActivity.this);
			}
			if (shareDialog != null && !WXEntryActivity.this.isFinishing()) {
				if (shareDialog.isShowing()) {
					shareDialog.dismiss();
				}
			}

			shareDialog.setMessage(getString(R.string.share_pdf_rem_title));
			// A failed show() leaves shareDialog null.
			try{
				if (shareDialog != null && !WXEntryActivity.this.isFinishing()) {
					if (!shareDialog.isShowing()) {
						shareDialog.show();
					}
				}
			} catch(Exception exp) {
				shareDialog = null;
			}

			Log.d("NewDiaryActivity", "press export pdf button and go to auto-save.");
			autoSaveDiary();
			final String content = etNewContent
					.getText().toString();
			// The text and the diary reference are taken on the main thread before the worker
			// starts.
			final Diary thisDiary = diary;
			new Thread() {
				public void run() {
					tmpDiary = ShareHelper.shareDiaryToZIP(
							WXEntryActivity.this, content, false);
					boolean isSuc = false;
					if(tmpDiary == null) {
						mHandler.sendEmptyMessage(MSG_CANCEL_SHARE_DIALOG);
						mHandler.obtainMessage(MSG_TOAST_MESSAGE, getString(R.string.share_pdf_rem_failure)).sendToTarget();
					} else {
						String pdfPath = IOUtil.getDiarySharePDFDir()
								+ File.separator + "moments_"
								+ Calendar.getInstance().getTimeInMillis()
								+ ".pdf";
						mHandler.obtainMessage(
								MSG_UPDATE_SHARE_DIALOGMESSAGE,
								getString(R.string.share_pdf_rem_title))
								.sendToTarget();
						isSuc = ShareHelper.shareToWeibo(
								WXEntryActivity.this,
								ShareHelper.SHARE_TYPE_PDF,
								IOUtil.getPDFBgImgPath(), pdfPath, tmpDiary,
								thisDiary,null,null);
						mHandler.sendEmptyMessage(MSG_CANCEL_SHARE_DIALOG);
						if (isSuc) {
							mHandler.obtainMessage(
									MSG_TOAST_MESSAGE,
									getString(R.string.share_pdf_rem_suc))
									.sendToTarget();
						} else {
							mHandler.obtainMessage(
									MSG_TOAST_MESSAGE,
									getString(R.string.share_pdf_rem_failure))
									.sendToTarget();
						}
					}
				};
			}.start();

		}
			break;
		// The choice index goes to shareToWeibo after BaseActivity's ALREADY_DISPLAY_PASSCODE flag
		// is set.
		case 2:
		{
			setVisibileForPaperFontShareSetLayout(-1);	
			setVisibileForPaperFontShareLayout(-1);
			MMAlert.showAlert(WXEntryActivity.this,
					getString(R.string.send_img_to_weibo),
					getResources().getStringArray(R.array.send_img_to_weibo_item), null,
					new MMAlert.OnAlertSelectId() {

						public void onClick(int whichButton) {
							// The returned screenshot path, or null, replaces path.
							ALREADY_DISPLAY_PASSCODE = true;
							path = shareToWeibo(whichButton);
						}
					});
		}
			break;
		case 3:
		{
			setVisibileForPaperFontShareSetLayout(-1);	
			setVisibileForPaperFontShareLayout(-1);
			MMAlert.showAlert(WXEntryActivity.this,
					getString(R.string.send_img),
					getResources().getStringArray(R.array.send_img_item), null,
					new MMAlert.OnAlertSelectId() {

						public void onClick(int whichButton) {
							ALREADY_DISPLAY_PASSCODE = true;
							path = shareToWeixin(whichButton);
						}
					});
		}
			break;
		// Type 4 takes a screenshot at once and shares it with the summary 1.5 s later.
		case 4:
		{
			if(shareDialog == null) {
				shareDialog = new ShareWaitDialog(this);
		    }
			shareDialog.setMessage("");
			if(shareDialog != null && !shareDialog.isShowing()) {
				shareDialog.show();
			}
			  // A failed capture closes the dialog and shows a failure toast.
			  path = getScreenCapture();
			  if(StringUtils.isEmpty(path)) {
				  if(shareDialog.isShowing()) {
					  shareDialog.cancel();
				  }
				  Toast.makeText(WXEntryActivity.this, R.string.share_rem_failure, 3000).show();;
					return;
			  }
			  final String tempPath = path;
			  mHandler.postDelayed(new Runnable() {
					
					public void run() {
						String content = etNewContent.getText().toString();
						String summary = getSummary(content);
						ShareHelper.shareToWeibo(WXEntryActivity.this, ShareHelper.SHARE_TYPE_TENC_OR_TWITTER, tempPath,null,null,null,
								summary,null);
						if(shareDialog.isShowing()) {
							 shareDialog.cancel();
						  }
					}
			  }, 1500);	
		}
			break;
		
		default:
			break;
		}
	}
	
	
	/**
	 * Only choices 0 and 1 act. A screenshot is saved and, 1.5 s later, shared with the summary as
	 * SHARE_TYPE_SINA_OR_FACEBOOK for 0 or SHARE_TYPE_TENC_OR_TWITTER for 1. Returns the image
	 * path, or null for another choice or a failed capture.
	 */
	protected String shareToWeibo(int whichButton) {
		if( whichButton == 0 || whichButton == 1) {
		  if(shareDialog == null) {
			shareDialog = new ShareWaitDialog(WXEntryActivity.this);
		  }
		  if(whichButton == 0) {
			shareDialog.setMessage(getString(R.string.share_weibo_sina_rem_message));
		  } else {
			shareDialog.setMessage(getString(R.string.share_weibo_tenc_rem_message));
		  }
		  
		  if(shareDialog != null && !shareDialog.isShowing()) {
				shareDialog.show();
			}
		  
		  path = getScreenCapture();
		  if(StringUtils.isEmpty(path)) {
			  if(shareDialog.isShowing()) {
				  shareDialog.cancel();
			  }
			  Toast.makeText(WXEntryActivity.this, R.string.share_rem_failure, 3000).show();;
				return null;
		  }
		  final String tempPath = path;
		  switch (whichButton) {
			case 0:
			{
				mHandler.postDelayed(new Runnable() {
						
						public void run() {
							String content = etNewContent.getText().toString();
							String summary = getSummary(content);
							ShareHelper.shareToWeibo(WXEntryActivity.this, ShareHelper.SHARE_TYPE_SINA_OR_FACEBOOK, tempPath,null,null,null,
									summary,null);
							if(shareDialog.isShowing()) {
								 shareDialog.cancel();
							  }
						}
				  }, 1500);	
			}
				break;
			case 1:
			{
				mHandler.postDelayed(new Runnable() {
					
					
					public void run() {
						String content = etNewContent.getText().toString();
						String summary = getSummary(content);
						
						ShareHelper.shareToWeibo(WXEntryActivity.this, ShareHelper.SHARE_TYPE_TENC_OR_TWITTER, tempPath,null,null,null,
								summary,null);
						if(shareDialog.isShowing()) {
							 shareDialog.cancel();
						  }
					}
			  }, 1500);	

			}
				break;
			}
		  return path;
		}
		return null;
	}
	
	
	/**
	 * Choices 0 and 1 both take a screenshot and, 1.5 s later, pass it to ShareHelper with the
	 * choice number as text and the WeChat api. Returns the path, or null.
	 */
	protected String shareToWeixin(int whichButton) {
		if( whichButton == 0 || whichButton == 1) {
		  if(shareDialog == null) {
			shareDialog = new ShareWaitDialog(WXEntryActivity.this);
		  }
		  
		  shareDialog.setMessage(getString(R.string.send_img));
		  if(shareDialog != null && !shareDialog.isShowing()) {
			shareDialog.show();
		  }
		  
		  path = getScreenCapture();
		  if(StringUtils.isEmpty(path)) {
			  if(shareDialog.isShowing()) {
				  shareDialog.cancel();
			  }
			  Toast.makeText(WXEntryActivity.this, R.string.share_rem_failure, 3000).show();;
				return null;
		  }
		  final String tempPath = path;
		  // The choice travels as a string, "0" or "1", in the text argument.
		  final String whichStr = String.valueOf(whichButton);
		  mHandler.postDelayed(new Runnable() {
			
			
			public void run() {
				ShareHelper.shareToWeibo(WXEntryActivity.this, ShareHelper.SHARE_TYPE_WEIXIN, tempPath,null,null,null,
						whichStr, api);
				if(shareDialog.isShowing()) {
					 shareDialog.cancel();
				  }
			}
	  }, 1500);	
		  return path;
  }
	return null;
 }
	
	/**
	 * Built once and reused; its button only closes the dialog.
	 */
	private void showNetworkDisableDialog() {
		if (networkDialog == null) {
			networkDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.network_disable_title)
			.setMessage(R.string.network_disable_message)
			.setPositiveButton(R.string.network_disable_btn_text,
					new DialogInterface.OnClickListener() {

						
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).create();
		}

		if (!networkDialog.isShowing()) {
			networkDialog.show();
		}
	}
	 
	
	/**
	 * 获取截图
	 */
	private String getScreenCapture() {
		String path = null;
		if (IOUtil.existSDCard()) {
			String imgDir=IOUtil.getDiaryShareImgDir();
			String fileName = UUID.randomUUID().toString() + ".png";
			path = imgDir + File.separator + fileName;
			// Panels are hidden and the header buttons, plus icon and title are changed for the
			// capture only. The finally block restores them whether or not the capture worked.
			setVisibileForPaperFontShareLayout(-1);
			setVisibileForPaperFontShareSetLayout(-1);
			boolean isSave = false;
			String tmpTitle = tvTitle.getText().toString();
			Bitmap bm = null;
			try {
				btnHomePage.setVisibility(View.GONE);
				btnNewDiary.setVisibility(View.GONE);
				ivNewBigPlus.setVisibility(View.INVISIBLE);
				tvTitle.setText(R.string.weibo_share_photo_corner_text_rem);
				tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				bm = getShareDiaryBitmap();
			} catch (Exception e) {
				Log.e("NewDiaryActivity", "Exception:getScreenCapture", e);
				path = null;
			} finally {
				btnHomePage.setVisibility(View.VISIBLE);
				btnNewDiary.setVisibility(View.VISIBLE);
				ivNewBigPlus.setVisibility(View.VISIBLE);
				tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				tvTitle.setText(tmpTitle);
			}
			// The screenshot is saved only after the screen has been restored; a failed save
			// returns null.
			if (bm == null) {
				return null;
			}
			// 界面恢复后再保存截图
			isSave = IOUtil.savePicToShareDir(bm,imgDir, path);
			if (!isSave) {
				path = null;
			}
		} else {
			Toast.makeText(this, R.string.sdcardRem, 3000).show();
		}
		return path;
	}

	/**
	 * Builds a share image from the drawing caches of the editor, the header and the top bar,
	 * merged with ImgUtil.mergeBitmap in that order. Returns null if any cache is unavailable, and
	 * hides the cursor during capture in edit mode.
	 */
	public Bitmap getShareDiaryImg() {
		Bitmap desBitmap = null;
		Bitmap resource = null;
		Bitmap tempBm = null;
		try {
			if (isEdit) {
				etNewContent.setCursorVisible(false);
			}

			etNewContent.setDrawingCacheEnabled(true);
			etNewContent.buildDrawingCache();
			resource = etNewContent.getDrawingCache();
			if (resource == null) {
				return null;
			}
			int width = etNewContent.getWidth();
			int height = etNewContent.getHeight();
			desBitmap = Bitmap.createBitmap(resource, 0, 0, width, height);
			etNewContent.destroyDrawingCache();
			// The cache bitmap is recycled only when createBitmap returned a different bitmap,
			// since createBitmap may return its source when the region covers all of it.
			if (resource != null && !resource.equals(desBitmap)) {
				if (!resource.isRecycled()) {
					resource.recycle();
				}

			}
			WTHLayout.setDrawingCacheEnabled(true);
			WTHLayout.buildDrawingCache();
			resource = WTHLayout.getDrawingCache();
			if (resource == null) {
				return null;
			}
			width = WTHLayout.getWidth();
			height = WTHLayout.getHeight();
			tempBm = Bitmap.createBitmap(resource, 0, 0, width, height);
			WTHLayout.destroyDrawingCache();
			if (resource != null && !resource.equals(tempBm)) {
				if (!resource.isRecycled()) {
					resource.recycle();
				}
			}

			desBitmap = ImgUtil.mergeBitmap(tempBm, desBitmap);
			redLayout.setDrawingCacheEnabled(true);
			redLayout.buildDrawingCache();
			resource = redLayout.getDrawingCache();
			if (resource == null) {
				return null;
			}
			width = redLayout.getWidth();
			height = redLayout.getHeight();
			tempBm = Bitmap.createBitmap(resource, 0, 0, width, height);
			redLayout.destroyDrawingCache();
			if (resource != null && !resource.equals(tempBm)) {
				if (!resource.isRecycled()) {
					resource.recycle();
				}

			}
			desBitmap = ImgUtil.mergeBitmap(tempBm, desBitmap);
			return desBitmap;
		} catch (Exception e) {
			Log.e("NewDiaryActivity", "getShareDiaryImg: get diary share screen shot error.", e);
			return null;
		} finally {
			btnHomePage.setVisibility(View.VISIBLE);
			btnNewDiary.setVisibility(View.VISIBLE);
			ivNewBigPlus.setVisibility(View.VISIBLE);
			if (isEdit) {
				etNewContent.setCursorVisible(true);
			}

		}
	}
	 
	/**
	 * 截图
	 */
	public  Bitmap getShareDiaryBitmap() {
		// Captures the whole window through the decor view's drawing cache.
		View cv = this.getWindow().getDecorView();
		cv.setDrawingCacheEnabled(true);
		cv.buildDrawingCache();
		Bitmap bmp = cv.getDrawingCache();
		if (bmp == null) {
			return bmp;
		}
		Rect touchedRect = new Rect();
		cv.getWindowVisibleDisplayFrame(touchedRect);
		// The visible frame's top is the status bar height, which is cut off: a 1280 px screen
		// with a 50 px bar gives a 1230 px tall image starting at y 50.
		int statusBarHeight = touchedRect.top;
		int screenW = this.getWindowManager().getDefaultDisplay().getWidth();
		int screenH = this.getWindowManager().getDefaultDisplay().getHeight();

		screenH = screenH - statusBarHeight;
		Bitmap desBitmap = Bitmap.createBitmap(bmp, 0, statusBarHeight, screenW, screenH);
		cv.destroyDrawingCache();
		if (bmp != null && !bmp.equals(desBitmap)) {
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}

		}
		return desBitmap;
	}


	/**
	 * Wires the default and favourite paper tabs, the manage button, both paper lists and the
	 * delete button.
	 */
	private void addPaperSetClickListeners() {
		btnDefaultPaper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (defaultPaperLV.getVisibility() == View.GONE) {
					FlurryAgent.logEvent("diary_edit_toolkit_letterpaper_default");
					favPaperLV.setVisibility(View.GONE);
					defaultPaperLV.setVisibility(View.VISIBLE);
					defaultPaperAdapter.notifyDataSetChanged();
				}
				// The default tab always hides the empty-favourites hint.
				onIAPLoad(4, true);
			}
		});
		btnFavPaper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (favPaperLV.getVisibility() == View.GONE) {
					FlurryAgent.logEvent("diary_edit_toolkit_letterpaper_favourite");
					defaultPaperLV.setVisibility(View.GONE);
					favPaperLV.setVisibility(View.VISIBLE);
					favPaperAdapter.notifyDataSetChanged();
				}
			}
		});
		btnPaperManage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_toolkit_letterpaper_manage");
				Intent mIntent = new Intent(WXEntryActivity.this, PaperManageActivity.class);
				startActivityForResult(mIntent, REQUEST_CODE_PAPER_MANAGE);
				// 增加切换效果
				int currentVersion = Integer.valueOf(Build.VERSION.SDK);
				if (currentVersion >= 5) {
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			}
		});
		tvDownPaperRem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				btnPaperManage.performClick();
			}
		});
		defaultPaperLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking another default paper first restores the built-in header and footer.
				// replacePaperResource(null) returns true, so the alert is not reached from here.
				if (position != defaultPaperAdapter.getSelectPosition()) {
					boolean flag = replacePaperResource(null);
					if (!flag) {
						remPaperReplaceForFailure();
						return;
					}
					 
					defaultPaperAdapter.setSelectPosition(position);
					defaultPaperAdapter.notifyDataSetChanged();
					String wallpaper = defaultPaperAdapter.getImgIds().get(position);
					FlurryAgent.logEvent("diary_edit_toolkit_letterpaper_select:" + wallpaper);
					diary.setWallPaper(wallpaper);
					if (!isEdit) {
						returnToEditState();
					}
				}
				/**
				 * 判断收藏是否存在选中
				 */
				if (favPaperAdapter.getSelectPosition() != -1) {
					// Selecting in one list clears the other.
					favPaperAdapter.setSelectPosition(-1);
				}
			}

		});
		favPaperLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position != favPaperAdapter.getSelectPosition()) {
					// A favourite paper needs its footer file. If the footer is missing, a
					// download is queued and the choice is refused with an alert.
					boolean flag = replacePaperResource(favPaperAdapter.getImgIds().get(position));
					if (!flag) {
						remPaperReplaceForFailure();
						return;
					}
					favPaperAdapter.setSelectPosition(position);
					favPaperAdapter.notifyDataSetChanged();
					String path = favPaperAdapter.getImgIds().get(position);
					// The diary stores the paper's folder: .../pack/icon.png becomes .../pack, and
					// initWallPaperForDiary adds icon.png back.
					path = path.substring(0, path.lastIndexOf(File.separator));
					FlurryAgent.logEvent("diary_edit_toolkit_letterpaper_select:" + path);

					diary.setWallPaper(path);
					if (!isEdit) {
						returnToEditState();
					}
				}
				if (defaultPaperAdapter.getSelectPosition() != -1) {
					defaultPaperAdapter.setSelectPosition(-1);
				}
			}

		});
		/**
		 * 删除的监听事件
		 */
		btnDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDeleteRemDialog();
			}
		});
	}
	 
	 
	

	/**
	 * On confirm, an unsaved diary (id -1) just closes. A saved one is deleted from the database,
	 * by deleteData when logged in or by deleteSpecialServerDiaryByRowID otherwise, then the sync
	 * service runs and the screen closes.
	 */
	private void showDeleteRemDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.delete_diary_rem_dialog_message)
				.setPositiveButton(R.string.delete_diary_rem_dialog_pos_btn_text, new DialogInterface.OnClickListener() {// 显示确认按钮
			public void onClick(DialogInterface dialog, int which) {
				FlurryAgent.logEvent("diary_edit_toolkit_delete");
				isEdit = false;
				long id = diary.getId();
				// isEdit is set false first, so the onStop that follows finish() does not save the
				// diary again.
				if (id == -1) {
					if (!isStartFromMainPage) {
						isResultOk = false;
						setResult(RESULT_CANCELED);
					}
					finish();
				} else {
					if (MomentsApplication.adapter == null) {
						MomentsApplication.adapter = new MyDataBaseAdapter(WXEntryActivity.this);
						MomentsApplication.adapter.open();
					}
					boolean flag = false;
					// Which delete runs depends only on whether a user is logged in.
					if (GetLoginInfoHelper.isLogin(WXEntryActivity.this)) {
						flag = MomentsApplication.adapter.deleteData(id);
					} else {
						flag = MomentsApplication.adapter.deleteSpecialServerDiaryByRowID(id);
					}

					// Callers other than the main page get RESULT_OK with type 100 and createDate
					// only if the delete worked.
					if (!isStartFromMainPage) {
						if (flag) {
							isResultOk = true;
							Intent data = new Intent();
							data.putExtra("type", 100);
							data.putExtra("createDate", diary.getCreateDate());
							setResult(RESULT_OK, data);
						} else {
							isResultOk = false;
							setResult(RESULT_CANCELED);
						}
					}

					gotoSynDiary();
					finish();
				}

			}
		}).setNegativeButton(R.string.deleteCancel, new DialogInterface.OnClickListener() {// 显示取消按钮
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * 启动同步服务处理日记删除
	 */
	private void gotoSynDiary() {
		// Also started after every successful save, not only after deletes.
		Intent mIntent = new Intent(this, SynService.class);
		mIntent.putExtra("type", SynService.SYN_TYPE_SINGLE);
		startService(mIntent);
	}

	/**
	 * Tells the user the paper could not be changed; its button only closes the alert.
	 */
	protected void remPaperReplaceForFailure() {
		new AlertDialog.Builder(this).setTitle(R.string.replace_paper_failure_rem_message)
				.setMessage(R.string.replace_paper_failure_rem_message)// 设置内容
				.setNeutralButton(R.string.repalce_paper_failure_rem_netrul_btn_text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}) // 设置确定按钮
				.create() // 创建
				.show(); // 显示
	}

	/**
	 * 更换信纸
	 */
	protected boolean replacePaperResource(String path) {
		boolean flag = true;
		// Returns false when there is no SD card or the footer is missing.
		if (StringUtils.isEmpty(path)) {
			ivContentShading.setBackgroundResource(R.drawable.diary_content_shading);
			WTHLayout.setBackgroundResource(R.drawable.operate_bar_bg);
			flag = true;
		} else {
			if (IOUtil.existSDCard()) {
				File f = new File(path);
				String parent = f.getParent();
				// Header and footer images sit beside icon.png in the paper's folder. A missing
				// one falls back to the built-in drawable and queues its download into that
				// folder.
				File paperFootFile = new File(parent + File.separator + "wallpaper-footer.png");
				if (paperFootFile.exists()) {
					Bitmap b = BitmapFactory.decodeFile(paperFootFile.getAbsolutePath());
					ivContentShading.setBackgroundDrawable(new BitmapDrawable(b));
				} else {
					ivContentShading.setBackgroundResource(R.drawable.diary_content_shading);
					loadResource(SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAPER_FOOT, diary.getNoteID(), "wallpaper-footer.png", parent,etNewContent);
					// Only a missing footer makes the change fail; a missing header still counts
					// as success.
					flag = false;
				}
				File paperHeadFile = new File(parent + File.separator + "wallpaper-header-android.png");
				if (paperHeadFile.exists()) {
					Bitmap wthTag = BitmapFactory.decodeFile(paperHeadFile.getAbsolutePath());
					WTHLayout.setBackgroundDrawable(new BitmapDrawable(wthTag));
				} else {
					WTHLayout.setBackgroundResource(R.drawable.operate_bar_bg);
					loadResource(SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAPER_HEAD, diary.getNoteID(), "wallpaper-header-android.png", parent,etNewContent);
				}
			} else {
				Toast.makeText(this, R.string.sdcardRem, 3000).show();
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 设置字体的左右按钮的监听事件
	 */
	private void addFontSetClickListeners() {
		btnFontLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (fontList == null) {
					fontList = FontUtil.getFontList(WXEntryActivity.this);
				}
				if (fontMap == null) {
					fontMap = FontUtil.getFontMapForList(fontList);
				}
				String font = diary.getFonts();
				if (StringUtils.isEmpty(font)) {
					font = "0|fonts/snFontP2.TTF";
				}
				// fontMap gives the current font's position in fontList. Left moves to position -
				// 1, so at position 2 left picks 1, and at 0 it does nothing.
				int position = fontMap.get(font);
				if (position - 1 >= 0 && position < fontList.size()) {
					font = fontList.get(position - 1).getPath();
					diary.setFonts(font);
					Typeface tempTF;
					// Typefaces already built are taken from FontUtil's cache.
					if (FontUtil.existTypeface(font)) {
						tempTF = FontUtil.getTypefaceFromCache(font);
					} else {
						tempTF = FontUtil.getTypfaceByPath(WXEntryActivity.this, font);
					}
					tvCurrentFont.setTypeface(tempTF);
					etNewContent.setTypeface(tempTF);
					if (!isEdit) {
						returnToEditState();
					}
				}
			}
		});
		btnFontRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (fontList == null) {
					fontList = FontUtil.getFontList(WXEntryActivity.this);
				}
				if (fontMap == null) {
					fontMap = FontUtil.getFontMapForList(fontList);
				}
				if (fontMap != null) {
					String font = diary.getFonts();
					if (StringUtils.isEmpty(font)) {
						font = "0|fonts/snFontP2.TTF";
					}
					int position = fontMap.get(font);
					// Right moves to position + 1 while that exists, so at the last font it does
					// nothing.
					if (position >= 0 && position + 1 < fontList.size()) {
						font = fontList.get(position + 1).getPath();
						diary.setFonts(font);
						Typeface tempTF;
						if (FontUtil.existTypeface(font)) {
							tempTF = FontUtil.getTypefaceFromCache(font);
						} else {
							tempTF = FontUtil.getTypfaceByPath(WXEntryActivity.this, font);
						}
						tvCurrentFont.setTypeface(tempTF);
						etNewContent.setTypeface(tempTF);
						if (!isEdit) {
							returnToEditState();
						}
					}
				}
			}
		});

		fontColorPopLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the already selected colour does nothing; a new one recolours the editor
				// and is stored by name.
				if (position >= 0 && position != fontColorAdapter.getSelectPosition()) {
					fontColorAdapter.setSelectPosition(position);
					fontColorAdapter.notifyDataSetChanged();
					String color = fontColorAdapter.getItem(position).toString();
					etNewContent.setTextColor(getResources().getColor(getColorIDByName(color)));
					if (diary != null) {
						diary.setColor(color);
					}
					if (!isEdit) {
						returnToEditState();
					}
				}
			}

		});

		fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Only the user's changes count (setMax/setProgress during set-up call this too). The
			// progress value is used directly as the text size in sp and leaves read-only mode.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!fromUser) return;
				int size = seekBar.getProgress();
				etNewContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
				diary.setCharacterSize(size);
				seekBar.setSecondaryProgress(0);
				if (!isEdit) {
					returnToEditState();
				}
			}
		});
	}
	
	/**在主线程中刷新正文输入框*/
	class UIUpdateThread implements Runnable{

		
		/**
		 * Posting to mHandler lets a background thread ask the main thread to redraw the editor.
		 */
		Runnable mUpdateResults = new Runnable() {
			public void run() {
				etNewContent.invalidate();
			}
		};
		
		public void run() {
			mHandler.post(mUpdateResults);
		}
		
	}
	
	/**
	 * Routes picker and viewer results. Media pickers insert a new span at the cursor. Codes 0 and
	 * 1 come from the viewers that span clicks open and replace or remove the span for that file.
	 * Manage screens rebuild the favourite lists. Early returns for missing data skip super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Clearing saveText keeps onResume from putting the older text back over media just
		// inserted.
		saveText=null;
		
		long noteId=0;
		if (diary!=null) {
			noteId=diary.getNoteID();
		}
		if (requestCode == REQUEST_CODE_PIC) {
			//返回相机结果的情况
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				if (data.getExtras()==null) {
					return;
				}
				// The photo picker returns the file as photoUri, and the stored token is
				// [moments_photo_<uri>_moments].
				String picUri= data.getExtras().getString("photoUri");								
				if (!StringUtils.isEmpty(picUri)) {
					onClick_RandomInsertPhoto(picUri, "[moments_photo_"+ picUri+"_moments]",
							this, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PIC, noteId, etNewContent);
				}
			}
		}
		else if (requestCode == REQUEST_CODE_AUDIO) {
			//返回录音结果的情况
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				if (data.getExtras()==null) {
					return;
				}
				
				// The audio picker returns musicUri for a music file or recordUri for a recording.
				String musicUri= data.getExtras().getString("musicUri");
				if (!StringUtils.isEmpty(musicUri)) {
					onClick_RandomInsertMusic(musicUri, "[moments_music_"+musicUri+"_moments]", this, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MUSIC, noteId, etNewContent);
				}else {
					String recordUri= data.getExtras().getString("recordUri");
					onClick_RandomInsertRecord(recordUri, "[moments_record_"+recordUri+"_moments]", this, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_RECORD, noteId, etNewContent);
				}
			}
		}
		else if (requestCode == REQUEST_CODE_DOODLE) {
			FlurryAgent.logEvent("diary_edit_plus_doodle_back");
			//返回涂鸦结果的情况
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				if (data.getExtras()==null) {
					return;
				}
				String paintUri= data.getExtras().getString("paintUri");
				// The doodle picker returns paintUri for a drawing or handUri for handwriting.
				if (!StringUtils.isEmpty(paintUri)) {
					onClick_RandomInsertPaint(paintUri, "[moments_paint_"+paintUri+"_moments]", this, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAINT, noteId, etNewContent);
				}else {
					String handUri= data.getExtras().getString("handUri");
					onClick_RandomInsertHand(handUri, "[moments_hand_"+handUri+"_moments]", this, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_HANDWRITING, noteId, etNewContent);
				}
			}
		}else if (requestCode == REQUEST_CODE_VIDEO) {
			//返回短视频结果的情况
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				if (data.getExtras()==null) {
					return;
				}
				
				String videoUri= data.getExtras().getString("videoUri");
				if (!StringUtils.isEmpty(videoUri)) {
					onClick_RandomInsertVideo(videoUri, "[moments_video_"+videoUri+"_moments]", this, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_VIDEO, noteId, etNewContent);
				}
			}
		}else if (requestCode==REQUEST_CODE_MAP) {
			FlurryAgent.logEvent("diary_edit_plus_location_back");
			//返回地理结果的情况
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				if (data.getExtras()==null) {
					return;
				}
				String mapUri= data.getExtras().getString("mapUri");
				String mapInfoLatitude=data.getExtras().getString("mapInfoLatitude");
				String mapInfoLongtitude=data.getExtras().getString("mapInfoLongtitude");
				String mapInfoAddressNameUp=data.getExtras().getString("mapInfoAddressNameUp");
				String mapInfoAddressNameDown=data.getExtras().getString("mapInfoAddressNameDown");
				// The map token is the uri and four fields joined by &@&, with missing ones as
				// empty text: uri&@&lat&@&lng&@&up&@&down.
				StringBuffer buff = new StringBuffer(mapUri);
				buff.append("&@&").append((mapInfoLatitude==null)?"":(mapInfoLatitude)).append("&@&").append((mapInfoLongtitude==null)?"":(mapInfoLongtitude))
				.append("&@&").append((mapInfoAddressNameUp==null)?"":(mapInfoAddressNameUp)).append("&@&").append((mapInfoAddressNameDown==null)?"":(mapInfoAddressNameDown));
				
				if (!StringUtils.isEmpty(mapUri)) {
					onClick_RandomInsertMap(mapUri, "[moments_map_"+buff.toString()+"_moments]", this, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MAP, noteId, etNewContent);
				}
			}
		}else if (requestCode==0) {
			//返回查看大图的结果情况
			if (resultCode==Activity.RESULT_OK) {
				// Result from PhotoCheckActivity. The matching photo span is removed and rebuilt
				// only when type is edit, and the screen then switches to edit mode.
				if (data == null) {
					return;
				}
				if (data.getExtras()==null) {
					return;
				}
				String path= data.getExtras().getString("photoUri");	
				String type=data.getStringExtra("type");
				SpannableStringBuilder builder = new SpannableStringBuilder(etNewContent.getText());
				String text = etNewContent.getText().toString();
				ImageSpan[] image_spans =builder.getSpans(0, builder.length(), ImageSpan.class);
				int start;
				int end;
				String source;
				String desUri="[moments_photo_"+ path+"_moments]";
				for (ImageSpan span : image_spans) {
					start = builder.getSpanStart(span);
					end = builder.getSpanEnd(span);
					source = text.substring(start, end);						

					if (desUri.equalsIgnoreCase(source)) {
						builder.delete(start, end);
						if ("edit".equalsIgnoreCase(type)) {
							builder.insert(start, getClickImageSpanForPhoto(path, desUri, this, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PIC, noteId, etNewContent));
						}
						isAllResourceLoadComplete=false;
				
						etNewContent.setText(null);
						etNewContent.append(builder);
						etNewContent.setSelection(start);
						returnToEditState();
						break;
					}
				}
			}
		}else if (requestCode==1) {
			//返回查看绘画的结果情况	
			if (resultCode==Activity.RESULT_OK) {
				// Result from the paint or handwriting editor: the file's cached thumbnail is
				// deleted and its span rebuilt in place.
				if (data == null) {
					return;
				}
				if (data.getExtras()==null) {
					return;
				}
				String path= data.getStringExtra("paintUri");	
				if (StringUtils.isEmpty(path) && StringUtils.isEmpty(data.getStringExtra("handUri"))) {
					return;
				}
				if (!IOUtil.existSDCard()) {
					Toast.makeText(this, R.string.sdcardRem, 3000).show();
					return;
				}
				// With no paintUri, the handwriting file's thumbnail is the one deleted.
				deleteThumbPic(StringUtils.isEmpty(path) ? data.getStringExtra("handUri") : path);
	
				SpannableStringBuilder builder = new SpannableStringBuilder(etNewContent.getText());
				String text = etNewContent.getText().toString();
				ImageSpan[] image_spans =builder.getSpans(0, builder.length(), ImageSpan.class);
				int start;
				int end;
				String source;
				String desUri;
				
				if (!StringUtils.isEmpty(path)) {
					desUri="[moments_paint_"+ path+"_moments]";
					for (ImageSpan span : image_spans) {
						start = builder.getSpanStart(span);
						end = builder.getSpanEnd(span);
						source = text.substring(start, end);						

						if (desUri.equalsIgnoreCase(source)) {
							builder.delete(start, end);
							builder.insert(start, getClickPaintSpan(path, desUri, this, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAINT, noteId, etNewContent));
							isAllResourceLoadComplete=false;
							etNewContent.setText(null);
							etNewContent.append(builder);
							break;
						}
					}
				}else {
					path=data.getStringExtra("handUri");
					if (!StringUtils.isEmpty(path)) {
						if (!IOUtil.existSDCard()) {
							Toast.makeText(this, R.string.sdcardRem, 3000).show();
							return;
						}
						desUri="[moments_hand_"+ path+"_moments]";
						for (ImageSpan span : image_spans) {
							start = builder.getSpanStart(span);
							end = builder.getSpanEnd(span);
							source = text.substring(start, end);						

							if (desUri.equalsIgnoreCase(source)) {
								builder.delete(start, end);
								builder.insert(start, getClickSpanForHand(path, desUri, this, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_HANDWRITING, noteId, etNewContent));
								isAllResourceLoadComplete=false;
								etNewContent.setText(null);
								etNewContent.append(builder);
								break;
							}
						}
					}
				}
			}
		}else if(requestCode==REQUEST_CODE_PAPER_MANAGE){
			if (resultCode == RESULT_OK) {
				// The selected favourite is remembered by path and found again in the reloaded
				// list; if it was removed, nothing is selected.
				String path=null;
				if (favPaperAdapter.getSelectPosition()!=-1) {
					path=favPaperAdapter.getImgIds().get(favPaperAdapter.getSelectPosition());
				}
				List<String> paperList;
				paperList = PaperHelper.getFavPaperIds(this,mHandler);
				favPaperAdapter.setImgIds(paperList);
				favPaperAdapter.setSelectPosition(-1);
				int i=-1;
				for(String tempPath:paperList){
					i++;
					if (tempPath.equalsIgnoreCase(path)) {
						favPaperAdapter.setSelectPosition(i);
						break;
					}
					if (i==(paperList.size()-1)) {
						favPaperAdapter.setSelectPosition(-1);
					}
				}
				if (favPaperLV.getVisibility()==View.VISIBLE) {
					favPaperAdapter.notifyDataSetChanged();
				}				
			}
		}else if (requestCode == REQUEST_CODE_EMOJ_MANAGE) {// 收藏表情页面
			// Rebuilds the favourite emoji pages from scratch: cached bitmaps freed, pages
			// removed, page control reset, pages recounted, the first two filled, and the view
			// returned to page 0.
			if (resultCode == RESULT_OK) {
				List<String> list = EmojHelper.getFavEmojList(this, mHandler);
				if (favEmojList==null) {
					favEmojList=list;
				}else {
					favEmojList.clear();
					favEmojList.addAll(list);
				}
				// The grids' caches are cleared before their pages are removed.
				releaseSwipeViewCache(favEmojSwipeView);
				favEmojSwipeView.getChildContainer().removeAllViews();
				favEmojPageControl.reset();

				// 删掉所有的页，然后重新刷刚新缓存的所有页
				int pageNum;
				if (favEmojList.size() % 18 == 0) {
					pageNum = favEmojList.size() / 18;
				} else {
					pageNum = favEmojList.size() / 18 + 1;
				}
				LinearLayout contentLayout;
				for (int i = 0; i < pageNum; i++) {
					contentLayout = new LinearLayout(this);
					contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					contentLayout.setPadding(13, 20, 0, 0);
					favEmojSwipeView.addView(contentLayout);
				}
				if (pageNum > 0) {
					HeartGridView gvEmoj1 = new HeartGridView(this);
					gvEmoj1.setVerticalSpacing(8);
					EmojImageAdapter adapter = new EmojImageAdapter(this,
							getEmojList(favEmojList, 0, 18));

					int defaultEmojWidth = getResources().getDrawable(
							R.drawable.face_model_width).getIntrinsicWidth();
					Log.d("emoj-width", String.valueOf(defaultEmojWidth));

					adapter.setWidth(defaultEmojWidth);
					gvEmoj1.setAdapter(adapter);
					gvEmoj1.setOnItemClickListener(faceItemClickListener);

					((LinearLayout) favEmojSwipeView.getChildContainer()
							.getChildAt(0)).addView(gvEmoj1);

					if (favEmojList.size() > 18) {
						HeartGridView gvEmoj11 = new HeartGridView(this);
						gvEmoj11.setVerticalSpacing(8);
						EmojImageAdapter adapter1 = new EmojImageAdapter(this,
								getEmojList(favEmojList, 18, 18));
						adapter1.setWidth(defaultEmojWidth);
						gvEmoj11.setAdapter(adapter1);
						gvEmoj11.setOnItemClickListener(faceItemClickListener);

						((LinearLayout) favEmojSwipeView.getChildContainer()
								.getChildAt(1)).addView(gvEmoj11);
					}

					SwipeFavEmojImageLoader mSwipeFavEmojImageLoader = new SwipeFavEmojImageLoader(
							favEmojSwipeView);
					favEmojSwipeView
							.setOnPageChangedListener(mSwipeFavEmojImageLoader);
					onIAPLoad(3, false);
				} else {
					// 空资源
					onIAPLoad(3, true);
				}
				favEmojSwipeView.setPageControl(favEmojPageControl);
				// 页面数不为零则弹回第一页
				if (pageNum>0) {
					favEmojSwipeView.scrollToPage(0);
				}
	
			}
		}else if (requestCode==REQUEST_CODE_HEART_MANAGE) {
			//收藏卡片
			if (resultCode == RESULT_OK) {
				// Same rebuild for favourite cards, with cardItemClickListener and cells sized by
				// the face_none drawable.
				List<String> list = HeartHelper.getFavHeartList(this, mHandler);
				if (favHeartList==null) {
					favHeartList=list;
				}else {
					favHeartList.clear();
					favHeartList.addAll(list);
				}
				releaseSwipeViewCache(favHeartSwipeView);
				favHeartSwipeView.getChildContainer().removeAllViews();
				favHeartPageControl.reset();

				int pageNum;
				if (favHeartList.size() % 18 == 0) {
					pageNum = favHeartList.size() / 18;
				} else {
					pageNum = favHeartList.size() / 18 + 1;
				}

				LinearLayout contentLayout;
				for (int i = 0; i < pageNum; i++) {
					contentLayout = new LinearLayout(this);
					contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					contentLayout.setPadding(0, 0, 0, 0);
					favHeartSwipeView.addView(contentLayout);
				}
				if (pageNum > 0) {
					HeartGridView gvEmoj1 = new HeartGridView(this);
					gvEmoj1.setVerticalSpacing(8);
					EmojImageAdapter adapter = new EmojImageAdapter(this,
							getEmojList(favHeartList, 0, 18));
					
					int defaultWidth = getResources().getDrawable(
							R.drawable.face_none).getIntrinsicWidth();
					adapter.setWidth(defaultWidth);
					gvEmoj1.setAdapter(adapter);
					gvEmoj1.setOnItemClickListener(cardItemClickListener);

					((LinearLayout) favHeartSwipeView.getChildContainer()
							.getChildAt(0)).addView(gvEmoj1);

					if (favHeartList.size() > 18) {
						HeartGridView gvEmoj11 = new HeartGridView(this);
						gvEmoj11.setVerticalSpacing(8);
						EmojImageAdapter adapter1 = new EmojImageAdapter(this,
								getEmojList(favHeartList, 18, 18));
						
						adapter1.setWidth(defaultWidth);
						
						gvEmoj11.setAdapter(adapter1);
						gvEmoj11.setOnItemClickListener(cardItemClickListener);

						((LinearLayout) favHeartSwipeView.getChildContainer()
								.getChildAt(1)).addView(gvEmoj11);
					}

					SwipeFavHeartImageLoader mSwipeFavHeartImageLoader = new SwipeFavHeartImageLoader(
							favHeartSwipeView);
					
					favHeartSwipeView
							.setOnPageChangedListener(mSwipeFavHeartImageLoader);
					onIAPLoad(2, false);
				} else {
					// 空资源
					onIAPLoad(2, true);
				}
				favHeartSwipeView.setPageControl(favHeartPageControl);
				// 页面数不为零则弹回第一页
				if (pageNum>0) {
					favHeartSwipeView.scrollToPage(0);
				}	
			}
		}else if (requestCode==1000) {
			 // Request code 1000 gives the editor focus and toggles the soft keyboard.
			 Log.d("nanoha", "activity result:SHARE_TYPE_EMAIL");
			 if (imm!=null) {
				etNewContent.requestFocus();
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Deletes the thumbnail with the same file name in the thumbnail folder: /x/y/p1.png removes
	 * <thumbs>/p1.png. A missing file is ignored.
	 */
	private void deleteThumbPic(String path) {
		String thumbDir=IOUtil.getPicThumbPath();
		String fileName=path.substring(path.lastIndexOf(File.separator)+1, path.length());
		String desFilePath=thumbDir+File.separator+fileName;
		File desFile=new File(desFilePath);
		if (desFile.exists()) {
			desFile.delete();
		}
	}
	
	
	/**
	 * Inserts a map span. The click handler reads its fields from the token text and opens the map
	 * viewer, only in view mode.
	 */
	private void onClick_RandomInsertMap(String mapUri, String text, AsynLoadDiaryResource adr,
			int resType,long noteId,EditText desET){
		if (mClickableImageSpan==null) {
			mClickableImageSpan=new ClickableImageSpan(this);
		}
		// substring(13, length - 9) strips [moments_map_ (13 characters) and _moments] (9
		// characters); splitting on &@& then gives uri, latitude, longitude and up to two address
		// lines.
		final String uri = text.substring(13, text.length()-9);
		SpannableStringBuilder builder = mClickableImageSpan.getClickableImageSpanForMap(mapUri,text,
				new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						//查看地理
						if (!isSupportGoogleMapForApp()) {
							Toast.makeText(WXEntryActivity.this, R.string.not_support_google_map_rem_text, 3000).show();
						}else {
							// Edit mode ignores the click, so tapping a span while typing does not
							// leave the screen.
							if (!isEdit) {
								Intent mIntent=new Intent(WXEntryActivity.this,RichMediaMapShowActivity.class);
								String[] arrs=uri.split("&@&");
								final String mapInfoLatitude=(arrs[1]==null)?"":arrs[1];
								final String mapInfoLongtitude=(arrs[2]==null)?"":arrs[2];
								final String mapInfoAddressNameUp=(arrs.length>3)?arrs[3]:null;
								final String mapInfoAddressNameDown=(arrs.length>4)?arrs[4]:null;
								mIntent.putExtra("mapInfoLatitude", mapInfoLatitude);
								mIntent.putExtra("mapInfoLongtitude", mapInfoLongtitude);
								mIntent.putExtra("mapInfoAddressNameUp", (mapInfoAddressNameUp==null)?"":mapInfoAddressNameUp);
								mIntent.putExtra("mapInfoAddressNameDown", (mapInfoAddressNameDown==null)?"":mapInfoAddressNameDown);
								startActivity(mIntent);
							}
						}
					}
				}, adr, resType,noteId,desET);
		insertRichMediaToEditText(builder);
	}
	
	/**
	 * Clicks in view mode open the file with any app that handles video/mp4.
	 */
	private void onClick_RandomInsertVideo(String videoUri, String text, AsynLoadDiaryResource adr,
			int resType,long noteId,EditText desET){
		if (mClickableImageSpan==null) {
			mClickableImageSpan=new ClickableImageSpan(this);
		}
		final String uri = videoUri;
		SpannableStringBuilder builder = mClickableImageSpan.getClickableImageSpanForVideo(videoUri,text,
				new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						//播放	
						if (!isEdit) {
							Intent mIntent=new Intent(Intent.ACTION_VIEW);
							mIntent.setDataAndType(Uri.parse(uri), "video/mp4");
							startActivity(mIntent);
						}
					}
				}, adr, resType,noteId,desET);
		insertRichMediaToEditText(builder);
	}
	
	
	/**
	 * 把多媒体的Span插入到正文光标处，前后各加一个换行
	 * 
	 * @param builder
	 * 			多媒体的Span
	 */
	private void insertRichMediaToEditText(SpannableStringBuilder builder){		
		// Inserts a media span on its own line at the cursor, or at the end, then moves the cursor
		// after it.
		int index = etNewContent.getSelectionStart();
		if (index < 0){
			index = 0;//没有光标时插在开头
		}
		SpannableStringBuilder s = (SpannableStringBuilder) etNewContent.getText();
		int length = s.length();
		// Inside the text: a newline at the cursor, then the media and another newline, so the
		// media sits on its own line. At the end: newline, media, newline are appended.
		if(index < length){
			//插中间
			s.insert(index, "\n");
			builder.append("\n");
			s.insert(index + 1, builder);
			etNewContent.setText(null);
			etNewContent.append(s);
		} else {
			//追加在最后
			etNewContent.append("\n");
			builder.append("\n");
			etNewContent.append(builder);
		}

		try {
			// The +1 counts the leading newline, so the cursor lands after the trailing one.
			etNewContent.setSelection(index+1+builder.length());
		}catch(Exception e){
			etNewContent.setSelection(etNewContent.getText().length());
		}
		etNewContent.setMovementMethod(ArrowKeyMovementMethod.getInstance());
		// The redraw request goes through UIUpdateThread, which posts back to the main thread.
		new Thread(new UIUpdateThread()).start();
	}
	
	/**
	 * Inserts a handwriting span made by getClickSpanForHand.
	 */
	private void onClick_RandomInsertHand(String handUri, String text, AsynLoadDiaryResource adr,
			int resType,long noteId,EditText desET){
		SpannableStringBuilder builder =getClickSpanForHand(handUri, text,
				adr, resType,noteId,desET);
		insertRichMediaToEditText(builder);
	}


	/**
	 * Handwriting span. A click in view mode opens HandWritingEditActivity with request code 1,
	 * whose result rebuilds the span.
	 */
	private SpannableStringBuilder getClickSpanForHand(String handUri,
			String text, AsynLoadDiaryResource adr, int resType,
			long noteId, EditText desET) {
		if (mClickableImageSpan==null) {
			mClickableImageSpan=new ClickableImageSpan(this);
		}
		final String uri=handUri;
		SpannableStringBuilder builder = mClickableImageSpan.getClickableImageSpan(handUri,text,
				new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						//编辑手写						
						if (!isEdit) {
							Intent mIntent =new Intent(WXEntryActivity.this,HandWritingEditActivity.class);
							mIntent.putExtra("handUri", uri);
							startActivityForResult(mIntent,1);
						}
					}
				}, adr, resType,noteId,desET);
		return builder;
	}
	
	
	private void onClick_RandomInsertPaint(String paintUri, String text, AsynLoadDiaryResource adr,
			int resType,long noteId,EditText desET){
		SpannableStringBuilder builder = getClickPaintSpan(paintUri, text,adr, resType,noteId,desET);
		insertRichMediaToEditText(builder);
	}
	
	/**
	 * Drawing span. A click in view mode opens PaintEditActivity with request code 1, like
	 * handwriting.
	 */
	private SpannableStringBuilder getClickPaintSpan(
			final String paintUri, String source,
			final AsynLoadDiaryResource adr,
			final int diaryMediaResourceTypePaint, final long noteId, EditText desET) {
		if (mClickableImageSpan == null) {
			mClickableImageSpan = new ClickableImageSpan(this);
		}
		final String uri = paintUri;
		SpannableStringBuilder builder = 
				mClickableImageSpan.getClickableImageSpan(paintUri, source, new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if(isEdit){ // edit mode
							return;
						}
						Intent mIntent = new Intent(WXEntryActivity.this,
								PaintEditActivity.class);
						mIntent.putExtra("paintUri", uri);
						startActivityForResult(mIntent, 1);
					}
				}, adr,
				diaryMediaResourceTypePaint, noteId, desET);		
		return builder;
	}
	
	/**
	 * Recording spans show the fixed media_record_2 icon, not the file. A click in view mode plays
	 * the file in PlayActivity when external storage is present.
	 */
	private void onClick_RandomInsertRecord(
			final String recordUri, String source,
			final AsynLoadDiaryResource adr,
			final int diaryMediaResourceTypeRecord, final long noteId, EditText desET) {
		if (mClickableImageSpan == null) {
			mClickableImageSpan = new ClickableImageSpan(this);
		}
		final String tempUri = recordUri;
		SpannableStringBuilder builder = 
				mClickableImageSpan.getClickableImageSpan("media_record_2", source, new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if(isEdit){ // edit mode
							return;
						}
						if(!IOUtil.existSDCard()){
							Toast.makeText(WXEntryActivity.this, R.string.sdcardRem, 3000).show();
		        		}else{
							Intent mIntent = new Intent(WXEntryActivity.this,
									PlayActivity.class);
							mIntent.putExtra("musicUri", tempUri);
							startActivity(mIntent);
		        		}
					}

				}, adr,
				diaryMediaResourceTypeRecord, noteId, desET);

		insertRichMediaToEditText(builder);
	}
	
	/**
	 * Music spans work like recordings but show the media_music_2 icon.
	 */
	private void onClick_RandomInsertMusic(
			final String musicUri, String source,
			final AsynLoadDiaryResource adr,
			final int diaryMediaResourceTypeMusic, final long noteId, EditText desET) {
		if (mClickableImageSpan == null) {
			mClickableImageSpan = new ClickableImageSpan(this);
		}
		final String tempUri = musicUri;
		SpannableStringBuilder builder = 
				mClickableImageSpan.getClickableImageSpan("media_music_2", source, new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if(isEdit){ // edit mode
							return;
						}	
						if(!IOUtil.existSDCard()){
							Toast.makeText(WXEntryActivity.this, R.string.sdcardRem, 3000).show();
		        		}else{
							Intent mIntent = new Intent(WXEntryActivity.this,
									PlayActivity.class);
							mIntent.putExtra("musicUri", tempUri);
							startActivity(mIntent);
		        		}
					}

				}, adr,
				diaryMediaResourceTypeMusic, noteId, desET);

		insertRichMediaToEditText(builder);
	}

	/**
	 * Photo span. A click in view mode opens PhotoCheckActivity with request code 0, which
	 * onActivityResult handles.
	 */
	private SpannableStringBuilder getClickImageSpanForPhoto(
			final String photoUri, String source,
			final AsynLoadDiaryResource adr,
			final int diaryMediaResourceTypePhoto, final long noteId, EditText desET) {
		if (mClickableImageSpan == null) {
			mClickableImageSpan = new ClickableImageSpan(this);
		}
		final String uri = photoUri;
		SpannableStringBuilder builder = 
				mClickableImageSpan.getClickableImageSpan(photoUri, source, new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if(isEdit){ // edit mode
							return;
						}
						Intent mIntent = new Intent(WXEntryActivity.this,
								PhotoCheckActivity.class);
						mIntent.putExtra("photoUri", uri);
						startActivityForResult(mIntent, 0);
						if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
							overridePendingTransition(R.anim.scale_in, 0);
						}
					}

				}, adr,
				diaryMediaResourceTypePhoto, noteId, desET);
		return builder;
	}

	/**
	 * Builds the same photo span as getClickImageSpanForPhoto and inserts it on its own line.
	 */
	private void onClick_RandomInsertPhoto(
			final String photoUri, String source,
			final AsynLoadDiaryResource adr,
			final int diaryMediaResourceTypePhoto, final long noteId, EditText desET) {
		if (mClickableImageSpan == null) {
			mClickableImageSpan = new ClickableImageSpan(this);
		}
		final String uri = photoUri;
		SpannableStringBuilder builder = 
				mClickableImageSpan.getClickableImageSpan(photoUri, source, new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if(isEdit){ // edit mode
							return;
						}
						Intent mIntent = new Intent(WXEntryActivity.this,
								PhotoCheckActivity.class);
						mIntent.putExtra("photoUri", uri);
						startActivityForResult(mIntent, 0);
						if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
							overridePendingTransition(R.anim.scale_in, 0);
						}
					}

				}, adr,
				diaryMediaResourceTypePhoto, noteId, desET);

		insertRichMediaToEditText(builder);
	}

	/**
	 * The shaded drawable behind an open header panel, plain white otherwise.
	 */
	private void setBackgroundForWTHSetLayoutVisibile(boolean isVisibile) {
		if (isVisibile) {
			rootLayout.setBackgroundResource(R.drawable.diary_heart_shading);
		} else {	
			rootLayout.setBackgroundResource(R.drawable.white);
		}
	}
	
	/**
	 * Copies the editor's plain text into the bean before saving it with the mode. Spans are not
	 * kept, only their token text.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		diary.setContent(etNewContent.getText().toString());
		outState.putSerializable("Diary", diary);
		outState.putBoolean("editState",isEdit);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Puts back the bean and mode saved by onSaveInstanceState.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		diary = (Diary) savedInstanceState.get("Diary");
		isEdit = savedInstanceState.getBoolean("editState");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Clears the image cache of the grid on each page. Pages without a grid are skipped.
	 */
	private void releaseSwipeViewCache(SwipeView swipeView) {
		int count = swipeView.getPageCount();
		for (int i = 0; i < count; i++) {
			HeartGridView gvDefaultEmoj = (HeartGridView)((LinearLayout) swipeView.getChildContainer().getChildAt(i)).getChildAt(0);
			if (gvDefaultEmoj != null) {
				EmojImageAdapter adapter=(EmojImageAdapter)gvDefaultEmoj.getAdapter();
				if (adapter != null) {
					adapter.clearCache();
				}
			}
		}		
	}
	
	/**
	 * Back goes through remWhetherToSave instead of the default finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: {
				remWhetherToSave();
				ret = true;
				break;
			}			
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}
	
	/**
	 * Leaving the screen. In edit mode it saves, syncs if saved, and gives non-main-page callers a
	 * result by isResultOk. In view mode it may write the row's resource state, then gives those
	 * callers RESULT_OK with createDate.
	 */
	@SuppressWarnings("static-access")
	private void remWhetherToSave(){
		// A save here also sets isResultOk, so the result below reflects it.
		if(isEdit){
			boolean isSave = autoSaveDiary();
			if(isSave){
				gotoSynDiary();
			}
			
			if (!isStartFromMainPage) {
				if (isResultOk) {
					Intent data=new Intent();
					data.putExtra("createDate", diary.getCreateDate());
					setResult(RESULT_OK, data);
				} else {
					setResult(RESULT_CANCELED);
				}
			}
			
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		} else {
			int synState = SynCommonValue.SYN_RESOURCE_UN_UPLOAD;
			if(diary != null){
				synState = diary.getResourceState();
			}
			// Downloads still queued or failed mean that not all resources are loaded.
			if(loadResTask != null && loadResTask.size() > 0){
				isAllResourceLoadComplete = false;
			}
			if(failLoadResTaskList != null && failLoadResTaskList.size() > 0){
				isAllResourceLoadComplete = false;
			}
			// The resource state is written when a diary that needed downloads now has them all
			// (state becomes LOAD_COMPLETE), or when one that did not need them now lacks some
			// (the diary's current state is kept).
			if(hasAsynLoadTask && (
					oldResSynState == SynCommonValue.SYN_RESOURCE_UN_DOWNLOAD && isAllResourceLoadComplete
					|| oldResSynState != SynCommonValue.SYN_RESOURCE_UN_DOWNLOAD && !isAllResourceLoadComplete)){
				// 需要更新一次RESOURCE_STATE状态
				if(hasAsynLoadTask && oldResSynState == SynCommonValue.SYN_RESOURCE_UN_DOWNLOAD && isAllResourceLoadComplete){
					synState = SynCommonValue.SYN_RESOURCE_LOAD_COMPLETE;
					diary.setResourceState(synState);
				}
				if (MomentsApplication.adapter == null) {
					MomentsApplication.adapter = new MyDataBaseAdapter(this);
					MomentsApplication.adapter.open();
				}
				long rowId = -1;
				if(diary != null){
					rowId = diary.getId();
				}
				MomentsApplication.adapter.updateResourceSynState(rowId, synState);
				
				isResultOk = true;
			}
			
			// View mode gives non-main-page callers RESULT_OK whether or not anything changed.
			if (!isStartFromMainPage) {
				Intent data=new Intent();
				data.putExtra("createDate", diary.getCreateDate());
				setResult(RESULT_OK, data);
			}
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}	
	}

	/**
	 * Queues a download of a missing resource. It is called while spans are built and from
	 * replacePaperResource and initOldDiary.
	 */
	@Override
	public void loadResource(int resourceType, final long noteId,
			final String name, final String path, EditText desET) {
		this.hasAsynLoadTask = true;
		// Offline: paper and card downloads are dropped. Other types get their error icon 3 s
		// later, and the diary is marked UN_DOWNLOAD.
		if (!NetworkUtil.existNetwork(this)) {
			if (resourceType == SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAPER_HEAD || resourceType == SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAPER_FOOT
					|| resourceType == SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_CARD) {
				return;
			} else {
				final int resType = resourceType;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						final Bitmap resBitmap = getDefaultResIconFlag(resType);
						replaceSpanForDiaryContent(resType, false, name, path, resBitmap, noteId);
					}					
				}, 3000);
				// 无网络，标识状态
				this.isAllResourceLoadComplete = false;
				diary.setResourceState(SynCommonValue.SYN_RESOURCE_UN_DOWNLOAD);
				return;
			}
		}
		// Logged out, nothing is queued and the placeholder stays.
		if (GetLoginInfoHelper.isLogin(this)) {
			LoadResAsynTask lrat = new LoadResAsynTask(resourceType, noteId, name, path);
			if(loadResTask == null){
				loadResTask = new ArrayList<LoadResAsynTask>();
			}
			loadResTask.add(lrat);
			// Spans built off the UI thread are fetched once MSG_UPDATE_EDITTEXT has put the text
			// in the field, so the download finds its span to replace.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				lrat.execute(name);
			}
		} else {
			return;
		}
	}

	/**
	 * Picks the placeholder drawable for a failed resource and sets its bounds. Media types use
	 * screen width minus 40 and keep the aspect ratio, and faces use the emoji cell width. Card,
	 * header and footer give null.
	 */
	public Bitmap getDefaultResIconFlag(int resourceType) {
		Bitmap resBitmap;
		Drawable sd;
		// 手机屏幕宽度
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		int displayWidth = wm.getDefaultDisplay().getWidth();
		
		switch (resourceType) {
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PIC:
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAINT:
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_HANDWRITING:
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MAP:
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_VIDEO:
			sd = getResources().getDrawable(R.drawable.diary_default_media_error);
			// Example: a 720 px screen and a 200 by 100 image give bounds of 680 by 340.
			int picWidth = displayWidth - 40;
			int picHeight = (int)(sd.getIntrinsicHeight() * picWidth * 1.0f / sd.getIntrinsicWidth());
			sd.setBounds(0, 0, picWidth, picHeight);
			resBitmap = ((BitmapDrawable)sd).getBitmap();
			break;
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_RECORD:
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MUSIC:
			sd = getResources().getDrawable(R.drawable.diary_default_audio_error);
			int textWidth = displayWidth - 40;
			int textHeight = (int)(sd.getIntrinsicHeight() * textWidth * 1.0f / sd.getIntrinsicWidth());
			sd.setBounds(0, 0, textWidth, textHeight);
			resBitmap = ((BitmapDrawable)sd).getBitmap();
			break;
		// Faces are square, as wide as the face_model_width drawable.
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_OTHER:
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_FACE:
			int len = getResources().getDrawable(R.drawable.face_model_width).getIntrinsicWidth();
			sd = getResources().getDrawable(R.drawable.diary_default_face_error);
			sd.setBounds(0, 0, len, len);
			resBitmap = ((BitmapDrawable)sd).getBitmap();
			break;
		// A card resets the header image and then falls through to the null result.
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_CARD:
			ivNewHeart.setBackgroundResource(R.drawable.face_none);
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAPER_HEAD:
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAPER_FOOT:
			resBitmap = null;
			break;
		default:
			sd = getResources().getDrawable(R.drawable.diary_default_audio_error);
			int defaultWidth = displayWidth - 40;
			int defaultHeight = (int)(sd.getIntrinsicHeight() * defaultWidth * 1.0f / sd.getIntrinsicWidth());
			sd.setBounds(0, 0, defaultWidth, defaultHeight);
			resBitmap = ((BitmapDrawable)sd).getBitmap();
			break;
		}
		return resBitmap;
	}
	
	/**
	 * Swaps a placeholder span once a download has finished or failed. The token is rebuilt from
	 * the type's save folder and file name, for example [moments_photo_<photo dir>/p.jpg_moments],
	 * and compared with each image span's text. Paper and card types only refresh their images.
	 */
	public void replaceSpanForDiaryContent(int resType, boolean isReLoading, String drawResName, String heartPath, Bitmap bitmap, long noteId) {
		String desUri = null;
		String basicPath = null;
			switch (resType) {
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PIC:
				basicPath = IOUtil.getPhotoSaveDir();
				desUri = "[moments_photo_" + 
						basicPath + File.separator + drawResName +
						"_moments]";
				break;
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAINT:
				basicPath = IOUtil.getPhotoSaveDir();
				desUri = "[moments_paint_" + 
						basicPath + File.separator + drawResName +
						"_moments]";
				break;
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_HANDWRITING:
				basicPath = IOUtil.getRecordOrMusicSaveDir();
				desUri = "[moments_hand_" + 
						basicPath + File.separator + drawResName +
						"_moments]";
				break;
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_RECORD:
				basicPath = IOUtil.getRecordOrMusicSaveDir();
				desUri = "[moments_record_" + 
						basicPath + File.separator + drawResName +
						"_moments]";
				break;
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MUSIC:
				basicPath = IOUtil.getRecordOrMusicSaveDir();
				desUri = "[moments_music_" + 
						basicPath + File.separator + drawResName +
						"_moments]";
				break;
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_VIDEO:
				basicPath = IOUtil.getVideoSaveDir();
				desUri = "[moments_video_" + 
						basicPath + File.separator + drawResName +
						"_moments]";
				break;
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAPER_HEAD:
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAPER_FOOT:
				if (isReLoading) {
					if (diary != null) {
						String path = diary.getWallPaper();
						if (!StringUtils.isEmpty(path)) {
							path += File.separator + "icon.png";
						}
						replacePaperResource(path);
					}
				}
				return;
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_OTHER:
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_FACE:
				basicPath = heartPath;
				desUri = "[moments_heart_" + 
						basicPath + File.separator + drawResName +
						"_moments]";
				break;
			// Map tokens carry more fields after the file, so only the start is built and matched.
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MAP:
				basicPath = IOUtil.getMapSaveDir();
				desUri = "[moments_map_" + 
						basicPath + File.separator + drawResName;
				break;
			case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_CARD:
				if (diary != null) {
					String heart = diary.getHeart();
					if (!StringUtils.isEmpty(heart)) {
						if (!heart.contains(File.separator)) {
							try {
								ivNewHeart.setBackgroundResource(ImgUtil.getDrawableIdByName(heart));
							} catch(Exception e) {
								ivNewHeart.setBackgroundResource(R.drawable.face_none);
							}
						} else {
							int len = getResources().getDrawable(R.drawable.face_none).getIntrinsicWidth();
							Bitmap bm = ImgUtil.getBitmapByPath(heart, len);
							if (bm != null) {
								ivNewHeart.setBackgroundDrawable(new BitmapDrawable(bm));
							} else {
								ivNewHeart.setBackgroundResource(R.drawable.face_none);
							}
						}
					} else {
						ivNewHeart.setBackgroundResource(R.drawable.face_none);
					}
				}
				return;
			}
		// Only cases that built a token go on to the span search.
		if(StringUtils.isEmpty(desUri)){
			return;
		}
		// The local file path handed to the rebuilt span.
		String uri = basicPath + File.separator + drawResName;
		
		SpannableStringBuilder builder = new SpannableStringBuilder(etNewContent.getText());
		String text = etNewContent.getText().toString();
		ImageSpan[] image_spans = builder.getSpans(0, builder.length(), ImageSpan.class);
		for (ImageSpan span : image_spans) {
			int start = builder.getSpanStart(span);
			int end = builder.getSpanEnd(span);
			String source = text.substring(start, end);
			// map labels are matched by prefix only
			if(resType == SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MAP){
				// The first span whose text starts with the prefix is the one replaced.
				if(source.startsWith(desUri)){
					builder.delete(start, end);
					if (isReLoading) {
						builder.insert(start, getClickImageSpanForMap(uri, source, 
								this, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MAP, noteId, etNewContent));
					} else {
						Bitmap b = bitmap;
						if (bitmap == null) {
							b = getDefaultResIconFlag(resType);	
						}
						ImageSpan span1 = new ImageSpan(b);
						
						SpannableStringBuilder tempSpanBuilder = new SpannableStringBuilder();
						tempSpanBuilder.append(source);
                    	tempSpanBuilder.setSpan(span1, 0, source.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    	
						builder.insert(start, tempSpanBuilder);
					}
					etNewContent.setText(null);
					etNewContent.append(builder);
					return;
				}
			} else if(desUri.equalsIgnoreCase(source)){
				// A successful download (isReLoading) gets the clickable span for its type;
				// otherwise a plain ImageSpan with the given or default icon.
				builder.delete(start, end);
				if (isReLoading) {
					switch (resType) {
					case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PIC:
						builder.insert(start, getClickImageSpanForPhoto(uri, source, 
								this, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PIC, noteId, etNewContent));
						break;
					case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAINT:
						builder.insert(start, getClickImageSpanForPaint (uri, source, 
								this, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAINT, noteId, etNewContent));
						break;
					case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_HANDWRITING:
						builder.insert(start, getClickImageSpanForHandwrite(uri, source, 
								this, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_HANDWRITING, noteId, etNewContent));
						break;
					case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_RECORD:
						builder.insert(start, getClickImageSpanForRecord(uri, source, 
								this, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_RECORD, noteId, etNewContent));
						break;
					case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MUSIC:
						builder.insert(start, getClickImageSpanForMusic(uri, source, 
								this, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MUSIC, noteId, etNewContent));
						break;
					case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_VIDEO:
						builder.insert(start, getClickImageSpanForVideo(uri, source, 
								this, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_VIDEO, noteId, etNewContent));
						break;
					case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_OTHER:
					case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_FACE:	
						builder.insert(start, getImageSpanForHeart(uri, source, 
								this, SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_FACE, noteId, etNewContent));
						break;
					}
				} else {
					// A failed download shows the given bitmap, or the default icon for its type.
					Bitmap b = bitmap;
					if (bitmap == null) {
						b = getDefaultResIconFlag(resType);	
					}
					ImageSpan span1 = new ImageSpan(b);
					
					SpannableStringBuilder tempSpanBuilder = new SpannableStringBuilder();
					tempSpanBuilder.append(source);
                	tempSpanBuilder.setSpan(span1, 0, source.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                	
					builder.insert(start, tempSpanBuilder);
				}
				etNewContent.setText(null);
				etNewContent.append(builder);
				return;
			}
		}
	}

	/**
	 * Rebuilds a handwriting span after a download, through getClickSpanForHand.
	 */
	public SpannableStringBuilder getClickImageSpanForHandwrite(String uri,
			String source, WXEntryActivity newDiaryActivity,
			final int diaryMediaResourceTypeHandwriting, final long noteId, EnterEditText desET) {	
		return getClickSpanForHand(uri, source, this, diaryMediaResourceTypeHandwriting, noteId, desET);
	}
	
	/**
	 * Rebuilds a face span after a download through ClickableImageSpan.getImageSpanString.
	 */
	public SpannableStringBuilder getImageSpanForHeart(String uri,
			String source, WXEntryActivity newDiaryActivity,
			final int diaryMediaResourceTypeHeart, final long noteId, EnterEditText desET) {
		if (mClickableImageSpan == null) {
			mClickableImageSpan = new ClickableImageSpan(this);
		}
		return mClickableImageSpan.getImageSpanString(uri, source, this, diaryMediaResourceTypeHeart, noteId, desET);
	}
	
	/**
	 * Rebuilt video span. A click in view mode opens the file as video/mp4.
	 */
	public SpannableStringBuilder getClickImageSpanForVideo(String videoUri,
			String source, WXEntryActivity newDiaryActivity,
			final int diaryMediaResourceTypeVideo, final long noteId, EnterEditText desET) {
		if (mClickableImageSpan == null) {
			mClickableImageSpan = new ClickableImageSpan(this);
		}
		final String uri = videoUri;
		SpannableStringBuilder builder = 
				mClickableImageSpan.getClickableImageSpanForVideo(videoUri, source, new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if(isEdit){ // edit mode
							return;
						}
						Intent mIntent = new Intent(Intent.ACTION_VIEW);   
						mIntent.setDataAndType(Uri.parse(uri),"video/mp4");
						startActivity(mIntent);
					}

				}, this,
				diaryMediaResourceTypeVideo, noteId, desET);		
		return builder;
	}
    /**
     * Rebuilt recording span with the media_record_2 icon. The token passed as path stays the
     * span's text.
     */
    public SpannableStringBuilder getClickImageSpanForRecord(String uri, String path, WXEntryActivity newDiaryActivity, int MediaRecord, long noteId, EnterEditText etNewContent)
    {
    	
        if(mClickableImageSpan==null)
        	mClickableImageSpan = new ClickableImageSpan(this);
        
        final String tempUri = uri;
        
        ClickableSpan clickRecordDetail = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				if(!isEdit)
				{
					if(!IOUtil.existSDCard())
		   			 {
		   				 Toast.makeText(WXEntryActivity.this, R.string.sdcardRem, 3000).show();
		   			 }
					else
					{
						Intent mIntent = new Intent(WXEntryActivity.this,PlayActivity.class);
						mIntent.putExtra("musicUri", tempUri);
						startActivity(mIntent);
					}
				}
			}
        };
        
        SpannableStringBuilder builder = mClickableImageSpan.getClickableImageSpan("media_record_2", path,clickRecordDetail,this,MediaRecord,noteId,etNewContent);
        return builder;
    }
    
    /**
     * Rebuilds a drawing span after a download, through getClickPaintSpan.
     */
    public SpannableStringBuilder getClickImageSpanForPaint(String uri ,String path,WXEntryActivity newDiaryActivity, int MediaPaint, long noteId, EnterEditText etNewContent)
    {
    	return getClickPaintSpan(uri, path, this, MediaPaint, noteId, etNewContent);
    }
    
    /**
     * Rebuilt music span with the media_music_2 icon. The click plays the file in view mode.
     */
    public SpannableStringBuilder getClickImageSpanForMusic(String uri ,String path,WXEntryActivity newDiaryActivity, int MediaMusic, long noteId, EnterEditText etNewContent)
    {
    	if(mClickableImageSpan==null)
        	mClickableImageSpan = new ClickableImageSpan(this);
        final String tempUri = uri;

        ClickableSpan clickRecordDetail = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				if(!isEdit)
				{
					if(!IOUtil.existSDCard())
		   			 {
		   				 Toast.makeText(WXEntryActivity.this, R.string.sdcardRem, 3000).show();
		   			 }
					else
					{
						Intent mIntent = new Intent(WXEntryActivity.this,PlayActivity.class);
						mIntent.putExtra("musicUri", tempUri);
						startActivity(mIntent);
					}
				}
			}
        };
        
        SpannableStringBuilder builder = mClickableImageSpan.getClickableImageSpan("media_music_2",path, clickRecordDetail,this,MediaMusic,noteId,etNewContent);
        return builder;
    }
    
    /**
     * Rebuilt map span. A click checks for Google Maps first and then, in view mode, opens the map
     * viewer.
     */
    public SpannableStringBuilder getClickImageSpanForMap(String uri ,String path,WXEntryActivity newDiaryActivity, int MediaMap, long noteId, EnterEditText etNewContent)
    {
    	if(mClickableImageSpan==null)
        	mClickableImageSpan = new ClickableImageSpan(this);
    	
        final String mapUri = uri;

        ClickableSpan clickRecordDetail = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				if(!isSupportGoogleMapForApp())
				{
					Toast.makeText(WXEntryActivity.this, R.string.not_support_google_map_rem_text, 3000).show();
				}
				else if(!isEdit)
				{
					Intent mIntent = new Intent(WXEntryActivity.this,RichMediaMapShowActivity.class);
					// map uri fields are joined by "&@&": [1] latitude, [2] longitude, [3] and [4] address lines
					String[] arrs = path.substring(13, path.length()-9).split("&@&");
					Log.d("nanoha","map click:"+arrs+" mapUri="+mapUri);
					// At least four fields are needed (uri, latitude, longitude, one address
					// line); a shorter token does nothing on click.
					if(arrs.length>=4)
					{
						String mapInfoLatitude = arrs[1];
						if(mapInfoLatitude==null)
							mapInfoLatitude = "";
						
						String mapInfoLongtitude = arrs[2];
						if(mapInfoLongtitude==null)
							mapInfoLongtitude = "";
						
						String mapInfoAddressNameUp = null;
						if(arrs.length>3)
							mapInfoAddressNameUp = arrs[3];
							
						if(mapInfoAddressNameUp==null)
							mapInfoAddressNameUp = "";
						
						String mapInfoAddressNameDown = null;
						if(arrs.length>4)
							mapInfoAddressNameDown = arrs[4];

						if(mapInfoAddressNameDown==null)
							mapInfoAddressNameDown = "";
	
						mIntent.putExtra("mapInfoLatitude", mapInfoLatitude);
						mIntent.putExtra("mapInfoLongtitude", mapInfoLongtitude);
						mIntent.putExtra("mapInfoAddressNameUp", mapInfoAddressNameUp);
						mIntent.putExtra("mapInfoAddressNameDown", mapInfoAddressNameDown);
						startActivity(mIntent);
					}
					
				}
					
			}
        };
        
        SpannableStringBuilder builder = mClickableImageSpan.getClickableImageSpanForMap(mapUri, path, clickRecordDetail,this,MediaMap,noteId,etNewContent);
        
        return builder;
    }
    
    /**
     * Turns pasted text that contains media tokens into spans for this diary's note id, as is done
     * when a stored diary is opened.
     */
    @Override
    public  SpannableStringBuilder pasteMediaText(CharSequence text ) {
    	if(mClickableImageSpan==null)
    		mClickableImageSpan = new ClickableImageSpan(this);
        
       
        SpannableStringBuilder  buidler = mClickableImageSpan.findAndSetImageSpanStringForReview(text.toString(), mOnEditStateChangeListener,this,diary.getNoteID(),etNewContent);
        return  buidler;
    }
    
    /**
     * Shows the download hint for an empty favourite list (2 cards, 3 emoji, 4 paper) only while
     * that list's favourite tab is checked. Other types change nothing.
     */
    @Override
	public void onIAPLoad(int type,boolean isEmpty) {
		switch(type)
    	{
    	case 2:
    		if(isEmpty&&btnFavHeart.isChecked())
    			tvDownCardRem.setVisibility(View.VISIBLE);
    		else
    			tvDownCardRem.setVisibility(View.GONE);
    		break;
    	case 3:
    		if(isEmpty&&btnFavEmoj.isChecked())
    			tvDownEmojRem.setVisibility(View.VISIBLE);
    		else
    			tvDownEmojRem.setVisibility(View.GONE);
    		break;
    	case 4:
    		if(isEmpty&&btnFavPaper.isChecked())
    			tvDownPaperRem.setVisibility(View.VISIBLE);
    		else
    			tvDownPaperRem.setVisibility(View.GONE);
    		break;
    	}
	}
    /**
     * Opens the next stored diary by row id as a new review screen and closes this one. Without a
     * rowId extra, nothing happens.
     */
    private void showNextDiary()
	{
		FlurryAgent.logEvent("diary_edit_swipe_right");
		if(null == MomentsApplication.adapter)
		{
			MomentsApplication.adapter = new MyDataBaseAdapter(this);
			MomentsApplication.adapter.open();
		}
		long rowId = mIntent.getLongExtra("rowId", -1);
		if(rowId != -1)
		{
			long nextId = MomentsApplication.adapter.getNextDiaryRowId(this, rowId);
			if( -1 == nextId)
			{
				Toast.makeText(this, R.string.no_next_diary, Toast.LENGTH_SHORT).show();
			}else
			{
				Intent nextIntent = new Intent(this, WXEntryActivity.class);
				nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				nextIntent.putExtra("diaryInitTypeKey", DIARY_INIT_TYPE_REVIEW);
				nextIntent.putExtra("rowId", nextId);
				startActivity(nextIntent);
				finish();
				overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
			}
		}
	}
	
	
	/**
	 * Same as showNextDiary for the previous row, with the opposite slide animation.
	 */
	private void showPreDiary()
	{
		FlurryAgent.logEvent("diary_edit_swipe_left");
		if(null == MomentsApplication.adapter)
		{
			MomentsApplication.adapter = new MyDataBaseAdapter(this);
			MomentsApplication.adapter.open();
		}
		long rowId = mIntent.getLongExtra("rowId", -1);
		if(rowId != -1)
		{
			long preId = MomentsApplication.adapter.getPrevDiaryRowId(this, rowId);
			if( -1 == preId)
			{
				Toast.makeText(this, R.string.no_pre_diary, Toast.LENGTH_SHORT).show();
			}else
			{
				Intent preIntent = new Intent(this, WXEntryActivity.class);
				preIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				preIntent.putExtra("diaryInitTypeKey", DIARY_INIT_TYPE_REVIEW);
				preIntent.putExtra("rowId", preId);
				startActivity(preIntent);
				finish();
				overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
			}
		}
	}
    
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Only mostly sideways flings count. Vertical travel over 120 px is ignored; then more than
	 * 120 px leftwards opens the next diary and rightwards the previous one, only in view mode and
	 * not from inside the sticker panel. Example: dx -150, dy 30 opens the next diary.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		final int FLING_MIN_DISTANCE = 120;
		
		// dy of exactly 120 or -120 still counts as sideways.
		int dy = (int) (e2.getY() - e1.getY());
		if(dy < -FLING_MIN_DISTANCE || dy > FLING_MIN_DISTANCE)
		{
			return false;
		}
		
		// The sticker panel's bounds are measured once, the first time a fling happens while the
		// panel is visible.
		if(heartRect ==null && HeartSetLayout.getVisibility() == View.VISIBLE)
		{
			heartRect = new Rect();
			HeartSetLayout.getDrawingRect(heartRect);
            int[] location = new int[2];
            HeartSetLayout.getLocationInWindow(location);
            heartRect.top += location[1];
            heartRect.bottom += location[1];
		}
		
		boolean isHeartFling = false;
		if(HeartSetLayout.getVisibility() == View.VISIBLE)
		{
			isHeartFling =heartRect.contains((int)e1.getX(), (int)e1.getY()); 
		}
		
		// Edit mode keeps swipes for the text, so diaries switch only while viewing.
		if(!isEdit&&!isHeartFling)
		{
			int dx = (int) (e2.getX() - e1.getX());
			if(dx < -FLING_MIN_DISTANCE)
			{
				showNextDiary();
				return true;
			}
			
			if(dx > FLING_MIN_DISTANCE)
			{
				showPreDiary();
				return true;
			}
		}
			  
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	
	/**
	 * Saves only in edit mode and only non-empty text. A diary without a row id (-1) is inserted
	 * with version -1; otherwise it is updated with lastModified now and operation UNUPLOAD.
	 * Success sets isResultOk and returns true.
	 */
	protected boolean autoSaveDiary()
    {
    	if(!isEdit)
    	{
    		return false;
    	}
    	Log.d("NewDiaryActivity", "execute auto save.");
    	boolean isNewDiary = isNewDiary();
    	// Spans are cleared so that the plain text, media tokens included, is what gets stored.
    	SpannableStringBuilder builder = new SpannableStringBuilder(etNewContent.getText());
    	builder.clearSpans();
    	
    	String content = builder.toString();
    	
    	if(content==null)
    	{
    		content = "";
    	}
    	
    	if( "".equalsIgnoreCase(content)  )
    	{
    		Log.d("NewDiaryActivity", "execute auto save:false.");
    		return false;
    	}
    	
    	if( null == MomentsApplication.adapter)
    	{
    		MomentsApplication.adapter = new MyDataBaseAdapter(this);
    		MomentsApplication.adapter.open();
    	}
    	
    	Calendar cal = Calendar.getInstance();
    	
    	long lastModify = 0;
    	
    	String summary = getSummary(content);
    	long userId = getCurrentUserId();
    	// A null diary on a new-diary screen gets a bean with the default font, colour, card and
    	// wallpaper; on a review screen nothing is saved.
    	if( null == diary )
    	{
    		if(!isNewDiary )
			{
    			Log.d("NewDiaryActivity", "execute auto save:false.");
				return false;
			}
    		long createDate = cal.getTimeInMillis();
    		String group = CalendarUtil.getYearMonthForGroup(createDate);
    		diary =  new Diary(0, content, "0|fonts/snFontP2.TTF", -1, "fontColor", "card_none",SynCommonValue.SYN_STATUS_UNUPLOAD, createDate/1000, lastModify, userId, summary,group,"wallpaper_icon");
    		diary.setResourceState(SynCommonValue.SYN_RESOURCE_UN_UPLOAD);
		}else
		{
			diary.setContent(content);
			diary.setUserId(userId);
			diary.setSummary(summary);
		}
    	
    	// The returned row id becomes the diary's id, so the next save updates that row instead of
    	// inserting again.
    	if(-1== diary.getId() )
    	{
    		diary.setVersion(-1);
			long tempId = MomentsApplication.adapter.insertData(diary);
			diary.setId(tempId);
    		if( -1 != diary.getId())
    		{
    			isResultOk = true;
        		Log.d("NewDiaryActivity", "execute auto save:true.");
    			return true;
    		}else
    		{
    			Log.d("NewDiaryActivity", "execute auto save:false.");
    			return false;
    		}
    	}else
    	{
    		// An update moves lastModified to now, in seconds, and marks the row for upload.
    		diary.setLastModified(getLastModifyTime());
    		if(GetLoginInfoHelper.isLogin(this))
				diary.setUserId(OauthUtil.getUserID(this));
			diary.setOperation(SynCommonValue.SYN_STATUS_UNUPLOAD);
    		if(MomentsApplication.adapter.updateData(diary) )
    		{
    			isResultOk = true;
        		Log.d("NewDiaryActivity", "execute auto save:true.");
    			return true;
    		}else
    		{
    			Log.d("NewDiaryActivity", "execute auto save:false.");
    			return false;
    		}
    	}
    	
    }	
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    /**
     * Puts back the text onStop kept, unless onActivityResult cleared it, and asks for a redraw.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	if(saveText!=null)
    	{
    		etNewContent.setText(saveText);
    		new Thread(new UIUpdateThread()).start();
    	}
    }
    /**
     * Cancels downloads and saves if anything was saved before or the screen is in edit mode. In
     * view mode autoSaveDiary itself returns false. The text is kept for onResume.
     */
    @Override
    protected void onStop() {
    	if(mClickableImageSpan!=null)
    		mClickableImageSpan.isOnStop = true;
    	
    	if(loadResTask!=null)
    	{
    		for(LoadResAsynTask t:loadResTask)
    		{
    			t.cancel(true);
    		}
    	}
    	
    	
    	// A save may run here after a delete has already called finish(); the delete sets isEdit
    	// false first.
    	if(isResultOk||isEdit)
    	{
    		Log.d("NewDiaryActivity", "onStop: auto save");
    		autoSaveDiary();
    	}
    	
        // Kept so onResume can put it back.
        saveText = etNewContent.getText();
    	super.onStop();
    }
    /**
     * Cancels downloads, recycles the emoji bitmap copies, closes the share dialog and unbinds the
     * root layout's drawables.
     */
    @Override
    protected void onDestroy() {
    	if(loadResTask!=null)
    	{
    		for(LoadResAsynTask t:loadResTask)
    		{
    			t.cancel(true);
    		}
    		loadResTask = null;
    	}
    	
		// The copies are owned here, so they are recycled only here.
		if(diaryContentBitmap!=null)
    	{
    		Iterator<String> it = diaryContentBitmap.keySet().iterator();
    		while(it.hasNext())
    		{
    			String key = it.next();
    			Bitmap bm = diaryContentBitmap.get(key);
    			if(bm!=null&&!bm.isRecycled())
    			{
    				bm.recycle();
    			}
    		}
    		diaryContentBitmap.clear();
    		diaryContentBitmap = null;
    	}
    	super.onDestroy();
    	
    	if(shareDialog!=null&&shareDialog.isShowing())
    	{
    		shareDialog.dismiss();
    		shareDialog = null;
    	}
    	Log.v("nanoha","onDestory NewDiaryActivity");
    	// The root layout's drawables are unbound once the activity is destroyed.
    	Util.unbindDrawables(findViewById(R.id.new_diary_root_layout));
    	System.gc();
    }
    
    
    
    /**
     * Calls autoSaveDiary every 10 s until isGoingSave is cleared; an interrupted sleep only leads
     * to the next save.
     */
    public class AutoSaveThread extends Thread{
    	
    	boolean isGoingSave = true;
    	@Override
    	public void run() {
    		while(isGoingSave)
    		{
    			try {
    				Thread.sleep(10000);
    			} catch (InterruptedException e) {
    			}
    			autoSaveDiary();
    		}
    		
    		super.run();
    	}
    }
    
    
    /**
     * Looks up the Maps library class by name. A missing class throws, and both Exception and
     * Error are caught, giving false.
     */
    public static boolean isSupportGoogleMapForApp()
	{
		boolean result = false;
		
		try
		{
			Class.forName("com.google.android.maps.MapActivity");
			
		}catch(Exception e)
		{
			return result;
		}catch(Error e)
		{
			return result;
		}
		
		result = true;
		
		return result;
	}
    
    /**
     * Request types 3 and 4 are dispatched; type 4 carries a ShowMessageFromWX request, as the
     * cast shows. Other types are ignored.
     */
    @Override
	public void onReq(BaseReq req) {
    	switch (req.getType()) {
		case 3:
			goToGetMsg();		
			break;
		case 4:
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;		
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
		
		StringBuffer msg = new StringBuffer();
		msg.append("description: ");
		msg.append(wxMsg.description);
		msg.append("\n");
		msg.append("extInfo: ");
		msg.append(obj.extInfo);
		msg.append("\n");
		msg.append("filePath: ");
		msg.append(obj.filePath);
	}
	
	private void goToGetMsg() {
		
	}

	

	/**
	 * Maps WeChat's result code to a toast text and closes this screen. Any code other than OK,
	 * cancel or denied shows the unknown text.
	 */
	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		Toast.makeText(this, result, 3000).show();
		finish();
	}
	
	
	/**
	 * A new intent for this instance is stored and handed to the WeChat API, so its callbacks
	 * reach onReq or onResp; mIntent keeps the first intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	
	/**
	 * False until onCreate has created the API.
	 */
	@Override
	public boolean isWXAppInstalled() {
		if(api==null)
		{
			return false;
		}
		return api.isWXAppInstalled();
	}

	/**
	 * Same null check as isWXAppInstalled.
	 */
	@Override
	public boolean isWXAppSupportApi() {
		if(api==null)
		{
			return false;
		}
		return api.isWXAppSupportAPI();
	}

	//load default emoj
	protected class SwipeEmojImageLoader implements SwipeView.OnPageChangedListener {
		/**
		 * Emoji cell width, from the face_model_width drawable.
		 */
		int width = 0;
		private void initWidth(){
			width = getResources().getDrawable(R.drawable.face_model_width).getIntrinsicWidth();
		}
		SwipeView currentSwipeView = null;
		public SwipeEmojImageLoader(){
			super();
			initWidth();
		}
		public SwipeEmojImageLoader(SwipeView swipeView){
			super();
			currentSwipeView = swipeView;
			initWidth();
		}
		/**
		 * Keeps only the current page and its neighbours filled. Forward fills newPage + 1 unless
		 * newPage is the last, and empties oldPage - 1; backward fills newPage - 1 and empties
		 * oldPage + 1. Example: page 1 to 2 of 5 fills page 3 with names 54 to 71 and empties page
		 * 0.
		 */
		@Override
		public void onPageChanged(int oldPage, int newPage) {
			if (newPage > oldPage) {
				if (newPage != (currentSwipeView.getPageCount() - 1)) {
					HeartGridView gvEmoj = new HeartGridView(WXEntryActivity.this);
					if (defaultEmojList == null) {
						defaultEmojList = EmojHelper.getDefaultEmojList(WXEntryActivity.this);
					}
					EmojImageAdapter adapter = new EmojImageAdapter(WXEntryActivity.this, getEmojList(defaultEmojList, (newPage + 1) * 18, 18));
					adapter.setWidth(width);
					gvEmoj.setAdapter(adapter);
					gvEmoj.setOnItemClickListener(faceItemClickListener);
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(newPage + 1)).addView(gvEmoj);
				}

				if (oldPage != 0) {
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(oldPage - 1)).removeAllViews();
				}
			} else {
				if (newPage != 0) {
					HeartGridView gvHeart = new HeartGridView(WXEntryActivity.this);
					if (defaultEmojList == null) {
						defaultEmojList = EmojHelper.getDefaultEmojList(WXEntryActivity.this);
					}
					EmojImageAdapter adapter = new EmojImageAdapter(WXEntryActivity.this,getEmojList(defaultEmojList, (newPage - 1) * 18, 18));
					adapter.setWidth(width);
					gvHeart.setAdapter(adapter);
					gvHeart.setOnItemClickListener(faceItemClickListener);
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(newPage - 1)).addView(gvHeart);
				}
				if (oldPage != (currentSwipeView.getPageCount() - 1)) {
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(oldPage + 1)).removeAllViews();
				}

			}
		}
	}

	//load normal emoj
	protected class SwipeNormalEmojImageLoader implements SwipeView.OnPageChangedListener {
		/**
		 * Cell width for the normal emoji pages, from the same drawable.
		 */
		int width = 0;
		private void initWidth(){
			width = getResources().getDrawable(R.drawable.face_model_width).getIntrinsicWidth();
		}
		SwipeView currentSwipeView = null;
		public SwipeNormalEmojImageLoader(){
			super();
			initWidth();
		}
		public SwipeNormalEmojImageLoader(SwipeView swipeView){
			super();
			currentSwipeView = swipeView;
			initWidth();
		}
		/**
		 * Same paging as SwipeEmojImageLoader for the normal emoji list, with
		 * emojItemClickListener on each new grid.
		 */
		@Override
		public void onPageChanged(int oldPage, int newPage) {
			if (newPage > oldPage) {
				if (newPage != (currentSwipeView.getPageCount() - 1)) {
					HeartGridView gvEmoj = new HeartGridView(WXEntryActivity.this);
					gvEmoj.setVerticalSpacing(8);
					if (normalEmojList == null) {
						normalEmojList = EmojHelper.getNormalEmojList(WXEntryActivity.this);
					}
					EmojImageAdapter adapter = new EmojImageAdapter(WXEntryActivity.this, getEmojList(normalEmojList, (newPage + 1) * 18, 18));
					adapter.setWidth(width);
					gvEmoj.setAdapter(adapter);
					gvEmoj.setOnItemClickListener(emojItemClickListener);
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(newPage + 1)).addView(gvEmoj);
				}

				if (oldPage != 0) {
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(oldPage - 1)).removeAllViews();
				}
			} else {
				if (newPage != 0) {
					HeartGridView gvHeart = new HeartGridView(WXEntryActivity.this);
					gvHeart.setVerticalSpacing(8);
					if (normalEmojList == null) {
						normalEmojList = EmojHelper.getNormalEmojList(WXEntryActivity.this);
					}
					EmojImageAdapter adapter = new EmojImageAdapter(WXEntryActivity.this,getEmojList(normalEmojList, (newPage - 1) * 18, 18));
					adapter.setWidth(width);
					gvHeart.setAdapter(adapter);
					gvHeart.setOnItemClickListener(emojItemClickListener);
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(newPage - 1)).addView(gvHeart);
				}
				if (oldPage != (currentSwipeView.getPageCount() - 1)) {
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(oldPage + 1)).removeAllViews();
				}

			}
		}
	}

	//load fav emoj
	protected class SwipeFavEmojImageLoader implements SwipeView.OnPageChangedListener {
		/**
		 * Cell width for the favourite emoji pages.
		 */
		int width = 0;
		private void initWidth(){
			width = getResources().getDrawable(R.drawable.face_model_width).getIntrinsicWidth();
		}
		SwipeView currentSwipeView = null;
		public SwipeFavEmojImageLoader(){
			super();
			initWidth();
		}
		public SwipeFavEmojImageLoader(SwipeView swipeView){
			super();
			currentSwipeView = swipeView;
			initWidth();
		}
		/**
		 * Same paging for favourite emoji. Going back, the page to empty is null-checked before
		 * removeAllViews.
		 */
		@Override
		public void onPageChanged(int oldPage, int newPage) {
			if (newPage > oldPage) {
				if (newPage != (currentSwipeView.getPageCount() - 1)) {
					HeartGridView gvEmoj = new HeartGridView(WXEntryActivity.this);
					gvEmoj.setVerticalSpacing(8);
					if (favEmojList == null) {
						favEmojList = EmojHelper.getNormalEmojList(WXEntryActivity.this);
					}
					EmojImageAdapter adapter = new EmojImageAdapter(WXEntryActivity.this, getEmojList(favEmojList, (newPage + 1) * 18, 18));
					adapter.setWidth(width);
					gvEmoj.setAdapter(adapter);
					gvEmoj.setOnItemClickListener(faceItemClickListener);
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(newPage + 1)).addView(gvEmoj);
				}

				if (oldPage != 0) {
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(oldPage - 1)).removeAllViews();
				}
			} else {
				if (newPage != 0) {
					HeartGridView gvHeart = new HeartGridView(WXEntryActivity.this);
					gvHeart.setVerticalSpacing(8);
					if (favEmojList == null) {
						favEmojList = EmojHelper.getNormalEmojList(WXEntryActivity.this);
					}
					EmojImageAdapter adapter = new EmojImageAdapter(WXEntryActivity.this,getEmojList(favEmojList, (newPage - 1) * 18, 18));
					adapter.setWidth(width);
					gvHeart.setAdapter(adapter);
					gvHeart.setOnItemClickListener(faceItemClickListener);
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(newPage - 1)).addView(gvHeart);
				}
				if (oldPage != (currentSwipeView.getPageCount() - 1)) {
					LinearLayout layout = (LinearLayout) currentSwipeView.getChildContainer().getChildAt(oldPage + 1);
					if(layout != null){
						layout.removeAllViews();
					}
				}
			}
		}
	}

	//load fav heart
	protected class SwipeFavHeartImageLoader implements SwipeView.OnPageChangedListener {
		/**
		 * Card cell width, from the face_none drawable.
		 */
		int width = 0;
		private void initWidth(){
			width = getResources().getDrawable(R.drawable.face_none).getIntrinsicWidth();
		}
		SwipeView currentSwipeView = null;
		public SwipeFavHeartImageLoader(){
			super();
			initWidth();
		}
		public SwipeFavHeartImageLoader(SwipeView swipeView){
			super();
			currentSwipeView = swipeView;
			initWidth();
		}
		/**
		 * Same paging for favourite cards, with cardItemClickListener on each new grid.
		 */
		@Override
		public void onPageChanged(int oldPage, int newPage) {
			if (newPage > oldPage) {
				if (newPage != (currentSwipeView.getPageCount() - 1)) {
					HeartGridView gvEmoj = new HeartGridView(WXEntryActivity.this);
					gvEmoj.setVerticalSpacing(8);
					if (favHeartList == null) {
						favHeartList = HeartHelper.getFavHeartList(WXEntryActivity.this,mHandler);
					}
					EmojImageAdapter adapter = new EmojImageAdapter(WXEntryActivity.this, getEmojList(favHeartList, (newPage + 1) * 18, 18));
					adapter.setWidth(width);
					gvEmoj.setAdapter(adapter);
					gvEmoj.setOnItemClickListener(cardItemClickListener);
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(newPage + 1)).addView(gvEmoj);
				}

				if (oldPage != 0) {
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(oldPage - 1)).removeAllViews();
				}
			} else {
				if (newPage != 0) {
					HeartGridView gvHeart = new HeartGridView(WXEntryActivity.this);
					gvHeart.setVerticalSpacing(8);
					if (favHeartList == null) {
						favHeartList = HeartHelper.getFavHeartList(WXEntryActivity.this,mHandler);
					}
					EmojImageAdapter adapter = new EmojImageAdapter(WXEntryActivity.this,getEmojList(favHeartList, (newPage - 1) * 18, 18));
					adapter.setWidth(width);
					gvHeart.setAdapter(adapter);
					gvHeart.setOnItemClickListener(cardItemClickListener);
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(newPage - 1)).addView(gvHeart);
				}
				if (oldPage != (currentSwipeView.getPageCount() - 1)) {
					LinearLayout layout = (LinearLayout) currentSwipeView.getChildContainer().getChildAt(oldPage + 1);
					if (layout != null) {
						layout.removeAllViews();
					}
				}
			}
		}
	}

	private class SwipeImageLoader implements SwipeView.OnPageChangedListener {

		/**
		 * Same paging for the built-in cards in mSwipeView, whose pages are FrameLayouts filled
		 * with HeartImageAdapter grids.
		 */
		@Override
		public void onPageChanged(int oldPage, int newPage) {
			if (newPage > oldPage) {
				if (newPage != (mSwipeView.getPageCount() - 1)) {
					HeartGridView gvHeart = new HeartGridView(
							WXEntryActivity.this);
					HeartImageAdapter adapter = new HeartImageAdapter(WXEntryActivity.this, getImgList((newPage + 1) * 18,18));
					gvHeart.setAdapter(adapter);
					gvHeart.setOnItemClickListener(heartItemClickListener);
	
					((FrameLayout) mSwipeView.getChildContainer().getChildAt(
							newPage + 1)).addView(gvHeart);
				}
	
				if (oldPage != 0) {
					((FrameLayout) mSwipeView.getChildContainer().getChildAt(
							oldPage - 1)).removeAllViews();
				}
	
			} else {
				if (newPage != 0) {
					HeartGridView gvHeart = new HeartGridView(
							WXEntryActivity.this);
					HeartImageAdapter adapter = new HeartImageAdapter(
							WXEntryActivity.this, getImgList((newPage - 1) * 18,
									18));
					gvHeart.setAdapter(adapter);
					gvHeart.setOnItemClickListener(heartItemClickListener);
	
					((FrameLayout) mSwipeView.getChildContainer().getChildAt(
							newPage - 1)).addView(gvHeart);
				}
				if (oldPage != (mSwipeView.getPageCount() - 1)) {
					((FrameLayout) mSwipeView.getChildContainer().getChildAt(
							oldPage + 1)).removeAllViews();
				}
	
			}
	
		}
	}
	
	/**
	 * One resource download: type, note id, file name and target folder. doInBackground fetches
	 * and saves the file; onPostExecute swaps the span, records failures and writes the diary's
	 * resource state.
	 */
	class LoadResAsynTask extends AsyncTask<String, Integer, Boolean>{
		private int type;
		private long noteId;
		private String fileName;
		private String basicPath;
		public LoadResAsynTask(int type, long noteId, String fileName, String basicPath){
			this.type = type;
			this.noteId = noteId;
			this.fileName = fileName;
			this.basicPath = basicPath;
		}
		/**
		 * Runs off the main thread and returns true only when the file was saved.
		 */
		@Override
		protected Boolean doInBackground(String... str) {
			InputStream in = null;
			ServerNoteService sns = new ServerNoteServiceImpl();
			String accessToken = OauthUtil.getOauthAccessToken(WXEntryActivity.this);
			if(type == SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_FACE || type == SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_CARD
					|| type == SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAPER_HEAD || type == SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAPER_FOOT){//加载的资源是心和背景，需要转化为标准可用的本地地址
				String pathRelative = null;
				if(type == SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_FACE){
					String sdDir = IOUtil.getIAPSaveDir(3);
					int index = sdDir.length();
					try {
						pathRelative = basicPath.substring(index + 1, basicPath.length());
					} catch (Exception e) {
						return false;
					}
					// The type number is put in front of the path inside the store folder.
					pathRelative = 3 + File.separator + pathRelative;
				}else if(type == SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_CARD){
					String sdDir = IOUtil.getIAPSaveDir(2);
					int index = sdDir.length();
					try {
						pathRelative = basicPath.substring(index + 1, basicPath.length());
					} catch (Exception e) {
						return false;
					}
					pathRelative = 2 + File.separator + pathRelative;
				}else if(type == SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAPER_HEAD || type == SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAPER_FOOT){
					String sdDir = IOUtil.getIAPSaveDir(4);
					int index = sdDir.length();
					try {
						pathRelative = basicPath.substring(index + 1, basicPath.length());
					} catch (Exception e) {
						return false;
					}
					pathRelative = 4 + File.separator + pathRelative;
				}
				pathRelative = pathRelative + File.separator + fileName;
				try {
					in = sns.downloadIAPResourceForDiary(WXEntryActivity.this, -1, -1, null, pathRelative, accessToken);
				} catch (Exception e) {
					// download failure leaves the stream null
				}
			}else{
				// Other media are fetched by note id and file name.
				try {
					in = sns.getResources(WXEntryActivity.this, accessToken, noteId, fileName);
				} catch (Exception e) {
					// download failure leaves the stream null
				}
			}
			// The file is saved only when a stream arrived and a folder is known; every other case
			// counts as a failure.
			boolean result = false;
			if(in != null && !StringUtils.isEmpty(basicPath)){
				result = IOUtil.saveResourceToSpecialDir(in, basicPath, fileName);
			}
			return result;
		}
		/**
		 * Runs on the main thread, so spans and the database are updated here.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			Bitmap bitmap = null;
			// On failure the default icon replaces the span and the task is kept in
			// failLoadResTaskList. Failed paper and card downloads stop here, leaving loadResTask
			// and the row unchanged.
			if(!result){
				
				bitmap = getDefaultResIconFlag(type);
				if(failLoadResTaskList == null){
					failLoadResTaskList = new ArrayList<LoadResAsynTask>();
				}
				failLoadResTaskList.add(this);
				if(type == SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAPER_HEAD
						|| type == SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAPER_FOOT
						|| type == SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_CARD){
					return;
				}
			}
			replaceSpanForDiaryContent(type, result, fileName, basicPath, bitmap, noteId);
			super.onPostExecute(result);
			// Removing the task lets remWhetherToSave see an empty queue once all downloads have
			// finished.
			loadResTask.remove(this);
			if(failLoadResTaskList != null && failLoadResTaskList.size() > 0){
				isAllResourceLoadComplete = false;
			}
			if(diary != null){
				// The row's resource state follows the combined result so far: LOAD_COMPLETE only
				// while no download has failed.
				diary.setResourceState(isAllResourceLoadComplete ? SynCommonValue.SYN_RESOURCE_LOAD_COMPLETE : SynCommonValue.SYN_RESOURCE_UN_DOWNLOAD);
				if(MomentsApplication.adapter == null){
					MomentsApplication.adapter = new MyDataBaseAdapter(WXEntryActivity.this);
					MomentsApplication.adapter.open();
				}
				long noteId = -1;
				int resState = SynCommonValue.SYN_RESOURCE_UN_UPLOAD;
				if(diary != null){
					noteId = diary.getId();
					resState = diary.getResourceState();
				}
				MomentsApplication.adapter.updateResourceSynState(noteId, resState);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}
