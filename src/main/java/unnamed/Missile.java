package unnamed;

/**
 * Projectile that flies straight from its launch point in steps of TICKS_PER_STEP distance units,
 * holding STATE_READY while in flight.
 */
public class Missile extends Projectile
{
	public static byte STATE_READY = 1;

	public static byte TICKS_PER_STEP = 12;
	public static byte LIFETIME = 20;
	/**
	 * 1200 / 12 gives a cap of 100 steps, used when no positive limit is given.
	 */
	public static int MAX_FLIGHT = 1200 / TICKS_PER_STEP;

	public int startX2, startY2;

	// steps taken in this fire
	public int steps;

	// trail
	public boolean armed = false;
	public int stepLimit = 0;
	public int aimX = 0;
	public int aimY = 0;
	public int trailX = 0;
	public int trailY = 0;
	public boolean firstStep = true;

	public boolean sensed = false;

	public Missile(SubmarineCanvas parent)
	{
		super(parent);
	}

	public int getStepSize()
	{
		return TICKS_PER_STEP;
	}

	// set up the missile
	public void configure(int x, int y, int newHeading, int newStepLimit)
	{
		// reset parent
		super.reset(x, y);

		// set new heading
		heading = newHeading;

		// set the step limit
		if (newStepLimit > 0)
			stepLimit = newStepLimit;
		else
			stepLimit = MAX_FLIGHT;
	}

	// starts the missile in flight
	public void fire(int x, int y, int newHeading, int distance)
	{
		// clear the stepping flag
		firstStep = false;

		// configure the missile
		configure(x, y, newHeading, distance / getStepSize());

		// set up starting variables
		startX2 = x;
		startY2 = y;
		heading = newHeading;

		// set up screen variables
		screenX = 0;
		screenY = 0;

		// set up flight variables
		steps = 0;

		// begin
		sensed = false;
		setState(STATE_READY);
	}

	// move the missile forward
	public void update()
	{
		// only move while ready
		if (state == STATE_READY)
		{
			// increment step count
			if (firstStep)
				steps++;

			// get distance traveled
			int distance = steps * getStepSize();

			// find new projectile position
			startX = startX2 + distance * Trig.sin(heading) / 1000;
			startY = startY2 + distance * Trig.cos(heading) / 1000;

			// check the route of the last step
			if (isClear(startX2 + (distance - getStepSize()) * Trig.sin(heading) / 1000,
					startY2 + (distance - getStepSize()) * Trig.cos(heading) / 1000, startX, startY))
				arm();

			// check if the step limit has been reached
			if (steps > stepLimit)
				setState((byte) 0);
		}

		// aim missile
		aimAt(aimX, aimY);

		// update trail
		trailX = screenX;
		trailY = screenY;

		// update screen
		refresh();
	}

	// stops the missile
	public void arm()
	{
		// Replaces Projectile.arm: no fuse is started, and the missile just leaves STATE_READY.
		setState((byte) 0);
	}

	// also tracks whether the missile is ready
	public void setState(byte newState)
	{
		super.setState(newState);

		// check if armed
		armed = (state == STATE_READY);
	}

	// always reports the route as clear
	public boolean isClear(int fromX, int fromY, int toX, int toY)
	{
		return true;
	}

	// see if the missile is ready
	public boolean isReady()
	{
		return (state == STATE_READY);
	}

	// sense the player
	public void sense(int yOffset, long bearing[])
	{
		// only sense while armed and alive
		if (armed && !isDead())
		{
			// compute the bearing
			world.computeBearing(screenX, screenY, bearing);

			// compute the index
			targetIndex = (int) bearing[2];

			// avoid overflow index
			if (targetIndex >= 10)
				targetIndex = 10 - 1;

			// if the bearing is good, save a hit
			if (bearing[2] >= 0)
			{
				clipX = 64 + (int) bearing[0] - world.radarTable[0][targetIndex];
				clipY = 52 + (int) bearing[1] + yOffset;
				clipWidth = world.radarTable[2][targetIndex];
				clipHeight = world.radarTable[3][targetIndex];
				imageX = 64 + (int) bearing[0] - 11 / 2;
				imageY = 52 + (int) bearing[1] + yOffset - world.radarTable[1][targetIndex];
			}

			// if the bearing is bad, then kill the hit
			else
				targetIndex = -1;

		}

		// update the projectile
		updateScreen();

		// flag end of sensing
		sensed = true;
	}
}
