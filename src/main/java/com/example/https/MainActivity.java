/*
 * Minimal activity that shows the activit_reg layout and inflates the main menu into the action
 * bar, returning true so that the menu is displayed.
 */
package com.example.https;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.intel.yxapp.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activit_reg);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
