/*
 * Drives the game activity under Robolectric. Each test stores a saved position in the app's
 * preferences, builds and shows the activity, and clicks board views and buttons. It then checks
 * the pictures drawn, the sounds played, the game-over dialog, the started intents and what a stop
 * saves. Board views carry their cell index as their id, so the screen can be read back into the
 * same 25-digit form the model saves and compared with it.
 */
package com.norranix.app.alquerque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlquerqueTest {
	/**
	 * Black on 0–11, 12 empty, white on 13–24.
	 */
	private static final String START = "2222222222220111111111111";
	private ActivityController<alquerque> controller;
	private alquerque activity;

	private SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(alquerque.PREFS_NAME, 0);
	}

	/**
	 * The position is written before the activity is built, so its creation loads it; null keeps
	 * whatever the preferences already hold.
	 */
	private void start(String saved) {
		if (saved != null)
			settings().edit().putString("curpos", saved).commit();
		controller = Robolectric.buildActivity(alquerque.class).create().start().resume().visible();
		activity = controller.get();
	}

	private static int picture(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The views on the board at a cell (or at any cell, for -1) that show the given picture. */
	private List<ImageView> shown(int cell, int drawable) {
		List<ImageView> found = new ArrayList<ImageView>();
		ViewGroup layout = activity.findViewById(R.id.layout_main);
		for (int i = 0; i < layout.getChildCount(); i++) {
			// This assumes every child of the board layout is an ImageView whose id is its cell
			// index.
			ImageView view = (ImageView) layout.getChildAt(i);
			if ((cell < 0 || view.getId() == cell) && picture(view) == drawable)
				found.add(view);
		}
		return found;
	}

	/** The pieces on screen, written as board.SaveBoard writes the model. */
	private String screen() {
		String cells = "";
		for (int i = 0; i < 25; i++)
			cells += shown(i, R.drawable.white).size() + 2 * shown(i, R.drawable.black).size();
		return cells;
	}

	private void tap(int cell, int drawable) {
		// This throws if no view at the cell shows that picture, so each tap also checks that the
		// piece or marker is there.
		shown(cell, drawable).get(0).performClick();
		idle();
	}

	private void press(int button) {
		activity.findViewById(button).performClick();
		idle();
	}

	private static void idle() {
		// Runs everything posted to the main thread, including work delayed by up to ten seconds,
		// before the test goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	private boolean played(int sound) {
		// Reads the activity's private sound pool by reflection and asks Robolectric whether that
		// resource was played through it.
		SoundPool pool = ReflectionHelpers.getField(activity, "soundPool");
		return shadowOf(pool).wasResourcePlayed(sound);
	}

	@Test
	public void startShowsTheStartPosition() {
		start(null);
		assertEquals(START, screen());
		assertEquals(R.drawable.soundon, picture(activity.findViewById(R.id.imgSound)));
	}

	@Test
	public void tappingAWhitePieceSelectsItAndShowsItsMoves() {
		start(null);
		tap(17, R.drawable.white);
		assertTrue(played(R.raw.sel));
		// Tapping 16 moves the selection away from 17, and the tap on the black piece at 7 leaves
		// it on 16.
		tap(16, R.drawable.white);
		tap(7, R.drawable.black);
		assertEquals(1, shown(16, R.drawable.whitesel).size());
		assertEquals(1, shown(17, R.drawable.white).size());
		// From the start, 16 has one move: the diagonal step to 12. Jumping 10 or 11 would land on
		// 4 or 6, and both hold black pieces.
		assertEquals(1, shown(-1, R.drawable.avamove).size());
		assertEquals(1, shown(12, R.drawable.avamove).size());
	}

	@Test
	public void aMoveIsAnsweredByTheComputer() {
		start(null);
		tap(17, R.drawable.white);
		tap(12, R.drawable.avamove);
		// White steps 17→12, then black at 7 jumps it and lands on 17.
		assertEquals("2222222022220111121111111", activity.mboard.SaveBoard());
		assertEquals(activity.mboard.SaveBoard(), screen());
	}

	@Test
	public void aLoopCaptureKeepsThePieceAndGetsOneReply() {
		start("0200020200021000000000002");
		tap(12, R.drawable.white);
		tap(12, R.drawable.avamove);
		// White's loop removes four black pieces and ends back on 12; the computer answers once,
		// moving 24 to 19.
		assertEquals("0000000000001000000200000", screen());
		start("1200020200020000000010222");
		tap(0, R.drawable.white);
		// Both loops round 1, 7, 11 and 5 start and end on 0, so two move markers share that cell.
		assertEquals(2, shown(0, R.drawable.avamove).size());
		tap(0, R.drawable.avamove);
		// Black replies with a single step, from 22 to 21.
		assertEquals("1000000000000000000012022", screen());
	}

	private void assertGameOver(int logo, int title, int text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(logo, picture(dialog.findViewById(R.id.about_logo)));
		assertEquals(activity.getString(title),
				((TextView) dialog.findViewById(R.id.about_title)).getText().toString());
		assertEquals(activity.getString(text),
				((TextView) dialog.findViewById(R.id.about_content)).getText().toString());
		// Confirming the dialog starts a new game, so the start position shows again.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(START, screen());
	}

	@Test
	public void theGameEndsWhenASideHasNoMove() {
		// White at 12 jumps 7 and lands on 2, which leaves black no piece.
		start("0000000200001000000000000");
		tap(12, R.drawable.white);
		tap(2, R.drawable.avamove);
		assertTrue(played(R.raw.win));
		assertGameOver(R.drawable.white, R.string.userwin, R.string.whitewin);
		// White steps 0→5, and black at 10 jumps it onto 0, which leaves white nothing.
		start("1000000000200000000000000");
		tap(0, R.drawable.white);
		tap(5, R.drawable.avamove);
		assertTrue(played(R.raw.fail));
		assertGameOver(R.drawable.black, R.string.pcwin, R.string.blackwin);
	}

	@Test
	public void newGameSetsTheStartAndShowsTheLoadedAd() {
		start("0000000200001000000000000");
		tap(12, R.drawable.white);
		InterstitialAd loaded = ReflectionHelpers.getField(activity, "interstitial");
		// New Game shows the ad loaded at start, which unloads it, and loads a new one in its
		// place.
		press(R.id.imgNew);
		assertEquals(START, screen());
		assertEquals(0, shown(-1, R.drawable.avamove).size() + shown(-1, R.drawable.whitesel).size());
		InterstitialAd next = ReflectionHelpers.getField(activity, "interstitial");
		assertFalse(loaded.isLoaded());
		assertNotSame(loaded, next);
		assertTrue(next.isLoaded());
	}

	@Test
	public void helpOpensTheRules() {
		start(null);
		press(R.id.imgHelp);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://en.wikipedia.org/wiki/Alquerque", intent.getDataString());
	}

	@Test
	public void theSoundButtonTurnsSoundOffAndOn() {
		start(null);
		press(R.id.imgSound);
		assertEquals(R.drawable.soundoff, picture(activity.findViewById(R.id.imgSound)));
		tap(17, R.drawable.white);
		// With sound off, selecting a piece plays nothing.
		assertFalse(played(R.raw.sel));
		press(R.id.imgSound);
		assertEquals(R.drawable.soundon, picture(activity.findViewById(R.id.imgSound)));
	}

	@Test
	public void removeAdsAsksToBuyAndStaysUnpaidWithNoStore() {
		start(null);
		press(R.id.imgDisAds);
		assertEquals(activity.getString(R.string.disable_ads), ShadowToast.getTextOfLatestToast());
		BillingProcessor bp = ReflectionHelpers.getField(activity, "bp");
		// With no store to complete the purchase, the item stays unpurchased.
		assertFalse(bp.isPurchased("remove_ads"));
	}

	@Test
	public void aStopKeepsThePositionAndTheSoundForTheNextStart() {
		// Stored before the start, so the activity begins with sound off.
		settings().edit().putBoolean("sound", false).commit();
		start("0000000200001000000000000");
		assertEquals("0000000200001000000000000", screen());
		assertEquals(R.drawable.soundoff, picture(activity.findViewById(R.id.imgSound)));
		press(R.id.imgSound);
		press(R.id.imgNew);
		// Stopping writes the current position and the sound setting to the preferences the next
		// start reads.
		controller.pause().stop();
		assertEquals(START, settings().getString("curpos", null));
		assertTrue(settings().getBoolean("sound", false));
	}
}
