package com.intel.yxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.intel.yxapp.activities.MainActivity;
import com.intel.yxapp.activities.SplashActivity;

/** The start: MainActivity as the launcher opens it, the splash over it, then the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startShowsTheSplashTopicThenTheMainScreen() throws Exception {
		AppRun.server();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.intel.yxapp", MainActivity.class.getName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		SplashActivity splash = AppRun.next(main, SplashActivity.class);
		AppRun.settle();
		AppRun.advance(5000);
		TextView skip = (TextView) splash.findViewById(R.id.tv_jump);
		assertEquals(View.VISIBLE, skip.getVisibility());
		System.out.println("splash: " + AppRun.texts(splash.getWindow().getDecorView()));
		AppRun.screenshot(splash, "splash");

		skip.performClick();
		assertTrue(splash.isFinishing());
		AppRun.settle();
		List<String> texts = AppRun.texts(main.getWindow().getDecorView());
		System.out.println("main screen: " + texts);
		System.out.println("screenshot: " + AppRun.screenshot(main, "start").getAbsolutePath());
		assertTrue(texts.toString(), texts.contains("发现"));
	}
}
