/*
 * Calls SubmarineCanvas's rule methods directly on a level that is never shown and has no game
 * thread, so each result can be checked at once. level builds level 0 and keeps the canvas's own
 * ships, mines and targetList arrays. Tests rearrange ships by setting their screen positions and
 * then call sortTargetsByDistance, so selection and hit checks work from a known order. Scoring
 * and the layout of all five levels are checked at the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.get;
import static unnamed.Harness.num;

import org.junit.Before;
import org.junit.Test;

public class SubmarineCanvasRulesTest {

    private SubmarineCanvas world;
    private EnemyShip[] ships;
    private Shell[] boxes;
    private long[][] targets;

    /** A level of its own, not shown and with no thread: the rules are called directly. */
    @Before
    public void level() {
        world = new SubmarineCanvas(Harness.midlet());
        world.startLevel(0);
        ships = (EnemyShip[]) get(world, "ships");
        boxes = (Shell[]) get(world, "mines");
        targets = (long[][]) get(world, "targetList");
    }

    @Test
    public void computeBearingBandsWhatIsAheadAndHidesTheRest() {
        long[] out = new long[7];
        // A point 30 across and 100 ahead gives 17 in out[3], since the arctangent of 0.3 is about
        // 17 degrees, and 34 in out[0]. Being in view, it gets a band of 0 or more in out[2].
        world.computeBearing(30, 100, out);
        assertEquals(17, out[3]);
        assertEquals("degrees doubled at scaleFactor 2000", 34, out[0]);
        long near = out[2];
        assertTrue(near >= 0);
        world.computeBearing(0, 800, out);
        assertTrue("bands grow with distance", out[2] > near);
        world.computeBearing(0, -100, out);
        // A band of -1 hides the target in each case: behind, only 20 ahead, or 100 to the side at
        // 100 ahead.
        assertEquals("behind", -1, out[2]);
        world.computeBearing(0, 20, out);
        assertEquals("too close", -1, out[2]);
        world.computeBearing(100, 100, out);
        assertEquals("off to the side", -1, out[2]);
    }

    /** Ship i sits (shipCount - i) * 100 ahead, so the last ship is the nearest. */
    private void lineUpShips() {
        for (int i = 0; i < world.shipCount; i++) {
            // sortTargetsByDistance works from screenX and screenY; boxes at screenX 5000 sort
            // after every ship.
            ships[i].screenX = 0;
            ships[i].screenY = (world.shipCount - i) * 100;
        }
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].screenX = 5000;
        }
        world.sortTargetsByDistance();
    }

    @Test
    public void targetsSortNearestFirstAndHashStepsThroughTheLiveShips() {
        int last = world.shipCount - 1;
        lineUpShips();
        // Each targetList row holds an index and a kind, 0 for a ship and 1 for a box. The nearest
        // ship, the last one, comes first, and the row after the ships is a box.
        assertEquals(last, targets[0][0]);
        assertEquals(0L, targets[0][1]);
        assertEquals(1L, targets[world.shipCount][1]);
        world.clearSelection();
        assertEquals("* picks the nearest", last, num(world, "selectedShip"));
        // Arming ship last - 1 makes it burning, so # goes from last straight to last - 2.
        ships[last - 1].arm();
        world.selectNextTarget();
        assertEquals("# skips a burning ship", last - 2, num(world, "selectedShip"));
        // With 6 ships, last is 5: # went to 3, three more steps reach 0, the farthest, and one
        // more wraps back to 5.
        for (int i = 0; i < last - 2; i++) {
            world.selectNextTarget();
        }
        assertEquals(0, num(world, "selectedShip"));
        world.selectNextTarget();
        assertEquals("and wraps", last, num(world, "selectedShip"));
    }

    @Test
    public void aTorpedoHitsAlongTheTargetsOwnHeadingFartherThanAcrossIt() {
        lineUpShips();
        EnemyShip target = ships[(int) targets[0][0]];
        ships[0].heading = 0;
        target.heading = 90;
        int[] rows = {0};
        // rows {0} limits the search to targetList row 0, the nearest ship. A point 45 off in x
        // hits when 90 is passed and misses when 0 is passed, so the reach is longer along that
        // heading than across it.
        assertEquals(0, world.findTargetInList(target.startX + 45, target.startY, 90, rows, 1));
        assertEquals(-1, world.findTargetInList(target.startX + 45, target.startY, 0, rows, 1));
    }

    @Test
    public void shotsSinkingsBoxesAndLevelsScore() {
        // fireTorpedo is called by reflection with all-zero arguments; the shot alone costs 2.
        Harness.call(world, "fireTorpedo", new Class[] {int.class, int.class, int.class, int.class},
                new Object[] {Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0)});
        assertEquals(-2, num(world, "totalScore"));
        lineUpShips();
        world.onTargetHit(0);
        // A second hit on the same ship adds nothing: -2 + 25 = 23, and destroyedCount stays at 1.
        world.onTargetHit(0);
        assertEquals("a ship scores once", 23, num(world, "totalScore"));
        assertEquals(1, num(world, "destroyedCount"));
        // Row shipCount is the first box; hitting it costs 5, from 23 to 18, and does not count as
        // a sinking.
        world.onTargetHit(world.shipCount);
        assertEquals("a shot box costs 5", 18, num(world, "totalScore"));
        assertEquals(1, num(world, "destroyedCount"));
        // Completing the level adds 250, from 18 to 268, and on the first level the level score
        // equals the total.
        world.onLevelComplete();
        assertEquals(268, num(world, "totalScore"));
        assertEquals(268, num(world, "levelScore"));
    }

    @Test
    public void startLevelAddsEscortsAroundEachBoxAndKeepsShipsAwayFromTheStart() {
        // Levels 0 and 1 have 5 escorts and later levels 10; the rest are base ships, so level 2
        // has 16 - 10 = 6.
        int[] shipCounts = {6, 9, 16, 18, 20};
        int[] spreads = {200, 200, 300, 400, 400};
        for (int level = 0; level < 5; level++) {
            world.startLevel(level);
            assertEquals(shipCounts[level], world.shipCount);
            int baseShips = world.shipCount - 5 * (level < 2 ? 1 : 2);
            for (int i = 0; i < world.shipCount; i++) {
                EnemyShip ship = ships[i];
                assertEquals(0, ship.state);
                if (i < baseShips) {
                    // Each base ship keeps at least the level's spread from the start on both
                    // axes.
                    assertTrue(Math.abs(ship.startX) >= spreads[level]);
                    assertTrue(Math.abs(ship.startY) >= spreads[level]);
                } else {
                    // Each escort sits 10 to 99 from its box's centre on each axis.
                    int dx = Math.abs(ship.startX - ship.centerX);
                    int dy = Math.abs(ship.startY - ship.centerY);
                    assertTrue(dx >= 10 && dx < 100 && dy >= 10 && dy < 100);
                }
            }
        }
        // startLevel resets the player each time, so after the last level fuel is back at 5000 and
        // posX at 0.
        assertEquals(5000, world.player.fuel);
        assertEquals(0, world.player.posX);
    }
}
