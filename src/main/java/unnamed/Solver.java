/*
 * Searches for sudoku solutions by constraint propagation plus backtracking, using the working
 * board, solutions list, cell array and control object inherited from SolverBase. search copies
 * the board, builds the open-cell list, sets candidates, propagates forced moves and then explores
 * branches; solve and hasUniqueSolution both run it with prefill on. propagate alternates
 * single-candidate and only-place moves until the open list stops shrinking, and it reports a dead
 * end when a cell runs out of candidates.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class Solver extends SolverBase
{

    public Solver(Gate gate)
    {
        super(gate);
    }

    /**
     * Copies the working board, fills every cell's value from its solution and passes that grid to
     * addIfNew at depth 0.
     */
    private void applyValues()
    {
        Board board = this.board.copy();
        for(byte row = 0; row < 9; row++)
        {
            for(byte col = 0; col < 9; col++)
            {
                BoardCell cell = board.cellAt(row, col);
                cell.value = cell.solution;
            }
        }

        addIfNew(board, (short)0);
    }

    /**
     * For each listed cell, places the only-place digit found by soleValue and returns how many
     * digits were placed.
     */
    private static short applyUniqueCandidates(Board board, Vector vector)
    {
        short count = 0;
        for(Enumeration enumeration = vector.elements(); enumeration.hasMoreElements();)
        {
            Cell cell = (Cell)enumeration.nextElement();
            byte value;
            if((value = board.soleValue(cell)) != 0)
            {
                board.placeValue(cell, value, vector);
                count++;
            }
        }

        return count;
    }

    // Returns -1 when a cell has no candidate left.
    private static short applySingles(Board board, Vector vector)
    {
        // Places each cell whose mask holds exactly one digit. Placing updates the peers, so later
        // cells can become singles within the same pass.
        short count = 0;
        for(Enumeration enumeration = vector.elements(); enumeration.hasMoreElements();)
        {
            Cell cell = (Cell)enumeration.nextElement();
            byte value;
            if((value = board.candidateValue(cell)) == -1)
                return -1;
            if(value != 0)
            {
                board.placeValue(cell, value, vector);
                count++;
            }
        }

        return count;
    }

    /**
     * Runs search and returns true only when exactly one solution was recorded, copying that
     * solution's move count into the given board.
     */
    public final boolean hasUniqueSolution(Board board)
    {
        search(true, board);
        if(solutions.size() == 1)
        {
            board.moves = ((Board)solutions.firstElement()).moves;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Works on a copy, so the caller's board is not changed; the cell array keeps the open cells
     * that remain after the first propagation.
     */
    private final Vector search(boolean prefill, Board board)
    {
        this.board = board.copy();
        solutions.removeAllElements();
        if(prefill)
            applyValues();
        Vector vector = this.board.emptyCells();
        this.board.updateCandidates(vector);
        propagate(this.board, vector);
        cells = new Cell[vector.size()];
        vector.copyInto(cells);
        // Depth starts at 1, while applyValues records its grid at depth 0.
        explore(this.board, vector, (short)1);
        return solutions;
    }

    public final Vector solve(Board board)
    {
        search(true, board);
        return solutions;
    }

    // Backtracking over the candidates of the first open cell; stops once two solutions are found.
    private void explore(Board board, Vector vector, short depth)
    {
        // The search stops as soon as it is not signaled.
        if(control != null && !control.signaled)
            return;
        if(solutions.size() > 1)
            return;
        if(vector.isEmpty())
        {
            addIfNew(board, depth);
            return;
        }
        // Branches on the first open cell. Each candidate digit gets its own board copy and list
        // copy, so a failed branch leaves the parent untouched.
        Cell cell = (Cell)vector.firstElement();
        vector.removeElement(cell);
        for(byte digit = 1; digit <= 9; digit++)
            if(board.cellAt(cell.row, cell.col).hasCandidate(digit - 1))
            {
                Board next = board.copy();
                Vector remaining = new Vector();
                for(Enumeration enumeration = vector.elements(); enumeration.hasMoreElements(); remaining.addElement(enumeration.nextElement()));
                next.placeValue(cell, digit, remaining);
                // Branches where propagation leaves a cell with no candidates are dropped without
                // recursing.
                if(propagate(next, remaining))
                    explore(next, remaining, (short)(depth + 1));
            }

    }

    /**
     * Repeats until a round leaves the open list the same size, meaning nothing was placed. The
     * size check covers applyUniqueCandidates, so its count is not needed.
     */
    private static boolean propagate(Board board, Vector vector)
    {
        int size = vector.size();
        int previous;
        short placed;
        do
        {
            previous = size;
            if((placed = applySingles(board, vector)) == -1)
                return false;
            applyUniqueCandidates(board, vector);
        } while((size = vector.size()) != previous);
        return true;
    }
}
