/*
 * Drives MainActivity under Robolectric through its play area, options menu, exit dialogs, offer
 * wall and push registration. Tests that need the network call startServer to run StubServer on
 * port 80, and stopServer closes it after each test, so tests that never start it see every
 * request fail. Background work is awaited by polling in await, which then runs the main looper's
 * queued tasks. Dialog clicks likewise idle the looper before anything is asserted.
 */
package com.ralvorio.PlayFun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpServer;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Null unless this test started a server; a test that stops the server itself sets it back to
	 * null so stopServer does not stop it again.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	private void startServer() throws Exception {
		server = StubServer.start(80);
	}

	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls at most 100 times with 100 ms sleeps, about 10 s in all, then runs main-thread
		// tasks the background work posted before the final check.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	private static RelativeLayout playArea(MainActivity activity) {
		return activity.findViewById(R.id.relativelayout);
	}

	private static void touch(MainActivity activity, int action) {
		// Every touch happens at time 0 at x 300, y 400, with no meta state.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, action, 300, 400, 0));
	}

	/** Touches down and gives the picture that the added insect animates. */
	private static int insect(MainActivity activity) {
		touch(activity, MotionEvent.ACTION_DOWN);
		RelativeLayout area = playArea(activity);
		// The newest view is the last child; frame 0 of its animation was made from one drawable
		// resource, whose id tells which insect picture was used.
		AnimationDrawable frames = (AnimationDrawable) area.getChildAt(area.getChildCount() - 1).getBackground();
		return shadowOf(frames.getFrame(0)).getCreatedFromResId();
	}

	private static AlertDialog choose(MainActivity activity, int menuItem) {
		shadowOf(activity).clickMenuItem(menuItem);
		// Relies on the menu item having just shown a dialog; otherwise an older dialog, or null,
		// comes back.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idles the main looper so anything the click posted to the main thread has run before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void rated(boolean rated) {
		// commit writes synchronously, so the flag is stored before the next menu choice or launch
		// reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARED_MAIN, Context.MODE_PRIVATE)
				.edit().putBoolean(MainActivity.KEY_IF_RATING, rated).commit();
	}

	@Test
	public void launchShowsEmptyPlayAreaAndFetchesMoreApps() throws Exception {
		startServer();
		MainActivity activity = launch();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(0, playArea(activity).getChildCount());
		// Expects the stub server's list to hold two entries and waits until the background fetch
		// has published them.
		await(() -> activity.jf.books.size() == 2);
		// Without com.google.android.gsf there is no push registration.
		assertEquals("", GCMRegistrar.getRegistrationId(activity));
	}

	@Test
	public void touchDownAddsFallingInsectAndTouchesVibrate() {
		MainActivity activity = launch();
		touch(activity, MotionEvent.ACTION_DOWN);
		ImageView insect = (ImageView) playArea(activity).getChildAt(0);
		assertTrue(insect.getBackground() instanceof AnimationDrawable);
		Animation fall = insect.getAnimation();
		// The fall must last at least 7000 ms and less than 12000 ms, and the touch must vibrate
		// for 10 ms.
		assertTrue(fall.getDuration() >= 7000 && fall.getDuration() < 12000);
		assertEquals(10, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
		// A move adds no insect: the count stays at one.
		touch(activity, MotionEvent.ACTION_MOVE);
		assertEquals(1, playArea(activity).getChildCount());
	}

	@Test
	public void backKeyOpensMenuAndChosenInsectStaysUntilRandom() {
		MainActivity activity = launch();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("CHOICE ONE", shadowOf(activity).getOptionsMenu().findItem(2).getTitle());
		// Each of the nine grid positions is picked in turn; the dialog must close, and two
		// insects in a row must both use the picked picture, so the choice persists.
		for (int position = 0; position < 9; position++) {
			AlertDialog dialog = choose(activity, 2);
			// The dialog's custom view holds the grid as its first child.
			GridView grid = (GridView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
			shadowOf(grid).performItemClick(position);
			assertFalse(dialog.isShowing());
			int picture = (Integer) grid.getAdapter().getItem(position);
			assertEquals(picture, insect(activity));
			assertEquals(picture, insect(activity));
		}
		// Menu item 1 goes back to random pictures; if all 30 insects used one picture, the check
		// fails.
		shadowOf(activity).clickMenuItem(1);
		Set<Integer> pictures = new HashSet<Integer>();
		for (int i = 0; i < 30; i++) {
			pictures.add(insect(activity));
		}
		assertTrue(pictures.size() > 1);
	}

	@Test
	public void exitBeforeRatingAsksForRating() {
		MainActivity activity = launch();
		AlertDialog dialog = choose(activity, 3);
		assertEquals("Rate Me", shadowOf(dialog).getTitle());
		// Choosing to rate opens the market page and stores the rated flag, and the activity keeps
		// running.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.lan.screenspider", market.getDataString());
		assertTrue(activity.mShared.getBoolean(MainActivity.KEY_IF_RATING, false));
		assertFalse(activity.isFinishing());

		// Clearing the flag brings the rating dialog back, and its positive button finishes the
		// activity.
		rated(false);
		click(choose(activity, 3), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitAfterRatingShowsServersApps() throws Exception {
		startServer();
		rated(true);
		MainActivity activity = launch();
		await(() -> activity.jf.books.size() == 2);
		AlertDialog dialog = choose(activity, 3);
		// Builds the first row straight from the adapter to check its name and the icon drawn at
		// its left.
		TextView first = (TextView) dialog.getListView().getAdapter().getView(0, null, dialog.getListView());
		assertEquals("Ladybug Garden", first.getText().toString());
		assertNotNull(((BitmapDrawable) first.getCompoundDrawables()[0]).getBitmap());
		// Clicking the second row must open that entry's URL.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("market://details?id=com.example.spider", shadowOf(activity).getNextStartedActivity().getDataString());
		click(choose(activity, 3), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void serverDownOrNot200LeavesOnlyExit() throws Exception {
		// With no server running, httpGet gives null, so the offer list stays empty and exit still
		// finishes the activity.
		assertNull(new jifen_MyHttpGet("http://jifen.example/api/a.php?cid=003007").httpGet());
		rated(true);
		MainActivity activity = launch();
		AlertDialog dialog = choose(activity, 3);
		assertEquals(0, dialog.getListView().getAdapter().getCount());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		startServer();
		// With the server up, a missing picture answers 404, which httpGet also turns into null.
		assertNull(new jifen_MyHttpGet("http://jifen.example/pic/none.png").httpGet());
	}

	@Test
	public void pushIdIsMadeThenSentAndDroppedWhenServerIsDown() throws Exception {
		// With a package named com.google.android.gsf installed, launching must leave a
		// registration id in the stub's preferences.
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gsf);
		Context context = launch();
		String regId = GCMRegistrar.getRegistrationId(context);
		assertNotEquals("", regId);

		startServer();
		// A second launch with the server running must post the stored id, which StubServer
		// records in REGISTERED.
		launch();
		await(() -> StubServer.REGISTERED.contains(regId));
		server.stop(0);
		server = null;

		// With the server stopped, the test expects the next launch to clear the stored id.
		launch();
		await(() -> GCMRegistrar.getRegistrationId(context).isEmpty());
	}
}
