/*
 * Plays each job of the running MIDlet through GameHarness: the start sequence, the six-entry
 * menu, the story with its dialogue and races, car select, a full race, the pause menu, help,
 * credits, the sound option, music and hiding the canvas. All tests share one started game and its
 * GameCanvas. Most tests reach their screen through menu(), open() or race(), which stop the
 * game's own loop so that the test steps frames one at a time. The few tests that call runLoop let
 * the loop run again, then sleep and watch tickCounter or the race move on.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test for each job the game offers, played through the running MIDlet.
 */
public class GameJobsTest {

    /**
     * Set once in startGame. GameHarness.start only launches the MIDlet the first time, so every
     * test here drives the same canvas and sees what the earlier tests left behind.
     */
    private static GameCanvas game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameHarness.start();
    }

    @Test
    public void startShowsThreeSplashLogosThenLoadingThenMenu() throws Exception {
        // startStates records a lastState value only when it changes, so this checks that the
        // start passed through 0, 1 and 2 in that order before reaching the menu, 3.
        assertEquals("[0, 1, 2, 3]", GameHarness.startStates.toString());
        assertEquals(3, GameHarness.splashLogos.size());
        // These were captured by start at the moment the menu was first reached, before any test
        // changed the screen.
        assertEquals(148, GameHarness.startLoadWidth);
        assertEquals(176, GameHarness.startLogo.getWidth());
        assertEquals(182, GameHarness.startLogo.getHeight());
    }

    @Test
    public void menuCyclesSixEntriesAndConfirmOpensTheOneShown() throws Exception {
        // menuIndex wraps both ways: LEFT from entry 1 gives 6, and RIGHT from 6 gives 1 again.
        GameHarness.menu();
        GameHarness.press(Canvas.LEFT);
        assertEquals(6, game.menuIndex);
        GameHarness.press(Canvas.RIGHT);
        assertEquals(1, game.menuIndex);
        int[] opened = new int[6];
        // open goes back to the menu each time, so entry n is reached from entry 1 with n-1 RIGHT
        // presses and FIRE. The state after one more frame is recorded.
        for (int entry = 1; entry <= 6; entry++) {
            GameHarness.open(entry);
            opened[entry - 1] = GameHarness.state();
        }
        // The screens opened are 10 story map, 11 car select, 5 help, 12 credits, 6 sound option
        // and 8 exit.
        assertArrayEquals(new int[] {10, 11, 5, 12, 6, 8}, opened);
    }

    @Test
    public void storyPagesDialogueRacesAndFollowsTheResult() throws Exception {
        // The story map runs 22 frames before any key, as it does each time here. Back then
        // returns to the menu without the story going on.
        GameHarness.open(1);
        GameHarness.frames(22);
        GameHarness.command(game.backCommand);
        GameHarness.frame();
        assertEquals(3, GameHarness.state());
        GameHarness.open(1);
        GameHarness.frames(22);
        // The first FIRE turns the player's page (phase 0, playerPage 1). The second moves to
        // phase 1 and the first dialogue step.
        GameHarness.press(Canvas.FIRE);
        assertEquals(0, game.phase);
        assertEquals(1, game.playerPage);
        GameHarness.press(Canvas.FIRE);
        assertEquals(1, game.phase);
        assertEquals(1, game.stepIndex);
        pageUntilTheScreenChanges();
        assertEquals(4, GameHarness.state());
        // UP starts the car. tickCount 1198 on lap 3 leaves two ticks to the end of the third lap,
        // so two frames end the race, here won (endState 1).
        RaceScreen race = GameHarness.countdown();
        GameHarness.press(Canvas.UP);
        race.tickCount = 1198;
        race.lap = 3;
        race.roadDistance = 1000;
        GameHarness.frames(2);
        assertEquals(1, race.endState);
        // A story race returns to the story map (10) rather than the menu, and the win is counted.
        assertEquals(10, GameHarness.leave(4, 30));
        assertEquals(1, game.raceWon);
        GameHarness.frames(22);
        // FIRE is pressed until stage leaves 1, at most 50 times. After that raceWon is cleared,
        // and the next dialogue is DIALOG_D, whose step count is its length less 2.
        for (int i = 0; i < 50 && game.stage == 1; i++) {
            GameHarness.press(Canvas.FIRE);
        }
        assertEquals(0, game.raceWon);
        assertEquals(GameConfig.DIALOG_D.length - 2, game.maxSteps);
        GameHarness.frames(22);
        pageUntilTheScreenChanges();
        race = GameHarness.countdown();
        assertEquals(1, race.trackType);
        // A rival 1300 past the player is more than the 1200 lead that ends a race at once, so the
        // next frame loses it.
        race.rival3Distance = race.roadDistance + 1300;
        GameHarness.frame();
        assertEquals(2, race.endState);
        assertEquals(10, GameHarness.leave(4, 30));
        assertEquals(1, game.raceLost);
        // A loss leads on to DIALOG_F, and after its pages the story ends at the menu.
        assertEquals(GameConfig.DIALOG_F.length - 2, game.maxSteps);
        GameHarness.frames(22);
        pageUntilTheScreenChanges();
        assertEquals(3, GameHarness.state());
    }

    @Test
    public void carSelectTurnsTheWheelPicksATrackAndRacesARival() throws Exception {
        // Holding LEFT for four frames moves wheelCursor to 1 and wheelIndex to 3. After 30 more
        // frames, reelLengths[0] equals wheelSteps[3] - 1.
        GameHarness.open(2);
        GameHarness.down(Canvas.LEFT);
        GameHarness.frames(4);
        GameHarness.up(Canvas.LEFT);
        assertEquals(1, game.wheelCursor);
        assertEquals(3, game.wheelIndex);
        GameHarness.frames(30);
        assertEquals(game.wheelSteps[3] - 1, game.reelLengths[0]);
        // FIRE leads on to state 10, and back returns to car select (11).
        GameHarness.press(Canvas.FIRE);
        GameHarness.frame();
        assertEquals(10, GameHarness.state());
        GameHarness.command(game.backCommand);
        GameHarness.frame();
        assertEquals(11, GameHarness.state());
        // UP sets stage 3 and two DOWN presses set stage 2. FIRE then races on trackType 1.
        GameHarness.press(Canvas.FIRE);
        GameHarness.frame();
        GameHarness.press(Canvas.UP);
        assertEquals(3, game.stage);
        GameHarness.press(Canvas.DOWN);
        GameHarness.press(Canvas.DOWN);
        assertEquals(2, game.stage);
        GameHarness.press(Canvas.FIRE);
        RaceScreen race = GameHarness.countdown();
        assertEquals(1, race.trackType);
        // The rival drawn is never the car the player picked.
        assertTrue(game.rivalCar != game.wheelCursor);
        // Forcing a loss shows that a race begun from car select returns to the menu, not to the
        // story map.
        race.endState = 2;
        assertEquals(3, GameHarness.leave(4, 30));
    }

    @Test
    public void raceCountsDownStartsSteersAndEndsAfterThreeLaps() throws Exception {
        // A fixed seed makes whatever the game draws from GameCanvas.random repeat, so each run
        // plays the same race.
        GameCanvas.random = new Random(5);
        RaceScreen race = GameHarness.race();
        assertEquals(0, race.raceCountdown);
        // Without UP, one frame leaves roadDistance at 0.
        GameHarness.frame();
        assertEquals(0, race.roadDistance);
        GameHarness.press(Canvas.UP);
        GameHarness.down(Canvas.LEFT);
        GameHarness.frame();
        // A held LEFT sets turnFrame to -3, and its release alone sets it back to 0, with no frame
        // between.
        assertEquals(-3, race.turnFrame);
        GameHarness.up(Canvas.LEFT);
        assertEquals(0, race.turnFrame);
        boolean curved = false;
        boolean passed = false;
        boolean passedBy = false;
        int rank = race.placementRank;
        // For up to 20000 frames the test steers the way race.steer points. It records whether the
        // road curved (roadPhase below 2), whether the player passed a rival (rank fell) and
        // whether the player was passed (rank rose).
        for (int i = 0; i < 20000 && race.endState == 0; i++) {
            rank = race.placementRank;
            if (race.steer != 0) {
                GameHarness.press(race.steer > 0 ? Canvas.RIGHT : Canvas.LEFT);
            }
            GameHarness.frame();
            curved |= race.roadPhase < 2;
            passed |= race.placementRank < rank;
            passedBy |= race.placementRank > rank;
        }
        assertTrue(curved && passed && passedBy);
        assertEquals(3, race.lap);
        // rank holds the placement from the frame before the end, so first place there means a win
        // (1) and any other place a loss (2).
        assertEquals(rank == 1 ? 1 : 2, race.endState);
        assertEquals(3, GameHarness.leave(4, 30));
    }

    @Test
    public void menuKeyPausesAndQuitAsksBeforeLeaving() throws Exception {
        RaceScreen race = GameHarness.race();
        // FIRE does not open the pause menu. menuCommand opens it after a frame, and backCommand
        // closes it at once.
        GameHarness.press(Canvas.FIRE);
        assertEquals(0, race.menuMode);
        GameHarness.command(game.menuCommand);
        GameHarness.frame();
        assertEquals(1, race.menuMode);
        GameHarness.command(game.backCommand);
        assertEquals(0, race.menuMode);
        GameHarness.command(game.menuCommand);
        // The fifth pause entry leads to raceState 46, and FIRE returns the race to 41.
        for (int i = 0; i < 4; i++) {
            GameHarness.press(Canvas.DOWN);
        }
        GameHarness.press(Canvas.FIRE);
        GameHarness.frame();
        assertEquals(46, GameHarness.raceState());
        GameHarness.press(Canvas.FIRE);
        GameHarness.frames(2);
        assertEquals(41, GameHarness.raceState());
        // OK, LEFT and OK then leave for the menu. runLoop restarts the game's own thread, and a
        // tickCounter that moves between the two sleeps shows the loop still runs after the quit.
        GameHarness.command(game.okCommand);
        GameHarness.frame();
        GameHarness.press(Canvas.LEFT);
        GameHarness.command(game.okCommand);
        GameHarness.runLoop();
        Thread.sleep(400);
        int tick = GameCanvas.tickCounter;
        Thread.sleep(300);
        assertEquals(3, GameHarness.state());
        assertTrue(GameCanvas.tickCounter != tick);
    }

    @Test
    public void helpPagesAndReturnsToWhereItWasOpened() throws Exception {
        GameHarness.open(3);
        // Six DOWN presses stop at helpPage 4, and one UP goes back a page.
        for (int i = 0; i < 6; i++) {
            GameHarness.press(Canvas.DOWN);
        }
        assertEquals(4, game.helpPage);
        GameHarness.press(Canvas.UP);
        assertEquals(3, game.helpPage);
        // Help opened from the menu returns to the menu on OK.
        GameHarness.command(game.okCommand);
        GameHarness.frame();
        assertEquals(3, GameHarness.state());
        RaceScreen race = GameHarness.race();
        // In the pause menu the second entry opens help (5). Back returns to the race (4) with its
        // pause menu still open.
        GameHarness.command(game.menuCommand);
        GameHarness.press(Canvas.DOWN);
        GameHarness.press(Canvas.FIRE);
        GameHarness.frames(2);
        assertEquals(5, GameHarness.state());
        GameHarness.command(game.backCommand);
        GameHarness.frame();
        assertEquals(4, GameHarness.state());
        assertEquals(1, race.menuMode);
    }

    @Test
    public void creditsScrollUpAndWrapRound() throws Exception {
        GameHarness.open(4);
        // textY[0] falls by one each frame, so textY[0] + 16 frames take it to -16. The next frame
        // wraps it round to 350.
        GameHarness.frames(game.textY[0] + 16);
        assertEquals(-16, game.textY[0]);
        GameHarness.frame();
        assertEquals(350, game.textY[0]);
        GameHarness.command(game.okCommand);
        GameHarness.frame();
        assertEquals(3, GameHarness.state());
    }

    @Test
    public void soundOptionIsSavedReadAtTheNextStartAndBackDiscardsIt() throws Exception {
        // RIGHT then OK turns sound off. LEFT then back leaves soundSetting at 1, so the change is
        // discarded.
        GameHarness.open(5);
        GameHarness.press(Canvas.RIGHT);
        GameHarness.command(game.okCommand);
        assertFalse(game.soundOn);
        GameHarness.open(5);
        GameHarness.press(Canvas.LEFT);
        GameHarness.command(game.backCommand);
        assertEquals(1, game.soundSetting);
        // soundOn is set against the saved value before state 1 is run. State 1 resets soundOn
        // from the store, so here it is off again.
        game.soundOn = true;
        GameHarness.go(1);
        assertFalse(game.soundOn);
        // LEFT and OK save sound on, and state 1 then turns soundOn back on from the store.
        GameHarness.open(5);
        GameHarness.press(Canvas.LEFT);
        GameHarness.command(game.okCommand);
        game.soundOn = false;
        GameHarness.go(1);
        assertTrue(game.soundOn);
    }

    @Test
    public void musicPlaysOnTheMapAndInTheRaceButNotPausedOrWhenOff() throws Exception {
        // Errors printed while the story map opens are captured, and System.err is restored even
        // if open throws. If the MIDI device could not be had, the assertion fails and prints
        // them.
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(errors, true));
        try {
            GameHarness.open(1);
        } finally {
            System.setErr(err);
        }
        assertFalse(errors.toString(), errors.toString().contains("MidiUnavailableException"));
        // The story map starts its music. The race replaces it with another SoundPlayer that also
        // starts, and opening the pause menu stops it.
        SoundPlayer mapMusic = game.soundPlayer;
        assertEquals(Player.STARTED, mapMusic.player.getState());
        GameHarness.race();
        assertTrue(game.soundPlayer != mapMusic);
        assertEquals(Player.STARTED, game.soundPlayer.player.getState());
        GameHarness.command(game.menuCommand);
        GameHarness.frame();
        assertTrue(game.soundPlayer.player.getState() != Player.STARTED);
        // With sound turned off, car select plays nothing. The last steps turn sound on again,
        // because the saved option is shared with the other tests.
        GameHarness.open(5);
        GameHarness.press(Canvas.RIGHT);
        GameHarness.command(game.okCommand);
        GameHarness.open(2);
        assertTrue(game.soundPlayer.player.getState() != Player.STARTED);
        GameHarness.open(5);
        GameHarness.press(Canvas.LEFT);
        GameHarness.command(game.okCommand);
    }

    @Test
    public void hidingTheGameFallsBackOrPausesAndTheLoopGoesOn() throws Exception {
        // With the loop running, hiding and then showing car select drops it back to the menu (3),
        // and tickCounter still moves.
        GameHarness.open(2);
        GameHarness.runLoop();
        game.hideNotify();
        Thread.sleep(1000);
        game.showNotify();
        Thread.sleep(500);
        assertEquals(3, GameHarness.state());
        int tick = GameCanvas.tickCounter;
        Thread.sleep(500);
        assertTrue(GameCanvas.tickCounter != tick);
        // race() stops the loop again. UP and a held RIGHT set steerLeft to 1 after one frame.
        RaceScreen race = GameHarness.race();
        GameHarness.press(Canvas.UP);
        GameHarness.down(Canvas.RIGHT);
        GameHarness.frame();
        assertEquals(1, race.steerLeft);
        // Hiding a running race pauses it (menuMode 1) and clears the held steer. OK resumes it,
        // and the loop moves the car on.
        GameHarness.runLoop();
        game.hideNotify();
        Thread.sleep(1000);
        game.showNotify();
        Thread.sleep(500);
        assertEquals(1, race.menuMode);
        assertEquals(0, race.steerLeft);
        GameHarness.up(Canvas.RIGHT);
        GameHarness.command(game.okCommand);
        int distance = race.roadDistance;
        Thread.sleep(500);
        assertEquals(0, race.menuMode);
        assertTrue(race.roadDistance > distance);
    }

    /** Presses FIRE through the dialogue until the story map gives way to another screen. */
    private void pageUntilTheScreenChanges() throws Exception {
        // The loop stops after at most 50 presses, each followed by a frame, so a screen that
        // never changes ends it instead of hanging the test.
        for (int i = 0; i < 50 && GameHarness.state() == 10; i++) {
            GameHarness.press(Canvas.FIRE);
            GameHarness.frame();
        }
    }
}
