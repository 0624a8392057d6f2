package com.zennolin.colorflood2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ComputerTest {

	/** board[x][y]; the computer owns the corner (2, 2). */
	private static final int[][] BOARD = { { 5, 3, 2 }, { 3, 4, 4 }, { 2, 4, 0 } };

	@Test
	public void greedyTakesTheLargestFloodButNeverAnExcludedColour() {
		// The test board is 3 by 3, the same size as this argument.
		Computer computer = new Computer(3);
		// From the corner's colour 0, a flood in 4 joins three cells; any other colour none.
		assertEquals(4, computer.play(BOARD, 5, false));
		// With 4 the opponent's, the rest tie and the lowest other than its own 0 is taken.
		assertEquals(1, computer.play(BOARD, 4, false));
	}

	@Test
	public void randomNeverPicksTheOpponentsOrItsOwnColour() {
		Computer computer = new Computer(3);
		// Many draws, so an excluded colour that is sometimes returned would very likely appear.
		for (int i = 0; i < 500; i++) {
			int colour = computer.play(BOARD, 4, true);
			// Only the six game colours, 0 to 5, may come back.
			assertTrue(colour >= 0 && colour < 6);
			assertNotEquals(4, colour);
			assertNotEquals(0, colour);
		}
	}
}
