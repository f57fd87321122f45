/*
 * Keeps a 9x9 sudoku grid plus a move counter, a seed and a title, where each cell has a solution
 * digit, a shown value, a fixed flag and a bitmask of candidate digits. Solving starts by listing
 * open cells with emptyCells; updateCandidates and placeValue then strip placed digits from the
 * candidates of peer cells in that list, and soleValue and candidateValue read off forced moves.
 * serialize writes 81 packed cell bytes, the seed, the title and a notes stream of candidates, and
 * the byte-array constructor reads them back in that same order. isSolved and peersWithValue check
 * shown values against the row, column and 3x3 box rules.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

public final class Board
{

    /**
     * Rebuilds a board from serialize output: 81 cell bytes in row-major order, the seed, the
     * title, then the notes stream. A short or differently ordered array makes a read throw an
     * IOException.
     */
    public Board(byte data[])
        throws IOException
    {
        cells = new BoardCell[9][9];
        moves = 0;
        // Every cell must exist before decoding, because decode fills an existing BoardCell rather
        // than creating one.
        for(byte row = 0; row < 9; row++)
        {
            for(byte col = 0; col < 9; col++)
                cells[row][col] = new BoardCell();

        }

        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
        DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
        for(byte row = 0; row < 9; row++)
        {
            for(byte col = 0; col < 9; col++)
                cellAt(row, col).decode(datainputstream.readUnsignedByte());

        }

        seed = datainputstream.readLong();
        title = datainputstream.readUTF();
        // Notes only set candidate bits, so this relies on the fresh cells starting with empty
        // masks.
        readNotes(datainputstream);
    }

    /**
     * Creates an empty board with the given title: every cell is 0, not fixed and has no
     * candidates, and seed keeps its default of 0.
     */
    public Board(String s)
    {
        cells = new BoardCell[9][9];
        moves = 0;
        title = s;
        for(byte row = 0; row < 9; row++)
        {
            for(byte col = 0; col < 9; col++)
                cells[row][col] = new BoardCell();

        }

    }

    /**
     * Collects every cell whose fixed flag is off, whether or not it shows a value, as new Cell
     * objects in row-major order. This list is the working set that placeValue and the solver
     * shrink.
     */
    public final Vector emptyCells()
    {
        Vector vector = new Vector();
        for(byte row = 0; row < 9; row++)
        {
            for(byte col = 0; col < 9; col++)
                if(!cells[row][col].fixed)
                    vector.addElement(new Cell(row, col));

        }

        return vector;
    }

    /**
     * Zeroes the candidate mask of all 81 cells and leaves values and flags as they are.
     */
    public final void clearCandidates()
    {
        for(byte row = 0; row < 9; row++)
        {
            for(byte col = 0; col < 9; col++)
                cells[row][col].candidates = 0;

        }

    }

    /**
     * Deep-copies each cell's solution, value, fixed flag and candidate mask into a board with the
     * same title. The copy's moves starts at 0 and its seed at 0, so neither field is carried
     * over.
     */
    public final Board copy()
    {
        Board board = new Board(title);
        for(byte row = 0; row < 9; row++)
        {
            for(byte col = 0; col < 9; col++)
            {
                BoardCell source = cellAt(row, col);
                BoardCell target = new BoardCell();
                board.cells[row][col] = target;
                target.solution = source.solution;
                target.value = source.value;
                target.fixed = source.fixed;
                target.candidates = source.candidates;
            }

        }

        return board;
    }

    // Removes the digit from the candidates of the open cells sharing a row, column or box with the cell.
    private void removePeerCandidates(Cell cell, byte digit, Vector vector)
    {
        // Only cells still in the list are touched, so placed cells keep their single candidate
        // bit. digit is 1-9 and maps to bit digit - 1.
        for(Enumeration enumeration = vector.elements(); enumeration.hasMoreElements();)
        {
            Cell other;
            if((other = (Cell)enumeration.nextElement()).row == cell.row && other.col != cell.col)
                cells[cell.row][other.col].setCandidate(digit - 1, false);
            if(other.col == cell.col && other.row != cell.row)
                cells[other.row][cell.col].setCandidate(digit - 1, false);
            // The two tests above already handled the row and column peers, so this test covers
            // only the four box cells outside both lines.
            if(other.getBoxIndex() == cell.getBoxIndex() && other.row != cell.row && other.col != cell.col)
                cells[other.row][other.col].setCandidate(digit - 1, false);
        }

    }

    /**
     * Compares only the shown values at the listed positions against the other board; an empty
     * array gives true.
     */
    public final boolean sameValuesAs(Board board, Cell positions[])
    {
        for(int i = 0; i < positions.length; i++)
        {
            Cell cell = positions[i];
            if(cellAt(cell.row, cell.col).value != board.cellAt(cell.row, cell.col).value)
                return false;
        }

        return true;
    }

    /**
     * Lists the cells in the same column, row and 3x3 box whose shown value equals value,
     * excluding the cell itself. A value of 0 returns null rather than an empty list.
     */
    public final Vector peersWithValue(byte row, byte col, int value)
    {
        if(value == 0)
            return null;
        Vector vector = new Vector();
        for(byte k = 0; k < 9; k++)
        {
            if(k != row && cells[k][col].value == value)
                vector.addElement(new Cell(k, col));
            if(k != col && cells[row][k].value == value)
                vector.addElement(new Cell(row, k));
        }

        // The box starts at the row rounded down to a multiple of 3, so row 4 gives rows 3-5. The
        // box loop skips cells in the cell's own row or column because the first loop already
        // reported them.
        byte boxRow = (byte)((row / 3) * 3);
        for(byte r = boxRow; r < boxRow + 3; r++)
        {
            if(r == row)
                continue;
            for(byte c = (byte)((col / 3) * 3); c < col / 3 * 3 + 3; c++)
                if(c != col && cells[r][c].value == value)
                    vector.addElement(new Cell(r, c));

        }

        return vector;
    }

    /**
     * Counts fixed cells, since emptyCells lists the non-fixed ones; a shown but unfixed value
     * counts as empty.
     */
    public final short countFilled()
    {
        return (short)(81 - emptyCells().size());
    }

    /**
     * Counts the open cells where a move can be deduced: either one candidate remains, or the cell
     * is the only place for some digit in a line or box. Candidates must be set up first, for
     * example by updateCandidates.
     */
    public final short countAmbiguous()
    {
        short count = 0;
        for(Enumeration enumeration = emptyCells().elements(); enumeration.hasMoreElements();)
        {
            Cell cell = (Cell)enumeration.nextElement();
            if(candidateValue(cell) > 0 || soleValue(cell) > 0)
                count++;
        }

        return count;
    }

    public final BoardCell cellAt(byte row, byte col)
    {
        return cells[row][col];
    }

    /**
     * Blanks a shown value and unfixes the cell but keeps solution, so restoreCell can put the
     * value back. Returns false when the cell was already empty.
     */
    public final boolean clearCell(Cell cell)
    {
        BoardCell target;
        if((target = cells[cell.row][cell.col]).value > 0)
        {
            target.value = 0;
            target.fixed = false;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Rebuilds candidates from scratch. Every cell first gets all nine bits; then each fixed
     * cell's solution is placed, which drops that cell from the list and removes its digit from
     * its open peers. The list passed in is expected to come from emptyCells.
     */
    public final void updateCandidates(Vector vector)
    {
        for(byte row = 0; row < 9; row++)
        {
            for(byte col = 0; col < 9; col++)
            {
                for(byte digit = 0; digit < 9; digit++)
                    cells[row][col].setCandidate(digit, true);

            }

        }

        // Through placeValue, fixed cells also get value set to solution and keep only their own
        // bit.
        for(byte row = 0; row < 9; row++)
        {
            for(byte col = 0; col < 9; col++)
                if(cells[row][col].fixed)
                    placeValue(new Cell(row, col), cells[row][col].solution, vector);

        }

    }

    /**
     * Checks only that no value is 0; isSolved also checks the rules.
     */
    public final boolean isFull()
    {
        for(byte row = 0; row < 9; row++)
        {
            for(byte col = 0; col < 9; col++)
                if(cells[row][col].value == 0)
                    return false;

        }

        return true;
    }

    // True when the cell is the only place left for the digit in its column, row or box.
    private boolean isOnlyPlaceFor(Cell cell, byte digit)
    {
        // Here digit is a 0-based bit index. Each unit is checked on its own, and a count of 1
        // includes the asking cell when it holds the candidate, which soleValue makes sure of.
        // Fixed cells count too, because placeValue leaves their own bit set.
        int count = 0;
        for(byte row = 0; row < 9; row++)
            if(cells[row][cell.col].hasCandidate(digit))
                count++;

        if(count == 1)
            return true;
        count = 0;
        for(byte col = 0; col < 9; col++)
            if(cells[cell.row][col].hasCandidate(digit))
                count++;

        if(count == 1)
            return true;
        count = 0;
        byte boxRow = (byte)((cell.row / 3) * 3);
        byte boxCol = (byte)((cell.col / 3) * 3);
        for(byte r = boxRow; r < boxRow + 3; r++)
        {
            for(byte c = boxCol; c < boxCol + 3; c++)
                if(cells[r][c].hasCandidate(digit))
                    count++;

        }

        if(count == 1)
            return true;
        else
            return false;
    }

    /**
     * Tries digits from 1 upward and returns the lowest one that the cell still allows and that
     * has no other place in its column, row or box. Returns 0 when there is none.
     */
    public final byte soleValue(Cell cell)
    {
        for(byte digit = 0; digit < 9; digit++)
            if(cells[cell.row][cell.col].hasCandidate(digit) && isOnlyPlaceFor(cell, digit))
                return (byte)(digit + 1);

        return 0;
    }

    // Returns the only candidate (1-9), 0 for several candidates, -1 for none.
    public final byte candidateValue(Cell cell)
    {
        // Example: a mask with only bit 4 set gives count 1 and returns 5, two bits give 0, and an
        // empty mask gives -1, which applySingles treats as a dead end.
        int count = 0;
        byte last = 0;
        for(int digit = 0; digit < 9; digit++)
        {
            if(cells[cell.row][cell.col].hasCandidate(digit))
            {
                count++;
                last = (byte)(digit + 1);
            }
        }

        return count == 1 ? last : ((byte)(count != 0 ? 0 : -1));
    }

    /**
     * Fails on the first empty cell or on the first value repeated among its column, row or box
     * peers. With values in 1-9, a full grid with no repeats passes.
     */
    public final boolean isSolved()
    {
        for(byte row = 0; row < 9; row++)
        {
            for(byte col = 0; col < 9; col++)
            {
                byte value;
                if((value = cells[row][col].value) == 0)
                    return false;
                for(byte k = 0; k < 9; k++)
                {
                    if(k != row && cells[k][col].value == value)
                        return false;
                    if(k != col && cells[row][k].value == value)
                        return false;
                }

                byte boxRow = (byte)((row / 3) * 3);
                byte boxCol = (byte)((col / 3) * 3);
                for(byte r = boxRow; r < boxRow + 3; r++)
                {
                    if(r == row)
                        continue;
                    for(byte c = boxCol; c < boxCol + 3; c++)
                        if(c != col && cells[r][c].value == value)
                            return false;

                }

            }

        }

        return true;
    }

    /**
     * shuffleDigits calls this with bound 9 and adds 1 to the result to get a digit.
     */
    private static byte randomBelow(byte bound)
    {
        return (byte)(Math.abs(random.nextInt()) % bound);
    }

    // Swaps every digit with a randomly chosen different digit.
    public final void shuffleDigits()
    {
        for(byte digit = 1; digit <= 9; digit++)
        {
            byte swap;
            // Draws again until the partner differs from digit, so each pass really exchanges two
            // digits.
            for(swap = digit; digit == swap; swap = (byte)(randomBelow((byte)9) + 1));
            for(byte row = 0; row < 9; row++)
            {
                for(byte col = 0; col < 9; col++)
                {
                    BoardCell cell;
                    // The exchange runs over solutions and, for non-empty cells, values; for
                    // example, digit 1 with partner 4 turns every 1 into 4 and every 4 into 1.
                    // Later passes can move a digit again, so the end result is some permutation
                    // of 1-9.
                    if((cell = cellAt(row, col)).solution == digit)
                    {
                        cell.solution = swap;
                        if(cell.value != 0)
                            cell.value = swap;
                        continue;
                    }
                    if(cell.solution != swap)
                        continue;
                    cell.solution = digit;
                    if(cell.value != 0)
                        cell.value = digit;
                }

            }

        }

    }

    // Notes stream: 100 + digit starts a digit's list of cell indexes, 110 ends the stream.
    private void readNotes(DataInputStream datainputstream)
        throws IOException
    {
        // digit starts at 0, so indexes read before any marker go to digit 1's bit. Example: code
        // 103 switches to bit 3 (digit 4), then code 40 sets that bit on row 40 / 9 = 4, column 40
        // % 9 = 4. Reading 110 ends the loop after it has also been taken as a marker.
        int digit = 0;
        int code;
        do
        {
            if((code = datainputstream.readUnsignedByte()) >= 100)
                digit = code - 100;
            else
                cellAt((byte)(code / 9), (byte)(code % 9)).setCandidate(digit, true);
        } while(code != 110);
    }

    /**
     * Turns every cell that shows a value into a given: its value becomes the solution and it is
     * marked fixed. Empty cells are left as they are.
     */
    public final void fixGivens()
    {
        for(byte row = 0; row < 9; row++)
        {
            for(byte col = 0; col < 9; col++)
            {
                BoardCell cell;
                if((cell = cellAt(row, col)).value > 0)
                {
                    cell.solution = cell.value;
                    cell.fixed = true;
                }
            }

        }

    }

    /**
     * Puts a 1-9 digit in the cell, marks it fixed and leaves only that digit's bit in its mask.
     * It then drops the cell from the open list and clears the digit from the open peers. The
     * solution field is not touched.
     */
    public final void placeValue(Cell cell, byte digit, Vector vector)
    {
        cells[cell.row][cell.col].value = digit;
        cells[cell.row][cell.col].fixed = true;
        cells[cell.row][cell.col].candidates = 0;
        cells[cell.row][cell.col].setCandidate(digit - 1, true);
        vector.removeElement(cell);
        removePeerCandidates(cell, digit, vector);
    }

    /**
     * Recomputes candidates from shown values alone and returns how many candidate bits remain on
     * the board. All 81 cells get all nine bits, so counting starts at 81 x 9 = 729, and each bit
     * actually cleared lowers it by one. Example: a single given clears its own 8 other digits and
     * one bit from each of its 20 peers, giving 701.
     */
    public final short countOpenCandidates()
    {
        for(byte row = 0; row < 9; row++)
        {
            for(byte col = 0; col < 9; col++)
            {
                for(byte digit = 0; digit < 9; digit++)
                    cellAt(row, col).setCandidate(digit, true);

            }

        }

        short count = 729;
        for(byte row = 0; row < 9; row++)
        {
            for(byte col = 0; col < 9; col++)
            {
                BoardCell current;
                byte value;
                // A cell with a value keeps only that digit's bit.
                if((value = (current = cellAt(row, col)).value) > 0)
                {
                    for(byte digit = 0; digit < 9; digit++)
                        if(digit != value - 1)
                        {
                            if(cellAt(row, col).hasCandidate(digit))
                                count--;
                            cellAt(row, col).setCandidate(digit, false);
                        }

                }
                // Clears the digits shown elsewhere in the column, then in the row, then in the
                // box. The hasCandidate test before each clear stops a bit from being counted
                // twice.
                for(byte k = 0; k < 9; k++)
                {
                    BoardCell other;
                    byte otherValue;
                    if((otherValue = (other = cellAt(k, col)).value) > 0 && other != current)
                    {
                        if(cellAt(row, col).hasCandidate(otherValue - 1))
                            count--;
                        cellAt(row, col).setCandidate(otherValue - 1, false);
                    }
                }

                for(byte k = 0; k < 9; k++)
                {
                    BoardCell other;
                    byte otherValue;
                    if((otherValue = (other = cellAt(row, k)).value) > 0 && other != current)
                    {
                        if(cellAt(row, col).hasCandidate(otherValue - 1))
                            count--;
                        cellAt(row, col).setCandidate(otherValue - 1, false);
                    }
                }

                byte boxRow = (byte)((row / 3) * 3);
                byte boxCol = (byte)((col / 3) * 3);
                for(byte dr = 0; dr < 3; dr++)
                {
                    for(byte dc = 0; dc < 3; dc++)
                    {
                        BoardCell other;
                        byte otherValue;
                        if((otherValue = (other = cellAt((byte)(boxRow + dr), (byte)(boxCol + dc))).value) > 0 && other != current)
                        {
                            if(cellAt(row, col).hasCandidate(otherValue - 1))
                                count--;
                            cellAt(row, col).setCandidate(otherValue - 1, false);
                        }
                    }

                }

            }

        }

        return count;
    }

    /**
     * For each digit bit 0-8 that any cell holds, writes the marker 100 + bit followed by the
     * index row * 9 + col (0-80) of each such cell, and finishes with 110 as the terminator;
     * readNotes reverses this. Digits that no cell holds get no marker.
     */
    private void writeNotes(DataOutputStream dataoutputstream)
        throws IOException
    {
        for(byte digit = 0; digit < 9; digit++)
        {
            boolean written = false;
            for(byte row = 0; row < 9; row++)
            {
                for(byte col = 0; col < 9; col++)
                {
                    BoardCell cell = cellAt(row, col);
                    byte index = (byte)(row * 9 + col);
                    if(cell.hasCandidate(digit))
                    {
                        if(!written)
                        {
                            dataoutputstream.writeByte(100 + digit);
                            written = true;
                        }
                        dataoutputstream.writeByte(index);
                    }
                }

            }

        }

        dataoutputstream.writeByte(110);
    }

    /**
     * Writes one encoded byte per cell in row-major order, 81 bytes in all.
     */
    private void writeValues(DataOutputStream dataoutputstream)
        throws IOException
    {
        for(byte row = 0; row < 9; row++)
        {
            for(byte col = 0; col < 9; col++)
                dataoutputstream.writeByte(cellAt(row, col).encode());

        }

    }

    /**
     * The order is values, seed, title, notes, which is the order the byte-array constructor reads
     * them.
     */
    public final byte[] serialize()
        throws IOException
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        writeValues(dataoutputstream);
        dataoutputstream.writeLong(seed);
        dataoutputstream.writeUTF(title);
        writeNotes(dataoutputstream);
        return bytearrayoutputstream.toByteArray();
    }

    /**
     * Shows the stored solution in the cell and fixes it, undoing clearCell.
     */
    private void restoreCell(Cell cell)
    {
        BoardCell target;
        (target = cells[cell.row][cell.col]).value = target.solution;
        target.fixed = true;
    }

    /**
     * Applies restoreCell to each Cell in the list; the list itself is not changed.
     */
    public final void restoreCells(Vector vector)
    {
        for(Enumeration enumeration = vector.elements(); enumeration.hasMoreElements(); restoreCell((Cell)enumeration.nextElement()));
    }

    /**
     * Indexed [row][col], both 0-8.
     */
    private final BoardCell cells[][];
    /**
     * This class only ever sets it to 0; Solver copies it from a found solution.
     */
    public short moves;
    public long seed;
    private String title;
    /**
     * One generator shared by all boards, used by shuffleDigits.
     */
    private static final Random random = new Random();
}
