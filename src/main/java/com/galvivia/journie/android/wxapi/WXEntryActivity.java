package com.galvivia.journie.android.wxapi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.diary.AsynLoadDiaryResource;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.diary.EmojImageAdapter;
import com.galvivia.journie.android.diary.FontColorHorizontalListViewAdapter;
import com.galvivia.journie.android.diary.HeartImageAdapter;
import com.galvivia.journie.android.diary.HorizontalListViewAdapter;
import com.galvivia.journie.android.diary.IWeixinAppInstalledInfoListener;
import com.galvivia.journie.android.diary.OnEditStateChangedListener;
import com.galvivia.journie.android.diary.OnIAPLoadListener;
import com.galvivia.journie.android.diary.PaperHorizontalLVAdapter;
import com.galvivia.journie.android.diary.ShareEmailDiary;
import com.galvivia.journie.android.diary.ShareWaitDialog;
import com.galvivia.journie.android.diary.WeatherAdapter;
import com.galvivia.journie.android.home.FontInfo;
import com.galvivia.journie.android.home.ServerWeatherInfo;
import com.galvivia.journie.android.home.WeatherInfo;
import com.galvivia.journie.android.util.ImgUtil;
import com.galvivia.journie.android.util.LanguageUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.Util;
import com.galvivia.journie.android.util.WeatherUtil;
import com.galvivia.journie.android.wheel.WheelView;
import com.galvivia.journie.android.wheeladapter.WheelViewAdapter;
import com.galvivia.journie.android.widget.ClickableImageSpan;
import com.galvivia.journie.android.widget.ClipListener;
import com.galvivia.journie.android.widget.EnterEditText;
import com.galvivia.journie.android.widget.HeartGridView;
import com.galvivia.journie.android.widget.HorizontalListView;
import com.galvivia.journie.android.widget.KeyboardLayout;
import com.galvivia.journie.android.widget.MyPageControl;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import java.util.List;
import java.util.Map;

import uk.co.jasonfry.android.tools.ui.PageControl;
import uk.co.jasonfry.android.tools.ui.SwipeView;

/**
 * Diary writing screen. It also receives WeChat SDK callbacks through IWXAPIEventHandler, and
 * loads diary resources asynchronously.
 */
public class WXEntryActivity extends BaseActivity implements AsynLoadDiaryResource, ClipListener, OnIAPLoadListener
        , OnGestureListener, IWXAPIEventHandler, IWeixinAppInstalledInfoListener {
    private static final String TAG = "NewDiaryActivity";

    Diary diary;

    /** widgets */
    EnterEditText etNewContent;

    SpannableStringBuilder builder;
    SpannableStringBuilder endSpaceBuilder;
    SpannableStringBuilder spaceBuilder;

    LinearLayout DateSetLayout;
    LinearLayout HeartSetLayout;
    LinearLayout TimeSetLayout;
    RelativeLayout WTHLayout;
    FrameLayout WTHSetLayout;
    LinearLayout WeatherSetLayout;
    WheelView apWheel;
    WheelViewAdapter apWheelAdapter;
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
    RadioButton btnNormalEmoj;
    Button btnPaper;
    Button btnPaperManage;
    Button btnShare;
    Button btnShareEmail;
    Button btnSharePDF;
    Button btnShareSina;
    Button btnShareTenc;
    LinearLayout defaultEmojLayout;
    List<String> defaultEmojList;
    PageControl defaultEmojPageControl;
    SwipeView defaultEmojSwipeView;
    LinearLayout defaultHeartLayout;
    int defaultInputType;
    HorizontalListViewAdapter defaultPaperAdapter;
    HorizontalListView defaultPaperLV;
    Map<String, Bitmap> diaryContentBitmap;
    ScrollView diaryContentScrollView;
    PageControl emojPageControl;
    SwipeView emojSwipeView;
    LinearLayout favEmojLayout;
    List<String> favEmojList;
    MyPageControl favEmojPageControl;
    SwipeView favEmojSwipeView;
    LinearLayout favHeartLayout;
    List<String> favHeartList;
    MyPageControl favHeartPageControl;
    SwipeView favHeartSwipeView;
    PaperHorizontalLVAdapter favPaperAdapter;
    HorizontalListView favPaperLV;
    FontColorHorizontalListViewAdapter fontColorAdapter;
    HorizontalListView fontColorPopLV;
    List<FontInfo> fontList;
    Map<String, Integer> fontMap;
    LinearLayout fontPaperShareLayout;
    LinearLayout fontSetLayout;
    SeekBar fontSizeSeekBar;
    WheelView hourWheel;
    WheelViewAdapter hourWheelAdapter;
    InputMethodManager imm;
    ImageView ivContentClick;
    ImageView ivContentShading;
    ImageView ivNewBigPlus;
    ImageView ivNewHeart;
    ImageView ivNewWeather;
    FrameLayout keyFontPaperShareLayout;
    LinearLayout keyboardAllLayout;
    LinearLayout keyboardContentLayout;
    LinearLayout keyboardLayout;
    RelativeLayout keyboardTopLayout;
    HorizontalListView lvWeatherSet;
    ClickableImageSpan mClickableImageSpan;
    Intent mIntent;
    PageControl mPageControl;
    SwipeView mSwipeView;
    WeatherAdapter mWeatherAdapter;
    WheelView minWheel;
    WheelViewAdapter minWheelAdapter;
    AlertDialog networkDialog;
    LinearLayout normalEmojLayout;
    List<String> normalEmojList;
    LinearLayout paperSetLayout;
    WheelView periWheel;
    WheelViewAdapter periWheelAdapter;
    RelativeLayout redLayout;
    KeyboardLayout rootLayout;
    Editable saveText;
    FrameLayout sharePopLayout;
    PopupWindow smallPlusPop;
    TextView tvCurrentFont;
    TextView tvDownCardRem;
    TextView tvDownEmojRem;
    TextView tvDownPaperRem;
    TextView tvTitle;

    /**
     * Keys under which the diary and its edit state are saved in the instance state bundle.
     */
    private static final String CACHE_SAVE_INSTANCE_DIARY = "Diary";
    private static final String CACHE_SAVE_INSTANCE_EDIT_STATE = "editState";
    /** 老日记的 DB row id */
    private static final String OLD_DIARY_ROW_ID = "rowId";
    /** 日记create 日期 */
    private static final String INTENT_EXTRA_KEY_CREATE_DATE = "createDate";
    /**
     * The intent extra under this key carries one of the three DIARY_INIT_TYPE values below, which
     * must stay distinct.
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

    private static final int MAX_LOADRES_COUNT = 5;

    /**
     * Resource kinds used when loading diary resources: cards, faces and wallpapers.
     */
    public static final int RES_TYPE_CARD = 2;
    private static final int RES_TYPE_FACE = 3;
    private static final int RES_TYPE_WALLPAPER = 4;

    Rect heartRect;

    /** private resource name */
    private static final String EDITTEXT_DEFAULT_COLOR_NAME = "color_01";
    private static final String DEFAULT_FONT_COLOR_NAME = "color_01";
    private static final String DEFAULT_MUSIC_ICON_NAME = "media_music_2";
    private static final String DEFAULT_RECODE_ICON_NAME = "media_record_2";
    private static final String WALLPAPER_DIARY_CONTENT_BACKGROUND = "wallpaper-footer.png";
    private static final String WALLPAPER_WTH_BACKGROUND = "wallpaper-header-android.png";

    private static String DEFAULT_HEART_STR = "card_none";

    /**
     * These are the card resource names offered for selection. The numbering has gaps, so a list
     * index is not the card number; index 24 is "card_37".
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

    TextView tvToday;
    TextView tvWeek;
    TextView tvHMS;

    /** 判断是否通过MainPageActivity启动的NewDiaryActivity */
    boolean isStartFromMainPage = false;
    boolean isResultOk = false;

    /** AdapterView.OnItemClickListener */
    private OnItemClickListener faceItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            HeartGridView gvEmoj = (HeartGridView) parent;
            EmojImageAdapter adapter = (EmojImageAdapter) gvEmoj.getAdapter();
            List<String> imgList = (List<String>) adapter.getImgList();
            String path = imgList.get(position);

            if (!StringUtils.isEmpty(path)) {
                Bitmap bitmap = null;
                if (adapter.getBitmapCache().containsKey(path)) {
                    bitmap = (Bitmap) adapter.getBitmapCache().get(path);
                }

                // 0 is kept when no diary has been created yet.
                long noteId = 0; // 获取Diary 的 NoteId
                if (diary != null) {
                    noteId = diary.getNoteID();
                }

                // 加入emoj 的使用统计
                FlurryAgent.logEvent("diary_edit_keyboard_emoticon_select:"
                        + path);
                // The inserted token wraps the image path, so "smile" becomes
                // "[moments_heart_smile_moments]". bitmap stays null when the adapter has not
                // cached the path. noteId stays 0 when there is no diary.
                onClick_RandomInsertFace(path, bitmap,
                        "[moments_heart_" +
                                path + "_moments]", WXEntryActivity.this,
                        3260, noteId, etNewContent);
            }
        }
    };
    private OnItemClickListener emojItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            HeartGridView gvEmoj = (HeartGridView) parent;
            EmojImageAdapter adapter = (EmojImageAdapter) gvEmoj.getAdapter();
            List<String> imgList = (List<String>) adapter.getImgList();

            String path = imgList.get(position);
            if (!StringUtils.isEmpty(path)) {
                Bitmap bitmap = null;
                if (adapter.getBitmapCache().containsKey(path)) {
                    bitmap = (Bitmap) adapter.getBitmapCache().get(path);
                }

                long noteId = 0; // 获取Diary 的 Note Id
                if (diary != null) {
                    noteId = diary.getNoteID();
                }

                // Same flow as face insertion, but the token is tagged "emoj", so "smile" becomes
                // "[moments_emoj_smile_moments]".
                onClick_RandomInsertEmoj(path, bitmap,
                        "[moments_emoj_" +
                                path + "_moments]", WXEntryActivity.this,
                        937, noteId, etNewContent);
            }
        }
    };
    private OnItemClickListener cardItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            HeartGridView gvEmoj = (HeartGridView) parent;
            EmojImageAdapter adapter = (EmojImageAdapter) gvEmoj.getAdapter();
            List<String> imgList = (List<String>) adapter.getImgList();
            String path = imgList.get(position);
            // The heart is applied only when the adapter already holds a cached bitmap for the
            // path. A click on an uncached item changes nothing.
            if (!StringUtils.isEmpty(path)) {
                if (adapter.getBitmapCache().containsKey(path)) {
                    Bitmap bitmap = (Bitmap) adapter.getBitmapCache().get(path);
                    ivNewHeart.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    diary.setHeart(path);
                }

            }

        }
    };

    private OnItemClickListener heartItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            HeartGridView gvHeart = (HeartGridView) parent;
            HeartImageAdapter adapter = (HeartImageAdapter) gvHeart
                    .getAdapter();
            List<String> imgList = (List<String>) adapter.getImgList();

            FlurryAgent.logEvent("diary_edit_sticker_select:"
                    + imgList.get(position));

            // The sticker is looked up as a drawable resource by its name. The diary keeps the
            // name, not the resource id. Picking a sticker while viewing switches the screen back
            // to edit mode.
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

    /**
     * true while the diary text can be edited. It is set to false once loaded content has been
     * placed in the editor.
     */
    boolean isEdit = true;
    Bitmap heartBitmap = null;

    /** 编辑状态的切换事件监听 */
    public OnEditStateChangedListener mOnEditStateChangeListener = new OnEditStateChangedListener() {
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

    private GestureDetector detector;

    /** listener */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any click first hides the paper, font and share setting panels (-1). Only the PDF
            // share button is handled after that.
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
    ShareEmailDiary tmpDiary;

    String path = null;

    /**
     * Runs on the main thread, so every UI update from background work goes through these
     * messages.
     */
    Handler mHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj carries a WeatherInfo. A null weather sends no request. Otherwise the
                // description is fetched using its status and the current UI language.
                case 1: {
                    // 根据天气状态请求天气描述
                    WeatherInfo weather = (WeatherInfo) msg.obj;
                    if (weather != null) {
                        String language = LanguageUtil.getCurrentLanguage();
                        String request = "http://api.diary-service.example/iPhone/MM/text.php?weather="
                                + weather.getStatus() + "&language=" + language;
                        getWeatherDescrip(request);
                    }
                    break;
                }
                // The server icon name is matched without regard to case: Sunny maps to weather 0,
                // Rain to 1, Cloudy to 2 and Snow to 3. Each match updates the icon, the diary and
                // the adapter selection, then leaves the switch. Any other name leaves the current
                // weather unchanged.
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
                // The popup is only dismissed if it has been created.
                case MSG_DISMISS_POPWINDOW:
                    if (smallPlusPop != null) {
                        smallPlusPop.dismiss();
                    }
                    break;
                case MSG_CANCEL_SHARE_DIALOG:
                    if (shareDialog != null) {
                        shareDialog.cancel();
                    }
                    break;
                // msg.obj must be a String holding the new text for the wait dialog.
                case MSG_UPDATE_SHARE_DIALOGMESSAGE: {
                    String message = (String) msg.obj;
                    shareDialog.setMessage(message);
                    break;
                }
                // msg.obj must be a String. It is shown as a long toast.
                case MSG_TOAST_MESSAGE: {
                    String toastMsg = (String) msg.obj;
                    Toast.makeText(WXEntryActivity.this, toastMsg, Toast.LENGTH_LONG).show();
                    break;
                }
                case MSG_START_LOADRESTASK: {
                    Log.d("nanoha", "MSG_START_LOADRESTASK");
                    boolean stillLoad = startLoadResTask();
                    if (stillLoad) {
                        // While startLoadResTask() reports that loading should continue, this
                        // message re-posts itself every 1000 ms. Once it returns false, every task
                        // still PENDING is started below. An AsyncTask can execute only once, so
                        // tasks that are already running or finished are skipped.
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
                // Built diary content is appended, and the cursor is moved to the start so the
                // view opens at the top. The minimum line count is only raised, never lowered,
                // when the text is shorter than initEditTextMinLines(false). The screen then
                // leaves edit mode and the wait dialog is dismissed.
                case MSG_UPDATE_EDITTEXT: {
                    etNewContent.append(builder);
                    etNewContent.setSelection(0);
                    int lines = initEditTextMinLines(false);
                    int currLines = etNewContent.getLineCount();
                    if (currLines < lines) {
                        etNewContent.setMinLines(lines);
                    }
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
    private int oldResSynState = 2200;

    /** 定时读取资源任务列表 */
    private List<LoadResAsynTask> loadResTask;

    /** 加载失败、需要重新加载的task 列表 */
    private List<LoadResAsynTask> failLoadResTaskList;

    /* 是否所有资源都已经加载完毕 */
    private boolean isAllResourceLoadComplete = true;

    /** ShareDialog */
    private ShareWaitDialog shareDialog = null;

    /**
     * Message codes start at 1000 so they stay clear of codes 1 and 2, which mHandler also
     * handles.
     */
    private static final int MSG_DISMISS_POPWINDOW = 1000;
    static final int MSG_CANCEL_SHARE_DIALOG = 1002;
    static final int MSG_UPDATE_SHARE_DIALOGMESSAGE = 1003;
    static final int MSG_TOAST_MESSAGE = 1004;

    private static final int MSG_START_LOADRESTASK = 1005;

    private static final int MSG_UPDATE_EDITTEXT = 1006;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.closeOtherApp(this);
        // The layout must be set before findViews() looks up the widgets, and before the theme
        // background is applied to them.
        setContentView(R.layout.moments_new_diary_write);
        detector = new GestureDetector(this);
        mIntent = this.getIntent();

        // A restored instance is finished rather than rebuilt. finish() does not return, so the
        // rest of onCreate still runs.
        if (savedInstanceState != null) {
            finish();
        }

        findViews();
        setThemeBackground();

        // The third argument is the SDK's checkSignature flag. handleIntent passes the launching
        // intent to this activity, which acts as the IWXAPIEventHandler.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(this.getIntent(), this);

    }


}
