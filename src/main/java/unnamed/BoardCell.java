/*
 * Holds one sudoku cell: its solution digit, its shown value, a fixed flag and a 9-bit candidate
 * mask, with a one-byte packing that Board uses.
 */
package unnamed;

public final class BoardCell
{

    public BoardCell()
    {
        candidates = 0;
    }

    // Packs solution, value * 10 and 100 for a fixed cell into one byte.
    public final byte encode()
    {
        byte packed = (byte)(solution + 10 * value);
        if(fixed)
            packed += 100;
        return packed;
    }

    public final void decode(int i)
    {
        // Reverses encode. Example: fixed, value 7, solution 7 packs to 177, and readUnsignedByte
        // returns 177, which unpacks as >= 100, (177 / 10) % 10 = 7 and 177 % 10 = 7.
        fixed = i >= 100;
        value = (byte)(i / 10 % 10);
        solution = (byte)(i % 10);
    }

    public final boolean hasCandidate(int i)
    {
        return (candidates & 1 << i) != 0;
    }

    public final void setCandidate(int i, boolean flag)
    {
        if(flag)
            candidates |= 1 << i;
        else
            candidates &= ~(1 << i);
    }

    public byte solution;
    public boolean fixed;
    public int candidates;
    public byte value;
}
