import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Wraps one MIDI player for /sound/<soundId>.mid. bIsPlaying is static, so every instance shares
 * one "playing" flag.
 */
public final class SoundPlayer implements PlayerListener {
    
    Player player;
    InputStream soundStream;
    boolean bLoop;

    static boolean bIsPlaying = false;
    VolumeControl vc;
	
    public int soundId;
    public String errInfo;
	
    public SoundPlayer(int soundId) {
        // Read the *.mid file into an InputStream:
        String fileName = "/sound/" + soundId + ".mid";
        // For example, soundId 3 reads the resource "/sound/3.mid".
        this.soundStream = this.getClass().getResourceAsStream(fileName);
        try {
            this.player = Manager.createPlayer(this.soundStream, "audio/midi");
            this.player.realize();			
            this.player.addPlayerListener(this);
	    this.vc = (VolumeControl)this.player.getControl("VolumeControl");
	    if(this.vc != null){
                // Default level 45 on the 0-100 VolumeControl scale, the same as setVolume(3).
                this.vc.setLevel(45);
            }
        } catch(Exception ex) {
            System.out.println("null");
            // A player that could not be made holds no stream, so the stream is closed here.
            try {
                if(this.player == null){
                    this.soundStream.close();
                }
            } catch(Exception e) {
            }
        }
    }
	
    /** Implementation of PlayerListener method. */
    public void playerUpdate(Player player, String event, Object eventData) {
        this.errInfo = event;
        // Events are compared by reference to the PlayerListener constants. rewind() clears the
        // shared flag so that play() can restart.
        if(event == PlayerListener.END_OF_MEDIA){
            this.rewind();
            if(this.bLoop == true){
                this.play(true);
            }
        }
        if(event == PlayerListener.ERROR){
            this.rewind();
            this.play(bLoop);
        }
    }

    public void play(boolean bLoop) {
        // Returns without starting while any SoundPlayer is marked as playing, because the flag is
        // static.
        if(bIsPlaying == true){
            return;
        }
        bIsPlaying = true;
        try {
            this.player.start();
            // bLoop is stored only after start() returns; if start() throws, the flag is cleared.
            this.bLoop = bLoop;
        } catch(Exception ex) {
            bIsPlaying = false;
	}		
    }

    public void stop() {
        try {
            this.player.stop();
        } catch(Exception ex) {
        }
        bIsPlaying = false;
    }

    public void close() {
        try {
            this.player.close();
            // The player has read the stream for its whole life; it is closed with the player.
            this.soundStream.close();
        } catch(Exception ex) {
        }
        bIsPlaying = false;
    }

    public void rewind() {
        // Clears the flag before seeking so that a following play() is not ignored.
        bIsPlaying = false;
        try {
            this.player.setMediaTime(0L);	
        } catch(Exception ex) {
        } 
    }

    public void setVolume(int vol) {
        try {
            if(this.vc != null){
                // The level is vol * 15; for example, 3 gives 45 and 6 gives 90.
                this.vc.setLevel(vol * 15);
            }
        } catch(Exception e) {
            System.out.println("error");
        }
    }

    public void playLooped(int numberOfTimes) {
        try {
            // The loop count must be set before play() starts the player, which then repeats the
            // tune itself, so END_OF_MEDIA does not start it again.
            this.player.setLoopCount(numberOfTimes);
            this.play(false);
        } catch(Exception ex) {
            System.out.println("loop errer!!");
        }
    }
}
