/*
 * Tests the game's rules without the UI. It generates boards directly and checks givens and
 * uniqueness with both solvers. It round-trips a board through serialize. It drives PuzzleGame's
 * timer by shifting startTime instead of waiting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The rules the levels rest on: the generator and solvers, saved boards, the game's timer. */
public class RulesTest {

    static Board generate(int givens) {
        // The anonymous Gate is signalled before use, and generation is retried until it returns a
        // board rather than null.
        Gate running = new Gate() {
        };
        running.trySignal();
        Board board = null;
        while (board == null) {
            board = SudokuGenerator.getInstance().setControl(running).generate((short) givens);
        }
        return board;
    }

    @Test
    public void generatedPuzzlesHaveOneSolutionAndTheGivensOfTheirMode() {
        // SolverTask aims at 43 - mode givens: story level 1 is mode 0, traditional 20 is mode 20.
        int[] targets = { 43, 33, 23 };
        for (int t = 0; t < targets.length; t++) {
            Board puzzle = generate(targets[t]);
            // Each of the two clearing rounds may go up to three cells past its count.
            assertTrue(puzzle.countFilled() >= targets[t] - 6);
            // Clearing stops when no more cells can go, so only the easy target is always reached.
            assertTrue(targets[t] < 43 || puzzle.countFilled() <= targets[t]);
            Vector solutions = new SudokuSolver(null, false).solve(puzzle);
            assertEquals(1, solutions.size());
            Board solved = (Board) solutions.firstElement();
            for (byte r = 0; r < 9; r++) {
                for (byte c = 0; c < 9; c++) {
                    // Each cell's stored solution must match the only solution the solver finds.
                    assertEquals(puzzle.cellAt(r, c).solution, solved.cellAt(r, c).value);
                }
            }
            assertTrue(new Solver(null).hasUniqueSolution(puzzle));
        }
    }

    @Test
    public void solversTellSeveralSolutionsFromOne() {
        Board puzzle = generate(43);
        Board open = puzzle.copy();
        // Clearing a whole box and its row leaves more than one way to fill it.
        for (byte r = 0; r < 9; r++) {
            for (byte c = 0; c < 9; c++) {
                // The test r < 3 || c < 3 clears the top three rows and the left three columns, 45
                // cells in all.
                if (r < 3 || c < 3) {
                    open.clearCell(new Cell(r, c));
                }
            }
        }
        assertEquals(2, new SudokuSolver(null, false).solve(open).size());
        assertFalse(new Solver(null).hasUniqueSolution(open));
    }

    @Test
    public void savedBoardReadsBackWithValuesGivensAndCandidates() throws Exception {
        Board board = generate(43);
        board.seed = 1234567L;
        BoardCell open = null;
        for (byte i = 0; open == null; i++) {
            if (!board.cellAt((byte) (i / 9), (byte) (i % 9)).fixed) {
                open = board.cellAt((byte) (i / 9), (byte) (i % 9));
            }
        }
        open.value = 7;
        // Bits 0 and 8 are digits 1 and 9, the two ends of the candidate mask; the last cell gets
        // bit 4 whether or not it is a given.
        open.setCandidate(0, true);
        open.setCandidate(8, true);
        board.cellAt((byte) 8, (byte) 8).setCandidate(4, true);

        // The Board(byte[]) constructor reads back what serialize wrote, the seed included.
        Board read = new Board(board.serialize());
        assertEquals(1234567L, read.seed);
        for (byte r = 0; r < 9; r++) {
            for (byte c = 0; c < 9; c++) {
                BoardCell a = board.cellAt(r, c);
                BoardCell b = read.cellAt(r, c);
                assertEquals(a.value, b.value);
                assertEquals(a.solution, b.solution);
                assertEquals(a.fixed, b.fixed);
                assertEquals(a.candidates, b.candidates);
            }
        }
    }

    @Test
    public void timerLeavesOutPausesStopsWhenSolvedAndGivesBackNoMoreThanPassed() throws Exception {
        PuzzleGame game = new PuzzleGame();
        game.restoreState(generate(43));
        // Moving startTime back by 10000 ms counts as 10 s of play; the 400 ms pause is left out,
        // so 10 s remains.
        game.startTime -= 10000;
        game.pause();
        Thread.sleep(400);
        game.resumeTimer();
        assertEquals(10000, game.getTime(), 150);
        assertEquals("0分10秒", game.formatTime());

        // With 10 s passed, the 5 percent of 1200 s (1200 * 10 * 5 = 60000 ms) is capped at 10000
        // ms, so the time drops to 0.
        game.addElapsed(1200, 5);
        assertEquals(0, game.getTime(), 150);
        // After 100 s, the full 60000 ms comes back, leaving 40000 ms.
        game.startTime -= 100000;
        game.addElapsed(1200, 5);
        assertEquals(40000, game.getTime(), 150);

        // Before the open cells get their solutions, the board does not count as solved.
        assertFalse(game.checkSolved());
        for (byte r = 0; r < 9; r++) {
            for (byte c = 0; c < 9; c++) {
                game.puzzle.cellAt(r, c).value = game.puzzle.cellAt(r, c).solution;
            }
        }
        // checkSolved pauses the timer, and resumeTimer does nothing once solved, so the time
        // stays fixed.
        assertTrue(game.checkSolved());
        long time = game.getTime();
        Thread.sleep(300);
        game.resumeTimer();
        assertEquals(time, game.getTime());
    }
}
