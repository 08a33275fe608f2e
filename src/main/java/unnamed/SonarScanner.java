/*
 * A missile with step size 40 whose isClear searches its path for targets. It gathers targets
 * within 80 of the segment midpoint into hitBuffer, then tests 15 points from (x1, y1) toward (x2,
 * y2), each i/15 of the way. The first row found is reported through onTargetHit and true is
 * returned.
 */
package unnamed;

public class SonarScanner extends Missile {

    private int hitBuffer[] = new int[10];

    public SonarScanner(SubmarineCanvas subCanv) {
        super(subCanv);
    }

    public int getStepSize() {
        return 40;
    }

    public boolean isClear(int x1, int y1, int x2, int y2) {
        int count = world.collectTargetsInRange((x1 + x2) / 2, (y1 + y2) / 2, 80, hitBuffer);
        if (count > 0) {
            // The end point is never sampled: with x1 0 and x2 30 the samples fall at 0, 2, …, 28.
            for (int i = 0; i < 15; i++) {
                int row = world.findTargetInList(x1 + ((x2 - x1) * i) / 15, y1 + ((y2 - y1) * i) / 15, heading, hitBuffer, count);
                if (row > -1) {
                    world.onTargetHit(row);
                    return true;
                }
            }
        }
        return false;
    }
}
