package unnamed;

import java.util.Random;

/**
 * Base state machine: 0 is idle, 5 is armed with a burning fuse, 100 is dead. Screen coordinates
 * are relative to the player.
 */
public class Projectile
{

	// scene
	public SubmarineCanvas world;

	// destination or starting point
	public int startX, startY;

	// current state of the projectile
	public int state = 0;

	// angle of travel
	public int heading = 0;

	// x and y coordinates of projectile
	public int screenX, screenY;

	// angle of projectile when on radar
	public int relAngle;

	// current ttl ticks for this projectile
	public byte fuse = 0;
	public int ticks = 0;

	// random number generator
	public Random random;

	// where the sprite image is drawn
	public int imageX = 0;
	public int imageY = 0;

	// distance band on screen (-1 out of view), and the clip rectangle of the sprite
	public int targetIndex = 0;
	public int clipX = 0;
	public int clipWidth = 0;
	public int clipY = 0;
	public int clipHeight = 0;

	// x and y coordinates of label on radar
	public int labelX = 0;
	public int labelY = 0;

	// constructor
	public Projectile(SubmarineCanvas parent)
	{
		// copy reference to parent
		world = parent;
	}

	// reset the projectile
	public void reset(int x, int y)
	{
		// set position information
		startX = x;
		startY = y;

		// screen position starts at the given point
		screenX = x;
		screenY = y;

		// reset state information
		state = 0;
		fuse = 0;
		ticks = 0;
		// -1 marks that there is no radar target.
		targetIndex = -1;
	}

	// sets a new state for the state machine
	public void setState(byte newState)
	{
		state = newState;
	}
	
	// gets the hit range of the projectile, seen at an angle to its heading
	public int getHitRange(int angle)
	{
		return 0;
	}

	// update the projectile on the radar
	public void refresh()
	{
		aimAt(startX, startY);
	}

	// aims the projectile at a spot
	public void aimAt(int x, int y)
	{
		// compute relative position
		int deltax = x - world.player.posX;
		int deltay = y - world.player.posY;
		// Rotates the offset from the player by the player's heading, so screenX and screenY are
		// in the player's frame.
		screenX = Trig.rotateX(deltax, deltay, world.player.heading);
		screenY = Trig.rotateY(deltax, deltay, world.player.heading);

		// compute relative angle
		relAngle = (heading - world.player.heading);
		relAngle = Trig.normalizeAngle(relAngle);
	}

	// updates the position of the object
	// overload me
	public void update()
	{
		// if armed, start timing
		if (state == 5)
		{
			// update up tick counter
			ticks++;

			// decrement explosive fuse
			fuse--;

			// see if it is blown
			if (fuse == 0)
				setState((byte) 100);
		}

		// update the screen
		refresh();

	}

	// arm the projectile
	public void arm()
	{
		// start fuse
		fuse = 20;
		setState((byte) 5);
	}

	// see if the projectile is dead
	public boolean isDead()
	{
		return (state == 100);
	}

	// see if the projectile is armed
	public boolean isArmed()
	{
		return (state == 5);
	}

	public void updateScreen()
	{
		// translate to the map location
		labelX = 19 + screenX * 13 / 1000;
		labelY = 97 + 12 - (screenY * 13 / 1000);
	}
}
