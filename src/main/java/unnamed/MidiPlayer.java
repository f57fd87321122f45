/*
 * Plays one looped MIDI resource at a time through the MMAPI. play first releases any current
 * player, then builds a new one from /res/<track>.mid, realizes and prefetches it, applies the
 * stored volume and starts it. stop and setMuted(true) tear the player down, and while muted, play
 * does nothing.
 */
package unnamed;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer
implements PlayerListener
{
public static final String mimeTypes[] = {
"audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi"
};

public Player player;
private int volume;

public int loopCount;
public VolumeControl volumeControl;
public int trackIndex;
public boolean muted;
/**
 * Set by each constructor call and registered as the listener of every player that play creates;
 * playerUpdate ignores all events.
 */
private static MidiPlayer instance;

public MidiPlayer()
{
  player = null;
  volumeControl = null;
  instance = this;
  volume = 100;
}

public final void play(int track,int loops)
{
if (muted)
        return;
        trackIndex=track;
        loopCount=loops;
        stop();
        try{
        // trackIndex must be 0 to 6 to index mimeTypes; any failure here or below is printed and
        // leaves the music silent.
        player = Manager.createPlayer(getClass().getResourceAsStream("/res/" + trackIndex + ".mid"), mimeTypes[trackIndex]);
        if(player.getState() == Player.UNREALIZED)
            player.realize();
        if(player.getState() == Player.REALIZED)
            player.prefetch();
        player.addPlayerListener(instance);
        player.setLoopCount(loopCount);
        volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl");
        volumeControl.setLevel(volume);
        player.start();
} catch (Exception e)
{
System.out.println("sound:" + e.toString());
}
}

public final void playerUpdate(Player source, String event, Object eventData)
{
}

public final void setMuted(boolean flag)
{
muted = flag;
if(muted)
        stop();
}

/**
 * Stops a started player, deallocates a prefetched one, then closes and drops it; exceptions are
 * swallowed, and with no player it does nothing.
 */
public final void stop()
{
   try {
	   if (player != null) {
		   if (player.getState() == Player.STARTED)
			   player.stop();
		   if (player.getState() == Player.PREFETCHED)
			   player.deallocate();
		   player.close();
		   player = null;
	   }
   }catch(Exception e)
   {
   }

}
}
