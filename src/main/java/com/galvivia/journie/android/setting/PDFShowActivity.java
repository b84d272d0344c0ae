/*
 * Lists the PDF files in the directory given by IOUtil.getPDFSavePath, newest first, and lets the
 * user open one in an external viewer by tapping it or delete it after confirming a long press.
 * onCreate sets a skinned or default layout, then findViews builds the PDFAdapter over an empty
 * list and calls initPDFList, which scans the directory on a worker thread and posts the sorted
 * result back through mHandler. The adapter's list is the shared state: the click handlers, the
 * delete dialog and the SD card receiver read, clear or shrink it and then call
 * notifyDataSetChanged.
 */
package com.galvivia.journie.android.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.Util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @description 保存为pdf文件列表.
 */
public class PDFShowActivity extends Activity {
    
    /**
     * Request code given to startActivityForResult when the item click handler launches a PDF
     * viewer.
     */
    private static final int ACTIVITY_PDF_VIEW = 1000;
    /**
     * Passed as the duration argument of every Toast this activity shows.
     */
    private static final int PDF_SHOW_TIME = 3000;
    
    RelativeLayout rootLayout;
    RelativeLayout topLayout;
    TextView tvTitle;
    Button btnBack;
    Button btnHowExport;
    ImageView ivNoPDFRem;
    ListView lvPDF;
    PDFAdapter pdfAdapter;
    /**
     * Created during field initialization, so it belongs to the thread that constructs the
     * activity (the main thread); initPDFList posts its UI updates through it from the worker
     * thread.
     */
    Handler mHandler = new Handler();
    /**
     * A new instance is created in each onStart and unregistered in onStop.
     */
    SDCardMediaMountBroadCast sdCardMediaMountBroadCast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks ThemeUtil for a skin-specific layout. A null result, or a failure in
        // setContentView, falls back to the bundled default layout.
        View view = ThemeUtil.getSkinLayoutByActivity(this, 1013);
        if (view != null) {
            try {
                setContentView(view);
            } catch (Exception ex) {
                setContentView(R.layout.moments_setting_pdf_show_list);
            }
        } else {
            setContentView(R.layout.moments_setting_pdf_show_list);
        }
        // If the skinned layout lacks an expected view or holds it under another type, findViews
        // throws, for example a ClassCastException, or a NullPointerException when a listener is
        // attached to a missing button. The default layout is then set and findViews runs again.
        try {
            findViews();
        } catch (Exception ex) {
            setContentView(R.layout.moments_setting_pdf_show_list);
            findViews();
        }
    }

    
    /**
     * Wires the adapter before adding listeners and starting the scan, because addClickListeners
     * and initPDFList both dereference lvPDF and pdfAdapter.
     */
    private void findViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnHowExport = (Button) findViewById(R.id.btnHowExportPDF);
        ivNoPDFRem = (ImageView) findViewById(R.id.ivEmptyPDFRem);
        
        lvPDF = (ListView) findViewById(R.id.lvPDFShow);
        // Starts empty. initPDFList later fills this same list instance through setPdfList, which
        // copies entries into it instead of replacing it.
        List<PDF> pdfList = new ArrayList<PDF>();
        // 为listview安装适配器
        pdfAdapter = new PDFAdapter(this, R.layout.moments_setting_pdf_listview_item, pdfList);
        lvPDF.setAdapter(pdfAdapter);
        addClickListeners();
        // 初始化pdf列表
        initPDFList();
        
    }

    
    private void addClickListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnHowExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(PDFShowActivity.this, MomentsHelpContentShowActivity.class);
                mIntent.putExtra("help_title_pos", 20);
                startActivity(mIntent);
                // Build.VERSION.SDK holds the API level as a string. overridePendingTransition
                // exists only from API level 5, so the slide animation is applied only there.
                if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                
            }
        });
        // 条目单击事件 -> 打开pdf
        lvPDF.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView position indexes the adapter list directly, because getView renders
                // pdfList.get(position).
                List<PDF> pdfList = pdfAdapter.getPdfList();
                String path = pdfList.get(position).getPath();
                File file = new File(path);
                // A missing file leads to the whole list being cleared. The SD card toast appears
                // only when IOUtil also reports no card.
                if (!file.exists()) {
                    if (!IOUtil.existSDCard()) {
                        Toast.makeText(PDFShowActivity.this, R.string.sdcardRem, PDF_SHOW_TIME).show();
                    }
                    if (pdfList != null) {
                        pdfList.clear();
                    }
                    pdfAdapter.notifyDataSetChanged();
                    ivNoPDFRem.setVisibility(View.GONE);
                    btnHowExport.setVisibility(View.INVISIBLE);
                } else {
                    Uri uri = Uri.fromFile(file);
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setDataAndType(uri, "application/pdf");
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // startActivityForResult throws ActivityNotFoundException when no installed
                    // app handles application/pdf for this file URI. The transition is applied
                    // only after a successful start.
                    try { // try to open pdf, if no pdf reader exist then except
                        startActivityForResult(pdfIntent, ACTIVITY_PDF_VIEW);
                        if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
                            PDFShowActivity.this.overridePendingTransition(R.anim.right_in,
                                    R.anim.left_out);
                        }
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(PDFShowActivity.this, R.string.pdf_reader_not_installed, PDF_SHOW_TIME).show();
                    }
                }

            }
        });
        // 条目长按，删除
        lvPDF.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Returning true consumes the long press, so the item click listener does not also
                // fire and open the file.
                showDeletePDFRemDialog(parent, view, position, id);
                return true;
            }
        });
    }

    
    protected void showDeletePDFRemDialog(final AdapterView<?> parent, final View view, final int position, final long id) {
        final List<PDF> pdfList = pdfAdapter.getPdfList();
        // The entry is captured when the long press happens. The confirm handler removes that
        // entry from the adapter's list.
        final PDF target = pdfList.get(position);
        // Nothing is deleted until the positive button is pressed. The negative button's empty
        // handler only lets the dialog close.
        new AlertDialog.Builder(PDFShowActivity.this).setTitle(R.string.delete_pdf_list_dialog_rem_title).setMessage(R.string.delete_pdf_list_dialog_rem_message)
            .setPositiveButton(R.string.deleteOK, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String path = target.getPath();
                    File file = new File(path);
                    if (file.exists()) {
                        boolean flag = file.delete();
                        if (flag == true) {
                            // PDF does not override equals, so this removes the very object
                            // captured at the long press, wherever it now sits in the list.
                            pdfList.remove(target);
                            // 删除完成后，如果列表和控件发生改变
                            if (pdfList == null || pdfList.size() == 0) {
                                ivNoPDFRem.setVisibility(View.VISIBLE);
                                btnHowExport.setVisibility(View.VISIBLE);
                            } else {
                                ivNoPDFRem.setVisibility(View.GONE);
                                btnHowExport.setVisibility(View.INVISIBLE);
                            }
                            pdfAdapter.notifyDataSetChanged();
                            Toast.makeText(PDFShowActivity.this, R.string.delete_pdf_list_dialog_rem_pos_btn_text, PDF_SHOW_TIME).show();
                        } else {
                            Toast.makeText(PDFShowActivity.this, R.string.delete_pdf_list_dialog_rem_neg_btn_text, PDF_SHOW_TIME).show();
                        }
                    } else {
                        // The file is already gone. Only when the SD card is also missing are the
                        // list cleared and the toast shown; otherwise the dialog closes with
                        // nothing changed.
                        if (!IOUtil.existSDCard()) {
                            List<PDF> pdfList1 = pdfAdapter.getPdfList();
                            if (pdfList1 != null) {
                                pdfList1.clear();
                            }
                            pdfAdapter.notifyDataSetChanged();
                            ivNoPDFRem.setVisibility(View.GONE);
                            btnHowExport.setVisibility(View.INVISIBLE);
                            Toast.makeText(PDFShowActivity.this, R.string.sdcardRem, PDF_SHOW_TIME).show();
                        }
                    }
                    
                }
            }).setNegativeButton(R.string.deleteCancel, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                }
            })
            .create().show();
    }

    
    /**
     * Registers the receiver before super.onStart; onStop pairs it with unregisterReceiver. The
     * FlurryAgent session started here is ended in onStop as well.
     */
    @Override
    protected void onStart() {
        // 注册广播
        sdCardMediaMountBroadCast = new SDCardMediaMountBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount broadcasts carry a file: URI as their data. An IntentFilter that has actions
        // but no data scheme does not match intents that carry data, so without this scheme the
        // receiver would never be called.
        filter.addDataScheme("file");
        registerReceiver(sdCardMediaMountBroadCast, filter);
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    
    /**
     * With no SD card it only hides the image and help button and toasts, leaving the list
     * untouched. Otherwise a new thread lists the save directory, keeps names ending in ".pdf"
     * (case-sensitive) and posts one of three UI updates to mHandler. Every call starts another
     * thread, including each mount broadcast.
     */
    private void initPDFList() {
        if (!IOUtil.existSDCard()) {
            ivNoPDFRem.setVisibility(View.GONE);
            btnHowExport.setVisibility(View.INVISIBLE);
            Toast.makeText(this, R.string.sdcardRem, PDF_SHOW_TIME).show();
        } else {
            new Thread() {
                public void run() {
                    String pdfPath = IOUtil.getPDFSavePath();
                    File dir = new File(pdfPath);
                    if (dir.exists()) {// 存在文件夹
                        File[] files = dir.listFiles(new FileFilter() {// 获取文件夹中的所有pdf文件
                                @Override
                                public boolean accept(File pathname) {
                                    return pathname.getName().endsWith(".pdf");
                                }
                            });
                        if (files.length != 0) {// 存在pdf文件
                            final List<PDF> pdfList = new ArrayList<PDF>();
                            PDF pdf;
                            for (File file : files) {
                                pdf = new PDF();
                                pdf.setName(file.getName());
                                pdf.setPath(file.getAbsolutePath());
                                // Last-modified time is stored as createDate, so a file that is
                                // rewritten later sorts as newer.
                                pdf.setCreateDate(file.lastModified()); // 以最后修改时间
                                pdfList.add(pdf);
                            }
                            // 对pdf按创建时间排序
                            Collections.sort(pdfList, new Comparator<PDF>() {
                                @Override
                                public int compare(PDF lhs, PDF rhs) {
                                    // Subtracting lhs from rhs orders newest first. For example,
                                    // lhs=100 and rhs=200 gives 100, which returns 1 and places
                                    // lhs after rhs. The long difference is reduced to its sign
                                    // instead of being cast to int, because a cast could drop the
                                    // high bits and flip the sign.
                                    long compare = rhs.createDate - lhs.createDate;
                                    return compare > 0 ? 1 : (compare < 0 ? -1 : 0);
                                }
                            });
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the main thread. setPdfList copies into the
                                    // adapter's existing list, so references already taken through
                                    // getPdfList see the new entries.
                                    pdfAdapter.setPdfList(pdfList);
                                    ivNoPDFRem.setVisibility(View.GONE);
                                    btnHowExport.setVisibility(View.INVISIBLE);
                                    pdfAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {// 存在文件夹但是没有pdf文件
                            // The directory exists but holds no PDF: show the image and help
                            // button and empty the list in place.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ivNoPDFRem.setVisibility(View.VISIBLE);
                                    btnHowExport.setVisibility(View.VISIBLE);
                                    List<PDF> pdfList = pdfAdapter.getPdfList();
                                    if (pdfList != null) {
                                        pdfList.clear();
                                    }
                                    pdfAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } else { // 文件夹都没有
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ivNoPDFRem.setVisibility(View.VISIBLE);
                                btnHowExport.setVisibility(View.VISIBLE);
                                List<PDF> pdfList = pdfAdapter.getPdfList();
                                if (pdfList != null) {
                                    pdfList.clear();
                                }
                                pdfAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }.start();
            
        }
    }

    @Override
    protected void onStop() {
        // 注销广播
        unregisterReceiver(sdCardMediaMountBroadCast);
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("nanoha", "onDestory PDFShowActivity");
        Util.unbindDrawables(findViewById(R.id.rootLayout));
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();
    }

    /**
     * Backs the ListView with a mutable list that the activity also edits directly through
     * getPdfList. Each such edit is followed by notifyDataSetChanged.
     */
    class PDFAdapter extends BaseAdapter {
        
        private Context context;
        private List<PDF> pdfList;
        private int layoutId;
        private LayoutInflater inflater;

        
        public PDFAdapter(Context context, int layoutId, List<PDF> pdfList) {
            super();
            this.context = context;
            this.layoutId = layoutId;
            this.pdfList = pdfList;
            inflater = LayoutInflater.from(this.context);
        }

        
        public List<PDF> getPdfList() {
            return pdfList;
        }

        
        /**
         * Keeps the existing list object and replaces its contents, so the list handed out by
         * getPdfList stays the same instance. When a list already exists, a null argument is
         * ignored and the old contents remain.
         */
        public void setPdfList(List<PDF> pdfList) {
            if (this.pdfList == null) {
                this.pdfList = pdfList;
            } else {
                if (pdfList != null) {
                    this.pdfList.clear();
                    this.pdfList.addAll(pdfList);
                }
            }
        }

        @Override
        public int getCount() {
            return pdfList.size();
        }

        @Override
        public Object getItem(int position) {
            return pdfList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because entries have no stable key.
            return position;
        }

        /**
         * Reuses convertView when one is supplied, then picks the row background from the list
         * size and the row's position before setting the title.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(layoutId, null);
            }
            int count = getCount();
            if (count == 1) { // 只有一条数据
                convertView.setBackgroundResource(R.drawable.setting_list1_bg_selector);
            } else if (count == 2) {
                if (position == 0) {
                    convertView.setBackgroundResource(R.drawable.setting_list6_no_down_bg_selector);
                } else {
                    convertView.setBackgroundResource(R.drawable.setting_list8_no_up_bg_selector);
                }
            } else {
                // With three or more rows, for example count 4, rows 0, 1, 2 and 3 get
                // list6_no_down, list7_up_down_no, list7_up_no_down and list8. So only row 1 gets
                // the up_down_no selector, and every other middle row gets up_no_down.
                if (position == 0) {
                    convertView.setBackgroundResource(R.drawable.setting_list6_no_down_bg_selector);
                } else if (position == 1) {
                    convertView.setBackgroundResource(R.drawable.setting_list7_up_down_no_bg_selector);
                } else if (position == count - 1) {
                    convertView.setBackgroundResource(R.drawable.setting_list8_bg_selector);
                } else {
                    convertView.setBackgroundResource(R.drawable.setting_list7_up_no_down_bg_selector);
                }
            }
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tvPDFTitle);
            PDF pdf = pdfList.get(position);
            String title = pdf.getName();
            tvTitle.setText(title);
            return convertView;
        }
        
    }

    /**
     * @description PDF实体
     */
    class PDF {
        
        private String name; // 名称
        private String path; // 存放路劲
        /**
         * Milliseconds taken from File.lastModified. The sort in initPDFList compares this field
         * in descending order.
         */
        private long createDate; // 创建日期

        
        public PDF() {
            super();
        }

        public PDF(String name, String path, long createDate) {
            super();
            this.name = name;
            this.path = path;
            this.createDate = createDate;
        }

        
        public String getName() {
            return name;
        }

        
        public void setName(String name) {
            this.name = name;
        }

        
        public String getPath() {
            return path;
        }

        
        public void setPath(String path) {
            this.path = path;
        }

        
        public long getCreateDate() {
            return createDate;
        }

        
        public void setCreateDate(long createDate) {
            this.createDate = createDate;
        }

        @Override
        public String toString() {
            return "PDF [name=" + name + ", path=" + path + ", createDate=" + createDate + "]";
        }
        
    }

    /**
     * @description SD卡媒体挂载广播器
     */
    class SDCardMediaMountBroadCast extends BroadcastReceiver {
        private static final String ACTION_SDCARD_MOUNT = "android.intent.action.MEDIA_MOUNTED";

        /**
         * Runs on the main thread, so touching views here is allowed. A mount event reruns the
         * directory scan. An unmount event clears the list in place and hides both the no-PDF
         * image and the help button. Actions are compared ignoring case, and an empty action is
         * ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!StringUtils.isEmpty(action)) {
                if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
                    // SD卡已挂载 
                    initPDFList();
                    
                } else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)) {
                    // SD卡已卸载
                    List<PDF> pdfList = pdfAdapter.getPdfList();
                    if (pdfList != null) {
                        pdfList.clear();
                    }
                    pdfAdapter.notifyDataSetChanged();
                    ivNoPDFRem.setVisibility(View.GONE);
                    btnHowExport.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
