/*
 * Adds no behaviour to XListView; it only passes the layout constructor arguments through.
 */
package com.intel.yxapp.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same pull-to-refresh / load-more list as XListView.
 */
public class MyXListView extends XListView {

	public MyXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
