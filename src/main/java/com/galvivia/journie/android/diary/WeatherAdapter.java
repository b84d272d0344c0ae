/*
 * Adapter for a horizontal strip of weather icons, one item per drawable id in the constructor's
 * array. getView shows each icon with a selection shading that is visible only on the item whose
 * position equals selectedPosition.
 */
package com.galvivia.journie.android.diary;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivia.journie.android.R;

public class WeatherAdapter extends BaseAdapter {

    int imgIds[];
    LayoutInflater inflater;
    Activity mActivity;

    public WeatherAdapter(Activity activity, int imgIds[]) {
        this.mActivity = activity;
        this.imgIds = imgIds;
        inflater = LayoutInflater.from(mActivity);
    }

    /**
     * Defaults to 1, so the second icon is highlighted until setSelectPosition is called; a value
     * outside 0 to count-1 highlights nothing.
     */
    int selectedPosition = 1;

    /**
     * Only stores the index; shown items change only when getView runs for them again.
     */
    public void setSelectPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectPosition() {
        return this.selectedPosition;
    }

    @Override
    public int getCount() {
        return this.imgIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable id boxed as an Integer.
        return this.imgIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.horizontal_weather_item, null);
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.ivColor);
        ImageView ivBg = (ImageView) convertView.findViewById(R.id.ivColorBg);
        iv.setBackgroundResource(this.imgIds[position]);
        ivBg.setBackgroundResource(R.drawable.diary_icon_select_shading);
        // Both branches set visibility because a recycled view may carry the previous item's
        // state.
        if (position == selectedPosition) {
            ivBg.setVisibility(View.VISIBLE);
        } else {
            ivBg.setVisibility(View.INVISIBLE);
        }

        TextView tvFilterName = (TextView) convertView.findViewById(R.id.tvFilterName);
        // The item layout's text label is always hidden here.
        tvFilterName.setVisibility(View.GONE);
        return convertView;
    }
}
