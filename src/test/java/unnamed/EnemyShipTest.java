/*
 * Unit-tests EnemyShip against a SubmarineCanvas that is never shown, with the player reset to its
 * start. The seeded Random makes the ship's choices repeat on every run. place puts the ship back
 * into a known state before each scenario, so one scenario's movement or firing does not carry
 * into the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class EnemyShipTest {

    private SubmarineCanvas world;
    private EnemyShip ship;

    @Before
    public void shipAndPlayerAtTheOrigin() {
        world = new SubmarineCanvas(Harness.midlet());
        world.player.reset();
        ship = new EnemyShip(world);
        ship.random = new Random(7);
    }

    /** A ship at (x, y) in a ring around the origin, holding course with no fire cooldown. */
    private void place(int x, int y, int inner, int outer) {
        ship.reset(x, y, 3, 150, 70, 200, 520, 0, 0, inner, outer, 0);
        ship.originX = x;
        ship.originY = y;
        ship.dx = 0;
        ship.dy = 0;
        ship.fireCooldown = 0;
        ship.turnInterval = 1000;
    }

    @Test
    public void aShipPatrolsItsRingAndNeverStepsOutOfIt() {
        place(29, 0, 10, 30);
        // A dx of 3000 would carry the ship from x 29 past the outer bound of 30 in one step, so
        // startX staying at 29 shows the step is refused.
        ship.dx = 3000;
        ship.update();
        assertEquals("the step out of the ring is not taken", 29, ship.startX);
        for (int i = 0; i < 300; i++) {
            ship.update();
            int x = ship.startX;
            int y = ship.startY;
            // On each of 300 ticks, the ship must be inside the 30 square and outside the 10
            // square around the origin.
            assertTrue(x >= -30 && x <= 30 && y >= -30 && y <= 30);
            assertFalse(x > -10 && x < 10 && y > -10 && y < 10);
        }
        assertTrue("it moves", ship.startX != 29 || ship.startY != 0);
    }

    @Test
    public void aShipFiresOnlyAtAPlayerWithinRange() {
        // At 500 away the player is out of reach and nothing is launched. At 150 a torpedo is
        // launched with heading 179, toward the player at the origin.
        place(0, 500, 0, 900);
        ship.update();
        assertFalse(ship.torpedo.isReady());

        place(0, 150, 0, 900);
        ship.update();
        assertTrue(ship.torpedo.isReady());
        assertEquals("aimed at the player", 179, ship.torpedo.heading);

        place(0, 150, 0, 900);
        ship.torpedo.setState((byte) 0);
        // State 5 with a fuse of 20 is the burning case; the ship must hold fire even with no
        // cooldown and the player in range.
        ship.setState((byte) 5);
        ship.fuse = 20;
        ship.update();
        assertFalse("a burning ship holds fire", ship.torpedo.isReady());
    }

    @Test
    public void theReloadCountsDownOnlyWhileNoTorpedoIsInFlight() {
        place(0, 150, 0, 900);
        // Two updates take the cooldown from 2 to 0 without firing, and the third fires and sets a
        // new reload below 150. That reload then stays unchanged while its torpedo is in flight.
        ship.fireCooldown = 2;
        ship.update();
        ship.update();
        assertEquals(0, ship.fireCooldown);
        assertFalse(ship.torpedo.isReady());
        ship.update();
        assertTrue(ship.torpedo.isReady());
        assertTrue(ship.fireCooldown >= 0 && ship.fireCooldown < 150);
        int reload = ship.fireCooldown;
        ship.update();
        assertEquals(reload, ship.fireCooldown);
    }
}
