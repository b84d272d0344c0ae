/*
 * Adapter for a horizontal strip of paper thumbnails. Each string is a drawable name, resolved
 * through PaperHelper and shown in a layout inflated from layoutId. A selection marker is shown
 * only at the selected position, which starts at 0. Selection is held here and changed through
 * setSelectPosition, and the strip shows the change after the next refresh.
 */
package com.galvivia.journie.android.diary;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvivia.journie.android.R;

import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter {
    Activity mActivity;
    LayoutInflater inflater;
    int layoutId;
    List<String> imgIds;
    int selectedPosition = 0;

    public HorizontalListViewAdapter(Activity context, List<String> imgIds, int layoutId) {
        this.mActivity = context;
        this.imgIds = imgIds;
        this.layoutId = layoutId;
        inflater = LayoutInflater.from(mActivity);
    }

    public void setSelectPosition(int position) {
        this.selectedPosition = position;
    }

    public int getSelectPosition() {
        return selectedPosition;
    }

    public List<String> getImgIds() {
        return imgIds;
    }

    public void setImgIds(List<String> imgIds) {
        // Ignores null and the list already held. Otherwise the first list is adopted and later
        // ones are copied into the held list, so getImgIds keeps returning the same object.
        if (imgIds != null && imgIds != this.imgIds) {
            if (this.imgIds == null) {
                this.imgIds = imgIds;
            } else {
                this.imgIds.clear();
                this.imgIds.addAll(imgIds);
            }
        }
    }

    public int getCount() {
        return imgIds.size();
    }

    public Object getItem(int position) {
        return imgIds.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null);
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.ivPaperItem);
        ImageView ivBg = (ImageView) convertView.findViewById(R.id.ivPaperSelect);
        iv.setImageResource(PaperHelper.getPaperIdByPaperName(imgIds.get(position)));
        ivBg.setBackgroundResource(R.drawable.item_select_on);
        // Visibility is set in both branches because a recycled row may have shown the marker for
        // another position.
        if (position == selectedPosition) {
            ivBg.setVisibility(View.VISIBLE);
        } else {
            ivBg.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
