/*
 * Lets the user draw on a PaintView with a toolbar of pen width, color, eraser, undo and clear
 * controls, then saves the drawing as a PNG and hands its path back to the calling activity.
 * onCreate inflates the layout, findViews looks up every control, and addClickListeners attaches
 * handlers, so findViews must run before addClickListeners or the listeners would be set on null
 * fields. The pen-width and color panels take turns: opening one hides the other and switches the
 * eraser off. The saved path is kept in paintUri, which is set on save and carried across activity
 * recreation through the instance-state bundle.
 */
package com.galvivia.journie.android.paint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.util.Util;
import com.galvivia.journie.android.widget.PaintView;

import java.util.UUID;

public class PaintActivity extends BaseActivity {
    /**
     * Bundle key for paintUri; the save handler writes the result extra under the same literal
     * string.
     */
    private static final String PAINT_URI = "paintUri";
    // 配置參數
    private int configColor;
    private int configWidth;

    /**
     * The intent that started this activity, reused as the result intent so the caller receives
     * paintUri in it.
     */
    Intent mIntent;

    /**
     * Path returned by PaintView.savePic; null until a save succeeds.
     */
    private String paintUri;

    // 繪圖相關控件
    PaintView mPaintView;
    Button btnPaint;// 繪圖模式
    LinearLayout paintLayout;
    SeekBar paintSeekBar;
    Button btnEraser;// 擦除
    Button btnClear;// 清除
    Button btnColor;// 顏色
    Button btnTopSave;// 保存
    Button btnTopCancel;// 取消
    Button btnCancel; // 還原
    LinearLayout colorLayout;
    Gallery colorGallery;
    ColorAdapter colorAdapter;
    ImageView ivArrowLeft;
    ImageView ivArrowRight;
    /**
     * Mirrors the state last passed to PaintView.setEraserAble; the pen and color buttons reset it
     * to false.
     */
    boolean isAbleEraser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.moments_hand_paint);
        mIntent = getIntent();
        findViews();
        addClickListeners();
        // The path is also restored in onRestoreInstanceState; reading it here makes it available
        // as soon as onCreate returns.
        if (savedInstanceState != null) {
            paintUri = savedInstanceState.getString(PAINT_URI);
        }
    }

    /**
     * 獲取需要顯示的控制項
     */
    private void findViews() {
        btnTopSave = (Button)findViewById(R.id.btnSave);
        btnTopCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel = (Button)findViewById(R.id.ivCancel);
        btnClear = (Button)findViewById(R.id.ivDelete);
        btnColor = (Button)findViewById(R.id.ivColor);
        btnEraser = (Button)findViewById(R.id.ivEraser);
        mPaintView = (PaintView)findViewById(R.id.pvCanvas);

        btnPaint = (Button)findViewById(R.id.ivPaint);
        paintLayout = (LinearLayout)findViewById(R.id.paintLayout);
        paintSeekBar = (SeekBar)paintLayout.findViewById(R.id.sbPaintSize);
        // Progress 0..17 maps to stroke widths 8..25 through the +8 offset in the seek bar
        // listener, so progress 4 matches width 12; no width is pushed to the view until the user
        // releases the bar.
        paintSeekBar.setMax(17);
        paintSeekBar.setProgress(4);

        colorLayout = (LinearLayout)findViewById(R.id.colorLayout);
        colorGallery = (Gallery)findViewById(R.id.colorGallery);
        // Holds 24 swatches in order, so gallery position n corresponds to the color resource
        // named color_ followed by n+1 padded to two digits.
        colorAdapter = new ColorAdapter(this, getImgIds());
        colorGallery.setAdapter(colorAdapter);
        ivArrowLeft = (ImageView)findViewById(R.id.ivColorLeft);
        ivArrowRight = (ImageView)findViewById(R.id.ivColorRight);
    }

    private int[] getImgIds() {
        return new int[] {
                R.drawable.color_01, R.drawable.color_02, R.drawable.color_03, R.drawable.color_04, R.drawable.color_05, R.drawable.color_06,
                R.drawable.color_07, R.drawable.color_08, R.drawable.color_09, R.drawable.color_10, R.drawable.color_11, R.drawable.color_12,
                R.drawable.color_13, R.drawable.color_14, R.drawable.color_15, R.drawable.color_16, R.drawable.color_17, R.drawable.color_18,
                R.drawable.color_19, R.drawable.color_20, R.drawable.color_21, R.drawable.color_22, R.drawable.color_23, R.drawable.color_24
        };
    }

    private void addClickListeners() {

        // 保存
        btnTopSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A random UUID gives each save a new file name, so earlier drawings are not
                // overwritten.
                String fileName = UUID.randomUUID().toString() + ".png";
                paintUri = mPaintView.savePic(mPaintView, fileName);
                // A null path means the save failed; a toast is shown and the activity stays open
                // so the drawing is not lost.
                if (paintUri == null) {
                    Toast.makeText(PaintActivity.this, R.string.sdcardRem, 3000).show();
                    return;
                }
                mIntent.putExtra("paintUri", paintUri);
                setResult(RESULT_OK, mIntent);
                finish();
                // Build.VERSION.SDK is a string and is parsed here; overridePendingTransition only
                // exists from API level 5, and it must follow finish to replace the closing
                // animation.
                if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }
        });

        // 取消并返回上一頁
        btnTopCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No result intent is set, so the caller gets RESULT_CANCELED with no paintUri.
                setResult(RESULT_CANCELED);
                finish();
                if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }
        });

        // 還原上一步
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                colorLayout.setVisibility(View.GONE);
                paintLayout.setVisibility(View.GONE);
                // Color and width are read before undo and applied again after it, so the user's
                // current pen settings survive whatever undo does to the view's paint.
                configColor = mPaintView.getStrokeColor();
                configWidth = mPaintView.getStrokeWidth();
                mPaintView.undo();
                mPaintView.setStrokeWidth(configWidth);
                mPaintView.setPaintColor(configColor);
            }
        });

        // 清除圖畫
        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The clear only runs from the positive button; the negative button does nothing
                // and simply closes the dialog.
                new AlertDialog.Builder(
                        PaintActivity.this)
                        .setMessage(R.string.remClearScreen)
                        .setPositiveButton(R.string.deleteOK, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                colorLayout.setVisibility(View.GONE);
                                paintLayout.setVisibility(View.GONE);
                                // Both panels are closed above, so their toolbar icons go back to
                                // the non-highlighted images.
                                btnColor.setBackgroundResource(R.drawable.handwriting_color);
                                btnPaint.setBackgroundResource(R.drawable.doodling_pen);
                                configColor = mPaintView.getStrokeColor();
                                configWidth = mPaintView.getStrokeWidth();
                                mPaintView.clear();
                                mPaintView.setStrokeWidth(configWidth);
                                mPaintView.setPaintColor(configColor);
                            }
                        })
                        .setNegativeButton(R.string.deleteCancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                /* User clicked Cancel */
                            }
                        }).show();
            }
        });

        // 彩筆寬度
        btnPaint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                colorLayout.setVisibility(View.GONE);
                btnColor.setBackgroundResource(R.drawable.handwriting_color);
                btnEraser.setBackgroundResource(R.drawable.doodling_eraser);
                // Choosing the pen leaves eraser mode, and setEraserAble is only called when the
                // eraser was actually on.
                if (isAbleEraser) {
                    isAbleEraser = false;
                    mPaintView.setEraserAble(isAbleEraser);
                }
                // The button toggles the width panel and swaps its icon between highlighted and
                // plain to match.
                if (View.GONE == paintLayout.getVisibility()) {
                    paintLayout.setVisibility(View.VISIBLE);
                    btnPaint.setBackgroundResource(R.drawable.doodling_pen_hl);
                } else {
                    paintLayout.setVisibility(View.GONE);
                    btnPaint.setBackgroundResource(R.drawable.doodling_pen);
                }
            }
        });

        // 選擇顏色
        btnColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                paintLayout.setVisibility(View.GONE);
                btnPaint.setBackgroundResource(R.drawable.doodling_pen);
                btnEraser.setBackgroundResource(R.drawable.doodling_eraser);
                // Same eraser reset as the pen button, so a picked color is never applied while
                // erasing.
                if (isAbleEraser) {
                    isAbleEraser = false;
                    mPaintView.setEraserAble(isAbleEraser);
                }
                if (View.GONE == colorLayout.getVisibility()) {
                    colorLayout.setVisibility(View.VISIBLE);
                    btnColor.setBackgroundResource(R.drawable.handwriting_color_hl);
                } else {
                    colorLayout.setVisibility(View.GONE);
                    btnColor.setBackgroundResource(R.drawable.handwriting_color);
                }
            }
        });

        // 橡皮檫
        btnEraser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                colorLayout.setVisibility(View.GONE);
                paintLayout.setVisibility(View.GONE);
                // The eraser toggles on each press, and the flag is pushed to the view before the
                // icon is updated.
                isAbleEraser = !isAbleEraser;
                mPaintView.setEraserAble(isAbleEraser);
                if (isAbleEraser) {
                    btnEraser.setBackgroundResource(R.drawable.doodling_eraser_hl);
                } else {
                    btnEraser.setBackgroundResource(R.drawable.doodling_eraser);
                }
            }
        });

        // 切換顏色選擇特效
        colorGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is only told to redraw when the selection moves, which avoids a full
                // refresh on repeated events for the same item.
                if (position >= 0) {
                    if (position != colorAdapter.getSelectPosition()) {
                        colorAdapter.setSelectPosition(position);
                        colorAdapter.notifyDataSetChanged();
                    }
                }
                // arrow visibility
                if (colorGallery.getFirstVisiblePosition() == 0) {
                    ivArrowLeft.setVisibility(View.INVISIBLE);
                } else {
                    ivArrowLeft.setVisibility(View.VISIBLE);
                }

                if (colorGallery.getLastVisiblePosition() == colorAdapter.getCount() - 1) {
                    ivArrowRight.setVisibility(View.INVISIBLE);
                } else {
                    ivArrowRight.setVisibility(View.VISIBLE);
                }
                // Builds the color resource name from the position: position 0 gives color_01 and
                // position 11 gives color_12, padded below 10 to match the two-digit names.
                String key = "color_";
                if (position + 1 > 9) {
                    key += (position + 1);
                } else {
                    key += "0" + (position + 1);
                }
                mPaintView.setPaintColor(getResources().getColor(getColorByName(key)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // SeekBar & Size Tips
        paintSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Kept as a listener field, so it holds the last released progress between drags.
            int size = 0;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                size = seekBar.getProgress();
                Log.i("size", String.valueOf(size));
                seekBar.setProgress(size);
                // Adds 8 to the progress to get the stroke width: progress 0 gives 8 and progress
                // 17 gives 25.
                mPaintView.setStrokeWidth(size + 8);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    /**
     * Looks up a static field of R.color by name through reflection and parses its value as the
     * resource id; any failure, such as a missing field, is printed and 0 is returned.
     */
    protected int getColorByName(String key) {
        int id = 0;
        try {
            id = Integer.parseInt(R.color.class.getField(key).get(null).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key falls through to default, so the activity's key handling is left to the
        // superclass.
        switch (event.getKeyCode()) {
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The view's bitmap cache is released before the superclass teardown.
        if (mPaintView != null) {
            mPaintView.clearBitmapCache();
        }
        super.onDestroy();
        Log.v("nanoha", "onDestory PaintActivity");
        // After the superclass runs, drawables under the root layout are unbound and a garbage
        // collection is requested to free the bitmap memory sooner.
        Util.unbindDrawables(findViewById(R.id.rootLayout));
        System.gc();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The path is stored before calling super, so the bundle has it when the state is saved.
        outState.putString(PAINT_URI, paintUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the path saved in onSaveInstanceState; the bundle here is never null because
        // this callback only runs when there is saved state.
        paintUri = savedInstanceState.getString(PAINT_URI);
        super.onRestoreInstanceState(savedInstanceState);
    }
}
