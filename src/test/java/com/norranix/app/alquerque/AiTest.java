/*
 * Checks the computer player's move generation, evaluation and search on boards loaded from
 * 25-digit strings, one digit per cell of a 5×5 grid read row by row: 0 empty, 1 white, 2 black. A
 * move is a list of cells, the start followed by each landing point. Generated moves are compared
 * as sets, so their order does not matter.
 */
package com.norranix.app.alquerque;

import static com.norranix.app.alquerque.BoardTest.position;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class AiTest {
	private final ai mai = new ai();

	private HashSet<List<Integer>> moves(int side, String cells) {
		return new HashSet<List<Integer>>(mai.AvailableMoves(side, position(cells)));
	}

	private static HashSet<List<Integer>> set(Integer[]... moves) {
		HashSet<List<Integer>> set = new HashSet<List<Integer>>();
		for (Integer[] move : moves)
			set.add(Arrays.asList(move));
		return set;
	}

	@Test
	public void aCaptureIsCompulsoryAndOnlyTheLongestChainsCount() {
		// 22 can take 21 alone or 17 then 7; 24 could only step.
		assertEquals(set(new Integer[] { 22, 12, 2 }), moves(1, "0000000200000000020002101"));
		// White at 12 can jump 11, 5, 1 and 7 and come back to 12, going either way round, so both
		// four-capture chains count.
		assertEquals(set(new Integer[] { 12, 10, 0, 2, 12 }, new Integer[] { 12, 2, 0, 10, 12 }),
				moves(1, "0200020200021000000000002"));
	}

	@Test
	public void noStepOrJumpWrapsAroundAnEdge() {
		// 9 is on the right edge and 10 starts the next row, so 8 is the only neighbour to
		// capture; the capture then shuts out the plain steps.
		assertEquals(set(new Integer[] { 9, 7 }), moves(1, "0000000021200000000000000"));
		assertEquals(set(new Integer[] { 9, 8 }, new Integer[] { 9, 4 }, new Integer[] { 9, 14 }),
				moves(1, "0000000001000000000000002"));
	}

	@Test
	public void diagonalsOnlyFromThePointsThatHaveThem() {
		// 8, an even cell, reaches all eight neighbours; 7, an odd cell, reaches only the four
		// straight ones.
		assertEquals(set(new Integer[] { 8, 9 }, new Integer[] { 8, 7 }, new Integer[] { 8, 13 },
				new Integer[] { 8, 3 }, new Integer[] { 8, 4 }, new Integer[] { 8, 2 },
				new Integer[] { 8, 12 }, new Integer[] { 8, 14 }), moves(1, "0000000010000000000000002"));
		assertEquals(set(new Integer[] { 7, 8 }, new Integer[] { 7, 6 }, new Integer[] { 7, 12 },
				new Integer[] { 7, 2 }), moves(1, "0000000100000000000000002"));
	}

	@Test
	public void evaluationScalesTheDifferenceAndGivesTwelveWhenAColourIsGone() {
		// White leads six to three, and that difference of three evaluates to 4; a missing colour
		// gives the full 12, positive for white.
		assertEquals(4, mai.getHeuristicEvaluation(position("2220000000000111111000000")), 0);
		assertEquals(12, mai.getHeuristicEvaluation(position("0000000000000111111000000")), 0);
		assertEquals(-12, mai.getHeuristicEvaluation(position("2220000000000000000000000")), 0);
	}

	@Test
	public void searchTakesTheWinningCaptureAndGivesNoMoveToASideWithout() {
		// 11 can take 6 alone; 24 takes 18 and then 6, which leaves white nothing.
		mai.FindAiMove(2, position("0000001000020000001000002"), 0, -12, 12);
		assertEquals(Arrays.asList(24, 12, 0), mai.bestmove);
		// Cleared so the empty result below cannot be a leftover from the previous search.
		mai.bestmove = new ArrayList<Integer>();
		mai.FindAiMove(2, position("0000000000000111111000000"), 0, -12, 12);
		assertEquals(0, mai.bestmove.size());
		// White at 0 loses its piece whatever it does, yet it still has to move.
		mai.FindAiMove(1, position("1020000000202000000000000"), 0, -12, 12);
		// Steps to 1, 5 and 6 are each met by a jump from 2, 10 or 12 onto 0.
		assertEquals(Arrays.asList(0, 1), mai.bestmove);
	}
}
