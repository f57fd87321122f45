/*
 * Base type for game screens: each subclass must load and release its images and paint itself, and
 * may override the empty update, key, pause, visibility and exit hooks. A static helper sends a
 * text message over SMS.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 游戏场景的抽象类：加载与释放图片、更新、按键处理、绘制，以及发送短信
 */
public abstract class GameScreen {

    public GameCanvas canvas;

    public abstract void loadResources();

    public abstract void unload();

    public void update() {
    }

    public static boolean isLocked() {
        return false;
    }

    public void pause() {
    }

    public void handleKey(int key) {
    }

    public void onVisibilityChanged(boolean v) {
    }

    public abstract void paint(Graphics g);

    public byte screenId = -1;
    public int keyCode;

    public void onExit() {
    }

    public static boolean sendSms(String msg, String target) {
        try {
            MessageConnection mC = (MessageConnection) Connector.open("sms://" + target);
            String fT = "text";
            TextMessage ts = (TextMessage) mC.newMessage(fT);
            ts.setPayloadText(msg);
            mC.send(ts);
            System.out.println("sms sent!");
        } catch (Exception exception) {
            System.out.println("sms not sent!");
            return false;
        }
        return true;
    }
}
