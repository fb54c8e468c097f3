/*
 * Runs a small MIDP game shell as a screen state machine on one canvas. The loop thread in run
 * calls enterState and then update under the canvas lock, then requests a repaint. paint, the key
 * callbacks and commandAction all dispatch on lastState to the current screen's handler. A screen
 * is changed by writing state, either from a key handler or through the value update returns; the
 * next enterState sees the change, clears the input counters and runs that screen's setup. The
 * race screen is delegated to RaceScreen, while static fields such as inGame, keyAction,
 * tickCounter and store are shared with it.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives every screen as a state machine on one loop thread: each frame runs enterState, then
 * update, then repaint. States: 0 splash, 1 loading, 2 intro, 3 menu, 4 game (RaceScreen), 5 help,
 * 6 sound options, 8 exit, 10 level, 11 car select, 12 credits.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {
	/**
	 * Time at which the current frame began; run compares the clock against it to pace each frame.
	 */
	private static long frameStart;
	/**
	 * True while a RaceScreen session is live. enterGame sets it and enterMenu and enterLevel
	 * clear it. While it is true, help and sound options return to state 4, and FIRE maps to 5
	 * instead of 10 unless the scene's menuMode is 1.
	 */
	public static boolean inGame;

	private Main app;
	Display display;
	public static Random random;
	public boolean running;
	/**
	 * Set by hideNotify and cleared by showNotify or resume. While it is true, run skips the frame
	 * logic and keeps polling.
	 */
	public volatile boolean paused;
	/**
	 * Frames since the last screen change, wrapping back to 0 after 2520. The two arrow painters
	 * use its low three bits to pulse.
	 */
	public static int tickCounter;
	/**
	 * Countdown shared by the splash screen, which starts it at 30, and the exit screen, which
	 * starts it at 20.
	 */
	public static int splashTimer;

	public TextBox playerText;
	public TextBox rivalText;

	/**
	 * Requested screen. Handlers write it, and enterState runs that screen's setup on the next
	 * frame.
	 */
	private int state;
	/**
	 * Screen whose setup has already run. All dispatch goes by this value, so a change to state
	 * made during a frame takes effect only on the next frame. It starts at -1 so that the first
	 * frame enters state 0.
	 */
	private int lastState;
	public static byte flagByte;
	public byte byteCounter;
	public byte menuIndex;
	
	/**
	 * True between keyPressed and keyReleased. While it is true, update counts holdTicks.
	 */
	public boolean keyHeld;
	public int holdTicks;
	/**
	 * Current logical key: 2 up, 4 left, 6 right, 8 down, 10 confirm, 5 fire during a race, 3
	 * back. Any other value is the raw key code recorded on the first press.
	 */
	public static int keyAction;
	/**
	 * Copy of keyAction, made each time a key has been held for six frames. update clears it at
	 * the end of every frame, so it is nonzero for only one frame per repeat.
	 */
	public static int repeatCount;

	public int spareCounter;
	private boolean ready;
	
	public Image logoImage;
	public Image tileImage;
	public Image wordImage;
	public Image wordDtImage;
	public Image wheelImages[] = new Image[3];
	public Image word1Image;
	public Image pdtImage;
	public Image babyImage;
	public Image ctImage;
	public Image tireImage;
	public Image mapImage;
	public Image map4Image;
	public Image map2Image;
	public Image map3Image;
	public Image mapImages[] = new Image[3];
	public Image map1Image;
	public Image dhkImage;
	public Image ptImage;
	
	public PackedImageLoader loader;
	public SoundPlayer soundPlayer;

	public RaceScreen scene;
	public static SaveStore store;

	Command okCommand;
	Command menuCommand;
	Command backCommand;

	public int loadTotal;
	public int loadDone;
	public int loadWidth;

	/**
	 * Raised for the whole of paint; update spins until it drops.
	 */
	public volatile boolean painting;
	public boolean soundOn;
	
	/**
	 * Request code for sound: 1 while level or car select play music, and 2 after resuming a race
	 * or confirming the sound options. This class only writes it.
	 */
	public byte soundRequest;

	public boolean dirty;
	public long lastTime;

	public int tmpA;
	public int spareValue;
	public int charStub;
	public int soundSetting;
	public int savedSetting;
	public int tmpD;
	public int tmpB;
	public int introTimer;
	public int tmpP;
	public int wheelState;
	public int wheelOffset;
	/**
	 * Per-reel animation step from -1 to 4 for the three car-select reels. It also indexes
	 * GameConfig.BRANCH_ARRAY for the newest reel segment.
	 */
	public int frameIndexes[] = new int[3];
	/**
	 * Number of segments currently drawn per reel; it grows by one for every five steps of
	 * frameIndexes.
	 */
	public int reelLengths[] = new int[3];
	/**
	 * Reel draw cursor. drawCarSelect leaves it equal to reelLengths, and updateCarSelect reads
	 * that to decide when to advance.
	 */
	public int reelPos[] = new int[3];
	/**
	 * Set to -2 while left or right is held, which stops reel drawing and growth; 0 lets the reels
	 * run.
	 */
	public int reelStop;
	/**
	 * 1 while a reel's last segment is still animating; 0 once the reel has reached its full
	 * length.
	 */
	public int reelActive[] = new int[3];
	public int wheelIndex;
	/**
	 * Three entries for each wheelIndex value 0, 3, 6 and 9, one per reel row. wheelSteps bounds
	 * reel growth, and wheelDirs picks which quarter-width column of pdtImage each portrait shows.
	 */
	public int wheelSteps[] = { 4, 6, 3, 6, 4, 5, 5, 3, 6, 4, 4, 5 };
	public int wheelDirs[] = { 1, 0, 3, 0, 3, 2, 3, 2, 1, 2, 1, 0 };
	/**
	 * Mirrors wheelIndex / 3 (0..3) and chooses the quarter-width column of babyImage.
	 */
	public int wheelTurns;
	public int slideX;
	public int bubbleTimer;
	/**
	 * Per-frame tables for the bubble animation, indexed by bubbleTimer 0..10. drawCarSelect only
	 * draws while bubbleTimer < 10, so 10 hides the bubble.
	 */
	public int rowY[] = { 0, 11, 26, 45, 56, 68, 58, 65, 60, 65, 65 };
	public int bubbleX[] = { 18, 16, 14, 10, 6, -2, 4, 0, 2, 0, 0 };
	public int bubbleY[] = { 6, 5, 4, 3, 2, -1, 2, 0, 1, 0, 0 };
	public int bubbleW[] = { 0, 8, 16, 24, 32, 40, 34, 36, 35, 36, 36 };
	public int bubbleH[] = { 0, 2, 4, 8, 12, 16, 10, 12, 11, 12, 12 };
	/**
	 * Y offset of each credits line. The loops stop at length - 1, so the last entry is never
	 * moved or drawn.
	 */
	public int textY[] = new int[GameConfig.CREDITS_TEXT.length];
	public int pointCursors[] = new int[4];
	public int playerPage;
	public int rivalPage;
	public int animFrame;
	public int blinkTimer;
	/**
	 * Selected level 0..2. levelOffset is always twice it, so that it indexes the x,y pair for
	 * that level in LEFT_POINTS.
	 */
	public int levelIndex;
	public int levelOffset;
	/**
	 * Horizontal offset of the dialogue panels. It starts at -176 (off screen) and steps by 8 to
	 * 0, so the slide takes 22 frames.
	 */
	public int panelX;
	public int dialogueOpen;
	/**
	 * Which speaker is shown: 0 draws playerText at playerPage and 1 draws rivalText at rivalPage.
	 */
	public int phase;
	public int stepIndex;
	/**
	 * Story stage 1..3. It picks the dialogue group and, together with raceWon and raceLost, the
	 * set within it.
	 */
	public int stage;
	public int storyMode;
	public int quickRace;
	public int rivalCar;
	public int wheelCursor;
	/**
	 * Two less than the current dialogue array's length. The dialogue ends once stepIndex exceeds
	 * it, and stepIndex is capped at maxSteps + 1, the array's last index.
	 */
	public int maxSteps;
	/**
	 * Outcome flags that pick the dialogue set after a race. This class reads them and resets them
	 * to 0.
	 */
	public int raceWon;
	public int raceLost;
	public int helpPage;
	/**
	 * Set to 1 when the level screen hands off to the race. Back on the level screen is ignored
	 * while it is nonzero, and the menu, race, car select and showNotify paths clear it.
	 */
	public int idleTicks;

	/**
	 * Drops the scene reference only when no race is active; updateExit calls it just before
	 * stopping the loop.
	 */
	public void clearScene() {
		if (!inGame && scene != null) {
			scene = null;
		}
	}

	/**
	 * Prepares shared helpers and commands without showing any screen. lastState = -1 ensures the
	 * first enterState runs showSplash, and the commands are only attached later by each screen's
	 * setup.
	 */
	public GameCanvas(Main app, Display d) {
		display = d;
		this.app = app;
		lastState = -1;
		state = 0;
		keyHeld = false;
		holdTicks = 0;
		keyAction = 0;
		repeatCount = 0;
		loader = new PackedImageLoader();
		random = new Random();
		store = new SaveStore("Game");
		playerText = new TextBox(0, 0, 0);
		rivalText = new TextBox(0, 0, 0);
		inGame = false;
		soundPlayer = new SoundPlayer(1);
		soundRequest = 0;
		painting = false;
		soundOn = true;
		okCommand = new Command("确定", Command.OK, 2);
		menuCommand = new Command("菜单", Command.OK, 2);
		backCommand = new Command("返回", Command.BACK, 1);
		setCommandListener(this);
		tmpA = 0;
		soundSetting = 0;
		savedSetting = 0;
		tmpB = 0;
		stage = 1;
		raceWon = 0;
		raceLost = 0;
		helpPage = 0;
		// Marks the loop as running and unpaused so that run performs frames once it is executed.
		resume();
	}

	public void resume() {
		running = true;
		paused = false;
	}

	public void stop() {
		// run checks running at the top of each pass, so the loop exits after the current frame.
		running = false;
	}

	protected void hideNotify() {
		// Freezes frame logic until showNotify or resume clears it.
		paused = true;
		// When the canvas is hidden, the level and car select screens fall back to the menu.
		if (state == 10 || state == 11) {
			state = 3;
		}
	}

	/**
	 * On return to view during a race, the scene is forced into its menu (menuMode 1) if it was
	 * not already there, confirmCount is bumped and sound is stopped.
	 */
	protected void showNotify() {
		if (inGame) {
			if (scene.menuMode != 1) {
				scene.menuMode = 1;
				scene.confirmCount++;
				soundPlayer.stop();
			}
			if (soundOn) {
				soundRequest = 2;
			}
			// Both steering inputs are cleared so that a key released while the canvas was hidden
			// does not stay applied.
			scene.steerRight = 0;
			scene.steerLeft = 0;
		}
		// Resets level dialogue paging to the player's first page; rivalPage 100 matches the value
		// the level setup uses for the silent speaker.
		phase = 0;
		stepIndex = 0;
		playerPage = 0;
		rivalPage = 100;
		idleTicks = 0;
		paused = false;
	}

	/**
	 * Frame loop, about ten frames a second at most. While paused, it keeps looping without
	 * running any screen logic.
	 */
	public void run() {
		while (running) {
			if (!paused) {
				frameStart = System.currentTimeMillis();
				// paint is synchronized too, so no paint runs beside a frame's logic
				synchronized (this) {
					enterState();
					update();
				}
				// hold each frame to at least 100 ms
				while (System.currentTimeMillis() - frameStart < 100L) {
					Thread.yield();
				}
			}
		}
	}

	/**
	 * Runs the new screen's setup once per change of state. The race scene's own enterState is
	 * called on every frame while lastState is 4, including the frame on which the race is being
	 * left.
	 */
	public void enterState() {
		if (lastState == 4 && scene != null) {
			scene.enterState();
		}
		if (state == lastState) {
			return;
		}
		// Input counters are cleared on every screen change, so a key press that caused the change
		// is not seen again by the new screen.
		tickCounter = 0;
		holdTicks = 0;
		keyAction = 0;
		repeatCount = 0;
		switch (state) {
		case 0:
			showSplash();
			break;
		case 1:
			enterLoading();
			break;
		case 2:
			enterIntro();
			break;
		case 3:
			enterMenu();
			break;
		case 4:
			enterGame();
			break;
		case 5:
			enterHelp();
			break;
		case 6:
			enterSoundOptions();
			break;
		case 8:
			enterExit();
			break;
		case 10:
			enterLevel();
			break;
		case 11:
			enterCarSelect();
			break;
		case 12:
			enterCredits();
			break;
		}
		// Recorded only after setup, so handlers keep seeing the old screen until this frame's
		// setup has completed.
		lastState = state;
	}

	/**
	 * Advances one frame of the current screen. Handlers return -1 to stay on the screen, or a
	 * state number to switch; several handlers also write state directly.
	 */
	public void update() {
		// wait until the current paint has finished
		while (painting) {
		}
		int next = -1;
		if (tickCounter < 2520) {
			tickCounter++;
		} else {
			tickCounter = 0;
		}
		// Auto-repeat: with a key held, holdTicks reaches 6 every six frames, and repeatCount then
		// carries keyAction for that single frame.
		if (keyHeld) {
			holdTicks++;
			if (holdTicks > 5) {
				repeatCount = keyAction;
				holdTicks = 0;
			}
		}
		switch (lastState) {
		case 0:
			next = updateSplash();
			break;
		case 1:
			next = updateLoading();
			break;
		case 2:
			next = updateIntro();
			break;
		case 3:
			next = updateMenu();
			break;
		case 4:
			next = updateGame();
			break;
		case 5:
			next = updateHelp();
			break;
		case 6:
			next = updateSoundOptions();
			break;
		case 8:
			next = updateExit();
			break;
		case 10:
			next = updateLevel();
			break;
		case 11:
			next = updateCarSelect();
			break;
		case 12:
			next = updateCredits();
			break;
		}
		if (next != -1) {
			state = next;
		}
		// Cleared so that a repeat is seen by only one frame's logic. repaint only queues a paint,
		// which then waits for the canvas lock that run holds.
		repeatCount = 0;
		repaint();
	}

	/**
	 * Synchronized on the canvas, like run's frame block, so drawing never overlaps enterState or
	 * update.
	 */
	protected synchronized void paint(Graphics graphics) {
		painting = true;
		switch (lastState) {
		case 0:
			drawSplash(graphics);
			break;
		case 1:
			drawLoading(graphics);
			break;
		case 2:
			drawIntro(graphics);
			break;
		case 3:
			drawMenu(graphics);
			break;
		case 4:
			drawGame(graphics);
			break;
		case 5:
			drawHelp(graphics);
			break;
		case 6:
			drawSoundOptions(graphics);
			break;
		case 8:
			drawExit(graphics);
			break;
		case 10:
			drawLevel(graphics);
			break;
		case 11:
			drawCarSelect(graphics);
			break;
		case 12:
			drawCredits(graphics);
			break;
		}
		painting = false;
	}

	/**
	 * Soft commands become key codes (OK or menu gives 10, Back gives 3) and then go through the
	 * same handler as keypad input. During a race the scene sees the command first and
	 * handleGameKey runs after it.
	 */
	public void commandAction(Command c, Displayable d) {
		switch (lastState) {
		case 2:
			if (c == menuCommand) {
				keyAction = 10;
			}
			handleIntroKey();
			break;
		case 3:
			if (c == okCommand) {
				keyAction = 10;
			} else if (c == backCommand) {
				keyAction = 3;
			}
			handleMenuKey();
			break;
		case 4:
			scene.commandAction(c, d);
			handleGameKey();
			break;
		case 5:
			if (c == okCommand) {
				keyAction = 10;
			} else if (c == backCommand) {
				keyAction = 3;
			}
			handleHelpKey();
			break;
		case 6:
			if (c == okCommand) {
				keyAction = 10;
			} else if (c == backCommand) {
				keyAction = 3;
			}
			handleSoundOptionsKey();
			break;
		case 10:
			if (c == okCommand) {
				keyAction = 10;
			} else if (c == backCommand) {
				keyAction = 3;
			}
			handleLevelKey();
			break;
		case 11:
			if (c == okCommand) {
				keyAction = 10;
			} else if (c == backCommand) {
				keyAction = 3;
			}
			handleCarSelectKey();
			break;
		case 12:
			if (c == okCommand) {
				keyAction = 10;
			} else if (c == backCommand) {
				keyAction = 3;
			}
			handleCreditsKey();
			break;
		}
	}

	/**
	 * The first press of a held key stores the raw key code; a recognised game action then
	 * overwrites it with the keypad-style value.
	 */
	public void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if (!keyHeld) {
			holdTicks = 0;
			keyHeld = true;
			keyAction = keyCode;
			repeatCount = 0;
		}
		// map game actions onto keypad-style codes (2 up, 4 left, 6 right, 8 down)
		switch (gameAction) {
		case UP:
			keyAction = 2;
			break;
		case LEFT:
			keyAction = 4;
			break;
		case RIGHT:
			keyAction = 6;
			break;
		case DOWN:
			keyAction = 8;
			break;
		// FIRE means confirm (10) outside a race or while the race menu is up (menuMode 1);
		// otherwise it is the in-race action 5.
		case FIRE:
			if (!inGame || scene.menuMode == 1) {
				keyAction = 10;
			} else {
				keyAction = 5;
			}
			break;
		}
		switch (lastState) {
		case 0:
			handleSplashKey();
			break;
		case 1:
			handleLoadingKey();
			break;
		case 2:
			handleIntroKey();
			break;
		case 3:
			handleMenuKey();
			break;
		case 4:
			handleGameKey();
			break;
		case 5:
			handleHelpKey();
			break;
		case 6:
			handleSoundOptionsKey();
			break;
		case 8:
			handleExitKey();
			break;
		case 10:
			handleLevelKey();
			break;
		case 11:
			handleCarSelectKey();
			break;
		case 12:
			handleCreditsKey();
		}
	}

	/**
	 * Applies the same mapping as keyPressed so that release handlers can tell which direction was
	 * let go, as the car select screen needs. Held state is cleared only after the handler has
	 * run.
	 */
	public void keyReleased(int keyCode) {
		switch (getGameAction(keyCode)) {
		case UP:
			keyAction = 2;
			break;
		case LEFT:
			keyAction = 4;
			break;
		case RIGHT:
			keyAction = 6;
			break;
		case DOWN:
			keyAction = 8;
			break;
		case FIRE:
			if (!inGame || scene.menuMode == 1) {
				keyAction = 10;
			} else {
				keyAction = 5;
			}
			break;
		}
		switch (lastState) {
		case 0:
			handleSplashKeyRelease();
			break;
		case 1:
			handleLoadingKeyRelease();
			break;
		case 2:
			handleIntroKeyRelease();
			break;
		case 4:
			handleGameKeyRelease();
			break;
		case 5:
			handleHelpKeyRelease();
			break;
		case 6:
			handleSoundOptionsKeyRelease();
			break;
		case 8:
			handleExitKeyRelease();
			break;
		case 10:
			handleLevelKeyRelease();
			break;
		case 11:
			handleCarSelectKeyRelease();
			break;
		case 12:
			handleCreditsKeyRelease();
			break;
		}
		if (keyHeld) {
			holdTicks = 0;
			keyHeld = false;
			keyAction = 0;
			repeatCount = 0;
		}
	}

	private void showSplash() {
		// 30 frames of splash, with the logo image swapped at 20 and again at 10.
		splashTimer = 30;
		logoImage = loader.loadImage("Monternet");
	}

	/**
	 * Counts splashTimer down to 1, then returns 1 to go to loading. Starting from 30, that is 29
	 * decrementing frames and one more frame that returns.
	 */
	private int updateSplash() {
		if (splashTimer > 1) {
			splashTimer--;
			if (splashTimer == 20) {
				logoImage = loader.loadImage("bbox50");
			} else if (splashTimer == 10) {
				logoImage = loader.loadImage("soco40");
			}
			return -1;
		}
		return 1;
	}

	private void drawSplash(Graphics graphics) {
		// Clips to the full 176 by 182 screen and fills it white (16777215 is 0xFFFFFF).
		graphics.setClip(0, 0, 176, 182);
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, 176, 182);
		// Shift binds looser than subtraction, so this is (176 - width) / 2; a 100-px logo lands
		// at x 38.
		graphics.drawImage(logoImage, 176 - logoImage.getWidth() >> 1, 182 - logoImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
	}

	private void handleSplashKey() {
	}

	private void handleSplashKeyRelease() {
	}

	private void enterLoading() {
		// Four steps, matching the four advanceLoading calls in loadImages.
		loadTotal = 4;
		loadDone = 0;
		loadWidth = 0;
	}

	/**
	 * All loading happens in this single frame. Because paint needs the lock this frame holds, the
	 * intermediate bar widths cannot be painted before it finishes.
	 */
	private int updateLoading() {
		loadImages();
		return 2;
	}

	private void drawLoading(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 182);
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
		graphics.setColor(12303291);
		graphics.drawString("正在加载", 88, 89, Graphics.HCENTER | Graphics.BOTTOM);
		graphics.setColor(16777215);
		graphics.drawRect(12, 93, 152, 12);
		for (int i = 0; i < loadWidth; i++) {
			// Shade = 64 + 4 * |32 - (i mod 64)|: 192 at i = 0, 64 at i = 32, 188 at i = 63,
			// giving a ridge pattern that repeats every 64 pixels.
			int shade = 64 + (Math.abs(32 - (i & 63)) << 2);
			graphics.setColor(shade, shade, shade);
			graphics.fillRect(14 + i, 95, 1, 9);
		}
	}

	private void handleLoadingKey() {
	}

	private void handleLoadingKeyRelease() {
	}

	public void advanceLoading() {
		loadDone++;
		// 148 * done / 4 gives 37, 74, 111 and 148. The full bar ends at x 162, inside the
		// 152-wide outline that starts at x 12.
		loadWidth = loadDone * 148 / loadTotal;
		repaint();
	}

	public void loadImages() {
		advanceLoading();
		tileImage = loader.loadImage("bjcd");
		wordImage = loader.loadImage("word");
		wordDtImage = loader.loadImage("wordDT");
		ctImage = loader.loadImage("ct");
		tireImage = loader.loadImage("tire");
		advanceLoading();
		// Record 1 holds the sound flag in its first byte; 1 means sound on.
		byte[] setting = store.readRecord(1);
		// With no record yet, sound defaults to on and a two-byte record with first byte 1 is
		// written. soundSetting keeps its constructor value 0, which is the on choice.
		if (setting == null) {
			byte[] initial = new byte[2];
			soundOn = true;
			initial[0] = 1;
			store.writeRecord(1, initial);
		} else if (setting[0] == 1) {
			soundSetting = 0;
			soundOn = true;
		} else {
			soundSetting = 1;
			soundOn = false;
		}
		// The last two steps bring loadDone to 4 of 4, filling the bar.
		for (int i = 0; i < 2; i++) {
			advanceLoading();
		}
	}

	private void enterIntro() {
		// Five frames of full loading bar before the menu appears.
		introTimer = 5;
	}

	private int updateIntro() {
		if (introTimer > 0) {
			introTimer--;
		}
		// Switches by writing state directly instead of returning a value, and resets the menu to
		// its first entry.
		if (introTimer == 0) {
			menuIndex = 1;
			state = 3;
		}
		return -1;
	}

	private void drawIntro(Graphics graphics) {
		// Dropping the splash logo makes drawMenu load the title image on its first paint.
		logoImage = null;
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 182);
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
		graphics.setColor(12303291);
		graphics.drawString("正在加载", 88, 89, Graphics.HCENTER | Graphics.BOTTOM);
		graphics.setColor(16777215);
		graphics.drawRect(12, 93, 152, 12);
		for (int i = 0; i < loadWidth; i++) {
			int shade = 64 + (Math.abs(32 - (i & 63)) << 2);
			graphics.setColor(shade, shade, shade);
			graphics.fillRect(14 + i, 95, 1, 9);
		}
	}

	private void handleIntroKey() {
	}

	private void handleIntroKeyRelease() {
	}

	private void enterMenu() {
		// The menu shows only the OK command.
		removeAllCommands();
		addCommand(okCommand);
		quickRace = 0;
		storyMode = 0;
		raceWon = 0;
		raceLost = 0;
		// Leaving a race: the scene's images are released and the scene dropped, so the next race
		// builds a new RaceScreen.
		if (scene != null) {
			scene.releaseImages();
			// rivalCar is taken from the scene's random source before the scene is released.
			rivalCar = scene.randomInt(4);
			scene = null;
		}
		inGame = false;
	}

	private int updateMenu() {
		if (idleTicks != 0) {
			idleTicks = 0;
		}
		// Re-adding a command that is already present has no effect in MIDP, so this keeps OK
		// attached even if a handler removed it.
		addCommand(okCommand);
		if (quickRace == 1 || storyMode == 1) {
			quickRace = 0;
			storyMode = 0;
		}
		// Music is stopped on every menu frame.
		if (soundPlayer != null) {
			soundPlayer.stop();
		}
		return -1;
	}

	private void drawMenu(Graphics graphics) {
		// Loaded lazily because drawIntro clears logoImage.
		if (logoImage == null) {
			logoImage = loader.loadImage(GameConfig.TITLE_NAMES[0]);
		}
		graphics.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(58, 140, 81, 18);
		graphics.drawImage(wordDtImage, 58, 140, 0);
		graphics.setClip(62, 142, 68, 14);
		// wordImage holds 14-px rows. The y offset 122 + 20 - 14 * k puts row k =
		// MENU_WORD_ROWS[menuIndex - 1] at the clip top, 142.
		graphics.drawImage(wordImage, 62, 122 - 14 * GameConfig.MENU_WORD_ROWS[menuIndex - 1] + 20, 0);
		// Pulsing left and right arrows on either side of the menu label.
		drawBlueArrow(graphics, 36, 144, 0);
		drawBlueArrow(graphics, 130, 144, 1);
	}

	/**
	 * Left and right wrap menuIndex within 1..6. Confirm maps entries 1..6 to level, car select,
	 * help, credits, sound options and exit.
	 */
	private void handleMenuKey() {
		switch (keyAction) {
		case 5:
		case 10:
			switch (menuIndex) {
			case 1:
				state = 10;
				storyMode = 1;
				stage = 1;
				break;
			case 2:
				state = 11;
				quickRace = 1;
				stage = 1;
				break;
			case 3:
				state = 5;
				break;
			case 4:
				state = 12;
				break;
			case 5:
				state = 6;
				break;
			case 6:
				state = 8;
				break;
			}
			break;
		case 4:
			if (menuIndex > 1) {
				menuIndex--;
				break;
			}
			menuIndex = 6;
			break;
		case 6:
			if (menuIndex < 6) {
				menuIndex++;
				break;
			}
			menuIndex = 1;
			break;
		}
	}

	/**
	 * The first entry creates and sets up a scene if none exists. Re-entry from help or sound
	 * options during a race (inGame already true) only swaps the soft command to menu.
	 */
	private void enterGame() {
		if (!inGame) {
			if (scene == null) {
				scene = new RaceScreen(this);
				scene.enterState();
			}
			inGame = true;
		} else {
			removeAllCommands();
			addCommand(menuCommand);
		}
	}

	private int updateGame() {
		if (idleTicks != 0) {
			idleTicks = 0;
		}
		// The scene's return value decides the next state; -1 stays in the race.
		return scene.processUpdate();
	}

	private void drawGame(Graphics graphics) {
		scene.paintState(graphics);
	}

	private void handleGameKey() {
		scene.handleKey();
	}

	private void handleGameKeyRelease() {
		scene.handleKeyRelease();
	}

	/**
	 * Entering the level screen ends any race scene and recreates the sound player. Map images are
	 * loaded once and kept in fields across visits.
	 */
	private void enterLevel() {
		if (scene != null) {
			scene.releaseImages();
			scene = null;
		}
		if (soundPlayer != null) {
			soundPlayer.close();
		}
		soundPlayer = null;
		soundPlayer = new SoundPlayer(1);
		inGame = false;
		if (mapImage == null) {
			mapImage = loader.loadImage("map");
		}
		if (map4Image == null) {
			map4Image = loader.loadImage("map4");
		}
		if (map2Image == null) {
			map2Image = loader.loadImage("map2");
		}
		if (map3Image == null) {
			map3Image = loader.loadImage("map3");
		}
		if (mapImages[0] == null) {
			mapImages[0] = loader.loadImage("map01");
		}
		if (mapImages[1] == null) {
			mapImages[1] = loader.loadImage("map02");
		}
		if (mapImages[2] == null) {
			mapImages[2] = loader.loadImage("map03");
		}
		if (map1Image == null) {
			map1Image = loader.loadImage("map1");
		}
		if (dhkImage == null) {
			dhkImage = loader.loadImage("dhk");
		}
		if (ptImage == null) {
			ptImage = loader.loadImage("pt");
		}
		for (int i = 0; i < 4; i++) {
			pointCursors[i] = 0;
		}
		animFrame = 0;
		blinkTimer = 2;
		levelIndex = 0;
		levelOffset = 0;
		// The panels start one screen width off to the side and slide in through updateLevel.
		panelX = -176;
		dialogueOpen = 1;
		stepIndex = 0;
		// Text boxes are 30 px narrower than the panel because drawLevel starts the text 30 px in
		// from the panel's left edge.
		playerText.setSize(dhkImage.getWidth() - 30, dhkImage.getHeight());
		rivalText.setSize(dhkImage.getWidth() - 30, dhkImage.getHeight());
		if (stage == 1) {
			phase = 0;
			stepIndex = 0;
			playerPage = 0;
			rivalPage = 100;
			// raceWon and raceLost choose the dialogue set within a stage, and stage picks the
			// group of sets.
			if (raceWon == 0 && raceLost == 0) {
				playerText.setText(GameConfig.DIALOG_A[stepIndex]);
				rivalText.setText(GameConfig.DIALOG_A[stepIndex]);
				maxSteps = GameConfig.DIALOG_A.length - 2;
			} else if (raceWon == 1) {
				playerText.setText(GameConfig.DIALOG_B[stepIndex]);
				rivalText.setText(GameConfig.DIALOG_B[stepIndex]);
				maxSteps = GameConfig.DIALOG_B.length - 2;
			} else if (raceLost == 1) {
				playerText.setText(GameConfig.DIALOG_C[stepIndex]);
				rivalText.setText(GameConfig.DIALOG_C[stepIndex]);
				maxSteps = GameConfig.DIALOG_C.length - 2;
			}
			levelIndex = 0;
			levelOffset = 0;
		} else if (stage == 2) {
			// At stage 2 or 3 with neither outcome flag set, the texts and maxSteps are left as
			// they were; the stage-advance branch in handleLevelKey loads DIALOG_D and DIALOG_G
			// itself.
			if (raceWon == 1) {
				phase = 0;
				stepIndex = 0;
				playerPage = 0;
				rivalPage = 100;
				playerText.setText(GameConfig.DIALOG_E[stepIndex]);
				rivalText.setText(GameConfig.DIALOG_E[stepIndex]);
				maxSteps = GameConfig.DIALOG_E.length - 2;
			} else if (raceLost == 1) {
				phase = 0;
				stepIndex = 0;
				playerPage = 0;
				rivalPage = 100;
				playerText.setText(GameConfig.DIALOG_F[stepIndex]);
				rivalText.setText(GameConfig.DIALOG_F[stepIndex]);
				maxSteps = GameConfig.DIALOG_F.length - 2;
			}
			levelIndex = 1;
			levelOffset = 2;
		} else if (stage == 3) {
			phase = 0;
			stepIndex = 0;
			playerPage = 0;
			rivalPage = 100;
			if (raceWon == 1) {
				playerText.setText(GameConfig.DIALOG_H[stepIndex]);
				rivalText.setText(GameConfig.DIALOG_H[stepIndex]);
				maxSteps = GameConfig.DIALOG_H.length - 2;
			} else if (raceLost == 1) {
				playerText.setText(GameConfig.DIALOG_I[stepIndex]);
				rivalText.setText(GameConfig.DIALOG_I[stepIndex]);
				maxSteps = GameConfig.DIALOG_I.length - 2;
			}
			levelIndex = 2;
			levelOffset = 4;
		}
		removeAllCommands();
		addCommand(okCommand);
		addCommand(backCommand);
	}

	private int updateLevel() {
		// Playback is requested on every frame while sound is on.
		if (soundOn) {
			soundPlayer.play(true);
			soundRequest = 1;
		}
		// The dialogue panel only slides in story mode. In quick race panelX stays at -176, so the
		// confirm dialogue block never runs.
		if (storyMode == 1 && panelX < 0) {
			panelX += 8;
		}
		// blinkTimer cycles 2, 1, 0. animFrame flips between 0 and 8 on each frame it reaches 0,
		// that is, every third frame.
		if (blinkTimer > 0) {
			blinkTimer--;
		} else {
			blinkTimer = 2;
		}
		if (blinkTimer == 0) {
			if (animFrame < 8) {
				animFrame += 8;
			} else {
				animFrame = 0;
			}
		}
		return -1;
	}

	/**
	 * Draws the level map: route dots, level markers, the highlighted level's box animation, a
	 * framed thumbnail over the selected level, and, in story mode, the two dialogue panels.
	 */
	private void drawLevel(Graphics graphics) {
		drawTiles(graphics);
		for (int i = 0; i < 28; i++) {
			graphics.setColor(0, 175, 248);
			// pointCursors serve only as scratch cursors over x,y pairs (step 2) and are reset to
			// 0 after each loop, which each loop relies on. MAP_POINTS must hold at least 28
			// pairs.
			graphics.fillArc(GameConfig.MAP_POINTS[0 + pointCursors[0]] + 2, GameConfig.MAP_POINTS[1 + pointCursors[0]] - 3, 16, 16, 0, 360);
			graphics.drawImage(mapImage, GameConfig.MAP_POINTS[0 + pointCursors[0]], GameConfig.MAP_POINTS[1 + pointCursors[0]] - 5, 0);
			pointCursors[0] += 2;
		}
		pointCursors[0] = 0;
		for (int i = 0; i < 3; i++) {
			graphics.setClip(GameConfig.LEFT_POINTS[0 + pointCursors[0]], GameConfig.LEFT_POINTS[1 + pointCursors[0]] - 5, 18, 18);
			graphics.drawImage(map3Image, GameConfig.LEFT_POINTS[0 + pointCursors[0]], GameConfig.LEFT_POINTS[1 + pointCursors[0]] - 5, 0);
			pointCursors[0] += 2;
		}
		pointCursors[0] = 0;
		// Each box row draws four 6 by 6 cells. Shifting map4Image left by 6 * i shows its i-th
		// cell, and the selected level reads pairs offset by animFrame (8 values, so pairs 4 to
		// 7), so each BOX array needs at least 16 values.
		for (int i = 0; i < 4; i++) {
			if (levelIndex == 0) {
				graphics.setClip(GameConfig.BOX_A_POINTS[animFrame + pointCursors[1]], GameConfig.BOX_A_POINTS[animFrame + 1 + pointCursors[1]] - 5, 6, 6);
				graphics.drawImage(map4Image, GameConfig.BOX_A_POINTS[animFrame + pointCursors[1]] - 6 * i, GameConfig.BOX_A_POINTS[animFrame + 1 + pointCursors[1]] - 5, 0);
			} else {
				graphics.setClip(GameConfig.BOX_A_POINTS[0 + pointCursors[1]], GameConfig.BOX_A_POINTS[1 + pointCursors[1]] - 5, 6, 6);
				graphics.drawImage(map4Image, GameConfig.BOX_A_POINTS[0 + pointCursors[1]] - 6 * i, GameConfig.BOX_A_POINTS[1 + pointCursors[1]] - 5, 0);
			}
			pointCursors[1] += 2;
		}
		pointCursors[1] = 0;
		for (int i = 0; i < 4; i++) {
			if (levelIndex == 1) {
				graphics.setClip(GameConfig.BOX_B_POINTS[animFrame + pointCursors[2]], GameConfig.BOX_B_POINTS[animFrame + 1 + pointCursors[2]] - 5, 6, 6);
				graphics.drawImage(map4Image, GameConfig.BOX_B_POINTS[animFrame + pointCursors[2]] - 6 * i, GameConfig.BOX_B_POINTS[animFrame + 1 + pointCursors[2]] - 5, 0);
			} else {
				graphics.setClip(GameConfig.BOX_B_POINTS[0 + pointCursors[2]], GameConfig.BOX_B_POINTS[1 + pointCursors[2]] - 5, 6, 6);
				graphics.drawImage(map4Image, GameConfig.BOX_B_POINTS[0 + pointCursors[2]] - 6 * i, GameConfig.BOX_B_POINTS[1 + pointCursors[2]] - 5, 0);
			}
			pointCursors[2] += 2;
		}
		pointCursors[2] = 0;
		for (int i = 0; i < 4; i++) {
			if (levelIndex == 2) {
				graphics.setClip(GameConfig.BOX_C_POINTS[animFrame + pointCursors[3]], GameConfig.BOX_C_POINTS[animFrame + 1 + pointCursors[3]] - 5, 6, 6);
				graphics.drawImage(map4Image, GameConfig.BOX_C_POINTS[animFrame + pointCursors[3]] - 6 * i, GameConfig.BOX_C_POINTS[animFrame + 1 + pointCursors[3]] - 5, 0);
			} else {
				graphics.setClip(GameConfig.BOX_C_POINTS[0 + pointCursors[3]], GameConfig.BOX_C_POINTS[1 + pointCursors[3]] - 5, 6, 6);
				graphics.drawImage(map4Image, GameConfig.BOX_C_POINTS[0 + pointCursors[3]] - 6 * i, GameConfig.BOX_C_POINTS[1 + pointCursors[3]] - 5, 0);
			}
			pointCursors[3] += 2;
		}
		pointCursors[3] = 0;
		// map2Image is drawn in 5-px-wide slices across the top of the selected level to form a
		// border. It sits 10 px plus the thumbnail height above that level's LEFT_POINTS position.
		graphics.setClip(GameConfig.LEFT_POINTS[levelOffset] - 7, GameConfig.LEFT_POINTS[1 + levelOffset] - 10 - mapImages[0].getHeight(), 5,
				31);
		graphics.drawImage(map2Image, GameConfig.LEFT_POINTS[levelOffset] - 7, GameConfig.LEFT_POINTS[1 + levelOffset] - 10 - mapImages[0].getHeight(), 0);
		graphics.setClip(GameConfig.LEFT_POINTS[levelOffset] - 2 + 35, GameConfig.LEFT_POINTS[1 + levelOffset] - 10 - mapImages[0].getHeight(), 5,
				31);
		graphics.drawImage(map2Image, GameConfig.LEFT_POINTS[levelOffset] - 12 + 35, GameConfig.LEFT_POINTS[1 + levelOffset] - 10
				- mapImages[0].getHeight(), 0);
		for (int i = 0; i < 7; i++) {
			graphics.setClip(GameConfig.LEFT_POINTS[levelOffset] - 2 + 5 * i, GameConfig.LEFT_POINTS[1 + levelOffset] - 10
					- mapImages[0].getHeight(), 5, 31);
			graphics.drawImage(map2Image, GameConfig.LEFT_POINTS[levelOffset] - 7 + 5 * i, GameConfig.LEFT_POINTS[1 + levelOffset] - 10
					- mapImages[0].getHeight(), 0);
		}
		// Only the selected level's thumbnail is drawn, each with its own clip width (31, 32, 30).
		if (levelIndex == 0) {
			graphics.setClip(GameConfig.LEFT_POINTS[levelOffset], GameConfig.LEFT_POINTS[1 + levelOffset] - 10 - mapImages[0].getHeight(), 31,
					30);
			graphics.drawImage(mapImages[0], GameConfig.LEFT_POINTS[levelOffset], GameConfig.LEFT_POINTS[1 + levelOffset] - 10 - mapImages[0]
					.getHeight(), 0);
		} else if (levelIndex == 1) {
			graphics.setClip(GameConfig.LEFT_POINTS[levelOffset], GameConfig.LEFT_POINTS[1 + levelOffset] - 10 - mapImages[1].getHeight(), 32,
					30);
			graphics.drawImage(mapImages[1], GameConfig.LEFT_POINTS[levelOffset], GameConfig.LEFT_POINTS[1 + levelOffset] - 10 - mapImages[1]
					.getHeight(), 0);
		} else if (levelIndex == 2) {
			graphics.setClip(GameConfig.LEFT_POINTS[levelOffset], GameConfig.LEFT_POINTS[1 + levelOffset] - 10 - mapImages[2].getHeight(), 30,
					30);
			graphics.drawImage(mapImages[2], GameConfig.LEFT_POINTS[levelOffset], GameConfig.LEFT_POINTS[1 + levelOffset] - 10 - mapImages[2]
					.getHeight(), 0);
		}
		graphics.setClip(23, 139, 22, 33);
		graphics.drawImage(map1Image, 23, 139, 0);
		// The bottom panel slides in from the left (+panelX) and the top panel from the right
		// (-panelX), so both meet centred when panelX reaches 0.
		if (storyMode == 1) {
			graphics.setClip((176 - dhkImage.getWidth() >> 1) + panelX, 132, dhkImage
					.getWidth(), dhkImage.getHeight());
			graphics.drawImage(dhkImage, (176 - dhkImage.getWidth() >> 1) + panelX, 132, 0);
			graphics.setClip((176 - dhkImage.getWidth() >> 1) - panelX, 5, dhkImage
					.getWidth(), dhkImage.getHeight());
			graphics.drawImage(dhkImage, (176 - dhkImage.getWidth() >> 1) - panelX, 5, 0);
			graphics.setClip((176 - dhkImage.getWidth() >> 1) + 6 + panelX, 138, 21, 22);
			graphics.drawImage(ptImage, (176 - dhkImage.getWidth() >> 1) + 6 + panelX, 138, 0);
			graphics.setClip((176 - dhkImage.getWidth() >> 1) + 6 - panelX, 11, 21, 22);
			// The top portrait is shifted left by 21 px per stage, so each stage shows a different
			// 21-px frame of ptImage under the 21-wide clip.
			graphics.drawImage(ptImage, (176 - dhkImage.getWidth() >> 1) + 6 - panelX - 21 * stage, 11, 0);
			if (panelX == 0) {
				if (phase == 0) {
					playerText.draw(graphics, (176 - dhkImage.getWidth() >> 1) + 30, 132, 0, playerPage);
				} else {
					rivalText.draw(graphics, (176 - dhkImage.getWidth() >> 1) + 30, 4, 0, rivalPage);
				}
			}
		}
	}

	private void handleLevelKey() {
		switch (keyAction) {
		case 3:
			// Back is ignored while idleTicks is set. With the panel shown it returns to the menu
			// only after the slide has finished; without the panel it goes to the car select screen.
			if (idleTicks == 0) {
				if (storyMode == 1) {
					if (dialogueOpen == 1 && panelX == 0) {
						state = 3;
					}
				} else {
					state = 11;
				}
			}
			break;
		// In quick race, down and up cycle levelIndex, levelOffset and stage together, wrapping
		// level 2 to 0 and stage 3 to 1.
		case 8:
			if (quickRace == 1) {
				if (levelIndex < 2) {
					levelIndex++;
					levelOffset += 2;
				} else {
					levelIndex = 0;
					levelOffset = 0;
				}
				if (stage < 3) {
					stage++;
				} else {
					stage = 1;
				}
			}
			break;
		case 2:
			if (quickRace == 1) {
				if (levelIndex > 0) {
					levelIndex--;
					levelOffset -= 2;
				} else {
					levelIndex = 2;
					levelOffset = 4;
				}
				if (stage > 1) {
					stage--;
				} else {
					stage = 3;
				}
			}
			break;
		case 5:
		case 10:
			if (dialogueOpen == 1 && panelX == 0) {
				if (phase == 0) {
					playerPage++;
					if (playerPage >= playerText.getPageCount()) {
						playerPage++;
						phase = 1;
						rivalPage = -1;
						// stepIndex stops at maxSteps + 1, which is the dialogue array's last
						// index. For an array of length 6, maxSteps is 4 and stepIndex stops at 5.
						if (stepIndex < maxSteps + 1) {
							stepIndex++;
						}
						if (stage == 1 && raceWon == 0 && raceLost == 0) {
							rivalText.setText(GameConfig.DIALOG_A[stepIndex]);
						} else if (stage == 1 && raceWon == 1) {
							rivalText.setText(GameConfig.DIALOG_B[stepIndex]);
						} else if (stage == 1 && raceLost == 1) {
							rivalText.setText(GameConfig.DIALOG_C[stepIndex]);
						}
						if (stage == 2 && raceWon == 0 && raceLost == 0) {
							rivalText.setText(GameConfig.DIALOG_D[stepIndex]);
						} else if (stage == 2 && raceWon == 1) {
							rivalText.setText(GameConfig.DIALOG_E[stepIndex]);
						} else if (stage == 2 && raceLost == 1) {
							rivalText.setText(GameConfig.DIALOG_F[stepIndex]);
						}
						if (stage == 3 && raceWon == 0 && raceLost == 0) {
							rivalText.setText(GameConfig.DIALOG_G[stepIndex]);
						} else if (stage == 3 && raceWon == 1) {
							rivalText.setText(GameConfig.DIALOG_H[stepIndex]);
						} else if (stage == 3 && raceLost == 1) {
							rivalText.setText(GameConfig.DIALOG_I[stepIndex]);
						}
					}
				}
				// This block is not an else of the one above, so after a speaker switch it runs in
				// the same key press. rivalPage was set to -1 there, so this increment lands on
				// page 0 of the new text.
				if (phase == 1) {
					rivalPage++;
					if (rivalPage >= rivalText.getPageCount()) {
						rivalPage--;
						phase = 0;
						playerPage = 0;
						if (stepIndex < maxSteps + 1) {
							stepIndex++;
						}
						if (stage == 1 && raceWon == 0 && raceLost == 0) {
							playerText.setText(GameConfig.DIALOG_A[stepIndex]);
						} else if (stage == 1 && raceWon == 1) {
							playerText.setText(GameConfig.DIALOG_B[stepIndex]);
						} else if (stage == 1 && raceLost == 1) {
							playerText.setText(GameConfig.DIALOG_C[stepIndex]);
						}
						if (stage == 2 && raceWon == 0 && raceLost == 0) {
							playerText.setText(GameConfig.DIALOG_D[stepIndex]);
						} else if (stage == 2 && raceWon == 1) {
							playerText.setText(GameConfig.DIALOG_E[stepIndex]);
						} else if (stage == 2 && raceLost == 1) {
							playerText.setText(GameConfig.DIALOG_F[stepIndex]);
						}
						if (stage == 3 && raceWon == 0 && raceLost == 0) {
							playerText.setText(GameConfig.DIALOG_G[stepIndex]);
						} else if (stage == 3 && raceWon == 1) {
							playerText.setText(GameConfig.DIALOG_H[stepIndex]);
						} else if (stage == 3 && raceLost == 1) {
							playerText.setText(GameConfig.DIALOG_I[stepIndex]);
						}
					}
				}
				// Past maxSteps, both speakers' last lines are done and the mode decides what
				// follows. Plain mode starts the game, raceWon 1 moves on to the next stage's
				// dialogue, and raceLost 1 returns to the menu.
				if (stepIndex > maxSteps && raceWon == 0 && raceLost == 0) {
					dialogueOpen = 0;
					idleTicks = 1;
					state = 4;
				}
				// A won stage advances to the next stage's dialogue on the same screen. Stage 2
				// opens with the rival speaking (phase 1), stage 3 with the player, and a win
				// after stage 3 returns to the menu.
				if (stepIndex > maxSteps && raceWon == 1) {
					if (stage < 3) {
						stage++;
						raceWon = 0;
						raceLost = 0;
						panelX = -176;
						dialogueOpen = 1;
						if (stage == 2) {
							phase = 1;
							stepIndex = 0;
							playerPage = 100;
							rivalPage = 0;
							playerText.setText(GameConfig.DIALOG_D[stepIndex]);
							rivalText.setText(GameConfig.DIALOG_D[stepIndex]);
							maxSteps = GameConfig.DIALOG_D.length - 2;
							levelIndex = 1;
							levelOffset = 2;
						}
						if (stage == 3) {
							phase = 0;
							stepIndex = 0;
							playerPage = 0;
							rivalPage = 100;
							rivalText.setText(GameConfig.DIALOG_G[stepIndex]);
							playerText.setText(GameConfig.DIALOG_G[stepIndex]);
							maxSteps = GameConfig.DIALOG_G.length - 2;
							levelIndex = 2;
							levelOffset = 4;
						}
					} else {
						raceWon = 0;
						raceLost = 0;
						state = 3;
					}
				}
				if (stepIndex > maxSteps && raceLost == 1) {
					dialogueOpen = 0;
					raceWon = 0;
					raceLost = 0;
					state = 3;
				}
			}
			// Quick race skips the dialogue and starts the race on any confirm.
			if (quickRace == 1) {
				idleTicks = 1;
				state = 4;
			}
			break;
		}
	}

	private void handleLevelKeyRelease() {
	}

	private void enterCarSelect() {
		// Car select runs with OK and Back attached and a new sound player.
		removeAllCommands();
		addCommand(okCommand);
		addCommand(backCommand);
		if (soundPlayer != null) {
			soundPlayer.close();
		}
		soundPlayer = null;
		soundPlayer = new SoundPlayer(1);
		// SCENE_IMAGES entries 17 to 19 hold the three reel frames, so the array needs at least 20
		// entries.
		if (wheelImages[0] == null) {
			for (int i = 0; i < 3; i++) {
				wheelImages[i] = loader.loadImage(GameConfig.SCENE_IMAGES[17 + i]);
			}
		}
		if (word1Image == null) {
			word1Image = loader.loadImage("word1");
		}
		if (pdtImage == null) {
			pdtImage = loader.loadImage("pdt");
		}
		if (babyImage == null) {
			babyImage = loader.loadImage("baby");
		}
		wheelState = 0;
		wheelOffset = 0;
		for (int i = 0; i < 3; i++) {
			reelLengths[i] = 1;
			reelActive[i] = 1;
			// Starting at -1 means the first update, which runs before this screen's first paint,
			// moves each reel to step 0, a valid BRANCH_ARRAY index.
			frameIndexes[i] = -1;
		}
		wheelIndex = 0;
		wheelTurns = 0;
		reelStop = 0;
		bubbleTimer = 0;
		wheelCursor = 0;
		slideX = 0;
	}

	private int updateCarSelect() {
		if (idleTicks != 0) {
			idleTicks = 0;
		}
		if (soundOn) {
			soundPlayer.play(true);
			soundRequest = 1;
		}
		// Left turn: wheelOffset moves 0, -20, -40, -60, -80 over four frames. It then snaps back
		// to 0 and wheelIndex moves to the next triple (+3), wrapping from 9 to 0 with wheelTurns
		// kept at wheelIndex / 3.
		if (wheelState == 1) {
			wheelOffset -= 20;
			if (wheelOffset == -80) {
				wheelOffset = 0;
				wheelState = 0;
				if (wheelIndex < 9) {
					wheelIndex += 3;
					wheelTurns++;
				} else if (wheelIndex == 9) {
					wheelIndex = 0;
					wheelTurns = 0;
				}
			}
		} else if (wheelState == 2) {
			wheelOffset += 20;
			if (wheelOffset == 80) {
				wheelOffset = 0;
				wheelState = 0;
				if (wheelIndex > 0) {
					wheelIndex -= 3;
					wheelTurns--;
				} else if (wheelIndex == 0) {
					wheelIndex = 9;
					wheelTurns = 3;
				}
			}
		}
		if (wheelState == 0) {
			// The draw loops in drawCarSelect leave reelPos equal to reelLengths, so this test holds
			// once a reel has been drawn. Reel growth therefore follows painting.
			if (reelPos[0] >= reelLengths[0] - 1 && reelStop == 0) {
				// A reel grows every fifth step. frameIndexes runs 0 to 4, and at 4 the reel gains
				// a segment until its length reaches wheelSteps - 1, after which it stops
				// animating. With wheelSteps[0] = 4, reel 0 grows from 1 to 3 segments.
				if (frameIndexes[0] == 4) {
					if (reelLengths[0] < wheelSteps[0 + wheelIndex] - 1) {
						reelLengths[0]++;
					} else {
						reelActive[0] = 0;
					}
					frameIndexes[0] = 0;
				} else {
					frameIndexes[0]++;
				}
			}
			if (reelPos[1] >= reelLengths[1] - 1 && reelStop == 0) {
				if (frameIndexes[1] == 4) {
					if (reelLengths[1] < wheelSteps[1 + wheelIndex] - 1) {
						reelLengths[1]++;
					} else {
						reelActive[1] = 0;
					}
					frameIndexes[1] = 0;
				} else {
					frameIndexes[1]++;
				}
			}
			if (reelPos[2] >= reelLengths[2] - 1 && reelStop == 0) {
				if (frameIndexes[2] == 4) {
					if (reelLengths[2] < wheelSteps[2 + wheelIndex] - 1) {
						reelLengths[2]++;
					} else {
						reelActive[2] = 0;
					}
					frameIndexes[2] = 0;
				} else {
					frameIndexes[2]++;
				}
			}
			// The bubble animation stops at table entry 9; only the key handler sets 10 to hide
			// it.
			if (bubbleTimer < 9) {
				bubbleTimer++;
			}
		}
		return -1;
	}

	/**
	 * Draws the car select screen: tiled background, the bubble and sprite, three portraits that
	 * slide with wheelOffset, the growing reels, and three labels that slide with slideX.
	 */
	private void drawCarSelect(Graphics graphics) {
		if (tileImage != null) {
			for (int i = 0; i < 3; i++) {
				for (int col = 0; col < 6; col++) {
					graphics.drawImage(tileImage, 32 * col, 96 + 32 * i, 0);
				}
			}
		}
		if (bubbleTimer < 10) {
			graphics.setClip(133 + bubbleX[bubbleTimer], 155 + bubbleY[bubbleTimer] - 2, bubbleW[bubbleTimer], bubbleH[bubbleTimer]);
			graphics.setColor(0, 112, 223);
			graphics.fillArc(133 + bubbleX[bubbleTimer], 155 + bubbleY[bubbleTimer] - 2, bubbleW[bubbleTimer], bubbleH[bubbleTimer], 0, 360);
			graphics.setClip(135, 55 + rowY[bubbleTimer] - 2, babyImage.getWidth() >> 2, babyImage.getHeight());
			graphics.drawImage(babyImage, 135 - (babyImage.getWidth() >> 2) * wheelTurns, 55 + rowY[bubbleTimer] - 2, 0);
		}
		// Drawing the top band after the bubble and sprite covers whatever of them lies above y
		// 96, so the sprite shows only where it extends below the band.
		if (tileImage != null) {
			graphics.setClip(0, 0, 176, 96);
			for (int i = 0; i < 3; i++) {
				for (int col = 0; col < 6; col++) {
					graphics.drawImage(tileImage, 32 * col, 32 * i, 0);
				}
			}
		}
		// Three filled circles sit behind the portraits. Each portrait is clipped to a quarter of
		// pdtImage's width, and wheelDirs chooses which quarter it shows.
		graphics.setClip(0, 0, 176, 91);
		graphics.setColor(96, 242, 248);
		graphics.fillArc(43 - (pdtImage.getWidth() >> 2) - 20 - wheelOffset, 20 + (pdtImage.getHeight()
				- 43 >> 1), 43, 43, 0, 360);
		graphics.fillArc(23 - wheelOffset, 20 + (pdtImage.getHeight() - 43 >> 1), 43, 43, 0, 360);
		graphics.fillArc(43 + (pdtImage.getWidth() >> 2) - wheelOffset, 20 + (pdtImage
				.getHeight() - 43 >> 1), 43, 43, 0, 360);
		graphics.fillArc(43 + (pdtImage.getWidth() >> 2) - wheelOffset, 20 + (pdtImage
				.getHeight() - 43 >> 1), 43, 43, 0, 360);
		graphics.setClip(34 - (pdtImage.getWidth() >> 2) + wheelOffset, 20, pdtImage.getWidth()
				>> 2, pdtImage.getHeight());
		graphics.drawImage(pdtImage, 34 - (pdtImage.getWidth() >> 2) + wheelOffset - (pdtImage
				.getWidth() >> 2) * wheelDirs[0 + wheelIndex], 20, 0);
		graphics.setClip(54 + wheelOffset, 20, 68, 68);
		graphics.drawImage(pdtImage, 54 + wheelOffset - (pdtImage.getWidth() >> 2) * wheelDirs[1 + wheelIndex], 20, 0);
		graphics.setClip(74 + (pdtImage.getWidth() >> 2) + wheelOffset, 20, 68, 68);
		graphics.drawImage(pdtImage, 74 + (pdtImage.getWidth() >> 2) + wheelOffset - (pdtImage.getWidth()
				>> 2) * wheelDirs[2 + wheelIndex], 20, 0);
		// Reels are drawn only while no turn is in progress and no key is being held (reelStop
		// -2).
		if (wheelState == 0 && reelStop > -1) {
			reelPos[0] = 0;
			while (reelPos[0] < reelLengths[0]) {
				if (reelPos[0] >= reelLengths[0] - 1 && reelActive[0] == 1) {
					// Segment k of a reel sits at x = labelWidth + 6 + 11 * (steps - 2) - 11 * k,
					// so each reel grows leftward in 11-px steps. The newest segment uses the
					// animated frame, offset up and left by twice its BRANCH_ARRAY value.
					graphics.setClip(wordDtImage.getWidth() + 6 + 11 * (wheelSteps[0 + wheelIndex] - 2) - 11 * reelPos[0] - GameConfig.BRANCH_ARRAY[frameIndexes[0]]
							* 2, 104 - GameConfig.BRANCH_ARRAY[frameIndexes[0]] * 2, 20, 20);
					graphics.drawImage(wheelImages[GameConfig.BRANCH_ARRAY[frameIndexes[0]]], wordDtImage.getWidth()
							+ 6 + 11 * (wheelSteps[0 + wheelIndex] - 2) - 11 * reelPos[0] - GameConfig.BRANCH_ARRAY[frameIndexes[0]] * 2, 104
							- GameConfig.BRANCH_ARRAY[frameIndexes[0]] * 2, 0);
				} else {
					graphics.setClip(wordDtImage.getWidth() + 6 + 11 * (wheelSteps[0 + wheelIndex] - 2) - 11 * reelPos[0], 104, 20, 20);
					graphics.drawImage(wheelImages[GameConfig.BRANCH_ARRAY[0]], wordDtImage.getWidth() + 6 + 11 * (wheelSteps[0 + wheelIndex] - 2)
							- 11 * reelPos[0], 104, 0);
				}
				reelPos[0]++;
			}
			reelPos[1] = 0;
			// The second and third reels repeat the first one, one label height plus 8 px lower
			// for each row.
			while (reelPos[1] < reelLengths[1]) {
				if (reelPos[1] >= reelLengths[1] - 1 && reelActive[1] == 1) {
					graphics.setClip(wordDtImage.getWidth() + 6 + 11 * (wheelSteps[1 + wheelIndex] - 2) - 11 * reelPos[1] - GameConfig.BRANCH_ARRAY[frameIndexes[1]]
							* 2, 104 + wordDtImage.getHeight() + 8 - GameConfig.BRANCH_ARRAY[frameIndexes[1]] * 2, 20, 20);
					graphics.drawImage(wheelImages[GameConfig.BRANCH_ARRAY[frameIndexes[1]]], wordDtImage.getWidth()
							+ 6 + 11 * (wheelSteps[1 + wheelIndex] - 2) - 11 * reelPos[1] - GameConfig.BRANCH_ARRAY[frameIndexes[1]] * 2, 104
							+ wordDtImage.getHeight() + 8 - GameConfig.BRANCH_ARRAY[frameIndexes[1]] * 2, 0);
				} else {
					graphics.setClip(wordDtImage.getWidth() + 6 + 11 * (wheelSteps[1 + wheelIndex] - 2) - 11 * reelPos[1], 104 + wordDtImage.getHeight()
							+ 8, 20, 20);
					graphics.drawImage(wheelImages[GameConfig.BRANCH_ARRAY[0]], wordDtImage.getWidth() + 6 + 11 * (wheelSteps[1 + wheelIndex] - 2)
							- 11 * reelPos[1], 104 + wordDtImage.getHeight() + 8, 0);
				}
				reelPos[1]++;
			}
			reelPos[2] = 0;
			while (reelPos[2] < reelLengths[2]) {
				if (reelPos[2] >= reelLengths[2] - 1 && reelActive[2] == 1) {
					graphics.setClip(wordDtImage.getWidth() + 6 + 11 * (wheelSteps[2 + wheelIndex] - 2) - 11 * reelPos[2] - GameConfig.BRANCH_ARRAY[frameIndexes[2]]
							* 2, 104 + wordDtImage.getHeight() * 2 + 16 - GameConfig.BRANCH_ARRAY[frameIndexes[2]] * 2, 20, 20);
					graphics.drawImage(wheelImages[GameConfig.BRANCH_ARRAY[frameIndexes[2]]], wordDtImage.getWidth()
							+ 6 + 11 * (wheelSteps[2 + wheelIndex] - 2) - 11 * reelPos[2] - GameConfig.BRANCH_ARRAY[frameIndexes[2]] * 2, 104
							+ wordDtImage.getHeight() * 2 + 16 - GameConfig.BRANCH_ARRAY[frameIndexes[2]] * 2, 0);
				} else {
					graphics.setClip(wordDtImage.getWidth() + 6 + 11 * (wheelSteps[2 + wheelIndex] - 2) - 11 * reelPos[2], 104 + wordDtImage.getHeight()
							* 2 + 16, 20, 20);
					graphics.drawImage(wheelImages[GameConfig.BRANCH_ARRAY[0]], wordDtImage.getWidth() + 6 + 11 * (wheelSteps[2 + wheelIndex] - 2)
							- 11 * reelPos[2], 104 + wordDtImage.getHeight() * 2 + 16, 0);
				}
				reelPos[2]++;
			}
		}
		// Each label background is drawn first, then a 14-px row of word1Image on top of it.
		graphics.setClip(2 + slideX, 100, wordDtImage.getWidth(), wordDtImage.getHeight());
		graphics.drawImage(wordDtImage, 2 + slideX, 100, 0);
		graphics.setClip(12 + slideX, 102, 60, 14);
		graphics.drawImage(word1Image, 12 + slideX, 102, 0);
		graphics.setClip(2 + slideX, 125, wordDtImage.getWidth(), wordDtImage.getHeight());
		graphics.drawImage(wordDtImage, 2 + slideX, 125, 0);
		graphics.setClip(12 + slideX, 127, 60, 14);
		// The image is drawn 14 px above its clip, so row 1 of word1Image shows here; the next
		// label uses an offset of 28 to show row 2.
		graphics.drawImage(word1Image, 12 + slideX, 113, 0);
		graphics.setClip(2 + slideX, 150, wordDtImage.getWidth(), wordDtImage.getHeight());
		graphics.drawImage(wordDtImage, 2 + slideX, 150, 0);
		graphics.setClip(12 + slideX, 152, 60, 14);
		graphics.drawImage(word1Image, 12 + slideX, 124, 0);
	}

	/**
	 * Right moves wheelCursor down and left moves it up, wrapping within 0..3. Both hide the
	 * bubble, freeze the reels, shift the labels 50 px and start the matching wheel slide.
	 */
	private void handleCarSelectKey() {
		switch (keyAction) {
		case 3:
			state = 3;
			break;
		case 6:
			if (wheelCursor > 0) {
				wheelCursor--;
			} else {
				wheelCursor = 3;
			}
			bubbleTimer = 10;
			reelStop = -2;
			slideX = 50;
			wheelOffset = 0;
			wheelState = 2;
			break;
		case 4:
			if (wheelCursor < 3) {
				wheelCursor++;
			} else {
				wheelCursor = 0;
			}
			bubbleTimer = 10;
			reelStop = -2;
			slideX = 50;
			wheelOffset = 0;
			wheelState = 1;
			break;
		// Confirm goes to the level screen, which in quick race goes on into the race.
		case 5:
		case 10:
			state = 10;
			break;
		}
	}

	/**
	 * Releasing left or right restarts the reel and bubble animations from the beginning for the
	 * new car.
	 */
	private void handleCarSelectKeyRelease() {
		switch (keyAction) {
		case 6:
		case 4:
			for (int i = 0; i < 3; i++) {
				reelActive[i] = 1;
				reelLengths[i] = 1;
				frameIndexes[i] = -1;
			}
			bubbleTimer = 0;
			reelStop = 0;
			slideX = 0;
			break;
		}
	}

	private void enterCredits() {
		for (int i = 0; i < textY.length - 1; i++) {
			textY[i] = 172 + 16 * i;
		}
		removeAllCommands();
		addCommand(okCommand);
		addCommand(backCommand);
	}

	private int updateCredits() {
		for (int i = 0; i < textY.length - 1; i++) {
			if (textY[i] > -16) {
				textY[i]--;
			} else {
				textY[i] = 350;
			}
		}
		return -1;
	}

	private void drawCredits(Graphics graphics) {
		drawTiles(graphics);
		for (int i = 0; i < textY.length - 1; i++) {
			graphics.drawString(GameConfig.CREDITS_TEXT[i], 10, 10 + textY[i], 0);
		}
	}

	/**
	 * Back and confirm both return to the menu.
	 */
	private void handleCreditsKey() {
		switch (keyAction) {
		case 3:
			state = 3;
			break;
		case 5:
		case 10:
			state = 3;
			break;
		}
	}

	private void handleCreditsKeyRelease() {
	}

	private void enterHelp() {
		helpPage = 0;
		removeAllCommands();
		addCommand(okCommand);
		addCommand(backCommand);
	}

	private int updateHelp() {
		return -1;
	}

	/**
	 * Each help page shows seven BACKGROUND_STORY lines, 20 px apart. With helpPage 0..4, the
	 * array needs at least 35 entries.
	 */
	private void drawHelp(Graphics graphics) {
		drawTiles(graphics);
		graphics.drawImage(tileImage, 0, 0, 0);
		graphics.setColor(0);
		graphics.drawString(GameConfig.BACKGROUND_STORY[0 + 7 * helpPage], 4, 10, 0);
		graphics.drawString(GameConfig.BACKGROUND_STORY[1 + 7 * helpPage], 4, 30, 0);
		graphics.drawString(GameConfig.BACKGROUND_STORY[2 + 7 * helpPage], 4, 50, 0);
		graphics.drawString(GameConfig.BACKGROUND_STORY[3 + 7 * helpPage], 4, 70, 0);
		graphics.drawString(GameConfig.BACKGROUND_STORY[4 + 7 * helpPage], 4, 90, 0);
		graphics.drawString(GameConfig.BACKGROUND_STORY[5 + 7 * helpPage], 4, 110, 0);
		graphics.drawString(GameConfig.BACKGROUND_STORY[6 + 7 * helpPage], 4, 130, 0);
		// The arrow painter does not set its own clip here, so each arrow gets a 13 by 13 clip
		// first.
		graphics.setClip(82, 154, 13, 13);
		drawRedArrow(graphics, 82, 154, 0);
		graphics.setClip(82, 168, 13, 13);
		drawRedArrow(graphics, 82, 168, 1);
	}

	/**
	 * From a race, Back reopens the race with its menu shown (menuMode 1), while confirm resumes
	 * the race without changing menuMode; outside a race both go to the menu.
	 */
	private void handleHelpKey() {
		switch (keyAction) {
		case 3:
			if (inGame) {
				scene.menuMode = 1;
				state = 4;
				break;
			}
			state = 3;
			break;
		case 8:
			if (helpPage < 4) {
				helpPage++;
			}
			break;
		case 5:
		case 10:
			if (inGame) {
				state = 4;
				break;
			}
			state = 3;
			break;
		case 2:
			if (helpPage > 0) {
				helpPage--;
			}
			break;
		}
	}

	private void handleHelpKeyRelease() {
	}

	private void enterSoundOptions() {
		removeAllCommands();
		addCommand(okCommand);
		addCommand(backCommand);
		// Snapshot taken so that Back can undo any change made on this screen.
		savedSetting = soundSetting;
	}

	private int updateSoundOptions() {
		return -1;
	}

	private void drawSoundOptions(Graphics graphics) {
		drawTiles(graphics);
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE));
		graphics.setColor(0);
		graphics.drawString("声音播放", 10, 83, 0);
		graphics.drawString("/", 126, 83, 0);
		// Red (16711680 is 0xFF0000) marks the current choice: soundSetting 0 is on, 1 is off.
		if (soundSetting == 0) {
			graphics.setColor(16711680);
			graphics.drawString("开", 110, 83, 0);
		} else {
			graphics.setColor(0);
			graphics.drawString("开", 110, 83, 0);
		}
		if (soundSetting == 1) {
			graphics.setColor(16711680);
			graphics.drawString("关", 134, 83, 0);
		} else {
			graphics.setColor(0);
			graphics.drawString("关", 134, 83, 0);
		}
	}

	private void handleSoundOptionsKey() {
		switch (keyAction) {
		case 3:
			if (inGame) {
				scene.menuMode = 1;
				state = 4;
			} else {
				state = 3;
			}
			soundSetting = savedSetting;
			break;
		// Left selects on (0) and right selects off (1); neither wraps.
		case 4:
			if (soundSetting == 1) {
				soundSetting = 0;
				break;
			}
			break;
		case 5:
		case 10:
			if (inGame) {
				scene.menuMode = 1;
				state = 4;
			} else {
				state = 3;
			}
			// Confirm saves the choice as a one-byte record 1 (1 on, 0 off), the same first byte
			// that loadImages reads at start-up.
			byte[] bytes = new byte[1];
			if (soundSetting == 0) {
				soundOn = true;
				if (inGame) {
					soundRequest = 2;
				}
				bytes[0] = 1;
			} else {
				soundOn = false;
				if (soundPlayer != null) {
					soundPlayer.stop();
				}
				soundRequest = 2;
				bytes[0] = 0;
			}
			store.writeRecord(1, bytes);
			break;
		case 6:
			if (soundSetting == 0) {
				soundSetting = 1;
			}
			break;
		}
	}

	private void handleSoundOptionsKeyRelease() {
	}

	private void enterExit() {
		removeAllCommands();
		// The thanks text stays up for 20 frames, about two seconds, before the MIDlet is
		// destroyed.
		splashTimer = 20;
	}

	private int updateExit() {
		if (splashTimer > 0) {
			splashTimer--;
			if (splashTimer == 0) {
				clearScene();
				// stop ends the run loop after this frame, and then the MIDlet is destroyed.
				stop();
				app.destroyApp(true);
			}
		}
		return -1;
	}

	private void drawExit(Graphics graphics) {
		drawTiles(graphics);
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		graphics.setColor(0);
		graphics.drawString(GameConfig.THANKS_TEXT[0], 88, 83, Graphics.HCENTER | Graphics.BOTTOM);
		graphics.drawString(GameConfig.THANKS_TEXT[1], 88, 99, Graphics.HCENTER | Graphics.TOP);
	}

	private void handleExitKey() {
	}

	private void handleExitKeyRelease() {
	}

	/**
	 * Fans lines from a point to a vertical span to draw a pulsing triangle: direction 0 points
	 * left and 1 points right. The span runs from |4 - (t & 7)| to 9 - |4 - (t & 7)|, giving one
	 * line at t & 7 = 0 and nine lines at t & 7 = 4.
	 */
	private void drawBlueArrow(Graphics graphics, int x, int y, int direction) {
		graphics.setClip(0, 0, 176, 182);
		graphics.setColor(255, 0, 198);
		switch (direction) {
		case 0:
			for (int spread = Math.abs(4 - (tickCounter & 7)); spread < 9
					- Math.abs(4 - (tickCounter & 7)); spread++) {
				graphics.drawLine(x, y + 4, x + 10, y + spread);
			}
			break;
		case 1:
			for (int spread = Math.abs(4 - (tickCounter & 7)); spread < 9
					- Math.abs(4 - (tickCounter & 7)); spread++) {
				graphics.drawLine(x, y + spread, x + 10, y + 4);
			}
			break;
		}
	}

	/**
	 * Vertical version of the same pulsing fan: direction 0 has its apex at the top and 1 at the
	 * bottom. It leaves the clip to the caller.
	 */
	private void drawRedArrow(Graphics graphics, int x, int y, int direction) {
		graphics.setColor(255, 0, 0);
		switch (direction) {
		case 0:
			for (int spread = Math.abs(4 - (tickCounter & 7)); spread < 9
					- Math.abs(4 - (tickCounter & 7)); spread++) {
				graphics.drawLine(x + 4, y, x + spread, y + 5);
			}
			break;
		case 1:
			for (int spread = Math.abs(4 - (tickCounter & 7)); spread < 9
					- Math.abs(4 - (tickCounter & 7)); spread++) {
				graphics.drawLine(x + spread, y, x + 4, y + 5);
			}
			break;
		}
	}

	/**
	 * Removing a command that is not attached has no effect in MIDP, so this can run from any
	 * screen.
	 */
	public void removeAllCommands() {
		removeCommand(okCommand);
		removeCommand(menuCommand);
		removeCommand(backCommand);
	}

	/**
	 * A 6 by 6 grid of 32-px tiles covers 192 by 192, more than the 176 by 182 screen. It draws
	 * nothing until loadImages has set tileImage.
	 */
	public void drawTiles(Graphics graphics) {
		if (tileImage != null) {
			int col, row;
			for (col = 0; col < 6; col++) {
				for (row = 0; row < 6; row++) {
					graphics.drawImage(tileImage, 32 * col, 32 * row, 0);
				}
			}
		}
	}
}
