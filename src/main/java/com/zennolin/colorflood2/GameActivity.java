package com.zennolin.colorflood2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Game screen built on the base games activity, which supplies isSignedIn and getApiClient for the
 * achievement code below.
 */
public class GameActivity extends BaseGameActivity
{	
	/**
	 * Values of mGameState. After a result is saved, OVER and COMPLETE make loadGame start a fresh
	 * run at level index 0, and LEVEL_COMPLETE makes it advance one level; any other saved value
	 * is restored behind the resume dialog.
	 */
	protected static final int GAME_IN_PROGRESS = 1;
	protected static final int GAME_OVER = 2;
	protected static final int GAME_PAUSE = 3;
	protected static final int LEVEL_COMPLETE = 4;
	protected static final int GAME_DIALOG = 5;
	protected static final int GAME_COMPLETE = 6;
	

	
	/**
	 * Milliseconds, three minutes, after which no time bonus is paid; the bonus is the remaining
	 * milliseconds divided by 100, so finishing at 60000 ms pays (180000 - 60000) / 100 = 1200.
	 */
	protected static final int TIME_BONUS_LIMIT = 180000;
	
	/**
	 * Board side length per level index; this array and mStepArray both hold 30 entries and mLevel
	 * indexes them directly, so level index 0 is a 5 by 5 board.
	 */
	protected static final int[] mColumnArray = {5, 7, 8, 10, 11, 12, 14, 15, 16, 18, 19, 
		20, 21, 22, 23, 24, 20, 21, 22, 23, 24, 20, 22, 24, 20, 22, 24, 20, 22, 24};
	
	/**
	 * Step limit per level index; reaching it without a uniform board ends the run, and each step
	 * left unused is worth 1000 bonus points.
	 */
	protected static final int[] mStepArray = {14, 15, 16, 22, 23, 24, 28, 30, 32, 34, 35, 36,
		38, 40, 42, 44, 35, 37, 39, 41, 43, 34, 38, 40, 33, 37, 39, 32, 36, 38};
	
	private AdView mAdView;
	private int mScreenHeight;
	private int mResultHeight;
	private ViewAdapter iaBoard;
	private ColorViewAdapter iaColor;
	private SharedPreferences mSaveGame;
	/**
	 * Current board side; mOldBoard and mNextBoard are built mColumnNum by mColumnNum and every
	 * board is indexed [x][y], with x the column.
	 */
	private int mColumnNum = 5;
	private int mColorNum = 6;
	/**
	 * Screen width in pixels, replaced in initGame; tile and swatch sizes are this divided by the
	 * column or colour count.
	 */
	private int mWidth = 800;
	private int mLevel;
	private int mLevelLimit;
	private int mStep;
	private int mStepBonus;
	private int mLevelScore;
	/**
	 * Palette index of the region at the top-left cell; the start values differ from each other
	 * and from palette positions 0 to 5 until initGame and the first tap set real ones.
	 */
	private int mCurrentColor = 998;
	private int mChosenColor = 999;
	private long mTimeBonus;
	private long mElapsedTime;
	private long mTotalScore;
	private long mResultTotalScore;
	private int mGameState;
	/**
	 * Palette taps are accepted only when this is set and the state is GAME_IN_PROGRESS;
	 * startTimer and a non-final checkBoard set it.
	 */
	private boolean bClickable;
	private boolean mSound = true;
	private boolean mNewHigh = false;
	/**
	 * Paired with bAdLoaded: whichever happens second, the result panel finishing its slide or the
	 * ad finishing its load, makes the ad visible.
	 */
	private boolean bAnimateFinished;
	private boolean bAdLoaded = false;
	
	/**
	 * Sound pool shared by the tap and flip effects; sStroke and sFlip hold the ids returned by
	 * load.
	 */
	private SoundPool sounds;
	private int sStroke;
	private int sFlip;
	
	private RelativeLayout mRLResultLayout;
	private RelativeLayout mRLResult;
	private LinearLayout mLLResultContainer;
	private TextView mTextViewLevel;
	private TextView mTextViewStep;
	private TextView mTextViewTime;
	private TextView mTextViewScore;
	private TextView mTextViewSmallScore;
	private TextView mTextViewNewHigh;
	private TextView mTextViewResultTitle;
	private TextView mTextViewResultLevelScore;
	private TextView mTextViewResultTotalScore;
	private TextView mTextViewResultStep;
	private TextView mTextViewResultTime;
	private Button mButtonContinue;
	private Button mButtonMenu;
	
	private GridView mGridViewColor;
	private GridView mGridViewBoard;
	
	/**
	 * Board as last drawn, compared after each move to find the tiles that changed and need the
	 * flip animation.
	 */
	private int mOldBoard[][];
	/**
	 * Scratch copy used by isFlood2, so the grown region can be measured without touching mBoard.
	 */
	private int mNextBoard[][];
	private int[][] mBoard;
	private BoardGenerator mBoardGenerator;
	
	/**
	 * Ticks every 500 ms while a level is played; a new one is made on every startTimer.
	 */
	private Timer mTimer;
	
	/**
	 * Three separate instances of the same slide-in are needed because each carries its own
	 * listener in the showResult chain.
	 */
	private Animation mAnimSlideDownTop1;
	private Animation mAnimSlideDownTop2;
	private Animation mAnimSlideDownTop3;
	private Animation mAnimSlideDownBottom;
	private Animation mAnimBlink;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		setRequestedClients(CLIENT_GAMES);
        getGameHelper().setMaxAutoSignInAttempts(0);
        
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		bAnimateFinished = false;
		
		mTextViewLevel = (TextView)findViewById(R.id.text_level);
		mTextViewStep = (TextView)findViewById(R.id.text_step);
		mTextViewScore = (TextView)findViewById(R.id.text_score);
		mTextViewTime = (TextView)findViewById(R.id.text_time);
		mTextViewSmallScore = (TextView)findViewById(R.id.text_smallscore);
		mRLResultLayout = (RelativeLayout)findViewById(R.id.layout_result);
		mRLResult = (RelativeLayout)findViewById(R.id.result_container);
		mLLResultContainer = (LinearLayout)findViewById(R.id.layout_result_container);
		mTextViewResultTitle = (TextView)findViewById(R.id.textView_title);
		mTextViewResultLevelScore = (TextView)findViewById(R.id.textView_levelScoreValue);
		mTextViewResultTotalScore = (TextView)findViewById(R.id.textView_totalScoreValue);
		mTextViewResultStep = (TextView)findViewById(R.id.textView_stepValue);
		mTextViewResultTime = (TextView)findViewById(R.id.textView_timeValue);
		mTextViewNewHigh = (TextView)findViewById(R.id.textView_newHighscore); 
		mButtonContinue = (Button)findViewById(R.id.button_continue);
		mButtonMenu = (Button)findViewById(R.id.button_menu);
		
		initAnim();
		
		
		SharedPreferences saveOptions = getSharedPreferences("Colorflood2_Options", MODE_PRIVATE);
    	mSound = saveOptions.getBoolean("sound", true);
    	
    	if (sounds == null)
    	{
    		// Up to 10 effects may play at once on the music stream.
    		sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	        
    	}
    	
        sStroke = sounds.load(this, R.raw.stroke, 1);
        sFlip = sounds.load(this, R.raw.flick, 1);
		
		
		mButtonContinue.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View view) {
	        	onGameContinue();
	         }
	    });
		
		mButtonMenu.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View view) {
	        	onBackPressed();
	         }
	    });
		// The result container's height is only known after the first layout pass, so the ad type
		// is chosen there; mScreenHeight is already set by initGame, and the listener removes
		// itself so this runs once.
		ViewTreeObserver vto = mLLResultContainer.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @Override 
		    public void onGlobalLayout() 
		    { 
		        mLLResultContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        mResultHeight = mLLResultContainer.getMeasuredHeight();
		        loadAdMob(determineAdType());
		    } 
		});
		
		
		// LoadGame
		loadGame();
		// initGame needs the board and level values loadGame has just set.
		initGame();
		
		// No timer is started here, even after the animation; onResume starts it, or keeps it
		// stopped while the resume dialog is up.
		startGame(false, true);
	}
	
	
	/**
	 * Picks the medium rectangle only when more than 385 dp of screen height remain under the
	 * result panel; at xdpi 320, 385 dp is 770 px, so a 1920 px screen with a 1000 px panel leaves
	 * 920 px and gets the rectangle.
	 */
	protected AdSize determineAdType() {
		Log.d("DEBUG", "screen height:" + mScreenHeight);
		Log.d("DEBUG", "result height:" + mResultHeight);
		
		if(mScreenHeight - mResultHeight > dpToPx(385))
		{
			return AdSize.MEDIUM_RECTANGLE;
		}
		else
		{
			return AdSize.SMART_BANNER;
		}
	}

	
	
	/**
	 * Rebuilds both grid adapters from the current mBoard and wires the palette tap handler. With
	 * bAnim the board plays a top-to-bottom flip, and bStartTimer then starts the clock when that
	 * animation ends; without bAnim the clock and GAME_IN_PROGRESS start at once and bStartTimer
	 * is ignored.
	 */
	public void startGame(final boolean bStartTimer, final boolean bAnim)
	{
		@SuppressWarnings("deprecation")
		final Animation upfadeAnim = AnimationUtils.loadAnimation(this, R.anim.up_fade);
		final Animation flipAnim = AnimationUtils.loadAnimation(this, R.anim.flip_board);
		
		// The floating "+points" label is only visible while its rise-and-fade runs.
		upfadeAnim.setAnimationListener(new Animation.AnimationListener() 
		{
	        public void onAnimationEnd(Animation animation) 
	        {
	        	mTextViewSmallScore.setVisibility(View.GONE);
			}

	        public void onAnimationRepeat(Animation animation) 
	        {
			}

	        public void onAnimationStart(Animation animation) 
	        {
	        	mTextViewSmallScore.setVisibility(View.VISIBLE);
			}
	    });
		
		// Items are staggered by 0.3 of the animation per column and a whole animation per row,
		// top row first; the palette grid uses the same controller.
		GridLayoutAnimationController animationController = 
			    new GridLayoutAnimationController(flipAnim, .3f, 1f);
		animationController.setDirection(GridLayoutAnimationController.DIRECTION_TOP_TO_BOTTOM);
		
		
		// A new adapter is needed because loadGame may have replaced the board array; the adapter
		// keeps that array and sees each move because the flood fill edits it in place.
		iaBoard = new ViewAdapter(this, mBoard);
		iaBoard.setCount(mColumnNum * mColumnNum);
		
		mGridViewBoard.setAdapter(iaBoard);
		
		mGridViewColor = (GridView)findViewById(R.id.gridviewColor);
		
		mGridViewColor.setNumColumns(mColorNum);	
		iaColor = new ColorViewAdapter(this, ConstantValues.color[0]);
		iaColor.setCount(mColorNum);
		mGridViewColor.setLayoutAnimation(animationController);
		mGridViewColor.setAdapter(iaColor);

		
		iaBoard.notifyDataSetChanged();
		iaColor.notifyDataSetChanged();
		
		if(bAnim)
		{
			mGridViewBoard.setLayoutAnimation(animationController);
			mGridViewBoard.startLayoutAnimation();			
		}
		else
		{
			startTimer();
			mGameState = GAME_IN_PROGRESS;
		}
		

		
		mGridViewBoard.setLayoutAnimationListener(new Animation.AnimationListener() 
		{
	        public void onAnimationEnd(Animation animation) 
	        {
	        	if(bStartTimer)
	        	{
	        		startTimer();
					mGameState = GAME_IN_PROGRESS;
	        	}
			}

	        public void onAnimationRepeat(Animation animation) 
	        {
			}

	        public void onAnimationStart(Animation animation) 
	        {
			}
	    });
		
		mGridViewColor.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{				
				// The click sound plays on every tap, even when the tap is then ignored.
				playStrokeSound();
				if (mGameState == GAME_IN_PROGRESS && bClickable == true)
				{	
					
					mChosenColor = position;
					
					// Tapping the colour the region already has costs no step and scores nothing.
					if( mChosenColor != mCurrentColor )
					{
						// isFlood repaints the top-left region of mBoard to the tapped colour and
						// returns its size before growth. isFlood2 then repaints a copy back to
						// the old colour; because the region has merged with its new neighbours,
						// it returns the size after growth. For example, a 4-cell region that
						// joins 3 more gives 4 and 7.
						int chosen = isFlood(position, 0, 0);
						
						cloneBoard();
						int current = isFlood2(mCurrentColor , 0, 0);
						
						// Points are 10 times the triangular number of cells gained, so gaining 3
						// cells scores (1+2+3)*10 = 60.
						mLevelScore += getScore(current-chosen) * 10;
						mTotalScore += getScore(current-chosen) * 10;
						mStep++;
						mTextViewStep.setText(String.valueOf(mStep) + "/" + 
								String.valueOf(mStepArray[mLevel]));
						mTextViewSmallScore.setText("+" + String.valueOf(getScore(current-chosen) * 10));
	        			mTextViewSmallScore.startAnimation(upfadeAnim);
	        			mTextViewScore.setText(String.valueOf(mTotalScore));
					}
					
					// Set even when unchanged, so the palette redraw greys the swatch of the
					// current colour.
					mCurrentColor = position;
					
					// Tiles are laid out row by row, so cell [x][y] is grid child y*mColumnNum +
					// x; only changed cells flip, and mOldBoard is brought up to date as they are
					// found.
					for(int x=0; x<mColumnNum; ++x)
					{
						for(int y=0; y<mColumnNum; ++y)
						{
							if(mOldBoard[x][y]!=mBoard[x][y]){
								mGridViewBoard.getChildAt(((mColumnNum*(y)+x))).startAnimation(flipAnim);
								mOldBoard[x][y] = mBoard[x][y];
							}
								
						}
						
					}
					
					iaBoard.notifyDataSetChanged();
					iaColor.notifyDataSetChanged();		
								
					
					// A finished level or a lost run is scored, saved and shown 500 ms later on
					// the UI thread.
					if(checkBoard() == true)
					{
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() 
						{
						     public void run() 
						     {
						    	// The bonus must be added before saveGame, so the stored total and
						    	// ending state are what onGameContinue's loadGame reads back.
						    	calculateScore();
								saveGame();
						        showResult();
						     }
						}, 500);
					}
				}
			}
		});
	}
	
	/**
	 * Returns 1 + 2 + ... + current, that is current*(current+1)/2; zero or a negative input
	 * returns 0, and 4 gives 10.
	 */
	protected long getScore(int current) 
	{
	    int result = 0;
	    for(int i = 0;i<current;i++)
	    {
	        result+=i+1;
	    }
	    return result;
	}
	
	/**
	 * Reads back the state saveGame stored with the result: LEVEL_COMPLETE moves to the next
	 * level, while OVER or COMPLETE starts over; the clock starts once the board animation ends.
	 */
	private void onGameContinue()
	{
		mRLResultLayout.setVisibility(View.GONE);
		loadGame();
		initGame();
		startGame(true,true);
	}
	
	/**
	 * Rebuilds play state from the save-game store in one of three ways, chosen by the saved
	 * game_state: a fresh run at level index 0, the next level after LEVEL_COMPLETE with the total
	 * score kept, or the saved board and counters restored behind the resume dialog. A missing
	 * state counts as GAME_OVER.
	 */
	public void loadGame()
	{
		mSaveGame = getSharedPreferences("ColorFlood2_SaveGame", MODE_PRIVATE);		
		
		mGameState = mSaveGame.getInt("game_state", GAME_OVER);
		Log.d("DEBUG", "loadgame State:" + mGameState);
		if( mGameState == GAME_OVER || mGameState == GAME_COMPLETE ) // new game
		{
			mLevel = 0;
			mTotalScore = 0;
			mLevelScore = 0;
			mStep = 0;
	        mElapsedTime = 0;
	        
	        mColumnNum = mColumnArray[mLevel]; 
	        mLevelLimit = mStepArray[mLevel];
	        mColorNum = 6;
	        
	        
	        mBoard = new int[mColumnNum][mColumnNum];
	        mBoardGenerator = new BoardGenerator(this, mColumnNum, mColorNum);				
	        mBoardGenerator.generateBoard();        
	        mBoard = mBoardGenerator.getBoardColor();
	        
			mGameState = GAME_IN_PROGRESS;	
		}
		else if(mGameState == LEVEL_COMPLETE)	// next level
		{
			mLevel = mSaveGame.getInt("level", 0);
			// The last level index repeats instead of running past the arrays.
			if(mLevel < mStepArray.length-1)
				mLevel++;
			mTotalScore = mSaveGame.getLong("total_score", 0);
			mStep = 0;
	        mLevelScore = 0;
	        mElapsedTime = 0;
	        mColumnNum = mColumnArray[mLevel]; 
	        mLevelLimit = mStepArray[mLevel];
	        mColorNum = 6;
			
	        mBoard = new int[mColumnNum][mColumnNum];
	        mBoardGenerator = new BoardGenerator(this, mColumnNum, mColorNum);				
	        mBoardGenerator.generateBoard();        
	        mBoard = mBoardGenerator.getBoardColor();
	        
			mGameState = GAME_IN_PROGRESS;
		}
		else
		{
			mLevel = mSaveGame.getInt("level", 0);
			mTotalScore = mSaveGame.getLong("total_score", 0);
			mLevelScore = mSaveGame.getInt("level_score", 0);
			mStep = mSaveGame.getInt("step", 0);
	        mElapsedTime = mSaveGame.getLong("time", 0);
	        mColumnNum = mColumnArray[mLevel]; 
	        mLevelLimit = mStepArray[mLevel];
	        mColorNum = 6;
	        
	        mBoard = new int[mColumnNum][mColumnNum];
			
			
			// Cells are read in the order saveGame writes them, cell [x][y] at index x*mColumnNum
			// + y; a parse or index error is only printed, and the remaining cells keep the 0 of
			// the new array.
			String[] boardColorString = mSaveGame.getString("board", "").split(",");
			
			try
			{
				for(int x=0; x<mColumnNum; ++x)
				{
					for(int y=0; y<mColumnNum; ++y)
					{
						mBoard[x][y] = Integer.parseInt(boardColorString[y+(mColumnNum*x)]);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// showContinueDialog switches the state to GAME_DIALOG, so onResume keeps the clock
			// stopped until the player picks.
			showContinueDialog();
		}

	}
	
	/**
	 * Writes state, level, scores, step count, elapsed time and the board as comma-separated
	 * palette indices, so a 2 by 2 board [[1,2],[3,4]] becomes "1,2,3,4"; commit writes
	 * synchronously.
	 */
	public void saveGame()
	{
		SharedPreferences.Editor e = mSaveGame.edit();
		e.putInt("game_state", mGameState);
		e.putInt("level", mLevel);
		e.putLong("total_score", mTotalScore);
		e.putInt("level_score", mLevelScore);
		e.putInt("step", mStep);
		e.putLong("time", mElapsedTime); 	
	
		StringBuffer sb = new StringBuffer();
		for(int x=0; x<mColumnNum; ++x)
		{
			for(int y=0; y<mColumnNum; ++y)
			{
				sb.append(String.valueOf(mBoard[x][y]));
				if(!(x==mColumnNum-1 && y==mColumnNum-1))
					sb.append(",");
			}
		}
		e.putString("board", sb.toString());
		
		e.commit();
		
	}
	
	/**
	 * Resets the result panel and header texts, measures the screen, and copies mBoard into
	 * mOldBoard so the first move flips only tiles it changes. It also takes mCurrentColor from
	 * the top-left cell and sizes the board grid, so it must run after loadGame and before
	 * startGame.
	 */
	public void initGame()
	{
		mRLResultLayout.setVisibility(View.INVISIBLE);
		mButtonContinue.setVisibility(View.INVISIBLE);
		mButtonMenu.setVisibility(View.INVISIBLE);
		mTextViewNewHigh.setVisibility(View.INVISIBLE);
		mTextViewNewHigh.clearAnimation();
		mNewHigh = false;
		
		mTextViewLevel.setText(getString(R.string.lvl) + " " + String.valueOf(mLevel+1));
		mTextViewStep.setText(String.valueOf(mStep) + "/" + String.valueOf(mStepArray[mLevel]));
		mTextViewScore.setText(String.valueOf(mTotalScore));
		mTextViewTime.setText(getTimeString(mElapsedTime));
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		
		Display display = wm.getDefaultDisplay();
		Point pointSize;
		
		pointSize = getDisplaySize(display);
		
		mScreenHeight = pointSize.y;
		float ratio = (float)pointSize.y/(float)pointSize.x;
		
		Log.d("DEBUG", "Ratio:" + ratio);
			
		mWidth = pointSize.x;
						
		mOldBoard = new int[mColumnNum][mColumnNum];
		mNextBoard = new int[mColumnNum][mColumnNum];
		for(int x=0; x<mColumnNum; ++x)
		{
			for(int y=0; y<mColumnNum; ++y)
			{
				mOldBoard[x][y] = mBoard[x][y];
			}
		}

		mCurrentColor = mBoard[0][0];
		
		mGridViewBoard = (GridView)findViewById(R.id.gridviewBoard);
		mGridViewBoard.setNumColumns(mColumnNum);
		
		
	}

	/**
	 * For a finished level or run, adds the step and time bonus to mTotalScore and keeps the
	 * pre-bonus total in mResultTotalScore for the count-up. With limit 14, 10 steps and 60000 ms
	 * this gives (14-10)*1000 + (180000-60000)/100 = 4000 + 1200 = 5200. A lost run gets no bonus.
	 */
	@SuppressWarnings("deprecation")
	public void calculateScore() 
	{	
		
		mStepBonus = 0;
		mTimeBonus = 0;				
			
		if(mGameState == LEVEL_COMPLETE || mGameState == GAME_COMPLETE)
		{	
			if(mStepArray[mLevel] - mStep > 0)
				mStepBonus = (mStepArray[mLevel] - mStep) * 1000;
			if(TIME_BONUS_LIMIT - mElapsedTime > 0)
				mTimeBonus = (TIME_BONUS_LIMIT - mElapsedTime) / 100;
		}
		
		mResultTotalScore = mTotalScore;
		mTotalScore += mStepBonus + mTimeBonus;
		
		// Finishing the last level ends the run as a game over does, so its total, bonus
		// included, is kept as the high score here, where the bonus is known.
		if(mGameState == GAME_COMPLETE)
		{
			SharedPreferences.Editor e = mSaveGame.edit();
			e.putInt("high_level", mLevel);
			if(mTotalScore > mSaveGame.getLong("high_score", 0))
			{
				e.putLong("high_score", mTotalScore);
				mNewHigh = true;
			}
			e.commit();
		}
	}
	
	/**
	 * Cancels any running timer first so two never tick together; the first tick runs at once and
	 * later ones every 500 ms.
	 */
	public void startTimer()
	{
		stopTimer();
		bClickable = true;
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new myTimerTask(), 0, 500);
	}
	
	/**
	 * A cancelled Timer cannot be scheduled again, which is why startTimer always makes a new one.
	 */
	public void stopTimer()
	{
		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer.purge();
		}
		
	}
	
	/**
	 * Reports RESULT_OK to the calling activity before closing; the result panel's menu button
	 * also goes through here.
	 */
	@Override
	public void onBackPressed() 
	{
		Intent returnIntent = new Intent();
		setResult(RESULT_OK,returnIntent);
		super.onBackPressed();	
	}
	
	@Override
	public void onPause()
	{
		// Ending states and the open resume dialog are kept so they are saved as they are.
		// Anything else is saved as paused and restored with the resume dialog.
		if(mGameState != GAME_OVER && 
			mGameState != LEVEL_COMPLETE && 
			mGameState != GAME_COMPLETE &&
			mGameState != GAME_DIALOG)
			mGameState = GAME_PAUSE;
		Log.d("DEBUG", "onPause");
		// The state is stored even for finished games, because it tells loadGame whether to
		// advance, restart or resume.
		stopTimer();
		saveGame();
		Log.d("DEBUG", "State:" + mGameState);

		super.onPause();
	}
	
	/**
	 * A paused or running game resumes straight away with the clock running and no dialog, since
	 * the fields survived. The dialog state keeps the clock off, and finished states leave it off.
	 */
	@Override
	public void onResume()
	{
		Log.d("DEBUG", "State:" + mGameState);
		Log.d("DEBUG", "onResume");
		if(mGameState != GAME_OVER && 
			mGameState != LEVEL_COMPLETE &&
			mGameState != GAME_COMPLETE)
		{
			if(mGameState == GAME_DIALOG)
			{
				stopTimer();
			}
			else
			{
				mGameState = GAME_IN_PROGRESS;
				startTimer();
			}
		}
		
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		sounds.release();
		// The banner is made after the first layout, so it may not exist yet.
		if(mAdView != null)
			mAdView.destroy();
		super.onDestroy();
	}

	
	
	/**
	 * Runs on the timer's own thread, so the clock update is posted to the UI thread, where
	 * mElapsedTime is read and changed.
	 */
	class myTimerTask extends TimerTask {
        public void run() {
            runOnUiThread(new Runnable() {
                
                public void run() {
                    
                	mElapsedTime += 500;				        	
                	
                	mTextViewTime.setText(getTimeString(mElapsedTime));
                    
                }
            });
        }
    };
    
    /**
     * Copies mBoard into mNextBoard so isFlood2 can work on the board after the move without
     * changing it.
     */
    private void cloneBoard() 
    {
    	
		for(int x=0; x<mColumnNum; ++x)
		{
			for(int y=0; y<mColumnNum; ++y)
			{
				mNextBoard[x][y] = mBoard[x][y];
			}
		}
	}

	/**
	 * Decides the outcome after a move: a uniform board within the limit finishes the level, or
	 * the game at the last index; a mixed board at or past the limit ends the run and records a
	 * higher level or score; anything else keeps play open. Returns true only for the two finished
	 * cases, which also stop the clock.
	 */
	public boolean checkBoard()
	{
		boolean result = true;
		boolean gameComplete = true;
		for(int i=0; i<mColumnNum; ++i)
		{
			for(int j=0; j<mColumnNum; ++j)
			{
				if(mBoard[0][0] != mBoard[i][j])
				{
					gameComplete = false;
					// break leaves only the inner loop; the outer loop keeps scanning, which does
					// not change the result.
					break;
				}
			}
		}
		
		// Solving on the last allowed step still counts, so 14 steps on level index 0 with limit
		// 14 finishes the level.
		if(gameComplete == true && mStep <= mLevelLimit)
		{
			if(mLevel == mStepArray.length-1)
			{
				mGameState = GAME_COMPLETE;
			}
			else
			{
				mGameState = LEVEL_COMPLETE;					
			}
			stopTimer();
		}
		else if(gameComplete == false && mStep >= mLevelLimit)
		{
			mGameState = GAME_OVER;
			
			long currentHighScore = mSaveGame.getLong("high_score", 0);
			int currentHighLevel = mSaveGame.getInt("high_level", 0);
			
			SharedPreferences.Editor e = mSaveGame.edit();
			if(mLevel > currentHighLevel)
			{
				e.putInt("high_level", mLevel);
			}
			if(mTotalScore > currentHighScore)
			{
				e.putLong("high_score", mTotalScore);
				mNewHigh = true;
			}
			e.commit();
			
			stopTimer();
		}
		else
		{
			bClickable = true;
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Modal and not cancellable. Resume keeps the restored board and starts the clock at once; New
	 * game stores GAME_OVER so that loadGame starts a fresh run at level index 0.
	 */
	private void showContinueDialog()
	{
		mGameState = GAME_DIALOG;
		stopTimer();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.resume_msg);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() 
		{			
			public void onClick(DialogInterface dialog, int id) 
			{
				startGame(true, false);				
				dialog.dismiss();				
			}
		});
		builder.setNegativeButton(R.string.new_game, new DialogInterface.OnClickListener() 
		{			
			public void onClick(DialogInterface dialog, int id) 
			{
				mGameState = GAME_OVER;
				SharedPreferences.Editor e = mSaveGame.edit();
				e.putInt("game_state", mGameState);
				e.commit();
				
				loadGame();
				initGame();
				startGame(true,true);
				dialog.dismiss();				
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@SuppressLint("DefaultLocale")
	public static String getTimeString(long time)
	{
		int hours,minutes,seconds;
		
		// Exactly one day in milliseconds shows as 00:00.
		if (time == 86400000){
    		time = 0;
    	}
		
		time/= 1000;
				
		seconds = (int)(time);
		minutes = seconds / 60;
		minutes = minutes % 60;
		hours = seconds / 3600;
		seconds = seconds % 60;		
		String resultString;
		
		// Hours get no padding below 10 and are not wrapped, so 3725000 ms shows as 1:02:05 and
		// 65000 ms as 01:05.
		if (hours > 0 && hours < 10)
		{
			resultString = String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		else if(hours > 9)
		{
			resultString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		}
		else
		{
			resultString = String.format("%02d:%02d", minutes, seconds);
		}
		
		return resultString;
	}
	
	public void playStrokeSound()
	{
		// Plays only when the sound option is on.
		if(mSound)
				sounds.play(sStroke, 1, 1, 0, 0, 1);

	}
	
	public void playFlipSound()
	{
		if(mSound)
				sounds.play(sFlip, 1, 1, 0, 0, 1);
	}

	/**
	 * Uses Display.getSize, and falls back to the older width and height getters on platforms
	 * where that method is missing.
	 */
	@SuppressLint("NewApi")
	private static Point getDisplaySize(Display display)
	{
		Point point = new Point();
		try
		{
			display.getSize(point);
		}
		catch (NoSuchMethodError e)
		{
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		
		return point;
	}
	
	/**
	 * Supplies one tile per board cell; positions run row by row, so position 7 on a 5-wide board
	 * is cell [2][1].
	 */
	public class ViewAdapter extends BaseAdapter 
	{
		private Context mContext;
		private int mCount = 0;
		private int[][] mBoard;

		public ViewAdapter(Context c, int[][] board) 
		{
	        mContext = c;
	        mBoard = board;
	    }

		public void setBoard(int[][] board)
		{
			mBoard = board;
		}
		
		public void setCount(int count)
		{
			mCount = count;
		}
		
		public int getCount() 
		{
	        return mCount;
	    }

	    /**
	     * Items carry no data; getView builds each tile straight from the board.
	     */
	    public Object getItem(int position) 
	    {
	        return null;
	    }

	    public long getItemId(int position)
	    {
	        return 0;
	    }

	    public View getView(int position, View convertView, ViewGroup parent)
	    {        
	    	TileView tileView;

	        // Recycled views keep the size they were given; init receives the palette colour and
	        // the tile side.
	        if (convertView == null) 
	        {
	        	tileView = new TileView(mContext);
	        	// Square tiles of screen width over column count, so 1080 / 5 = 216 px.
	        	tileView.setLayoutParams(new GridView.LayoutParams(mWidth/mColumnNum, mWidth/mColumnNum));
	        } 
	        else 
	        {
	        	tileView = (TileView) convertView;
	        }

	        tileView.init(
	        		ConstantValues.color[0]
	        		[mBoard[position%mColumnNum][position/mColumnNum]],
	        		mWidth/mColumnNum);

	        return tileView;
	    }
	}
	
	/**
	 * Supplies mColorNum palette swatches, with the one matching mCurrentColor drawn grey.
	 */
	public class ColorViewAdapter extends BaseAdapter 
	{
		private Context mContext;
		private int mCount = 0;
		private int [] mColor;

		public ColorViewAdapter(Context c, int[] color) 
		{
	        mContext = c;
	        mColor = color;
	    }
		
		public void setCount(int count)
		{
			mCount = count;
		}
		
		public int getCount() 
		{
	        return mCount;
	    }

	    public Object getItem(int position) 
	    {
	        return null;
	    }

	    public long getItemId(int position)
	    {
	        return 0;
	    }

	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	ColorView colorView;
	        if (convertView == null) 
	        {
	        	colorView = new ColorView(mContext);
	        	colorView.setLayoutParams(new GridView.LayoutParams
	        			(mWidth/mColorNum, mWidth/mColorNum));
	        	
	        	
	        	// 10 dp of padding, converted with the display density.
	        	int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
	

	        	colorView.setPadding(pad,pad,pad,pad);
	        	
	        	
	        } 
	        else 
	        {
	        	colorView = (ColorView) convertView;
	        }
	        
	        // Swatch size is the cell width minus 10 dp, so 1080/6 = 180 px, less 30 px at density
	        // 3, gives 150 px.
	        if(mCurrentColor!=position)
	        {
	        	colorView.init(
		        		mColor[position],
		        		mWidth/mColorNum-(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics()) );		
	        }
	        else{
	        	colorView.init(
		        		0xFF999999,
		        		mWidth/mColorNum-(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics()) );	
	        }

	        
	        return colorView;
	    }
	}
	

	
	/**
	 * Scan-line flood fill on mBoard from (x, y): every cell joined to it up, down, left or right
	 * that has its colour is repainted to replacementColor, and the number repainted is returned.
	 * Returns 0 when the colours already match.
	 */
	public int isFlood (int replacementColor, int x , int y)
	{
	    int count = 0;

	    int targetColor = mBoard[x][y];

	    Log.d("ColorFlood","isFlood being called");

	    if (targetColor != replacementColor) //1: Check input, ensure that input != target
	    {
	    	Queue<Node> queue = new LinkedList<Node> ();
	        //Use a LinkedList/Queue to place (x, y) into it.
	        queue.clear();
	        queue.add(new Node(x,y));
	        
	        //2: [Different from Recursive routine] -> While (Loop) to get us through the cells
	        while (!queue.isEmpty())
	        {
	            Node p = queue.remove();		
	
	            // west and east count matching cells outward from p.x, each including p.x itself,
	            // so the run filled is p.x-(west-1) to p.x+east-1. A cell queued twice is already
	            // repainted on its second visit, which leaves both counts at 0 and the loop empty.
	            int west = 0;
	            int east = 0;
	
	
	            //3. If cell = inputColor: jump to the west and east boundary (cell color = inputColor)
	            //and place it here, and place the n and s cells into LinkedList
	            if (mBoard[p.x][p.y] == targetColor)
	            {
	                while (p.x - west >= 0 && mBoard[p.x - west][p.y] == targetColor)
	                    ++west;
	
	                while (p.x + east < mColumnNum && mBoard[p.x + east][p.y] == targetColor)
	                    ++east;
	            }
	
	
	            //Fill all horizontal elements, and 
	            //place vertically connecting cells into LinkedList.
	            for (int i = p.x - (west - 1); i < p.x + east; ++i)
	            {
	                mBoard[i][p.y] = replacementColor;
	
	                //Place north and south cells to the Linked List
	                if (p.y - 1 >= 0 && mBoard[i][p.y - 1] == targetColor)
	                    queue.add(new Node(i, p.y - 1));
	
	                if (p.y + 1 < mColumnNum && mBoard[i][p.y + 1] == targetColor)
	                    queue.add(new Node(i, p.y + 1));
	
	                // Each cell is repainted once, since it no longer matches targetColor
	                // afterwards, so count equals the region size.
	                ++count;
	            }
	
	            
	        }
	
	        
	    }
	    return count;
	
	}
	
	/**
	 * Same fill as isFlood, but on mNextBoard, so the live board keeps the move's result.
	 */
	public int isFlood2 (int replacementColor, int x , int y)
	{
	    int count = 0;

	    int targetColor = mNextBoard[x][y];

	    Log.d("ColorFlood","isFlood being called");

	    if (targetColor != replacementColor) //1: Check input, ensure that input != target
	    {
	    	Queue<Node> queue = new LinkedList<Node> ();
	        //Use a LinkedList/Queue to place (x, y) into it.
	        queue.clear();
	        queue.add(new Node(x,y));
	        
	        //2: [Different from Recursive routine] -> While (Loop) to get us through the cells
	        while (!queue.isEmpty())
	        {
	            Node p = queue.remove();		
	
	            int west = 0;
	            int east = 0;
	
	
	            //3. If cell = inputColor: jump to the west and east boundary (cell color = inputColor)
	            //and place it here, and place the n and s cells into LinkedList
	            if (mNextBoard[p.x][p.y] == targetColor)
	            {
	                while (p.x - west >= 0 && mNextBoard[p.x - west][p.y] == targetColor)
	                    ++west;
	
	                while (p.x + east < mColumnNum && mNextBoard[p.x + east][p.y] == targetColor)
	                    ++east;
	            }
	
	
	            //Fill all horizontal elements, and 
	            //place vertically connecting cells into LinkedList.
	            for (int i = p.x - (west - 1); i < p.x + east; ++i)
	            {
	                mNextBoard[i][p.y] = replacementColor;
	
	                //Place north and south cells to the Linked List
	                if (p.y - 1 >= 0 && mNextBoard[i][p.y - 1] == targetColor)
	                    queue.add(new Node(i, p.y - 1));
	
	                if (p.y + 1 < mColumnNum && mNextBoard[i][p.y + 1] == targetColor)
	                    queue.add(new Node(i, p.y + 1));
	
	                ++count;
	            }
	
	            
	        }
	
	        
	    }
	    return count;
	
	}


	/**
	 * Sign-in results need no handling here; isSignedIn is checked whenever results are pushed.
	 */
	@Override
	public void onSignInFailed()
	{
		
		
	}


	@Override
	public void onSignInSucceeded()
	{
		
	}
	
	/**
	 * mAnimBlink flashes the new-high label and mAnimSlideDownBottom brings in both result
	 * buttons.
	 */
	public void initAnim()
	{
		mAnimSlideDownTop1 = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
		mAnimSlideDownTop2 = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
		mAnimSlideDownTop3 = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
		mAnimSlideDownBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
		mAnimBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
	}
	
	/**
	 * Slides in the result panel, the title and the score box as a chain: each animation's start
	 * begins the next. The end of the last one starts the count-up and shows an ad that has
	 * already loaded. The fields are filled with the count-up's start values: level score,
	 * pre-bonus total, steps and time.
	 */
	public void showResult()
	{
		bAnimateFinished = false;
		
		mRLResultLayout.setVisibility(View.VISIBLE);
		mRLResultLayout.startAnimation(mAnimSlideDownTop1);
		
		if(mGameState == GAME_OVER)
		{
			mTextViewResultTitle.setText(getString(R.string.game_over));
			mButtonContinue.setText(getString(R.string.play_again));
		}
		else if(mLevel == mStepArray.length-1)
		{
			mTextViewResultTitle.setText(getString(R.string.congratulations));
			mButtonContinue.setText(getString(R.string.play_again));
		}
		else
		{
			mTextViewResultTitle.setText(getString(R.string.level) 
					+ " " + String.valueOf(mLevel+1) +
					": " + getString(R.string.complete));
			mButtonContinue.setText(getString(R.string.cont));
		}
		
		
		mAnimSlideDownTop1.setAnimationListener(new Animation.AnimationListener() 
		{
	        public void onAnimationEnd(Animation animation) 
	        {
			}

	        public void onAnimationRepeat(Animation animation) 
	        {
			}

	        public void onAnimationStart(Animation animation) 
	        {
	        	mTextViewResultTitle.startAnimation(mAnimSlideDownTop2);
			}
	    });
		
		mAnimSlideDownTop2.setAnimationListener(new Animation.AnimationListener() 
		{
	        public void onAnimationEnd(Animation animation) 
	        {
			}

	        public void onAnimationRepeat(Animation animation) 
	        {
			}

	        public void onAnimationStart(Animation animation) 
	        {
	        	mRLResult.startAnimation(mAnimSlideDownTop3);
			}
	    });
		
		
		mAnimSlideDownTop3.setAnimationListener(new Animation.AnimationListener() 
		{
	        public void onAnimationEnd(Animation animation) 
	        {
	        	bAnimateFinished = true;
	        	if (bAdLoaded)
	        	{
	        		mAdView.setVisibility(View.VISIBLE);
	        	}
	        	startScoreCount();
			}

	        public void onAnimationRepeat(Animation animation) 
	        {
			}

	        public void onAnimationStart(Animation animation) 
	        {				
			}
	    });
		
		mTextViewResultLevelScore.setText(String.valueOf(mLevelScore));
		mTextViewResultTotalScore.setText(String.valueOf(mResultTotalScore));
		mTextViewResultStep.setText(String.valueOf(mStep));
		mTextViewResultTime.setText(getTimeString(mElapsedTime));
		
	}
	
	 /**
	  * Counts the bonus up on a background thread by posting snapshots to handler. After a
	  * finished level it first counts steps down from the limit every 20 ms with time held at the
	  * limit, so only the step bonus grows. It then counts time down from 180000 ms in 1000 ms
	  * steps every 10 ms. Other outcomes go straight to the final message, which carries show and
	  * the new-high flag.
	  */
	 public void startScoreCount()
	 {
		Thread background = new Thread(new Runnable()
		{
			
			public void run()
			{
				try
				{
					
					if (mGameState == LEVEL_COMPLETE)
					{
						for(int i = mStepArray[mLevel]; i > mStep
								&& isRunning == true; --i )
						{
							Thread.sleep(20);

							Bundle b = new Bundle();
							b.putInt("level_score", mLevelScore);
							b.putInt("step", i);
							// Holding time at the limit keeps the displayed time bonus at zero
							// during the step phase.
							b.putLong("time", TIME_BONUS_LIMIT);
							b.putInt("level_score", mLevelScore);
							Message msg = handler.obtainMessage();
							msg.setData(b);
							handler.sendMessage(msg);
							
							
						}
					
						if(mElapsedTime < TIME_BONUS_LIMIT)
						{
							for(int i = TIME_BONUS_LIMIT; i > mElapsedTime 
									&& isRunning == true; i-=1000)
							{
								Thread.sleep(10);	
								Bundle b2 = new Bundle();								
								b2.putLong("time", i);
								b2.putInt("step", mStep);
								b2.putInt("level_score", mLevelScore);
								Message msg2 = handler.obtainMessage();
								msg2.setData(b2);
								handler.sendMessage(msg2);
								
							}
					    }
					}
					
					Bundle b3 = new Bundle();
					b3.putLong("time", mElapsedTime);
					b3.putInt("level_score", mLevelScore);
					b3.putInt("step", mStep);
					b3.putBoolean("show", true);
					
					if(mNewHigh == true){
						Log.d("DEBUG", "new high is true in thread");
					}
					b3.putBoolean("new_high", mNewHigh);
					
					Message msg3 = handler.obtainMessage();
					msg3.setData(b3);
					handler.sendMessage(msg3);
	
				}catch (Throwable t)
				{
					
				}
			}
			
			
		});
		
		isRunning = true;
		background.start();
	}
	
	 /**
	  * Checked by both count loops; set just before the thread starts.
	  */
	 boolean isRunning = false;
	    
	 /**
	  * Created on the UI thread along with the activity, so its messages run there and may touch
	  * views.
	  */
	 Handler handler = new Handler()
	 {
		public void handleMessage(Message msg) 
		{
			try
			{
				long levelScore = msg.getData().getInt("level_score");
				long step = msg.getData().getInt("step");
				long time = msg.getData().getLong("time");
				boolean bShow = msg.getData().getBoolean("show");
				boolean bNewHigh = msg.getData().getBoolean("new_high");
				
				mTextViewResultLevelScore.setText(levelScore+"");
			    mTextViewResultStep.setText(step+"");			    
			    mTextViewResultTime.setText(getTimeString(mElapsedTime));
			    
			    // Shown total is the pre-bonus total + (limit - step) * 1000 + time bonus; with
			    // limit 14, 10 steps and a final time of 60000 ms it ends at total + 4000 + 1200,
			    // matching calculateScore.
			    long timeBonus = (TIME_BONUS_LIMIT - time)/100;
			    if (timeBonus < 0 ) timeBonus = 0;
			    
			    if (mGameState == LEVEL_COMPLETE)
			    {
			    	mTextViewResultTotalScore.setText(
			    		(mResultTotalScore +
						 (mStepArray[mLevel]-step) * 1000 +
						 timeBonus) + "");
			    	}
			    else
			    {
			    	// Finished and lost runs show the final total at once; the new-high label
			    	// waits for the final message.
			    	mTextViewResultTotalScore.setText(mTotalScore + "");
			    	if (bShow && bNewHigh)
					{
			    		mTextViewNewHigh.setVisibility(View.VISIBLE);
			        	mTextViewNewHigh.startAnimation(mAnimBlink);
					}
			    }
				
				if(bShow)
				{
					mButtonContinue.setVisibility(View.VISIBLE);
		        	mButtonContinue.startAnimation(mAnimSlideDownBottom);
		        	mButtonMenu.setVisibility(View.VISIBLE);
		        	mButtonMenu.startAnimation(mAnimSlideDownBottom);
					
		        	// The order matters: achievements and the best score are put in the outbox
		        	// before pushAccomplishments sends or saves it.
		        	checkForAchievements();
		        	updateLeaderboards();
		        	pushAccomplishments();
					
				}
				
			} catch (Exception e)
			{
				
			}
			
	    }  		

	};
	
	 /**
	  * Adds a hidden ad view to the result layout: either a smart banner pinned to the bottom, or
	  * a medium rectangle below the result container with a top margin that centres panel plus 390
	  * dp on the screen. A 1920 px screen, an 800 px panel and 780 px for 390 dp give (1920 -
	  * 1580) / 2 = 170 px.
	  */
	 private void loadAdMob(AdSize bannerType)
	 {
		 
		 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		mAdView = new AdView(getApplicationContext());
		
		if(bannerType == AdSize.SMART_BANNER)
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mAdView.setAdSize(AdSize.SMART_BANNER);
			mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
		}
		else
		{			
			params.addRule(RelativeLayout.BELOW, R.id.layout_result_container);
			mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
			mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
			
			//This is for centering ad on tablets/devices with bigger screen.
			params.setMargins(0, 
					(mScreenHeight-(mResultHeight+ dpToPx(390)))/2, 
					 0, 0);
			
		}
		
		Log.d("DEBUG", "margin:" + dpToPx(390));
		
		mRLResultLayout.addView(mAdView, params);
		// Stays hidden until onAdLoaded and the result animation have both happened.
		mAdView.setVisibility(View.GONE);
		bAdLoaded= false;
		
		mAdView.setAdListener(new AdListener() 
		{
            @Override
            public void onAdClosed() 
            {
            	// Once closed, the ad no longer counts as loaded for the next result.
            	bAdLoaded = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) 
            {
            	mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() 
            {}

            @Override
            public void onAdOpened() 
            {}

            @Override
            public void onAdLoaded()
            {
            	bAdLoaded = true;
            	if (bAnimateFinished)
            	{
            		mAdView.setVisibility(View.VISIBLE);
            	}
            }
        });
		
		 // Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		
	    // Start loading the ad in the background.
		mAdView.loadAd(adRequest);
	}

	 
	//=============================== Game Service =======================================
	void checkForAchievements()
	{
		// Check if each condition is met; if so, unlock the corresponding
        // achievement.
        
        if (mLevel == 2)
        {
        	// Level indices 2, 9 and 14 appear as levels 3, 10 and 15; the flag is set whenever a
        	// result is shown there, win or lose, and a toast appears only when signed out.
        	MainActivity.mOutbox.mStepBeginner = true;
    		achievementToast(getString(R.string.achievement_step_beginner_toast_text));	
        }
        
        if (mLevel == 9)
        {
        	MainActivity.mOutbox.mStepIntermediate = true;
    		achievementToast(getString(R.string.achievement_step_intermediate_toast_text));
        }
        
        if (mLevel == 14)
        {
    		MainActivity.mOutbox.mStepMaster = true;
    		achievementToast(getString(R.string.achievement_step_master_toast_text));
        }

    	// && binds tighter than ||, so a completed game counts here whatever its score, while a
    	// lost run needs 100000 or more.
    	if (mTotalScore >= 100000 && mGameState == GAME_OVER || mGameState == GAME_COMPLETE)
    	{	
    		++MainActivity.mOutbox.mSmoothSteps;
    	}
    	
    	// Same grouping as above, with 250000 for the lost-run case.
    	if (mTotalScore >= 250000 && mGameState == GAME_OVER || mGameState == GAME_COMPLETE)
    	{
    		++MainActivity.mOutbox.mPowerSteps;
    	}
    	
    	// The outbox keeps the best total seen, waiting to be submitted.
    	if (mTotalScore > MainActivity.mOutbox.mStepHighScore)
    	{
    		MainActivity.mOutbox.mStepHighScore = mTotalScore;
    	}
	}
	

	/**
	 * Unlocks through the games API when signed in, otherwise shows the fallback text as a toast.
	 */
	void unlockAchievement(int achievementId, String fallbackString)
	{
        if (isSignedIn()) 
        {
            Games.Achievements.unlock(getApiClient(), getString(achievementId));
        } 
        else 
        {
            Toast.makeText(this, getString(R.string.achievement) + ": " + fallbackString, 
            		Toast.LENGTH_LONG).show();
        }		
	}
	
	void achievementToast(String achievement) 
	{
        // Only show toast if not signed in.
        if (!isSignedIn()) 
        {
            Toast.makeText(this, getString(R.string.achievement) + ": " + achievement,
                Toast.LENGTH_LONG).show();
        }
    }
	
	/**
	 * When signed out, the outbox is only saved locally. When signed in, each pending unlock or
	 * increment is sent and cleared, the best score is submitted, and the emptied outbox is saved.
	 */
	void pushAccomplishments() 
	{
		if (!isSignedIn()) 
        {
            MainActivity.mOutbox.saveLocal(this);
            return;
        }
		
		if (MainActivity.mOutbox.mStepBeginner) 
		{
			Games.Achievements.unlock(getApiClient(), 
			getString(R.string.achievement_step_challenge_beginner));
			MainActivity.mOutbox.mStepBeginner = false;
		}
		
		if (MainActivity.mOutbox.mStepIntermediate) 
		{
			Games.Achievements.unlock(getApiClient(), 
			getString(R.string.achievement_step_challenge_intermediate));
			MainActivity.mOutbox.mStepIntermediate = false;
		}
		
		if (MainActivity.mOutbox.mStepMaster) 
		{
			Games.Achievements.unlock(getApiClient(), 
			getString(R.string.achievement_step_challenge_master));
			MainActivity.mOutbox.mStepMaster = false;
		}
		
		if (MainActivity.mOutbox.mSmoothSteps > 0) 
		{
			// The whole count is sent in one increment, and then the counter is zeroed.
			Games.Achievements.increment(getApiClient(),
				getString(R.string.achievement_smooth_steps),
					MainActivity.mOutbox.mSmoothSteps);
			MainActivity.mOutbox.mSmoothSteps = 0;
		}
		
		if (MainActivity.mOutbox.mPowerSteps > 0) 
		{
			Games.Achievements.increment(getApiClient(),
				getString(R.string.achievement_power_steps),
					MainActivity.mOutbox.mPowerSteps);
			MainActivity.mOutbox.mPowerSteps = 0;
		}
		
		// -1 marks the score as submitted; it is sent again only after checkForAchievements or
		// updateLeaderboards raises it.
		if(MainActivity.mOutbox.mStepHighScore >= 0)
		{
			Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_step_challenge_high_scores), 
		      MainActivity.mOutbox.mStepHighScore);

			MainActivity.mOutbox.mStepHighScore  = -1;
		}
		
		
		MainActivity.mOutbox.saveLocal(this);
	}
	
	
	/**
	 * Only raises the stored best, never lowers it.
	 */
	void updateLeaderboards() 
	{
		if (MainActivity.mOutbox.mStepHighScore < mTotalScore) 
		{
			MainActivity.mOutbox.mStepHighScore = mTotalScore;
		}
	}
	
	/**
	 * Converts using the horizontal physical dpi over the 160 dpi baseline, so 390 dp at xdpi 320
	 * is 780 px; this can differ from the density-based conversion used for the swatch padding.
	 */
	public int dpToPx(int dp) 
	{
		Context context = getApplicationContext();
		
	    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	    int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
	    return px;
	}
}
