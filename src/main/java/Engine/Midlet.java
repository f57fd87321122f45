/*
 * Starts the game: startApp builds the GameCanvas once, shows it and starts its timer, while the
 * static instance and SMS fields give other code the MIDlet and the text of the two purchase
 * prompts.
 */
package Engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * 程序入口：创建游戏画布并启动其计时器；短信计费设置
 */
public class Midlet extends MIDlet
{
    public static Midlet instance;

    // Story levels: the next level is bought with one SMS.
    public static String sms1Number = "10669588";
    public static String sms1Content = "SDK1";
    public static String sms1Intro = "开启后续关卡需发送一条短信（信息费2元，不含通信费），是否发送？";

    // Traditional mode: bought once with one SMS.
    public static String sms2Number = "10669588";
    public static String sms2Content = "SDK2";
    public static String sms2Intro = "开启传统模式需发送一条短信（信息费2元，不含通信费），是否发送？";

    private GameCanvas canvas;

    public Midlet()
    {
        instance = this;
    }

    protected void startApp()
    {
        // startApp runs again after a pause, so the null check keeps a single canvas.
        if (canvas == null)
        {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    public void exit()
    {
        destroyApp(true);
        notifyDestroyed();
    }

    public void runSerially(Runnable runnable)
    {
        // callSerially runs the task later on the display's event thread, in order with key and
        // paint events.
        Display.getDisplay(this).callSerially(runnable);
    }
}
