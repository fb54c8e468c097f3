import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point; the game thread starts in the constructor, so the loop runs before startApp first
 * shows the screen.
 */
public class Main extends MIDlet {

    private Display display = null;

    private GameCanvas game = null;

    private Thread gameThread = null;

    public Main() {
        this.display = Display.getDisplay(this);
        this.game = new GameCanvas(this, this.display);
        // GameCanvas is handed to its own thread as a Runnable; startApp only makes it the current
        // displayable.
        this.gameThread = new Thread(this.game);
        this.gameThread.start();		
    }

    protected void startApp() {
        this.display.setCurrent(this.game);
    }
	
    protected void destroyApp(boolean conditional) {
        this.notifyDestroyed();
    }
	
    protected void pauseApp() {}
}
