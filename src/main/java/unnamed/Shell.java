/*
 * A projectile that counts its fuse down to state 100 once in state 5. Otherwise, after
 * reloadTimer runs out, it asks the world to refuel whenever screenX, screenY lies within 30 units
 * of zero. updatePosition lays out its sprite from world.sonarTable2, fading it while fuse is
 * positive, much as EnemyShip lays out frame 1.
 */
package unnamed;

public class Shell extends Projectile {

    public int left;

    public int top;

    public int width;

    public int height;

    public int leftAlt;

    public int topAlt;

    public int frame;

    public long reloadTimer = 0l;

    public Shell(SubmarineCanvas subCanv) {
        super(subCanv);
    }

    public int getHitRange(int angle) {
        return 10;
    }

    public void update() {
        super.update();
        if (state == 5) {
            fuse--;
            if (fuse <= 0) {
                setState((byte) 100);
            }
        }
        if (state != 100 && state != 5) {
            // reloadTimer must reach 0 before any proximity check is made.
            if (reloadTimer > 0) {
                reloadTimer--;
            } else {
                // A squared length below 900 means within 30 units. If refuel() returns true, the
                // shell goes to state 100.
                if ((state != 5) && ((screenX * screenX) + (screenY * screenY)) < 900) {
                    if (world.refuel()) {
                        state = 100;
                    }
                }
            }
        }
    }

    public void layout(long posx, long posy, int depth, int frameIdx) {
        long[] coords = new long[6];
        int fadeOffset = 0;
        if (fuse > 0) {
            // sonarTable2 is indexed [column][row], the reverse of sonarTables.
            fadeOffset = world.sonarTable2[3][frameIdx] * (20 - fuse) / 20;
        }
        clipX = ((int) (64 + posx) - world.sonarTable2[0][frameIdx]);
        clipY = ((int) (52 + posy + fadeOffset + depth) - world.sonarTable2[3][frameIdx]);
        clipWidth = world.sonarTable2[2][frameIdx];
        clipHeight = world.sonarTable2[3][frameIdx] - fadeOffset;
        imageX = (int) (64 + posx) - 11 / 2;
        imageY = (int) (52 + posy + fadeOffset + depth) - world.sonarTable2[1][frameIdx] - world.sonarTable2[3][frameIdx];
        if (fuse > 0) {
            // frame moves toward 10 as fuse drops, in the same way as fadeRange in EnemyShip.
            frame = frameIdx + (20 - fuse) * (10 - frameIdx) / 20;
            left = ((int) (64 + posx) - world.sonarTable2[0][frame]);
            top = ((int) (52 + posy + depth) - world.sonarTables[1][3][frame]);
            width = world.sonarTable2[2][frame];
            height = world.sonarTables[1][3][frame];
            leftAlt = ((int) (64 + posx) - 13 / 2);
            topAlt = ((int) (52 + posy + depth) - world.sonarTables[1][1][frame] - world.sonarTables[1][3][frame]);
        }
    }

    public void updatePosition(int pDepth, long pX[]) {
        if (!isDead()) {
            world.computeBearing(screenX, screenY, pX);
            targetIndex = (int) pX[2];
            // Runs before the pX[2] check, so it happens even when there is no table row.
            updateScreen();
            if (pX[2] > -1) {
                if (targetIndex >= 10) {
                    targetIndex = 10 - 1;
                }
                layout(pX[0], pX[1], pDepth, targetIndex);
            }
        }
    }
}
