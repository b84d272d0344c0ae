/*
 * Text wheel contract: an item count, the string at each index, and a maximum length.
 */
package com.galvivia.journie.android.wheeladapter;

public interface WheelAdapter {
    int getItemsCount();
    
    String getItem(int index);
    
    int getMaximumLength();
}
