/*
 * Settings screen with two toggles saved through SharedPreTool, one under "auto_play" and one
 * under "gps", plus handlers for logging out and clearing search history. initElements reads the
 * stored values into the toggles before attaching listeners, so loading the saved state does not
 * write it back. The click flag follows the position toggle and is stored under "click" once, at
 * the end of initElements.
 */
package com.intel.yxapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.intel.yxapp.activities.MainActivity;
import com.intel.yxapp.utils.SharedPreTool;

public class Setting_Activity extends Activity {

	private ImageView iv_search;
	private ImageView iv_back;
	private TextView tv_title;
	private ToggleButton et_email;
	private ToggleButton tb_position;
	boolean ischeck = false;
	/**
	 * Mirrors the position toggle: set from the stored state here and flipped by its listener.
	 */
	private boolean click;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_);
		initElements();
	}

	private void initElements() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_title.setText("设置");
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setVisibility(View.INVISIBLE);

		et_email = (ToggleButton) findViewById(R.id.et_email);
		// Defaults to on when "auto_play" was never stored.
		et_email.setChecked(SharedPreTool.getBoolean(this, "auto_play",
				true));

		tb_position = (ToggleButton) findViewById(R.id.tb_position);
		// tb_position keeps its state under its own "gps" key, apart from et_email's
		// "auto_play". Its default depends on whether geographic collection is allowed.
		boolean canCollect = SharedPreTool.canCollectGeographicInformation(getApplicationContext());
		// When collection is allowed, a "gps" value that was never stored reads as on; otherwise
		// it reads as off.
		if (canCollect) {

			tb_position.setChecked(SharedPreTool.getBoolean(this, "gps",
					true));
			click = true;

		} else {
			tb_position.setChecked(SharedPreTool.getBoolean(this, "gps",
					false));

			click = false;
		}

		et_email.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreTool.setBoolean(Setting_Activity.this, "auto_play",
						isChecked);
			}
		});

		tb_position.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The new state is written before it is read back, so the branch below follows
				// isChecked.
				SharedPreTool.setBoolean(Setting_Activity.this, "gps",
						isChecked);

				if (SharedPreTool.getBoolean(Setting_Activity.this,
						"gps", false)) {

					// Only switching on records geographic permission. Switching off changes
					// nothing but the "gps" key.
					SharedPreTool
							.setGeographicInformation(getApplicationContext());
					// This sets the state the toggle already has. CompoundButton calls the
					// listener only on a change, so the call does not loop.
					tb_position.setChecked(SharedPreTool.getBoolean(
							Setting_Activity.this, "gps", true));
					click = true;
					Toast.makeText(getApplicationContext(), "GPS已开启",
							Toast.LENGTH_LONG).show();


				} else {
					tb_position.setChecked(SharedPreTool.getBoolean(
							Setting_Activity.this, "gps", false));

					click = false;					
					Toast.makeText(getApplicationContext(), "GPS已关闭",
							Toast.LENGTH_LONG).show();

				}
			}
		});
		// Stores click as set from the initial state. Later toggles change the field but reach
		// storage only when the screen is built again.
		SharedPreTool.setClickStatus(getApplicationContext(), "click", click);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.setting_, menu);
		// Returning false keeps the inflated menu from showing.
		return false;
	}

	/**
	 * When logged in, clears the login state, avatar and chat token, then opens MainActivity with
	 * "new" set to true. Otherwise it only shows a toast.
	 */
	public void dologout(View view) {
		if (SharedPreTool.isLogin(this)) {
			SharedPreTool.setNotLogin(this);
			SharedPreTool.setUserAvatar("", this);
			SharedPreTool.setUserChatToken("", this);
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("new", true);
			startActivity(intent);
		} else
			Toast.makeText(this, "您尚未登录", Toast.LENGTH_SHORT).show();
	}

	public void doClearSearchHistory(View view) {
		// The boolean from SharedPreTool.ClearHistory picks the success or failure toast.
		boolean result = SharedPreTool.ClearHistory(this);
		if (result)
			Toast.makeText(this, "搜索记录已清除", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, "搜索记录清除失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event closes the screen; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Closes the screen; its View parameter fits a layout onClick handler.
	 */
	public void dofinish(View view) {
		this.finish();
	}

}
