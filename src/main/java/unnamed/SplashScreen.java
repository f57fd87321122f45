/*
 * Shows up to four logo images in turn and then moves to the main menu. loadResources packs the
 * logos that load into the front of the array. update counts frameTimer down by frameStep under a
 * time limit and steps to the next logo once the timer reaches 0 or below. paint draws the current
 * logo centred on a white 128x160 screen. A key press skips ahead; once the last logo is passed,
 * finished is set and the next update switches screens.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameScreen
{

    public SplashScreen()
    {
        // Starting at 255 with steps of 30, a logo lasts nine ticks: 225, 195, ... 15, and then
        // -15 moves on.
        frameTimer = 255;
        frameStep = 30;
        logoCount = 0;
    }

    public final void loadResources()
    {
        try
        {
            lastTick = 0L;
            logoIndex = 0;
            logos = new Image[4];
            for(int i = 0; i < 4; i++)
            {
                logos[i] = null;
                try
                {
                    // Each loaded image goes into the next free slot, so a missing or failing file
                    // leaves no gap and logoCount counts only the images that loaded.
                    logos[logoCount] = UiHelper.loadImage("logo" + (i + 1) + ".png");
                    if(null != logos[logoCount])
                        logoCount++;
                    continue;
                }
                catch(Exception exception)
                {
                    continue;
                }
            }

            finished = false;
        }
        catch(Exception exception1)
        {
            return;
        }
    }

    // Fades each logo out, then moves to the next; switches screens once all were shown.
    public final void update()
    {
        if(finished)
            super.canvas.switchScreen(super.canvas.mainMenu);
        // While the timer is above 50, a tick needs at least 10 ms since the last one.
        if(System.currentTimeMillis() - lastTick < 10L && frameTimer > 50)
            return;
        if(System.currentTimeMillis() - lastTick < 500L && frameTimer <= 10)
            return;
        lastTick = System.currentTimeMillis();
        frameTimer -= frameStep;
        if(frameTimer <= 0)
        {
            logoIndex++;
            if(logoIndex >= logoCount)
            {
                finished = true;
                return;
            }
            frameTimer = 255;
        }
    }

    public final void unload()
    {
        logos = null;
    }

    /**
     * Any key skips straight to the next logo with a full timer.
     */
    public final void handleKey(int i)
    {
        logoIndex++;
        frameTimer = 255;
        if(logoIndex >= logoCount)
            finished = true;
    }

    public final void paint(Graphics g)
    {
        g.setClip(0, 0, 128, 160);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 128, 160);
        System.out.println("logo_count=" + logoCount + "  m_CurrendLogoIndex=" + logoIndex);
        if(logoIndex < logoCount)
            g.drawImage(logos[logoIndex], 64, 80, Graphics.HCENTER | Graphics.VCENTER);
    }

    public int logoCount;
    private int frameTimer;
    private byte logoIndex;
    private short frameStep;
    private Image logos[];
    public boolean finished;
    public long lastTick;
}
