/*
 * Plays the real game on the MIDlet's own game thread, with keys sent through Harness. Covers
 * level start, steering, torpedoes, enemy fire, supply boxes, level end and victory, game over by
 * fuel, integrity or time, low-time beeps, the pause menu, high-score entry, and the MIDlet's
 * pause and resume. The thread keeps running, so tests set game fields by reflection and then wait
 * for a frame to act on them. park keeps a ship still while frames run, and stopFrames halts
 * frames when a check needs a fixed picture. Sounds and vibra are found in the printed output via
 * printedLength and printedSince.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.DOWN;
import static unnamed.Harness.RIGHT;
import static unnamed.Harness.SOFT1;
import static unnamed.Harness.SOFT2;
import static unnamed.Harness.current;
import static unnamed.Harness.flush;
import static unnamed.Harness.get;
import static unnamed.Harness.hold;
import static unnamed.Harness.midlet;
import static unnamed.Harness.num;
import static unnamed.Harness.press;
import static unnamed.Harness.printedLength;
import static unnamed.Harness.printedSince;
import static unnamed.Harness.release;
import static unnamed.Harness.set;
import static unnamed.Harness.showing;
import static unnamed.Harness.startPlaying;
import static unnamed.Harness.waitFor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 7 to 16: the game as the MIDlet runs it, on its own thread. */
public class GameJobsTest {

    /**
     * The array is read by reflection; it is the game's own reference, so changes to its elements
     * reach the running thread.
     */
    private static EnemyShip[] ships(SubmarineCanvas game) {
        return (EnemyShip[]) get(game, "ships");
    }

    /** Holds a ship still at (x, y); the order of writes keeps it still while the thread runs. */
    private static void park(EnemyShip ship, int x, int y) {
        ship.turnInterval = Integer.MAX_VALUE;
        ship.targetHeading = -1;
        ship.dx = 0;
        ship.dy = 0;
        ship.originX = x;
        ship.originY = y;
        ship.legTicks = 0;
        ship.startX = x;
        ship.startY = y;
    }

    /** Leaves only ship 0, parked at (x, y); the others are sunk without counting. */
    private static EnemyShip onlyShipAt(SubmarineCanvas game, int x, int y) {
        EnemyShip[] ships = ships(game);
        // The loop starts at 1, so ship 0 is kept. State 100 takes the others out without raising
        // destroyedCount, so a later sinking counts as exactly 1.
        for (int i = 1; i < game.shipCount; i++) {
            ships[i].setState((byte) 100);
        }
        park(ships[0], x, y);
        return ships[0];
    }

    /** Pauses the game thread and waits until it sleeps, so that no frame runs until resumed. */
    private static void stopFrames(SubmarineCanvas game) {
        // A frame may still be running when pauseThread returns, so the wait for TIMED_WAITING
        // makes sure the thread has reached its sleep before fields are read.
        game.pauseThread();
        final Thread thread = (Thread) get(game, "gameThread");
        waitFor("the game thread to sleep", () -> thread.getState() == Thread.State.TIMED_WAITING);
    }

    private static int remainingSeconds(SubmarineCanvas game) {
        // Seconds left are timeLimit minus the whole seconds elapsed, because long division
        // truncates; with a 180-second limit, 1500 ms elapsed gives 180 - 1 = 179.
        return (int) (game.timeLimit - (num(game, "nowTime") - num(game, "levelStartTime")) / 1000);
    }

    @Test
    public void startOpensTheDestinationPanelAndAKeyStartsLevelOne() {
        SubmarineCanvas game = startPlaying();
        assertEquals("New destination:", ((String[]) get(game, "labelTexts"))[0]);
        assertEquals(0, num(game, "levelIndex"));
        assertEquals("1 ship and 5 escorts", 6, game.shipCount);
        // At least 179 means less than two seconds have passed since levelStartTime, so the clock
        // started when the panel was closed.
        assertTrue(remainingSeconds(game) >= 179);
        assertEquals(100, game.player.integrity);
    }

    @Test
    public void keysTurnAndMoveTheSubmarine() {
        final SubmarineCanvas game = startPlaying();
        hold(RIGHT);
        // While RIGHT is held over several frames, heading rises above 0; mode is still 0 after
        // the key is released.
        waitFor("a right turn", () -> game.player.heading > 0);
        release(RIGHT);
        assertEquals(0, game.player.mode);
        final int heading = game.player.heading;
        hold('2');
        // along turns positive once the submarine has moved forward on its heading. Holding 8
        // afterwards must bring it back below that mark, and neither key changes the heading.
        waitFor("forward motion", () -> along(game.player, heading) > 0);
        release('2');
        final int ahead = along(game.player, heading);
        hold('8');
        waitFor("backward motion", () -> along(game.player, heading) < ahead);
        release('8');
        assertEquals(heading, game.player.heading);
    }

    /** How far the submarine stands from the start along the heading, times 1000. */
    private static int along(Submarine sub, int heading) {
        // Projects the position onto the heading, using Trig's sine for x and cosine for y, each
        // scaled by 1000.
        return sub.posX * Trig.sin(heading) + sub.posY * Trig.cos(heading);
    }

    @Test
    public void aTorpedoCostsAmmoAndPointsSinksTheShipAheadAndCountsOnceInTheStats() {
        final SubmarineCanvas game = startPlaying();
        // Ship 0 stands 300 ahead and stays there, and frames are then frozen so each key press is
        // checked with no frame in between.
        final EnemyShip target = onlyShipAt(game, 0, 300);
        stopFrames(game);
        // One shot takes ammo from 50 to 49 and the score from 0 to -2.
        press('5');
        assertEquals(49, game.player.ammo);
        assertEquals(-2, num(game, "totalScore"));
        press('5');
        // A second shot within the cooldown is refused, so ammo stays 49.
        assertEquals("the cooldown holds a second shot", 49, game.player.ammo);
        set(game, "fireCooldown", Integer.valueOf(0));
        // With the cooldown cleared, only the empty magazine can block the third shot, and the
        // score staying at -2 shows it did.
        game.player.setAmmo(0);
        press('5');
        assertEquals("no shot without ammo", -2, num(game, "totalScore"));

        final SonarScanner torpedo = ((SonarScanner[]) get(game, "torpedoes"))[0];
        game.resumeThread();
        // Frames resume until the torpedo has a target and senses it. Freezing again lets its
        // image and clip positions be read from the same frame.
        waitFor("the torpedo in view", () -> torpedo.targetIndex > -1 && torpedo.sensed);
        stopFrames(game);
        // the torpedo image, drawn at (imageX, imageY), lies inside its clip rectangle
        assertTrue(torpedo.imageX <= torpedo.clipX && torpedo.clipX < torpedo.imageX + 11);
        assertTrue(torpedo.imageY <= torpedo.clipY && torpedo.clipY < torpedo.imageY + 18);
        game.resumeThread();
        waitFor("the ship sunk", () -> num(game, "destroyedCount") == 1);
        assertTrue(target.state != 0);
        // The sinking adds 25, taking the score from -2 to 23.
        assertEquals(23, num(game, "totalScore"));
        // state changes at the hit, but isDead holds only later, once the sinking has played out.
        waitFor("the ship gone", () -> target.isDead());

        // With no fuel the game ends, and the stats show one ship sunk and a score of 23, so the
        // hit was counted once.
        game.player.setFuel(0);
        waitForGameOver(game);
        String[] stats = (String[]) get(game, "labelTexts");
        assertEquals("ships sunk", " x 1", stats[1]);
        assertEquals("game score", "23", stats[14]);
    }

    @Test
    public void anEnemyTorpedoMakesTheSubmarineDiveWithDamage() {
        final SubmarineCanvas game = startPlaying();
        EnemyShip ship = onlyShipAt(game, 0, 60);
        int fuel = game.player.fuel;
        final int mark = printedLength();
        // A range of 500 covers the 60 between ship and submarine, and a zero cooldown lets the
        // ship fire on the next frame.
        ship.range = 500;
        ship.fireCooldown = 0;
        waitFor("the dive", () -> game.player.isDiving());
        // The vibra shows only in printed output, searched from the mark taken before the ship
        // could fire.
        waitFor("the vibra", () -> printedSince(mark).indexOf("startVibra") >= 0);
        // One hit costs 5 integrity, 200 fuel and 3 ammo: 100 to 95, and 50 to 47.
        assertEquals(95, game.player.integrity);
        assertEquals(fuel - 200, game.player.fuel);
        assertEquals(47, game.player.ammo);
    }

    @Test
    public void aSupplyBoxAddsAmmoAndFuelAndRepairs() {
        final SubmarineCanvas game = startPlaying();
        game.player.setAmmo(10);
        game.player.setFuel(1000);
        game.player.setIntegrity(80);
        final Shell box = ((Shell[]) get(game, "mines"))[0];
        // Moving the first entry of mines to (0, 20) puts the box close to the submarine's start,
        // so it is taken without any keys.
        box.startY = 20;
        box.startX = 0;
        waitFor("the box taken", () -> box.isDead());
        // The box adds 20 ammo, 400 fuel and 10 integrity: 10 to 30, 1000 to 1400, and 80 to 90.
        assertEquals(30, game.player.ammo);
        assertEquals(1400, game.player.fuel);
        assertEquals(90, game.player.integrity);
    }

    @Test
    public void theLastShipSunkCompletesTheLevelAndTheFifthEndsInVictory() {
        final SubmarineCanvas game = startPlaying();
        set(game, "destroyedCount", Integer.valueOf(game.shipCount));
        // Setting destroyedCount to shipCount makes the next frame treat every ship as sunk. Phase
        // 5 then gives way to phase 1, sub-phase 3, which shows the level stats.
        waitFor("Level Completed", () -> num(game, "phase") == 5);
        waitFor("the level stats", () -> num(game, "phase") == 1 && num(game, "subPhase") == 3);
        assertEquals("LEVEL 1", ((String[]) get(game, "labelTexts"))[0]);
        // No shots were fired, so the 250 is the level bonus alone.
        assertEquals(250, num(game, "totalScore"));
        press('1');
        waitFor("the next destination", () -> num(game, "subPhase") == 9);
        press('1');
        waitFor("level two", () -> num(game, "phase") == 0);
        assertEquals(1, num(game, "levelIndex"));
        assertEquals("4 ships and 5 escorts", 9, game.shipCount);

        set(game, "levelIndex", Integer.valueOf(4));
        set(game, "destroyedCount", Integer.valueOf(game.shipCount));
        // With levelIndex at 4, this completion is the fifth and leads to the Victory panel in
        // phase 4 instead of another level.
        waitFor("the Victory panel", () -> num(game, "phase") == 4 && num(game, "subPhase") == 3);
        assertEquals("Victory!", ((String[]) get(game, "labelTexts"))[0]);
        press('1');
        // Either screen can follow, depending on whether the score enters the table: a TextBox for
        // the name, or BestResults.
        waitFor("the results", () -> showing("BestResults") || current() instanceof TextBox);
    }

    @Test
    public void runningOutOfFuelIntegrityOrTimeEndsTheGame() {
        SubmarineCanvas game = startPlaying();
        game.player.setFuel(0);
        waitForGameOver(game);
        game = startPlaying();
        game.player.setIntegrity(0);
        waitForGameOver(game);
        game = startPlaying();
        set(game, "levelStartTime", Long.valueOf(System.currentTimeMillis() - 180000));
        // A start time 180000 ms in the past uses up the 180-second limit, the third way to end
        // the game.
        waitForGameOver(game);
    }

    /** The Game over panel opens and its stats are typed out, so the thread runs on. */
    private static void waitForGameOver(final SubmarineCanvas game) {
        waitFor("the Game over stats", () -> num(game, "phase") == 3 && num(game, "subPhase") == 3);
        assertEquals("Game over!", ((String[]) get(game, "labelTexts"))[0]);
    }

    @Test
    public void fromTwentySecondsLeftABeepEveryThreeSecondsWhenSoundIsOn() {
        final SubmarineCanvas game = startPlaying();
        final int mark = printedLength();
        set(game, "levelStartTime", Long.valueOf(System.currentTimeMillis() - 160000));
        // 160 seconds elapsed leave 20, the first second that warns, and lastWarnTime records
        // those 20.
        waitFor("the first warning", () -> printedSince(mark).indexOf("Sound 1440 Hz") >= 0);
        assertEquals(20, num(game, "lastWarnTime"));
        boolean[] options = (boolean[]) get(midlet(), "options");
        // With options[0] false, the warning at 17 seconds left must still be recorded but print
        // no sound.
        options[0] = false;
        int quiet = printedLength();
        set(game, "levelStartTime", Long.valueOf(num(game, "levelStartTime") - 3000));
        // Moving the start 3 more seconds back brings the clock to 17 left, three seconds after
        // the first beep.
        waitFor("the next warning", () -> num(game, "lastWarnTime") == 17);
        final long frame = num(game, "nowTime");
        // Waiting for nowTime to move on lets the frame that handled 17 finish, so anything it
        // prints is already in the buffer.
        waitFor("that frame to end", () -> num(game, "nowTime") > frame);
        // Sound is turned back on before the assertion, so a failure here does not leave it off
        // for later tests.
        options[0] = true;
        assertEquals(-1, printedSince(quiet).indexOf("Sound 1440 Hz"));
    }

    @Test
    public void aSoftKeyPausesIntoTheGameMenuWhoseTimeDoesNotCount() {
        final SubmarineCanvas game = startPlaying();
        press(SOFT1);
        waitFor("the game menu", () -> showing("MainMenu") && num(current(), "menuType") == 1);
        // flush lets the key's screen change settle before pausedFlag is read.
        flush();
        assertTrue(isPaused(game));
        long start = num(game, "levelStartTime");
        set(game, "pauseStartTime", Long.valueOf(num(game, "pauseStartTime") - 60000));
        // pauseStartTime was moved 60 seconds back, so resuming must push levelStartTime forward
        // by at least 60 seconds, keeping the time spent in the menu off the clock.
        press('5');
        waitFor("the game", () -> current() == game);
        assertTrue(num(game, "levelStartTime") - start >= 60000);
        waitFor("a frame", () -> !isPaused(game) && remainingSeconds(game) >= 179);

        press(SOFT2);
        waitFor("the game menu", () -> showing("MainMenu"));
        // DOWN then 5 picks the item below the first in the game menu, which leads to the Game
        // over panel.
        press(DOWN);
        press('5');
        waitForGameOver(game);
        press('1');
        waitFor("the results", () -> showing("BestResults") || current() instanceof TextBox);
    }

    private static boolean isPaused(SubmarineCanvas game) {
        // pausedFlag belongs to the game thread object, so it is read in two reflective steps.
        return ((Boolean) get(get(game, "gameThread"), "pausedFlag")).booleanValue();
    }

    @Test
    public void aQualifyingScoreIsNamedAndSavedOthersGoStraightToBestResults() throws Exception {
        SubmarineCanvas game = startPlaying();
        HighScoreTable table = midlet().highScores;
        // 100 above the top entry qualifies the score and puts it at index 0.
        int score = table.getScore(0) + 100;
        set(game, "totalScore", Integer.valueOf(score));
        endGame(game);
        waitFor("the name box", () -> current() instanceof TextBox);
        TextBox box = (TextBox) current();
        // The box takes at most 8 characters, matching the 8-byte names the table stores.
        assertEquals(8, box.getMaxSize());
        box.setString("Tester");
        // The box's own selectCommand is taken from its listener and fired through the display, as
        // a soft-key choice would be.
        Command select = (Command) get(get(box, "listener"), "selectCommand");
        MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().commandAction(select, box);
        waitFor("Best Results", () -> showing("BestResults"));
        assertEquals(0, table.lastInsertIndex);
        // A fresh table read from the "hsl" store shows that the name and score reached storage,
        // not just memory.
        HighScoreTable saved = new HighScoreTable("hsl", 5);
        assertEquals("Tester", saved.getName(0));
        assertEquals(score, saved.getScore(0));

        game = startPlaying();
        set(game, "totalScore", Integer.valueOf(table.getScore(4)));
        // A score equal to the fifth entry does not qualify, as a tie with the last entry fails in
        // HighScoreTableTest, so no name box appears.
        endGame(game);
        final Thread thread = (Thread) get(game, "gameThread");
        // The wait ends when the game thread has finished; flush then lets its queued screen
        // change through before the check.
        waitFor("both scores submitted", () -> !thread.isAlive());
        flush();
        assertTrue(showing("BestResults"));
    }

    private static void endGame(SubmarineCanvas game) {
        game.player.setFuel(0);
        waitForGameOver(game);
        press('1');
    }

    @Test
    public void pauseAppStopsTheGameThreadAndStartAppResumesIt() throws Exception {
        final SubmarineCanvas game = startPlaying();
        // pauseApp sets the game thread's pausedFlag at once and startApp clears it; frames then
        // continue, as a later nowTime shows.
        MIDletBridge.getMIDletAccess(midlet()).pauseApp();
        assertTrue(isPaused(game));
        final long frame = num(game, "nowTime");
        MIDletBridge.getMIDletAccess(midlet()).startApp();
        assertFalse(isPaused(game));
        waitFor("the next frame", () -> num(game, "nowTime") > frame);
    }
}
