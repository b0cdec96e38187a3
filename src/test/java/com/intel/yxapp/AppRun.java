/*
 * Helpers that let the Robolectric tests drive the app the way a user would. server() starts one
 * StandInServer per class loader, points the yxapp.server system property at it, and registers a
 * listener that counts Volley requests in flight. settle and waitFor spin the paused main looper
 * until those requests' callbacks have run. next, start and login walk from screen to screen.
 * texts, text, type, screenshot and back read or hand over screen state. The server and the
 * counter are static and shared by every test in the class loader. settle returns at once if
 * server() has never registered its listener.
 */
package com.intel.yxapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.widget.EditText;

import org.robolectric.shadows.ShadowToast;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;
import com.intel.yxapp.activities.LoginActivity;
import com.intel.yxapp.activities.MainActivity;
import com.intel.yxapp.activities.SplashActivity;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.VolleyUtils;

import standin.StandInServer;

/** Test support: the stand-in server, waiting on the main looper, following started activities. */
public final class AppRun {
	/**
	 * Null until the first server() call, then reused by every later test in this class loader.
	 */
	private static StandInServer server;
	/**
	 * Queued minus finished requests. Volley raises REQUEST_FINISHED after the reply has been
	 * delivered, so zero means every callback has already run.
	 */
	private static final AtomicInteger inFlight = new AtomicInteger();

	/** The stand-in server of this class loader, with yxapp.server pointing at it. */
	public static synchronized StandInServer server() {
		if (server == null) {
			server = StandInServer.start();
			// counts the app's requests from queued to delivered, for settle()
			VolleyUtils.getRequestQueue(RuntimeEnvironment.getApplication()).addRequestEventListener(
					(request, event) -> {
						if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
							inFlight.incrementAndGet();
						} else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
							inFlight.decrementAndGet();
						}
					});
		}
		// The property is set on every call, not just the first, so that answering() can point it
		// back here after its temporary server.
		System.setProperty("yxapp.server", server.url());
		return server;
	}

	/** Runs the step with yxapp.server at a server that answers every call with this body. */
	public static void answering(String body, Runnable step) throws IOException {
		// Port 0 lets the system pick a free port, which is read back from getAddress once the
		// server has started.
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", ex -> {
			byte[] out = body.getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, not the character count. For example, a body of
			// two Chinese characters is sent as 6 bytes.
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		other.start();
		System.setProperty("yxapp.server", "http://127.0.0.1:" + other.getAddress().getPort());
		try {
			step.run();
		} finally {
			// This runs in finally, so even a failing step stops the temporary server and server()
			// restores the property for later steps.
			other.stop(0);
			server();
		}
	}

	/** Waits until every request the app made has been answered and its callback has run. */
	public static void settle() {
		waitFor("the app's requests", () -> inFlight.get() == 0);
	}

	/** Lets the main thread's clock run on (the app's timers). */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds (network answers arrive on other threads). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The wait gives up after 20 seconds and reports what it was waiting for.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// idle runs everything posted to the main looper, including replies Volley delivered
			// from its own threads, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// A short sleep lets the network threads make progress between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity that {@code from} started, waited for, checked and created. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		final Intent[] started = new Intent[1];
		waitFor("an activity started from " + from.getClass().getSimpleName(),
				() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!type.getName().equals(started[0].getComponent().getClassName())) {
			throw new AssertionError("started " + started[0].getComponent().getClassName());
		}
		// setup takes the new activity through create, start and resume, so its views exist when
		// it is returned.
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** The app's start: MainActivity as the launcher opens it, with its splash run to the end. */
	public static MainActivity start() {
		server();
		// The launcher's action and category, with the component set explicitly, reproduce how the
		// home screen opens MainActivity.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.intel.yxapp", MainActivity.class.getName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		SplashActivity splash = next(main, SplashActivity.class);
		// The first settle lets the splash's requests finish before its clock is moved on.
		settle();
		// The clock is moved 10 seconds in two steps, and the splash must be finishing by then.
		advance(5000);
		advance(5000);
		if (!splash.isFinishing()) {
			throw new AssertionError("the splash did not close");
		}
		// A second settle waits for any requests started while the splash was closing.
		settle();
		return main;
	}

	/** Logs in through the login screen (LoginActivity), as a user does; returns that screen. */
	public static LoginActivity login(String account, String password) {
		server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.et_email)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.bt_regorlogin).performClick();
		// settle waits for the login request's reply. If the account is still not logged in
		// afterwards, the assertion quotes the latest toast, which shows the app's own reason.
		settle();
		if (!SharedPreTool.isLogin(login)) {
			throw new AssertionError("not logged in: " + ShadowToast.getTextOfLatestToast());
		}
		return login;
	}

	/** The texts of the visible text views under a view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// GONE and INVISIBLE views are both skipped, together with everything beneath them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Text views with empty text add nothing, so blank labels do not appear in the list.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static File screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 480 by 800 before drawing, so the PNG
		// is always that size whatever the emulated screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file is written under target relative to the working directory, and mkdirs creates
		// that folder if it is missing.
		File file = new File("target", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Hands a finished screen's result back to the screen that started it. */
	public static void back(Activity parent, Activity child) {
		// The child must already be finishing. The assertion's message is the latest toast, which
		// explains why it is not.
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), child.isFinishing());
		// The child's own starting intent is passed so the parent's onActivityResult matches it
		// with the request it started.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}
}
