/*
 * Checks the race rules on a started quick race by setting RaceScreen's fields directly and
 * stepping single frames. It covers when laps end the race and who wins, the instant loss to a
 * rival far ahead, placement, the stage table's curves, and the carry of the timer digits.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a race rests on: laps and the end, placement, curves and the timer.
 */
public class RaceRulesTest {

    private static GameCanvas game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameHarness.start();
    }

    @Test
    public void lapsEndTheRaceAfterTheThirdWonOnlyFromFirstPlace() throws Exception {
        // From tickCount 1199, one frame ends the first lap. The lap count goes to 2, the stage
        // index back to 0, and the race goes on.
        RaceScreen race = startedRace();
        race.tickCount = 1199;
        GameHarness.frame();
        assertEquals(2, race.lap);
        assertEquals(0, race.stageIndex);
        assertEquals(0, race.endState);
        // With rivals at 400, 200 and 400, a player at 500 is first and wins. At 300, two rivals
        // are ahead and the race is lost.
        assertEquals(1, finishLastLap(500).endState);
        assertEquals(1, game.raceWon);
        assertEquals(2, finishLastLap(300).endState);
        assertEquals(1, game.raceLost);
    }

    @Test
    public void aRivalMoreThan1200AheadLosesTheRaceAtOnce() throws Exception {
        RaceScreen race = startedRace();
        // A rival 1100 ahead keeps the race going. At 1300 ahead the race ends lost at once, still
        // on lap 1.
        race.rival2Distance = race.roadDistance + 1100;
        GameHarness.frame();
        assertEquals(0, race.endState);
        race.rival2Distance = race.roadDistance + 1300;
        GameHarness.frame();
        assertEquals(2, race.endState);
        assertEquals(1, race.lap);
    }

    @Test
    public void placementCountsTheRivalsThePlayerIsAheadOf() throws Exception {
        RaceScreen race = startedRace();
        int[] ranks = new int[4];
        // The player stays at 1000. Each rival is set to 500 when the player should be ahead of
        // it, or to 1500 when it should lead. Ahead of none the player ranks 4, and ahead of all
        // three ranks 1.
        for (int ahead = 0; ahead <= 3; ahead++) {
            race.roadDistance = 1000;
            race.opponentDistance = ahead > 0 ? 500 : 1500;
            race.rival2Distance = ahead > 1 ? 500 : 1500;
            race.rival3Distance = ahead > 2 ? 500 : 1500;
            GameHarness.frame();
            ranks[ahead] = race.placementRank;
        }
        assertArrayEquals(new int[] {4, 3, 2, 1}, ranks);
    }

    @Test
    public void stageTableCurvesBendTheFarRoadAndStraightenIt() throws Exception {
        RaceScreen race = startedRace();
        // tickCount 99 reaches the first curve in one frame, with roadPhase 1 and roadLength 150.
        // Past roadPosition 50 all the segment shifts bend one way and hold for a frame. When the
        // phase ends they go flat. tickCount 299 then brings phase 0 and a bend the other way.
        race.tickCount = 99;
        GameHarness.frame();
        assertEquals(1, race.roadPhase);
        assertEquals(150, race.roadLength);
        while (race.roadPosition <= 50) {
            GameHarness.frame();
        }
        assertTrue(race.segmentShifts[0] > 0 && race.segmentShifts[9] > 0);
        int[] bend = (int[]) race.segmentShifts.clone();
        GameHarness.frame();
        assertArrayEquals(bend, race.segmentShifts);
        while (race.roadPhase == 1) {
            GameHarness.frame();
        }
        assertArrayEquals(new int[10], race.segmentShifts);
        GameHarness.frames(2);
        race.tickCount = 299;
        GameHarness.frame();
        assertEquals(0, race.roadPhase);
        assertTrue(race.segmentShifts[0] < 0);
    }

    @Test
    public void timerDigitsCarryWhenTheDigitBelowWrapsToZero() throws Exception {
        // This is a fresh screen with no race. Ten ticks carry into the middle digit. Sixty ticks
        // take the middle digit up to 5 and back to 0, which carries into the third.
        RaceScreen race = new RaceScreen(game);
        tick(race, 9);
        assertArrayEquals(new int[] {9, 0, 0}, lowDigits(race));
        tick(race, 1);
        assertArrayEquals(new int[] {0, 1, 0}, lowDigits(race));
        tick(race, 50);
        assertArrayEquals(new int[] {0, 0, 1}, lowDigits(race));
    }

    /** A quick race past its countdown with the car started. */
    private RaceScreen startedRace() throws Exception {
        RaceScreen race = GameHarness.race();
        GameHarness.press(Canvas.UP);
        return race;
    }

    /** Runs the last two ticks of the third lap with every rival at 400 and the player at the given distance. */
    private RaceScreen finishLastLap(int distance) throws Exception {
        RaceScreen race = startedRace();
        race.lap = 3;
        // Two frames from tickCount 1198 end the third lap.
        race.tickCount = 1198;
        race.opponentDistance = 400;
        race.rival2Distance = 200;
        race.rival3Distance = 400;
        race.roadDistance = distance;
        GameHarness.frames(2);
        return race;
    }

    private void tick(RaceScreen race, int count) {
        for (int i = 0; i < count; i++) {
            race.updateDigits();
        }
    }

    private int[] lowDigits(RaceScreen race) {
        return new int[] {race.placardDigits[0], race.placardDigits[1], race.placardDigits[2]};
    }
}
