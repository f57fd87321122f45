/*
 * Declares a menu entry type whose constructor takes display text, an action code and flags.
 */
package unnamed;

public final class MenuItem
{

    public MenuItem(String text, int action, int flags)
    {
    }
}
