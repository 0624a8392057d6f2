/*
 * Fills a square grid with random color indices, then redraws single cells until the two opposite
 * corners differ and the two neighbours of each of those corners differ from each other. The
 * constructor sizes the grid and seeds the generator from the current time. generateBoard
 * overwrites every cell, and the accessors read or replace cells or the whole array directly.
 */
package com.zennolin.colorflood2;

import android.content.Context;
import android.util.Log;

import java.util.Date;
import java.util.Random;

public class BoardGenerator {

    private int mColumnNum;
    private int mColor;

    // Simulate Colors on the Board
    private int mBoardColor[][];

    // Random number generator
    private Random rand;

    public BoardGenerator(Context context, int columnNum, int color) {
        mColumnNum = columnNum;
        mColor = color;
        // Indexed [x][y], both from 0 to columnNum-1; generateBoard reads index columnNum-2, so
        // columnNum must be at least 2.
        mBoardColor = new int[mColumnNum][mColumnNum];
        rand = new Random();
        Date myDate = new Date();
        long mySeed = myDate.getTime();
        rand.setSeed(mySeed);
    }

    private void clearBoard(){
        for (int i = 0; i < mColumnNum; i++){
            for (int j = 0; j < mColumnNum; j++){
                mBoardColor[i][j] = 0;
            }
        }
    }

    public int getTileColor(int x, int y){
        return mBoardColor[x][y];
    }

    public void setTileColor(int x, int y, int color){
        mBoardColor[x][y] = color;
    }

    public int[][] getBoardColor(){
        // Returns the live array, not a copy, so changes made by the caller alter this board.
        return mBoardColor;
    }

    public void setBoardColor(int[][] boardColor){
        mBoardColor = boardColor;
    }

    public void generateBoard(){
        clearBoard();

        // Debug
        Log.d("DEBUG", "finish board generation");

        // Populate Tiles & Colors
        for (int x = 0; x < mColumnNum; x++)
            for (int y = 0; y < mColumnNum; y++) {
                // getRandom(0, mColor) yields 0 to mColor-1; for example, 6 colors give 0 to 5.
                mBoardColor[x][y] = getRandom(0, mColor);
            }

        // Opposite starting corners must have different colors
        while (mBoardColor[0][0] == mBoardColor[mColumnNum - 1][mColumnNum - 1])
            mBoardColor[(mColumnNum - 1)][(mColumnNum - 1)] = getRandom(0, mColor);

        // Prevent Trapped at a Corner
        while (mBoardColor[1][0] == mBoardColor[0][1])
            mBoardColor[1][0] = getRandom(0, mColor);

        // Prevent Trapped at a Corner
        while (mBoardColor[(mColumnNum - 1)][mColumnNum - 2] == mBoardColor[mColumnNum - 2][(mColumnNum - 1)])
            mBoardColor[(mColumnNum - 1)][mColumnNum - 2] = getRandom(0, mColor);

    }

    /**
     * Returns a value from min to max-1. Math.abs also allows reversed bounds: (5, 2) draws
     * nextInt(3) + 5, which is 5 to 7. Equal bounds return min without calling nextInt, which
     * rejects 0.
     */
    public int getRandom(int min, int max){
        if (min != max){
            int num = rand.nextInt(Math.abs(max-min));
            return num + min;
        }else
            return min;
    }
}
