/*
 * Sizes an ExpandableListView to its full content height so it can sit inside a ScrollView: every
 * group row is measured, plus every child row of each expanded group, and one divider is added
 * between each pair of rows.
 */
package com.galvivia.journie.android.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class Utility {
	/** Makes the list (inside a ScrollView) as tall as its groups and expanded children. */
	public static void setListViewHeightBasedOnChildren(ExpandableListView listView, ExpandableListAdapter adapter) {
		int height = 0;
		int rows = 0;
		for (int i = 0; i < adapter.getGroupCount(); i++, rows++) {
			boolean expanded = listView.isGroupExpanded(i);
			height += measure(adapter.getGroupView(i, expanded, null, listView));
			int children = expanded ? adapter.getChildrenCount(i) : 0;
			for (int j = 0; j < children; j++, rows++)
				height += measure(adapter.getChildView(i, j, j == children - 1, null, listView));
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. For example, 3 groups with one expanded to 2 children
		// counts 5 rows, so 4 divider heights are added; an empty adapter adds none.
		params.height = height + listView.getDividerHeight() * Math.max(rows - 1, 0);
		listView.setLayoutParams(params);
	}

	private static int measure(View item) {
		item.measure(0, 0);
		return item.getMeasuredHeight();
	}
}
