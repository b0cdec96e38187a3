/*
 * Lets a fragment report itself to its host activity as the currently selected one.
 */
package com.intel.yxapp.utils;

/**告知父Activity当前选中的fragment*/
 public interface BackHandledInterface{
	void setSelectedFragment(BackHandledFragment selectedFragment);
	}
