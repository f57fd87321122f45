/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui.FullCanvas), which no registry serves: a plain
 * MIDP Canvas that asks the host for the whole screen. Nokia's own class is not reproduced.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
