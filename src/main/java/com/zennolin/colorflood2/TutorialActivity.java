/*
 * Runs a guided colour-flood tutorial on a fixed 4x4 board. Picking a palette colour recolours the
 * region joined to the top-left tile, and the board is solved when every tile matches. Progress
 * lives in two counters: mStep counts palette moves and mTap counts taps on the instruction text,
 * while mGameState controls when palette taps are accepted. onCreate must call loadGame, initGame
 * and startGame in that order, because startGame uses the board grid that initGame looks up. After
 * each move, changed tiles are animated and both adapters redraw; a solved board hands off to the
 * result screen.
 */
package com.zennolin.colorflood2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.Queue;

public class TutorialActivity extends Activity {

	protected static final int GAME_READY = 0;
	protected static final int GAME_IN_PROGRESS = 1;
	protected static final int GAME_OVER = 2;
	protected static final int GAME_PAUSE = 3;
	protected static final int LEVEL_COMPLETE = 4;
	
	
	
	private GridView mGridViewBoard;
	private GridView mGridViewColor;
	private TextView mTextViewTutorial;
	/**
	 * Indexed [x][y], with x the column and y the row: the grid shows mBoard[x][y] at position x +
	 * y * mColumnNum. isFlood edits the array in place, and the board adapter holds the same
	 * array.
	 */
	protected final int mBoard[][] = { { 5, 0, 2, 2 }, { 3, 4, 1, 2 },
			{ 0, 2, 5, 3 }, { 2, 4, 4, 0 } };
	private int mColumnNum = 4; // number of boxes in one row
	private int mColorNum = 6;
	private int mWidth = 800;
	/**
	 * Snapshot of the board before the latest move. Comparing it with mBoard finds which tiles to
	 * flip, and each differing cell is brought up to date as it is found.
	 */
	private int mOldBoard[][];
	private ViewAdapter boardAdapter;
	private ColorViewAdapter colorAdapter;
	/**
	 * Palette index whose swatch is drawn grey. The starting value matches no palette position,
	 * and initGame replaces it with the top-left tile's colour before the palette is drawn.
	 */
	private int mCurrentColor = 998;
	/**
	 * Number of distinct colours 0 to 5 left on the board, recounted by checkBoard after each
	 * accepted move.
	 */
	private int mColorCount = 0;
	private int mGameState;
	/**
	 * Highest mStep at which checkBoard still reports completion; loadGame sets it to 999.
	 */
	private int mLevelLimit;
	
	private int mStep;
	/**
	 * Each text-tap branch needs one exact (mStep, mTap) pair, so taps out of sequence do nothing.
	 */
	private int mTap;
	
	
	private Animation mFlipHorizontalAnim;
	private Animation mGlowAnim;
	
	private boolean mSound;
	private SoundPool sounds;
	private int strokeSoundId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		
		//Initialize options and media
		SharedPreferences settings = getSharedPreferences("Colorflood2_Options", MODE_PRIVATE);
		// Sound is on when the option has never been saved.
		mSound = settings.getBoolean("sound", true);

		if (sounds == null)
			sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		// Load the sounds
		strokeSoundId = sounds.load(this, R.raw.stroke, 1);

		mFlipHorizontalAnim = AnimationUtils.loadAnimation(this, R.anim.flip_horizontal);
		mGlowAnim = AnimationUtils.loadAnimation(this, R.anim.glow);
		
		mTextViewTutorial = (TextView) findViewById(R.id.text_tutorial);
		// Each branch matches one (mStep, mTap) pair and shows the next instruction. It then sets
		// mGameState: GAME_IN_PROGRESS lets the palette accept the next move, and GAME_READY
		// blocks the palette until a further tap. Once mTap reaches 6, no branch matches.
		mTextViewTutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mStep == 0 && mTap == 0) {
					mTextViewTutorial.setText(getString(R.string.step0_2));
					mTextViewTutorial.startAnimation(mFlipHorizontalAnim);
					// Highlights the first swatch because step 0 accepts only palette position 0.
					// This relies on startGame having already attached the palette adapter.
					mGridViewColor.getChildAt(0).startAnimation(mGlowAnim);
					mGameState = GAME_IN_PROGRESS;
					playSound();
					mTap = 1;
				} else if (mStep == 1 && mTap == 1) {
					mTextViewTutorial.setText(getString(R.string.step1_2));
					mTextViewTutorial.startAnimation(mFlipHorizontalAnim);
					mTextViewTutorial.startAnimation(mGlowAnim);
					mGameState = GAME_READY;
					playSound();
					mTap = 2;
				} else if (mStep == 1 && mTap == 2) {
					mTextViewTutorial.setText(getString(R.string.step1_3));
					mTextViewTutorial.startAnimation(mFlipHorizontalAnim);
					mGameState = GAME_IN_PROGRESS;
					playSound();
					mTap = 3;
				} else if (mStep == 2 && mTap == 3) {
					mTextViewTutorial.setText(getString(R.string.step2_2));
					mTextViewTutorial.startAnimation(mFlipHorizontalAnim);
					mTextViewTutorial.startAnimation(mGlowAnim);
					mGameState = GAME_READY;
					playSound();
					mTap = 4;
				} else if (mStep == 2 && mTap == 4) {
					mTextViewTutorial.setText(getString(R.string.step2_3));
					mTextViewTutorial.startAnimation(mFlipHorizontalAnim);
					mTextViewTutorial.startAnimation(mGlowAnim);
					mGameState = GAME_READY;
					playSound();
					mTap = 5;
				} else if (mStep == 2 && mTap == 5) {
					mTextViewTutorial.setText(getString(R.string.step3));
					mTextViewTutorial.startAnimation(mFlipHorizontalAnim);
					mGameState = GAME_IN_PROGRESS;
					playSound();
					mTap = 6;
				}
			}
		});
		
		
		

		// Order matters: loadGame resets the counters, initGame finds the board grid and snapshots
		// the board, and startGame attaches the adapters to that grid.
		loadGame();
		initGame();
		startGame();
	}

	public void startGame() {

		// set animation for board
		Animation flipAnim = AnimationUtils.loadAnimation(this, R.anim.flip);
		// A delay of 0.3 between columns and 1.0 between rows makes the tiles flip in one after
		// another. The same flip animation is reused later for tiles changed by a move.
		GridLayoutAnimationController animationController = new GridLayoutAnimationController(
				flipAnim, 0.3f, 1.0f);
		animationController.setDirection(GridLayoutAnimationController.DIRECTION_LEFT_TO_RIGHT);

		// The adapter shares the mBoard array, so recolouring done by isFlood shows after
		// notifyDataSetChanged.
		boardAdapter = new ViewAdapter(this, mBoard);
		boardAdapter.setCount(mColumnNum * mColumnNum);
		mGridViewBoard.setLayoutAnimation(animationController);
		mGridViewBoard.setAdapter(boardAdapter);

		// set animation for color palette
		mGridViewColor = (GridView) findViewById(R.id.gridviewColor);
		mGridViewColor.setNumColumns(mColorNum);
		colorAdapter = new ColorViewAdapter(this, ConstantValues.color[0]);
		colorAdapter.setCount(mColorNum);
		mGridViewColor.setLayoutAnimation(animationController);
		mGridViewColor.setAdapter(colorAdapter);

		boardAdapter.notifyDataSetChanged();
		colorAdapter.notifyDataSetChanged();

		mGridViewBoard.startLayoutAnimation();

		mGridViewColor
				.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) 
					{
						playSound();
						// Taps are ignored while the state is GAME_READY (waiting for a text tap)
						// or LEVEL_COMPLETE, although the sound above still plays.
						if (mGameState == GAME_IN_PROGRESS) 
						{
							if (mStep == 0) {
								// Only colour 0 advances step 0. Example: mBoard[0][0] is 5 and
								// neither neighbour is 5, so isFlood recolours just that tile to
								// 0, joining mBoard[0][1], which is already 0.
								if (position == 0) {
									mStep++;
									mTextViewTutorial.setText(getString(R.string.step1_1));
									mTextViewTutorial.startAnimation(mFlipHorizontalAnim);
									mTextViewTutorial.startAnimation(mGlowAnim);
									mGridViewColor.getChildAt(0).clearAnimation();
									isFlood(position, 0, 0);
									mCurrentColor = position;
									mGameState = GAME_READY;
								}
							} else {
								if (mStep == 1) {
									mTextViewTutorial.setText(getString(R.string.step2_1));
									mTextViewTutorial.startAnimation(mFlipHorizontalAnim);
									mTextViewTutorial.startAnimation(mGlowAnim);
									mGameState = GAME_READY;
								} else if (mColorCount == 4) {
									mTextViewTutorial.setText(getString(R.string.step4));
									mTextViewTutorial.startAnimation(mFlipHorizontalAnim);
								} else if (mColorCount == 3) {
									mTextViewTutorial.setText(getString(R.string.step5));
									mTextViewTutorial.startAnimation(mFlipHorizontalAnim);
								} else if (mColorCount > 4) {
									mTextViewTutorial.setText(getString(R.string.step3));
									mTextViewTutorial.startAnimation(mFlipHorizontalAnim);
								}
								
								// From step 1 on, every move advances mStep. This includes a move
								// that repeats the current colour, for which isFlood changes
								// nothing.
								mStep++;
								isFlood(position, 0, 0);
								mCurrentColor = position;
								// The step-1 move leaves GAME_READY, so the palette waits for the
								// text tap as it does after step 0.
								if (mGameState != GAME_READY)
									mGameState = GAME_IN_PROGRESS;
							}

							// Runs after isFlood so mBoard holds the new colours. Each changed
							// tile is flipped and copied into mOldBoard, so the next move compares
							// against this board.
							for (int x = 0; x < mColumnNum; x++) 
							{
								for (int y = 0; y < mColumnNum; y++) 
								{
									if (mOldBoard[x][y] != mBoard[x][y]) 
									{
										Log.d("DEBUG", "pos:" + x + y * mColumnNum);
										mGridViewBoard.getChildAt(x + y
												* mColumnNum).startAnimation(
												flipAnim);
										
										mOldBoard[x][y] = mBoard[x][y];
									}
								}
							}
							Log.d("DEBUG", "before notify");
							boardAdapter.notifyDataSetChanged();
							Log.d("DEBUG", "after notify");
							colorAdapter.notifyDataSetChanged();
							
							
							// On a solved board checkBoard sets LEVEL_COMPLETE. That blocks
							// further palette moves during the 500 ms before the result screen
							// replaces this activity.
							if (checkBoard()) 
							{
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										Intent i = new Intent(getApplicationContext(), TutorialResultActivity.class);
										startActivity(i);
										overridePendingTransition(R.anim.activity_slide_in_top, 0);
										finish();
									}
								}, 500);	
							}
						} 
						

					}

				});
	}

	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		Log.d("DEBUG","onActivityResult");
		if (_resultCode == Activity.RESULT_OK) {
			loadGame();
			initGame();
			startGame();
		}
	}

	/**
	 * Resets the tutorial to step 0 on a 4x4 board with 6 colours, with the palette locked until
	 * the first text tap.
	 */
	public void loadGame() {
		mStep = 0;
		mTap = 0;
		mColumnNum = 4;
		mLevelLimit = 999;
		mColorNum = 6;
		mGameState = GAME_READY;
	}

	public void initGame() {
		//Display set text animation
		mTextViewTutorial.setText(getString(R.string.step0_1));
		mTextViewTutorial.startAnimation(mGlowAnim);
		
		//Get the screen width used to size the tiles
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
		Point ps = getDisplaySize(display);
		
		// The ratio is only logged; tile sizes come from the width alone.
		float ratio = (float) ps.y / (float) ps.x;
		Log.d("DEBUG", "Ratio:" + ratio);

		// Tiles are mWidth / 4 pixels wide and swatches mWidth / 6. On a 1080-pixel-wide screen
		// that gives 270 and 180.
		mWidth = ps.x;
				

		mOldBoard = new int[mColumnNum][mColumnNum];
		for (int x = 0; x < mColumnNum; x++) {
			for (int y = 0; y < mColumnNum; y++) {
				mOldBoard[x][y] = mBoard[x][y];
			}
		}
		// Greys out the top-left tile's colour in the palette, since picking that colour changes
		// nothing.
		mCurrentColor = mBoard[0][0];
		// startGame and the move handler both use this grid, so initGame must run before them.
		mGridViewBoard = (GridView) findViewById(R.id.gridviewBoard);
		mGridViewBoard.setNumColumns(mColumnNum);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Frees the loaded sound. The pool is not recreated afterwards, so playSound must not run
		// after this point.
		sounds.release();
		super.onDestroy();
	}

	/**
	 * Returns true and sets LEVEL_COMPLETE when every tile equals the top-left one and mStep is
	 * within mLevelLimit. It also recounts mColorCount, where each flag lets a colour be counted
	 * only once; values outside 0 to 5 are not counted.
	 */
	public boolean checkBoard() 
	{
		boolean result = true;
		boolean gameComplete = true;

		boolean bColor0 = false;
		boolean bColor1 = false;
		boolean bColor2 = false;
		boolean bColor3 = false;
		boolean bColor4 = false;
		boolean bColor5 = false;

		mColorCount = 0;
		for (int i = 0; i < mColumnNum; i++) 
		{
			for (int j = 0; j < mColumnNum; j++) {
				if (mBoard[0][0] != mBoard[i][j]) {
					gameComplete = false;
				}
				
				if (mBoard[i][j] == 0 && !bColor0){
					bColor0 = true;
					mColorCount++;
				}
				else if (mBoard[i][j] == 1 && !bColor1){
					bColor1 = true;
					mColorCount++;
				}
				else if (mBoard[i][j] == 2 && !bColor2){
					bColor2 = true;
					mColorCount++;
				}
				else if (mBoard[i][j] == 3 && !bColor3){
					bColor3 = true;
					mColorCount++;
				}
				else if (mBoard[i][j] == 4 && !bColor4){
					bColor4 = true;
					mColorCount++;
				}
				else  if (mBoard[i][j] == 5 && !bColor5){
					bColor5 = true;
					mColorCount++;
				}
				
			}
		}

		if (gameComplete && mStep <= mLevelLimit) {
			mGameState = LEVEL_COMPLETE;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Draws mColorNum square swatches from the given colour array, drawing the swatch at
	 * mCurrentColor grey instead of its own colour.
	 */
	public class ColorViewAdapter extends BaseAdapter {

		private Context mContext;
		private int mCount = 0;
		private int[] mColor;

		public ColorViewAdapter(Context _context, int[] _color) {
			mContext = _context;
			mColor = _color;
		}

		public void setCount(int _count) {
			mCount = _count;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int _position) {
			return null;
		}

		@Override
		public long getItemId(int _position) {
			return 0;
		}

		@Override
		public View getView(int _position, View _convertView, ViewGroup _parent) {
			ColorView colorView;
			// Converts 10 dp to pixels; the result is used as padding and is subtracted from the
			// size passed to init.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext
					.getResources().getDisplayMetrics());

			// Recycled views already have their size and padding, so only new views set them.
			if (_convertView == null) {
				colorView = new ColorView(mContext);
				GridView.LayoutParams layoutParams = new AbsListView.LayoutParams(mWidth / mColorNum,
						mWidth / mColorNum);
				colorView.setLayoutParams(layoutParams);
				colorView.setPadding(padding, padding, padding, padding);
			} else {
				colorView = (ColorView) _convertView;
			}
			if (mCurrentColor != _position) {
				colorView.init(mColor[_position], mWidth / mColorNum - padding);
			} else {
				colorView.init(0xFF999999, mWidth / mColorNum - padding);
			}
			return colorView;
		}

	}

	/**
	 * Draws the board tiles by mapping each position to mBoard[position % mColumnNum][position /
	 * mColumnNum]. With 4 columns, position 6 shows mBoard[2][1].
	 */
	public class ViewAdapter extends BaseAdapter {

		private Context mContext;
		private int mCount = 0;
		private int[][] mBoard;

		public ViewAdapter(Context _context, int _board[][]) {
			mContext = _context;
			mBoard = _board;
		}

		public void setBoard(int[][] _board) {
			mBoard = _board;
		}

		public void setCount(int _count) {
			mCount = _count;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int _position) {
			return null;
		}

		@Override
		public long getItemId(int _position) {
			return 0;
		}

		@Override
		public View getView(int _position, View _convertView, ViewGroup _parent) {
			TileView tileView;

			if (_convertView == null) {
				tileView = new TileView(mContext);
				GridView.LayoutParams layoutParams = new AbsListView.LayoutParams(mWidth
						/ mColumnNum, mWidth / mColumnNum);
				tileView.setLayoutParams(layoutParams);

			} else {
				tileView = (TileView) _convertView;
			}
			Log.d("DEBUG", "board color" + _position);
			tileView.init(ConstantValues.color[0][mBoard[_position % mColumnNum][_position
					/ mColumnNum]], mWidth / mColumnNum);
			return tileView;
		}

	}

	/**
	 * Does nothing when the sound option is off; otherwise plays the stroke sound once at full
	 * volume on both channels.
	 */
	public void playSound() {
		if (mSound)
		sounds.play(strokeSoundId, 1, 1, 0, 0, 1);
	}

	// Depending on sdk level check for display size methods
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		// Display.getSize is missing on older platforms. There the call throws NoSuchMethodError,
		// and the width and height getters are used instead.
		try {
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	/**
	 * Scanline flood fill that recolours the region of tiles matching mBoard[x][y] joined to (x,
	 * y) through left, right, up and down neighbours. It returns how many tiles changed, but
	 * callers ignore the count.
	 */
	public int isFlood(int replacement, int x, int y) {
		int count = 0;
		int target = mBoard[x][y];

		Log.d("ColorFlood", "isFlood being called");
		// When the two colours are equal, nothing changes and 0 is returned. Filling anyway would
		// loop forever, because recoloured tiles would still match the target and keep being
		// queued.
		if (target != replacement) {
			Queue<Node> queue = new LinkedList<Node>();
			queue.clear();
			// push the start node on the queue
			queue.add(new Node(x, y));
			while (!queue.isEmpty()) {

				// remove top node
				Node p = queue.remove();

				// Both counts include the node itself. A node with one matching tile to its left
				// gives west 2 and east 1, so the loop below covers p.x - 1 to p.x.
				int west = 0;
				int east = 0;

				// Find how far the run of target color extends west and east
				if (mBoard[p.x][p.y] == target) {
					while ((p.x - west) >= 0 && mBoard[p.x - west][p.y] == target) {
						west++;
					}
					while ((p.x + east) < mColumnNum && mBoard[p.x + east][p.y] == target) {
						east++;
					}
				}

				// Recolor and count the nodes of the run
				for (int i = p.x - (west - 1); i < p.x + east; i++) {
					// set the color of the nodes
					mBoard[i][p.y] = replacement;
					Log.d("ColorFlood", "set tile color");
					// Queues matching tiles above and below. Each tile is recoloured only once,
					// since a recoloured tile no longer matches the target.
					if ((p.y - 1) >= 0 && mBoard[i][p.y - 1] == target) {
						queue.add(new Node(i, p.y - 1));
					}

					if ((p.y + 1) < mColumnNum && mBoard[i][p.y + 1] == target) {
						queue.add(new Node(i, p.y + 1));
					}

					count++;
				}
			}
			return count;
		}
		return count;
	}


}
