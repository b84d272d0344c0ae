/*
 * Wheel contract where items are built as views that can reuse a convertView. It also supplies an
 * empty item view and registers data-set observers for change notices.
 */
package com.galvivia.journie.android.wheeladapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();
    
    View getItem(int index, View convertView, ViewGroup parent);
    
    View getEmptyItem(View convertView, ViewGroup parent);
    
    void registerDataSetObserver(DataSetObserver observer);
    
    void unregisterDataSetObserver(DataSetObserver observer);
}
