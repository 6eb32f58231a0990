/*
 * Checks how the board model saves and loads 25-digit strings, how cloning works, how AcceptMove
 * applies a move's cell list, and which jumped cell ClearedCell reports.
 */
package com.norranix.app.alquerque;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BoardTest {
	/**
	 * Also used by the AI tests to build a board from a saved string.
	 */
	static board position(String cells) {
		board b = new board();
		b.LoadBoard(cells);
		return b;
	}

	@Test
	public void startFieldSavesAndLoadsBack() throws CloneNotSupportedException {
		board b = new board();
		b.SetField();
		assertEquals("2222222222220111111111111", b.SaveBoard());
		assertEquals(b.SaveBoard(), position(b.SaveBoard()).SaveBoard());
		// A move made on the clone leaves the original unchanged.
		b.clone().AcceptMove(new int[] { 17, 12 });
		assertEquals("2222222222220111111111111", b.SaveBoard());
	}

	@Test(expected = StringIndexOutOfBoundsException.class)
	public void tooShortSavedStringThrows() {
		// Only 24 digits here, but LoadBoard reads one character for each of the 25 cells.
		position("222222222222011111111111");
	}

	@Test
	public void acceptMoveClearsTheJumpedCellOfEachKindOfLeg() {
		// One white piece at 12 and a black piece beside it in each of the eight directions.
		int[][] legs = { { 12, 14, 13 }, { 12, 10, 11 }, { 12, 22, 17 }, { 12, 2, 7 },
				{ 12, 4, 8 }, { 12, 0, 6 }, { 12, 20, 16 }, { 12, 24, 18 } };
		// Each leg is start, landing, jumped cell, one for each of the eight directions from 12.
		// For example, 12→14 jumps 13.
		for (int[] leg : legs) {
			board b = position("0000000000000000000000000");
			b.field[12] = 1;
			b.field[leg[2]] = 2;
			b.AcceptMove(new int[] { leg[0], leg[1] });
			assertEquals(1, b.field[leg[1]]);
			// Cell values are never negative, so a zero sum means both the start and the jumped
			// cell are empty.
			assertEquals(0, b.field[12] + b.field[leg[2]]);
			assertEquals(leg[2], b.ClearedCell(leg[0], leg[1]));
		}
		board b = position("2222222222220111111111111");
		b.AcceptMove(new int[] { 17, 12 });
		assertEquals("2222222222221111101111111", b.SaveBoard());
		assertEquals(-1, b.ClearedCell(17, 12));
	}

	@Test
	public void aLoopCaptureKeepsThePieceOnItsCell() {
		board b = position("0200020200021000000000002");
		// The loop removes 11, 5, 1 and 7, leaves the piece on 12, and does not touch 24.
		b.AcceptMove(new int[] { 12, 10, 0, 2, 12 });
		assertEquals("0000000000001000000000002", b.SaveBoard());
	}
}
