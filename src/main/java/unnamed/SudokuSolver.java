/*
 * Finds up to one or two solutions of a board by trying values 1 to 9 in each non-fixed cell and
 * recursing. solve copies the source board, records its empty cells for the duplicate check and
 * starts the search at position 0. The Gate's signaled flag can end the search early.
 */
package unnamed;

import java.util.Vector;

public final class SudokuSolver extends SolverBase {
   private int maxSolutions;

   public SudokuSolver(Gate gate, boolean singleSolution) {
      super(gate);
      // A limit of 2 lets a caller tell from the result size whether a puzzle has more than one
      // solution.
      this.maxSolutions = singleSolution ? 1 : 2;
   }

   // Backtracking over the 81 cells in row-major order.
   private void fillFrom(short position) {
      // The search continues only while control is null or signaled, and stops once maxSolutions
      // boards are stored.
      if(this.control == null || this.control.signaled) {
         if(this.solutions.size() >= this.maxSolutions) {
            return;
         }

         if(position >= 81) {
            // Reaching position 81 means every cell holds a value, so the board is recorded with
            // moves 0.
            this.addIfNew(this.board, (short)0);
            return;
         }

         // For example, position 40 gives row 4, column 4.
         byte row = (byte)(position / 9);
         byte column = (byte)(position % 9);
         BoardCell cell;
         if((cell = this.board.cellAt(row, column)).fixed) {
            this.fillFrom((short)(position + 1));
            return;
         }

         // A value must be in the cell's candidate set and pass canPlace. Values are not reset
         // after recursion, since canPlace reads only cells before this one.
         for(byte value = 1; value <= 9; ++value) {
            if(this.board.cellAt(row, column).hasCandidate(value - 1) && this.canPlace(row, column, value)) {
               cell.value = value;
               this.fillFrom((short)(position + 1));
            }
         }
      }

   }

   private final Vector runSearch(Board source) {
      this.board = source.copy();
      this.solutions.removeAllElements();
      this.board.countOpenCandidates();
      Vector empty = this.board.emptyCells();
      // The empty cells become the cells array that addIfNew passes to sameValuesAs.
      this.cells = new Cell[empty.size()];
      empty.copyInto(this.cells);
      this.fillFrom((short)0);
      return this.solutions;
   }

   /**
    * Checks only cells that precede (row, column) in row-major order: rows above in the same
    * column, columns to the left in the same row, and box cells up to this one. For example, (4,
    * 7) gives box origin (3, 6), and the box loop returns true on reaching (4, 7).
    */
   private boolean canPlace(byte row, byte column, byte value) {
      for(byte r = 0; r < row; ++r) {
         if(this.board.cellAt(r, column).value == value) {
            return false;
         }
      }

      for(byte c = 0; c < column; ++c) {
         if(this.board.cellAt(row, c).value == value) {
            return false;
         }
      }

      byte boxRow = (byte)(row / 3 * 3);
      byte boxColumn = (byte)(column / 3 * 3);

      for(byte r = boxRow; r < boxRow + 3; ++r) {
         for(byte c = boxColumn; c < boxColumn + 3; ++c) {
            if(r == row && c == column) {
               return true;
            }

            if(this.board.cellAt(r, c).value == value) {
               return false;
            }
         }
      }

      return true;
   }

   public final Vector solve(Board source) {
      this.runSearch(source);
      return this.solutions;
   }
}
