/*
 * Shows a help screen as a form with one back command, which returns the display to the game
 * canvas the form was opened from. The constructor reads two UTF strings from the help resource.
 * Depending on showControls, it appends either the first string followed by a fixed block of
 * control text, or the second string alone.
 */
package unnamed;

import Engine.Midlet;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class HelpForm extends Form
    implements CommandListener
{

    /**
     * If reading the resource fails, the error is printed and both text fields stay null.
     */
    public HelpForm(GameCanvas canvas, boolean showControls)
    {
        super("");
        backCommand = new Command("\u8FD4\u56DE", Command.BACK, 2);
        parent = canvas;
        setCommandListener(this);
        addCommand(backCommand);
        try
        {
            // The two strings must appear in the resource in this order: first the one shown with
            // the control text, then the other.
            InputStream inputstream = getClass().getResourceAsStream("/res/help.bin");
            DataInputStream datainputstream = new DataInputStream(inputstream);
            helpText = datainputstream.readUTF();
            gameHelp = datainputstream.readUTF();
            datainputstream.close();
        }
        catch(Exception exception)
        {
            System.out.println("help:" + exception);
        }
        if(showControls)
            append((new StringBuffer()).append(helpText).append("\n\u64CD\u4F5C\u8BF4\u660E\uFF1A").append("\n\u83DC\u5355\u754C\u9762").append("\n\u65B9\u5411\u952E\u4E0A\uFF08\u6216\u6570\u5B57\u952E2\uFF09\uFF1A\n\u83DC\u5355\u6307\u4EE4\u5411\u4E0A\u79FB\u52A8").append("\n\u65B9\u5411\u952E\u4E0B\uFF08\u6216\u6570\u5B57\u952E8\uFF09\uFF1A\n\u83DC\u5355\u6307\u4EE4\u5411\u4E0B\u79FB\u52A8").append("\n\u5DE6\u8F6F\u952E\uFF08\u6216\u6570\u5B57\u952E5\uFF09\uFF1A\n\u83DC\u5355/\u786E\u5B9A").append("\n\u53F3\u8F6F\u952E\uFF1A\n\u8FD4\u56DE").append("\n\u6E38\u620F\u4E2D\u754C\u9762").append("\n\u5BFC\u822A\u952E\u4E0A\uFF1A \n\u5149\u6807\u5411\u4E0A\u79FB\u52A8").append("\n\u5BFC\u822A\u952E\u4E0B\uFF1A \n\u5149\u6807\u5411\u4E0B\u79FB\u52A8").append("\n\u5BFC\u822A\u952E\u5DE6\uFF1A \n\u5149\u6807\u5411\u5DE6\u79FB\u52A8").append("\n\u5BFC\u822A\u952E\u53F3\uFF1A \n\u5149\u6807\u5411\u53F3\u79FB\u52A8").append("\n\u5BFC\u822A\u952E\u4E2D\uFF1A \n\u786E\u5B9A\u952E").append("\n\u6309\u786E\u5B9A\u952E\uFF08\u6216\u6570\u5B57\u952E5\uFF09\u53EF\u8DF3\u8FC7\u5BF9\u8BDD").append("\n\u6570\u5B57\u952E\uFF1A\n\u586B\u5199\u6570\u5B57").toString());
        else
            append(gameHelp);
    }

    /**
     * Only the back command is handled; it puts the parent canvas back on the display of the
     * shared midlet instance.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == backCommand)
            Display.getDisplay(Midlet.instance).setCurrent(parent);
    }

    public GameCanvas parent;
    public Command backCommand;
    public String helpText;
    public String gameHelp;
}
