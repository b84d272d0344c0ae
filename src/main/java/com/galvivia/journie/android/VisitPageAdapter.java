/*
 * Supplies the pages of a ViewPager, one per entry of imgIds, each inflated from layoutId with a
 * background image and two captions. Images come from the current skin's resources when ThemeUtil
 * provides a skin context. Once setLogo is called, page 0 can show a logo bitmap instead. setLogo
 * calls notifyDataSetChanged, and because getItemPosition answers POSITION_NONE, the pager
 * rebuilds every page through instantiateItem.
 */
package com.galvivia.journie.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivia.journie.android.theme.ThemeUtil;

public class VisitPageAdapter extends PagerAdapter {

			Context context;
			int layoutId;
			int[] imgIds;
			LayoutInflater inflater;
			Typeface defaultTypeface;

			public VisitPageAdapter(Context context, int layoutId, int[] imgIds) {
																				this.context = context;
																				this.layoutId = layoutId;
																				this.imgIds = imgIds;
																				inflater = LayoutInflater.from(this.context);
																				// The custom font is loaded from assets once per
																				// adapter and reused for the captions of every page
																				// after the first.
																				defaultTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/snFontP2.TTF");
																				
																				// 获取皮肤包的resource信息.
																				Context skinContext = ThemeUtil.getSkinContext(context);
																				if (skinContext != null) {
																																					// With a skin context, the ids in imgIds are looked
																																					// up in the skin package's resources instead of the
																																					// app's.
																																					res = skinContext.getResources();
																				} else {
																																					res = context.getResources();
																				}
							}

							private Bitmap logo; 

							private Resources res;

							@Override
							public void destroyItem(View container, int position, Object object) {
																				((ViewPager) container).removeView((View) object);
							}

							@Override
							public void finishUpdate(View container) {

							}

							@Override
							public int getCount() {
																				return imgIds.length;
							}

							@Override
							public Object instantiateItem(View container, int position) {
																				// Inflated without a parent; the view itself is
																				// returned as the page key, which isViewFromObject
																				// and destroyItem rely on.
																				View view = inflater.inflate(layoutId, null);
																				ImageView iv = (ImageView) view.findViewById(R.id.visit_page_iv);
																				// Page1 显示logo
																				if (logo != null && position == 0) {
																					iv.setBackgroundDrawable(new BitmapDrawable(logo));
																				} else {
																					/* keep silent when resource not found in theme package */
																					try {
																						// A missing resource is swallowed and the page keeps
																						// the layout's default background.
																						iv.setBackgroundDrawable(res.getDrawable(imgIds[position]));
																					} catch (Resources.NotFoundException e) {
																					}
																				}
																				TextView tv = (TextView) view.findViewById(R.id.visit_page_tv);
																				TextView tvUp = (TextView) view.findViewById(R.id.visit_page_tv_top);
																				// Captions are offset by one because page 0 has
																				// none: page 1 uses strIds[0] and upStrIds[0], and
																				// page 3 uses index 2. So imgIds can hold at most
																				// four entries before the caption lookup runs past
																				// the three-entry arrays.
																				if (position != 0) {
																																					tv.setText(strIds[position - 1]);
																																					tvUp.setText(upStrIds[position - 1]);
																																					tv.setTypeface(defaultTypeface);
																																					tvUp.setTypeface(defaultTypeface);
																				} else {
																																					tv.setText("");
																																					tvUp.setText("");
																				}
																				((ViewPager) container).addView(view, 0);
																				return view;
							}

							@Override
							public boolean isViewFromObject(View view, Object obj) {
																				// Identity comparison works because instantiateItem
																				// returns the inflated view itself as the key.
																				return view == (View) obj;
							}

							@Override
							public int getItemPosition(Object object) {
																				// Pages are rebuilt on refresh so page 0 can pick up
																				// the logo.
																				return POSITION_NONE;
							}

							@Override
							public void restoreState(Parcelable paramParcelable,
																				ClassLoader paramClassLoader) {

							}

							@Override
							public Parcelable saveState() {
																				// No state is saved, so restoreState has nothing to
																				// restore.
																				return null;
							}

							@Override
							public void startUpdate(View container) {

							}

							/**
							 * Caption ids for pages 1 to 3 in page order; this array and upStrIds
							 * must stay the same length.
							 */
							int[] strIds = { R.string.visit_page_info_1,
																								R.string.visit_page_info_2,
																								R.string.visit_page_info_3};
							int[] upStrIds = { R.string.moments_advertise_page_1_up,
																										R.string.moments_advertise_page_2_up,
																										R.string.moments_advertise_page_3_up };

							/**
							 * Stores the bitmap and notifies the pager so page 0 is rebuilt with
							 * it; passing null makes page 0 fall back to imgIds[0].
							 */
							public void setLogo(Bitmap bmp) {
																				logo = bmp;
																				notifyDataSetChanged();
							}

public interface OnThemeReplaceListener{
public Bitmap onThemeReplace();
}

}
