/*
 * Holds the state shared by the Sudoku solvers: a working board, the cells array used to compare
 * boards, and the list of distinct solutions found. Subclasses fill solutions in solve, and
 * addIfNew keeps that list free of duplicates.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public abstract class SolverBase {
   public Cell[] cells;
   public Board board;
   public Vector solutions = new Vector();
   public Gate control;

   public SolverBase(Gate gate) {
      this.control = gate;
   }

   /**
    * Compares candidate with each stored solution by sameValuesAs over cells. On a match, the
    * stored board's moves is updated and false is returned. Otherwise a copy is stored, so later
    * changes to the working board leave it untouched, and true is returned.
    */
   public final boolean addIfNew(Board candidate, short moves) {
      Enumeration elements = this.solutions.elements();

      Board existing;
      do {
         if(!elements.hasMoreElements()) {
            candidate.moves = moves;
            this.solutions.addElement(candidate.copy());
            return true;
         }
      } while(!candidate.sameValuesAs(existing = (Board)elements.nextElement(), this.cells));

      existing.moves = moves;
      return false;
   }

   public abstract Vector solve(Board source);
}
