/*
 * The missile an EnemyShip fires. isClear reports a hit when world.isPlayerNear(x2, y2, speed) is
 * true and starts the player's dive. Each update in STATE_READY increments the world flash.
 */
package unnamed;

public class TorpedoLauncher extends Missile {
    public static int speed = 5;

    public TorpedoLauncher(SubmarineCanvas subCanv) {
        super(subCanv);
    }

    public boolean isClear(int x1, int y1, int x2, int y2) {
        boolean hit = world.isPlayerNear(x2, y2, speed);
        if (hit) {
            world.player.startDive();
        }
        return hit;
    }

    public void update() {
        super.update();
        if (state == Missile.STATE_READY) {
            world.incrementFlash();
        }
    }

}
