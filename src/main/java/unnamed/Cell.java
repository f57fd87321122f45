/*
 * Identifies one position of a 9x9 grid by byte row and column, with value equality, a hash and a
 * 3x3 box number.
 */
package unnamed;

import java.util.Vector;

public final class Cell {
    public byte col;
    public byte row;

    public Cell(byte r, byte c) {
        this.row = r;
        this.col = c;
    }

    /**
     * Returns all 81 cells in row-major order: row 0, columns 0 to 8, then row 1.
     */
    public static Vector allCells() {
        Vector r = new Vector();

        for(byte i = 0; i < 9; ++i) {
            for(byte j = 0; j < 9; ++j) {
                r.addElement(new Cell(i, j));
            }
        }

        return r;
    }

    public final boolean equals(Object o) {
        if (o instanceof Cell) {
            return this.row == ((Cell)o).row && this.col == ((Cell)o).col;
        } else {
            return false;
        }
    }

    /**
     * Boxes are numbered 0 to 8 row-major; row 4, column 7 gives 1*3 + 2 = 5.
     */
    private static byte boxIndex(byte r, byte c) {
        return (byte)(r / 3 * 3 + c / 3);
    }

    public final byte getBoxIndex() {
        return boxIndex(this.row, this.col);
    }

    public final int hashCode() {
        return this.row + this.col * 13;
    }
}
