/*
 * Builds a sudoku with a unique solution and a target number of givens. prepareBoard fills the
 * three diagonal boxes with random digit permutations and completes the grid with SudokuSolver.
 * isUniquePuzzle then clears 36 cells in one of three symmetric patterns without checks, confirms
 * uniqueness with Solver, and keeps clearing symmetric groups, restoring any group that breaks
 * uniqueness. One shared instance comes from getInstance, and setControl must supply the Gate
 * before generate, since its flag is read while cells are removed.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class SudokuGenerator
{

    /**
     * Shared Byte objects 1 to 9, refilled by every constructor call; digitList copies them into a
     * fresh Vector that takeRandom draws from without replacement.
     */
    private static final Byte values[] = new Byte[9];
    private Board board;
    private static SudokuGenerator instance;
    private short level;
    private static final Random random = new Random();
    private Solver validator;
    private Gate control;

    public SudokuGenerator()
    {
        for(byte b = 1; b < 10; b++)
            values[b - 1] = new Byte(b);

    }

    /**
     * Boxes at (0,0), (3,3) and (6,6) share no row, column or box, so any permutation in each
     * leaves the grid consistent for the solver.
     */
    private void fillDiagonalBlocks()
    {
        for(int i = 0; i < 3; i++)
        {
            Vector vector = digitList();
            for(byte row = (byte)(i * 3); row < i * 3 + 3; row++)
            {
                for(byte col = (byte)(i * 3); col < i * 3 + 3; col++)
                {
                    BoardCell cell = board.cellAt(row, col);
                    byte digit = takeRandom(vector);
                    cell.value = digit;
                    cell.solution = digit;
                    cell.fixed = true;
                }

            }

        }

    }

    /**
     * Returns null when the solver finds no completion or the 36-cell clearing is not unique.
     */
    public final Board generate(short level)
    {
        prepareBoard(level);
        if(board != null && isUniquePuzzle())
        {
            board.clearCandidates();
            return board;
        } else
        {
            return null;
        }
    }

    private void prepareBoard(short level)
    {
        board = new Board(difficultyName(level));
        this.level = level;
        fillDiagonalBlocks();
        SudokuSolver solver = new SudokuSolver(control, true);
        // Only the first solution in the returned Vector is used.
        Vector vector = solver.solve(board);
        if(!vector.isEmpty())
        {
            board = (Board)vector.firstElement();
            board.fixGivens();
        } else
        {
            board = null;
        }
    }

    public static SudokuGenerator getInstance()
    {
        if(instance == null)
            instance = new SudokuGenerator();
        return instance;
    }

    private static Vector digitList()
    {
        Vector vector = new Vector(values.length);
        for(int i = 0; i < values.length; i++)
            vector.addElement(values[i]);

        return vector;
    }

    /**
     * level is the given count: 23 or fewer is hard, 24 to 33 normal, 34 or more easy.
     */
    private static String difficultyName(short level)
    {
        String s = null;
        if(level <= 23)
            s = "hard";
        else
        if(level <= 33)
            s = "normal";
        else
            s = "easy";
        return s;
    }

    private void removeCells(int i, short remaining, Vector vector)
    {
        // Each round clears one symmetric group and restores it if uniqueness breaks, but its
        // cells stay out of vector and are not retried. remaining can drop below zero: with 2 left
        // and a 4-cell group accepted, 2 cells more than planned go.
        while(remaining > 0 && !vector.isEmpty() && control.signaled)
        {
            Vector removed = pickCells(i, vector);
            if(validator.hasUniqueSolution(board))
            {
                remaining -= removed.size();
                continue;
            }
            board.restoreCells(removed);
        }

    }

    // clears cells without checking that the solution stays unique
    private void clearCells(int i, short remaining, Vector vector)
    {
        for(; remaining > 0 && !vector.isEmpty(); remaining -= pickCells(i, vector).size())
        {
        }

    }

    /**
     * Clears a random cell from vector plus its partners for pattern i: 0 the transposed cell, 1
     * the centre mirror, 2 the row, column and centre mirrors. Example for (1,2): pattern 0 adds
     * (2,1), 1 adds (7,6), 2 adds (1,6), (7,2) and (7,6). A cell counts only when board.clearCell
     * returns true.
     */
    private Vector pickCells(int i, Vector vector)
    {
        Vector picked = new Vector();
        Cell first = (Cell)vector.elementAt((short)(Math.abs(random.nextInt()) % vector.size()));
        if(board.clearCell(first))
        {
            picked.addElement(first);
            vector.removeElement(first);
            byte mirrorRow = (byte)(8 - first.row);
            byte mirrorCol = (byte)(8 - first.col);
            
        switch(i)
        {
        case 0:
            Cell transposed = new Cell(first.col, first.row);
            if(board.clearCell(transposed))
            {
                picked.addElement(transposed);
                vector.removeElement(transposed);
            }
            break;

        case 1:
            Cell opposite = new Cell(mirrorRow, mirrorCol);
            if(board.clearCell(opposite))
            {
                picked.addElement(opposite);
                vector.removeElement(opposite);
            }
            break;

        case 2:
            Cell mirrorA = new Cell(first.row, mirrorCol);
            if(board.clearCell(mirrorA))
            {
                picked.addElement(mirrorA);
                vector.removeElement(mirrorA);
            }
            Cell mirrorB = new Cell(mirrorRow, first.col);
            if(board.clearCell(mirrorB))
            {
                picked.addElement(mirrorB);
                vector.removeElement(mirrorB);
            }
            Cell mirrorC = new Cell(mirrorRow, mirrorCol);
            if(board.clearCell(mirrorC))
            {
                picked.addElement(mirrorC);
                vector.removeElement(mirrorC);
            }
            break;
        }
        }
        return picked;
    }

    private boolean isUniquePuzzle()
    {
        byte pattern = randomBelow((byte)3);
        Vector vector = Cell.allCells();
        clearCells(pattern, (short)36, vector);
        // Kept in a field because removeCells reuses it for every check.
        validator = new Solver(control);
        if(!validator.hasUniqueSolution(board))
        {
            return false;
        } else
        {
            // Example: level 23 asks for 81 - 23 - 36 = 22 more removals, aiming at 23 givens.
            removeCells(pattern, (short)(81 - level - 36), vector);
            return true;
        }
    }

    private static byte randomBelow(byte bound)
    {
        return (byte)(Math.abs(random.nextInt()) % bound);
    }

    private static byte takeRandom(Vector vector)
    {
        int size = vector.size();
        
        if(size == 0) // an empty list yields 0
            return 0;
        int index= Math.abs(random.nextInt())%size;
        byte digit = ((Byte)vector.elementAt(index)).byteValue();
        vector.removeElementAt(index);
        return digit;
    }

    /**
     * Returns this so the call chains into generate.
     */
    public final SudokuGenerator setControl(Gate control)
    {
        this.control = control;
        return this;
    }

}
