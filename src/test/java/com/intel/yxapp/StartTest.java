/*
 * Drives the app's cold start under Robolectric: each run builds MainActivity from a launcher
 * intent, follows it to the SplashActivity it starts, and runs the clock 5000 ms until the skip
 * label is shown. The tests then check each way the splash ends: skip, its own timer, a swipe, or
 * a tap on the topic image. A tap opens nothing, the lottery or a web page, depending on login and
 * the topic. The third test edits the server's shared splash topic under a lock on its data and
 * restores topic 402 in a finally block, so later splashes see it again.
 */
package com.intel.yxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.intel.yxapp.activities.MainActivity;
import com.intel.yxapp.activities.SplashActivity;
import com.intel.yxapp.activities.WebViewActivity;

/** The start: MainActivity as the launcher opens it, the splash over it, then the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startShowsTheSplashTopicThenTheMainScreen() throws Exception {
		AppRun.server();
		// An ACTION_MAIN/CATEGORY_LAUNCHER intent naming MainActivity makes the activity start as
		// it does from the home screen, so its own path to the splash is under test.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.intel.yxapp", MainActivity.class.getName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		SplashActivity splash = AppRun.next(main, SplashActivity.class);
		AppRun.settle();
		// At 5000 ms the skip label tv_jump must already be visible, the same stage that
		// splashWithTopic checks.
		AppRun.advance(5000);
		TextView skip = (TextView) splash.findViewById(R.id.tv_jump);
		assertEquals(View.VISIBLE, skip.getVisibility());
		System.out.println("splash: " + AppRun.texts(splash.getWindow().getDecorView()));
		AppRun.screenshot(splash, "splash");

		// Skip finishes the splash at once, with no clock advance before the isFinishing check.
		skip.performClick();
		assertTrue(splash.isFinishing());
		AppRun.settle();
		List<String> texts = AppRun.texts(main.getWindow().getDecorView());
		System.out.println("main screen: " + texts);
		System.out.println("screenshot: " + AppRun.screenshot(main, "start").getAbsolutePath());
		// The main screen counts as reached once its view tree holds the text 发现. The texts list
		// is the failure message, so a miss shows what was on screen.
		assertTrue(texts.toString(), texts.contains("发现"));
	}

	/**
	 * Settles once more after every test, so work a test leaves queued runs before the next test
	 * builds its activities.
	 */
	@After
	public void settle() {
		AppRun.settle();
	}

	@Test
	public void splashClosesAfterItsTimeOrBySwipe() {
		SplashActivity splash = splashWithTopic();
		// Worked numbers: the splash from splashWithTopic is already 5000 ms in. It is still open
		// at 9900 ms and finishing at 10000 ms.
		AppRun.advance(4900);
		assertFalse(splash.isFinishing());
		AppRun.advance(100);
		assertTrue(splash.isFinishing());

		splash = splashWithTopic();
		View image = splash.findViewById(R.id.iv_subject);
		// A drag along y=100 from x=10 to x=300 over the topic image: one down, three moves and an
		// up.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 100 },
				{ MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } }) {
			image.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 100, 0));
		}
		// The swipe does not finish the splash at once, but 1000 ms later it has, well before its
		// own timer would.
		assertFalse(splash.isFinishing());
		AppRun.advance(1000);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashTopicTapOpensItsPageOrForALoggedInUserTheLottery() throws Exception {
		SplashActivity splash = splashWithTopic();
		// Emptied first, so the null after the tap shows that the tap itself opened nothing.
		BrowseTest.drain();
		splash.findViewById(R.id.iv_subject).performClick();
		assertTrue(splash.isFinishing());
		assertNull(BrowseTest.drain());

		// With the seeded topic, a logged-in user's tap opens Lottery_Activity tagged from=Splash
		// instead of nothing.
		AppRun.login("lisi@example.com", "123456");
		Intent lottery = BrowseTest.opens(splashWithTopic().findViewById(R.id.iv_subject));
		assertEquals(Lottery_Activity.class.getName(), lottery.getComponent().getClassName());
		assertEquals("Splash", lottery.getStringExtra("from"));

		JSONObject topic = AppRun.server().data.splash;
		// Changes go under a lock on the server's data object, the same object the server works
		// from.
		synchronized (AppRun.server().data) {
			topic.put("subjectId", 403).put("subjectName", "物联网方案专题");
		}
		try {
			Intent page = BrowseTest.opens(splashWithTopic().findViewById(R.id.iv_subject));
			assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
			// getIntExtra falls back to 0, so a missing id fails here as 0 rather than 403.
			assertEquals(403, page.getIntExtra("id", 0));
			assertEquals("物联网方案专题", page.getStringExtra("name"));
			assertEquals("Splash", page.getStringExtra("from"));
		} finally {
			// Restores the seeded topic even when an assertion above failed, since later splashes
			// in this run share the same data.
			synchronized (AppRun.server().data) {
				topic.put("subjectId", 402).put("subjectName", "IoT Partner 摇一摇抽奖");
			}
		}
	}

	/** A fresh start's splash, 5 s in: its topic image and "跳过" shown. */
	private static SplashActivity splashWithTopic() {
		AppRun.server();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.intel.yxapp", MainActivity.class.getName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		SplashActivity splash = AppRun.next(main, SplashActivity.class);
		AppRun.settle();
		AppRun.advance(5000);
		// Fails here, not in the caller, if the splash has not reached its topic stage after 5000
		// ms.
		assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_jump).getVisibility());
		return splash;
	}
}
