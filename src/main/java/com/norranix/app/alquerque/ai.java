/*
 * Picks a computer move on a 5x5 board by depth-limited minimax with alpha-beta cutoffs.
 * FindAiMove gets each side's moves from AvailableMoves, plays each on a cloned board, recurses
 * for the other side, scores leaves with getHeuristicEvaluation and stores the chosen root move in
 * bestmove. AvailableMoves offers only captures when any exist, built by the recursive
 * AvailableJumpsForPos through the shared alljumps list. Squares are indexed row by row, so 5r+c
 * is row r, column c.
 */
package com.norranix.app.alquerque;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ai {
     /**
      * Filled by AvailableJumpsForPos with finished chains of landing squares; AvailableMoves
      * replaces it before each piece, so it must exist before that method runs.
      */
     public List<List<Integer>> alljumps;
     /**
      * Set only at recursion level 0: the start square, then each landing square.
      */
     List<Integer> bestmove;
     /**
      * Search depth in full turns; AILevel*2 plies are searched before the heuristic takes over.
      */
     int AILevel=2;
     /**
      * Side 1 maximises and side 2 minimises; every score lies between -12 and 12. Each move is
      * played on a new board made by CloneField, not on mboard.
      */
     public double FindAiMove(int side,board mboard,int recursiveLevel,
                                 double alpha,double beta) {
             double MinMax;
             if (recursiveLevel < AILevel * 2) {
                 int oppside;
                 if (side == 1) {
                     // Start at the worst possible score for each side; a real move can only
                     // equal it, so the first move always replaces it.
                     MinMax = -12;
                     oppside = 2;
                 } else {
                     MinMax = 12;
                     oppside = 1;
                 }

                 List<List<Integer>> moves = AvailableMoves(side, mboard);
                 for (List<Integer> move : moves) {
                     board tmpboard = new board();
                     tmpboard.CloneField(mboard.field);
                     tmpboard.AcceptMove(toIntArray(move));
                     double test;
                     test=FindAiMove(oppside,tmpboard,recursiveLevel+1,alpha,beta);
                      // Side 1 keeps the first strictly higher score, so ties keep the earlier
                      // move, while side 2 uses <= so the later tied move wins; the get(0) test
                      // lets a first move scoring exactly -12 be kept.
                      if (((test>MinMax||move==moves.get(0))&&side==1) || (test<=MinMax&&side==2)) {
                          MinMax=test;
                          if (recursiveLevel==0) {
                              bestmove=move;
                          }

                      }
                      // Each result narrows the window for the remaining siblings; only a strictly
                      // crossed window cuts them off.
                      if (side==1) alpha=Math.max(alpha,test);
                      else beta=Math.min(beta,test);
                      if (beta<alpha) break;
                 }

                 // Below the root a side with no moves is scored by the heuristic; at the root the
                 // ±12 start value is returned and bestmove is left as it was.
                 if (moves.toArray().length==0&&recursiveLevel>0)
                     MinMax=getHeuristicEvaluation(mboard);
             }
             else MinMax=getHeuristicEvaluation(mboard);
             return MinMax;

     }
     /**
      * Scores from the view of pieces marked 1, scaling the piece difference by the total with
      * integer division: 7 against 5 gives 12*2/12 = 2, and 3 against 5 gives 12*(-2)/8 = -3.
      */
     public double getHeuristicEvaluation(board mboard) {
         int posminmax=0;
         int sumcount=0;
         boolean whitefound=false;
         boolean blackfound=false;
         for (int j=0;j< 25;j++)
         {
             if (mboard.field[j]==1) {
                 sumcount++;
                 posminmax++;
                 whitefound = true;
             }
             if (mboard.field[j]==2) {
                 sumcount++;
                 posminmax--;
                 blackfound=true;
             }
         }
         if (!whitefound) posminmax=-12;
         if (!blackfound) posminmax=12;
         if (whitefound&&blackfound) posminmax=12*posminmax/sumcount;

         return posminmax;
     }
     /**
      * Moves are lists of squares, start first; single steps are returned only when no piece of
      * side can capture.
      */
     public List<List<Integer>> AvailableMoves(int side,board mboard)
    {
    List<List<Integer>> AvailableMoves=  new ArrayList<List<Integer>>();

    int  maxlenght;
    //first find all availible jumps, and longest jumpchain
    for (int i=0;i<=24;i++)
    {
        if (mboard.field[i]==side) {
            alljumps=new ArrayList<List<Integer>>();
            // The longest length is taken per piece, so a one-jump capture by one piece is still
            // listed beside a three-jump chain by another.
            AvailableJumpsForPos(i,mboard,new ArrayList<Integer>());
            if (alljumps.toArray().length>0) {
                maxlenght=0;
                for (List<Integer> jumpchain : alljumps) {
                    if (jumpchain.toArray().length>maxlenght) maxlenght=jumpchain.toArray().length;
                }

                for (List<Integer> jumpchain : alljumps) {
                    if (jumpchain.toArray().length==maxlenght) {
                        List<Integer> newchain = new ArrayList<Integer>();
                        newchain.add(i);
                        newchain.addAll(jumpchain);
                        AvailableMoves.add(newchain);
                    }
                }
            }
        }
    }
    //if no jump is availible
    if (AvailableMoves.toArray().length==0) {
        for (int i=0;i< 25;i++)
        {
        if (mboard.field[i]==side) {
            // Column checks stop sideways steps from wrapping into the next row; i<20 and i>4 keep
            // vertical steps on the board.
            if (!Arrays.asList(new Integer[]{4, 9, 14, 19, 24}).contains(i) &&
                    mboard.field[i + 1] == 0)
            {
                AvailableMoves.add(Arrays.asList(new Integer[]{i, i + 1}));
            }
            if (!Arrays.asList(new Integer[]{0, 5, 10, 15, 20}).contains(i) &&
                    mboard.field[i-1] == 0)
            {
                AvailableMoves.add(Arrays.asList(new Integer[]{i, i - 1}));
            }
            if (i < 20 && mboard.field[i + 5] == 0)
            {
                AvailableMoves.add(Arrays.asList(new Integer[]{i, i + 5}));
            }
            if (i > 4 && mboard.field[i - 5] == 0)
            {
                AvailableMoves.add(Arrays.asList(new Integer[]{i, i - 5}));
            }
            // Diagonal steps start only from even squares (row plus column even) and skip those
            // whose diagonal leaves the board; square 6, for example, may reach 2, 0, 10 and 12.
            if (Arrays.asList(new Integer[]{6, 8, 10, 12, 16, 18, 20, 22}).contains(i) &&
                    mboard.field[i - 4] == 0)
            {
                AvailableMoves.add(Arrays.asList(new Integer[]{i, i - 4}));
            }
            if (Arrays.asList(new Integer[]{6, 8, 12, 14, 16, 18, 22, 24}).contains(i) &&
                    mboard.field[i - 6] == 0)
            {
                AvailableMoves.add(Arrays.asList(new Integer[]{i, i - 6}));
            }
            if (Arrays.asList(new Integer[]{2, 4, 6, 8, 12, 14, 16, 18}).contains(i) &&
                    mboard.field[i + 4] == 0)
            {
                AvailableMoves.add(Arrays.asList(new Integer[]{i, i + 4}));
            }
            if (Arrays.asList(new Integer[]{0, 2, 6, 8, 10, 12, 16, 18}).contains(i) &&
                    mboard.field[i + 6] == 0)
            {
                AvailableMoves.add(Arrays.asList(new Integer[]{i, i + 6}));
            }
            }
        }

    }
    return AvailableMoves;

    }

    /**
     * Appends every finished chain of landing squares reachable from frompos to alljumps;
     * prevjumpchain is copied, not changed, and the colour jumped over is the opposite of the
     * piece on frompos.
     */
    public void  AvailableJumpsForPos(int frompos,board mboard,List<Integer> prevjumpchain)

    {
        int curfig = mboard.field[frompos];
        int oppfig=2;
        if (curfig == 2) oppfig=1;

        List<Integer> jumps =new ArrayList<Integer>();

        // A jump needs an opposing piece on the middle square and an empty landing; excluding
        // columns 3-4 for right and 0-1 for left keeps the landing in the same row.
        if (!Arrays.asList(new Integer[] {3,4,8,9,13,14,18,19,23,24}).contains(frompos) &&
            mboard.field[frompos+2] ==0 && mboard.field[frompos+1] == oppfig) {
            jumps.add(frompos + 2);
        }
        if (!Arrays.asList(new Integer[] {0,1,5,6,10,11,15,16,20,21}).contains(frompos) &&
            mboard.field[frompos-2] ==0 && mboard.field[frompos-1] == oppfig) {
            jumps.add(frompos - 2);
        }
        if (frompos<15 && mboard.field[frompos+10] ==0 && mboard.field[frompos+5] == oppfig) {
            jumps.add(frompos + 10);
        }
        if (frompos>9 && mboard.field[frompos-10] ==0 && mboard.field[frompos-5] == oppfig) {
            jumps.add(frompos - 10);
        }
        if (Arrays.asList(new Integer[] {10,12,16,20,22}).contains(frompos) &&
            mboard.field[frompos-8] == 0 && mboard.field[frompos-4] == oppfig) {
            jumps.add(frompos - 8);
        }

        if (Arrays.asList(new Integer[] {12,14,18,22,24}).contains(frompos) &&
            mboard.field[frompos-12] ==0 && mboard.field[frompos-6] == oppfig) {
            jumps.add(frompos - 12);
        }

        if (Arrays.asList(new Integer[] {2,4,8,12,14}).contains(frompos) &&
            mboard.field[frompos+8] == 0 && mboard.field[frompos+4] == oppfig) {
            jumps.add(frompos + 8);
        }

        if (Arrays.asList(new Integer[] {0,2,6,10,12}).contains(frompos) &&
            mboard.field[frompos+12] == 0 && mboard.field[frompos+6] == oppfig) {
            jumps.add(frompos + 12);
        }
        List<Integer> jumpchain = new ArrayList<Integer>();
        jumpchain.addAll(prevjumpchain);
        // Each jump is played on a fresh copy before recursing, because the recursion reads the
        // moving piece from field[jump].
        for (Integer jump : jumps) {
            jumpchain=new ArrayList<Integer>();
            jumpchain.addAll(prevjumpchain);
            board tmpboard = new board();
            tmpboard.CloneField(mboard.field);
            tmpboard.AcceptMove(new int[]{frompos,jump});
            jumpchain.add(jump);
            AvailableJumpsForPos(jump,tmpboard, jumpchain);

        }
        // a chain ends where no further jump is possible
        if (jumps.toArray().length == 0 && jumpchain.toArray().length>0) alljumps.add(jumpchain);


        return;
    }

    /**
     * Unboxes a move for AcceptMove; a null element would throw NullPointerException.
     */
    public  int[] toIntArray(List<Integer> list){
        int[] ret = new int[list.size()];
        int i = 0;
        for (Integer e : list)
            ret[i++] = e.intValue();
        return ret;
    }


}
