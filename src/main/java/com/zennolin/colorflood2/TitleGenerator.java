/*
 * Fills a colour grid for the title screen from ConstantValues.titleBoard. Each cell marked 0 gets
 * a random colour index in [0, color), and every other cell gets 6, so the title letters stand
 * out. The Random is seeded with the current time, so each launch gets different colours.
 */
package com.zennolin.colorflood2;

import android.content.Context;

import java.util.Date;
import java.util.Random;

public class TitleGenerator {
	private int [][] mBoardColor;
	private int mColumnNum;
	private int mRowNum;
	private int mColor;
	private Random rand;


	public TitleGenerator(Context context, int color) {
		mColumnNum = ConstantValues.titleBoard[0].length;
		mRowNum = ConstantValues.titleBoard.length;
		mColor = color;
		mBoardColor = new int[mColumnNum][mColumnNum];
		rand = new Random();
		//create a date object to use for our seed
		Date myDate = new Date();
		// Current epoch milliseconds serve as the seed.
		long mySeed = myDate.getTime();
		//set our random number seed
		rand.setSeed(mySeed);
	}
	private void clearBoard() {
		for(int i = 0; i<mRowNum ; i++) {
			for(int j = 0; j< mColumnNum; j++) {
				mBoardColor[i][j] = 0;
			}
		}
	}
	
	public int getTileColor(int x, int y) {
		return mBoardColor[x][y];
	}

	
	public void setTileColor(int x, int y, int color) {
		mBoardColor[x][y] = color;
	}
	
	public int [][] getBoardColor() {
		return mBoardColor;
	}
	
	public void setBoardColor(int [][] boardColor) {
		mBoardColor = boardColor;
	}
	
	/**
	 * Clears the board, then fills every cell in row-major order.
	 */
	public void generateBoard() {
		clearBoard();
		for(int x = 0; x<mRowNum; x++) {
			for (int y=0; y<mColumnNum; y++) {
				// free cells get a random color, the title letters a fixed one
				if (ConstantValues.titleBoard[x][y] == 0) {
					mBoardColor[x][y] = getRandom(0, mColor);
				} else {
					mBoardColor[x][y] = 6;
				}
			}
		}
		
	}

	/**
	 * Returns min plus nextInt(|max − min|), which lies in [min, max); getRandom(0, 5) gives 0 to
	 * 4, and equal bounds return min.
	 */
	public int getRandom(int min, int max) {
		if(min!=max) {
			int num = rand.nextInt(Math.abs(max-min));
			return (min+num);
		} else {
			return min;
		}
	}

}
