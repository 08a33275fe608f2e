/*
 * Runs one Submarine through its update ticks on a fresh level and checks its mode, integrity,
 * fuel, heading and position. Setup sinks every ship so that only a ship a test revives can
 * collide, and step sets a mode before each single tick.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class SubmarineTest {

    private SubmarineCanvas world;
    private Submarine sub;
    private EnemyShip[] ships;

    /** A level of its own, not shown, with every ship sunk and the submarine at rest. */
    @Before
    public void level() {
        world = new SubmarineCanvas(Harness.midlet());
        world.startLevel(0);
        ships = (EnemyShip[]) Harness.get(world, "ships");
        for (int i = 0; i < world.shipCount; i++) {
            ships[i].setState((byte) 100);
        }
        sub = world.player;
        sub.setAmmo(50);
        sub.update();
    }

    private void step(int mode) {
        sub.mode = mode;
        sub.update();
    }

    @Test
    public void integritySetsTurnRateThrustAndWear() {
        // At full integrity mode 1 turns 5 degrees, from 0 to 355, and a forward tick costs one
        // fuel.
        step(1);
        assertEquals(355, sub.heading);
        step(3);
        assertEquals(5000 - 1, sub.fuel);
        step(0);
        sub.heading = 0;
        // At integrity 10 a turn is 3 degrees and a forward tick costs 10 fuel, from 4999 to 4989.
        sub.setIntegrity(10);
        step(2);
        assertEquals(3, sub.heading);
        int y = sub.posY;
        step(3);
        assertEquals(4999 - 10, sub.fuel);
        assertTrue(sub.posY > y);
    }

    @Test
    public void forwardMovesByThrustAlongTheHeadingAndWrapsAt900() {
        step(3);
        assertEquals(0, sub.posX);
        assertEquals(22, sub.posY);
        step(0);
        sub.heading = 90;
        // 890 plus one forward tick passes 900 and wraps to -900; reversing in mode 4 wraps back
        // to 900.
        sub.posX = 890;
        step(3);
        assertEquals(-900, sub.posX);
        step(4);
        assertEquals(900, sub.posX);
    }

    @Test
    public void repairAddsTenUpToAHundredAndThrustWithIt() {
        sub.setIntegrity(95);
        sub.repair();
        assertEquals(100, sub.integrity);
        sub.setIntegrity(70);
        // 70 repaired to 80 is above 75, so thrust is the full 22 again.
        sub.repair();
        step(3);
        assertEquals("full thrust again above 75", 22, sub.posY);
        step(0);
        sub.setIntegrity(75);
        // With the flag set, five updates add one point, from 75 to 76.
        sub.repairing = true;
        for (int i = 0; i < 5; i++) {
            sub.update();
        }
        assertEquals(76, sub.integrity);
        step(3);
        assertEquals(22 + 22, sub.posY);
    }

    @Test
    public void runningIntoAShipDamagesAndDrifts() {
        ships[0].setState((byte) 0);
        ships[0].startX = 0;
        ships[0].startY = 40;
        ships[0].refresh();
        int fuel = sub.fuel;
        step(3);
        // The hit sets mode 6 and costs 5 integrity, 200 fuel beyond the tick's 1, and 3 ammo.
        assertEquals(6, sub.mode);
        assertEquals(95, sub.integrity);
        assertEquals(fuel - 1 - 200, sub.fuel);
        assertEquals(47, sub.ammo);
        sub.update();
        assertEquals("ahead and right drifts left", 354, sub.heading);
        for (int i = 0; i < 10; i++) {
            sub.update();
        }
        assertEquals("the drift wears out", 0, sub.mode);
    }
}
