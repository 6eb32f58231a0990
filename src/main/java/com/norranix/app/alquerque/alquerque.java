/*
 * Runs a five-by-five Alquerque game screen whose state lives in a board object: a 25-cell field
 * array indexed row*5+column, with 0 for empty, 1 for white and 2 for black, saved as a digit
 * string in shared preferences. Each redraw rebuilds the piece views and gives every view an id
 * equal to its cell index. Tapping a user piece shows target markers, and tapping a marker applies
 * the move to the board and animates it step by step. When that animation chain ends, the opposing
 * reply is searched for, applied and animated the same way. Sounds, an interstitial ad and an
 * ad-removal purchase sit alongside the game.
 */
package com.norranix.app.alquerque;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class alquerque extends Activity implements
		BillingProcessor.IBillingHandler, View.OnClickListener {
	
	public static final String PREFS_NAME = "ALSettings";
	Context cntx;
	boolean sound = true;
	board mboard;
	ai mai;
	int cellsize;
	DisplayMetrics metrics;
	/**
	 * Piece value the user moves; the opponent is derived as the other of 1 and 2 wherever needed.
	 */
	int userfigure = 1;
	/**
	 * Horizontal offset that centres the board, set by DefineCellSize when the screen is wider
	 * than tall and left at 0 otherwise.
	 */
	int leftmargin = 0;
	/**
	 * View of the currently selected piece, restored to its plain image when another piece is
	 * picked.
	 */
	ImageView prevuserfig = null;
	/**
	 * Each inner list is one move as a cell path: the first entry is the start, the last is the
	 * final cell, and each consecutive pair is one step.
	 */
	List<List<Integer>> AvaiableMoves; // доступные ходы игрока
	/**
	 * Marker views currently on the layout; a tap counts as a move target only if its view is in
	 * this list.
	 */
	List<ImageView> avamoves = new ArrayList<ImageView>();
	/**
	 * Start cell of the markers shown, used to pick the matching move when a marker is tapped; -1
	 * until a piece is selected.
	 */
	int movefrom = -1;
	/**
	 * True while a step's translate animation runs, and onClick ignores every tap while it is set.
	 */
	boolean doanimation;
	Typeface tf;
	public static final int SOUND_SEL = 1;
	public static final int SOUND_MOVE = 2;
	public static final int SOUND_WIN = 3;
	public static final int SOUND_LOSE = 4;
	private SoundPool soundPool;
	/**
	 * Maps each SOUND_* constant to the sample id that SoundPool.load returned.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	private InterstitialAd interstitial;

	private BillingProcessor bp;
	private String adsitemid = "remove_ads";
	private Boolean purchased = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		cntx = this;
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Locks portrait when the longer screen side is at most 800 px, for example 800x480; a
		// 1280x800 screen is not locked.
		if (metrics.widthPixels > metrics.heightPixels
				&& metrics.widthPixels <= 800
				|| metrics.widthPixels < metrics.heightPixels
				&& metrics.heightPixels <= 800)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main);

		mboard = new board();
		mai = new ai();

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		sound = settings.getBoolean("sound", true);
		if (sound)
			((ImageView) findViewById(R.id.imgSound))
					.setImageResource(R.drawable.soundon);
		else
			((ImageView) findViewById(R.id.imgSound))
					.setImageResource(R.drawable.soundoff);
		initSounds();
		// The default string is the same start layout SetField builds: twelve black pieces, an
		// empty centre and twelve white pieces.
		mboard.LoadBoard(settings.getString("curpos",
				"2222222222220111111111111"));
		CreateBoardUI();

		// Owned purchases are loaded here, before displayInterstitial asks isPurchased.
		bp = new BillingProcessor(this, getName(), this);
		bp.loadOwnedPurchasesFromGoogle();

		// admob initializations
		displayInterstitial();

	}

	@Override
	public void onBillingInitialized() {

	}

	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		// Only the ad-removal product sets the flag; any other product id is ignored.
		if (adsitemid.equals(productId))
			purchased = true;
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {

	}

	@Override
	public void onPurchaseHistoryRestored() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Billing gets the first chance to consume the result of its purchase flow, and any result
		// it does not handle goes to the superclass.
		if (!bp.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Shows the ad loaded on the previous call if it is ready, then refreshes the purchase flag
	 * and, if the item is not owned, starts loading the next ad. The ad requested in onCreate is
	 * therefore shown at the next new game.
	 */
	public void displayInterstitial() {
		if (interstitial != null)
			if (interstitial.isLoaded())
				interstitial.show();

		purchased = bp.isPurchased(adsitemid);
		if (!purchased) {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("YOUR_AD_UNIT_ID");

			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("YOUR_TEST_DEVICE_ID").build();

			interstitial.loadAd(adRequest);
		}
	}

	/**
	 * Joins the four parts in the order skau, buil, tau, lag into the key passed to
	 * BillingProcessor.
	 */
	private String getName() {
		String lag = "YOUR_LICENSE_KEY_PART_4";
		String buil = "YOUR_LICENSE_KEY_PART_2";
		String skau = "YOUR_LICENSE_KEY_PART_1";
		String tau = "YOUR_LICENSE_KEY_PART_3";
		return skau + buil + tau + lag;
	}

	@Override
	protected void onDestroy() {
		if (bp != null)
			bp.release();
		soundPool.release();

		super.onDestroy();
	}

	private void initSounds() {
		// Room for up to 4 simultaneous streams. The map keys are the SOUND_* constants that
		// playSound takes.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(SOUND_SEL,
				soundPool.load(cntx, R.raw.sel, SOUND_SEL));
		soundPoolMap.put(SOUND_MOVE,
				soundPool.load(cntx, R.raw.move, SOUND_MOVE));
		soundPoolMap
				.put(SOUND_WIN, soundPool.load(cntx, R.raw.win, SOUND_WIN));
		soundPoolMap.put(SOUND_LOSE,
				soundPool.load(cntx, R.raw.fail, SOUND_LOSE));
	}

	public void playSound(int psound) {
		if (sound) {
			AudioManager mgr = (AudioManager) cntx
					.getSystemService(Context.AUDIO_SERVICE);
			float streamVolumeCurrent = mgr
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = mgr
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Scales playback by the music stream level, for example 7 of 15 gives about 0.47 on
			// both channels.
			float volume = streamVolumeCurrent / streamVolumeMax;
			soundPool
					.play(soundPoolMap.get(psound), volume, volume, 1, 0, 1f);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Persists the sound switch and the board digit string that onCreate reads back.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("sound", sound);
		editor.putString("curpos", mboard.SaveBoard());
		editor.commit();
	}

	/**
	 * Rebuilds the whole layout from mboard, which also drops any markers and temporary animation
	 * views. Call DefineCellSize first so cellsize and leftmargin match the screen.
	 */
	private void CreateBoardUI() {
		DefineCellSize();
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_main);
		layout.removeAllViews();
		layout.setMinimumWidth(cellsize * 5);
		layout.setMinimumHeight(cellsize * 5);
		ImageView imgback = new ImageView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The background is four cells wide and starts half a cell in, so it runs from the centre
		// of the first cell to the centre of the last.
		params.leftMargin = leftmargin + cellsize / 2;
		params.topMargin = cellsize / 2;
		layout.addView(imgback, params);
		imgback.getLayoutParams().width = cellsize * 4;
		imgback.getLayoutParams().height = cellsize * 4;
		imgback.setImageResource(R.drawable.back);

		for (int j = 0; j < 5; j++) {
			for (int i = 0; i < 5; i++) {
				int checkfield = j * 5 + i;
				if (mboard.field[checkfield] > 0) {
					ImageView imgfig = new ImageView(this);
					RelativeLayout.LayoutParams figparams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					figparams.leftMargin = cellsize * i + leftmargin;
					figparams.topMargin = cellsize * j;
					layout.addView(imgfig, figparams);
					imgfig.getLayoutParams().width = cellsize;
					imgfig.getLayoutParams().height = cellsize;
					// The view id is the cell index, which lets onClick read the cell and
					// CreateAnimationAndRun find a piece by cell number.
					imgfig.setId(checkfield);
					if (mboard.field[checkfield] == 1) {
						imgfig.setImageResource(R.drawable.white);
					}
					if (mboard.field[checkfield] == 2) {
						imgfig.setImageResource(R.drawable.black);
					}
					imgfig.setOnClickListener(this);
				}
			}
		}
	}

	/**
	 * Fits five cells along the shorter side. For 1280x720 this gives dx 256 and dy 144, so
	 * cellsize is 144 and leftmargin is (1280-720)/2 = 280. For 720x1280, cellsize is 144 and
	 * leftmargin stays 0.
	 */
	public void DefineCellSize() {
		int dx = metrics.widthPixels / 5;
		int dy = metrics.heightPixels / 5;
		if (dx > dy) {
			cellsize = dy;
			leftmargin = (metrics.widthPixels - dy * 5) / 2;
		} else {
			cellsize = dx;
		}

	}

	@Override
	public void onClick(View v) {
		if (!doanimation) {
			if (v.getId() == R.id.imgNew) {
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.buttonpress);
				v.startAnimation(anim);
				mboard.SetField();
				CreateBoardUI();
				displayInterstitial();
			} else if (v.getId() == R.id.imgHelp) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://en.wikipedia.org/wiki/Alquerque"));
				startActivity(browserIntent);
			} else if (v.getId() == R.id.imgSound) {
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.buttonpress);
				v.startAnimation(anim);
				sound = !sound;
				if (sound)
					((ImageView) v).setImageResource(R.drawable.soundon);
				else
					((ImageView) v).setImageResource(R.drawable.soundoff);
			} else if (v.getId() == R.id.imgDisAds) {
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.buttonpress);
				v.startAnimation(anim);
				Toast.makeText(this, getString(R.string.disable_ads),
						Toast.LENGTH_SHORT).show();
				bp.purchase(this, adsitemid);
			} else {
				// For board views the id is the cell index, as set in CreateBoardUI.
				int curcell = v.getId();
				if (mboard.field[curcell] == userfigure && !avamoves.contains(v)) {
					if (prevuserfig != null) {
						if (userfigure == 1)
							prevuserfig.setImageResource(R.drawable.white);
						else
							prevuserfig.setImageResource(R.drawable.black);
					}
					prevuserfig = (ImageView) v;
					((ImageView) v).setImageResource(R.drawable.whitesel);
					Animation anim = AnimationUtils.loadAnimation(this,
							R.anim.selector);
					v.startAnimation(anim);
					playSound(SOUND_SEL);
					// show available moves
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_main);
					// Markers from an earlier selection are removed before new ones are added.
					for (ImageView view : avamoves)
						layout.removeView(view);
					avamoves.clear();
					AvaiableMoves = mai.AvailableMoves(userfigure, mboard);
					if (AvaiableMoves.toArray().length > 0) {
						for (List<Integer> move : AvaiableMoves) {
							// Only moves starting at the tapped cell get a marker, placed at their
							// final cell. For move [22,12,2] the marker sits at cell 2, with left
							// 2*cellsize+leftmargin and top 0.
							if (move.get(0) == curcell) {
								int moveaim = move.get(move.toArray().length - 1);
								ImageView imgavamove = new ImageView(this);
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								params.leftMargin = (moveaim % 5) * cellsize
										+ leftmargin;
								params.topMargin = (moveaim / 5) * cellsize;
								imgavamove.setImageResource(R.drawable.avamove);
								imgavamove.setOnClickListener(this);
								imgavamove.setId(moveaim);
								layout.addView(imgavamove, params);
								imgavamove.getLayoutParams().width = cellsize;
								imgavamove.getLayoutParams().height = cellsize;
								movefrom = curcell;
								avamoves.add(imgavamove);
							}
						}
					}
				}
				// curcell is the marker's target cell. The board is updated before the animation
				// starts, and the final CreateBoardUI redraws from that updated state.
				if (avamoves.contains(v)) {// make move
					if (AvaiableMoves.toArray().length > 0) {
						for (List<Integer> move : AvaiableMoves) {
							if (move.get(move.toArray().length - 1) == curcell
									&& move.get(0) == movefrom) {
								mboard.AcceptMove(mai.toIntArray(move));
								CreateAnimationAndRun(move, 0, true);
								break;
							}
						}
					}
					playSound(SOUND_MOVE);
				}
			}
		}
	}

	/**
	 * Animates step moveiteration of a move path, from move[i] to move[i+1], and starts the next
	 * step from the end callback. For [22,12,2], iteration 0 recurses and iteration 1 finishes the
	 * move. useranim is true for the user's move and false for the reply.
	 */
	private void CreateAnimationAndRun(final List<Integer> move,
			final int moveiteration, final boolean useranim) {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_main);
		int fromcell = move.get(moveiteration);
		int tocell = move.get(moveiteration + 1);

		// Holds -1 for a step that jumps nothing, which is why delel is null-checked below.
		final int clearedcell = mboard.ClearedCell(fromcell, tocell);
		// clear old cell
		View oldchecker = findViewById(fromcell);
		// Removes the moving piece's board view, since the temporary view below carries it across
		// the board.
		if (oldchecker != null) {
			oldchecker.clearAnimation();
			layout.removeView(oldchecker);
		}
		final ImageView imganim = new ImageView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Margins stay 0 because the TranslateAnimation coordinates are offsets measured from the
		// layout origin.
		params.leftMargin = 0;
		params.topMargin = 0;
		if (userfigure == 1 && useranim)
			imganim.setImageResource(R.drawable.whitesel);
		else
			imganim.setImageResource(R.drawable.black);
		layout.addView(imganim, params);
		imganim.getLayoutParams().width = cellsize;
		imganim.getLayoutParams().height = cellsize;

		TranslateAnimation translateAnimation = new TranslateAnimation(
				(fromcell % 5) * cellsize + leftmargin, (tocell % 5) * cellsize
						+ leftmargin, (fromcell / 5) * cellsize,
				(tocell / 5) * cellsize);
		translateAnimation.setDuration(500);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				doanimation = true;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Input is accepted again before any chained step starts its own animation.
				doanimation = false;
				if (imganim != null) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_main);
					layout.removeView(imganim);
				}
				final ImageView delel = (ImageView) findViewById(clearedcell);
				Animation anim = AnimationUtils.loadAnimation(cntx,
						R.anim.scale_out);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						final RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_main);
						// Posting the removal defers it until this animation callback has
						// returned.
						layout.post(new Runnable() {
							public void run() {
								layout.removeView(delel);
							}
						});
					}
				});
				if (delel != null)
					delel.startAnimation(anim);

				if (moveiteration < move.toArray().length - 2) {
					CreateAnimationAndRun(move, moveiteration + 1, useranim);
				} else {
					CreateBoardUI();
					if (useranim) {
						int oppside = 2;
						if (userfigure == 2)
							oppside = 1;
						mai.bestmove = new ArrayList<Integer>();
						// bestmove is reset before FindAiMove is called for the opposing side with
						// 0, -12 and 12. A non-empty bestmove afterwards is applied and animated
						// as the reply.
						mai.FindAiMove(oppside, mboard, 0, -12, 12);
						if (mai.bestmove.toArray().length > 0) {
							mboard.AcceptMove(mai.toIntArray(mai.bestmove));
							CreateAnimationAndRun(mai.bestmove, 0, false);
						} else
							GameOver(userfigure);
					} else {
						// After the reply, if the user has no move left, the opposing side wins.
						if (mai.AvailableMoves(userfigure, mboard).toArray().length == 0) {
							if (userfigure == 1)
								GameOver(2);
							else
								GameOver(1);
						}
					}
				}
			}
		});
		imganim.startAnimation(translateAnimation);
	}

	/**
	 * Inflates the end-game view with image and texts chosen by comparing winner with userfigure.
	 * Its button resets the board, redraws it and may show an ad.
	 */
	private void GameOver(int winner) {
		LayoutInflater inflater = (LayoutInflater) cntx
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View mlayout = inflater.inflate(R.layout.endgame,
				(ViewGroup) findViewById(R.id.root));
		TextView tit = (TextView) mlayout.findViewById(R.id.about_title);
		TextView cont = (TextView) mlayout.findViewById(R.id.about_content);
		ImageView img = (ImageView) mlayout.findViewById(R.id.about_logo);
		if (winner == userfigure) {
			playSound(SOUND_WIN);
			img.setImageResource(R.drawable.white);
			tit.setText(R.string.userwin);
			if (userfigure == 1)
				cont.setText(R.string.whitewin);
			else
				cont.setText(R.string.blackwin);
		} else {
			playSound(SOUND_LOSE);
			img.setImageResource(R.drawable.black);
			tit.setText(R.string.pcwin);
			if (userfigure == 1)
				cont.setText(R.string.blackwin);
			else
				cont.setText(R.string.whitewin);
		}
		AlertDialog.Builder adb = new AlertDialog.Builder(cntx);
		adb.setView(mlayout);
		adb.setPositiveButton(getString(R.string.newgame),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mboard.SetField();
						CreateBoardUI();
						displayInterstitial();
					}
				});
		adb.show();
	}

}
