package unnamed;

import Engine.Midlet;

import java.util.Vector;

/**
 * 进行中的一局数独：题目、光标、冲突标记与计时
 */
public final class PuzzleGame {

    public Board puzzle;
    public boolean hasPuzzle;
    public boolean solved;
    /**
     * With markConflicts set, every value entered marks the cells it conflicts with.
     */
    public boolean markConflicts;
    /**
     * The cursor: the drawn column (x) and the drawn row (y).
     */
    public byte cursorX = 4;
    public byte cursorY = 4;
    /**
     * Cells that conflict with the last value entered, drawn red; null for none.
     */
    public Vector conflicts;
    public long startTime;
    private long pausedAt;
    private boolean paused;
    // Progress notes written by SolverTask while it generates.
    public String log = "";
    public int level;

    /**
     * mode lowers the number of givens: SolverTask aims at 43 - mode.
     */
    public final void newGame(int mode, boolean flag) {
        hasPuzzle = false;
        solved = false;
        conflicts = null;
        new SolverTask(Midlet.instance, this).start(mode);
    }

    /**
     * Called by SolverTask with the generated puzzle; the timer starts here.
     */
    public final void setPuzzle(Board board) {
        restoreState(board);
    }

    public final void restoreState(Board board) {
        puzzle = board;
        solved = false;
        paused = false;
        startTime = System.currentTimeMillis();
        hasPuzzle = true;
    }

    public final void setPosition(byte x, byte y) {
        this.cursorX = x;
        this.cursorY = y;
    }

    public final void moveCursor(byte dx, byte dy) {
        cursorX = (byte) Math.max(0, Math.min(8, cursorX + dx));
        cursorY = (byte) Math.max(0, Math.min(8, cursorY + dy));
    }

    /**
     * Fixed cells keep their value; 0 clears the cell.
     */
    public final void enterValue(byte value) {
        BoardCell cell = puzzle.cellAt(cursorY, cursorX);
        if (cell.fixed) {
            return;
        }
        cell.value = value;
        if (markConflicts) {
            findConflicts(value);
        }
    }

    /**
     * Marks the cells that hold value in the cursor cell's row, column and box.
     */
    public final void findConflicts(byte value) {
        conflicts = puzzle.peersWithValue(cursorY, cursorX, value);
    }

    public final boolean checkSolved() {
        if (puzzle.isSolved()) {
            pause();
            solved = true;
        }
        return solved;
    }

    public final void pause() {
        if (!paused) {
            pausedAt = System.currentTimeMillis();
            paused = true;
        }
    }

    /**
     * The paused span is added to startTime, so it does not count.
     */
    public final void resumeTimer() {
        if (paused && !solved) {
            startTime += System.currentTimeMillis() - pausedAt;
            paused = false;
        }
    }

    public final long getTime() {
        return (paused ? pausedAt : System.currentTimeMillis()) - startTime;
    }

    public final String formatTime() {
        long seconds = getTime() / 1000L;
        return seconds / 60 + "分" + seconds % 60 + "秒";
    }

    /**
     * Gives back percent of the time limit, but never more than has passed.
     */
    public final void addElapsed(int limitSeconds, int percent) {
        startTime += Math.min(getTime(), limitSeconds * 10L * percent);
    }
}
