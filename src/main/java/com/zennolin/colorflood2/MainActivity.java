/*
 * Runs the game's main menu screen. onCreate builds a title grid coloured by TitleGenerator and
 * wires the four main icons, which flip in on every resume. The play and trophy icons each open or
 * close a pair of sub-icons, tracked by mPlayOptions and mGameServicesOptions. The sound choice is
 * kept in SharedPreferences and controls every click sound. Starting a game records
 * mLastShowAdTime, and a RESULT_OK return under the GAME code may show an interstitial. onCreate
 * cancels the reminder alarm for MainService and onDestroy sets it again.
 */
package com.zennolin.colorflood2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.example.games.basegameutils.GameHelper;

import java.util.Calendar;
import java.util.HashMap;

public class MainActivity extends BaseGameActivity {

	/**
	 * Request code for the leaderboards screen; on a RESULT_OK return, onActivityResult reads a
	 * "sound" extra under this code.
	 */
	public static final int OPTION_SETTINGS = 0;
	/**
	 * Request code shared by both game activities and the achievements screen; a RESULT_OK return
	 * under it goes to showInterstitialAd.
	 */
	public static final int GAME = 1;

	private ImageView mImageViewPlay;
	private ImageView mImageViewTrophy;
	private ImageView mImageViewSettings;
	private ImageView mImageViewHelp;
	private ImageView mImageViewLeaderboard;
	private ImageView mImageViewAchievements;
	private ImageView mImageViewStep;
	private ImageView mImageViewDroid;

	/**
	 * Shows one tile per cell of ConstantValues.titleBoard, with as many columns as the board's
	 * first row.
	 */
	private GridView mGridViewTitle;

	private SoundPool sounds;
	/**
	 * Sample id returned by SoundPool.load; playStrokeSound passes it back to play.
	 */
	private int sStroke;

	/**
	 * Used for both the play pair and the game-services pair, so each show method sets the start
	 * offsets again before starting them.
	 */
	private Animation mFlipOpenAnim1;
	private Animation mFlipOpenAnim2;
	/**
	 * Four separate close animations, because each carries a listener that hides one specific icon
	 * when its flip-out ends.
	 */
	private Animation mFlipCloseAnim1;
	private Animation mFlipCloseAnim2;
	private Animation mFlipCloseAnim3;
	private Animation mFlipCloseAnim4;

	/**
	 * Mirrors the "sound" preference: read in onCreate, flipped by the settings icon, and possibly
	 * overwritten by a leaderboard result.
	 */
	private boolean mSound = true;

	private int mColumnNum;
	private int mRowNum;
	/**
	 * Screen width in pixels; each tile is a square of mWidth / mColumnNum pixels.
	 */
	private int mWidth;

	// Enum used to identify the tracker that needs to be used for tracking.
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * Static, so it is shared by every instance of this activity; it is replaced and reloaded from
	 * local storage on each onCreate.
	 */
	protected static AccomplishmentsOutbox mOutbox;
	/**
	 * True shows the sign-in bar and false shows the sign-out bar; updateUi applies it.
	 */
	boolean mShowSignIn = true;
	/**
	 * Created in every onStart and dismissed and cleared in onStop.
	 */
	ProgressDialog mLoadingDialog = null;
	boolean mAlreadyLoadedState = false;

	/**
	 * True while the step and droid sub-icons are open; the show and hide methods check it, so
	 * repeated calls do nothing.
	 */
	boolean mPlayOptions = false;
	/**
	 * True while the leaderboard and achievements sub-icons are open; this can only happen while
	 * the user is signed in.
	 */
	boolean mGameServicesOptions = false;

	/**
	 * Filled lazily by getTracker, at most one tracker per TrackerName.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	// The following are the Ad Interstitial objects.
	private InterstitialAd mInterstitialAd;
	/**
	 * Epoch milliseconds of the last ad shown or game started. It starts at 0, so the first check
	 * passes. A game started at t that returns at t+90 s shows no ad, but one returning at t+150 s
	 * may show one.
	 */
	private long mLastShowAdTime;

	/**
	 * Every id gets a tracker built from the same R.xml.analytics config, created on first
	 * request. Synchronized, so two callers cannot each create a tracker for one id.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			Tracker t = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics);
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate, so the base activity begins with only the games client and
		// one automatic sign-in attempt.
		setRequestedClients(GameHelper.CLIENT_GAMES);
		getGameHelper().setMaxAutoSignInAttempts(1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Rebuilt on every onCreate, replacing any outbox held by an earlier instance.
		mOutbox = new AccomplishmentsOutbox();
		mOutbox.loadLocal(this);

		mFlipOpenAnim1 = AnimationUtils.loadAnimation(this, R.anim.flip_slow);
		mFlipOpenAnim2 = AnimationUtils.loadAnimation(this, R.anim.flip_slow);

		mFlipCloseAnim1 = AnimationUtils.loadAnimation(this, R.anim.flip_close);
		mFlipCloseAnim2 = AnimationUtils.loadAnimation(this, R.anim.flip_close);
		mFlipCloseAnim3 = AnimationUtils.loadAnimation(this, R.anim.flip_close);
		mFlipCloseAnim4 = AnimationUtils.loadAnimation(this, R.anim.flip_close);

		// Hiding the view when its close flip ends keeps the icon out of sight and unclickable
		// once the animation no longer holds it.
		mFlipCloseAnim1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mImageViewStep.setVisibility(View.INVISIBLE);
			}
		});

		mFlipCloseAnim2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				mImageViewDroid.setVisibility(View.INVISIBLE);
			}
		});

		mFlipCloseAnim3.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				mImageViewLeaderboard.setVisibility(View.INVISIBLE);
			}
		});

		mFlipCloseAnim4.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mImageViewAchievements.setVisibility(View.INVISIBLE);
			}
		});

		/* Create the interstitial. */
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		/* Request a new ad. */
		loadInterstitial();

		mGridViewTitle = (GridView) findViewById(R.id.gridview_title);
		mImageViewPlay = (ImageView) findViewById(R.id.imageView_play);
		mImageViewTrophy = (ImageView) findViewById(R.id.imageView_trophy);
		mImageViewSettings = (ImageView) findViewById(R.id.imageView_settings);
		mImageViewHelp = (ImageView) findViewById(R.id.imageView_help);
		mImageViewDroid = (ImageView) findViewById(R.id.imageView_droid);
		mImageViewStep = (ImageView) findViewById(R.id.imageView_step_challenge);
		mImageViewLeaderboard = (ImageView) findViewById(R.id.imageView_leaderboard);
		mImageViewAchievements = (ImageView) findViewById(R.id.imageView_achievements);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Pixel width of the default display, used to size the title tiles.
		mWidth = getDisplaySize(display).x;
		Log.d("DEUBG", "width: " + mWidth);

		// Columns come from the first row, so every row of titleBoard is taken to be that long.
		mColumnNum = ConstantValues.titleBoard[0].length;
		mRowNum = ConstantValues.titleBoard.length;
		// Passing 5 gives free cells a random colour index from 0 to 4, while the letter cells get
		// 6.
		TitleGenerator titleGenerator = new TitleGenerator(this, 5);
		titleGenerator.generateBoard();
		int[][] boardColor = titleGenerator.getBoardColor();
		TitleViewAdapter boardAdapter = new TitleViewAdapter(this, boardColor);
		// One grid item per board cell in row-major order; for example, 5 rows of 12 columns give
		// 60 tiles.
		boardAdapter.setCount(mColumnNum * mRowNum);
		Log.d("DEBUG", "column:" + mColumnNum);
		Log.d("DEBUG", "row:" + mRowNum);

		// Flip played on the settings icon whenever sound is toggled.
		final Animation flipAnim = AnimationUtils.loadAnimation(this, R.anim.flip_slow);

		final Animation flipTitleAnim = AnimationUtils.loadAnimation(this, R.anim.flip_title);
		// Delays are fractions of the animation's duration. A tile starts column × 0.3 + row × 1
		// durations late, so the tile at row 1, column 2 starts 1.6 durations in.
		final GridLayoutAnimationController animationController = new GridLayoutAnimationController(flipTitleAnim, .3f, 1f);
		animationController.setDirection(GridLayoutAnimationController.DIRECTION_LEFT_TO_RIGHT);

		mGridViewTitle.setNumColumns(mColumnNum);
		// The layout animation only runs when showAnimation calls startLayoutAnimation.
		mGridViewTitle.setLayoutAnimation(animationController);
		mGridViewTitle.setAdapter(boardAdapter);
		boardAdapter.notifyDataSetChanged();
		
		// set up a click listener for everything we care about
		SignInButton signInButton = (SignInButton) findViewById(R.id.sign_in_button);
		Button signOutButton = (Button) findViewById(R.id.sign_out_button);

		// Same file and key that the settings click listener writes.
		SharedPreferences options = getSharedPreferences("Colorflood2_Options",
				MODE_PRIVATE);
		mSound = options.getBoolean("sound", true);
		if (mSound) {
			mImageViewSettings.setImageResource(R.drawable.ic_volume_on);
		} else {
			mImageViewSettings.setImageResource(R.drawable.ic_volume_off);
		}

		// Initialize the sounds
		if (sounds == null) {
			// Up to 10 sounds can play at once on the music stream.
			sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		}
		sStroke = sounds.load(this, R.raw.stroke, 1);

		// Closes the game-services pair first, so at most one pair of sub-icons is open at a time.
		mImageViewPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playStrokeSound();
				hideGameServicesOptions();
				if (!mPlayOptions) {
					showPlayOptions();
				} else {
					hidePlayOptions();
				}
			}
		});

		mImageViewTrophy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playStrokeSound();
				hidePlayOptions();
				// The game-services icons need a signed-in player; otherwise only a toast is
				// shown.
				if (isSignedIn()) {
					if (!mGameServicesOptions) {
						showGameServicesOptions();
					} else {
						hideGameServicesOptions();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.sign_in), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		mImageViewSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These could go in one function
				hidePlayOptions();
				hideGameServicesOptions();
				// The sound is toggled before playStrokeSound, so switching on gives a click and
				// switching off is silent.
				mSound = !mSound;
				if (mSound) {
					mImageViewSettings
							.setImageResource(R.drawable.ic_volume_on);
				} else {
					mImageViewSettings
							.setImageResource(R.drawable.ic_volume_off);
				}

				mImageViewSettings.startAnimation(flipAnim);
				playStrokeSound();
				SharedPreferences options = getSharedPreferences(
						"Colorflood2_Options", MODE_PRIVATE);
				SharedPreferences.Editor editor = options.edit();
				editor.putBoolean("sound", mSound);
				// commit writes synchronously, so the new value is stored before the handler
				// returns.
				editor.commit();
			}
		});

		mImageViewHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// hide all the options
				hidePlayOptions();
				hideGameServicesOptions();

				playStrokeSound();
				// Opens the tutorial after closing both sub-icon pairs.
				Intent i = new Intent(MainActivity.this, TutorialActivity.class);
				startActivity(i);
			}
		});

		mImageViewStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar now = Calendar.getInstance();
				// Starting a game resets the ad timer, so an ad after it needs at least 2 minutes
				// between launch and return.
				mLastShowAdTime = now.getTimeInMillis();
				playStrokeSound();
				Intent i = new Intent(MainActivity.this, GameActivity.class);
				startActivityForResult(i, GAME);
			}
		});

		mImageViewDroid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar now = Calendar.getInstance();
				mLastShowAdTime = now.getTimeInMillis();
				playStrokeSound();
				Intent i = new Intent(MainActivity.this, GameDroidActivity.class);
				startActivityForResult(i, GAME);
			}
		});

		mImageViewLeaderboard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				playStrokeSound();

				// Uses OPTION_SETTINGS, so a RESULT_OK return goes to the "sound" extra branch in
				// onActivityResult.
				startActivityForResult(
						Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()),
						OPTION_SETTINGS);

			}
		});

		mImageViewAchievements.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playStrokeSound();
				// Uses GAME, so a RESULT_OK return from achievements also goes through the
				// interstitial check.
				startActivityForResult(
						Games.Achievements.getAchievementsIntent(getApiClient()),
						GAME);
			}
		});

		// set listeners
		signInButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playStrokeSound();
				onSignInButtonClicked();
			}
		});
		signOutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playStrokeSound();
				onSignOutButtonClicked();
			}
		});

		// update the UI
		updateUi();

		// Try to get a service provider for package "Alarm"
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

		// create an Intent object that points to your service
		Intent alarmIntent = new Intent(this, MainService.class);

		// get a PendingIntent for it
		PendingIntent alarmSender = PendingIntent.getService(this, 0,
				alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// cancel the alarm
		am.cancel(alarmSender);
	}

	/**
	 * Staggers the four main icons at 300, 450, 600 and 750 ms, so each starts 150 ms after the
	 * one before. It also sets every sub-icon invisible and clears both flags without a close
	 * animation, so the menu always reappears collapsed.
	 */
	public void showAnimation() {
		final Animation overshootAnim1 = AnimationUtils.loadAnimation(this, R.anim.flip_slow);
		final Animation overshootAnim2 = AnimationUtils.loadAnimation(this, R.anim.flip_slow);
		final Animation overshootAnim3 = AnimationUtils.loadAnimation(this, R.anim.flip_slow);
		final Animation overshootAnim4 = AnimationUtils.loadAnimation(this, R.anim.flip_slow);

		overshootAnim1.setStartOffset(300);
		overshootAnim2.setStartOffset(450);
		overshootAnim3.setStartOffset(600);
		overshootAnim4.setStartOffset(750);

		mGridViewTitle.startLayoutAnimation();
		mImageViewPlay.startAnimation(overshootAnim1);
		mImageViewTrophy.startAnimation(overshootAnim2);
		mImageViewSettings.startAnimation(overshootAnim3);
		mImageViewHelp.startAnimation(overshootAnim4);

		mImageViewStep.setVisibility(View.INVISIBLE);
		mImageViewDroid.setVisibility(View.INVISIBLE);
		mImageViewAchievements.setVisibility(View.INVISIBLE);
		mImageViewLeaderboard.setVisibility(View.INVISIBLE);

		mPlayOptions = false;
		mGameServicesOptions = false;
	}

	private void showPlayOptions() {
		if (!mPlayOptions) {
			mImageViewStep.setVisibility(View.VISIBLE);
			mImageViewDroid.setVisibility(View.VISIBLE);

			// With offsets of 50 and 200 ms, the droid icon flips 150 ms after the step icon.
			mFlipOpenAnim1.setStartOffset(50);
			mFlipOpenAnim2.setStartOffset(200);

			mImageViewStep.startAnimation(mFlipOpenAnim1);
			mImageViewDroid.startAnimation(mFlipOpenAnim2);
			mPlayOptions = true;
		}
	}

	private void hidePlayOptions() {
		if (mPlayOptions) {
			// With offsets of 0 and 150 ms, the two icons close in sequence, and each listener
			// hides its icon when its flip ends.
			mFlipCloseAnim1.setStartOffset(0);
			mFlipCloseAnim2.setStartOffset(150);

			mImageViewStep.startAnimation(mFlipCloseAnim1);
			mImageViewDroid.startAnimation(mFlipCloseAnim2);
			mPlayOptions = false;
		}
	}

	private void showGameServicesOptions() {

		if (!mGameServicesOptions) {
			mImageViewLeaderboard.setVisibility(View.VISIBLE);
			mImageViewAchievements.setVisibility(View.VISIBLE);

			// Resets the offsets on the shared open animations, because showPlayOptions uses the
			// same objects.
			mFlipOpenAnim1.setStartOffset(50);

			mFlipOpenAnim2.setStartOffset(200);
			mImageViewLeaderboard.startAnimation(mFlipOpenAnim1);
			mImageViewAchievements.startAnimation(mFlipOpenAnim2);
			mGameServicesOptions = true;
		}
	}

	private void hideGameServicesOptions() {
		if (mGameServicesOptions) {

			mFlipCloseAnim3.setStartOffset(0);
			mFlipCloseAnim4.setStartOffset(150);

			mImageViewLeaderboard.startAnimation(mFlipCloseAnim3);
			mImageViewAchievements.startAnimation(mFlipCloseAnim4);

			mGameServicesOptions = false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Any returning screen first closes the play sub-icons.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		hidePlayOptions();

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == OPTION_SETTINGS) {
				// Takes the sound setting from the result, defaulting to on when the extra is
				// absent.
				mSound = data.getBooleanExtra("sound", true);
			} else if (requestCode == GAME) {
				showInterstitialAd();
			}
		}
	}


	@Override
	protected void onStart() {
		// A fresh dialog is made on each start, since onStop discards the previous one.
		mLoadingDialog = new ProgressDialog(this);
		mLoadingDialog.setMessage(getString(R.string.loading_from_cloud));

		updateUi();
		// Sends one screen-view hit on every start of this activity.
		Tracker t = getTracker(TrackerName.APP_TRACKER);

		// Set screen name.
		// Where path is a String representing the screen name.
		t.setScreenName("com.zennolin.colorflood2.MainActivity");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

			super.onStart();
	}

	@Override
	protected void onStop() {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}

			super.onStop();
	}

	@Override
	protected void onResume() {
			// Runs the entrance animation on every resume, including the first.
			showAnimation();
			super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Schedules the reminder, then releases the SoundPool, after which sStroke can no longer
		// be played.
		setAlarm();
		sounds.release();

		super.onDestroy();
	}
	
	/**
	 * First fires 14 days from now and then every 14 days, waking the device. It uses request code
	 * 0 and the same MainService intent as onCreate, so the cancel in onCreate matches this alarm.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setAlarm() {

		Calendar now = Calendar.getInstance();
		now.add(Calendar.DAY_OF_YEAR, 14);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

		Intent alarmIntent = new Intent(this, MainService.class);

		// get a PendingIntent for it
		PendingIntent alarmSender = PendingIntent.getService(
				this, 0, alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// remind every 14 days
		am.setRepeating(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY * 14, alarmSender);
	}

	@Override
	public void onSignInFailed() {
		// sign in failed - display 'sign in' button and hide 'sign out' button
		setShowSignInButton(true);
	}

	@Override
	public void onSignInSucceeded() {
		Log.d("DEBUG", "on sign in succeed");
		// show sign-out button, hide the sign-in button
		setShowSignInButton(false);

		Player p = Games.Players.getCurrentPlayer(getApiClient());
		if (p != null) {
			p.getDisplayName();
		}
	}

	public void onSignInButtonClicked() {
		beginUserInitiatedSignIn();
	}

	public void onSignOutButtonClicked() {
		// The sign-in bar is shown right after signing out.
		signOut();
		setShowSignInButton(true);
	}

	/**
	 * Sign-in and sign-out bars are exclusive: one is VISIBLE and the other GONE, chosen by
	 * mShowSignIn.
	 */
	void updateUi() {
		findViewById(R.id.sign_in_bar).setVisibility(
				mShowSignIn ? View.VISIBLE : View.GONE);
		findViewById(R.id.sign_out_bar).setVisibility(
				(!mShowSignIn) ? View.VISIBLE : View.GONE);
	}

	public void setShowSignInButton(boolean showSignIn) {
		mShowSignIn = showSignIn;
		updateUi();
	}

	/**
	 * Plays at full volume on both channels, priority 0, with no loop and normal rate, and only
	 * when sound is on.
	 */
	public void playStrokeSound() {
		if (mSound) {
			sounds.play(sStroke, 1, 1, 0, 0, 1);
		}
	}

	/**
	 * Turns each grid position into a coloured TileView by looking up its cell in the board array.
	 */
	public class TitleViewAdapter extends BaseAdapter {
		private Context mContext;
		private int[][] mBoard;
		/**
		 * Stays 0 until setCount, so the grid shows nothing before it is set.
		 */
		private int mCount = 0;

		public TitleViewAdapter(Context c, int[][] board) {
			mContext = c;
			mBoard = board;
		}

		public void setBoard(int[][] board) {
			mBoard = board;
		}

		public void setCount(int count) {
			mCount = count;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TileView tileView;

			// New tiles get square layout params; recycled tiles keep theirs and are only
			// re-initialised.
			if (convertView == null) {
				tileView = new TileView(mContext);
				GridView.LayoutParams params = new GridView.LayoutParams(
						mWidth / mColumnNum, mWidth / mColumnNum);
				tileView.setLayoutParams(params);
			} else {
				tileView = (TileView) convertView;
			}

			// Row is position / mColumnNum and column is position % mColumnNum. With 12 columns,
			// position 25 maps to row 2, column 1, whose board value indexes palette
			// ConstantValues.color[0].
			tileView.init(
					ConstantValues.color[0][mBoard[position
							/ mColumnNum][position % mColumnNum]], mWidth / mColumnNum + 2);

			return tileView;
		}
	}

	/**
	 * Each call builds a new request, replaces the listener and starts a load. When an ad closes,
	 * another load begins, so a later game can show one.
	 */
	public void loadInterstitial() {
		// Request a new ad. No extras needed.
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdClosed() {
				// Request the next ad, so that a later game can show one.
				loadInterstitial();
			}
		});

		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Shows an ad only if one is loaded and more than 120,000 ms have passed since
	 * mLastShowAdTime, then resets the timer. For example, a game started at t that returns at
	 * t+121 s qualifies.
	 */
	public void showInterstitialAd() {
		// Check how long it's been since the last time an ad was shown

		Calendar now = Calendar.getInstance();
		long timeNow = now.getTimeInMillis();

		try {
			// Show the ad if it's ready and it has been longer than 2 min
			if ( (mInterstitialAd != null) && timeNow - mLastShowAdTime > 2 * 60 * 1000 && mInterstitialAd.isLoaded()
			) {
				mLastShowAdTime = now.getTimeInMillis();
				mInterstitialAd.show();
			}
		} catch (Exception e) {
			// Any failure while showing is only printed, so returning from a game never crashes
			// here.
			e.printStackTrace();
		}
	}

	/**
	 * Uses Display.getSize, and on platforms without that method falls back to getWidth and
	 * getHeight.
	 */
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}
}
