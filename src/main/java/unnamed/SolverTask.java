/*
 * Runs puzzle generation on a background thread and keeps the best board found. start launches a
 * worker that claims the Gate flag and asks the shared SudokuGenerator for boards until enough are
 * found or time runs out, ranking each with considerCandidate. It then consumes the flag, shuffles
 * the winner's digits and hands setPuzzle to the midlet. Clearing the flag from outside cancels
 * the search and suppresses publishing, while progress text goes to status.log and status.level.
 */
package unnamed;

import Engine.Midlet;

public final class SolverTask extends Gate
{

    private static final short TIER_THRESHOLDS[] = {
        43, 33, 23
    };
    /**
     * Number of found boards to compare when givens is below 30; fallbackLimit applies otherwise,
     * and timeoutSeconds caps the search once at least one board exists.
     */
    public int limit = 3;
    public int fallbackLimit = 1;
    public int timeoutSeconds = 250;
    private short bestMoves;
    private short bestFilled;
    private short bestAmbiguous;
    private short givens;
    private Board bestCandidate = null;
    private Midlet midlet;
    private PuzzleGame status;

    public SolverTask(Midlet midlet, PuzzleGame status)
    {
        this.status = status;
        this.midlet = midlet;
    }

	/**
	 * Without this, a board from an earlier run stays in the ranking against the next run's
	 * boards.
	 */
	public final void clearBest(){
            bestCandidate=null;
        }

    /**
     * Ranks by most moves, then smallest filled plus ambiguous, then fewest filled. Example: best
     * has 5 moves, 30 filled, 10 ambiguous; a 5-move board with 28 filled and 12 ambiguous ties on
     * the sum 40 and wins on 28 < 30.
     */
    private void considerCandidate(Board candidate)
    {
        short filled = candidate.countFilled();
        candidate.countOpenCandidates();
        short ambiguous = candidate.countAmbiguous();
        short moves = candidate.moves;
        if(bestCandidate == null)
        {
            replaceBest(candidate, filled, ambiguous, moves);
        } else
        if(moves > bestMoves)
        {
            replaceBest(candidate, filled, ambiguous, moves);
        } else
        if(moves == bestMoves)
        {
            if(ambiguous + filled < bestAmbiguous + bestFilled)
            {
                replaceBest(candidate, filled, ambiguous, moves);
            } else
            if(ambiguous + filled == bestAmbiguous + bestFilled && filled < bestFilled)
                replaceBest(candidate, filled, ambiguous, moves);
        }
    }

    public final void start(int mode)
    {
        // givens is the target count of given cells. For example, mode 20 gives 23 givens, which counts
        // as "hard".
        givens = (short)(43 - mode);
        Runnable runnable = new Runnable() {

            public final void run()
            {
                status.log += "run";
                // Fails if the flag is already set, so a second start while a worker runs exits
                // here.
                if(!trySignal())
                {
                    return;
                } else
                {
                    int i=0;
                    int j=0;
                    boolean timedOut = false;
                    // Example: givens 23 gives k = limit = 3; givens 33 gives k = fallbackLimit =
                    // 1.
                    int k = givens < 30 ? limit : fallbackLimit;
                    long l = System.currentTimeMillis() +timeoutSeconds*1000;
                    do
                    {
                        // Stops when the flag was cleared from outside, or once a best board
                        // exists and either k boards were found or the deadline passed; with no
                        // board yet the loop keeps going past the deadline.
                        if(!signaled || bestCandidate != null && (timedOut || i >= k))
                            break;
                        try
                        {
                            j++;
                            boolean found;
                            if(found = findCandidate())
                            {
         
                                System.out.println("Found!! "+i);
                                status.log="Found!!"+status.level;
                            }else{
     
                                System.out.println("running!! "+i);
                                status.log="running!!"+status.level;
                            }
                            status.level++;
                            if(found)
                                i++;
                            // Checked only between attempts, so one long generate call can overrun
                            // the deadline.
                            timedOut = System.currentTimeMillis() > l;
                            
                        } catch(Exception e)
                        {
      
                                status.log="creatingSudokuException!!"+status.level;
                        }
                    } while(true);
                    status.log += "foundok";
                    // Succeeds only if nobody cleared the flag during the search, so a cancelled
                    // run publishes nothing.
                    if(tryConsume())
                    {
                       try {
                        status.log += "ab1";
                        bestCandidate.shuffleDigits();
                        status.log += "ab2";
                        
                        Runnable publish=new Runnable() { public final void run() { status.log += "ab3";
                        status.log += "precrtd"; status.setPuzzle(bestCandidate); 
                        status.level = 99999;
                        status.log = "okok"+status.level; 
                        System.out.println(" okok");
                         }};
			        // setPuzzle and the final status updates run through midlet.runSerially rather
			        // than on this worker thread.
			        midlet.runSerially(publish);
                        
                       } catch(Exception e)
                        {
                        System.out.print("fuck");
                        status.log = "excption in abour"+status.level;
                        }
                    }else
                    status.log += "abt=fls";
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    private boolean findCandidate()
    {
      // Passing this task as the control lets the generator stop removing cells once the flag is
      // cleared; a null board counts as not found.
      Board board = SudokuGenerator.getInstance().setControl(this).generate(givens);
      if(board != null)
        {
            considerCandidate(board);
            return true;
        } else
        {
            return false;
        }
    }

    private void replaceBest(Board candidate, short filled, short ambiguous, short moves)
    {
        candidate.clearCandidates();
        bestFilled = filled;
        bestAmbiguous = ambiguous;
        bestMoves = moves;
        bestCandidate = candidate;
    }

}
