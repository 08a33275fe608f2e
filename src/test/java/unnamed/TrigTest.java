/*
 * Checks the integer trigonometry in Trig: angles in whole degrees, sine and cosine scaled by
 * 1000, angles found from coordinate offsets, and rotation of points by an angle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrigTest {

    @Test
    public void sinAndCosFollowTheQuadrants() {
        assertEquals(500, Trig.sin(30));
        assertEquals(500, Trig.sin(150));
        assertEquals(-500, Trig.sin(210));
        assertEquals(-500, Trig.sin(330));
        assertEquals(500, Trig.cos(60));
        assertEquals(-500, Trig.cos(120));
        assertEquals(-500, Trig.cos(240));
        assertEquals(500, Trig.cos(300));
        assertEquals(-1000, Trig.cos(180));
    }

    @Test
    public void anglesOutsideTheCircleGiveZeroUntilNormalised() {
        // Sin and cos return 0 for any angle outside 0 to 359, so angles must be normalised first;
        // normalizeAngle maps -90 to 270 and 725 to 5.
        assertEquals(0, Trig.sin(360));
        assertEquals(0, Trig.cos(-1));
        assertEquals(270, Trig.normalizeAngle(-90));
        assertEquals(5, Trig.normalizeAngle(725));
        assertEquals(1000, Trig.cos(Trig.normalizeAngle(360)));
    }

    @Test
    public void atan2MeasuresFromPlusYTowardsPlusXAndRoundsUp() {
        // The first argument acts as the X offset and the second as Y, with 0 along +Y: (3, 4) is
        // 36.87 degrees and comes back as 37, and points on an axis come back one degree short, as
        // 89, 179 and 269.
        assertEquals(45, Trig.atan2(1, 1));
        assertEquals(37, Trig.atan2(3, 4));
        assertEquals(135, Trig.atan2(1, -1));
        assertEquals(225, Trig.atan2(-1, -1));
        assertEquals(315, Trig.atan2(-1, 1));
        assertEquals(0, Trig.atan2(0, 5));
        assertEquals(89, Trig.atan2(5, 0));
        assertEquals(269, Trig.atan2(-5, 0));
        assertEquals(179, Trig.atan2(0, -5));
        assertEquals(89, Trig.atan2(1000, 1));
    }

    @Test
    public void atan2LongLooksTheRatioUpInTheCotangentTable() {
        assertEquals(45, Trig.atan2Long(10000, 10000));
        assertEquals(0, Trig.atan2Long(0, 1000));
        assertEquals(89, Trig.atan2Long(5, 50));
        // Unlike atan2, the axes here give exactly 180 and 270.
        assertEquals(180, Trig.atan2Long(0, -1000));
        assertEquals(270, Trig.atan2Long(-5, 0));
    }

    @Test
    public void rotationTurnsAPointIntoThePlayersFrame() {
        // A 90-degree turn takes (0, 100) to (-100, 0) and (100, 0) to (0, 100).
        assertEquals(-100, Trig.rotateX(0, 100, 90));
        assertEquals(0, Trig.rotateY(0, 100, 90));
        int[] rotated = new int[2];
        Trig.rotatePoint(100, 0, 90, rotated);
        assertEquals(0, rotated[0]);
        assertEquals(100, rotated[1]);
    }
}
