/*
 * Plays one of four bundled MIDI tracks, indexed 0 to 3 into trackPaths and mimeTypes, through a
 * single MMAPI Player. loadTrack replaces any current player with a realized, prefetched one for
 * the requested track. playTrack and playLooped reload only when a different track is requested,
 * then stop the player and, if MainCanvas.musicOn is set, start it with the given loop count.
 * Exceptions from the player are printed, not thrown.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MidiPlayer implements PlayerListener {

    public String[] trackPaths = {"/title.mid", "/beep.mid", "/clock.mid", "/timeup.mid"};
    public String[] mimeTypes = {"audio/midi", "audio/midi", "audio/midi", "audio/midi"};
    Player player;
    byte track;
    int loopCount;
    byte[][] trackData;

    public MidiPlayer() {
        trackData = new byte[4][];
    }

    public void loadTrack(byte num) {
        track = num;

        try {
            // The old player is released first, so only one player holds audio resources at a
            // time.
            if (player != null) {
                release();
            }

            InputStream is = GameMIDlet.instance.getClass().getResourceAsStream(trackPaths[num]);
            player = Manager.createPlayer(is, mimeTypes[num]);
            player.addPlayerListener(this);

            // Realizing and prefetching here acquire resources up front, so a later start has less
            // to do.
            player.realize();
            player.prefetch();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void release() {

        try {
            player.stop();
            player.deallocate();
            player.removePlayerListener(this);
            player.close();

            player = null;
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void stopPlayback(byte track) {

        try {
            player.stop();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopClock() {
        try {
            // Stops only while track 2, the clock sound, is the loaded track.
            if (track == 2) {
                player.stop();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playTrack(byte num, int times) {
        loopCount = times;

        // The same track reuses the existing player instead of reloading it.
        if (track != num) {
            release();
            loadTrack(num);
        }

        try {
            stopPlayback(num);

            // Nothing plays unless MainCanvas.musicOn is set. times goes to setLoopCount,
            // where -1 loops forever.
            if (MainCanvas.musicOn) {
                player.setLoopCount(times);
                // Starts only while the current screen is shown; playLooped starts without this
                // check.
                if(GameMIDlet.display.getCurrent().isShown())
                    player.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playLooped(byte num, int times) {
        loopCount = times;

        if (track != num) {
            release();
            loadTrack(num);
        }

        try {
            stopPlayback(num);

            if (MainCanvas.musicOn) {
                player.setLoopCount(times);
                player.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            player.stop();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void seek(long position) {
        try {
            player.setMediaTime(position);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return (null != player) && (player.getState() == Player.STARTED);
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        // When the audio device becomes available again and track 0 is loaded, it is reloaded and
        // played looping forever.
        if (event.compareTo(PlayerListener.DEVICE_AVAILABLE) == 0) {
            if (track == 0) {
                loadTrack(track);
                playTrack(track, -1);
            }
        } else if (event.compareTo(PlayerListener.DEVICE_UNAVAILABLE) == 0) {
        }

    }
}
