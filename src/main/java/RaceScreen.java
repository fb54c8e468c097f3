/*
 * Runs the racing part of the game as a small state machine keyed by integers and owned by a
 * GameCanvas. enterState applies a requested nextState once and runs that state's setup.
 * processUpdate runs one tick of the current state, paintState draws it, and handleKey,
 * handleKeyRelease and commandAction route input, mostly through the shared static
 * GameCanvas.keyAction code. State 40 loads images and animates a loading screen, 41 is the race,
 * 46 is a quit dialog, and 43, 44 and 45 hold little logic. In the race each tick moves the
 * countdown, scenery, road curve, rival distances, clock digits and placement, and paintGame
 * layers everything from sky to banners. Any nextState below 40 is returned by processUpdate as a
 * request to leave, and nextState is then parked at 41.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps all its state in instance fields, many of them public and read by the paint methods. It
 * reaches GameCanvas both through the game reference and through the statics keyAction,
 * tickCounter, inGame and random.
 */
public final class RaceScreen
{
    /**
     * Owner canvas. It supplies the image loader, the sound player, the soft-key commands and the
     * shared images ctImage, tireImage, ptImage, wordDtImage and wordImage. It also holds the mode
     * flags read here: storyMode, quickRace, stage, rivalCar and wheelCursor.
     */
    GameCanvas game;
    /**
     * Byte countdown for states 43 and 44. Only a positive value counts down and then requests
     * state 45. prepareIntro and prepareOutro set it to 0, where it stays put.
     */
    public byte delayTicks;
    /**
     * Requested state. enterState acts on it when it differs from currentState. processUpdate
     * returns any value below 40 to its caller and then resets this field to 41.
     */
    public int nextState;
    /**
     * Starts at -1, so the first enterState call always sees a change and runs the setup for state
     * 40.
     */
    private int currentState;
    /**
     * Loading ticks left. loadAssets sets it to 50, and updateLoading counts it down before asking
     * for state 41.
     */
    public int loadTimer;
    /**
     * Eight roadside images taken from SCENE_IMAGES[7..14]. paintRoadsideObjects draws the odd
     * indices when lanePattern1[0] is 0 and the even ones when lanePattern0[0] is 0. Higher
     * indices are anchored to road rows nearer the horizon, from row 9 for index 0 to row 42 for
     * index 7.
     */
    public Image[] sideImages = new Image[8];
    public Image skyImage;
    public Image horizonImage;
    /**
     * Ten slots. loadAssets fills 0, 4 and 5 on every track, and 2 and 3 only on trackType 0. Slot
     * 0 is the skyline strip, which paintBackground draws three times, 176 px apart.
     */
    public Image[] roadImages = new Image[10];
    public Image[] bonusImages = new Image[2];
    /**
     * Read as a strip of ten frames, each width / 10 wide. paintCar shows one frame of it under
     * the car, with the frame picked by bobOffset and turnFrame.
     */
    public Image shadowImage;
    public Image cloudImage;
    /**
     * paintDash reads it through windows half its width (width >> 1), once as a fixed part and
     * once as a bar that shrinks with steerAnimTimer.
     */
    public Image dashImage;
    /**
     * 0, 1 or 2, set from game.stage 1, 2 or 3. It picks the stage table, the scenery images, the
     * portrait frame in story mode and the speed range that updateOpponents rerolls for the lead
     * rival.
     */
    public int trackType;
    /**
     * Player car strip, read as five frames of width / 5. turnFrame picks the visible frame.
     */
    public Image carImage;
    /**
     * Lead rival sprite at five sizes. paintOpponents uses index 5 - slot, so index 0 is the
     * nearest and largest view.
     */
    public Image[] carBodyImages = new Image[5];
    /**
     * Drawn above the lead rival's body in every slot. Rivals 2 and 3 get no label.
     */
    public Image carLabelImage;
    /**
     * Sheet of ten digit columns (width / 10 each) in two rows. paintHud picks a column by
     * shifting the image left and picks the lower row by shifting it up by height >> 1.
     */
    public Image digitImage;
    /**
     * Drawn only on trackType 2, at an x moved by steer and sceneOffset.
     */
    public Image signImage;
    /**
     * Two extra backdrop images, loaded and drawn only on trackType 2.
     */
    public Image[] rivalImages = new Image[2];
    /**
     * Drawn on trackType 1 with x moved by 2 * steer, twice as far as cityMidImage, which moves by
     * steer.
     */
    public Image cityBackImage;
    public Image cityMidImage;
    /**
     * Sprites for the second and third rivals at five sizes, indexed like carBodyImages. They are
     * loaded from SPRITE_NAMES[24..28] on every track.
     */
    public Image[] brakeImages = new Image[5];
    /**
     * Start banner. paintCountdown also fills a coloured 26x8 box inside it.
     */
    public Image beginningImage;
    /**
     * Two halves side by side. paintEndBanner shows the left half for endState 1 and the right
     * half for 2.
     */
    public Image wordImage;
    /**
     * Scenery shift that grows by 1 per tick in roadPhase 0 and falls by 1 in roadPhase 1. It is
     * added to the x of the sign, city, hill and backdrop images.
     */
    public int sceneOffset;
    public int unusedDelay;
    public int unusedFrames;
    /**
     * Drift offsets. Indices 0 to 2 move three copies of roadImages[4] right by 1 px a tick, and
     * index 3 moves the cloud left by 2 px. updateBackground wraps each one.
     */
    public int[] bgOffsets = new int[4];
    /**
     * 0 while racing and 1 while the pause menu shows. updateRace does its work only while this is
     * below 2.
     */
    int menuMode;
    /**
     * Pause menu cursor, 0 to 3, moved by keyAction 2 and 8 while the menu is open.
     */
    int menuIndex;
    /**
     * Select presses since the menu was last reset. The first press opens the menu, and a count
     * above 1 acts on menuIndex.
     */
    int confirmCount;
    /**
     * Quit dialog choice. true highlights the left box and lets select set game.menuIndex to 1 and
     * ask for state 3.
     */
    boolean quitPending;
    int pendingCount;
    /**
     * Half-lengths of lanePattern0..7. Each pattern has 2 * shuffleCounts[k] entries, so
     * advanceShuffle swaps its first half with its second. For lanePattern0 that is 9 of 18
     * entries.
     */
    int[] shuffleCounts = {
        9, 8, 7, 6, 5, 4, 3, 2
    };
    /**
     * Ticks between stripe swaps. advanceShuffle acts only while this is below 5, so the start
     * value 5 holds the stripes still. Acceleration lowers it to 1, which means a swap on every
     * tick.
     */
    int shuffleInterval;
    /**
     * Frame of game.ptImage shown in story mode, indexed by trackType. Each frame is 21 px wide.
     */
    int[] portraitByTrack = {
        1, 2, 3
    };
    /**
     * Indexed by game.rivalCar 0..3, picked the same way as portraitByTrack.
     */
    int[] portraitByCar = {
        0, 3, 2, 1
    };
    /**
     * Colour flags for road rows 0 to 8. Every lanePattern array starts as a run of one value
     * followed by an equal run of the other. paintRoad reads only the first half, so the whole
     * band shows one colour until advanceShuffle swaps the halves.
     */
    public int[] lanePattern0;
    /**
     * Rows 9 to 16. It starts with 1s, the opposite of lanePattern0, so neighbouring bands
     * alternate colour.
     */
    public int[] lanePattern1;
    /**
     * Rows 17 to 23, starting with 0s.
     */
    public int[] lanePattern2;
    /**
     * Rows 24 to 29, starting with 1s.
     */
    public int[] lanePattern3;
    /**
     * Rows 30 to 34, starting with 0s.
     */
    public int[] lanePattern4;
    /**
     * Rows 35 to 38, starting with 1s.
     */
    public int[] lanePattern5;
    /**
     * Rows 39 to 41, starting with 0s.
     */
    public int[] lanePattern6;
    /**
     * Rows 42 and 43, starting with 1s.
     */
    public int[] lanePattern7;
    /**
     * Half-widths of the 45 road rows, from the bottom (88) toward the horizon (1), in steps of 2
     * except the last. The constructor divides each by 6 to make segmentBaseOffsets.
     */
    public int[] perspectiveTable;
    /**
     * Per-row x shift used by paintRoad, paintRoadsideObjects and paintOpponents. paintRoad
     * rebuilds it as segmentBaseOffsets[i] * steer plus the adjustment from updateSegmentOffsets,
     * but only while countdownTimer is 0.
     */
    public int[] segmentOffsets;
    /**
     * perspectiveTable / 6 with integer division. Row 0 gives 14, row 22 (44) gives 7, and rows 42
     * to 44 give 0. Near rows therefore swing widely with steer and the farthest do not move.
     */
    public int[] segmentBaseOffsets;
    /**
     * Ticks since the last stripe swap. advanceShuffle resets it once it reaches shuffleInterval.
     */
    public int shuffleCounter;
    /**
     * Lateral bend, -12 to 12. The steering keys and the curves move it one step at a time. It
     * scales segmentOffsets and the parallax x positions, and picks the side paintOpponents
     * anchors to.
     */
    public int steer;
    /**
     * Held-key flag for keyAction 4. While it is 1, handleRaceKey ignores a press of keyAction 6,
     * and the reverse holds for steerLeft.
     */
    public int steerRight;
    public int steerLeft;
    /**
     * Set when the race starts and when a steering key is released. It is cleared while steering
     * and at full lock. While it is 1 in gameMode 10, updateRace raises speedLevel each tick.
     */
    public int accelerating;
    public int frameIndex;
    /**
     * Set to 10 by the constructor. Acceleration in updateRace happens only in mode 10.
     */
    public int gameMode;
    /**
     * 1 to 5. It rises by one per accelerating tick while shuffleInterval falls. updateSpeedLevel
     * acts on levels 4 and 5 during curves.
     */
    public int speedLevel;
    /**
     * Position inside the current curve, 0 to roadLength. Phase 0 counts it down from roadLength
     * and phase 1 counts it up from 0.
     */
    public int roadPosition;
    /**
     * Curve length in counted ticks, taken from the middle column of the stage table.
     */
    public int roadLength;
    /**
     * Extra x shift for the ten farthest road rows. Index 0 goes with row 43 and index 9 with row
     * 34. updateTrackSegments builds it up over a curve and zeroes it when the curve ends.
     */
    public int segmentShifts[] = new int[10];
    /**
     * While above 0, paintRoad keeps the last segmentOffsets, and updateTrackSegments and the
     * tickCount step in updateTrackStage pause. updateSpeedLevel sets it to 2, and
     * decrementCountdown lowers it each tick.
     */
    public int countdownTimer;
    public int carIndex;
    public int ladderSteps[] = {
        0, 12, 24, 36, 48, 60, 72, 84, 96, 108
    };
    /**
     * Six-digit race clock drawn by paintHud, with index 0 as the fastest digit. updateDigits
     * steps it once per race tick.
     */
    public int[] placardDigits = {
        0, 0, 0, 0, 0, 0
    };
    /**
     * 0 or 1 during a curve, the two values bending the road opposite ways, and 2 on the straight.
     * updateTrackStage starts curves and updateTrackSegments ends them.
     */
    public int roadPhase;
    /**
     * Loading animation frames. tireFrame cycles 0, 1, 2 and stripeFrame cycles 0, 1, one step per
     * loading tick.
     */
    public int tireFrame;
    public int stripeFrame;
    /**
     * Toggled every racing tick by updateCarBob. bobOffset switches between 0 and -36 and moves
     * the shadow strip. bobDelta switches between 0 and -2, lifts the car and picks the ct frame.
     */
    public int bobOffset;
    public int bobDelta;
    /**
     * 0 or a negative frame step for carImage. -3 shows frame 3 of the strip, because paintCar
     * shifts the image left by turnFrame frames.
     */
    public int turnFrame;
    public int idleCounter;
    public int extraCounter;
    /**
     * Pixels the car and its shadow drop while turning, 2 or 4. It is cleared when the steering
     * key is released.
     */
    public int tiltOffset;
    /**
     * Alternates between 6 and 15 each racing tick. paintDash adds it to the gauge clip, so the
     * gauge jitters.
     */
    public int wheelSwing;
    public int unusedScore;
    /**
     * Moves in steps of 3. advanceRace maps 0-3 to roadSpeed 6, 6-9 to 5, 12-15 to 4, 18-21 to 3
     * and 24-27 to 2. Steering raises it and releasing the key sets it to 0. Its start value 36
     * lies outside every range, so roadSpeed keeps its default 0 until the race starts.
     */
    public int steerAnimTimer;
    /**
     * Skyline scroll. It moves with sceneOffset during curves and updateBackground wraps it to 0
     * at plus or minus 176.
     */
    public int scrollOffset;
    /**
     * Set to 1 by the first keyAction 2 after the countdown, outside the menu. Steering, the car
     * bob, stage timing and the player's distance all wait for it.
     */
    public int raceStarted;
    public int unusedTimer;
    public int startSpeed;
    public int trafficCount;
    /**
     * Counted ticks per lap, 20 * 60 = 1200.
     */
    public int totalTicks;
    /**
     * Counted ticks in the current lap. updateTrackStage compares it with the stage table.
     */
    public int tickCount;
    /**
     * Lead rival's distance, on the same scale as roadDistance. opponentSpeed is added to it every
     * race tick.
     */
    public int opponentDistance;
    public int opponentSpeed;
    /**
     * One flag each for the lead rival, rival 2 and rival 3. A flag is 1 while that rival's gap to
     * the player is negative, and updatePlacement counts the 1s.
     */
    public int passedRivals[] = {
        0, 0, 0
    };
    /**
     * 1 while the lead rival's gap is within 0..25. rivalSlot then runs from 1 (far) to 5 (near)
     * and chooses its size and road row.
     */
    public int rivalVisible;
    public int rivalSlot;
    public int rival2Visible;
    /**
     * Starts 400 behind and moves only once opponentDistance passes 30. Rival 3 starts the same
     * way but waits for 60.
     */
    public int rival2Distance;
    public int rival2Speed;
    public int spareTimer;
    public int rival2Slot;
    public int rival3Visible;
    public int rival3Distance;
    public int rival3Speed;
    public int pickedCarIndex;
    public int rival3Slot;
    /**
     * Player distance. It grows by roadSpeed each race tick once raceStarted is 1.
     */
    public int roadDistance;
    /**
     * Player step per tick, 2 to 6, chosen from steerAnimTimer by advanceRace.
     */
    public int roadSpeed;
    public int unusedStep;
    /**
     * Start countdown, 50 ticks from loadAssets. paintCountdown maps its value to the red, yellow
     * and green light.
     */
    public int raceCountdown;
    /**
     * Current lap, 1 to 3, shown in the HUD.
     */
    public int lap;
    /**
     * 1 to 4, computed as 4 minus the number of rivals passed.
     */
    public int placementRank;
    /**
     * Track 0 curve schedule, stored as (tick, length, phase) triples and closed by a zero triple.
     * The first triple starts a phase 1 curve of length 150 at counted tick 100.
     */
    public int stageTableA[] = {
        100, 150, 1, 300, 60, 0, 400, 150, 0, 
        600, 60, 0, 700, 150, 1, 900, 60, 1, 
        1040, 150, 0, 0, 0, 0
    };
    /**
     * The same layout for trackType 1. Its first curve is phase 1, length 120, at tick 100.
     */
    public int stageTableB[] = {
        100, 120, 1, 250, 60, 1, 350, 60, 1, 450, 
        150, 0, 750, 150, 1, 950, 60, 0, 1050, 60, 
        0, 0, 0, 0
    };
    /**
     * The same layout for trackType 2.
     */
    public int stageTableC[] = {
        100, 120, 1, 250, 120, 0, 380, 120, 0, 510, 
        150, 1, 700, 150, 0, 900, 120, 1, 1020, 150, 
        0, 0, 0, 0
    };
    /**
     * Offset of the next triple. It steps by 3 and is reset to 0 at each new lap.
     */
    public int stageIndex;
    /**
     * 0 while racing, 1 won, 2 lost. Once set, steering input is ignored and paintEndBanner shows
     * the result.
     */
    public int endState;
    /**
     * Ticks the end banner shows before the screen leaves, 20 from loadAssets.
     */
    public int endTimer;

    /**
     * Sets the fixed tables and start values only. Images are loaded later, by loadAssets, when
     * state 40 is entered.
     */
    public RaceScreen(GameCanvas game)
    {
        this.lanePattern0 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        this.lanePattern1 = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0};
        this.lanePattern2 = new int[]{0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1};
        this.lanePattern3 = new int[]{1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0};
        this.lanePattern4 = new int[]{0, 0, 0, 0, 0, 1, 1, 1, 1, 1};
        this.lanePattern5 = new int[]{1, 1, 1, 1, 0, 0, 0, 0};
        this.lanePattern6 = new int[]{0, 0, 0, 1, 1, 1};
        this.lanePattern7 = new int[]{1, 1, 0, 0};
        this.perspectiveTable = new int[]{88, 86, 84, 82, 80, 78, 76, 74, 72, 70, 68, 66, 64, 62, 60, 58, 56, 54, 52, 50, 48, 46, 44, 42, 40, 38, 36, 34, 32, 30, 28, 26, 24, 22, 20, 18, 16, 14, 12, 10, 8, 6, 4, 2, 1};
        this.segmentOffsets = new int[45];
        this.segmentBaseOffsets = new int[45];
        this.game = game;
        this.startSpeed = 6;
        this.totalTicks = 20 * 60;
        this.menuMode = 0;
        this.menuIndex = 0;
        this.wheelSwing = 6;
        this.currentState = -1;
        // Because currentState is -1, the first enterState call runs loadAssets.
        this.nextState = 40;
        // Example: row 0 gives 88 / 6 = 14, so at steer 12 the nearest row shifts 168 px before
        // updateSegmentOffsets adds its part.
        for (int i = 0; i < 45; i++)
            this.segmentBaseOffsets[i] = (this.perspectiveTable[i] / 6);
        // 5 keeps advanceShuffle idle, so the stripes stand still until the car accelerates.
        this.shuffleInterval = 5;
        this.gameMode = 10;
        this.speedLevel = 1;
        this.raceStarted = 0;
        // 36 matches no roadSpeed range in advanceRace, so roadSpeed stays at its default until
        // the start sets this to 0.
        this.steerAnimTimer = 36;
    }

    /**
     * Runs the setup of nextState once and then makes it current. Setup runs only on a change, so
     * this can be called every frame without rerunning it.
     */
    public void enterState()
    {
        if (this.nextState == this.currentState)
            return;
        // Restarts the shared GameCanvas.tickCounter on every real transition.
        GameCanvas.tickCounter = 0;
        switch (this.nextState)
        {
        // States without setup, such as 42 or any state below 40, just become current.
        default:
            this.currentState = this.nextState;
            return;
        case 40:
            loadAssets();
            this.currentState = this.nextState;
            return;
        case 41:
            releaseGameData();
            this.currentState = this.nextState;
            return;
        case 43:
            prepareIntro();
            this.currentState = this.nextState;
            return;
        case 44:
            prepareOutro();
            this.currentState = this.nextState;
            return;
        case 45:
            onEndEnter();
            this.currentState = this.nextState;
            return;
        case 46:
        }
        // Case 46 leaves the switch and falls to here, so only state 46 reaches prepareQuitDialog.
        prepareQuitDialog();
        this.currentState = this.nextState;
    }

    /**
     * Runs one tick of the current state. It returns -1 to stay, or a value the caller acts on: 2
     * from state 45, or a nextState below 40.
     */
    public int processUpdate()
    {
        int i = -1;
        switch (this.currentState)
        {
        default:
            break;
        case 40:
            i = updateLoading();
            break;
        case 41:
            i = updateRace();
            break;
        case 43:
            i = tickIntroDelay();
            break;
        case 44:
            i = tickOutroDelay();
            break;
        case 45:
            // endGameResult returns 2, which is passed up. A 41 would instead be queued as
            // nextState and the tick would report -1.
            i = endGameResult();
            if (i == 41)
            {
                this.nextState = i;
                i = -1;
            }
            break;
        case 46:
            i = updateQuitDialog();
        }
        // A nextState below 40 asks to leave. It overrides this tick's result, and nextState is
        // parked at 41 in its place.
        if (this.nextState < 40)
        {
            i = this.nextState;
            this.nextState = 41;
        }
        return i;
    }

    /**
     * Draws the current state. 42 and unknown states draw nothing, and case 46 falls out of the
     * switch to paintQuitDialog.
     */
    public void paintState(Graphics paramGraphics)
    {
        switch (this.currentState)
        {
        case 42:
        default:
            return;
        case 40:
            paintLoading(paramGraphics);
            return;
        case 41:
            paintGame(paramGraphics);
            return;
        case 43:
            paintIntro(paramGraphics);
            return;
        case 44:
            paintOutro(paramGraphics);
            return;
        case 45:
            paintBlank(paramGraphics);
            return;
        case 46:
        }
        paintQuitDialog(paramGraphics);
    }

    /**
     * Maps soft-key commands onto keyAction codes and reuses the key handlers. Menu and ok become
     * 10 and back becomes 3, and this happens only in the race state and the quit dialog.
     */
    public void commandAction(Command paramCommand, Displayable paramDisplayable)
    {
        if (this.currentState == 41)
        {
            // menuCommand and okCommand both map to 10. The first press opens the pause menu and a
            // later one picks the highlighted item.
            if (paramCommand == this.game.menuCommand)
            {
                GameCanvas.keyAction = 10;
                handleRaceKey();
            }
            if (paramCommand == this.game.okCommand)
            {
                GameCanvas.keyAction = 10;
                handleRaceKey();
            }
            if (paramCommand == this.game.backCommand)
            {
                GameCanvas.keyAction = 3;
                handleRaceKey();
            }
        }
        else if (this.currentState == 46)
        {
            if (paramCommand == this.game.okCommand)
            {
                GameCanvas.keyAction = 10;
                handleQuitAction();
            }
            if (paramCommand == this.game.backCommand)
            {
                GameCanvas.keyAction = 3;
                handleQuitAction();
            }
        }
    }

    /**
     * Routes a key press, whose code is already in GameCanvas.keyAction, to the current state's
     * handler. Case 46 falls through to handleQuitAction.
     */
    public void handleKey()
    {
        switch (this.currentState)
        {
        case 42:
        default:
            return;
        case 40:
            onLoadKey();
            return;
        case 41:
            handleRaceKey();
            return;
        case 43:
            onIntroKey();
            return;
        case 44:
            onOutroKey();
            return;
        case 45:
            onBlankKey();
            return;
        case 46:
        }
        handleQuitAction();
    }

    /**
     * Key-release counterpart of handleKey. State 45 falls through to onBlankLeave, while 46 and
     * 42 ignore releases.
     */
    public void handleKeyRelease()
    {
        switch (this.currentState)
        {
        case 42:
        default:
            return;
        case 40:
            onLoadLeave();
            return;
        case 41:
            handleRaceKeyRelease();
            return;
        case 43:
            onIntroLeave();
            return;
        case 44:
            onOutroLeave();
            return;
        case 45:
        }
        onBlankLeave();
    }

    /**
     * Runs on entry to race state 41. Clearing sound and soundRequest makes updateRace build a
     * new SoundPlayer on its next tick.
     */
    public void releaseGameData()
    {
        // Drops the references to images from earlier screens so they can be collected before the
        // race runs.
        this.game.mapImage = null;
        this.game.map4Image = null;
        this.game.map2Image = null;
        this.game.map3Image = null;
        for (int i = 0; i < 3; i++)
            this.game.mapImages[i] = null;
        this.game.map1Image = null;
        this.game.dhkImage = null;
        // game.soundPlayer must be non-null here, because close() on a null reference throws
        // NullPointerException.
        this.game.soundPlayer.close();
        this.game.soundPlayer = null;
        this.game.soundRequest = 0;
    }

    /**
     * One race tick. It always returns -1; leaving the race goes through nextState.
     */
    private int updateRace()
    {
        // Skips the whole tick when menuMode is 2 or more.
        if (this.menuMode < 2)
        {
            // A null player or soundRequest 0, as left by releaseGameData, means the music was
            // torn down. A new SoundPlayer(2) is then built and rewound, and soundRequest 2 marks
            // it as loaded but not looping.
            if ((this.game.soundPlayer == null) || (this.game.soundRequest == 0))
            {
                this.game.soundPlayer = new SoundPlayer(2);
                this.game.soundPlayer.rewind();
                this.game.soundRequest = 2;
            }
            // Paused. The soft keys become back and ok on every tick. Looping music is stopped
            // once, by moving soundRequest from 1 to 2.
            if (this.menuMode == 1)
            {
                this.game.removeAllCommands();
                this.game.addCommand(this.game.backCommand);
                this.game.addCommand(this.game.okCommand);
                if ((this.game.soundOn) && (this.game.soundRequest == 1))
                {
                    this.game.soundPlayer.stop();
                    this.game.soundRequest = 2;
                }
            }
            else
            {
                // Racing. The soft key becomes menu, and when sound is on the loop starts once per
                // resume. soundRequest 1 keeps it from restarting on every tick.
                this.game.removeAllCommands();
                this.game.addCommand(this.game.menuCommand);
                if ((this.game.soundOn) && (this.game.soundRequest != 1))
                {
                    this.game.soundPlayer.playLooped(1000);
                    this.game.soundRequest = 1;
                }
                // These two calls run during the start countdown too, so the backdrop drifts while
                // the lights show.
                decrementRaceCountdown();
                updateBackground();
                if (this.raceCountdown == 0)
                {
                    // Order matters below. updateCarBob may arm countdownTimer before
                    // decrementCountdown lowers it and updateTrackSegments tests it.
                    // updateOpponents sets slots and passedRivals from last tick's distances
                    // before advanceRace moves everyone. updatePlacement reads those flags.
                    // checkEndConditions runs last, so an endState set by updateTrackStage this
                    // tick is seen at once.
                    if (this.raceStarted == 1)
                    {
                        updateCarBob();
                        updateTrackStage();
                    }
                    advanceShuffle();
                    decrementCountdown();
                    updateTrackSegments();
                    updateOpponents();
                    advanceRace();
                    updateDigits();
                    updatePlacement();
                    checkEndConditions();
                }
                // Holding right steers one more step each tick, up to 12, on top of the step from
                // the key press. Only roadPhase 0 below two thirds of roadLength gives frame -4
                // with a 4 px drop, and every other case gives -3 with 2 px. Example: roadLength
                // 150 and roadPosition 80 is below 100, so frame -4 is used. That is the part of a
                // phase 0 curve where updateTrackSegments pulls steer down.
                if ((this.steerRight == 1) && (this.raceStarted == 1))
                {
                    if (this.steer < 12)
                        this.steer = (1 + this.steer);
                    if (this.roadPhase == 0)
                    {
                        if (this.roadPosition < this.roadLength / 3 * 2)
                        {
                            this.turnFrame = -4;
                            this.tiltOffset = 4;
                        }
                        else
                        {
                            this.turnFrame = -3;
                            this.tiltOffset = 2;
                        }
                    }
                    else if (this.roadPosition > this.roadLength / 3)
                    {
                        this.turnFrame = -3;
                        this.tiltOffset = 2;
                    }
                    else
                    {
                        this.turnFrame = -3;
                        this.tiltOffset = 2;
                    }
                    // Each held tick adds 3 until the timer reaches 18, which advanceRace turns
                    // into roadSpeed 3, so steering slows the car.
                    if (this.steerAnimTimer < 18)
                        this.steerAnimTimer = (3 + this.steerAnimTimer);
                }
                // Mirror of the right branch. In roadPhase 1 past the first third of roadLength it
                // uses frame -2 with a 4 px drop, and otherwise frame -1 with 2 px. Example:
                // roadLength 150 and roadPosition 60 is above 50, so frame -2 is used. That
                // matches the part of a phase 1 curve where steer is pushed up.
                if ((this.steerLeft == 1) && (this.raceStarted == 1))
                {
                    if (this.steer > -12)
                        this.steer = (-1 + this.steer);
                    if (this.roadPhase == 1)
                    {
                        if (this.roadPosition > this.roadLength / 3)
                        {
                            this.turnFrame = -2;
                            this.tiltOffset = 4;
                        }
                        else
                        {
                            this.turnFrame = -1;
                            this.tiltOffset = 2;
                        }
                    }
                    else if (this.roadPosition < this.roadLength / 3 * 2)
                    {
                        this.turnFrame = -1;
                        this.tiltOffset = 2;
                    }
                    else
                    {
                        this.turnFrame = -1;
                        this.tiltOffset = 2;
                    }
                    if (this.steerAnimTimer < 18)
                        this.steerAnimTimer = (3 + this.steerAnimTimer);
                }
                // Each accelerating tick lowers shuffleInterval by 1 and raises speedLevel by 1
                // while the interval is above 1. Starting from 5 and 1, the pairs become (4,2),
                // (3,3), (2,4) and (1,5), after which both hold. Each raise calls
                // updateSpeedLevel.
                if ((this.accelerating == 1) && (this.gameMode == 10))
                {
                    if (this.shuffleInterval > 1)
                    {
                        this.shuffleInterval = (-1 + this.shuffleInterval);
                        this.speedLevel = (1 + this.speedLevel);
                        updateSpeedLevel();
                    }
                    // Guard that holds speedLevel at 5 with the interval at 1.
                    if (this.speedLevel >= 6)
                    {
                        this.shuffleInterval = 1;
                        this.speedLevel = 5;
                        updateSpeedLevel();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Draws the race screen from back to front. Each later layer covers the earlier ones, so the
     * car, HUD and banners stay on top of the road.
     */
    public void paintGame(Graphics paramGraphics)
    {
        // Clears the 176 x 182 play area to black before the layers go on.
        paramGraphics.setClip(0, 0, 176, 182);
        paramGraphics.setColor(0);
        paramGraphics.fillRect(0, 0, 176, 182);
        paintBackground(paramGraphics);
        paintRoad(paramGraphics);
        paintRoadsideObjects(paramGraphics);
        paintOpponents(paramGraphics);
        paintCar(paramGraphics);
        paintDash(paramGraphics);
        paintHud(paramGraphics);
        paintCountdown(paramGraphics);
        paintEndBanner(paramGraphics);
        // Pause menu overlay. The cursor steps 26 px per item from y 42, and each item shows the
        // 14 px row of wordImage chosen by GameConfig.PAUSE_WORD_ROWS.
        if (this.menuMode == 1)
        {
            paramGraphics.setClip(55, 42 + this.menuIndex * 26, 81, 18);
            paramGraphics.drawImage(this.game.wordDtImage, 55, 42 + this.menuIndex * 26, 0);
            paramGraphics.setClip(59, 44, 68, 14);
            paramGraphics.drawImage(this.game.wordImage, 59, 44 - 14 * GameConfig.PAUSE_WORD_ROWS[0], 0);
            paramGraphics.setClip(59, 70, 68, 14);
            paramGraphics.drawImage(this.game.wordImage, 59, 70 - 14 * GameConfig.PAUSE_WORD_ROWS[1], 0);
            paramGraphics.setClip(59, 96, 68, 14);
            paramGraphics.drawImage(this.game.wordImage, 59, 96 - 14 * GameConfig.PAUSE_WORD_ROWS[2], 0);
            paramGraphics.setClip(59, 122, 68, 14);
            paramGraphics.drawImage(this.game.wordImage, 59, 122 - 14 * GameConfig.PAUSE_WORD_ROWS[3], 0);
        }
    }

    /**
     * Handles one race key from GameCanvas.keyAction. 2 moves the menu cursor up or starts the
     * race, 3 closes the menu, 4 and 6 steer, 8 moves the cursor down, and 10 opens or confirms
     * the menu. Codes 0, 1, 5, 7 and 9 and any others do nothing.
     */
    private void handleRaceKey()
    {
        switch (GameCanvas.keyAction)
        {
        case 0:
        case 1:
        case 5:
        case 7:
        case 9:
        default:
            return;
        case 2:
            // In the menu, up moves the cursor and stops at 0.
            if (this.menuMode == 1)
            {
                if (this.menuIndex > 0)
                    this.menuIndex = (-1 + this.menuIndex);
            }
            else if ((this.menuMode == 0) && (this.endState == 0) && (this.raceCountdown == 0))
            {
                // Starting needs menuMode 0, no result yet and a finished countdown. It also sets
                // steerAnimTimer to 0, which advanceRace turns into roadSpeed 6.
                this.raceStarted = 1;
                this.steerAnimTimer = 0;
                this.accelerating = 1;
            }
            return;
        case 3:
            // Back closes the menu from either mode and forgets any earlier select presses.
            this.menuMode = 0;
            this.confirmCount = 0;
            return;
        case 4:
            // A steering key counts only after the start, outside the menu, before a result, and
            // while the opposite key is not held. It steers one step at once and raises
            // steerAnimTimer by 3, up to 27, which slows roadSpeed.
            if ((this.menuMode != 1) && (this.raceStarted == 1) && (this.steerLeft == 0) && (this.endState == 0))
            {
                this.steerRight = 1;
                this.accelerating = 0;
                if (this.steer < 12)
                    this.steer = (1 + this.steer);
                if (this.steerAnimTimer < 27)
                    this.steerAnimTimer = (3 + this.steerAnimTimer);
            }
            return;
        case 6:
            // Mirror of case 4 for keyAction 6, moving steer toward -12.
            if ((this.menuMode != 1) && (this.raceStarted == 1) && (this.steerRight == 0) && (this.endState == 0))
            {
                this.steerLeft = 1;
                this.accelerating = 0;
                if (this.steer > -12)
                    this.steer = (-1 + this.steer);
                if (this.steerAnimTimer < 27)
                    this.steerAnimTimer = (3 + this.steerAnimTimer);
            }
            return;
        case 8:
            // Down moves the cursor to at most 3, and only while the menu shows.
            if ((this.menuMode == 1) && (this.menuIndex < 3))
            {
                this.menuIndex = (1 + this.menuIndex);
            }
            return;
        case 10:
        }
        GameCanvas.keyAction = -1;
        if (this.menuMode == 0)
            this.menuMode = 1;

        // Trace: the first select opens the menu with confirmCount 1 and does nothing more. The
        // second, with confirmCount 2, acts on menuIndex.
        this.confirmCount = (1 + this.confirmCount);
        System.out.println(" goon = " + this.confirmCount);
        if ((this.menuMode == 1) && (this.confirmCount > 1))
        {
            // Index 0 resumes and clears the count. 1 and 2 request states 5 and 6, which
            // processUpdate hands back because they are below 40. 3 opens the quit dialog.
            switch (this.menuIndex)
            {
            case 0:
                this.menuMode = 0;
                this.confirmCount = 0;
                break;
            case 1:
                this.nextState = 5;
                break;
            case 2:
                this.nextState = 6;
                break;
            case 3:
                this.nextState = 46;
                break;
            }
        }
    }

    /**
     * Releasing a steering key after the start and before a result straightens the car sprite and
     * resumes acceleration. It also sets steerAnimTimer to 0, which advanceRace turns back into
     * roadSpeed 6. Case 6 falls out of the switch to the same reset for the other key.
     */
    private void handleRaceKeyRelease()
    {
        switch (GameCanvas.keyAction)
        {
        default:
            return;
        case 4:
            if ((this.raceStarted == 1) && (this.endState == 0))
            {
                this.steerRight = 0;
                this.turnFrame = 0;
                this.tiltOffset = 0;
                this.accelerating = 1;
                this.steerAnimTimer = 0;
            }
            return;
        case 6:
        }
        if ((this.raceStarted == 1) && (this.endState == 0))
        {
            this.steerLeft = 0;
            this.turnFrame = 0;
            this.tiltOffset = 0;
            this.accelerating = 1;
            this.steerAnimTimer = 0;
        }
    }

    /**
     * Setup for state 40. It frees the menu images, fixes the rival and track, loads every race
     * image through game.loader, and resets the race values for a new race.
     */
    private void loadAssets()
    {
        // Drops the references to images from earlier screens so they can be collected before the
        // race images load.
        if (this.game.logoImage != null)
            this.game.logoImage = null;
        for (int i = 0; i < 3; i++)
            this.game.wheelImages[i] = null;
        this.game.word1Image = null;
        this.game.pdtImage = null;
        this.game.babyImage = null;
        if (this.game.quickRace == 1)
        {
            // Rerolls until rivalCar differs from wheelCursor. randomInt(4) gives 0-3, so with
            // wheelCursor in that range the loop ends after 4/3 draws on average.
            while (this.game.rivalCar == this.game.wheelCursor)
                this.game.rivalCar = randomInt(4);
        }
        // Stages other than 1, 2 and 3 leave trackType as it was.
        if (this.game.stage == 1)
            this.trackType = 0;
        if (this.game.stage == 2)
            this.trackType = 1;
        if (this.game.stage == 3)
            this.trackType = 2;
        this.loadTimer = 50;
        // sideImages[j] comes from SCENE_IMAGES[j + 7], which covers entries 7 to 14.
        for (int j = 0; j < 8; j++)
            this.sideImages[j] = this.game.loader.loadImage(GameConfig.SCENE_IMAGES[(j + 7)]);
        this.skyImage = this.game.loader.loadImage(GameConfig.SCENE_IMAGES[0]);
        // Tracks 0 and 1 share SCENE_IMAGES[16] as horizon, while track 2 loads its own.
        if ((this.trackType == 0) || (this.trackType == 1))
            this.horizonImage = this.game.loader.loadImage(GameConfig.SCENE_IMAGES[16]);
        if (this.trackType == 2)
            this.horizonImage = this.game.loader.loadImage("sb");
        if (this.trackType == 0)
            this.roadImages[0] = this.game.loader.loadImage("tlc01");
        if (this.trackType == 2)
            this.roadImages[0] = this.game.loader.loadImage("sb01");
        if (this.trackType == 1)
            this.roadImages[0] = this.game.loader.loadImage("city01");
        this.beginningImage = this.game.loader.loadImage("Beginning");
        // Only track 0 gets roadImages[2] and [3], and paintBackground draws them only on track 0.
        if (this.trackType == 0)
        {
            this.roadImages[2] = this.game.loader.loadImage(GameConfig.SCENE_IMAGES[1]);
            this.roadImages[3] = this.game.loader.loadImage(GameConfig.SCENE_IMAGES[15]);
        }
        // Loaded on every track. [4] drifts across the sky and [5] is tiled along one row.
        this.roadImages[4] = this.game.loader.loadImage(GameConfig.SCENE_IMAGES[2]);
        this.roadImages[5] = this.game.loader.loadImage(GameConfig.SCENE_IMAGES[3]);
        // Player car. Story mode uses SPRITE_NAMES[3], and quick race maps wheelCursor 0, 1, 2, 3
        // to entries 3, 1, 0, 2. A later match overwrites an earlier one.
        if (this.game.storyMode == 1)
            this.carImage = this.game.loader.loadImage(GameConfig.SPRITE_NAMES[3]);
        if ((this.game.quickRace == 1) && (this.game.wheelCursor == 0))
            this.carImage = this.game.loader.loadImage(GameConfig.SPRITE_NAMES[3]);
        if ((this.game.quickRace == 1) && (this.game.wheelCursor == 1))
            this.carImage = this.game.loader.loadImage(GameConfig.SPRITE_NAMES[1]);
        if ((this.game.quickRace == 1) && (this.game.wheelCursor == 2))
            this.carImage = this.game.loader.loadImage(GameConfig.SPRITE_NAMES[0]);
        if ((this.game.quickRace == 1) && (this.game.wheelCursor == 3))
            this.carImage = this.game.loader.loadImage(GameConfig.SPRITE_NAMES[2]);
        // SPRITE_NAMES is read in fives: 4-8, 9-13, 14-18 and 19-23 for carBodyImages, and 24-28
        // for brakeImages. When storyMode and quickRace are both 1, the rivalCar choice
        // overwrites the trackType one.
        for (int k = 0; k < 5; k++)
        {
            if ((this.trackType == 1) && (this.game.storyMode == 1))
                this.carBodyImages[k] = this.game.loader.loadImage(GameConfig.SPRITE_NAMES[(k + 9)]);
            else if ((this.trackType == 2) && (this.game.storyMode == 1))
                this.carBodyImages[k] = this.game.loader.loadImage(GameConfig.SPRITE_NAMES[(k + 4)]);
            else if ((this.trackType == 0) && (this.game.storyMode == 1))
                this.carBodyImages[k] = this.game.loader.loadImage(GameConfig.SPRITE_NAMES[(k + 14)]);
            if ((this.game.quickRace == 1) && (this.game.rivalCar == 1))
                this.carBodyImages[k] = this.game.loader.loadImage(GameConfig.SPRITE_NAMES[(k + 9)]);
            else if ((this.game.quickRace == 1) && (this.game.rivalCar == 2))
                this.carBodyImages[k] = this.game.loader.loadImage(GameConfig.SPRITE_NAMES[(k + 4)]);
            else if ((this.game.quickRace == 1) && (this.game.rivalCar == 3))
                this.carBodyImages[k] = this.game.loader.loadImage(GameConfig.SPRITE_NAMES[(k + 14)]);
            else if ((this.game.quickRace == 1) && (this.game.rivalCar == 0))
                this.carBodyImages[k] = this.game.loader.loadImage(GameConfig.SPRITE_NAMES[(k + 19)]);
            this.brakeImages[k] = this.game.loader.loadImage(GameConfig.SPRITE_NAMES[(k + 24)]);
        }
        // Shared images for every track: the rival label, car shadow, cloud, gauge, digits and end
        // banner.
        this.carLabelImage = this.game.loader.loadImage("pclb");
        this.shadowImage = this.game.loader.loadImage("sc");
        this.cloudImage = this.game.loader.loadImage("aeroboat");
        this.dashImage = this.game.loader.loadImage("bsz");
        this.digitImage = this.game.loader.loadImage("word2");
        this.wordImage = this.game.loader.loadImage("word3");
        // Track-specific extras. paintBackground reads each one only on the matching track.
        if (this.trackType == 2)
        {
            this.signImage = this.game.loader.loadImage("sb1");
            this.rivalImages[0] = this.game.loader.loadImage("sb4");
            this.rivalImages[1] = this.game.loader.loadImage("sb5");
        }
        if (this.trackType == 1)
        {
            this.cityBackImage = this.game.loader.loadImage("city3");
            this.cityMidImage = this.game.loader.loadImage("city2");
        }
        // Race reset. The lead rival starts at distance 0 with speed 3, and rivals 2 and 3 start
        // 400 behind with speeds 2 and 3. The player starts on lap 1 on a straight, with the stage
        // table at its start and placementRank 1 until updatePlacement recomputes it.
        this.raceCountdown = 50;
        this.opponentSpeed = 3;
        this.rival2Speed = 2;
        this.rival3Speed = 3;
        this.opponentDistance = 0;
        this.rival2Distance = -400;
        this.rival3Distance = -400;
        this.placementRank = 1;
        this.lap = 1;
        this.endState = 0;
        this.roadPhase = 2;
        this.endTimer = 20;
        this.stageIndex = 0;
        // No soft keys are shown while loading. updateRace adds the menu command on its first
        // tick.
        this.game.removeAllCommands();
    }

    /**
     * Loading tick. It keeps the music stopped and steps both animation frames. Once loadTimer has
     * counted 50 down to 0, the next call asks for state 41, so the screen shows for 51 ticks.
     */
    private int updateLoading()
    {
        // Requires game.soundPlayer to be non-null.
        this.game.soundPlayer.stop();
        if (this.tireFrame < 2)
            this.tireFrame = (1 + this.tireFrame);
        else
            this.tireFrame = 0;
        if (this.stripeFrame < 1)
            this.stripeFrame = (1 + this.stripeFrame);
        else
            this.stripeFrame = 0;
        if (this.loadTimer > 0)
        {
            this.loadTimer = (-1 + this.loadTimer);
            return -1;
        }
        this.nextState = 41;
        return -1;
    }

    /**
     * Draws the loading screen over the canvas tiles: a two-frame ct icon, a three-frame tire, and
     * a label whose visible width follows tireFrame.
     */
    private void paintLoading(Graphics paramGraphics)
    {
        this.game.drawTiles(paramGraphics);
        // Loaded lazily and kept on game. paintCar later draws game.ctImage too, so it relies on
        // this load having run.
        if (this.game.ctImage == null)
            this.game.ctImage = this.game.loader.loadImage("ct");
        if (this.game.tireImage == null)
            this.game.tireImage = this.game.loader.loadImage("tire");
        paramGraphics.setClip(14, 148, 16, 16);
        // Strip animation. The clip is one 16 px frame and the image moves left 16 px per frame,
        // so stripeFrame 1 shows the second frame.
        paramGraphics.drawImage(this.game.ctImage, 14 - 16 * this.stripeFrame, 148, 0);
        paramGraphics.setClip(30, 132, 32, 32);
        paramGraphics.drawImage(this.game.tireImage, 30 - 32 * this.tireFrame, 132, 0);
        paramGraphics.setColor(0);
        // The clip width grows with tireFrame, to 57, 71 and then 85 px, uncovering more of the
        // label on each tick.
        paramGraphics.setClip(92, 162, 43 + 14 * (1 + this.tireFrame), 20);
        paramGraphics.drawString("载入中 .  .  .", 92, 162, 0);
    }

    /**
     * Keys are ignored while loading.
     */
    private void onLoadKey()
    {
    }

    private void onLoadLeave()
    {
    }

    /**
     * Setup for state 43. delayTicks 0 leaves tickIntroDelay idle.
     */
    private void prepareIntro()
    {
        this.delayTicks = 0;
        this.game.removeAllCommands();
    }

    /**
     * Counts delayTicks down while it is positive and requests state 45 when it reaches 0. The
     * byte cast keeps the field type. Returns -1.
     */
    private int tickIntroDelay()
    {
        if (this.delayTicks > 0)
        {
            this.delayTicks = (byte)(-1 + this.delayTicks);
            if (this.delayTicks == 0)
                this.nextState = 45;
        }
        return -1;
    }

    /**
     * Nothing to draw in this state.
     */
    private void paintIntro(Graphics paramGraphics)
    {
    }

    private void onIntroKey()
    {
    }

    private void onIntroLeave()
    {
    }

    /**
     * Setup for state 44, the same as prepareIntro.
     */
    private void prepareOutro()
    {
        this.delayTicks = 0;
        this.game.removeAllCommands();
    }

    /**
     * Same countdown as tickIntroDelay, also leading to state 45.
     */
    private int tickOutroDelay()
    {
        if (this.delayTicks > 0)
        {
            this.delayTicks = (byte)(-1 + this.delayTicks);
            if (this.delayTicks == 0)
                this.nextState = 45;
        }
        return -1;
    }

    private void paintOutro(Graphics paramGraphics)
    {
    }

    private void onOutroKey()
    {
    }

    private void onOutroLeave()
    {
    }

    /**
     * No setup for state 45.
     */
    private void onEndEnter()
    {
    }

    /**
     * Clears GameCanvas.inGame and returns 2, which processUpdate passes up as the result of state
     * 45 on every tick.
     */
    private int endGameResult()
    {
        GameCanvas.inGame = false;
        return 2;
    }

    /**
     * State 45 shows only a black play area.
     */
    private void paintBlank(Graphics paramGraphics)
    {
        paramGraphics.setClip(0, 0, 176, 182);
        paramGraphics.setColor(0);
        paramGraphics.fillRect(0, 0, 176, 182);
    }

    private void onBlankKey()
    {
    }

    private void onBlankLeave()
    {
    }

    /**
     * Setup for the quit dialog. It shows the back and ok soft keys and starts with the right-hand
     * box highlighted.
     */
    private void prepareQuitDialog()
    {
        this.game.removeAllCommands();
        this.game.addCommand(this.game.backCommand);
        this.game.addCommand(this.game.okCommand);
        this.quitPending = false;
    }

    /**
     * Keeps the music stopped while the dialog shows. Returns -1.
     */
    private int updateQuitDialog()
    {
        this.game.soundPlayer.stop();
        return -1;
    }

    /**
     * Draws the dialog on the canvas tiles. A highlight box goes behind the left label when
     * quitPending is true and behind the right one otherwise. The question and the two labels are
     * then drawn centred over it.
     */
    private void paintQuitDialog(Graphics paramGraphics)
    {
        this.game.drawTiles(paramGraphics);
        paramGraphics.setColor(11570518);
        if (this.quitPending)
        {
            paramGraphics.fillRect(42, 112, 32, 20);
        }
        else
        {
            paramGraphics.fillRect(101, 112, 32, 20);
        }
        paramGraphics.setColor(0);
        paramGraphics.drawString("结束当前游戏？", 88, 52, Graphics.HCENTER | Graphics.TOP);
        paramGraphics.drawString("是", 58, 113, Graphics.HCENTER | Graphics.TOP);
        paramGraphics.drawString("否", 117, 113, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Dialog keys. 10 confirms: with the left choice it asks for state 3 and sets game.menuIndex
     * to 1, otherwise it asks for state 4. 3 asks for state 4. 4 and 6 fall out of the switch and
     * toggle quitPending. Both 3 and 4 are below 40, so processUpdate hands them back.
     */
    private void handleQuitAction()
    {
        switch (GameCanvas.keyAction)
        {
        case 5:
        case 7:
        case 8:
        case 9:
        default:
            return;
        case 10:
            if (this.quitPending)
            {
                this.game.menuIndex = 1;
                this.nextState = 3;
                return;
            }
            this.nextState = 4;
            return;
        case 3:
            this.nextState = 4;
            return;
        case 4:
        case 6:
        }
        if (this.quitPending)
        {
            this.quitPending = false;
            return;
        }
        this.quitPending = true;
    }

    /**
     * Returns a value in 0..n-1 for positive n. The remainder of nextInt() has magnitude below n,
     * and Math.abs makes it non-negative. Example: n 4 with nextInt -7 gives -3, then 3. n 0
     * throws ArithmeticException.
     */
    public int randomInt(int n)
    {
        return Math.abs(GameCanvas.random.nextInt() % n);
    }

    /**
     * Draws the road as 45 two-pixel rows from y 180 up to y 92. Row i is 352 - 8i px wide, starts
     * at x -88 + 4i so it is centred on x 88, and is moved by segmentOffsets[i]. Rows 34 to 43
     * also add segmentShifts[43 - i]. Centre strips and edge strips follow, each band coloured by
     * its lanePattern.
     */
    public void paintRoad(Graphics paramGraphics)
    {
        paramGraphics.setColor(8487297);
        // The clip is 352 px wide so the widest bottom rows, which run off both sides, are not cut
        // to the screen width here.
        paramGraphics.setClip(0, 92, 352, 90);
        // While countdownTimer is above 0, the rows keep the offsets from the last frame where it
        // was 0, so the road picture holds still.
        if (this.countdownTimer == 0)
        {
            for (int j = 0; j < 45; j++)
                this.segmentOffsets[j] = (this.segmentBaseOffsets[j] * this.steer);
            updateSegmentOffsets();
        }
        paramGraphics.fillRect(-88 + this.segmentOffsets[0], 180, 352, 2);
        paramGraphics.fillRect(-84 + this.segmentOffsets[1], 178, 344, 2);
        paramGraphics.fillRect(-80 + this.segmentOffsets[2], 176, 336, 2);
        paramGraphics.fillRect(-76 + this.segmentOffsets[3], 174, 328, 2);
        paramGraphics.fillRect(-72 + this.segmentOffsets[4], 172, 320, 2);
        paramGraphics.fillRect(-68 + this.segmentOffsets[5], 170, 312, 2);
        paramGraphics.fillRect(-64 + this.segmentOffsets[6], 168, 304, 2);
        paramGraphics.fillRect(-60 + this.segmentOffsets[7], 166, 296, 2);
        paramGraphics.fillRect(-56 + this.segmentOffsets[8], 164, 288, 2);
        paramGraphics.fillRect(-52 + this.segmentOffsets[9], 162, 280, 2);
        paramGraphics.fillRect(-48 + this.segmentOffsets[10], 160, 272, 2);
        paramGraphics.fillRect(-44 + this.segmentOffsets[11], 158, 264, 2);
        paramGraphics.fillRect(-40 + this.segmentOffsets[12], 156, 256, 2);
        paramGraphics.fillRect(-36 + this.segmentOffsets[13], 154, 248, 2);
        paramGraphics.fillRect(-32 + this.segmentOffsets[14], 152, 240, 2);
        paramGraphics.fillRect(-28 + this.segmentOffsets[15], 150, 232, 2);
        paramGraphics.fillRect(-24 + this.segmentOffsets[16], 148, 224, 2);
        paramGraphics.fillRect(-20 + this.segmentOffsets[17], 146, 216, 2);
        paramGraphics.fillRect(-16 + this.segmentOffsets[18], 144, 208, 2);
        paramGraphics.fillRect(-12 + this.segmentOffsets[19], 142, 200, 2);
        paramGraphics.fillRect(-8 + this.segmentOffsets[20], 140, 192, 2);
        paramGraphics.fillRect(-4 + this.segmentOffsets[21], 138, 184, 2);
        paramGraphics.fillRect(0 + this.segmentOffsets[22], 136, 176, 2);
        paramGraphics.fillRect(4 + this.segmentOffsets[23], 134, 168, 2);
        paramGraphics.fillRect(8 + this.segmentOffsets[24], 132, 160, 2);
        paramGraphics.fillRect(12 + this.segmentOffsets[25], 130, 152, 2);
        paramGraphics.fillRect(16 + this.segmentOffsets[26], 128, 144, 2);
        paramGraphics.fillRect(20 + this.segmentOffsets[27], 126, 136, 2);
        paramGraphics.fillRect(24 + this.segmentOffsets[28], 124, 128, 2);
        paramGraphics.fillRect(28 + this.segmentOffsets[29], 122, 120, 2);
        paramGraphics.fillRect(32 + this.segmentOffsets[30], 120, 112, 2);
        paramGraphics.fillRect(36 + this.segmentOffsets[31], 118, 104, 2);
        paramGraphics.fillRect(40 + this.segmentOffsets[32], 116, 96, 2);
        paramGraphics.fillRect(44 + this.segmentOffsets[33], 114, 88, 2);
        paramGraphics.fillRect(48 + this.segmentOffsets[34] + this.segmentShifts[9], 112, 80, 2);
        paramGraphics.fillRect(52 + this.segmentOffsets[35] + this.segmentShifts[8], 110, 72, 2);
        paramGraphics.fillRect(56 + this.segmentOffsets[36] + this.segmentShifts[7], 108, 64, 2);
        paramGraphics.fillRect(60 + this.segmentOffsets[37] + this.segmentShifts[6], 106, 56, 2);
        paramGraphics.fillRect(64 + this.segmentOffsets[38] + this.segmentShifts[5], 104, 48, 2);
        paramGraphics.fillRect(68 + this.segmentOffsets[39] + this.segmentShifts[4], 102, 40, 2);
        paramGraphics.fillRect(72 + this.segmentOffsets[40] + this.segmentShifts[3], 100, 32, 2);
        paramGraphics.fillRect(76 + this.segmentOffsets[41] + this.segmentShifts[2], 98, 24, 2);
        paramGraphics.fillRect(80 + this.segmentOffsets[42] + this.segmentShifts[1], 96, 16, 2);
        paramGraphics.fillRect(84 + this.segmentOffsets[43] + this.segmentShifts[0], 94, 8, 2);
        paramGraphics.fillRect(88 + this.segmentShifts[0], 92, 0, 2);
        // Centre strip for rows 0 to 8. It is 18 px wide and centred on x 88 (79 + 9), with its
        // colour taken from lanePattern0 for that row.
        setRoadColor(paramGraphics, this.lanePattern0[0]);
        paramGraphics.fillRect(79 + this.segmentOffsets[0], 180, 18, 2);
        setRoadColor(paramGraphics, this.lanePattern0[1]);
        paramGraphics.fillRect(79 + this.segmentOffsets[1], 178, 18, 2);
        setRoadColor(paramGraphics, this.lanePattern0[2]);
        paramGraphics.fillRect(79 + this.segmentOffsets[2], 176, 18, 2);
        setRoadColor(paramGraphics, this.lanePattern0[3]);
        paramGraphics.fillRect(79 + this.segmentOffsets[3], 174, 18, 2);
        setRoadColor(paramGraphics, this.lanePattern0[4]);
        paramGraphics.fillRect(79 + this.segmentOffsets[4], 172, 18, 2);
        setRoadColor(paramGraphics, this.lanePattern0[5]);
        paramGraphics.fillRect(79 + this.segmentOffsets[5], 170, 18, 2);
        setRoadColor(paramGraphics, this.lanePattern0[6]);
        paramGraphics.fillRect(79 + this.segmentOffsets[6], 168, 18, 2);
        setRoadColor(paramGraphics, this.lanePattern0[7]);
        paramGraphics.fillRect(79 + this.segmentOffsets[7], 166, 18, 2);
        setRoadColor(paramGraphics, this.lanePattern0[8]);
        paramGraphics.fillRect(79 + this.segmentOffsets[8], 164, 18, 2);
        // Edge strips for the same rows, one at each side. Each pair shares its row's lanePattern
        // value through setStripeColor.
        setStripeColor(paramGraphics, this.lanePattern0[0]);
        paramGraphics.fillRect(-110 + this.segmentOffsets[0], 180, 22, 2);
        paramGraphics.fillRect(264 + this.segmentOffsets[0], 180, 22, 2);
        setStripeColor(paramGraphics, this.lanePattern0[1]);
        paramGraphics.fillRect(-106 + this.segmentOffsets[1], 178, 22, 2);
        paramGraphics.fillRect(260 + this.segmentOffsets[1], 178, 22, 2);
        setStripeColor(paramGraphics, this.lanePattern0[2]);
        paramGraphics.fillRect(-102 + this.segmentOffsets[2], 176, 22, 2);
        paramGraphics.fillRect(256 + this.segmentOffsets[2], 176, 22, 2);
        setStripeColor(paramGraphics, this.lanePattern0[3]);
        paramGraphics.fillRect(-98 + this.segmentOffsets[3], 174, 22, 2);
        paramGraphics.fillRect(252 + this.segmentOffsets[3], 174, 22, 2);
        setStripeColor(paramGraphics, this.lanePattern0[4]);
        paramGraphics.fillRect(-94 + this.segmentOffsets[4], 172, 22, 2);
        paramGraphics.fillRect(248 + this.segmentOffsets[4], 172, 22, 2);
        setStripeColor(paramGraphics, this.lanePattern0[5]);
        paramGraphics.fillRect(-88 + this.segmentOffsets[5], 170, 20, 2);
        paramGraphics.fillRect(244 + this.segmentOffsets[5], 170, 20, 2);
        setStripeColor(paramGraphics, this.lanePattern0[6]);
        paramGraphics.fillRect(-84 + this.segmentOffsets[6], 168, 20, 2);
        paramGraphics.fillRect(240 + this.segmentOffsets[6], 168, 20, 2);
        setStripeColor(paramGraphics, this.lanePattern0[7]);
        paramGraphics.fillRect(-80 + this.segmentOffsets[7], 166, 20, 2);
        paramGraphics.fillRect(236 + this.segmentOffsets[7], 166, 20, 2);
        setStripeColor(paramGraphics, this.lanePattern0[8]);
        paramGraphics.fillRect(-76 + this.segmentOffsets[8], 164, 20, 2);
        paramGraphics.fillRect(232 + this.segmentOffsets[8], 164, 20, 2);
        // Rows 9 to 16 use lanePattern1. The centre strip narrows to 16 px at x 80, and the edge
        // strips move inward 4 px per row like the road.
        setRoadColor(paramGraphics, this.lanePattern1[0]);
        paramGraphics.fillRect(80 + this.segmentOffsets[9], 162, 16, 2);
        setRoadColor(paramGraphics, this.lanePattern1[1]);
        paramGraphics.fillRect(80 + this.segmentOffsets[10], 160, 16, 2);
        setRoadColor(paramGraphics, this.lanePattern1[2]);
        paramGraphics.fillRect(80 + this.segmentOffsets[11], 158, 16, 2);
        setRoadColor(paramGraphics, this.lanePattern1[3]);
        paramGraphics.fillRect(80 + this.segmentOffsets[12], 156, 16, 2);
        setRoadColor(paramGraphics, this.lanePattern1[4]);
        paramGraphics.fillRect(80 + this.segmentOffsets[13], 154, 16, 2);
        setRoadColor(paramGraphics, this.lanePattern1[5]);
        paramGraphics.fillRect(80 + this.segmentOffsets[14], 152, 16, 2);
        setRoadColor(paramGraphics, this.lanePattern1[6]);
        paramGraphics.fillRect(80 + this.segmentOffsets[15], 150, 16, 2);
        setRoadColor(paramGraphics, this.lanePattern1[7]);
        paramGraphics.fillRect(80 + this.segmentOffsets[16], 148, 16, 2);
        setStripeColor(paramGraphics, this.lanePattern1[0]);
        paramGraphics.fillRect(-70 + this.segmentOffsets[9], 162, 18, 2);
        paramGraphics.fillRect(228 + this.segmentOffsets[9], 162, 18, 2);
        setStripeColor(paramGraphics, this.lanePattern1[1]);
        paramGraphics.fillRect(-66 + this.segmentOffsets[10], 160, 18, 2);
        paramGraphics.fillRect(224 + this.segmentOffsets[10], 160, 18, 2);
        setStripeColor(paramGraphics, this.lanePattern1[2]);
        paramGraphics.fillRect(-62 + this.segmentOffsets[11], 158, 18, 2);
        paramGraphics.fillRect(220 + this.segmentOffsets[11], 158, 18, 2);
        setStripeColor(paramGraphics, this.lanePattern1[3]);
        paramGraphics.fillRect(-58 + this.segmentOffsets[12], 156, 18, 2);
        paramGraphics.fillRect(216 + this.segmentOffsets[12], 156, 18, 2);
        setStripeColor(paramGraphics, this.lanePattern1[4]);
        paramGraphics.fillRect(-54 + this.segmentOffsets[13], 154, 18, 2);
        paramGraphics.fillRect(212 + this.segmentOffsets[13], 154, 18, 2);
        setStripeColor(paramGraphics, this.lanePattern1[5]);
        paramGraphics.fillRect(-48 + this.segmentOffsets[14], 152, 16, 2);
        paramGraphics.fillRect(208 + this.segmentOffsets[14], 152, 16, 2);
        setStripeColor(paramGraphics, this.lanePattern1[6]);
        paramGraphics.fillRect(-44 + this.segmentOffsets[15], 150, 16, 2);
        paramGraphics.fillRect(204 + this.segmentOffsets[15], 150, 16, 2);
        setStripeColor(paramGraphics, this.lanePattern1[7]);
        paramGraphics.fillRect(-40 + this.segmentOffsets[16], 148, 16, 2);
        paramGraphics.fillRect(200 + this.segmentOffsets[16], 148, 16, 2);
        // Rows 17 to 23 use lanePattern2. The strips narrow to 14 px, and to 12 px on the last
        // row.
        setRoadColor(paramGraphics, this.lanePattern2[0]);
        paramGraphics.fillRect(81 + this.segmentOffsets[17], 146, 14, 2);
        setRoadColor(paramGraphics, this.lanePattern2[1]);
        paramGraphics.fillRect(81 + this.segmentOffsets[18], 144, 14, 2);
        setRoadColor(paramGraphics, this.lanePattern2[2]);
        paramGraphics.fillRect(81 + this.segmentOffsets[19], 142, 14, 2);
        setRoadColor(paramGraphics, this.lanePattern2[3]);
        paramGraphics.fillRect(81 + this.segmentOffsets[20], 140, 14, 2);
        setRoadColor(paramGraphics, this.lanePattern2[4]);
        paramGraphics.fillRect(81 + this.segmentOffsets[21], 138, 14, 2);
        setRoadColor(paramGraphics, this.lanePattern2[5]);
        paramGraphics.fillRect(81 + this.segmentOffsets[22], 136, 14, 2);
        setRoadColor(paramGraphics, this.lanePattern2[6]);
        paramGraphics.fillRect(82 + this.segmentOffsets[23], 134, 12, 2);
        setStripeColor(paramGraphics, this.lanePattern2[0]);
        paramGraphics.fillRect(-34 + this.segmentOffsets[17], 146, 14, 2);
        paramGraphics.fillRect(196 + this.segmentOffsets[17], 146, 14, 2);
        setStripeColor(paramGraphics, this.lanePattern2[1]);
        paramGraphics.fillRect(-30 + this.segmentOffsets[18], 144, 14, 2);
        paramGraphics.fillRect(192 + this.segmentOffsets[18], 144, 14, 2);
        setStripeColor(paramGraphics, this.lanePattern2[2]);
        paramGraphics.fillRect(-26 + this.segmentOffsets[19], 142, 14, 2);
        paramGraphics.fillRect(188 + this.segmentOffsets[19], 142, 14, 2);
        setStripeColor(paramGraphics, this.lanePattern2[3]);
        paramGraphics.fillRect(-22 + this.segmentOffsets[20], 140, 14, 2);
        paramGraphics.fillRect(184 + this.segmentOffsets[20], 140, 14, 2);
        setStripeColor(paramGraphics, this.lanePattern2[4]);
        paramGraphics.fillRect(-16 + this.segmentOffsets[21], 138, 12, 2);
        paramGraphics.fillRect(180 + this.segmentOffsets[21], 138, 12, 2);
        setStripeColor(paramGraphics, this.lanePattern2[5]);
        paramGraphics.fillRect(-12 + this.segmentOffsets[22], 136, 12, 2);
        paramGraphics.fillRect(176 + this.segmentOffsets[22], 136, 12, 2);
        setStripeColor(paramGraphics, this.lanePattern2[6]);
        paramGraphics.fillRect(-8 + this.segmentOffsets[23], 134, 12, 2);
        paramGraphics.fillRect(172 + this.segmentOffsets[23], 134, 12, 2);
        // Rows 24 to 29 use lanePattern3, with 12 px and then 10 px centre strips.
        setRoadColor(paramGraphics, this.lanePattern3[0]);
        paramGraphics.fillRect(82 + this.segmentOffsets[24], 132, 12, 2);
        setRoadColor(paramGraphics, this.lanePattern3[1]);
        paramGraphics.fillRect(82 + this.segmentOffsets[25], 130, 12, 2);
        setRoadColor(paramGraphics, this.lanePattern3[2]);
        paramGraphics.fillRect(82 + this.segmentOffsets[26], 128, 12, 2);
        setRoadColor(paramGraphics, this.lanePattern3[3]);
        paramGraphics.fillRect(82 + this.segmentOffsets[27], 126, 12, 2);
        setRoadColor(paramGraphics, this.lanePattern3[4]);
        paramGraphics.fillRect(83 + this.segmentOffsets[28], 124, 10, 2);
        setRoadColor(paramGraphics, this.lanePattern3[5]);
        paramGraphics.fillRect(83 + this.segmentOffsets[29], 122, 10, 2);
        setStripeColor(paramGraphics, this.lanePattern3[0]);
        paramGraphics.fillRect(-4 + this.segmentOffsets[24], 132, 12, 2);
        paramGraphics.fillRect(168 + this.segmentOffsets[24], 132, 12, 2);
        setStripeColor(paramGraphics, this.lanePattern3[1]);
        paramGraphics.fillRect(2 + this.segmentOffsets[25], 130, 10, 2);
        paramGraphics.fillRect(164 + this.segmentOffsets[25], 130, 10, 2);
        setStripeColor(paramGraphics, this.lanePattern3[2]);
        paramGraphics.fillRect(6 + this.segmentOffsets[26], 128, 10, 2);
        paramGraphics.fillRect(160 + this.segmentOffsets[26], 128, 10, 2);
        setStripeColor(paramGraphics, this.lanePattern3[3]);
        paramGraphics.fillRect(10 + this.segmentOffsets[27], 126, 10, 2);
        paramGraphics.fillRect(156 + this.segmentOffsets[27], 126, 10, 2);
        setStripeColor(paramGraphics, this.lanePattern3[4]);
        paramGraphics.fillRect(14 + this.segmentOffsets[28], 124, 10, 2);
        paramGraphics.fillRect(152 + this.segmentOffsets[28], 124, 10, 2);
        setStripeColor(paramGraphics, this.lanePattern3[5]);
        paramGraphics.fillRect(20 + this.segmentOffsets[29], 122, 8, 2);
        paramGraphics.fillRect(148 + this.segmentOffsets[29], 122, 8, 2);
        // Rows 30 to 34 use lanePattern4. Row 34 is the first strip row to add segmentShifts,
        // matching the road row beneath it.
        setRoadColor(paramGraphics, this.lanePattern4[0]);
        paramGraphics.fillRect(83 + this.segmentOffsets[30], 120, 10, 2);
        setRoadColor(paramGraphics, this.lanePattern4[1]);
        paramGraphics.fillRect(84 + this.segmentOffsets[31], 118, 8, 2);
        setRoadColor(paramGraphics, this.lanePattern4[2]);
        paramGraphics.fillRect(84 + this.segmentOffsets[32], 116, 8, 2);
        setRoadColor(paramGraphics, this.lanePattern4[3]);
        paramGraphics.fillRect(84 + this.segmentOffsets[33], 114, 8, 2);
        setRoadColor(paramGraphics, this.lanePattern4[4]);
        paramGraphics.fillRect(84 + this.segmentOffsets[34] + this.segmentShifts[9], 112, 8, 2);
        setStripeColor(paramGraphics, this.lanePattern4[0]);
        paramGraphics.fillRect(24 + this.segmentOffsets[30], 120, 8, 2);
        paramGraphics.fillRect(144 + this.segmentOffsets[30], 120, 8, 2);
        setStripeColor(paramGraphics, this.lanePattern4[1]);
        paramGraphics.fillRect(28 + this.segmentOffsets[31], 118, 8, 2);
        paramGraphics.fillRect(140 + this.segmentOffsets[31], 118, 8, 2);
        setStripeColor(paramGraphics, this.lanePattern4[2]);
        paramGraphics.fillRect(34 + this.segmentOffsets[32], 116, 6, 2);
        paramGraphics.fillRect(136 + this.segmentOffsets[32], 116, 6, 2);
        setStripeColor(paramGraphics, this.lanePattern4[3]);
        paramGraphics.fillRect(38 + this.segmentOffsets[33], 114, 6, 2);
        paramGraphics.fillRect(132 + this.segmentOffsets[33], 114, 6, 2);
        setStripeColor(paramGraphics, this.lanePattern4[4]);
        paramGraphics.fillRect(42 + this.segmentOffsets[34] + this.segmentShifts[9], 112, 6, 2);
        paramGraphics.fillRect(128 + this.segmentOffsets[34] + this.segmentShifts[9], 112, 6, 2);
        // Rows 35 to 38 use lanePattern5, with segmentShifts[8] down to [5].
        setRoadColor(paramGraphics, this.lanePattern5[0]);
        paramGraphics.fillRect(84 + this.segmentOffsets[35] + this.segmentShifts[8], 110, 8, 2);
        setRoadColor(paramGraphics, this.lanePattern5[1]);
        paramGraphics.fillRect(85 + this.segmentOffsets[36] + this.segmentShifts[7], 108, 6, 2);
        setRoadColor(paramGraphics, this.lanePattern5[2]);
        paramGraphics.fillRect(85 + this.segmentOffsets[37] + this.segmentShifts[6], 106, 6, 2);
        setRoadColor(paramGraphics, this.lanePattern5[3]);
        paramGraphics.fillRect(85 + this.segmentOffsets[38] + this.segmentShifts[5], 104, 6, 2);
        setStripeColor(paramGraphics, this.lanePattern5[0]);
        paramGraphics.fillRect(46 + this.segmentOffsets[35] + this.segmentShifts[8], 110, 6, 2);
        paramGraphics.fillRect(124 + this.segmentOffsets[35] + this.segmentShifts[8], 110, 6, 2);
        setStripeColor(paramGraphics, this.lanePattern5[1]);
        paramGraphics.fillRect(52 + this.segmentOffsets[36] + this.segmentShifts[7], 108, 4, 2);
        paramGraphics.fillRect(120 + this.segmentOffsets[36] + this.segmentShifts[7], 108, 4, 2);
        setStripeColor(paramGraphics, this.lanePattern5[2]);
        paramGraphics.fillRect(56 + this.segmentOffsets[37] + this.segmentShifts[6], 106, 4, 2);
        paramGraphics.fillRect(116 + this.segmentOffsets[37] + this.segmentShifts[6], 106, 4, 2);
        setStripeColor(paramGraphics, this.lanePattern5[3]);
        paramGraphics.fillRect(60 + this.segmentOffsets[38] + this.segmentShifts[5], 104, 4, 2);
        paramGraphics.fillRect(112 + this.segmentOffsets[38] + this.segmentShifts[5], 104, 4, 2);
        // Rows 39 to 41 use lanePattern6, with segmentShifts[4] down to [2].
        setRoadColor(paramGraphics, this.lanePattern6[0]);
        paramGraphics.fillRect(86 + this.segmentOffsets[39] + this.segmentShifts[4], 102, 4, 2);
        setRoadColor(paramGraphics, this.lanePattern6[1]);
        paramGraphics.fillRect(86 + this.segmentOffsets[40] + this.segmentShifts[3], 100, 4, 2);
        setRoadColor(paramGraphics, this.lanePattern6[2]);
        paramGraphics.fillRect(86 + this.segmentOffsets[41] + this.segmentShifts[2], 98, 4, 2);
        setStripeColor(paramGraphics, this.lanePattern6[0]);
        paramGraphics.fillRect(64 + this.segmentOffsets[39] + this.segmentShifts[4], 102, 4, 2);
        paramGraphics.fillRect(108 + this.segmentOffsets[39] + this.segmentShifts[4], 102, 4, 2);
        setStripeColor(paramGraphics, this.lanePattern6[1]);
        paramGraphics.fillRect(70 + this.segmentOffsets[40] + this.segmentShifts[3], 100, 2, 2);
        paramGraphics.fillRect(104 + this.segmentOffsets[40] + this.segmentShifts[3], 100, 2, 2);
        setStripeColor(paramGraphics, this.lanePattern6[2]);
        paramGraphics.fillRect(74 + this.segmentOffsets[41] + this.segmentShifts[2], 98, 2, 2);
        paramGraphics.fillRect(100 + this.segmentOffsets[41] + this.segmentShifts[2], 98, 2, 2);
        // Rows 42 and 43 use lanePattern7. These are the farthest coloured rows.
        setRoadColor(paramGraphics, this.lanePattern7[0]);
        paramGraphics.fillRect(87 + this.segmentOffsets[42] + this.segmentShifts[1], 96, 2, 2);
        setRoadColor(paramGraphics, this.lanePattern7[1]);
        paramGraphics.fillRect(87 + this.segmentOffsets[43] + this.segmentShifts[0], 94, 2, 2);
        setStripeColor(paramGraphics, this.lanePattern7[0]);
        paramGraphics.fillRect(78 + this.segmentOffsets[42] + this.segmentShifts[1], 96, 2, 2);
        paramGraphics.fillRect(96 + this.segmentOffsets[42] + this.segmentShifts[1], 96, 2, 2);
        setStripeColor(paramGraphics, this.lanePattern7[1]);
        paramGraphics.fillRect(82 + this.segmentOffsets[43] + this.segmentShifts[0], 94, 2, 2);
        paramGraphics.fillRect(92 + this.segmentOffsets[43] + this.segmentShifts[0], 94, 2, 2);
    }

    /**
     * Value 1 picks one edge colour and any other value the second one. advanceShuffle's swap
     * therefore flips a whole band between the two.
     */
    public void setStripeColor(Graphics paramGraphics, int value)
    {
        if (value == 1)
        {
            paramGraphics.setColor(13487565);
            return;
        }
        paramGraphics.setColor(4013373);
    }

    /**
     * The same choice for the centre strip. Value 1 uses the road's base colour, so in that state
     * the band's centre strip blends into the road.
     */
    public void setRoadColor(Graphics paramGraphics, int value)
    {
        if (value == 1)
        {
            paramGraphics.setColor(8487297);
            return;
        }
        paramGraphics.setColor(64213971);
    }

    /**
     * Steps the stripe animation. While shuffleInterval is below 5, every shuffleInterval-th call
     * swaps the two halves of every lanePattern, which flips each band's colour. Example: interval
     * 2 flips on every second call, and interval 1 on every call.
     */
    public void advanceShuffle()
    {
        if (this.shuffleInterval < 5)
        {
            this.shuffleCounter = (1 + this.shuffleCounter);
            if (this.shuffleCounter == this.shuffleInterval)
            {
                for (int j = 0; j < this.shuffleCounts[0]; j++)
                {
                    int swap = this.lanePattern0[j];
                    this.lanePattern0[j] = this.lanePattern0[(j + this.shuffleCounts[0])];
                    this.lanePattern0[(j + this.shuffleCounts[0])] = swap;
                }
                for (int j = 0; j < this.shuffleCounts[1]; j++)
                {
                    int swap = this.lanePattern1[j];
                    this.lanePattern1[j] = this.lanePattern1[(j + this.shuffleCounts[1])];
                    this.lanePattern1[(j + this.shuffleCounts[1])] = swap;
                }
                for (int j = 0; j < this.shuffleCounts[2]; j++)
                {
                    int swap = this.lanePattern2[j];
                    this.lanePattern2[j] = this.lanePattern2[(j + this.shuffleCounts[2])];
                    this.lanePattern2[(j + this.shuffleCounts[2])] = swap;
                }
                for (int j = 0; j < this.shuffleCounts[3]; j++)
                {
                    int swap = this.lanePattern3[j];
                    this.lanePattern3[j] = this.lanePattern3[(j + this.shuffleCounts[3])];
                    this.lanePattern3[(j + this.shuffleCounts[3])] = swap;
                }
                for (int j = 0; j < this.shuffleCounts[4]; j++)
                {
                    int swap = this.lanePattern4[j];
                    this.lanePattern4[j] = this.lanePattern4[(j + this.shuffleCounts[4])];
                    this.lanePattern4[(j + this.shuffleCounts[4])] = swap;
                }
                for (int j = 0; j < this.shuffleCounts[5]; j++)
                {
                    int swap = this.lanePattern5[j];
                    this.lanePattern5[j] = this.lanePattern5[(j + this.shuffleCounts[5])];
                    this.lanePattern5[(j + this.shuffleCounts[5])] = swap;
                }
                for (int j = 0; j < this.shuffleCounts[6]; j++)
                {
                    int swap = this.lanePattern6[j];
                    this.lanePattern6[j] = this.lanePattern6[(j + this.shuffleCounts[6])];
                    this.lanePattern6[(j + this.shuffleCounts[6])] = swap;
                }
                for (int j = 0; j < this.shuffleCounts[7]; j++)
                {
                    int swap = this.lanePattern7[j];
                    this.lanePattern7[j] = this.lanePattern7[(j + this.shuffleCounts[7])];
                    this.lanePattern7[(j + this.shuffleCounts[7])] = swap;
                }
            }
            // Resets at or above the interval. The >= test also catches a counter left above a
            // lowered interval. Example: counter 3 when the interval drops to 2 becomes 4, misses
            // the == test above, and resets here.
            if (this.shuffleCounter >= this.shuffleInterval)
                this.shuffleCounter = 0;
        }
    }

    /**
     * Adds a sawtooth on top of segmentBaseOffsets * steer. Rows with i % 3 == 1 move by one
     * amount and rows with i % 3 == 2 by about twice that, against the sign of steer. |steer| 2-4
     * gives 1 and 2, 5-7 gives 2 and 4, 8-10 gives 3 and 6, 11 gives 4 and 7, and 12 gives 4 and
     * 8; -1, 0 and 1 add nothing. Example: steer 6 puts row 2 at 84 / 6 * 6 - 4 = 80.
     */
    public void updateSegmentOffsets()
    {
        int i;
        // Steer 12 is caught here first, so the later (11 or 12) branch only ever runs for 11.
        if (this.steer == 12)
        {
            for (i = 0; i < 45; i++)
            {
                if (i % 3 == 1)
                    this.segmentOffsets[i] = (-4 + this.segmentOffsets[i]);
                if (i % 3 == 2)
                    this.segmentOffsets[i] = (-8 + this.segmentOffsets[i]);
            }
        }
        else
        {
            int j;
            if (this.steer == -12)
                for (j = 0; j < 45; j++)
                {
                    if (j % 3 == 1)
                        this.segmentOffsets[j] = (4 + this.segmentOffsets[j]);
                    if (j % 3 == 2)
                        this.segmentOffsets[j] = (8 + this.segmentOffsets[j]);
                }
            else if (this.steer == -11)
                for (i = 0; i < 45; i++)
                {
                    if (i % 3 == 1)
                        this.segmentOffsets[i] = (4 + this.segmentOffsets[i]);
                    if (i % 3 == 2)
                        this.segmentOffsets[i] = (7 + this.segmentOffsets[i]);
                }
            else if ((this.steer == -2) || (this.steer == -3) || (this.steer == -4))
                for (j = 0; j < 45; j++)
                {
                    if (j % 3 == 1)
                        this.segmentOffsets[j] = (1 + this.segmentOffsets[j]);
                    if (j % 3 == 2)
                        this.segmentOffsets[j] = (2 + this.segmentOffsets[j]);
                }
            else if ((this.steer == -5) || (this.steer == -6) || (this.steer == -7))
                for (i = 0; i < 45; i++)
                {
                    if (i % 3 == 1)
                        this.segmentOffsets[i] = (2 + this.segmentOffsets[i]);
                    if (i % 3 == 2)
                        this.segmentOffsets[i] = (4 + this.segmentOffsets[i]);
                }
            else if ((this.steer == -8) || (this.steer == -9) || (this.steer == -10))
                for (j = 0; j < 45; j++)
                {
                    if (j % 3 == 1)
                        this.segmentOffsets[j] = (3 + this.segmentOffsets[j]);
                    if (j % 3 == 2)
                        this.segmentOffsets[j] = (6 + this.segmentOffsets[j]);
                }
            else if ((this.steer == 11) || (this.steer == 12))
                for (i = 0; i < 45; i++)
                {
                    if (i % 3 == 1)
                        this.segmentOffsets[i] = (-4 + this.segmentOffsets[i]);
                    if (i % 3 == 2)
                        this.segmentOffsets[i] = (-7 + this.segmentOffsets[i]);
                }
            else if ((this.steer == 2) || (this.steer == 3) || (this.steer == 4))
                for (j = 0; j < 45; j++)
                {
                    if (j % 3 == 1)
                        this.segmentOffsets[j] = (-1 + this.segmentOffsets[j]);
                    if (j % 3 == 2)
                        this.segmentOffsets[j] = (-2 + this.segmentOffsets[j]);
                }
            else if ((this.steer == 5) || (this.steer == 6) || (this.steer == 7))
                for (i = 0; i < 45; i++)
                {
                    if (i % 3 == 1)
                        this.segmentOffsets[i] = (-2 + this.segmentOffsets[i]);
                    if (i % 3 == 2)
                        this.segmentOffsets[i] = (-4 + this.segmentOffsets[i]);
                }
            else if ((this.steer == 8) || (this.steer == 9) || (this.steer == 10))
                for (j = 0; j < 45; j++)
                {
                    if (j % 3 == 1)
                        this.segmentOffsets[j] = (-3 + this.segmentOffsets[j]);
                    if (j % 3 == 2)
                        this.segmentOffsets[j] = (-6 + this.segmentOffsets[j]);
                }
        }
    }

    /**
     * Moves one tick along the current curve, with its position measured in thirtieths of
     * roadLength. In the first third segmentShifts grows, spreading from the farthest row (index
     * 0) toward row 34. In the last third it shrinks in the reverse pattern, and in the middle
     * third it holds. It also pulls steer toward the bend and scrolls the scenery.
     */
    public void updateTrackSegments()
    {
        if ((this.countdownTimer == 0) && (this.roadPhase < 2))
        {
            // entering a curve: bend the far rows progressively
            if (this.roadPosition <= this.roadLength / 3)
            {
                // Example with roadLength 150: one thirtieth is 5. Positions 0-4 add 2 to index 0,
                // positions 5-9 add 1 to indices 0 and 1, and so on up to positions 45-49. The
                // first third ends at 50.
                if (this.roadPosition < this.roadLength / 30)
                    this.segmentShifts[0] += 2;
                else if (this.roadPosition < this.roadLength / 30 * 2)
                {
                    for (int i = 0; i < 2; i++)
                        this.segmentShifts[i] += 1;
                }
                else if (this.roadPosition < this.roadLength / 30 * 3)
                {
                    for (int i = 0; i < 3; i++)
                        this.segmentShifts[i] += 1;
                }
                else if (this.roadPosition < this.roadLength / 30 * 4)
                {
                    for (int i = 0; i < 3; i++)
                        this.segmentShifts[i] += 2;
                    this.segmentShifts[3] += 1;
                }
                else if (this.roadPosition < this.roadLength / 30 * 5)
                {
                    for (int i = 0; i < 3; i++)
                        this.segmentShifts[i] += 2;
                    for (int i = 3; i < 5; i++)
                        this.segmentShifts[i] += 1;
                }
                else if (this.roadPosition < this.roadLength / 30 * 6)
                {
                    for (int i = 0; i < 5; i++)
                        this.segmentShifts[i] += 2;
                    this.segmentShifts[5] += 1;
                }
                else if (this.roadPosition < this.roadLength / 30 * 7)
                {
                    for (int i = 0; i < 6; i++)
                        this.segmentShifts[i] += 2;
                    this.segmentShifts[6] += 1;
                }
                else if (this.roadPosition < this.roadLength / 30 * 8)
                {
                    for (int i = 0; i < 4; i++)
                        this.segmentShifts[i] += 2;
                    for (int i = 4; i < 8; i++)
                        this.segmentShifts[i] += 1;
                }
                else if (this.roadPosition < this.roadLength / 30 * 9)
                {
                    for (int i = 0; i < 4; i++)
                        this.segmentShifts[i] += 2;
                    for (int i = 4; i < 9; i++)
                        this.segmentShifts[i] += 1;
                }
                else if (this.roadPosition < this.roadLength / 30 * 10)
                {
                    for (int i = 0; i < 4; i++)
                        this.segmentShifts[i] += 2;
                    for (int i = 4; i < 10; i++)
                        this.segmentShifts[i] += 1;
                }
            }
            // leaving a curve: straighten the rows again
            else if ((this.roadPosition <= this.roadLength) && (this.roadPosition > this.roadLength / 3 * 2))
            {
                // With the same example the last third is 101 to 150. Positions 101-104 subtract
                // the widest pattern, and 145-150 subtract 2 from index 0 only.
                if (this.roadPosition < this.roadLength / 30 * 21)
                {
                    for (int i = 0; i < 4; i++)
                        this.segmentShifts[i] -= 2;
                    for (int i = 4; i < 10; i++)
                        this.segmentShifts[i] -= 1;
                }
                else if (this.roadPosition < this.roadLength / 30 * 22)
                {
                    for (int i = 0; i < 4; i++)
                        this.segmentShifts[i] -= 2;
                    for (int i = 4; i < 9; i++)
                        this.segmentShifts[i] -= 1;
                }
                else if (this.roadPosition < this.roadLength / 30 * 23)
                {
                    for (int i = 0; i < 4; i++)
                        this.segmentShifts[i] -= 2;
                    for (int i = 4; i < 8; i++)
                        this.segmentShifts[i] -= 1;
                }
                else if (this.roadPosition < this.roadLength / 30 * 24)
                {
                    for (int i = 0; i < 6; i++)
                        this.segmentShifts[i] -= 2;
                    this.segmentShifts[6] -= 1;
                }
                else if (this.roadPosition < this.roadLength / 30 * 25)
                {
                    for (int i = 0; i < 5; i++)
                        this.segmentShifts[i] -= 2;
                    this.segmentShifts[5] -= 1;
                }
                else if (this.roadPosition < this.roadLength / 30 * 26)
                {
                    for (int i = 0; i < 3; i++)
                        this.segmentShifts[i] -= 2;
                    for (int i = 3; i < 5; i++)
                        this.segmentShifts[i] -= 1;
                }
                else if (this.roadPosition < this.roadLength / 30 * 27)
                {
                    for (int i = 0; i < 3; i++)
                        this.segmentShifts[i] -= 2;
                    this.segmentShifts[3] -= 1;
                }
                else if (this.roadPosition < this.roadLength / 30 * 28)
                {
                    for (int i = 0; i < 3; i++)
                        this.segmentShifts[i] -= 1;
                }
                else if (this.roadPosition < this.roadLength / 30 * 29)
                {
                    for (int i = 0; i < 2; i++)
                        this.segmentShifts[i] -= 1;
                }
                else if (this.roadPosition <= this.roadLength)
                    this.segmentShifts[0] -= 2;
            }
            // Phase 0 walks roadPosition down from roadLength. It meets the subtracting last-third
            // band first and the adding band last, so the far rows bend the opposite way from
            // phase 1, which walks up.
            if (this.roadPhase == 0)
            {
                this.roadPosition = (-1 + this.roadPosition);
                // Once past its first third of travel, the curve pulls steer one step toward -12
                // each tick, and right steering works against it.
                if ((this.roadPosition < 2 * (this.roadLength / 3)) && (this.steer > -12))
                    this.steer = (-1 + this.steer);
                // At the end the position is reset for the next curve, the far rows straighten at
                // once, and the road returns to roadPhase 2.
                if (this.roadPosition == 0)
                {
                    this.roadPosition = this.roadLength;
                    for (int m = 0; m < 10; m++)
                        this.segmentShifts[m] = 0;
                    this.roadPhase = 2;
                }
                this.sceneOffset = (1 + this.sceneOffset);
                this.scrollOffset = (1 + this.scrollOffset);
            }
            else if (this.roadPhase == 1)
            {
                // Mirror of phase 0. Steer is pushed toward 12 after the first third, and the
                // curve ends when roadPosition reaches roadLength.
                this.roadPosition = (1 + this.roadPosition);
                if ((this.roadPosition > this.roadLength / 3) && (this.steer < 12))
                    this.steer = (1 + this.steer);
                if (this.roadPosition == this.roadLength)
                {
                    this.roadPosition = 0;
                    for (int m = 0; m < 10; m++)
                        this.segmentShifts[m] = 0;
                    this.roadPhase = 2;
                }
                // The scenery slides the opposite way from phase 0.
                this.sceneOffset = (-1 + this.sceneOffset);
                this.scrollOffset = (-1 + this.scrollOffset);
            }
        }
    }

    /**
     * Lowers the timer by one per tick and never below 0.
     */
    public void decrementCountdown()
    {
        if (this.countdownTimer > 0)
            this.countdownTimer = (-1 + this.countdownTimer);
    }

    /**
     * Acts only during a curve. speedLevel 4 arms a 2-tick countdownTimer if none is running,
     * which freezes the road shape and curve progress for those ticks. speedLevel 5 cancels it.
     */
    public void updateSpeedLevel()
    {
        if (this.roadPhase < 2)
        {
            if (this.speedLevel == 4)
            {
                if (this.countdownTimer == 0)
                    this.countdownTimer = 2;
            }
            else if (this.speedLevel == 5)
                this.countdownTimer = 0;
        }
    }

    /**
     * Draws the backdrop in layers from the back: sky, horizon at y 90, three drifting copies of
     * roadImages[4], the cloud, the track's scenery and the skyline. The scenery layers scale
     * steer by 1, 2 or 3, so they slide by different amounts when the road bends.
     */
    public void paintBackground(Graphics paramGraphics)
    {
        paramGraphics.drawImage(this.skyImage, 0, 0, 0);
        paramGraphics.drawImage(this.horizonImage, 0, 90, 0);
        paramGraphics.drawImage(this.roadImages[4], 176 - 2 * this.roadImages[4].getWidth() + this.bgOffsets[0], 2 * this.roadImages[4].getHeight(), 0);
        paramGraphics.drawImage(this.roadImages[4], 176 - 4 * this.roadImages[4].getWidth() + this.bgOffsets[1], 4 * this.roadImages[4].getHeight(), 0);
        paramGraphics.drawImage(this.roadImages[4], 176 - this.roadImages[4].getWidth() + this.bgOffsets[2], 3 * this.roadImages[4].getHeight(), 0);
        paramGraphics.drawImage(this.cloudImage, 176 - 2 * this.cloudImage.getWidth() + this.bgOffsets[3], 5, 0);
        if (this.trackType == 2)
            paramGraphics.drawImage(this.signImage, this.steer + this.sceneOffset, 182 - this.signImage.getHeight() - 90, 0);
        // Tiles roadImages[5] five times leftward from the right edge, at y equal to twice its
        // height.
        for (int i = 5; i > 0; i--)
            paramGraphics.drawImage(this.roadImages[5], 176 - i * this.roadImages[5].getWidth(), 2 * this.roadImages[5].getHeight(), 0);
        if (this.trackType == 1)
        {
            paramGraphics.drawImage(this.cityMidImage, (176 - this.cityMidImage.getWidth() >> 1) + this.steer + this.sceneOffset, 92 - this.cityMidImage.getHeight(), 0);
            paramGraphics.drawImage(this.cityBackImage, (176 - this.cityBackImage.getWidth() >> 1) + 2 * this.steer + this.sceneOffset, 92 - this.cityBackImage.getHeight(), 0);
        }
        if (this.trackType == 0)
        {
            paramGraphics.drawImage(this.roadImages[3], this.roadImages[3].getWidth() / 3 + this.steer + this.sceneOffset, 92 - this.roadImages[3].getHeight(), 0);
            paramGraphics.drawImage(this.roadImages[2], -this.roadImages[2].getWidth() / 3 + 2 * this.steer + this.sceneOffset, 92 - this.roadImages[2].getHeight(), 0);
        }
        // The skyline is drawn at -176, 0 and +176 around its offset. With scrollOffset wrapping
        // at plus or minus 176, the strip shows no gap.
        paramGraphics.drawImage(this.roadImages[0], 3 * this.steer + this.scrollOffset, 92 - this.roadImages[0].getHeight(), 0);
        paramGraphics.drawImage(this.roadImages[0], -176 + 3 * this.steer + this.scrollOffset, 92 - this.roadImages[0].getHeight(), 0);
        paramGraphics.drawImage(this.roadImages[0], 176 + 3 * this.steer + this.scrollOffset, 92 - this.roadImages[0].getHeight(), 0);
        if (this.trackType == 2)
        {
            paramGraphics.drawImage(this.rivalImages[1], 88 + 2 * this.rivalImages[1].getWidth() + this.steer + this.sceneOffset, 182 - this.rivalImages[1].getHeight() - 95, 0);
            paramGraphics.drawImage(this.rivalImages[0], 88 + -2 * this.rivalImages[0].getWidth() + 2 * this.steer + this.sceneOffset, 182 - this.rivalImages[0].getHeight() - 92, 0);
        }
    }

    /**
     * Left-side objects use anchor 0 (top-left) and right-side ones TOP | RIGHT. Each pair's x
     * values add up to 176, e.g. 70 and 106 or -150 and 326, so the two sides mirror
     * around x 88. They show only while lanePattern1[0] or lanePattern0[0] is 0, so they blink in
     * step with the stripes.
     */
    public void paintRoadsideObjects(Graphics paramGraphics)
    {
        paramGraphics.setClip(0, 85, 176, 97);
        // Both branches draw the same images at the same places and differ only in order. With
        // roadPhase 1 the left-anchored images go first, so right-anchored ones land on top where
        // they overlap; otherwise it is the reverse.
        if (this.roadPhase == 1)
        {
            if (this.lanePattern1[0] == 0)
            {
                paramGraphics.drawImage(this.sideImages[7], 70 + this.segmentOffsets[42] + this.segmentShifts[1], 85, 0);
                paramGraphics.drawImage(this.sideImages[5], 45 + this.segmentOffsets[38] + this.segmentShifts[5], 85, 0);
                paramGraphics.drawImage(this.sideImages[3], this.segmentOffsets[30], 85, 0);
                paramGraphics.drawImage(this.sideImages[1], -80 + this.segmentOffsets[17], 85, 0);
                paramGraphics.drawImage(this.sideImages[7], 106 + this.segmentOffsets[42] + this.segmentShifts[1], 85, Graphics.TOP | Graphics.RIGHT);
                paramGraphics.drawImage(this.sideImages[5], 131 + this.segmentOffsets[38] + this.segmentShifts[5], 85, Graphics.TOP | Graphics.RIGHT);
                paramGraphics.drawImage(this.sideImages[3], 176 + this.segmentOffsets[30], 85, Graphics.TOP | Graphics.RIGHT);
                paramGraphics.drawImage(this.sideImages[1], 256 + this.segmentOffsets[17], 85, Graphics.TOP | Graphics.RIGHT);
            }
            if (this.lanePattern0[0] == 0)
            {
                paramGraphics.drawImage(this.sideImages[6], 60 + this.segmentOffsets[40] + this.segmentShifts[3], 85, 0);
                paramGraphics.drawImage(this.sideImages[4], 25 + this.segmentOffsets[35] + this.segmentShifts[8], 85, 0);
                paramGraphics.drawImage(this.sideImages[2], -30 + this.segmentOffsets[24], 85, 0);
                paramGraphics.drawImage(this.sideImages[0], -150 + this.segmentOffsets[9], 85, 0);
                paramGraphics.drawImage(this.sideImages[6], 116 + this.segmentOffsets[40] + this.segmentShifts[3], 85, Graphics.TOP | Graphics.RIGHT);
                paramGraphics.drawImage(this.sideImages[4], 151 + this.segmentOffsets[35] + this.segmentShifts[8], 85, Graphics.TOP | Graphics.RIGHT);
                paramGraphics.drawImage(this.sideImages[2], 206 + this.segmentOffsets[24], 85, Graphics.TOP | Graphics.RIGHT);
                paramGraphics.drawImage(this.sideImages[0], 326 + this.segmentOffsets[9], 85, Graphics.TOP | Graphics.RIGHT);
            }
        }
        else
        {
            if (this.lanePattern1[0] == 0)
            {
                paramGraphics.drawImage(this.sideImages[7], 106 + this.segmentOffsets[42] + this.segmentShifts[1], 85, Graphics.TOP | Graphics.RIGHT);
                paramGraphics.drawImage(this.sideImages[5], 131 + this.segmentOffsets[38] + this.segmentShifts[5], 85, Graphics.TOP | Graphics.RIGHT);
                paramGraphics.drawImage(this.sideImages[3], 176 + this.segmentOffsets[30], 85, Graphics.TOP | Graphics.RIGHT);
                paramGraphics.drawImage(this.sideImages[1], 256 + this.segmentOffsets[17], 85, Graphics.TOP | Graphics.RIGHT);
                paramGraphics.drawImage(this.sideImages[7], 70 + this.segmentOffsets[42] + this.segmentShifts[1], 85, 0);
                paramGraphics.drawImage(this.sideImages[5], 45 + this.segmentOffsets[38] + this.segmentShifts[5], 85, 0);
                paramGraphics.drawImage(this.sideImages[3], this.segmentOffsets[30], 85, 0);
                paramGraphics.drawImage(this.sideImages[1], -80 + this.segmentOffsets[17], 85, 0);
            }
            if (this.lanePattern0[0] == 0)
            {
                paramGraphics.drawImage(this.sideImages[6], 116 + this.segmentOffsets[40] + this.segmentShifts[3], 85, Graphics.TOP | Graphics.RIGHT);
                paramGraphics.drawImage(this.sideImages[4], 151 + this.segmentOffsets[35] + this.segmentShifts[8], 85, Graphics.TOP | Graphics.RIGHT);
                paramGraphics.drawImage(this.sideImages[2], 206 + this.segmentOffsets[24], 85, Graphics.TOP | Graphics.RIGHT);
                paramGraphics.drawImage(this.sideImages[0], 326 + this.segmentOffsets[9], 85, Graphics.TOP | Graphics.RIGHT);
                paramGraphics.drawImage(this.sideImages[6], 60 + this.segmentOffsets[40] + this.segmentShifts[3], 85, 0);
                paramGraphics.drawImage(this.sideImages[4], 25 + this.segmentOffsets[35] + this.segmentShifts[8], 85, 0);
                paramGraphics.drawImage(this.sideImages[2], -30 + this.segmentOffsets[24], 85, 0);
                paramGraphics.drawImage(this.sideImages[0], -150 + this.segmentOffsets[9], 85, 0);
            }
        }
    }

    /**
     * Advances the drifting layers one step. Each roadImages[4] copy moves right 1 px until its
     * left edge reaches 176 + width, then jumps to x = -width, just off the left side. The cloud
     * moves left 2 px until it is fully off the left side, then restarts at x = 352 - width.
     */
    public void updateBackground()
    {
        // Example for bgOffsets[2] with a 40 px image: the copy is drawn at 136 + offset and moves
        // until offset 80 puts it at 216. Offset -176 then puts it at -40.
        if (176 - 2 * this.roadImages[4].getWidth() + this.bgOffsets[0] < 176 + this.roadImages[4].getWidth())
            this.bgOffsets[0] = (1 + this.bgOffsets[0]);
        else
            this.bgOffsets[0] = (-176 + this.roadImages[4].getWidth());
        if (176 - 4 * this.roadImages[4].getWidth() + this.bgOffsets[1] < 176 + this.roadImages[4].getWidth())
            this.bgOffsets[1] = (1 + this.bgOffsets[1]);
        else
            this.bgOffsets[1] = (-176 + 3 * this.roadImages[4].getWidth());
        if (176 - this.roadImages[4].getWidth() + this.bgOffsets[2] < 176 + this.roadImages[4].getWidth())
            this.bgOffsets[2] = (1 + this.bgOffsets[2]);
        else
            this.bgOffsets[2] = -176;
        if (176 - 2 * this.cloudImage.getWidth() + this.bgOffsets[3] > -this.cloudImage.getWidth())
            this.bgOffsets[3] = (-2 + this.bgOffsets[3]);
        else
            this.bgOffsets[3] = (176 + this.cloudImage.getWidth());
        // Wraps the skyline offset to match the 176 px spacing of its three copies.
        if ((this.scrollOffset == -176) || (this.scrollOffset == 176))
            this.scrollOffset = 0;
    }

    /**
     * Draws the player car centred at the bottom: a grey ellipse, one carImage frame picked by
     * turnFrame, a shadow strip frame, and after the start a 16 px ct frame that alternates with
     * bobDelta.
     */
    public void paintCar(Graphics paramGraphics)
    {
        paramGraphics.setColor(89, 89, 89);
        paramGraphics.setClip(176 - this.shadowImage.getWidth() / 10 >> 1, 167, 34, 9);
        paramGraphics.fillArc(176 - this.shadowImage.getWidth() / 10 >> 1, 167, 34, 9, 0, 360);
        // The clip is one car frame wide. bobDelta -2 lifts the car 2 px and tiltOffset lowers it
        // while turning.
        paramGraphics.setClip(176 - this.carImage.getWidth() / 5 >> 1, 182 - this.shadowImage.getHeight() - this.carImage.getHeight() + this.bobDelta + this.tiltOffset, this.carImage.getWidth() / 5, this.carImage.getHeight());
        // The image moves left by turnFrame frames, so turnFrame -4 shows frame 4.
        paramGraphics.drawImage(this.carImage, (176 - this.carImage.getWidth() / 5 >> 1) + this.carImage.getWidth() / 5 * this.turnFrame, 182 - this.shadowImage.getHeight() - this.carImage.getHeight() + this.bobDelta + this.tiltOffset, 0);
        paramGraphics.setClip(176 - this.shadowImage.getWidth() / 10 >> 1, 172 - this.shadowImage.getHeight() + this.tiltOffset, this.shadowImage.getWidth() / 10, this.shadowImage.getHeight());
        paramGraphics.drawImage(this.shadowImage, (176 - this.shadowImage.getWidth() / 10 >> 1) + this.bobOffset + 2 * (this.shadowImage.getWidth() / 10 * this.turnFrame), 172 - this.shadowImage.getHeight() + this.tiltOffset, 0);
        if (this.raceStarted == 1)
        {
            paramGraphics.setClip(176 - (this.game.ctImage.getWidth() >> 1) >> 1, 182 - this.game.ctImage.getHeight(), 16, 16);
            // bobDelta 0 or -2 gives a shift of 0 or -16 px, so the first two 16 px frames of ct
            // alternate each tick.
            paramGraphics.drawImage(this.game.ctImage, (176 - (this.game.ctImage.getWidth() >> 1) >> 1) + 8 * this.bobDelta, 182 - this.game.ctImage.getHeight(), 0);
        }
    }

    /**
     * Called once per racing tick after the start. It toggles the bob pair, alternates wheelSwing
     * between 6 and 15, and slows the car at full steer.
     */
    public void updateCarBob()
    {
        if (this.bobOffset == 0)
        {
            this.bobOffset = -36;
            this.bobDelta = -2;
        }
        else
        {
            this.bobOffset = 0;
            this.bobDelta = 0;
        }
        // From 6 it becomes 15. From 15 it is not below 15, so it becomes 6 again.
        if (this.wheelSwing < 15)
            this.wheelSwing += 9;
        else
            this.wheelSwing -= 9;
        // At full lock either way the car loses speed. Acceleration stops, the stripes drop to
        // swapping every second tick, and speedLevel 4 may arm countdownTimer through
        // updateSpeedLevel. steerAnimTimer rises 3 a tick toward 18, which gives roadSpeed 3.
        if ((this.steer == 12) || (this.steer == -12))
        {
            if (this.steerAnimTimer < 18)
                this.steerAnimTimer = (3 + this.steerAnimTimer);
            this.accelerating = 0;
            this.shuffleInterval = 2;
            this.speedLevel = 4;
            updateSpeedLevel();
        }
    }

    /**
     * Draws the gauge at the right edge. The first draw shows dashImage from 16 px in, through a
     * window half its width at x 151. The second draws it at x 151 under a clip whose top moves
     * down by wheelSwing + steerAnimTimer, so less of it shows as the car slows. 6 + 0 hides 6 px
     * and 15 + 27 hides 42 px.
     */
    public void paintDash(Graphics paramGraphics)
    {
        paramGraphics.setClip(151, 182 - this.dashImage.getHeight() - 10, this.dashImage.getWidth() >> 1, this.dashImage.getHeight());
        paramGraphics.drawImage(this.dashImage, 135, 182 - this.dashImage.getHeight() - 10, 0);
        paramGraphics.setClip(151, 182 - this.dashImage.getHeight() - 9 + this.wheelSwing + this.steerAnimTimer, this.dashImage.getWidth() >> 1, this.dashImage.getHeight());
        paramGraphics.drawImage(this.dashImage, 151, 182 - this.dashImage.getHeight() - 9, 0);
    }

    /**
     * There are five depth slots, from slot 1 (far, road row 39) to slot 5 (near, row 24). Slot s
     * uses carBodyImages[5 - s] or brakeImages[5 - s]. With steer below 0 a sprite is placed by
     * its left edge, otherwise by its right edge (x minus width). The first rival also gets
     * carLabelImage and a 21 px frame of game.ptImage, chosen by portraitByTrack[trackType] or
     * portraitByCar[rivalCar].
     */
    public void paintOpponents(Graphics paramGraphics)
    {
        // Slot 1, the farthest. The left-edge x starts at 78 and the mirrored right-edge x at 98,
        // which add up to 176. The body's y is 182 - 7 * height - 7, and the label and clip start
        // 30 px higher.
        if (this.steer < 0)
        {
            if ((this.rivalVisible == 1) && (this.rivalSlot == 1))
            {
                paramGraphics.setClip(78 + this.segmentOffsets[39] + this.segmentShifts[4], 182 - 7 * this.carBodyImages[4].getHeight() - 7 - 30, 100, 100);
                paramGraphics.drawImage(this.carLabelImage, 78 + this.segmentOffsets[39] + this.segmentShifts[4] + (this.carBodyImages[4].getWidth() >> 1), 182 - 7 * this.carBodyImages[4].getHeight() - 7 - 30, 0);
                paramGraphics.drawImage(this.carBodyImages[4], 78 + this.segmentOffsets[39] + this.segmentShifts[4], 182 - 7 * this.carBodyImages[4].getHeight() - 7, 0);
                // The portrait window is 21x22 at the label's x + width / 2 + 11, 5 px below the
                // label top. The frame is chosen by shifting ptImage left 21 px per frame. With
                // storyMode and quickRace both 1, the second draw covers the first.
                if (this.game.storyMode == 1)
                {
                    paramGraphics.setClip(78 + this.segmentOffsets[39] + this.segmentShifts[4] + (this.carBodyImages[4].getWidth() >> 1) + 11, 182 - 7 * this.carBodyImages[4].getHeight() - 7 - 30 + 5, 21, 22);
                    paramGraphics.drawImage(this.game.ptImage, 78 + this.segmentOffsets[39] + this.segmentShifts[4] + (this.carBodyImages[4].getWidth() >> 1) + 11 - 21 * this.portraitByTrack[this.trackType], 182 - 7 * this.carBodyImages[4].getHeight() - 7 - 30 + 5, 0);
                }
                if (this.game.quickRace == 1)
                {
                    paramGraphics.setClip(78 + this.segmentOffsets[39] + this.segmentShifts[4] + (this.carBodyImages[4].getWidth() >> 1) + 11, 182 - 7 * this.carBodyImages[4].getHeight() - 7 - 30 + 5, 21, 22);
                    // Example: rivalCar 1 gives portraitByCar 3, so ptImage moves 63 px left and
                    // its fourth frame shows.
                    paramGraphics.drawImage(this.game.ptImage, 78 + this.segmentOffsets[39] + this.segmentShifts[4] + (this.carBodyImages[4].getWidth() >> 1) + 11 - 21 * this.portraitByCar[this.game.rivalCar], 182 - 7 * this.carBodyImages[4].getHeight() - 7 - 30 + 5, 0);
                }
            }
            // Rivals 2 and 3 share brakeImages and get no label. In the same slot, rival 3 is
            // drawn over rival 2.
            if ((this.rival2Visible == 1) && (this.rival2Slot == 1))
            {
                paramGraphics.setClip(78 + this.segmentOffsets[39] + this.segmentShifts[4], 182 - 7 * this.carBodyImages[4].getHeight() - 7 - 30, 100, 100);
                paramGraphics.drawImage(this.brakeImages[4], 78 + this.segmentOffsets[39] + this.segmentShifts[4], 182 - 7 * this.carBodyImages[4].getHeight() - 7, 0);
            }
            if ((this.rival3Visible == 1) && (this.rival3Slot == 1))
            {
                paramGraphics.setClip(78 + this.segmentOffsets[39] + this.segmentShifts[4], 182 - 7 * this.carBodyImages[4].getHeight() - 7 - 30, 100, 100);
                paramGraphics.drawImage(this.brakeImages[4], 78 + this.segmentOffsets[39] + this.segmentShifts[4], 182 - 7 * this.carBodyImages[4].getHeight() - 7, 0);
            }
        }
        else
        {
            if ((this.rivalVisible == 1) && (this.rivalSlot == 1))
            {
                paramGraphics.setClip(98 + this.segmentOffsets[39] + this.segmentShifts[4] - this.carBodyImages[4].getWidth(), 182 - 7 * this.carBodyImages[4].getHeight() - 7 - 30, 100, 100);
                paramGraphics.drawImage(this.carLabelImage, 98 + this.segmentOffsets[39] + this.segmentShifts[4] + (this.carBodyImages[4].getWidth() >> 1) - this.carBodyImages[4].getWidth(), 182 - 7 * this.carBodyImages[4].getHeight() - 7 - 30, 0);
                paramGraphics.drawImage(this.carBodyImages[4], 98 + this.segmentOffsets[39] + this.segmentShifts[4] - this.carBodyImages[4].getWidth(), 182 - 7 * this.carBodyImages[4].getHeight() - 7, 0);
                if (this.game.storyMode == 1)
                {
                    paramGraphics.setClip(98 + this.segmentOffsets[39] + this.segmentShifts[4] + (this.carBodyImages[4].getWidth() >> 1) + 11 - this.carBodyImages[4].getWidth(), 182 - 7 * this.carBodyImages[4].getHeight() - 7 - 30 + 5, 21, 22);
                    paramGraphics.drawImage(this.game.ptImage, 98 + this.segmentOffsets[39] + this.segmentShifts[4] + (this.carBodyImages[4].getWidth() >> 1) + 11 - 21 * this.portraitByTrack[this.trackType] - this.carBodyImages[4].getWidth(), 182 - 7 * this.carBodyImages[4].getHeight() - 7 - 30 + 5, 0);
                }
                if (this.game.quickRace == 1)
                {
                    paramGraphics.setClip(98 + this.segmentOffsets[39] + this.segmentShifts[4] + (this.carBodyImages[4].getWidth() >> 1) + 11 - this.carBodyImages[4].getWidth(), 182 - 7 * this.carBodyImages[4].getHeight() - 7 - 30 + 5, 21, 22);
                    paramGraphics.drawImage(this.game.ptImage, 98 + this.segmentOffsets[39] + this.segmentShifts[4] + (this.carBodyImages[4].getWidth() >> 1) + 11 - 21 * this.portraitByCar[this.game.rivalCar] - this.carBodyImages[4].getWidth(), 182 - 7 * this.carBodyImages[4].getHeight() - 7 - 30 + 5, 0);
                }
            }
            if ((this.rival2Visible == 1) && (this.rival2Slot == 1))
            {
                paramGraphics.setClip(98 + this.segmentOffsets[39] + this.segmentShifts[4] - this.carBodyImages[4].getWidth(), 182 - 7 * this.carBodyImages[4].getHeight() - 7 - 30, 100, 100);
                paramGraphics.drawImage(this.brakeImages[4], 98 + this.segmentOffsets[39] + this.segmentShifts[4] - this.carBodyImages[4].getWidth(), 182 - 7 * this.carBodyImages[4].getHeight() - 7, 0);
            }
            if ((this.rival3Visible == 1) && (this.rival3Slot == 1))
            {
                paramGraphics.setClip(98 + this.segmentOffsets[39] + this.segmentShifts[4] - this.carBodyImages[4].getWidth(), 182 - 7 * this.carBodyImages[4].getHeight() - 7 - 30, 100, 100);
                paramGraphics.drawImage(this.brakeImages[4], 98 + this.segmentOffsets[39] + this.segmentShifts[4] - this.carBodyImages[4].getWidth(), 182 - 7 * this.carBodyImages[4].getHeight() - 7, 0);
            }
        }
        // Slot 2 uses row 38 and segmentShifts[5]. Its x is 70 or 106 and its body y is 182 - 5 *
        // height - 5.
        if (this.steer < 0)
        {
            if ((this.rivalVisible == 1) && (this.rivalSlot == 2))
            {
                paramGraphics.setClip(70 + this.segmentOffsets[38] + this.segmentShifts[5], 182 - 5 * this.carBodyImages[3].getHeight() - 5 - 30, 100, 100);
                paramGraphics.drawImage(this.carLabelImage, 70 + this.segmentOffsets[38] + this.segmentShifts[5] + (this.carBodyImages[3].getWidth() >> 1), 182 - 5 * this.carBodyImages[3].getHeight() - 5 - 30, 0);
                paramGraphics.drawImage(this.carBodyImages[3], 70 + this.segmentOffsets[38] + this.segmentShifts[5], 182 - 5 * this.carBodyImages[3].getHeight() - 5, 0);
                if (this.game.storyMode == 1)
                {
                    paramGraphics.setClip(70 + this.segmentOffsets[38] + this.segmentShifts[5] + (this.carBodyImages[3].getWidth() >> 1) + 11, 182 - 5 * this.carBodyImages[3].getHeight() - 5 - 30 + 5, 21, 22);
                    paramGraphics.drawImage(this.game.ptImage, 70 + this.segmentOffsets[38] + this.segmentShifts[5] + (this.carBodyImages[3].getWidth() >> 1) + 11 - 21 * this.portraitByTrack[this.trackType], 182 - 5 * this.carBodyImages[3].getHeight() - 5 - 30 + 5, 0);
                }
                if (this.game.quickRace == 1)
                {
                    paramGraphics.setClip(70 + this.segmentOffsets[38] + this.segmentShifts[5] + (this.carBodyImages[3].getWidth() >> 1) + 11, 182 - 5 * this.carBodyImages[3].getHeight() - 5 - 30 + 5, 21, 22);
                    paramGraphics.drawImage(this.game.ptImage, 70 + this.segmentOffsets[38] + this.segmentShifts[5] + (this.carBodyImages[3].getWidth() >> 1) + 11 - 21 * this.portraitByCar[this.game.rivalCar], 182 - 5 * this.carBodyImages[3].getHeight() - 5 - 30 + 5, 0);
                }
            }
            if ((this.rival2Visible == 1) && (this.rival2Slot == 2))
            {
                paramGraphics.setClip(70 + this.segmentOffsets[38] + this.segmentShifts[5], 182 - 5 * this.carBodyImages[3].getHeight() - 5 - 30, 100, 100);
                paramGraphics.drawImage(this.brakeImages[3], 70 + this.segmentOffsets[38] + this.segmentShifts[5], 182 - 5 * this.carBodyImages[3].getHeight() - 5, 0);
            }
            if ((this.rival3Visible == 1) && (this.rival3Slot == 2))
            {
                paramGraphics.setClip(70 + this.segmentOffsets[38] + this.segmentShifts[5], 182 - 5 * this.carBodyImages[3].getHeight() - 5 - 30, 100, 100);
                paramGraphics.drawImage(this.brakeImages[3], 70 + this.segmentOffsets[38] + this.segmentShifts[5], 182 - 5 * this.carBodyImages[3].getHeight() - 5, 0);
            }
        }
        else
        {
            if ((this.rivalVisible == 1) && (this.rivalSlot == 2))
            {
                paramGraphics.setClip(106 + this.segmentOffsets[38] + this.segmentShifts[5] - this.carBodyImages[3].getWidth(), 182 - 5 * this.carBodyImages[3].getHeight() - 5 - 30, 100, 100);
                paramGraphics.drawImage(this.carLabelImage, 106 + this.segmentOffsets[38] + this.segmentShifts[5] + (this.carBodyImages[3].getWidth() >> 1) - this.carBodyImages[3].getWidth(), 182 - 5 * this.carBodyImages[3].getHeight() - 5 - 30, 0);
                paramGraphics.drawImage(this.carBodyImages[3], 106 + this.segmentOffsets[38] + this.segmentShifts[5] - this.carBodyImages[3].getWidth(), 182 - 5 * this.carBodyImages[3].getHeight() - 5, 0);
                if (this.game.storyMode == 1)
                {
                    paramGraphics.setClip(106 + this.segmentOffsets[38] + this.segmentShifts[5] + (this.carBodyImages[3].getWidth() >> 1) + 11 - this.carBodyImages[3].getWidth(), 182 - 5 * this.carBodyImages[3].getHeight() - 5 - 30 + 5, 21, 22);
                    paramGraphics.drawImage(this.game.ptImage, 106 + this.segmentOffsets[38] + this.segmentShifts[5] + (this.carBodyImages[3].getWidth() >> 1) + 11 - 21 * this.portraitByTrack[this.trackType] - this.carBodyImages[3].getWidth(), 182 - 5 * this.carBodyImages[3].getHeight() - 5 - 30 + 5, 0);
                }
                if (this.game.quickRace == 1)
                {
                    paramGraphics.setClip(106 + this.segmentOffsets[38] + this.segmentShifts[5] + (this.carBodyImages[3].getWidth() >> 1) + 11 - this.carBodyImages[3].getWidth(), 182 - 5 * this.carBodyImages[3].getHeight() - 5 - 30 + 5, 21, 22);
                    paramGraphics.drawImage(this.game.ptImage, 106 + this.segmentOffsets[38] + this.segmentShifts[5] + (this.carBodyImages[3].getWidth() >> 1) + 11 - 21 * this.portraitByCar[this.game.rivalCar] - this.carBodyImages[3].getWidth(), 182 - 5 * this.carBodyImages[3].getHeight() - 5 - 30 + 5, 0);
                }
            }
            if ((this.rival2Visible == 1) && (this.rival2Slot == 2))
            {
                paramGraphics.setClip(106 + this.segmentOffsets[38] + this.segmentShifts[5] - this.carBodyImages[3].getWidth(), 182 - 5 * this.carBodyImages[3].getHeight() - 5 - 30, 100, 100);
                paramGraphics.drawImage(this.brakeImages[3], 106 + this.segmentOffsets[38] + this.segmentShifts[5] - this.carBodyImages[3].getWidth(), 182 - 5 * this.carBodyImages[3].getHeight() - 5, 0);
            }
            if ((this.rival3Visible == 1) && (this.rival3Slot == 2))
            {
                paramGraphics.setClip(106 + this.segmentOffsets[38] + this.segmentShifts[5] - this.carBodyImages[3].getWidth(), 182 - 5 * this.carBodyImages[3].getHeight() - 5 - 30, 100, 100);
                paramGraphics.drawImage(this.brakeImages[3], 106 + this.segmentOffsets[38] + this.segmentShifts[5] - this.carBodyImages[3].getWidth(), 182 - 5 * this.carBodyImages[3].getHeight() - 5, 0);
            }
        }
        // Slot 3 uses row 34 and segmentShifts[9]. Its x is 60 or 116 and its body y is 182 - 4 *
        // height, written with << 2.
        if (this.steer < 0)
        {
            if ((this.rivalVisible == 1) && (this.rivalSlot == 3))
            {
                paramGraphics.setClip(60 + this.segmentOffsets[34] + this.segmentShifts[9], 182 - (this.carBodyImages[2].getHeight() << 2) - 30, 100, 100);
                paramGraphics.drawImage(this.carLabelImage, 60 + this.segmentOffsets[34] + this.segmentShifts[9] + (this.carBodyImages[2].getWidth() >> 1), 182 - (this.carBodyImages[2].getHeight() << 2) - 30, 0);
                paramGraphics.drawImage(this.carBodyImages[2], 60 + this.segmentOffsets[34] + this.segmentShifts[9], 182 - (this.carBodyImages[2].getHeight() << 2), 0);
                if (this.game.storyMode == 1)
                {
                    paramGraphics.setClip(60 + this.segmentOffsets[34] + this.segmentShifts[9] + (this.carBodyImages[2].getWidth() >> 1) + 11, 182 - (this.carBodyImages[2].getHeight() << 2) - 30 + 5, 21, 22);
                    paramGraphics.drawImage(this.game.ptImage, 60 + this.segmentOffsets[34] + this.segmentShifts[9] + (this.carBodyImages[2].getWidth() >> 1) + 11 - 21 * this.portraitByTrack[this.trackType], 182 - (this.carBodyImages[2].getHeight() << 2) - 30 + 5, 0);
                }
                if (this.game.quickRace == 1)
                {
                    paramGraphics.setClip(60 + this.segmentOffsets[34] + this.segmentShifts[9] + (this.carBodyImages[2].getWidth() >> 1) + 11, 182 - (this.carBodyImages[2].getHeight() << 2) - 30 + 5, 21, 22);
                    paramGraphics.drawImage(this.game.ptImage, 60 + this.segmentOffsets[34] + this.segmentShifts[9] + (this.carBodyImages[2].getWidth() >> 1) + 11 - 21 * this.portraitByCar[this.game.rivalCar], 182 - (this.carBodyImages[2].getHeight() << 2) - 30 + 5, 0);
                }
            }
            if ((this.rival2Visible == 1) && (this.rival2Slot == 3))
            {
                paramGraphics.setClip(60 + this.segmentOffsets[34] + this.segmentShifts[9], 182 - (this.carBodyImages[2].getHeight() << 2) - 30, 100, 100);
                paramGraphics.drawImage(this.brakeImages[2], 60 + this.segmentOffsets[34] + this.segmentShifts[9], 182 - (this.carBodyImages[2].getHeight() << 2), 0);
            }
            if ((this.rival3Visible == 1) && (this.rival3Slot == 3))
            {
                paramGraphics.setClip(60 + this.segmentOffsets[34] + this.segmentShifts[9], 182 - (this.carBodyImages[2].getHeight() << 2) - 30, 100, 100);
                paramGraphics.drawImage(this.brakeImages[2], 60 + this.segmentOffsets[34] + this.segmentShifts[9], 182 - (this.carBodyImages[2].getHeight() << 2), 0);
            }
        }
        else
        {
            if ((this.rivalVisible == 1) && (this.rivalSlot == 3))
            {
                paramGraphics.setClip(116 + this.segmentOffsets[34] + this.segmentShifts[9] - this.carBodyImages[2].getWidth(), 182 - (this.carBodyImages[2].getHeight() << 2) - 30, 100, 100);
                paramGraphics.drawImage(this.carLabelImage, 116 + this.segmentOffsets[34] + this.segmentShifts[9] + (this.carBodyImages[2].getWidth() >> 1) - this.carBodyImages[2].getWidth(), 182 - (this.carBodyImages[2].getHeight() << 2) - 30, 0);
                paramGraphics.drawImage(this.carBodyImages[2], 116 + this.segmentOffsets[34] + this.segmentShifts[9] - this.carBodyImages[2].getWidth(), 182 - (this.carBodyImages[2].getHeight() << 2), 0);
                if (this.game.storyMode == 1)
                {
                    paramGraphics.setClip(116 + this.segmentOffsets[34] + this.segmentShifts[9] + (this.carBodyImages[2].getWidth() >> 1) + 11 - this.carBodyImages[2].getWidth(), 182 - (this.carBodyImages[2].getHeight() << 2) - 30 + 5, 21, 22);
                    paramGraphics.drawImage(this.game.ptImage, 116 + this.segmentOffsets[34] + this.segmentShifts[9] + (this.carBodyImages[2].getWidth() >> 1) + 11 - 21 * this.portraitByTrack[this.trackType] - this.carBodyImages[2].getWidth(), 182 - (this.carBodyImages[2].getHeight() << 2) - 30 + 5, 0);
                }
                if (this.game.quickRace == 1)
                {
                    paramGraphics.setClip(116 + this.segmentOffsets[34] + this.segmentShifts[9] + (this.carBodyImages[2].getWidth() >> 1) + 11 - this.carBodyImages[2].getWidth(), 182 - (this.carBodyImages[2].getHeight() << 2) - 30 + 5, 21, 22);
                    paramGraphics.drawImage(this.game.ptImage, 116 + this.segmentOffsets[34] + this.segmentShifts[9] + (this.carBodyImages[2].getWidth() >> 1) + 11 - 21 * this.portraitByCar[this.game.rivalCar] - this.carBodyImages[2].getWidth(), 182 - (this.carBodyImages[2].getHeight() << 2) - 30 + 5, 0);
                }
            }
            if ((this.rival2Visible == 1) && (this.rival2Slot == 3))
            {
                paramGraphics.setClip(116 + this.segmentOffsets[34] + this.segmentShifts[9] - this.carBodyImages[2].getWidth(), 182 - (this.carBodyImages[2].getHeight() << 2) - 30, 100, 100);
                paramGraphics.drawImage(this.brakeImages[2], 116 + this.segmentOffsets[34] + this.segmentShifts[9] - this.carBodyImages[2].getWidth(), 182 - (this.carBodyImages[2].getHeight() << 2), 0);
            }
            if ((this.rival3Visible == 1) && (this.rival3Slot == 3))
            {
                paramGraphics.setClip(116 + this.segmentOffsets[34] + this.segmentShifts[9] - this.carBodyImages[2].getWidth(), 182 - (this.carBodyImages[2].getHeight() << 2) - 30, 100, 100);
                paramGraphics.drawImage(this.brakeImages[2], 116 + this.segmentOffsets[34] + this.segmentShifts[9] - this.carBodyImages[2].getWidth(), 182 - (this.carBodyImages[2].getHeight() << 2), 0);
            }
        }
        // Slot 4 uses row 33, beyond the rows that take segmentShifts. Its x is 45 or 131 and its
        // body y is 182 - 3 * height - 2.
        if (this.steer < 0)
        {
            if ((this.rivalVisible == 1) && (this.rivalSlot == 4))
            {
                paramGraphics.setClip(45 + this.segmentOffsets[33], 182 - 3 * this.carBodyImages[1].getHeight() - 2 - 30, 100, 100);
                paramGraphics.drawImage(this.carLabelImage, 45 + this.segmentOffsets[33] + (this.carBodyImages[1].getWidth() >> 1), 182 - 3 * this.carBodyImages[1].getHeight() - 2 - 30, 0);
                paramGraphics.drawImage(this.carBodyImages[1], 45 + this.segmentOffsets[33], 182 - 3 * this.carBodyImages[1].getHeight() - 2, 0);
                if (this.game.storyMode == 1)
                {
                    paramGraphics.setClip(45 + this.segmentOffsets[33] + (this.carBodyImages[1].getWidth() >> 1) + 11, 182 - 3 * this.carBodyImages[1].getHeight() - 2 - 30 + 5, 21, 22);
                    paramGraphics.drawImage(this.game.ptImage, 45 + this.segmentOffsets[33] + (this.carBodyImages[1].getWidth() >> 1) + 11 - 21 * this.portraitByTrack[this.trackType], 182 - 3 * this.carBodyImages[1].getHeight() - 2 - 30 + 5, 0);
                }
                if (this.game.quickRace == 1)
                {
                    paramGraphics.setClip(45 + this.segmentOffsets[33] + (this.carBodyImages[1].getWidth() >> 1) + 11, 182 - 3 * this.carBodyImages[1].getHeight() - 2 - 30 + 5, 21, 22);
                    paramGraphics.drawImage(this.game.ptImage, 45 + this.segmentOffsets[33] + (this.carBodyImages[1].getWidth() >> 1) + 11 - 21 * this.portraitByCar[this.game.rivalCar], 182 - 3 * this.carBodyImages[1].getHeight() - 2 - 30 + 5, 0);
                }
            }
            if ((this.rival2Visible == 1) && (this.rival2Slot == 4))
            {
                paramGraphics.setClip(45 + this.segmentOffsets[33], 182 - 3 * this.carBodyImages[1].getHeight() - 2 - 30, 100, 100);
                paramGraphics.drawImage(this.brakeImages[1], 45 + this.segmentOffsets[33], 182 - 3 * this.carBodyImages[1].getHeight() - 2, 0);
            }
            if ((this.rival3Visible == 1) && (this.rival3Slot == 4))
            {
                paramGraphics.setClip(45 + this.segmentOffsets[33], 182 - 3 * this.carBodyImages[1].getHeight() - 2 - 30, 100, 100);
                paramGraphics.drawImage(this.brakeImages[1], 45 + this.segmentOffsets[33], 182 - 3 * this.carBodyImages[1].getHeight() - 2, 0);
            }
        }
        else
        {
            if ((this.rivalVisible == 1) && (this.rivalSlot == 4))
            {
                paramGraphics.setClip(131 + this.segmentOffsets[33] - this.carBodyImages[1].getWidth(), 182 - 3 * this.carBodyImages[1].getHeight() - 2 - 30, 100, 100);
                paramGraphics.drawImage(this.carLabelImage, 131 + this.segmentOffsets[33] + (this.carBodyImages[1].getWidth() >> 1) - this.carBodyImages[1].getWidth(), 182 - 3 * this.carBodyImages[1].getHeight() - 2 - 30, 0);
                paramGraphics.drawImage(this.carBodyImages[1], 131 + this.segmentOffsets[33] - this.carBodyImages[1].getWidth(), 182 - 3 * this.carBodyImages[1].getHeight() - 2, 0);
                if (this.game.storyMode == 1)
                {
                    paramGraphics.setClip(131 + this.segmentOffsets[33] + (this.carBodyImages[1].getWidth() >> 1) + 11 - this.carBodyImages[1].getWidth(), 182 - 3 * this.carBodyImages[1].getHeight() - 2 - 30 + 5, 21, 22);
                    paramGraphics.drawImage(this.game.ptImage, 131 + this.segmentOffsets[33] + (this.carBodyImages[1].getWidth() >> 1) + 11 - 21 * this.portraitByTrack[this.trackType] - this.carBodyImages[1].getWidth(), 182 - 3 * this.carBodyImages[1].getHeight() - 2 - 30 + 5, 0);
                }
                if (this.game.quickRace == 1)
                {
                    paramGraphics.setClip(131 + this.segmentOffsets[33] + (this.carBodyImages[1].getWidth() >> 1) + 11 - this.carBodyImages[1].getWidth(), 182 - 3 * this.carBodyImages[1].getHeight() - 2 - 30 + 5, 21, 22);
                    paramGraphics.drawImage(this.game.ptImage, 131 + this.segmentOffsets[33] + (this.carBodyImages[1].getWidth() >> 1) + 11 - 21 * this.portraitByCar[this.game.rivalCar] - this.carBodyImages[1].getWidth(), 182 - 3 * this.carBodyImages[1].getHeight() - 2 - 30 + 5, 0);
                }
            }
            if ((this.rival2Visible == 1) && (this.rival2Slot == 4))
            {
                paramGraphics.setClip(131 + this.segmentOffsets[33] - this.carBodyImages[1].getWidth(), 182 - 3 * this.carBodyImages[1].getHeight() - 2 - 30, 100, 100);
                paramGraphics.drawImage(this.brakeImages[1], 131 + this.segmentOffsets[33] - this.carBodyImages[1].getWidth(), 182 - 3 * this.carBodyImages[1].getHeight() - 2, 0);
            }
            if ((this.rival3Visible == 1) && (this.rival3Slot == 4))
            {
                paramGraphics.setClip(131 + this.segmentOffsets[33] - this.carBodyImages[1].getWidth(), 182 - 3 * this.carBodyImages[1].getHeight() - 2 - 30, 100, 100);
                paramGraphics.drawImage(this.brakeImages[1], 131 + this.segmentOffsets[33] - this.carBodyImages[1].getWidth(), 182 - 3 * this.carBodyImages[1].getHeight() - 2, 0);
            }
        }
        // Slot 5 uses row 24 with x 25 or 151. The body sits at 182 - 2 * height, and the label
        // one body height above it rather than 30 px.
        if (this.steer < 0)
        {
            if ((this.rivalVisible == 1) && (this.rivalSlot == 5))
            {
                paramGraphics.setClip(25 + this.segmentOffsets[24], 182 - (this.carBodyImages[0].getHeight() << 1) - this.carBodyImages[0].getHeight(), 100, 100);
                paramGraphics.drawImage(this.carLabelImage, 25 + this.segmentOffsets[24] + (this.carBodyImages[0].getWidth() >> 1), 182 - (this.carBodyImages[0].getHeight() << 1) - this.carBodyImages[0].getHeight(), 0);
                paramGraphics.drawImage(this.carBodyImages[0], 25 + this.segmentOffsets[24], 182 - (this.carBodyImages[0].getHeight() << 1), 0);
                if (this.game.storyMode == 1)
                {
                    paramGraphics.setClip(25 + this.segmentOffsets[24] + (this.carBodyImages[0].getWidth() >> 1) + 11, 182 - (this.carBodyImages[0].getHeight() << 1) - this.carBodyImages[0].getHeight() + 5, 21, 22);
                    paramGraphics.drawImage(this.game.ptImage, 25 + this.segmentOffsets[24] + (this.carBodyImages[0].getWidth() >> 1) + 11 - 21 * this.portraitByTrack[this.trackType], 182 - (this.carBodyImages[0].getHeight() << 1) - this.carBodyImages[0].getHeight() + 5, 0);
                }
                if (this.game.quickRace == 1)
                {
                    paramGraphics.setClip(25 + this.segmentOffsets[24] + (this.carBodyImages[0].getWidth() >> 1) + 11, 182 - (this.carBodyImages[0].getHeight() << 1) - this.carBodyImages[0].getHeight() + 5, 21, 22);
                    paramGraphics.drawImage(this.game.ptImage, 25 + this.segmentOffsets[24] + (this.carBodyImages[0].getWidth() >> 1) + 11 - 21 * this.portraitByCar[this.game.rivalCar], 182 - (this.carBodyImages[0].getHeight() << 1) - this.carBodyImages[0].getHeight() + 5, 0);
                }
            }
            if ((this.rival2Visible == 1) && (this.rival2Slot == 5))
            {
                paramGraphics.setClip(25 + this.segmentOffsets[24], 182 - (this.carBodyImages[0].getHeight() << 1) - this.carBodyImages[0].getHeight(), 100, 100);
                paramGraphics.drawImage(this.brakeImages[0], 25 + this.segmentOffsets[24], 182 - (this.carBodyImages[0].getHeight() << 1), 0);
            }
            if ((this.rival3Visible == 1) && (this.rival3Slot == 5))
            {
                paramGraphics.setClip(25 + this.segmentOffsets[24], 182 - (this.carBodyImages[0].getHeight() << 1) - this.carBodyImages[0].getHeight(), 100, 100);
                paramGraphics.drawImage(this.brakeImages[0], 25 + this.segmentOffsets[24], 182 - (this.carBodyImages[0].getHeight() << 1), 0);
            }
        }
        else
        {
            if ((this.rivalVisible == 1) && (this.rivalSlot == 5))
            {
                paramGraphics.setClip(151 + this.segmentOffsets[24] - this.carBodyImages[0].getWidth(), 182 - (this.carBodyImages[0].getHeight() << 1) - this.carBodyImages[0].getHeight(), 100, 100);
                paramGraphics.drawImage(this.carLabelImage, 151 + this.segmentOffsets[24] + (this.carBodyImages[0].getWidth() >> 1) - this.carBodyImages[0].getWidth(), 182 - (this.carBodyImages[0].getHeight() << 1) - this.carBodyImages[0].getHeight(), 0);
                paramGraphics.drawImage(this.carBodyImages[0], 151 + this.segmentOffsets[24] - this.carBodyImages[0].getWidth(), 182 - (this.carBodyImages[0].getHeight() << 1), 0);
                if (this.game.storyMode == 1)
                {
                    paramGraphics.setClip(151 + this.segmentOffsets[24] + (this.carBodyImages[0].getWidth() >> 1) + 11 - this.carBodyImages[0].getWidth(), 182 - (this.carBodyImages[0].getHeight() << 1) - this.carBodyImages[0].getHeight() + 5, 21, 22);
                    paramGraphics.drawImage(this.game.ptImage, 151 + this.segmentOffsets[24] + (this.carBodyImages[0].getWidth() >> 1) + 11 - 21 * this.portraitByTrack[this.trackType] - this.carBodyImages[0].getWidth(), 182 - (this.carBodyImages[0].getHeight() << 1) - this.carBodyImages[0].getHeight() + 5, 0);
                }
                if (this.game.quickRace == 1)
                {
                    paramGraphics.setClip(151 + this.segmentOffsets[24] + (this.carBodyImages[0].getWidth() >> 1) + 11 - this.carBodyImages[0].getWidth(), 182 - (this.carBodyImages[0].getHeight() << 1) - this.carBodyImages[0].getHeight() + 5, 21, 22);
                    paramGraphics.drawImage(this.game.ptImage, 151 + this.segmentOffsets[24] + (this.carBodyImages[0].getWidth() >> 1) + 11 - 21 * this.portraitByCar[this.game.rivalCar] - this.carBodyImages[0].getWidth(), 182 - (this.carBodyImages[0].getHeight() << 1) - this.carBodyImages[0].getHeight() + 5, 0);
                }
            }
            if ((this.rival2Visible == 1) && (this.rival2Slot == 5))
            {
                paramGraphics.setClip(151 + this.segmentOffsets[24] - this.carBodyImages[0].getWidth(), 182 - (this.carBodyImages[0].getHeight() << 1) - this.carBodyImages[0].getHeight(), 100, 100);
                paramGraphics.drawImage(this.brakeImages[0], 151 + this.segmentOffsets[24] - this.carBodyImages[0].getWidth(), 182 - (this.carBodyImages[0].getHeight() << 1), 0);
            }
            if ((this.rival3Visible == 1) && (this.rival3Slot == 5))
            {
                paramGraphics.setClip(151 + this.segmentOffsets[24] - this.carBodyImages[0].getWidth(), 182 - (this.carBodyImages[0].getHeight() << 1) - this.carBodyImages[0].getHeight(), 100, 100);
                paramGraphics.drawImage(this.brakeImages[0], 151 + this.segmentOffsets[24] - this.carBodyImages[0].getWidth(), 182 - (this.carBodyImages[0].getHeight() << 1), 0);
            }
        }
    }

    /**
     * Turns each rival's gap (its distance minus roadDistance) into a slot: 0-5 is slot 5, 6-10
     * slot 4, 11-15 slot 3, 16-20 slot 2 and 21-25 slot 1. Example: a gap of 13 gives slot 3. It
     * then hides rivals outside 0..25, records passes and adjusts the rival speeds.
     */
    public void updateOpponents()
    {
        if ((this.opponentDistance - this.roadDistance >= 0) && (this.opponentDistance - this.roadDistance <= 5))
        {
            this.rivalVisible = 1;
            this.rivalSlot = 5;
        }
        else if ((this.opponentDistance - this.roadDistance >= 6) && (this.opponentDistance - this.roadDistance <= 10))
        {
            this.rivalVisible = 1;
            this.rivalSlot = 4;
        }
        else if ((this.opponentDistance - this.roadDistance >= 11) && (this.opponentDistance - this.roadDistance <= 15))
        {
            this.rivalVisible = 1;
            this.rivalSlot = 3;
        }
        else if ((this.opponentDistance - this.roadDistance >= 16) && (this.opponentDistance - this.roadDistance <= 20))
        {
            this.rivalVisible = 1;
            this.rivalSlot = 2;
        }
        else if ((this.opponentDistance - this.roadDistance >= 21) && (this.opponentDistance - this.roadDistance <= 25))
        {
            this.rivalVisible = 1;
            this.rivalSlot = 1;
        }
        if ((this.rival2Distance - this.roadDistance >= 0) && (this.rival2Distance - this.roadDistance <= 5))
        {
            this.rival2Visible = 1;
            this.rival2Slot = 5;
        }
        else if ((this.rival2Distance - this.roadDistance >= 6) && (this.rival2Distance - this.roadDistance <= 10))
        {
            this.rival2Visible = 1;
            this.rival2Slot = 4;
        }
        else if ((this.rival2Distance - this.roadDistance >= 11) && (this.rival2Distance - this.roadDistance <= 15))
        {
            this.rival2Visible = 1;
            this.rival2Slot = 3;
        }
        else if ((this.rival2Distance - this.roadDistance >= 16) && (this.rival2Distance - this.roadDistance <= 20))
        {
            this.rival2Visible = 1;
            this.rival2Slot = 2;
        }
        else if ((this.rival2Distance - this.roadDistance >= 21) && (this.rival2Distance - this.roadDistance <= 25))
        {
            this.rival2Visible = 1;
            this.rival2Slot = 1;
        }
        if ((this.rival3Distance - this.roadDistance >= 0) && (this.rival3Distance - this.roadDistance <= 5))
        {
            this.rival3Visible = 1;
            this.rival3Slot = 5;
        }
        else if ((this.rival3Distance - this.roadDistance >= 6) && (this.rival3Distance - this.roadDistance <= 10))
        {
            this.rival3Visible = 1;
            this.rival3Slot = 4;
        }
        else if ((this.rival3Distance - this.roadDistance >= 11) && (this.rival3Distance - this.roadDistance <= 15))
        {
            this.rival3Visible = 1;
            this.rival3Slot = 3;
        }
        else if ((this.rival3Distance - this.roadDistance >= 16) && (this.rival3Distance - this.roadDistance <= 20))
        {
            this.rival3Visible = 1;
            this.rival3Slot = 2;
        }
        else if ((this.rival3Distance - this.roadDistance >= 21) && (this.rival3Distance - this.roadDistance <= 25))
        {
            this.rival3Visible = 1;
            this.rival3Slot = 1;
        }
        // These checks are what hide a rival again once its gap leaves 0..25. A negative gap means
        // the player is ahead, which is recorded in passedRivals for updatePlacement.
        if (this.opponentDistance - this.roadDistance < 0)
        {
            this.passedRivals[0] = 1;
            this.rivalVisible = 0;
            this.rivalSlot = 0;
        }
        else
        {
            this.passedRivals[0] = 0;
        }
        if (this.opponentDistance - this.roadDistance > 25)
        {
            this.rivalVisible = 0;
            this.rivalSlot = 0;
        }
        if (this.rival2Distance - this.roadDistance < 0)
        {
            this.passedRivals[1] = 1;
            this.rival2Visible = 0;
            this.rival2Slot = 0;
        }
        else
        {
            this.passedRivals[1] = 0;
        }
        if (this.rival2Distance - this.roadDistance > 25)
        {
            this.rival2Visible = 0;
            this.rival2Slot = 0;
        }
        if (this.rival3Distance - this.roadDistance < 0)
        {
            this.passedRivals[2] = 1;
            this.rival3Visible = 0;
            this.rival3Slot = 0;
        }
        else
        {
            this.passedRivals[2] = 0;
        }
        if (this.rival3Distance - this.roadDistance > 25)
        {
            this.rival3Visible = 0;
            this.rival3Slot = 0;
        }
        // A lead rival far ahead (gap over 200) rerolls its speed every tick: 3-6 on track 0, 3-7
        // on track 1 and 4-7 on track 2. Far behind (gap under -200) it jumps to 10, above the
        // player's top roadSpeed of 6. A speed set here stays until another rule fires.
        if (this.opponentDistance - this.roadDistance > 200)
        {
            if (this.trackType == 0)
                this.opponentSpeed = (3 + randomInt(4));
            else if (this.trackType == 1)
                this.opponentSpeed = (3 + randomInt(5));
            else if (this.trackType == 2)
                this.opponentSpeed = (4 + randomInt(4));
        }
        if (this.opponentDistance - this.roadDistance < -200)
            this.opponentSpeed = 10;
        // Rivals 2 and 3 get fixed speeds instead: 4 and 5 when more than 100 ahead, and 9 and 8
        // when more than 300 behind.
        if (this.rival2Distance - this.roadDistance > 100)
            this.rival2Speed = 4;
        if (this.rival2Distance - this.roadDistance < -300)
            this.rival2Speed = 9;
        if (this.rival3Distance - this.roadDistance > 100)
            this.rival3Speed = 5;
        if (this.rival3Distance - this.roadDistance < -300)
            this.rival3Speed = 8;
    }

    /**
     * Moves every car one step. roadSpeed comes from steerAnimTimer, and a value between the
     * listed ranges, such as the start value 36, keeps the previous roadSpeed.
     */
    public void advanceRace()
    {
        if ((this.steerAnimTimer >= 0) && (this.steerAnimTimer <= 3))
            this.roadSpeed = 6;
        if ((this.steerAnimTimer >= 6) && (this.steerAnimTimer <= 9))
            this.roadSpeed = 5;
        if ((this.steerAnimTimer >= 12) && (this.steerAnimTimer <= 15))
            this.roadSpeed = 4;
        if ((this.steerAnimTimer >= 18) && (this.steerAnimTimer <= 21))
            this.roadSpeed = 3;
        if ((this.steerAnimTimer >= 24) && (this.steerAnimTimer <= 27))
            this.roadSpeed = 2;
        // Staggered start: rival 2 moves only once the lead rival passes 30, and rival 3 once it
        // passes 60. The lead rival moves every race tick from the end of the countdown, even
        // before the player starts.
        if (this.opponentDistance > 30)
            this.rival2Distance += this.rival2Speed;
        if (this.opponentDistance > 60)
            this.rival3Distance += this.rival3Speed;
        this.opponentDistance += this.opponentSpeed;
        if (this.raceStarted == 1)
            this.roadDistance += this.roadSpeed;
    }

    /**
     * Draws two HUD lines from digitImage. Each glyph goes through a 12x12 clip with the sheet
     * moved so the wanted column shows, and for some glyphs the lower row. The first line shows
     * lap and placementRank among fixed glyphs. The second shows placardDigits [5] [4], [3] [2],
     * [1] [0] from left to right, with fixed glyphs between the pairs.
     */
    public void paintHud(Graphics paramGraphics)
    {
        paramGraphics.setClip(5, 5, 12, 12);
        paramGraphics.drawImage(this.digitImage, 5, 5, 0);
        paramGraphics.setClip(19, 5, 12, 12);
        // Example: for a 120 px wide sheet, lap 2 moves it 24 px left, and the upward shift of
        // half its height selects the lower row.
        paramGraphics.drawImage(this.digitImage, 19 - this.digitImage.getWidth() / 10 * this.lap, 5 - (this.digitImage.getHeight() >> 1), 0);
        paramGraphics.setClip(33, 5, 12, 12);
        paramGraphics.drawImage(this.digitImage, 33 - this.digitImage.getWidth() / 10 * 6, 5, 0);
        paramGraphics.setClip(47, 5, 12, 12);
        paramGraphics.drawImage(this.digitImage, 47 - this.digitImage.getWidth() / 10 * 3, 5 - (this.digitImage.getHeight() >> 1), 0);
        paramGraphics.setClip(176 - this.digitImage.getWidth() / 10 * 5 - 10, 5, 24, 12);
        paramGraphics.drawImage(this.digitImage, 176 - this.digitImage.getWidth() / 10 * 5 - 10 - this.digitImage.getWidth() / 10 * 2, 5, 0);
        paramGraphics.setClip(176 - this.digitImage.getWidth() / 10 * 5 - 10 + 28, 5, 12, 12);
        paramGraphics.drawImage(this.digitImage, 176 - this.digitImage.getWidth() / 10 * 5 - 10 + 28 - this.digitImage.getWidth() / 10 * this.placementRank, 5 - (this.digitImage.getHeight() >> 1), 0);
        paramGraphics.setClip(176 - this.digitImage.getWidth() / 10 * 5 - 10 + 42, 5, 12, 12);
        paramGraphics.drawImage(this.digitImage, 176 - this.digitImage.getWidth() / 10 * 5 - 10 + 42 - this.digitImage.getWidth() / 10 * 6, 5, 0);
        paramGraphics.setClip(176 - this.digitImage.getWidth() / 10 * 5 - 10 + 56, 5, 12, 12);
        paramGraphics.drawImage(this.digitImage, 176 - this.digitImage.getWidth() / 10 * 5 - 10 + 56 - this.digitImage.getWidth() / 10 * 4, 5 - (this.digitImage.getHeight() >> 1), 0);
        paramGraphics.setClip(176 - this.digitImage.getWidth() / 10 * 5 - 50, 20, 24, 12);
        paramGraphics.drawImage(this.digitImage, 176 - this.digitImage.getWidth() / 10 * 5 - 50 - this.digitImage.getWidth() / 10 * 4, 20, 0);
        paramGraphics.setClip(176 - this.digitImage.getWidth() / 10 * 5 - 50 + 28, 20, 12, 12);
        paramGraphics.drawImage(this.digitImage, 176 - this.digitImage.getWidth() / 10 * 5 - 50 + 28 - this.digitImage.getWidth() / 10 * this.placardDigits[5], 20 - (this.digitImage.getHeight() >> 1), 0);
        paramGraphics.setClip(176 - this.digitImage.getWidth() / 10 * 5 - 50 + 38, 20, 12, 12);
        paramGraphics.drawImage(this.digitImage, 176 - this.digitImage.getWidth() / 10 * 5 - 50 + 38 - this.digitImage.getWidth() / 10 * this.placardDigits[4], 20 - (this.digitImage.getHeight() >> 1), 0);
        paramGraphics.setClip(176 - this.digitImage.getWidth() / 10 * 5 - 50 + 48, 20, 12, 12);
        paramGraphics.drawImage(this.digitImage, 176 - this.digitImage.getWidth() / 10 * 5 - 50 + 48 - this.digitImage.getWidth() / 10, 20, 0);
        paramGraphics.setClip(176 - this.digitImage.getWidth() / 10 * 5 - 50 + 58, 20, 12, 12);
        paramGraphics.drawImage(this.digitImage, 176 - this.digitImage.getWidth() / 10 * 5 - 50 + 58 - this.digitImage.getWidth() / 10 * this.placardDigits[3], 20 - (this.digitImage.getHeight() >> 1), 0);
        paramGraphics.setClip(176 - this.digitImage.getWidth() / 10 * 5 - 50 + 68, 20, 12, 12);
        paramGraphics.drawImage(this.digitImage, 176 - this.digitImage.getWidth() / 10 * 5 - 50 + 68 - this.digitImage.getWidth() / 10 * this.placardDigits[2], 20 - (this.digitImage.getHeight() >> 1), 0);
        paramGraphics.setClip(176 - this.digitImage.getWidth() / 10 * 5 - 50 + 78, 20, 12, 12);
        paramGraphics.drawImage(this.digitImage, 176 - this.digitImage.getWidth() / 10 * 5 - 50 + 78 - this.digitImage.getWidth() / 10, 20, 0);
        paramGraphics.setClip(176 - this.digitImage.getWidth() / 10 * 5 - 50 + 88, 20, 12, 12);
        paramGraphics.drawImage(this.digitImage, 176 - this.digitImage.getWidth() / 10 * 5 - 50 + 88 - this.digitImage.getWidth() / 10 * this.placardDigits[1], 20 - (this.digitImage.getHeight() >> 1), 0);
        paramGraphics.setClip(176 - this.digitImage.getWidth() / 10 * 5 - 50 + 98, 20, 12, 12);
        paramGraphics.drawImage(this.digitImage, 176 - this.digitImage.getWidth() / 10 * 5 - 50 + 98 - this.digitImage.getWidth() / 10 * this.placardDigits[0], 20 - (this.digitImage.getHeight() >> 1), 0);
    }

    /**
     * placardDigits[0], [2] and [4] run 0-9, while [1], [3] and [5] run 0-5. Every digit above [0]
     * steps on a tick where all lower digits read 0.
     */
    public void updateDigits()
    {
        if (this.placardDigits[0] < 9)
            this.placardDigits[0] = (1 + this.placardDigits[0]);
        else
            this.placardDigits[0] = 0;
        // Carry example: from [1] 5 and [0] 9, one tick makes [0] 0 and then [1] 0. Because both
        // now read 0, [2] steps too.
        if (this.placardDigits[0] == 0)
            if (this.placardDigits[1] < 5)
                this.placardDigits[1] = (1 + this.placardDigits[1]);
            else
                this.placardDigits[1] = 0;
        if ((this.placardDigits[1] == 0) && (this.placardDigits[0] == 0))
        {
            if (this.placardDigits[2] < 9)
                this.placardDigits[2] = (1 + this.placardDigits[2]);
            else
                this.placardDigits[2] = 0;
        }
        if ((this.placardDigits[2] == 0) && (this.placardDigits[1] == 0) && (this.placardDigits[0] == 0))
        {
            if (this.placardDigits[3] < 5)
                this.placardDigits[3] = (1 + this.placardDigits[3]);
            else
                this.placardDigits[3] = 0;
        }
        if ((this.placardDigits[3] == 0) && (this.placardDigits[2] == 0) && (this.placardDigits[1] == 0) && (this.placardDigits[0] == 0))
        {
            if (this.placardDigits[4] < 9)
                this.placardDigits[4] = (1 + this.placardDigits[4]);
            else
                this.placardDigits[4] = 0;
        }
        if ((this.placardDigits[4] == 0) && (this.placardDigits[3] == 0) && (this.placardDigits[2] == 0) && (this.placardDigits[1] == 0) && (this.placardDigits[0] == 0))
        {
            if (this.placardDigits[5] < 5)
                this.placardDigits[5] = (1 + this.placardDigits[5]);
            else
                this.placardDigits[5] = 0;
        }
    }

    /**
     * Colours and shows the start light in three windows of raceCountdown: 49-41 red, 29-21 yellow
     * and 9-1 green. At 50, 40-30, 20-10 and 0 nothing is drawn, so the banner blinks between
     * colours and is gone once the race runs.
     */
    public void paintCountdown(Graphics paramGraphics)
    {
        if ((this.raceCountdown < 50) && (this.raceCountdown > 40))
            paramGraphics.setColor(255, 0, 0);
        else if ((this.raceCountdown < 30) && (this.raceCountdown > 20))
            paramGraphics.setColor(255, 255, 0);
        else if ((this.raceCountdown < 10) && (this.raceCountdown > 0))
            paramGraphics.setColor(0, 255, 0);
        if (((this.raceCountdown < 50) && (this.raceCountdown > 40)) || ((this.raceCountdown < 30) && (this.raceCountdown > 20)) || ((this.raceCountdown < 10) && (this.raceCountdown > 0)))
        {
            // The 26x8 box sits 3 px in from the banner's left and 12 px up from its bottom. The
            // banner, centred on the play area, is then drawn over it.
            paramGraphics.setClip((176 - this.beginningImage.getWidth() >> 1) + 3, (182 - this.beginningImage.getHeight() >> 1) + this.beginningImage.getHeight() - 12, 26, 8);
            paramGraphics.fillRect((176 - this.beginningImage.getWidth() >> 1) + 3, (182 - this.beginningImage.getHeight() >> 1) + this.beginningImage.getHeight() - 12, 26, 8);
            paramGraphics.setClip(176 - this.beginningImage.getWidth() >> 1, 182 - this.beginningImage.getHeight() >> 1, this.beginningImage.getWidth(), this.beginningImage.getHeight());
            paramGraphics.drawImage(this.beginningImage, 176 - this.beginningImage.getWidth() >> 1, 182 - this.beginningImage.getHeight() >> 1, 0);
        }
    }

    /**
     * Stops at 0. Until then updateRace holds the race and handleRaceKey ignores the start
     * key.
     */
    public void decrementRaceCountdown()
    {
        if (this.raceCountdown > 0)
            this.raceCountdown = (-1 + this.raceCountdown);
    }

    /**
     * endState 1 shows the left half of wordImage, centred. endState 2 moves the image left by
     * half its width, so the right half shows in the same window.
     */
    public void paintEndBanner(Graphics paramGraphics)
    {
        if (this.endState == 1)
        {
            paramGraphics.setClip(176 - this.wordImage.getWidth() / 2 >> 1, 182 - this.wordImage.getHeight() >> 1, this.wordImage.getWidth() / 2, this.wordImage.getHeight());
            paramGraphics.drawImage(this.wordImage, 176 - this.wordImage.getWidth() / 2 >> 1, 182 - this.wordImage.getHeight() >> 1, 0);
        }
        if (this.endState == 2)
        {
            paramGraphics.setClip(176 - this.wordImage.getWidth() / 2 >> 1, 182 - this.wordImage.getHeight() >> 1, this.wordImage.getWidth() / 2, this.wordImage.getHeight());
            paramGraphics.drawImage(this.wordImage, (176 - this.wordImage.getWidth() / 2 >> 1) - this.wordImage.getWidth() / 2, 182 - this.wordImage.getHeight() >> 1, 0);
        }
    }

    /**
     * Drops every race image reference, the arrays included, so the images can be collected.
     */
    public void releaseImages()
    {
        this.sideImages = null;
        this.skyImage = null;
        this.horizonImage = null;
        this.roadImages = null;
        this.bonusImages = null;
        this.shadowImage = null;
        this.cloudImage = null;
        this.dashImage = null;
        this.carImage = null;
        this.carBodyImages = null;
        this.carLabelImage = null;
        this.digitImage = null;
        this.signImage = null;
        this.rivalImages = null;
        this.cityBackImage = null;
        this.cityMidImage = null;
        this.brakeImages = null;
        this.beginningImage = null;
        this.wordImage = null;
    }

    /**
     * Rank is 4 minus the number of rivals behind the player: none passed gives 4th and all three
     * passed gives 1st. Example: passedRivals {1, 0, 1} gives rank 2.
     */
    public void updatePlacement()
    {
        int i = 0;
        for (int j = 0; j < 3; j++)
            if (this.passedRivals[j] == 1)
                i++;
        if (i == 0)
            this.placementRank = 4;
        else if (i == 1)
            this.placementRank = 3;
        else if (i == 2)
            this.placementRank = 2;
        else if (i == 3)
            this.placementRank = 1;
    }

    /**
     * Called only after the start. It advances the lap clock. When tickCount reaches the next
     * triple's tick for the current track, it starts that curve and moves stageIndex on.
     */
    public void updateTrackStage()
    {
        // Shares the countdownTimer pause with updateTrackSegments, so curve starts stay in step
        // with curve progress.
        if (this.countdownTimer == 0)
            this.tickCount += 1;
        // The closing zero triple is never matched, because tickCount is past the last entry
        // whenever stageIndex points at it.
        if ((this.tickCount == this.stageTableA[this.stageIndex]) && (this.trackType == 0))
        {
            // Phase 0 starts at roadPosition = length and counts down, and phase 1 starts at 0 and
            // counts up. Example with track 0's first triple: at tick 100 the road enters phase 1
            // with roadPosition 0 and roadLength 150, and stageIndex becomes 3.
            this.roadPhase = this.stageTableA[(2 + this.stageIndex)];
            if (this.roadPhase == 0)
                this.roadPosition = this.stageTableA[(1 + this.stageIndex)];
            else if (this.roadPhase == 1)
                this.roadPosition = 0;
            this.roadLength = this.stageTableA[(1 + this.stageIndex)];
            this.stageIndex += 3;
        }
        else if ((this.tickCount == this.stageTableB[this.stageIndex]) && (this.trackType == 1))
        {
            this.roadPhase = this.stageTableB[(2 + this.stageIndex)];
            if (this.roadPhase == 0)
                this.roadPosition = this.stageTableB[(1 + this.stageIndex)];
            else if (this.roadPhase == 1)
                this.roadPosition = 0;
            this.roadLength = this.stageTableB[(1 + this.stageIndex)];
            this.stageIndex += 3;
        }
        else if ((this.tickCount == this.stageTableC[this.stageIndex]) && (this.trackType == 2))
        {
            this.roadPhase = this.stageTableC[(2 + this.stageIndex)];
            if (this.roadPhase == 0)
                this.roadPosition = this.stageTableC[(1 + this.stageIndex)];
            else if (this.roadPhase == 1)
                this.roadPosition = 0;
            this.roadLength = this.stageTableC[(1 + this.stageIndex)];
            this.stageIndex += 3;
        }
        // Every totalTicks (1200) counted ticks the table restarts and lap rises. After the
        // third pass the race ends, won only from first place.
        if (this.tickCount == this.totalTicks)
        {
            this.stageIndex = 0;
            this.tickCount = 0;
            this.lap += 1;
        }
        // placementRank here comes from the previous tick, because updatePlacement runs after this
        // method in updateRace.
        if (this.lap > 3)
        {
            this.lap = 3;
            if (this.placementRank == 1)
            {
                // The result goes onto GameCanvas. checkEndConditions clears both flags again when
                // quickRace is 1.
                this.endState = 1;
                this.game.raceWon = 1;
            }
            else
            {
                this.endState = 2;
                this.game.raceLost = 1;
            }
        }
    }

    /**
     * Any rival 1200 ahead ends the race as lost. Once endState is set, endTimer counts down 20
     * ticks so the banner shows. The screen then leaves for state 10 when storyMode is 1, or for
     * state 3 with both result flags cleared when quickRace is 1.
     */
    public void checkEndConditions()
    {
        if ((this.opponentDistance - this.roadDistance > 1200) || (this.rival2Distance - this.roadDistance > 1200) || (this.rival3Distance - this.roadDistance > 1200))
        {
            this.endState = 2;
            this.game.raceLost = 1;
        }
        // Counts from 20 to 0 over 20 ticks. The race logic keeps running underneath while the
        // banner shows, with steering input ignored.
        if (this.endState > 0)
            this.endTimer = (-1 + this.endTimer);
        // With storyMode 1, state 10 is below 40, so processUpdate hands it up. The two checks are
        // separate, so with both flags set, quickRace's state 3 overwrites the 10.
        if ((this.endTimer <= 0) && (this.game.storyMode == 1))
            this.nextState = 10;
        if ((this.endTimer <= 0) && (this.game.quickRace == 1))
        {
            this.game.raceWon = 0;
            this.game.raceLost = 0;
            this.nextState = 3;
        }
    }
}
