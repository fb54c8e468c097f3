import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

/**
 * Starts the MIDlet Main in MicroEmulator inside the test JVM (one JVM per test class) and drives
 * its GameCanvas as a player does: device key codes, soft commands and the game's own frames.
 */
final class GameHarness {

    static Main midlet;

    static GameCanvas game;

    /** lastState values seen from the launch until the menu, in order. */
    static Vector startStates = new Vector();

    /** The splash logos seen while lastState was 0, in order. */
    static Vector splashLogos = new Vector();

    /** The loading bar's width and the picture shown once the menu is reached. */
    static int startLoadWidth;

    static Image startLogo;

    private static Thread loop;

    /**
     * MicroEmulator's lock around each paint. Its dispatcher clears the pending paint outside its
     * queue lock, so a repaint asked for in that moment fails; a frame's logic holds this lock.
     */
    private static Object paintLock;

    /**
     * Starts the game once and waits, sampling what it shows, until it reaches the menu.
     */
    static GameCanvas start() throws Exception {
        if (game != null) {
            return game;
        }
        Headless.main(new String[] {"--appclassloader", "system", "Main"});
        long end = System.currentTimeMillis() + 20000;
        while (game == null && System.currentTimeMillis() < end) {
            midlet = (Main) MIDletBridge.getCurrentMIDlet();
            if (midlet != null) {
                game = (GameCanvas) Display.getDisplay(midlet).getCurrent();
            }
            Thread.sleep(2);
        }
        loop = (Thread) field(Main.class, "gameThread").get(midlet);
        Object dispatcher = field(Display.class, "eventDispatcher").get(Display.getDisplay(midlet));
        paintLock = field(EventDispatcher.class, "serviceRepaintsLock").get(dispatcher);
        while ((state() != 3 || game.logoImage == null) && System.currentTimeMillis() < end) {
            Integer seen = new Integer(state());
            if (!seen.equals(startStates.isEmpty() ? null : startStates.lastElement())) {
                startStates.addElement(seen);
            }
            if (seen.intValue() == 0 && game.logoImage != null && !splashLogos.contains(game.logoImage)) {
                splashLogos.addElement(game.logoImage);
            }
            Thread.sleep(2);
        }
        if (!startStates.lastElement().equals(new Integer(state()))) {
            startStates.addElement(new Integer(state()));
        }
        startLoadWidth = game.loadWidth;
        startLogo = game.logoImage;
        return game;
    }

    /** Ends the game's own loop thread and its last paint, so that the test steps the frames. */
    static void stopLoop() throws InterruptedException {
        game.stop();
        loop.join(5000);
        game.serviceRepaints();
    }

    /** Starts the loop again the way Main does. */
    static void runLoop() {
        game.resume();
        loop = new Thread(game);
        loop.start();
    }

    /** One frame of the loop: enterState, update, then the paint it asks for. */
    static void frame() {
        logic();
        game.serviceRepaints();
    }

    /** enterState and update, held against paint the way the game's loop holds them. */
    static void logic() {
        synchronized (paintLock) {
            synchronized (game) {
                game.enterState();
                game.update();
            }
        }
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Asks for a screen by its state number and runs one frame, the loop stopped. */
    static void go(int state) throws Exception {
        start();
        stopLoop();
        field(GameCanvas.class, "state").setInt(game, state);
        frame();
    }

    /** The menu with its first entry shown. */
    static void menu() throws Exception {
        go(3);
        game.menuIndex = 1;
    }

    /** Opens menu entry 1..6 as a player does: right until it shows, then FIRE. */
    static void open(int entry) throws Exception {
        menu();
        for (int i = 1; i < entry; i++) {
            press(Canvas.RIGHT);
        }
        press(Canvas.FIRE);
        frame();
    }

    /** A quick race with the first car on the first track, at the end of its countdown. */
    static RaceScreen race() throws Exception {
        open(2);
        press(Canvas.FIRE);
        frame();
        press(Canvas.FIRE);
        frame();
        return countdown();
    }

    /** Runs the race's loading and its countdown. */
    static RaceScreen countdown() throws Exception {
        do {
            frame();
        } while (raceState() != 41);
        frames(50);
        return game.scene;
    }

    /** Runs frames until the screen is no longer the given one, at most limit frames. */
    static int leave(int state, int limit) throws Exception {
        for (int i = 0; i < limit && state() == state; i++) {
            frame();
        }
        return state();
    }

    static void down(int gameAction) {
        game.keyPressed(game.getKeyCode(gameAction));
    }

    static void up(int gameAction) {
        game.keyReleased(game.getKeyCode(gameAction));
    }

    static void press(int gameAction) {
        down(gameAction);
        up(gameAction);
    }

    static void command(Command command) {
        game.commandAction(command, game);
    }

    /** GameCanvas's lastState: the screen that is shown. */
    static int state() throws Exception {
        return field(GameCanvas.class, "lastState").getInt(game);
    }

    /** RaceScreen's currentState. */
    static int raceState() throws Exception {
        return field(RaceScreen.class, "currentState").getInt(game.scene);
    }

    static Field field(Class owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
