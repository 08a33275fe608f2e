/*
 * Drives one enemy vessel. Each update moves it along a straight leg inside a square patrol ring
 * around a centre point, turns it step by step toward a new heading, and fires its own
 * TorpedoLauncher at the player when the player is in range. move then places and sizes its sprite
 * relative to the player. reset must run before update, because it sets the ring bounds, speed and
 * ranges that update reads. speed and the reload bounds are static, so resetting one ship changes
 * them for every EnemyShip.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;

public class EnemyShip extends Projectile {

    public static int speed = 5;

    public static int minReloadTime = 20;

    public static int maxReloadTime = 100;

    private int frameCounter = 0;

    /**
     * Ticks since the current leg began. Only state 0 advances it, and pickHeading, pickTarget and
     * reset set it back to zero.
     */
    public int legTicks = 0;

    /**
     * Length of the leg in ticks before pickHeading runs again. It starts at -1, so the first
     * update already picks a heading, because 0 >= -1.
     */
    public int turnInterval = -1;

    /**
     * The heading being turned toward, 0..359, or -1 when no turn is in progress.
     */
    public int targetHeading = -1;

    /**
     * Velocity per tick scaled by 1000, that is speed times the table sine or cosine, so update
     * divides by 1000.
     */
    public int dx = 0;

    public int dy = 0;

    /**
     * Start point of the current leg. Position is rebuilt from it each tick rather than added up
     * step by step, so rounding does not build up.
     */
    public int originX = 0;

    public int originY = 0;

    public int fireCooldown = 0;

    public int range = 0;

    public int torpedoRange = 0;

    public TorpedoLauncher torpedo;

    public boolean surfaced = false;

    public int centerX;

    public int centerY;

    public int innerRadius;

    public int outerRadius;

    /**
     * Outer square of the patrol ring, centre ± outerRadius, set in reset.
     */
    public int minX;

    public int maxX;

    public int minY;

    public int maxY;

    /**
     * Inner square, centre ± innerRadius. Points strictly inside it are rejected, the same as
     * points outside the outer square.
     */
    public int innerMinX;

    public int innerMaxX;

    public int innerMinY;

    public int innerMaxY;

    public int patrolFlag = 0;

    /**
     * +1 or -1 degree per tick, chosen by pickHeading.
     */
    public int turnDirection = 0;

    /**
     * leftX1 through topY4 hold the left and right strips that layoutSprite computes for frame 0.
     * Each strip is a clip rectangle plus an image origin; the middle strip uses the inherited
     * clip and image fields.
     */
    public int leftX1;

    public int topY1;

    public int width1;

    public int height1;

    public int leftX2;

    public int topY2;

    public int rightX1;

    public int topY3;

    public int width2;

    public int height2;

    public int leftX3;

    public int topY4;

    public int anchorX;

    public int anchorY;

    /**
     * A second rectangle that layoutSprite sets only while fuse is positive, using the table row
     * for fadeRange.
     */
    public int altX;

    public int altY;

    public int altWidth;

    public int altHeight;

    public int altLeftX;

    public int altTopY;

    public int flipFlag = 0;

    /**
     * Frame index, 0 or 1, chosen in move.
     */
    public int side;

    public int distance = 0;

    /**
     * True when computeBearing leaves pX[2] at -1, in which case no layout was done.
     */
    public boolean noTarget;

    public boolean dead = false;

    public EnemyShip(SubmarineCanvas subCanv) {
        super(subCanv);
        legTicks = 0;
        turnInterval = -1;
        torpedo = new TorpedoLauncher(subCanv);
    }

    public void setState(byte newstate) {
        state = newstate;
    }

    /**
     * The parameters take maxRT before minRT. outerRad must exceed innerRad, otherwise the modulo
     * in pickTarget throws ArithmeticException. Example: centre (500, 500), inner 100 and outer
     * 300 give an outer square of 200..800 and an inner square of 400..600.
     */
    public void reset(int x, int y, int speed, int maxRT, int minRT, int range, int torpedoRange, int centerX, int centerY,
                      int innerRad, int outerRad, int patrolFlag) {
        super.reset(x, y);
        minReloadTime = minRT;
        maxReloadTime = maxRT;
        this.speed = speed;
        this.range = range;
        this.torpedoRange = torpedoRange;
        this.centerX = centerX;
        this.centerY = centerY;
        innerRadius = innerRad;
        outerRadius = outerRad;
        legTicks = 0;
        fuse = 0;
        this.minX = centerX - outerRad;
        maxX = centerX + outerRad;
        this.minY = centerY - outerRad;
        maxY = centerY + outerRad;
        this.innerMinX = centerX - innerRad;
        innerMaxX = centerX + innerRad;
        this.innerMinY = centerY - innerRad;
        innerMaxY = centerY + innerRad;
        this.patrolFlag = patrolFlag;
    }

    /**
     * Starts a new leg of 401..599 ticks on a random heading in 0..359. dx and dy follow the new
     * heading at once, while heading itself turns gradually in update. The turn takes the shorter
     * way: heading 350 to target 10 gives (10 - 350) % 360 = -340, plus 360 = 20, which is below
     * 180, so +1.
     */
    private void pickHeading() {
        turnInterval = 500 + random.nextInt() % 100;
        if (turnInterval < 0) {
            turnInterval = -turnInterval;
        }
        targetHeading = random.nextInt() % 360;
        if (targetHeading < 0) {
            targetHeading += 360;
        }
        dx = speed * Trig.sin(targetHeading);
        dy = speed * Trig.cos(targetHeading);
        originX = startX;
        originY = startY;
        legTicks = 0;
        int i;
        if ((i = (targetHeading - heading) % 360) < 0) {
            i += 360;
        }
        turnDirection = i < 180 ? 1 : -1;
    }

    /**
     * Aims at a random point whose offset from the centre, on each axis, is between innerRadius
     * and outerRadius in size. With inner 100 and outer 300, a draw of -50 becomes -150 and a draw
     * of 50 becomes 150. heading is set at once with no gradual turn, and targetHeading is left as
     * it is.
     */
    private void pickTarget() {
        int j;
        if ((j = random.nextInt() % (outerRadius - innerRadius)) < 0) {
            j -= innerRadius;
        } else {
            j += innerRadius;
        }
        int k;
        if ((k = random.nextInt() % (outerRadius - innerRadius)) < 0) {
            k -= innerRadius;
        } else {
            k += innerRadius;
        }
        int i = centerX + j - startX;
        int l = centerY + k - startY;
        heading = Trig.atan2(i, l);
        if ((heading %= 360) < 0) {
            heading += 360;
        }
        dx = speed * Trig.sin(heading);
        dy = speed * Trig.cos(heading);
        originX = startX;
        originY = startY;
        legTicks = 0;
    }

    public void update() {
        // State 5 counts ticks and fuse down, and switches to state 100 when fuse reaches 0.
        if (state == 5) {
            ticks++;
            fuse--;
            if (fuse <= 0) {
                setState((byte) 100);
            }
        }
        if (targetHeading >= 0) {
            // Snaps to the target when within one step, so every turn ends. Across the wrap, from
            // 359 to 0, heading steps to 360, the modulo makes it 0, and the next tick snaps.
            if (Math.abs(heading - targetHeading) <= Math.abs(turnDirection)) {
                heading = targetHeading;
                targetHeading = -1;
            } else {
                heading += turnDirection;
                if ((heading %= 360) < 0) {
                    heading += 360;
                }
                if (heading > 359) {
                    heading = 0;
                }
            }
        }
        if (legTicks >= turnInterval) {
            pickHeading();
        }
        if (state == 0) {
            legTicks++;
        }
        // legTicks*dx/1000 is speed units per tick along the heading, and ticks adds half as much
        // again. Example: speed 5 and heading 90 give dx 5000, and legTicks 10 moves the ship 50
        // units.
        int i = originX + (legTicks * dx / 1000) + (ticks * dx / 2000);
        int j = originY + (legTicks * dy / 1000) + (ticks * dy / 2000);
        // stay inside the patrol ring, otherwise head for a new point in it
        if (!((i <= maxX) && (i >= minX) && (j <= maxY) && (j >= minY)) || ((i > innerMinX) && (i < innerMaxX) && (j > innerMinY)
                && (j < innerMaxY))) {
            // A rejected step leaves startX and startY unchanged, and the new leg starts from
            // there.
            pickTarget();
        } else {
            startX = i;
            startY = j;
        }

        // Firing logic runs only while torpedo.isReady() is false. fireCooldown counts down, and a
        // check is made when it reaches 0.
        if (!torpedo.isReady()) {
            if (fireCooldown == 0) {
                i = world.player.posX - startX;
                j = world.player.posY - startY;
                if ((state != 5) && (state != 100)) {
                    // Compares squared distances, which avoids a square root.
                    if ((i * i + j * j) <= (range * range)) {
                        int bearing = Trig.atan2(i, j);
                        torpedo.fire(startX, startY, bearing, torpedoRange);
                    }
                    // The cooldown is reset whether or not a torpedo was fired, so a player out of
                    // range is checked again only after it runs out. maxReloadTime must differ
                    // from minReloadTime. Example: min 20 and max 100 give 20 + (-79..79) =
                    // -59..99, and the sign flip makes that 0..99.
                    fireCooldown = minReloadTime + (random.nextInt() % (maxReloadTime - minReloadTime));
                    if (fireCooldown < 0) {
                        fireCooldown = -fireCooldown;
                    }
                }
            } else {
                fireCooldown--;
            }
        }
        refresh();
    }

    /**
     * Returns 30 for angles strictly between 30 and 150 or between 210 and 330, and 60 otherwise.
     * Endpoints such as 30 and 150 get 60.
     */
    public int getHitRange(int angle) {
        return (angle > 30 && angle < 150) || (angle > 210 && angle < 330) ? 30 : 60;
    }

    public static int getDefaultRange() {
        return 60;
    }

    /**
     * Builds screen rectangles from world.sonarTables[frame][column][row]. Here row is the range
     * parameter, 0..9 after move clamps it, not the range field. Column 0 is subtracted from x,
     * column 1 from y, column 2 is the width and column 3 the height, all relative to 64, 52 plus
     * the position.
     */
    private void layoutSprite(long posx, long posy, int depth, int frameIdx, int flip, int range, boolean selected) {
        int centreWidth = 0;
        int leftWidth = world.sonarTables[0][2][range] - world.sonarTables[1][2][range];
        int middleWidth = world.sonarTables[1][2][range];
        int leftWidthMax = leftWidth;
        int reflectX = -1;
        // Below row 9 the side strips shrink with |sin(relAngle)|. A strip of width 40 at sin 500
        // becomes 20, and centreWidth 10 then insets each strip by that amount.
        if (range < 9) {
            int sin = Trig.sin(relAngle);
            if (sin < 0) {
                sin = -sin;
            }
            leftWidth = leftWidth * sin / 1000;
        }
        centreWidth = (leftWidthMax - leftWidth) / 2;
        if (frameIdx == 1) {
            centreWidth = 0;
        }
        long fadeOffset = 0;
        // While fuse is positive the sprite sinks: fadeOffset grows as fuse drops, moving the top
        // down and cutting the height. Height 40 at fuse 15 gives 40*5/20 = 10.
        if (fuse > 0) {
            fadeOffset = world.sonarTables[frameIdx][3][range] * (20 - fuse) / 20;
        }
        int scrx = ((int) (64 + posx) - world.sonarTables[frameIdx][0][range]);
        int scry = ((int) (52 + posy + fadeOffset + depth) - world.sonarTables[frameIdx][3][range]);
        int width = world.sonarTables[frameIdx][2][range];
        int height = world.sonarTables[frameIdx][3][range] - (int) fadeOffset;
        int scrxReflected = ((int) (64 + posx) - (SubmarineCanvas.shipFrameWidths[frameIdx] / 2));
        if (frameIdx == 1) {
            scrxReflected -= SubmarineCanvas.shipFrameWidths[frameIdx] * flip;
        }
        int scryReflected = ((int) (52 + posy + fadeOffset + depth) - world.sonarTables[frameIdx][1][range]
                - world.sonarTables[frameIdx][3][range]);
        flipFlag = 0;
        side = frameIdx;
        if (frameIdx == 0) {
            leftX1 = scrx + centreWidth;
            topY1 = scry;
            width1 = leftWidthMax / 2 - centreWidth;
            height1 = height;

            leftX2 = scrxReflected + centreWidth;
            topY2 = scryReflected;

            rightX1 = scrx + width - leftWidthMax / 2 - 1;
            topY3 = scry;
            width2 = leftWidthMax / 2 - centreWidth;
            height2 = height;

            leftX3 = scrxReflected - centreWidth;
            topY4 = scryReflected;

            clipX = scrx + leftWidthMax / 2;
            clipY = scry;
            clipWidth = middleWidth;
            clipHeight = height;
            imageX = scrxReflected;
            imageY = scryReflected;
            if (flip == 1) {
                flipFlag = DirectGraphics.FLIP_HORIZONTAL;
            }
        } else {
            clipX = scrx;
            clipY = scry;
            clipWidth = width;
            clipHeight = height;
            imageX = scrxReflected;
            imageY = scryReflected;
        }

        if (fuse > 0) {
            // Moves the row toward 10 as fuse drops. Row 2 at fuse 10 gives 2 + 10*8/20 = 6. With
            // fuse 1..20 and row 0..9 the result stays below 10.
            int fadeRange = range + (20 - fuse) * (10 - range) / 20;
            altX = ((int) (64 + posx) - world.sonarTables[0][0][fadeRange]);
            altY = ((int) (52 + posy + depth) - world.sonarTables[frameIdx][3][fadeRange]);
            altWidth = world.sonarTables[0][2][fadeRange];
            altHeight = world.sonarTables[frameIdx][3][fadeRange];
            if (frameIdx == 0) {
                altLeftX = ((int) (64 + posx) - 27 / 2);
                altTopY = ((int) (52 + posy + depth) - world.sonarTables[frameIdx][1][fadeRange] - world.sonarTables[frameIdx][3][fadeRange]);
            } else {
                altLeftX = ((int) (64 + posx) - 13 / 2);
                altTopY = ((int) (52 + posy + depth) - world.sonarTables[frameIdx][1][fadeRange] - world.sonarTables[frameIdx][3][fadeRange]);
            }
        }
        anchorX = (int) (64 + posx);
        anchorY = (int) (52 + posy + fadeOffset + depth);
    }

    /**
     * Places the ship relative to the player and picks frame and flip. When selected it also
     * refreshes distance once every 16 calls.
     */
    public void move(int pDepth, long pX[], boolean selected) {
        if (!isDead()) {
            // After computeBearing fills pX, the code reads pX[0] and pX[1] as the position, pX[2]
            // as the table row or -1, and pX[3] as an angle subtracted from relAngle.
            world.computeBearing(screenX, screenY, pX);
            int elevation = (relAngle - (int) pX[3]) % 360;
            if (elevation > 359) {
                elevation -= 360;
            }
            if (elevation < 0) {
                elevation += 360;
            }
            // side is zero when |sin| < 20, which happens at elevations 0, 1, 179, 180, 181 and
            // 359. Those use frame 1 with the flip taken from the sign of cos; all other
            // elevations use frame 0 with the flip taken from the sign of sin. Elevation 90 gives
            // sin 1000, side 50, flip 1 and frame 0.
            side = Trig.sin(elevation) / 20;
            int flip = 0;
            if (side == 0) {
                side = 1;
                flip = Trig.cos(elevation) < 0 ? 0 : 1;
            } else {
                flip = side < 0 ? 0 : 1;
                side = 0;
            }
            targetIndex = (int) pX[2];
            if (pX[2] > -1) {
                if (targetIndex >= 10) {
                    targetIndex = 10 - 1;
                }
                noTarget = false;
                layoutSprite(pX[0], pX[1], pDepth, side, flip, targetIndex, selected);
                if (selected) {
                    frameCounter++;
                    if (frameCounter > 15) {
                        frameCounter = 0;
                        // Axis-aligned offsets skip the division.
                        if (screenX == 0) {
                            distance = screenY;
                        } else if (screenY == 0) {
                            distance = screenX;
                        } else {
                            // Length of (screenX, screenY) computed as x / sin(angle). (300, 400)
                            // gives angle 37, sin 602 and 300000 / 602 = 498.
                            int sin = Trig.sin(Trig.atan2(screenX, screenY));
                            if (sin != 0) {
                                distance = (screenX * 1000) / sin;
                            } else {
                                distance = screenY;
                            }
                        }
                        if (distance < 0) {
                            distance = -distance;
                        }
                    }
                }
            } else {
                noTarget = true;
            }
            // Runs even when noTarget is set.
            updateScreen();
        }
    }

}
