/*
 * A GridView of six stretched columns built to sit in a scrolling parent. It measures tall enough
 * to show every row and ignores move events, so it never scrolls itself. A down event clears focus
 * before the normal handling.
 */
package com.galvivia.journie.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class HeartGridView extends GridView {

  public HeartGridView(final Context context, final AttributeSet attrs,
    final int defStyle) {
   super(context, attrs, defStyle);
   this.init();
  }

  private void init() {
   this.setNumColumns(6);
   this.setStretchMode(STRETCH_COLUMN_WIDTH);// 设置拉伸类型 2
   this.setFocusableInTouchMode(false);// 设置可以让GridView的条目点击而GridView没有焦点
  }

  public HeartGridView(final Context context, final AttributeSet attrs) {
   super(context, attrs);
   this.init();
  }

  public HeartGridView(final Context context) {
   super(context);
   this.init();
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
   // 当手指按在GridView上的时候，解决点击滚动问题
   boolean result;
   switch (ev.getAction()) {
   case MotionEvent.ACTION_DOWN:
    View selectedView = this.getSelectedView();
    if (selectedView != null) {
     // 清理选中的view的焦点
     selectedView.clearFocus();
    }
    // 清理Gridview的焦点
    this.clearFocus();
    result = super.onTouchEvent(ev);
    break;
   // Move events never reach GridView, so it neither scrolls nor tracks the drag; returning false
   // reports them as unhandled.
   case MotionEvent.ACTION_MOVE:
    result = false;
    break;
   case MotionEvent.ACTION_UP:
    result = super.onTouchEvent(ev);
    break;
   default:
    result = super.onTouchEvent(ev);
    break;
   }
   return result;
  }

  /**
   * AT_MOST with Integer.MAX_VALUE >> 2, the largest size a measure spec's 30 size bits can hold,
   * lets the grid take the full height of all its rows.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
   // 解决ScrollView中嵌套GirdView只显示一行的问题
   int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
     MeasureSpec.AT_MOST);
   super.onMeasure(widthMeasureSpec, expandSpec);
  }

  @Override
  protected void onDraw(Canvas canvas) {
   super.onDraw(canvas);
  }

 }
