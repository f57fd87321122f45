/*
 * A one-bit flag guarded by the object's lock: trySignal sets it only when it is clear, and
 * tryConsume clears it only when it is set, each returning whether it changed the flag.
 */
package unnamed;

public abstract class Gate
{

    public boolean signaled;

    public Gate()
    {
        signaled = false;
    }

    public final synchronized boolean tryConsume()
    {
        if(!signaled)
        {
            return false;
        } else
        {
            signaled = false;
            return true;
        }
    }

    public final synchronized boolean trySignal()
    {
        if(signaled)
        {
            return false;
        } else
        {
            signaled = true;
            return true;
        }
    }
}
