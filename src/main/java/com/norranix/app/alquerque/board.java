/*
 * Holds the 25-cell board as an int array indexed row*5+column, with 0 for empty, 1 for white and
 * 2 for black, and applies move paths to it, clearing each jumped piece. It also converts the
 * array to and from a 25-digit string and deep-copies it.
 */
package com.norranix.app.alquerque;

public class board implements Cloneable {
	public int[] field;

	public void SetField() {
		field = new int[25];
		for (int i = 0; i < 25; i++) {
			if (i < 12)
				field[i] = 2;
			if (i == 12)
				field[i] = 0;
			if (i > 12)
				field[i] = 1;
		}
	}

	public String SaveBoard() {
		String retstr = "";
		for (int i = 0; i < 25; i++)
			retstr += String.valueOf(field[i]);
		return retstr;
	}

	/**
	 * Expects at least 25 characters, each a digit, since every cell is read with parseInt.
	 */
	public void LoadBoard(String boardstr) {
		field = new int[25];
		for (int i = 0; i < 25; i++)
			field[i] = Integer.parseInt(boardstr.substring(i, i + 1));
	}

	public void CloneField(int[] mfield) {
		field = new int[25];
		for (int i = 0; i < 25; i++) {
			field[i] = mfield[i];
		}
	}

	/**
	 * Moves the piece from the first cell to the last and clears the midpoint of every two-cell
	 * step. For {22,12,2}, step 22→12 is -10 and clears 17, and 12→2 clears 7.
	 */
	public void AcceptMove(int[] move) {
		int fromfig = field[move[0]];
		int lastpos = move[move.length - 1];
		field[move[0]] = 0;
		field[lastpos] = fromfig;
		for (int i = 1; i < move.length; i++) {
			int frompos = move[i - 1];
			int topos = move[i];
			if (topos == frompos + 2)
				field[frompos + 1] = 0;
			if (topos == frompos - 2)
				field[frompos - 1] = 0;
			if (topos == frompos + 10)
				field[frompos + 5] = 0;
			if (topos == frompos - 10)
				field[frompos - 5] = 0;
			if (topos == frompos - 8)
				field[frompos - 4] = 0;
			if (topos == frompos - 12)
				field[frompos - 6] = 0;
			if (topos == frompos + 8)
				field[frompos + 4] = 0;
			if (topos == frompos + 12)
				field[frompos + 6] = 0;
		}
	}

	/**
	 * Returns the midpoint for the same step offsets as AcceptMove and -1 otherwise, for example
	 * 12→7.
	 */
	public int ClearedCell(int frompos, int topos) {
		return topos == frompos + 2 ? frompos + 1 : topos == frompos - 2 ? frompos - 1 : topos == frompos + 10 ? frompos + 5 : topos == frompos - 10 ? frompos - 5 : topos == frompos - 8 ? frompos - 4 : topos == frompos - 12 ? frompos - 6 : topos == frompos + 8 ? frompos + 4 : topos == frompos + 12 ? frompos + 6 : -1;
	}

	@Override
	public board clone() throws CloneNotSupportedException {
		board copy = (board) super.clone();
		// The array is copied so moves on the clone leave this board unchanged.
		copy.field = field == null ? null : field.clone();
		return copy;
	}

}
