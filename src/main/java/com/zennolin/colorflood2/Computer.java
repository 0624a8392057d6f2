/*
 * Chooses a color for a player whose region grows from the bottom-right corner. play either draws
 * a random color or, for each of six colors other than the opponent's and the corner's own, copies
 * the board into a private scratch grid, floods the corner region, counts the connected area and
 * keeps the color with the largest count. floodColor and getFloodCount are both queue-based
 * scanline fills: each dequeued cell is extended along x, and matching neighbours in y are queued.
 * All trials share the scratch grid, so cloneTempBoard must run before each flood.
 */
package com.zennolin.colorflood2;

import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

public class Computer {
    // Simulate Colors on the Board
    private int mTempBoardColor[][];

    private int mBoardSize = 0;
    private Random rand;

    public Computer (int boardSize){
        mTempBoardColor = new int[boardSize][boardSize];

        mBoardSize = boardSize;
        rand = new Random();

        Date myDate = new Date();
        long mySeed = myDate.getTime();
        rand.setSeed(mySeed);
    }

    public void cloneTempBoard(int[][] boardColor){
        for (int i = 0; i < mBoardSize; i++){
            for (int j = 0; j < mBoardSize; j++){
                mTempBoardColor[i][j] = boardColor[i][j];
            }
        }
    }


    public int play(int[][] boardColor, int opponentColor, boolean bRandom ){

        int maxValue = Integer.MIN_VALUE;
        // 999 is returned only if no color passes the filter.
        int bestColor = 999;

        if (bRandom){
            do {
                // getRandom(0, 6) gives 0 to 5, and drawing repeats until the color is neither the
                // opponent's nor the corner's current one.
                bestColor = getRandom(0, 6);
            }while (!((bestColor != opponentColor) && (bestColor!= boardColor[mBoardSize-1][mBoardSize-1])));

        }else{
            for(int i=0; i<6; i++){

                // For example, with the opponent on 2 and the corner on 4, the colors 0, 1, 3 and
                // 5 are tried.
                if((i != opponentColor) && i != boardColor[mBoardSize-1][mBoardSize-1] ){

                    // get flood area
                    cloneTempBoard(boardColor);
                    floodColor(i, mBoardSize-1, mBoardSize-1);
                    int value = getFloodCount(mTempBoardColor, mBoardSize-1, mBoardSize-1);
                    // Strict > keeps the lowest color index when counts tie.
                    if (value > maxValue){
                        maxValue = value;
                        bestColor = i;
                    }

                }
            }
        }
        return bestColor;
    }

    public int getRandom(int min, int max){
        if (min != max){
            int num = rand.nextInt(Math.abs(max-min));
            return num + min;
        }else
            return min;
    }

    /**
     * Scores only colors 0 to 4 and does not skip the corner's own color; it returns the best
     * count rather than the color.
     */
    private int maxMove(int[][] boardColor, int opponentColor){

        int maxValue = Integer.MIN_VALUE;

        for(int i=0; i<5; i++){

            if(i != opponentColor){

                cloneTempBoard(boardColor);
                floodColor(i, mBoardSize - 1, mBoardSize - 1);
                int value = getFloodCount(mTempBoardColor, mBoardSize - 1, mBoardSize - 1);
                if (value > maxValue) {
                    maxValue = value;
                }

            }
        }

        return maxValue;
    }

    public void floodColor(int replacementColor, int x, int y) {
        int targetColor = mTempBoardColor[x][y];
        // Without this return the fill would never finish, because filled cells would still match
        // the target and be queued again.
        if (targetColor == replacementColor)
            return;

        Queue<Node> queue = new LinkedList<Node>();
        queue.clear();
        queue.add(new Node(x, y));
        while (!queue.isEmpty()) {
            Node p = queue.remove();
            int up = 0, down = 0;
            if (mTempBoardColor[p.x][p.y] == targetColor) {
                // up counts matching cells from p.x toward 0, p included, and down counts them
                // toward the end. Target cells at x = 2 to 5 with p.x = 3 give up = 2 and down =
                // 3, so the loop below paints 2 to 5. A cell that an earlier run already painted
                // leaves both at 0, and the loop does nothing.
                while ((p.x - up >= 0)
                        && (mTempBoardColor[p.x - up][p.y] == targetColor))
                    up++;
                while ((p.x + down < mBoardSize)
                        && (mTempBoardColor[p.x + down][p.y] == targetColor))
                    down++;
            }
            for (int i = p.x - (up - 1); i < p.x + down; i++) {
                mTempBoardColor[i][p.y] = replacementColor;
                if ((p.y - 1 >= 0) && (mTempBoardColor[i][p.y - 1] == targetColor))
                    queue.add(new Node(i, p.y - 1));
                if ((p.y + 1 < mBoardSize)
                        && (mTempBoardColor[i][p.y + 1] == targetColor))
                    queue.add(new Node(i, p.y + 1));

            }
        }
    }

    /**
     * Counts the region connected to (x, y) by rewriting each counted cell to its color + 10, so
     * that cell no longer matches and is not revisited. For example, a 7-cell region of color 3
     * returns 7 and those cells become 13. The array passed in is altered, which is why play
     * passes the scratch grid.
     */
    public int getFloodCount(int boardColor[][], int x, int y) {

        int count = 0;

        int targetColor = boardColor[x][y];

        Queue<Node> queue = new LinkedList<Node>();
        queue.clear();
        queue.add(new Node(x, y));
        while (!queue.isEmpty()) {
            Node p = queue.remove();
            int up = 0, down = 0;
            if (boardColor[p.x][p.y] == targetColor) {
                while ((p.x - up >= 0)
                        && (boardColor[p.x - up][p.y] == targetColor))
                    up++;
                while ((p.x + down < mBoardSize)
                        && (boardColor[p.x + down][p.y] == targetColor))
                    down++;
            }
            for (int i = p.x - (up - 1); i < p.x + down; i++) {
                // Mark counted tiles so they are not counted again
                boardColor[i][p.y] = targetColor + 10;
                if ((p.y - 1 >= 0)
                        && (boardColor[i][p.y - 1] == targetColor))
                    queue.add(new Node(i, p.y - 1));
                if ((p.y + 1 < mBoardSize)
                        && (boardColor[i][p.y + 1] == targetColor))
                    queue.add(new Node(i, p.y + 1));

                count++;
            }
        }

        return count;
    }


}
