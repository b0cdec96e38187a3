/*
 * An activity that only shows the activity_obtain_city layout, with no other behaviour.
 */
package com.intel.yxapp.activities;

import android.app.Activity;
import android.os.Bundle;

import com.intel.yxapp.R;

public class ObtainCity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_obtain_city);

	}


}
