/*
 * Shows the score rules layout and closes either on the first back press or through dofinish.
 */
package com.intel.yxapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

public class ScoreRuleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_rule);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.score_rule, menu);
		// Returning false keeps the inflated menu from showing.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event closes the screen; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	public void dofinish(View view){
		this.finish();
	}
}
