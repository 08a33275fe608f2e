package unnamed;

/**
 * Player submarine, stepped once per tick by update(). The current integrity selects thrust, turn
 * rate and fuel wear from the tables below.
 */
public class Submarine
{

	// reference to canvas class
	private SubmarineCanvas world;

	// maximum turn step with damage
	private final static int turnStepTable[] = new int[]
	{ 3, 3, 5, 5 };

	// maximum thrust with damage
	private final static int thrustTable[] = new int[]
	{ 14, 14, 18, 22 };

	// submarine wear with damage
	private static final int wearTable[] = new int[]
	{ 10, 5, 3, 1 };

	/* private variables for internal use only */
	// submarine thrust value
	private int thrust = 0;

	// submarine turn step value
	private int turnRate = 0;

	// torpedoes on board
	public int ammo = 0;

	// ticks for repair unit
	private int repairTicks = 0;

	// repairing flag
	public boolean repairing = false;

	/* public variables for canvas class */

	// heading and position of the ship
	public int heading;
	public int posX, posY;

	// mode constants
	// 0 = off 1=left, 2=right, 3=forward, 4=backward 5=diving 6=homing
	public int mode;
	/**
	 * Compared with mode to detect the first tick of a movement mode.
	 */
	private int prevMode;

	// turn bias and drift radius while homing
	private int turnBias = 0;
	private int turnRadius = 0;

	// starting location and ticks before mode change
	private int startX, startY;
	private int modeTicks;

	// ticks left for a dive
	private int diveTicks = 0;

	// submarine integrity value
	public int integrity = 100;

	// fuel available to submarine
	public int fuel;

	// energy used up per tick
	private int wear = 0;

	// accumulators
	private long driftX;
	private long driftY;

	// status of update process
	private String status = "step 0000";

	// constructor
	public Submarine(SubmarineCanvas parent)
	{
		// copy reference to boss
		world = parent;

		// set up damage
		integrity = 1;
	}

	// resets player information to starting point
	public void reset()
	{
		// initialize position/angle
		heading = 0;

		// initialize position
		posX = 0;
		posY = 0;

		// initialize mode
		mode = 0;

		// initialize integrity
		setIntegrity(100);
	}

	// repair function
	public void repair()
	{
		// setIntegrity then sets wear, thrust and turnRate for the new integrity.
		integrity += 10;
		if (integrity >= 100)
			integrity = 100;
		setIntegrity(integrity);
	}

	public void update()
	{
		try
		{
			// update status
			status = "step 0000";

			// check if diving
			if (mode == 5)
			{
				diveTicks--;
				if (diveTicks <= 0)
					mode = 0;
			}

			// update status
			status = "step 0001";

			// update turning position
			// left
			if (mode == 1)
				heading -= turnRate;

			// right
			if (mode == 2)
				heading += turnRate;

			// normalize angle, just in case
			heading = Trig.normalizeAngle(heading);

			// update status
			status = "step 0002";

			// if repairing, the update the repair process
			if (repairing)
			{
				// increment ticks
				repairTicks++;

				// every 5 ticks repair one point and clear the ticks
				if (repairTicks >= 5)
				{
					// clear the ticks
					repairTicks = 0;

					// repair complete
					if (integrity >= 100)
					{
						integrity = 100;
						stopRepair();
					}

					// otherwise
					// increase integrity
					// and decrease fuel
					else
					{
						setIntegrity(integrity + 1);
						setFuel(fuel - 30);
					}
				}
			}

			// update status
			status = "step 0003";

			// update moving position
			if (mode == 3 || mode == 4 || mode == 6)
			{
				// update status
				status = "step 0004";

				// set of we are just starting motion, reset
				// the starting position and modetick variable
				if (prevMode != mode)
				{
					prevMode = mode;
					startX = posX;
					startY = posY;
					modeTicks = 0;
				}

				// update status
				status = "step 0005";

				// update ticks
				modeTicks++;

				// update heading if we are homing
				if (mode == 6)
					heading += turnBias;

				// update fuel
				int oldFuel = fuel;
				// The warning fires only on the tick fuel drops from above 500 to 500 or below.
				setFuel(fuel - wear);

				// update fuel warning
				if (oldFuel > 500 && fuel <= 500)
					world.setScrollText("Low fuel!!!", 100, false);

				// update status
				status = "step 0006";

				int newPosX, newPosY;

				// update forward position
				if (mode == 3)
				{
					// Assuming Trig.sin and Trig.cos are scaled by 1000, thrust 22 for 10 ticks at
					// a heading where sin is 1000 moves 220 units along x.
					newPosX = startX + modeTicks * thrust * Trig.sin(heading) / 1000;
					newPosY = startY + modeTicks * thrust * Trig.cos(heading) / 1000;
				}

				// update backward position
				else if (mode == 4)
				{
					newPosX = startX - modeTicks * thrust * Trig.sin(heading) / 1000;
					newPosY = startY - modeTicks * thrust * Trig.cos(heading) / 1000;
				}

				// update homing position
				else if (mode == 6)
				{
					// update status
					status = "step 0007";

					// update heading for drift
					heading = Trig.normalizeAngle(heading + turnBias);

					// update drifting
					driftX += turnRadius * Trig.sin(heading);
					driftY += turnRadius * Trig.cos(heading);

					// find new position
					newPosX = startX + (int) (driftX / 1000);
					newPosY = startY + (int) (driftY / 1000);

					// update ticks
					modeTicks++;

					// update status
					status = "step 0008";

					// wear out homing
					if (modeTicks > 20)
						mode = 0;
				}

				// otherwise mode is not supported
				else
				{
					newPosX = posX;
					newPosY = posY;
				}

				// initialize collision spot
				EnemyShip spot[] = new EnemyShip[1];

				// update status
				status = "step 0009";

				// if not homing, then check the new position for ships
				if (mode != 6)
				{
					// update status
					status = "step 0010";

					// if no ship is spotted, then move submarine
					if (!world.findShipAt(newPosX, newPosY, spot))
					{
						// update status
						status = "step 0011";

						// update position
						posX = newPosX;
						posY = newPosY;
					}

					// otherwies, start homing
					else
					{
						// update status
						status = "step 0012";

						// update position
						// replace posX and posY with new pos
						posX = newPosX;
						posY = newPosY;

						// start homing
						modeTicks = 0;
						mode = 6;

						// apply damage
						applyDamage();

						// set new starting location
						startX = posX;
						startY = posY;

						// clear accumulators
						driftX = 0;
						driftY = 0;

						// update status
						status = "step 0013";

						// extract collision point
						int shipX = spot[0].screenX;
						int shipY = spot[0].screenY;

						// update status
						status = "step 0014";

						// drift is left
						if (shipX >= 0 && shipY >= 0)
						{
							// set bias
							turnBias = -3;

							// set radius
							turnRadius = 15;
						}

						// drift is right
						if (shipX >= 0 && shipY < 0)
						{
							// set bias
							turnBias = +3;

							// set radius
							turnRadius = -15;
						}

						// drift is left
						if (shipX < 0 && shipY < 0)
						{
							// set bias
							turnBias = -3;

							// set radius
							turnRadius = -15;
						}

						// drift is right
						if (shipX < 0 && shipY >= 0)
						{
							// set bias
							turnBias = +3;

							// set radius
							turnRadius = 15;
						}

						// update status
						status = "step 0015";

						// show damage report
						world.showDamageMessage();
					}
				}

				// update status
				status = "step 0016";

				// check if out of bounds and wrap around if so
				if (posX > 900)
					posX = -900;
				if (posX < -900)
					posX = 900;
				if (posY > 900)
					posY = -900;
				if (posY < -900)
					posY = 900;
			}

			// update status
			status = "step 0017";

			// check for heading wrapping
			heading = (heading >= 360 ? heading - 360 : heading);
			heading = (heading < 0 ? heading + 360 : heading);

			// update status
			status = "step 0018";

			// save last mode
			prevMode = mode;
			status = "step 0019";
		} catch (Exception e)
		{
			System.out.println("Exception " + status);
		}
	}

	// computes max speed
	public int getMaxSpeed()
	{
		return 10;
	}

	public void startDive()
	{
		// start dive
		diveTicks = 10;
		mode = 5;

		// apply damage for a dive
		applyDamage();

		// report damage
		world.showDamageMessage();
	}
	
	public void applyDamage()
	{
		// obtain damage
		damage(5);
		setFuel(fuel - 200);
		setAmmo(ammo - 3);
	}

	// checks to see if the submarine is diving
	public boolean isDiving()
	{
		return (mode == 5);
	}

	public boolean isHoming()
	{
		return (mode == 6 && modeTicks < 15);
	}

	public boolean isHomingLate()
	{
		return (mode == 6 && modeTicks < 20);
	}

	// checks to see if the submarine is moving forward or backward
	public boolean isMoving()
	{
		return (mode == 3 || mode == 4);
	}

	// sets a new fuel amount subject to limits
	public void setFuel(int newFuel)
	{
		if (newFuel < 0)
			fuel = 0;
		else
			fuel = newFuel;
	}

	// sets a new integrity subject to limits
	public void setIntegrity(int newIntegrity)
	{
		try
		{
			// check for boundaries
			if (newIntegrity < 0)
				integrity = 0;
			else
				integrity = newIntegrity;

			// use at least 1 for the table lookup
			int useNumerator = (integrity < 1 ? 1 : integrity);

			// sets wear, thrust and turn rate according to the index
			wear = wearTable[(useNumerator - 1) / (100 / wearTable.length)];
			thrust = thrustTable[(useNumerator - 1) / (100 / thrustTable.length)];
			turnRate = turnStepTable[(useNumerator - 1) / (100 / turnStepTable.length)];
		} catch (Exception e)
		{
			System.out.println("Submarine.setIntegrity:: integrity=" + integrity);
			e.printStackTrace();
		}
	}

	// apply damage to the submarine
	public int damage(int damage)
	{
		// apply damage
		setIntegrity(integrity - damage);

		// return the remaining integrity
		return integrity;
	}

	// set a new ammo count subject to limits
	public void setAmmo(int newAmmo)
	{
		if (newAmmo < 0)
			ammo = 0;
		else
			ammo = newAmmo;
	}

	// stops the repair action
	public void stopRepair()
	{
		// stop repair
		repairing = false;

		// send message
		world.setScrollText("Reparing stopped. Damage is: " + (100 - integrity) + "%", 200, false);
	}

}
