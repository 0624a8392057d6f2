/*
 * Runs a two-sided flood race on a square grid of color indices. The player grows a region from
 * corner [0][0] by picking palette colors, and a Computer opponent grows one from the opposite
 * corner after each player move. A palette tap repaints mBoard in place through isFlood and scores
 * the tiles gained using the copy in mNextBoard. checkRaceBoard then recounts both regions and
 * either hands the turn to playComputer or, once the regions cover the board, schedules
 * calculateScore, saveGame and showResult. mGameState gates input and is saved with the board in
 * SharedPreferences, so loadGame, which must run before initGame and startGame, can resume,
 * advance a level or start over. The result panel counts up its bonus on a worker thread through
 * handler, then queues achievements and scores in MainActivity.mOutbox and sends them to Google
 * Play Games when signed in.
 */
package com.zennolin.colorflood2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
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
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.util.Random;

public class GameDroidActivity extends BaseGameActivity {

	/**
	 * Values held in mGameState and saved under "game_state"; only GAME_IN_PROGRESS lets palette
	 * taps through, and loadGame branches on the saved value.
	 */
	protected static final int GAME_IN_PROGRESS = 1;
	protected static final int GAME_OVER = 2;
	protected static final int GAME_PAUSE = 3;
	protected static final int LEVEL_COMPLETE = 4;
	protected static final int GAME_DIALOG = 5;
	protected static final int GAME_COMPLETE = 6;
	/**
	 * Board side length per level, indexed by mLevel; 22 entries, so mLevel runs 0 to 21 and the
	 * last index marks the final level.
	 */
	protected static final int[] mColumnArray = {8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,20,21,22,23,24};
	/**
	 * Per-level chance, out of 100, that checkAIProb returns true; that result is passed as the
	 * third argument of Computer.play.
	 */
	protected static final int[] mAIArray = {10,15,20,25,30,40,50,60,70,70,75,75,85,85,85,85,85,100,100,100,100,100};
    private static final Random RANDOM = new Random();
	private int mColumnNum = 5;
	private int mColorNum = 6;
	private int mWidth = 800;
	private int mCurrentColor = 998;
	private int mOpponentColor;
	private int mChosenColor = 999;
	/**
	 * Tile counts of the region from [0][0] and of the region from the opposite corner, as last
	 * measured by checkRaceBoard.
	 */
	private int mChosenColorCount = 0;
	private int mOpponentColorCount = 0;
	/**
	 * Opponent count from the checkRaceBoard call before the latest one; checkAIProb compares it
	 * with mOpponentColorCount.
	 */
	private int mOpponentColorCountOld = 0;
	/**
	 * 0 while the player may move; set to 1 only for the duration of playComputer.
	 */
	private int mTurn;
	private int mGameState;
	private int mLevel;
	private int mLevelScore;
	private long mTotalScore;
	/**
	 * Cell colors indexed [x][y], where x is the grid column; mOldBoard holds what the tiles last
	 * showed so that only changed tiles flip, and mNextBoard is a scratch copy used for scoring.
	 */
	private int[][] mBoard;
	private int[][] mOldBoard;
	private int[][] mNextBoard;
	private TextView mTextViewPlayer1;
	private TextView mTextViewPlayer2;
	private TextView mTextViewPlayer1Tile;
	private TextView mTextViewPlayer2Tile;
	private TextView mTextViewLevel;
	private TextView mTextViewScore;
	private TextView mTextViewSmallScore;
	private TextView mTextViewResultTitle;
	private TextView mTextViewResultLevelScore;
	private TextView mTextViewResultTotalScore;
	private TextView mTextViewResultScore;
	private TextView mTextViewResultMargin;
	private TextView mTextViewNewHigh;
    private GridView mGridViewColor;
	private GridView mGridViewBoard;
	private RelativeLayout mRLResultLayout;
	private RelativeLayout mRLResult;
	private LinearLayout mLLResultContainer;
	private ViewAdapter iaBoard;
	private ColorViewAdapter iaColor;	
	private Animation mAnimSlideDownTop1;
	private Animation mAnimSlideDownTop2;
	private Animation mAnimSlideDownTop3;
	private Animation mAnimSlideDownBottom;
	private Animation mAnimBlink;
	private Button mButtonContinue;
	private Button mButtonMenu;
	private int mTileBonus;
	private int mMargin;
	private long mResultTotalScore;
	/**
	 * Set by loadGame; saveGame, calculateScore and checkRaceBoard all depend on loadGame having
	 * run first.
	 */
	private SharedPreferences mSaveGame;
	private SoundPool sounds;
	private int sStroke;
	private int sFlip;
	private boolean mSound = true;
    private boolean mNewHigh = false;
    /**
     * Set when the result panel's last slide-in ends; with bAdLoaded it lets the ad appear only
     * after both the animation and the ad load have finished, in whichever order they arrive.
     */
    private boolean bAnimateFinished;
    private AdView mAdView;
    private boolean bAdLoaded = false;
    /**
     * Screen height in pixels from initGame and the measured result container height from the
     * first layout pass; determineAdType and loadAdMob use both.
     */
    private int mScreenHeight;
    private int mResultHeight;
	/**
	 * Must be true for startScoreCount's counting loop to keep stepping.
	 */
	boolean isRunning = false;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // request that the parent support library manage Google Play Services
	    setRequestedClients(BaseGameActivity.CLIENT_GAMES);
	    // A value of 0 stops the helper from signing in by itself; sign-in then depends on
	    // isSignedIn state set elsewhere.
	    getGameHelper().setMaxAutoSignInAttempts(0);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_droid);
		bAnimateFinished = false;
		
		mTextViewLevel = (TextView) findViewById(R.id.text_level);
		mTextViewPlayer1 = (TextView) findViewById(R.id.text_player1_name);
		mTextViewPlayer2 = (TextView) findViewById(R.id.text_player2_name);
		mTextViewPlayer1Tile = (TextView) findViewById(R.id.text_player1_tile);
		mTextViewPlayer2Tile = (TextView) findViewById(R.id.text_player2_tile);
		mTextViewScore = (TextView) findViewById(R.id.text_score);
		mTextViewSmallScore = (TextView) findViewById(R.id.text_smallscore);
		mRLResultLayout = (RelativeLayout) findViewById(R.id.layout_result);
		mRLResult = (RelativeLayout) findViewById(R.id.result_container);
		mLLResultContainer = (LinearLayout) findViewById(R.id.layout_result_container);
		mTextViewResultTitle = (TextView) findViewById(R.id.textView_title);
		mTextViewResultLevelScore = (TextView) findViewById(R.id.textView_levelScoreValue);
		mTextViewResultTotalScore = (TextView) findViewById(R.id.textView_totalScoreValue);
		mTextViewResultScore = (TextView) findViewById(R.id.textView_score);
		mTextViewResultMargin = (TextView) findViewById(R.id.textView_tileValue);
		mTextViewNewHigh = (TextView) findViewById(R.id.textView_newHighscore);
		mButtonContinue = (Button) findViewById(R.id.button_continue);
		mButtonMenu = (Button) findViewById(R.id.button_menu);
		
		mTextViewPlayer2.setText(R.string.computer);
		mTextViewPlayer1.setText(R.string.you);
		initAnim();

		// Read once here, so a change to the sound option takes effect only when the activity is
		// created again.
		mSound = getSharedPreferences("Colorflood2_Options", MODE_PRIVATE).getBoolean("sound", true);
		
		if(sounds == null){
			this.sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		}
		
		// SoundPool returns sound IDs that playStrokeSound and playFlipSound pass back to play.
		sStroke = sounds.load(this, R.raw.stroke, 1);
		sFlip = sounds.load(this, R.raw.flick, 1);
		
		mButtonContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGameContinue();
			}
		});
		
		mButtonMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		// check when to load ads, when all layouts have been updated
	    final ViewTreeObserver vto = mLLResultContainer.getViewTreeObserver();
	
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
	        public void onGlobalLayout() { 
	
	          // Removed on the first call so the ad is created only once, after the container has
	          // a measured height.
	          mLLResultContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	          mResultHeight = mLLResultContainer.getMeasuredHeight();
	          loadAdMob(determineAdType());
	        } 
	    });
	
		// loadGame must run first: initGame sizes the grid from mColumnNum and copies mBoard, and
		// startGame needs the mGridViewBoard that initGame looks up.
		loadGame();
		initGame();
		startGame(false, true);
	}

	/**
	 * Chooses the larger ad only if the space under the result container is more than 385 dp.
	 * Example: screen 2400 px, container 900 px and dpToPx(385) = 1155 gives 1500 > 1155, so
	 * MEDIUM_RECTANGLE.
	 */
	protected AdSize determineAdType() {
		Log.d("DEBUG","screen height:"+mScreenHeight);
		Log.d("DEBUG","result height:"+mResultHeight);
		if(mScreenHeight-mResultHeight>dpToPx(385)){
			return AdSize.MEDIUM_RECTANGLE;
		}else{
			return AdSize.SMART_BANNER;
		}
	}

	/**
	 * Builds fresh adapters over the current mBoard and wires the palette tap handler. It must be
	 * called again whenever loadGame replaces mBoard with a new array.
	 */
	public void startGame(boolean bStartTimer, boolean bAnimate) {
		Animation upfadeAnim = AnimationUtils.loadAnimation(this, R.anim.up_fade);
		Animation flipAnim = AnimationUtils.loadAnimation(this, R.anim.flip_board);
		upfadeAnim.setAnimationListener(new AnimationListener(){
			public void onAnimationEnd(Animation animation) {
				mTextViewSmallScore.setVisibility(View.GONE);
			}
			public void onAnimationRepeat(Animation animation) {	
			}
			public void onAnimationStart(Animation animation) {
				mTextViewSmallScore.setVisibility(View.VISIBLE);
			}
		});
		
		GridLayoutAnimationController animationController = new GridLayoutAnimationController(flipAnim, 0.3f, 1.0f);
		animationController.setDirection(GridLayoutAnimationController.DIRECTION_LEFT_TO_RIGHT);

		// The adapter keeps the mBoard array itself, so floods done in place appear after
		// notifyDataSetChanged.
		iaBoard = new ViewAdapter(this, mBoard);
		iaBoard.setCount(mColumnNum*mColumnNum);
		mGridViewBoard.setAdapter(iaBoard);
		mGridViewColor = (GridView)findViewById(R.id.gridviewColor);
		mGridViewColor.setNumColumns(mColorNum);
		iaColor = new ColorViewAdapter(this,ConstantValues.color[0]);
		iaColor.setCount(mColorNum);
		mGridViewColor.setLayoutAnimation(animationController);
		mGridViewColor.setAdapter(iaColor);		
	    iaBoard.notifyDataSetChanged(); 
	    iaColor.notifyDataSetChanged();
	    			
		// With the animation running, the state changes only when the layout animation ends, so
		// taps made during the flip-in are ignored.
		if(bAnimate == true){
			mGridViewBoard.setLayoutAnimation(animationController);		
			mGridViewBoard.startLayoutAnimation();
		}else{
			mGameState = GAME_IN_PROGRESS;
		}
		
		mGridViewBoard.setLayoutAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mGameState = GAME_IN_PROGRESS;
			}
		});
		
		mGridViewColor.setOnItemClickListener(new OnItemClickListener() {

			@Override
		    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				int currentFloodCount = 0;
				int replacementFloodCount = 0;
				playStrokeSound();
				// Taps count only on the player's turn in a running game; the stroke sound plays
				// for any tap.
				if(mGameState == GAME_IN_PROGRESS && mTurn == 0){
					mChosenColor = position;

					// The greyed palette cells are the player's own color and the computer's;
					// choosing either would gain nothing.
					if ((mChosenColor == mCurrentColor) || (mChosenColor == mOpponentColor))  return;
					// isFlood repaints the player's region in mBoard and returns its size before
					// the move.
					currentFloodCount = isFlood(position, 0,0);
					cloneBoard();
					// Filling the new region on the copy back to the old mCurrentColor counts the
					// region after the move, now grown by the adjacent tiles of the chosen color.
					// mCurrentColor must still hold the old color here, which is why it is updated
					// only afterwards.
					replacementFloodCount = isFlood2(mCurrentColor, 0,0);
					// The gain is scored as a triangular number times 10. Example: region grows
					// from 5 to 9 tiles, gain 4, getScore(4) = 1+2+3+4 = 10, so 100 points.
					mLevelScore += getScore(replacementFloodCount - currentFloodCount) * 10;
					mTotalScore += getScore(replacementFloodCount - currentFloodCount) * 10;
					mTextViewSmallScore.setText("+" + String.valueOf(getScore(replacementFloodCount - currentFloodCount) * 10) );
					mTextViewSmallScore.startAnimation(upfadeAnim);
					mTextViewScore.setText(String.valueOf(mTotalScore));
					mCurrentColor = position;
					
					// Child index mColumnNum*y + x follows the adapter's mapping of position to
					// [position % n][position / n].
					for(int x=0; x<mColumnNum; x++){
						for(int y=0; y<mColumnNum; y++){
							if(mOldBoard[x][y] != mBoard[x][y]){
								mGridViewBoard.getChildAt(mColumnNum*y + x).startAnimation(flipAnim);
								mOldBoard[x][y] = mBoard[x][y];
							}
						}
					}

				    iaBoard.notifyDataSetChanged(); 
				    iaColor.notifyDataSetChanged();

					// A false result means tiles are still unclaimed, so the computer moves at
					// once on this thread.
					if (checkRaceBoard(mChosenColor, mOpponentColor) == false){			 
						mTurn = 1;
						playComputer(mChosenColor);
					}else{
						// delay the function to allow the animation to finish
					    Handler handler = new Handler(); 
					    handler.postDelayed(new Runnable() { 
					         public void run() { 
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
	 * Returns 1+2+…+x, that is x(x+1)/2; for x of 0 or less the loop does not run and 0 comes
	 * back. Example: x = 3 gives 6.
	 */
	protected long getScore(int x) {
		int result=0;
		for(int i=0; i<x;i++){
			result += (i+1);
		}
		return result;
	}

	/**
	 * The final state was saved before the result panel appeared, so loadGame here either advances
	 * the level or starts a new game.
	 */
	private void onGameContinue(){
		mRLResultLayout.setVisibility(View.GONE);

		loadGame();
		initGame();
		startGame(true, true);
	}

	/**
	 * Restores play from SharedPreferences according to the saved state. With no saved state the
	 * default GAME_OVER starts level 0 with a new board. LEVEL_COMPLETE moves to the next level,
	 * capped at the last index, and keeps the total score. Any other state restores the saved
	 * board and asks through showContinueDialog whether to resume.
	 */
	public void loadGame(){
		mSaveGame = getSharedPreferences("ColorFlood2_SaveGame1", MODE_PRIVATE);
		
		mGameState = mSaveGame.getInt("game_state", GAME_OVER);

		Log.d("DEBUG","loadgame State:"+mGameState);

		if(mGameState==GAME_OVER || mGameState==GAME_COMPLETE){
			mLevel = 0;
			mTotalScore = 0;
			mLevelScore = 0;
			mChosenColorCount = 0;
			mOpponentColorCount = 0;
			mTurn = 0;

			mColumnNum = mColumnArray[mLevel];
			mColorNum = 6;
			
			mBoard = new int[mColumnNum][mColumnNum];
			BoardGenerator boardGenerator = new BoardGenerator(this, mColumnNum, mColorNum);
			boardGenerator.generateBoard();
			mBoard = boardGenerator.getBoardColor();
			mGameState = GAME_IN_PROGRESS;
		}else if(mGameState==LEVEL_COMPLETE){
			// initialise default values
			mLevel = mSaveGame.getInt("level", 0);
			// increment level
			if(mLevel < mColumnArray.length-1){
				// At the last index the level is not raised, so the final level is replayed.
				mLevel += 1;
			}
			mTotalScore = mSaveGame.getLong("total_score", 0);
			mLevelScore = 0;
			mChosenColorCount = 0;
			mOpponentColorCount = 0;
			mTurn = 0;
			
			mColumnNum = mColumnArray[mLevel];
			mColorNum = 6;

			mBoard = new int[mColumnNum][mColumnNum];
			BoardGenerator boardGenerator = new BoardGenerator(this, mColumnNum, mColorNum);
			boardGenerator.generateBoard();
			mBoard = boardGenerator.getBoardColor();
			mGameState = GAME_IN_PROGRESS;
		}else{
			// "player2_tile" and "player1_tile" are read into the same fields saveGame writes them
			// from, so the pairing round-trips.
			mLevel = mSaveGame.getInt("level", 0);
			mTotalScore = mSaveGame.getLong("total_score", 0);
			mLevelScore = mSaveGame.getInt("level_score", 0);
			mChosenColorCount = mSaveGame.getInt("player2_tile", 0);
			mOpponentColorCount = mSaveGame.getInt("player1_tile", 0);
			mTurn = mSaveGame.getInt("turn", 0);

			mColumnNum = mColumnArray[mLevel];
			mColorNum = 6;
			mBoard = new int[mColumnNum][mColumnNum];

			String boardColor = mSaveGame.getString("board", "");
			String[] boardColorString = boardColor.split(",");
	
			try {
				for(int x=0; x<mColumnNum; x++){
					for(int y=0; y<mColumnNum; y++){
						// Index mColumnNum*x + y matches the order in which saveGame writes the
						// cells. A short or unreadable string stops the loop, and every cell not
						// yet read keeps the 0 of the new array.
						mBoard[x][y] = Integer.parseInt(boardColorString[mColumnNum*x+y]);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			// This sets GAME_DIALOG, which onPause and onResume keep until the player chooses.
			showContinueDialog();
		}
	}
	
	/**
	 * Writes the whole game state; every caller must run after loadGame has set mSaveGame. commit
	 * writes synchronously before returning.
	 */
	public void saveGame(){
		SharedPreferences.Editor editor = mSaveGame.edit();
		editor.putInt("game_state", mGameState);
		editor.putInt("level", mLevel);
		editor.putLong("total_score", mTotalScore);
		editor.putInt("level_score", mLevelScore);
		editor.putLong("total_score", mTotalScore);
		editor.putInt("player2_tile", mChosenColorCount);
		editor.putInt("player1_tile", mOpponentColorCount);
		editor.putInt("turn", mTurn);
		
		// Cells go out x-major with commas only between values. Example: a 2×2 board gives
		// "[0][0],[0][1],[1][0],[1][1]".
		StringBuffer sb = new StringBuffer();
		for(int x=0; x<mColumnNum; x++){
			for(int y=0; y<mColumnNum; y++){
				sb.append(String.valueOf(mBoard[x][y]));
				if(!(x==mColumnNum-1 && y==mColumnNum-1)){
					sb.append(",");
				}
			}
		}

		editor.putString("board", sb.toString());
		editor.commit();
	}
	
	/**
	 * Hides the result panel, refreshes the header texts and prepares per-board state from the
	 * current mBoard and mColumnNum.
	 */
	public void initGame() {
		mRLResultLayout.setVisibility(View.INVISIBLE);
        mButtonContinue.setVisibility(View.INVISIBLE);
        mButtonMenu.setVisibility(View.INVISIBLE);
        mTextViewNewHigh.setVisibility(View.INVISIBLE);
        mTextViewNewHigh.clearAnimation();
        mNewHigh = false;


        
		mTextViewLevel.setText(getString(R.string.lvl) + " " + String.valueOf(mLevel + 1));
		mTextViewScore.setText(String.valueOf(mTotalScore));
		mTextViewPlayer2Tile.setText(""+mOpponentColorCount);
		mTextViewPlayer1Tile.setText(""+mChosenColorCount);

		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		Point pointSize = getDisplaySize(display);
		mScreenHeight = pointSize.y;

		float ratio = (float)pointSize.y / (float)pointSize.x;
		Log.d("DEBUG","Ratio:"+ratio);
		
		// Screen width in pixels; both adapters divide it to size square cells.
		mWidth = pointSize.x;

		// mOldBoard starts equal to mBoard so the first move flips only the tiles it changes.
		mOldBoard = new int[mColumnNum][mColumnNum];
		mNextBoard = new int[mColumnNum][mColumnNum];
		for(int x=0; x<mColumnNum; x++){
			for(int y=0; y<mColumnNum; y++){
				mOldBoard[x][y]=mBoard[x][y];
			}
		}
	
		mCurrentColor = mBoard[0][0];
		mOpponentColor = 1000; // invalid color
		
		mGridViewBoard = (GridView)findViewById(R.id.gridviewBoard);
		mGridViewBoard.setNumColumns(mColumnNum);
	}

	/**
	 * Adds the win bonus to mTotalScore. A win needs the player's count to be at least the
	 * computer's, so mMargin is never negative there. Example: 40 to 24 gives margin 16 and a
	 * 16000 bonus.
	 */
	public void calculateScore() {
	
		mTileBonus = 0;
		if(mGameState==LEVEL_COMPLETE || mGameState==GAME_COMPLETE){
			mMargin = mChosenColorCount - mOpponentColorCount;
			mTileBonus = mMargin*1000;
		}else{
			mMargin = 0;
		}
		
		// Keeps the pre-bonus total so the result panel can count up from it.
		mResultTotalScore = mTotalScore;
		mTotalScore = mTotalScore + mTileBonus;
		
		// checkRaceBoard keeps the high score only while play goes on; the final total, tile
		// bonus included, is kept here.
		if(mTotalScore > mSaveGame.getLong("high_score", 0)){
			mSaveGame.edit().putLong("high_score", mTotalScore).commit();
			mNewHigh = true;
		}
	}

	/**
	 * Sets RESULT_OK for the activity that started this one before closing.
	 */
	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		setResult(RESULT_OK,returnIntent);
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		// Only a game still in play is marked paused. Finished states are kept so that loadGame
		// moves to the next level or starts a new game, and so is the open resume dialog.
		if(mGameState != GAME_OVER && mGameState != LEVEL_COMPLETE && mGameState != GAME_COMPLETE && mGameState != GAME_DIALOG){
			mGameState = GAME_PAUSE;
		}
		Log.d("DEBUG","onPause");
		saveGame();
		Log.d("DEBUG","State:"+mGameState);
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.d("DEBUG","State:"+mGameState);
		Log.d("DEBUG","onResume");
		// Undoes onPause's GAME_PAUSE; finished states and the open dialog are left as they are.
		if(mGameState != GAME_OVER && mGameState != LEVEL_COMPLETE && mGameState != GAME_COMPLETE && mGameState != GAME_DIALOG){
			mGameState = GAME_IN_PROGRESS;
		}
		
		super.onResume();
	}

	@Override
	public void onDestroy() {
		sounds.release();
		// The banner is made after the first layout, so it may not exist yet.
		if(mAdView != null){
			mAdView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Lets Computer choose a color and floods from the opposite corner. It then recounts and, if
	 * the board is full, shows the result after a 500 ms delay. mTurn returns to 0 in both cases.
	 */
	public void playComputer(final int chosenColor){
		
		Computer myComputer= new Computer(mColumnNum);
		boolean bRandom = false;

		// Must run before play, while the counts compared still come from the check made after the
		// player's move.
		bRandom = checkAIProb();
		
		mOpponentColor = myComputer.play(mBoard, chosenColor, bRandom);
		// Repaints the computer's region in mBoard; the returned count is not used.
		isFlood(mOpponentColor, mColumnNum-1,mColumnNum-1);

		if(checkRaceBoard(chosenColor,mOpponentColor)== true){
			// delay the function to allow the animation to finish
		    Handler handler = new Handler(); 
		    handler.postDelayed(new Runnable() { 
		         public void run() { 
					calculateScore();
					saveGame();
					showResult();
		         } 
		    }, 500); 
		}
		mTurn = 0;
	}

	/**
	 * True only when the last checkRaceBoard changed the computer's count, and then with chance
	 * mAIArray[mLevel] in 100. Example: level 3 has 25, so nextInt(100) returns true for 0 to 24.
	 */
	private boolean checkAIProb() {
		if(((mOpponentColorCount-mOpponentColorCountOld) != 0)){
			if (RANDOM.nextInt(100)<mAIArray[mLevel]){
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts both corner regions and decides the outcome. Once together they cover all cells, the
	 * level ends: a tie or better wins, giving GAME_COMPLETE on the last level and LEVEL_COMPLETE
	 * otherwise, and a lower count gives GAME_OVER. Otherwise the high level and high score are
	 * updated. Returns whether the board is full.
	 */
	public boolean checkRaceBoard(int chosenColor, int computerColor){
		// getFloodCount marks the cells it visits, so each count needs its own fresh copy of
		// mBoard.
		int[][] tempBoardColor = new int[mColumnNum][mColumnNum];
		
		for(int x=0; x<mColumnNum; x++){
			for(int y=0; y<mColumnNum; y++){
				tempBoardColor[x][y]=mBoard[x][y];
			}
		}

		int newChosenColorCount = getFloodCount(tempBoardColor, 0, 0);

		for(int x=0; x<mColumnNum; x++){
			for(int y=0; y<mColumnNum; y++){
				tempBoardColor[x][y]=mBoard[x][y];
			}
		}
		int newOpponentColorCount = getFloodCount(tempBoardColor, mColumnNum-1, mColumnNum-1);
	
		int totalBoardCount = mColumnNum * mColumnNum;

		mChosenColorCount = newChosenColorCount;
		mOpponentColorCountOld = mOpponentColorCount;
		mOpponentColorCount = newOpponentColorCount;
		
		mTextViewPlayer1Tile.setText(String.valueOf(mChosenColorCount));
		mTextViewPlayer2Tile.setText(String.valueOf(mOpponentColorCount));


		// Example: on an 8×8 board, 36 + 28 = 64 ends the level as a player win.
		if (newChosenColorCount + newOpponentColorCount == totalBoardCount){
			if (newChosenColorCount >= newOpponentColorCount){
				if(mLevel == mColumnArray.length-1){
					mGameState = GAME_COMPLETE;
				}else{
					mGameState = LEVEL_COMPLETE;
				}
			}else{
				mGameState = GAME_OVER;
			}

			return true;
		}else{
			// write highscores if needed
			long currentHighScore = mSaveGame.getLong("high_score", 0);
			int currentHighLevel = mSaveGame.getInt("high_level", 0);
			
			SharedPreferences.Editor editor = mSaveGame.edit();
			if(mLevel>currentHighLevel){
				editor.putInt("high_level", mLevel);
			}
			if(mTotalScore>currentHighScore){				
				editor.putLong("high_score", mTotalScore);
				mNewHigh = true;
			}
			editor.commit();
			
			return false;
		} 
	}
	
	/**
	 * Copies mBoard into mNextBoard so isFlood2 can measure the new region without touching the
	 * visible board.
	 */
	private void cloneBoard() {
		for(int x=0; x<mColumnNum; x++){
			for(int y=0; y<mColumnNum; y++){
				mNextBoard[x][y]=mBoard[x][y];
			}
		}
	}


	/**
	 * Scanline count of the region of boardColor[x][y]. Visited cells become targetColor + 10,
	 * which is why callers pass a copy; with colors 0 to 5 the marks, 10 to 15, never match the
	 * target. For each dequeued cell it widens to the full run along x, marks it, and queues
	 * matching cells above and below the run in y.
	 */
	public int getFloodCount(int[][] boardColor, int x, int y) {	
		int west, east, targetColor, count;
		count = 0;
		targetColor = boardColor[x][y];
		Queue<Node> queue = new LinkedList<Node>();
		queue.clear();
		queue.add(new Node(x,y));
		while (!queue.isEmpty()){
			Node p =  queue.remove();
			// A cell queued twice is already marked when dequeued, so west and east stay 0. The
			// span loop then runs from p.x+1 to below p.x and does nothing.
			west = east = 0;
			if(boardColor[p.x][p.y] == targetColor){
				while (((p.x-west) >=0) && (boardColor[p.x-west][p.y]==targetColor)) west++;
				while (((p.x+east)< mColumnNum) && (boardColor[p.x+east][p.y]==targetColor)) east++;
				Log.d("DEBUG", "west:" +west);
				Log.d("DEBUG", "east:" +east);
			}

			// Both scans include p.x itself. Example: p.x = 3 with a run over 1 to 5 gives west =
			// 3 and east = 3, so i runs from 1 to 5, counting 5 cells.
			for (int i = p.x-(west-1); i < p.x+east; i++){
				boardColor[i][p.y] = targetColor + 10;
				if(p.y-1>=0 && boardColor[i] [p.y-1] == targetColor){
					queue.add(new Node(i,p.y-1));
				}
				if(p.y+1<mColumnNum && boardColor[i] [p.y+1] == targetColor){
					queue.add(new Node(i,p.y+1));
				}
				count += 1;
			}
		}
		return count;
	}
	
	
	/**
	 * Asks whether to resume the restored game or start over. The dialog cannot be dismissed
	 * without choosing.
	 */
	private void showContinueDialog(){
		
		// Palette taps are ignored while the dialog is open, since they need GAME_IN_PROGRESS.
		mGameState = GAME_DIALOG;
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.resume_msg);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.resume,
				   new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// No animation here, so startGame sets GAME_IN_PROGRESS at once.
						startGame(true, false);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.new_game,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Saving GAME_OVER first makes loadGame take the new-game branch.
						mGameState = GAME_OVER;
						SharedPreferences.Editor editor = mSaveGame.edit();
						editor.putInt("game_state", mGameState);
						editor.commit();
						loadGame();
						initGame();
						startGame(true, true);
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();

	}
	
	/**
	 * Formats milliseconds as m:ss or h:mm:ss, with exactly 24 hours shown as zero. Example:
	 * 3,725,000 ms gives 1 h, 2 min, 5 s, shown as "1:02:05"; 65,000 ms gives "01:05".
	 */
	@SuppressLint("DefaultLocale")
	public static String getTimeString(long time){
		if (time == 24*60*60*1000) time = 0;

	    int seconds = (int) (time / 1000);
	    int minutes = (seconds / 60) % 60;
	    int hours   = seconds / 3600;

        seconds = seconds % 60;
        String resultString;

	    // One-digit hours print without padding, and ten or more print with at least two digits.
	    if (hours > 0 && hours < 10) {
	      resultString =  String.format("%d:%02d:%02d", hours, minutes, seconds);
	    }else if(hours>9){
	    	resultString =  String.format("%02d:%02d:%02d", hours, minutes, seconds);
	    } else {
	      resultString =  String.format("%02d:%02d", minutes, seconds);
	    }
	    return resultString;
	}

	
	/**
	 * Plays at full volume, no loop and normal rate, and only when the sound option is on.
	 */
	public void playStrokeSound(){
		if(mSound==true){
			sounds.play(sStroke, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}
	
	public void playFlipSound(){
		if(mSound==true){
			sounds.play(sFlip, 1.0f, 1.0f, 0, 0, 1.0f);
		}		
	}
	
	/**
	 * Display.getSize does not exist on older platforms, where the call throws NoSuchMethodError;
	 * the catch then reads the older width and height getters.
	 */
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}
	
	/**
	 * Scanline flood on mBoard that repaints the region at [x][y] with replacementColor and
	 * returns how many cells it repainted. It returns 0 at once if the region already has that
	 * color. Otherwise repainted cells would still match the target and be queued again without
	 * end.
	 */
	public int isFlood(int replacementColor, int x, int y) { 
		int west, east, targetColor, count;
		count = 0;
		targetColor = mBoard[x][y];
		Log.d("ColorFlood", "isFlood being called");
		if(targetColor == replacementColor){
			return count;
		}else{
			Queue<Node> queue = new LinkedList<Node>();
			queue.clear();
			queue.add(new Node(x,y));
			while (!queue.isEmpty()){
				Node p =  queue.remove();
				west = east = 0;
				if(mBoard[p.x][p.y] == targetColor){
					while (((p.x-west) >=0) && (mBoard[p.x-west][p.y]==targetColor)) west++;
					while (((p.x+east)<mColumnNum) && (mBoard[p.x+east][p.y]==targetColor)) east++;
				}
	
				// Cells repainted earlier no longer match the target, so duplicate queue entries
				// get an empty span, as in getFloodCount.
				for (int i = p.x-(west-1); i < p.x+east; i++){
					mBoard[i][p.y] = replacementColor;
					if(p.y-1>=0 && mBoard[i] [p.y-1] == targetColor){
						queue.add(new Node(i,p.y-1));
					}
					if(p.y+1<mColumnNum && mBoard[i] [p.y+1] == targetColor){
						queue.add(new Node(i,p.y+1));
					}
					count += 1;
				}
			}
			return count;
		}
	}
	
	/**
	 * Same flood as isFlood, applied to mNextBoard; only onItemClick uses it, to measure the
	 * region after a move.
	 */
	public int isFlood2(int replacementColor, int x, int y) { 
		int west, east, targetColor, count;
		count = 0;
		targetColor = mNextBoard[x][y];
		Log.d("ColorFlood", "isFlood being called");
		if(targetColor == replacementColor){
			return count;
		}else{
			Queue<Node> queue = new LinkedList<Node>();
			queue.clear();
			queue.add(new Node(x,y));
			while (!queue.isEmpty()){
				Node p =  queue.remove();
				west = east = 0;
				if(mNextBoard[p.x][p.y] == targetColor){
					while (((p.x-west) >=0) && (mNextBoard[p.x-west][p.y]==targetColor)) west++;
					while (((p.x+east)<mColumnNum) && (mNextBoard[p.x+east][p.y]==targetColor)) east++;
				}

				for (int i = p.x-(west-1); i < p.x+east; i++){
					mNextBoard[i][p.y] = replacementColor;
					if(p.y-1>=0 && mNextBoard[i] [p.y-1] == targetColor){
						queue.add(new Node(i,p.y-1));
					}
					if(p.y+1<mColumnNum && mNextBoard[i] [p.y+1] == targetColor){
						queue.add(new Node(i,p.y+1));
					}
					count += 1;
				}
			}
			return count;
		}
	}

	/**
	 * Serves the palette cells, one per color index, with position used as the color index. Cells
	 * are squares of mWidth/mColorNum pixels with 10 dp padding.
	 */
	public class ColorViewAdapter extends BaseAdapter {
		private Context mContext;
        private int mColor[];
        private int mCount=0;
	    
	    public ColorViewAdapter(Context c, int[] color){
	        mContext = c;
	        mColor = color;
	    }
	
	    public void setCount(int count){
	    	mCount = count;
	    }
	    
	    public int getCount(){
	    	return mCount;
	    }
	
	    public Object getItem(int position){
	    	return null;
	    }
	
	    public long getItemId(int position){
	        return 0;
	    }
	
	    public View getView(final int position, View convertView, ViewGroup parent){
	        ColorView imageView;
	        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
	
	        if (convertView == null) {

	            imageView = new ColorView(mContext);
	            imageView.setLayoutParams(new GridView.LayoutParams(mWidth/mColorNum, mWidth/mColorNum));
	            imageView.setPadding(pad, pad, pad, pad);
	        }else {
	            imageView = (ColorView)convertView;
	        }
            // The player's and the computer's current colors are drawn grey, matching the choices
            // that onItemClick ignores.
            if((mCurrentColor != position)&&(mOpponentColor != position)){
            	imageView.init(mColor[position], (mWidth/mColorNum-pad));
            	
            }else{
            	imageView.init(Color.parseColor("#999999"), (mWidth/mColorNum-pad));
            }
	        return imageView;
	    }
    }

	/**
	 * Serves one board cell per position, reading colors from the array it was given, or from
	 * setBoard.
	 */
	public class ViewAdapter extends BaseAdapter {
		private Context mContext;
        private int mBoard[][];
        private int mCount=0;
	    
	    public ViewAdapter(Context c, int[][] board){
	        mContext = c;
	        mBoard = board;
	    }
	
	    public void setBoard(int board[][]){
	        mBoard = board;
	    }
	
	    public void setCount(int count){
	    	mCount = count;
	    }
	    
	    public int getCount(){
	    	return mCount;
	    }
	
	    public Object getItem(int position){
	    	return null;
	    }
	
	    public long getItemId(int position){
	        return 0;
	    }
	
	    public View getView(int position, View convertView, ViewGroup parent){
	        TileView imageView;
	
	        if (convertView == null) {
	
	            imageView = new TileView(mContext);
	            imageView.setLayoutParams(new GridView.LayoutParams(mWidth/mColumnNum, mWidth/mColumnNum));
	        }else {
	            imageView = (TileView)convertView;
	        }
	
        	// Position maps to x = position % n and y = position / n. Example: n = 8 and position
        	// 10 give mBoard[2][1].
        	imageView.init(ConstantValues.color[0][mBoard[position%mColumnNum][position/mColumnNum]], mWidth/mColumnNum);
	
	        return imageView;
	    }
	}
	
	/**
	 * Three separate slide-in-top instances are needed because showResult chains them on three
	 * views, each with its own listener.
	 */
	public void initAnim(){
		mAnimSlideDownTop1 = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
		mAnimSlideDownTop2 = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
		mAnimSlideDownTop3 = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
		mAnimSlideDownBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
		mAnimBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
	}
	
	/**
	 * Fills the result panel and starts its chained slide-ins. The panel's animation starts the
	 * title's, and the title's starts the score block's. When the score block's animation ends,
	 * the ad may appear and the score count-up begins.
	 */
	public void showResult(){
		bAnimateFinished = false;
		mRLResultLayout.setVisibility(View.VISIBLE);
		mRLResultLayout.startAnimation(mAnimSlideDownTop1);

		if(mGameState==GAME_OVER){
			mTextViewResultTitle.setText(getString(R.string.game_over));
			mButtonContinue.setText(getString(R.string.play_again));
		}else{
			if(mLevel==mColumnArray.length-1){
				mTextViewResultTitle.setText(getString(R.string.congratulations));
				mButtonContinue.setText(getString(R.string.play_again));
			}else{
				mTextViewResultTitle.setText(getString(R.string.level) + " " + String.valueOf(mLevel + 1) + ": " + getString(R.string.complete));
				mButtonContinue.setText(getString(R.string.cont));
			}
		}
		mTextViewResultScore.setText(mChosenColorCount + " - " + mOpponentColorCount);
		
        mAnimSlideDownTop1.setAnimationListener(new AnimationListener() {
			@Override public void onAnimationEnd(Animation animation) {	
			}
			
			@Override public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				mTextViewResultTitle.startAnimation(mAnimSlideDownTop2);
			}
			
		});
		
        mAnimSlideDownTop2.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				mRLResult.startAnimation(mAnimSlideDownTop3);
			}
			
		});
        
        mAnimSlideDownTop3.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// If the ad loaded first it appears now; otherwise onAdLoaded shows it later.
				bAnimateFinished = true;
				if(bAdLoaded){
					mAdView.setVisibility(View.VISIBLE);
				}

				startScoreCount();
			}
		});

		// Starting values; handler messages from startScoreCount overwrite them while counting.
		mTextViewResultLevelScore.setText(String.valueOf(mLevelScore));
		mTextViewResultMargin.setText(String.valueOf(mMargin));
		mTextViewResultTotalScore.setText(String.valueOf(mResultTotalScore));
	}
	
	/**
	 * Runs a worker thread that sends messages to handler, which updates the views on the main
	 * thread. On LEVEL_COMPLETE it sends margin steps 0 to mMargin−1 every 20 ms, then one final
	 * message with show set. Example: margin 16 gives 16 steps over about 320 ms.
	 */
	public void startScoreCount(){
		
		final Thread background = new Thread(new Runnable() {
		    public void run() {

		        try {

		    		if(mGameState==LEVEL_COMPLETE){
		    			for (int i = 0; i < mMargin && isRunning; i++) {
		    				Thread.sleep(20);
		    	            Bundle data = new Bundle();
		    	            data.putInt("level_score", mLevelScore);
		    	            data.putInt("margin", i);
		    	            Message message = handler.obtainMessage();
		    	            message.setData(data);
		    	            handler.sendMessage(message);
		    	        }
		    		}

	    	        Bundle data = new Bundle();
	    	        data.putInt("level_score", mLevelScore);
	    	        data.putInt("margin", mMargin);
	    	        data.putBoolean("show", true);
	    	        data.putBoolean("new_high", mNewHigh);
	    	        Message message = handler.obtainMessage();
	    	        message.setData(data);
	    	        handler.sendMessage(message);

		        } catch (Throwable t) {
		        }
		    }
		});

		isRunning = true;
		background.start();
	}
	
	
	/**
	 * Made while the activity is constructed, so it runs on the main thread and may change views.
	 * The final message, with show set, reveals the buttons and records achievements, leaderboard
	 * scores and their upload.
	 */
	Handler handler = new Handler(){
        public void handleMessage(Message msg) {
        try{
            long level_score = msg.getData().getInt("level_score");
            long margin = msg.getData().getInt("margin");
            boolean bShow = msg.getData().getBoolean("show");
            boolean bNewHigh = msg.getData().getBoolean("new_high");
            
            mTextViewResultLevelScore.setText(""+level_score);
            mTextViewResultMargin.setText(""+margin);
            
            if(mGameState==LEVEL_COMPLETE){
            	// Counts the total up from the pre-bonus value. At the final margin it equals
            	// mTotalScore as set in calculateScore.
            	mTextViewResultTotalScore.setText(""+(mResultTotalScore+1000*margin));
            }else{
            	mTextViewResultTotalScore.setText(""+mTotalScore);
                // The new-high banner blinks only on the final message of a non-LEVEL_COMPLETE
                // result.
                if(bShow && bNewHigh){
                	mTextViewNewHigh.setVisibility(View.VISIBLE);
                	mTextViewNewHigh.startAnimation(mAnimBlink);
                }
            }
            
            if(bShow){
            	mButtonContinue.setVisibility(View.VISIBLE);
            	mButtonContinue.startAnimation(mAnimSlideDownBottom);
            	mButtonMenu.setVisibility(View.VISIBLE);
            	mButtonMenu.startAnimation(mAnimSlideDownBottom);

        		// update achievements and leaderboards in local outbox
        		checkForAchievements();
        		updateLeaderboards();

        		// push those to the cloud
        		pushAccomplishments();

            }

        }catch (Exception e) {}
            
        }
	};

	/**
	 * Adds the ad view to the result layout hidden. It becomes visible only once both the ad has
	 * loaded and the panel animation has finished.
	 */
	private void loadAdMob(AdSize bannerType){

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mAdView = new AdView(getApplicationContext());
        if(bannerType==AdSize.SMART_BANNER){
        	// place at bottom of screen
        	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        	mAdView.setAdSize(AdSize.SMART_BANNER);
        	mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        }else{
        	// place under results
        	params.addRule(RelativeLayout.BELOW, R.id.layout_result_container);
        	mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        	mAdView.setAdUnitId("YOUR_RECTANGLE_AD_UNIT_ID");
        	// Centers the rectangle in the space left under the container, counting 390 dp for the
        	// ad. Example: 2400 − (900 + 1170) = 330, so a 165 px top margin.
        	params.setMargins(0, (mScreenHeight-(mResultHeight+dpToPx(390)))/2, 0, 0);
        }


        Log.d("DEBUG","margin:"+dpToPx(390));
        mRLResultLayout.addView(mAdView,params);
        mAdView.setVisibility(View.GONE);
        bAdLoaded = false;

		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				bAdLoaded = false;
			}
	
			@Override
			public void onAdFailedToLoad(int errorCode) {
				mAdView.setVisibility(View.GONE);
			}
			
			@Override
			public void onAdLeftApplication() {
			}
	
			@Override
			public void onAdOpened() {
			}
	
			// Shows the ad now only if the panel animation has already finished; otherwise that
			// animation's end shows it.
			@Override
			public void onAdLoaded() {
				bAdLoaded = true;
				if(bAnimateFinished){
					mAdView.setVisibility(View.VISIBLE);
				}
			}
		});

	    // Create an AdRequest and load the ad.
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);

	}

	/**
	 * Sets pending flags and counts in MainActivity.mOutbox from the state at the result screen.
	 * The level tests use the index, so mLevel 2 is the screen's level 3, reached whether the
	 * level was won or lost.
	 */
	void checkForAchievements() {
		// Check if each condition is met; if so, mark the corresponding
		// achievement in the local outbox.
		if (mLevel==2) {
			MainActivity.mOutbox.mDroidBeginner = true;
			achievementToast(getString(R.string.achievement_droid_beginner_toast_text));
		}
		if (mLevel==9) {
			MainActivity.mOutbox.mDroidIntermediate = true;
			achievementToast(getString(R.string.achievement_droid_intermediate_toast_text));
		}
		if (mLevel==14) {
			MainActivity.mOutbox.mDroidMaster = true;
			achievementToast(getString(R.string.achievement_droid_master_toast_text));
		}

		if(mTotalScore >= 50000 && mGameState==GAME_OVER || mGameState==GAME_COMPLETE){
			MainActivity.mOutbox.mTrueFloodRacer++;
		}
		if(mTotalScore >= 150000 && mGameState==GAME_OVER || mGameState==GAME_COMPLETE){
			MainActivity.mOutbox.mSuperFloodRacer++;
		}
		
		// Keeps the larger of the pending outbox score and this total.
		if(mTotalScore > MainActivity.mOutbox.mDroidHighScore){
			MainActivity.mOutbox.mDroidHighScore = mTotalScore;
		}
	}

	
	/**
	 * Unlocks on Google Play Games when signed in, and otherwise only shows a toast.
	 */
	void unlockAchievement(int achievementId, String fallbackString) {
		if (isSignedIn()) {
			Games.Achievements.unlock(getApiClient(), getString(achievementId));
		} else {
			Toast.makeText(this,getString(R.string.achievement) + ": " + fallbackString,
					Toast.LENGTH_LONG).show();
		}
	}

	void achievementToast(String achievement) {
		// Only show toast if not signed in. If signed in, the standard Google Play
		// toasts will appear, so we don't need to show our own.
		if (!isSignedIn()) {
			Toast.makeText(this, getString(R.string.achievement) + ": " + achievement,
					Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onSignInFailed() {
	}

	@Override
	public void onSignInSucceeded() {
	}

	/**
	 * Sends the pending outbox items and clears each one once it is sent. When not signed in, it
	 * only saves the outbox locally, so the items wait for a later call.
	 */
	void pushAccomplishments() {
		if (!isSignedIn()) {
			// can't push to the cloud, try again later
			MainActivity.mOutbox.saveLocal(this);
			return;
		}
		
		if (MainActivity.mOutbox.mDroidBeginner) {
			Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_flood_race_beginner));
			MainActivity.mOutbox.mDroidBeginner = false;
		}
		if (MainActivity.mOutbox.mDroidIntermediate) {
			Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_flood_race_intermediate));
			MainActivity.mOutbox.mDroidIntermediate = false;
		}
		if (MainActivity.mOutbox.mDroidMaster) {
			Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_flood_race_master));
			MainActivity.mOutbox.mDroidMaster = false;
		}

		// Pending counts are sent as one increment each and then reset to 0.
		if (MainActivity.mOutbox.mTrueFloodRacer > 0) {
			Games.Achievements.increment(getApiClient(), getString(R.string.achievement_true_flood_racer),
					MainActivity.mOutbox.mTrueFloodRacer);
			MainActivity.mOutbox.mTrueFloodRacer = 0;
		}
		if (MainActivity.mOutbox.mSuperFloodRacer > 0) {
			Games.Achievements.increment(getApiClient(), getString(R.string.achievement_super_flood_racer),
					MainActivity.mOutbox.mSuperFloodRacer);
			MainActivity.mOutbox.mSuperFloodRacer = 0;
		}


		// -1 marks that no score is waiting, so any total of 0 or more is sent once, and
		// updateLeaderboards or checkForAchievements can set a new one.
		if (MainActivity.mOutbox.mDroidHighScore >= 0) {
			Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_flood_race_high_scores),
					MainActivity.mOutbox.mDroidHighScore);
			MainActivity.mOutbox.mDroidHighScore = -1L;
		}
		MainActivity.mOutbox.saveLocal(this);
	}

	/**
	 * Raises the pending leaderboard score to the current total. After a push has reset it to -1,
	 * any total of 0 or more becomes pending again.
	 */
	void updateLeaderboards() {
		// update the flood race high score leaderboard
		if (MainActivity.mOutbox.mDroidHighScore < mTotalScore) {
			MainActivity.mOutbox.mDroidHighScore = mTotalScore;
		}
	}

	
	/**
	 * Converts dp using the horizontal physical dpi over 160, rounded. Example: xdpi 320 turns 385
	 * dp into 770 px.
	 */
	public int dpToPx(int dp){
	    Resources resources = getApplicationContext().getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    return Math.round(dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));    
	}
	
}
