/*
 * Runs a submarine combat game on a 128x128 full-screen canvas. A GameThread ticks updateFrame,
 * which moves the player, enemy ships, their torpedoes, mines and the player's torpedoes; repaint
 * then draws sky, sea, sprites and HUD from the state that tick left. The phase byte chooses
 * between live play, a sliding text panel used between levels and at the end, and short
 * countdowns, while subPhase steps the panel through slide, grow, type, wait, shrink and slide
 * back. Each tick rebuilds targetList, the ships and mines sorted by squared screen distance, and
 * drawing, selection and hit lookups all index through it. Points flow through recordStat into
 * per-level and whole-game tables that the score panels read, and showNotify and hideNotify drive
 * the thread that startGame creates.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import com.dralelio.mobile.Fly_SubmarineN40.Fly_SubmarineN40;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//##===========================================================================
//##----------  Class Declaration :
//##===========================================================================
public class SubmarineCanvas extends FullCanvas {

    /**
     * Shared by every ship and mine, since startLevel hands this same generator to each; the
     * constructor seeds it from the clock.
     */
    public static Random rng           = new Random();
    private boolean      paused        = false;
    /**
     * Number of active entries at the front of ships; startLevel sets it to the level's base count
     * and then adds one per escort.
     */
    public int           shipCount     = 1;
    /**
     * Parallel label arrays, 30 slots each: text, optional sprite image, the image's source
     * rectangle (x, y, width, height), colour and (x, y) offset inside the panel. setLabel fills
     * one slot in all five.
     */
    private String       labelTexts[];
    private Image        labelImages[];
    private int          labelImageRects[][];
    private int          labelColors[];
    private int          labelPositions[][];
    private int          labelTotal;
    /**
     * labelIndex is the panel line being typed, and lines before it are drawn whole. labelTotal is
     * the number of lines in the current panel. A -1 in labelIndex or labelCharIndex means no
     * partial line is drawn.
     */
    private int          labelIndex = -1;
    private int          labelCharIndex = -1;
    private int          textTimer = 0;
    /**
     * panelHeight 10 and panelCenterY -10 are the closed values, which put the panel above the
     * screen.
     */
    private int          panelHeight = 10;
    private int          panelCenterY = -10;
    private Font         font;
    private int          targetX;
    private int          targetY;
    /**
     * Previous map destination. -1 means there is none, so no red dot is drawn for it.
     */
    private int          lastTargetX = -1;
    private int          lastTargetY = -1;
    /**
     * Stepped through cycleIndex(.., 5) while the map waits for a key, so the new destination dot
     * shows on 5 of every 11 ticks.
     */
    private int          destinationBlink = 0;
    /**
     * Destination points in map units. Each is halved and offset by (27, 30) to land on the map
     * image, so {105,85} becomes (79,72).
     */
    private int          waypoints[][] = {
                                     {15,15},  {105,85},
                                     {65,80}, {135,40},
                                     {75,115}, {12,100}, {90,25}
                         };
    private int          waypointCount = 7;
    /**
     * True until the first panel of a game has run. That panel goes straight to the destination
     * map instead of typing scores.
     */
    private boolean      firstRoute = true;
    private Fly_SubmarineN40 midlet;
    private GameThread   gameThread;
    private byte         phase;
    private byte         subPhase;
    private int          phaseTimer;
    private int          levelScore;
    private int          totalScore;
    private int          shotsFired = 0;
    private int          shotsHit = 0;
    private int          killsA = 0;
    private int          killsB = 0;
    private int          killsC = 0;
    private int          killsD = 0;
    private int          killsE = 0;
    /**
     * Row 0 sums points per event kind, row 1 counts events, and row 2 is points per event. Kind 0
     * is a ship sunk (+25), 1 damage taken (0), 2 a torpedo fired (-2), 3 a level finished (+250),
     * and 4 a mine destroyed (-5).
     */
    private int          levelStats[][] = {
                             { 0,0,0,0,0},
                             { 0, 0, 0,0,0},
                             {25,0,-2,250,-5}
                         };
    /**
     * Same two rows as levelStats, summed over the whole game. startGame clears them and
     * startLevel does not.
     */
    private int          totalStats[][] = {
                             { 0, 0,0,0,0},
                             { 0, 0, 0,0,0}
                         };
    private int          statIndex = 0;
    private Image        screenImage;
    public  Submarine    player;
    private Image        backgroundImage;
    private Image        ammoImage;
    private Image        attackedImage;
    private byte         animStep = 0;
    private byte         animFrame = 0;
    private byte         animPeriod = 0;
    private EnemyShip    ships[];
    private SonarScanner torpedoes[];
    private int          fireCooldown = 0;
    private Image        shipImages[];
    public int           sonarTables[][][] = {
      {
          {25,23,20,18,15,10,7,5,3,0},
          {0,14,27,38,48,55,62,68,72,74},
          {50, 45, 40, 35, 30, 25, 20, 15, 10, 5},
          {14, 13, 11, 10, 7, 7, 6, 4, 2, 2}
     },
      {
          {6,5,5,4,3,3,3,2,2,2},
          {0,14,27,38,48,55,62,68,72,74},
          {11, 10, 9, 8, 6, 6, 5, 3, 3, 3},
          {14, 13, 11, 10, 7, 7, 6, 4, 2, 2}
     }
                         };
    public int           radarTable[][] = {
                             {5,4,3,2,1,1,1,1,0,0},
                             {0,5,9,13,15,15,15,16,17,17},
                             {11, 9, 7, 5, 3, 3, 3, 3, 1, 1},
                             {5, 4, 4, 3, 3, 2, 2, 1, 1, 1}
                         };
    public int           sonarTable2[][] = {
                             {6,5,5,4,3,3,3,2,2,2},
                             {0,14,27,38,48,55,62,68,72,74},
                             {11, 10, 9, 8, 6, 6, 5, 3, 3, 3},
                             {14, 13, 11, 10, 7, 7, 6, 4, 2, 2}
                         };
    private long         targetTable[][] = new long[20][8];
    public static final int shipFrameWidths[] = {50, 11};

    private Image        skyImage;
    private Image        burnImage;
    private Image        burn2Image;
    private Image        digitsImage;
    private Image        smallDigitsImage;
    private Image        torpedoImage;
    private Image        targetLeftImage;
    private Image        seaboxImage;
    /**
     * Upper limits of squared distance for the ten bands read by distanceBand; the constructor
     * fills them.
     */
    private long         rangeSquares[];
    private Shell        mines[];
    private Image        scoreImage;
    private Image        mapImage;
    private int          destroyedCount = 0;
    private int          stageCounter = 0;
    private int          levelIndex = 0;
    private boolean      hudVisible = false;
    /**
     * Used as a multiplier in thousandths: 2000 doubles the folded angles in computeBearing and
     * halves the table values in the constructor.
     */
    public  int          scaleFactor = 2000;
    public  long         startTime;
    public  int          damageFlash = 0;
    private int          shakeOffset = 0;
    /**
     * Shake step in thousandths of a pixel. 3000 moves the view 3 px per paint, and the sign flips
     * at the ±5 px limits.
     */
    private int          shakeStep = 3000;
    /**
     * selectedShip indexes ships and selectedRow is the targetList row where that ship was found.
     * Both are -1 when nothing is selected.
     */
    private int          selectedShip = -1;
    private int          selectedRow = -1;
    private boolean      retargetFlag = false;
    public  boolean      targetOffScreen = true;
    /**
     * blinkTimer, alarmTimer and pulseTimer are stepped by cycleIndex each tick and count as on
     * while positive.
     */
    private int          blinkTimer = 0;
    private int          alarmTimer = 2;
    private int          pulseTimer = 0;
    /**
     * Ticks left to show scrollText in place of the countdown.
     */
    private int          scrollTimer = 0;
    private String       scrollText;
    private boolean      scrollFlag = false;
    /**
     * Pixel width of scrollText. Text wider than the 49 px box scrolls.
     */
    private int          scrollWidth = 1;
    private boolean      scrolling = false;
    private int          scrollOffset = 0;
    /**
     * Rows of {index into ships or mines, 0 for ship or 1 for mine, squared screen distance}. The
     * first targetCount rows are valid and sorted nearest first. A level row with 12 base ships
     * plus 5*2 escorts and 5 mines fills 27 of the 30 rows.
     */
    private long         targetList[][];
    private int          targetCount = 0;
    /**
     * Wall-clock start of the level. Each pause moves it forward, so the countdown leaves paused
     * time out.
     */
    private long         levelStartTime = System.currentTimeMillis();
    private long         nowTime = System.currentTimeMillis();
    private long         pauseStartTime = System.currentTimeMillis();
    /**
     * Holds a clock value from level start, then the seconds left at the last warning; updateFrame
     * compares it with the seconds remaining.
     */
    private long         lastWarnTime = 0;
    /**
     * Seconds per level; 180 shows as 3:00.
     */
    public  long         timeLimit = 180L;
    /**
     * Tip of the compass needle, which is drawn from (108,112).
     */
    private int          compassX = 108;
    private int          compassY = 100;
    private int          radarX;
    private int          radarY;
    private int          fuelBar;
    private int          ammoBar;
    private int          healthBar;
    private int          bannerX;
    /**
     * alarmTimer from the previous tick, so the alarm plays only on the tick alarmTimer turns
     * positive.
     */
    private int          lastAlarm = 0;
    public  Sound        startSound;
    public  Sound        levelStartSound;
    public  Sound        fireSound;
    public  Sound        explodeSound;
    public  Sound        damageSound;
    public  Sound        alarmSound;
    public  Sound        gameOverSound;
    public  Sound        victorySound;
    public  Sound        refuelSound;
    public  boolean      threadRunning = false;
    /**
     * Set by stopGame. When true, the thread reports scores to the midlet after its loop ends.
     */
    private boolean      resultFlag = false;
    public  boolean      fireRequested = false;
    /**
     * Cleared when the panel hands over to live play and set again at the end of each updateFrame,
     * so that one paint shows only the background.
     */
    private boolean      frameReady = true;
    /**
     * Per-level rows. [0] base ship count; [1], [2], [3], [6], [7] are passed to EnemyShip.reset
     * ([1] and [2] halved for escorts); [4] ammo cap and full ammo bar; [5] spawn area, capped at
     * 700; [8] fire cooldown in ticks; [9] fuel cap and full fuel bar; [10] escorts per mine.
     */
    private int          levelConfig[][] = {
        {
            1, 30, 100, 2,
            50, 700, 1, 100,
            10, 5000, 1
        },
        {
           4, 70, 150, 3,
           50, 700, 200, 520,
           10, 5000, 1
        },
        {
           6, 70, 100, 4,
           50, 600, 300, 520,
           10, 5000, 2
        },
        {
           8, 70, 100, 4,
           50, 500, 500, 520,
           10, 5000, 2
        },
        {
           10, 70, 100, 4,
           50, 500, 500, 520,
           10, 5000, 2
        },
        {
           12, 70, 100, 4,
           50, 500, 500, 520,
           10, 5000, 2
        },
        {
            12, 70, 100, 4,
            50, 300, 500, 520,
            10, 5000, 2
        }
    };
    private int          unusedIndex = 0;

    //##=======================================================================
    //##  Method Declaration :
    //##=======================================================================
    public SubmarineCanvas(Fly_SubmarineN40 midlet) {
        // Exceptions from image loading are only printed, so a resource that fails to load leaves
        // the canvas partly set up.
        try {
            this.midlet = midlet;
            loadImages();
            rangeSquares = new long[10];
            for(int i = 0; i < 10; i++) {
                rangeSquares[i] = 45000000 / ((405 * (10 - i)) / 10);
                rangeSquares[i] = rangeSquares[i] / 1000;
                rangeSquares[i] *= rangeSquares[i];
            }
            // Band limits: angle1 is the table value scaled by scaleFactor, falling from
            // 50*1000/2000 = 25 for band 0 to 2 for band 9. The limit is
            // (R*360*1000/(angle1*3142)) squared, with R = EnemyShip.getDefaultRange(). A smaller
            // angle1 gives a larger limit, so the bands widen outward. A zero angle1 is raised to
            // 1 so the division stays defined.
            for(int i = 0; i < 10; i++) {
                int angle1 = (sonarTables[0][2][i] * 1000) / scaleFactor;
                if(angle1 == 0) {
                    angle1 = 1;
                }
                int angle2 = ((EnemyShip.getDefaultRange() * 360) * 1000) / (angle1 * 3142);
                rangeSquares[i] = angle2 * angle2;
            }
            rng.setSeed(System.currentTimeMillis());
            startTime = 104L;
            // Thirty rows for targetList and thirty label slots; the score panels use 18 of the
            // labels.
            targetList = new long[30][3];
            labelTexts = new String[30];
            labelColors = new int[30];
            labelImages = new Image[30];
            labelImageRects = new int[30][4];
            labelPositions = new int[30][2];
            // Monospace font for panel labels, also used through stringWidth to right-align their
            // numbers.
            font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            System.out.println("canvas constructed!");
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns a hex string into bytes, two characters per byte: "0A" gives 10 and "FF" gives -1
     * after the byte cast. A pair that does not parse becomes 0, and a trailing odd character is
     * ignored.
     */
    public static final byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for(int i = 0; i < bytes.length; i++) {
            String hexByte = hex.substring(i * 2, i * 2 + 2);
            int value;
            try {
                value = Integer.parseInt(hexByte, 16);
            } catch(Exception ex) {
                value = 0;
            }
            bytes[i] = (byte)value;
        }
        return bytes;
    }

    /**
     * Loads the sprites, then builds the object pools that startLevel later only resets: one
     * player, 25 enemy ships, 10 player torpedoes and 5 mines, each holding this canvas. Sounds
     * are tone sequences built from hex data with hexToBytes. A missing image throws out of here
     * before the pools are built.
     */
    private void loadImages() throws Exception {
        skyImage = Image.createImage("/images/sky.png");
        screenImage = Image.createImage("/images/screen.png");
        shipImages = new Image[4];
        shipImages[0] = Image.createImage("/images/ship_s0.png");
        shipImages[1] = Image.createImage("/images/ship_f0.png");
        burnImage = Image.createImage("/images/burn.png");
        burn2Image = Image.createImage("/images/burn2.png");
        backgroundImage = Image.createImage("/images/bg.png");
        digitsImage = Image.createImage("/images/digits.png");
        smallDigitsImage = Image.createImage("/images/smdigits.png");
        ammoImage = Image.createImage("/images/ammo.png");
        attackedImage = Image.createImage("/images/attacked.png");
        torpedoImage = Image.createImage("/images/torpedo.png");
        targetLeftImage = Image.createImage("/images/target_left.png");
        seaboxImage = Image.createImage("/images/seabox.png");
        scoreImage = Image.createImage("/images/score_img.png");
        mapImage = Image.createImage("/images/map.png");
        player = new Submarine(this);
        ships = new EnemyShip[25];
        for(int i = 0; i < ships.length; i++) {
            ships[i] = new EnemyShip(this);
        }
        torpedoes = new SonarScanner[10];
        for(int i = 0; i < 10; i++) {
            torpedoes[i] = new SonarScanner(this);
        }
        mines = new Shell[5];
        for(int i = 0; i < 5; i++) {
            mines[i] = new Shell(this);
        }
        startSound = new Sound(hexToBytes("024A3A48D0C804001718CAE4605A06A05A04E05A0A22C000"), Sound.FORMAT_TONE);
        levelStartSound = new Sound(hexToBytes("024A3A48DCC80400131ECAE460460460590460590000"), Sound.FORMAT_TONE);
        fireSound = new Sound(hexToBytes("024A3A44E404000B1ECAE468458000"), Sound.FORMAT_TONE);
        explodeSound = new Sound(hexToBytes("024A3A4DD1C9CC0400131ECAEA2342CC2302342CC000"), Sound.FORMAT_TONE);
        damageSound = new Sound(hexToBytes("024A3A49CD880400111ECAEA23049C81160000"), Sound.FORMAT_TONE);
        alarmSound = new Sound(hexToBytes("024A3A6185D1D1858DAD959004000B14CAEA22C000"), Sound.FORMAT_TONE);
        gameOverSound = new Sound(hexToBytes("024A3A49C0C40400311ECAE5505685605685605685506286205E85E05E85E056856056856052852056855000"), Sound.FORMAT_TONE);
        victorySound = new Sound(hexToBytes("024A3A48DCC80400131ECAE460460460590460590000"), Sound.FORMAT_TONE);
        refuelSound = new Sound(hexToBytes("024A3A4D8591900400111ECAE5A06A0A2302D000"), Sound.FORMAT_TONE);
        System.out.println("sound created!");
    }

    /**
     * Launches from the first of the 10 torpedo slots whose isReady() is false, plays the fire
     * sound, starts the level's fire cooldown (field 8, 10 ticks in every row) and records a -2
     * point shot. Returns the slot, or -1 with nothing launched when every slot reports ready.
     */
    private byte fireTorpedo(int posX, int posY, int heading, int distance) {
        for(byte i = 0; i < 10; i++) {
            if(!torpedoes[i].isReady()) {
                torpedoes[i].fire(posX, posY, heading, distance);
                midlet.playSound(fireSound);
                fireCooldown = levelConfig[levelIndex][8];
                recordStat(2);
                return i;
            }
        }
        return -1;
    }

    /**
     * Steps a counter through -count..count and back to -count. For count 2 the sequence runs 0,
     * 1, 2, -2, -1, 0, so the value is positive on 2 of every 5 ticks; callers use that as a blink
     * duty cycle.
     */
    private int cycleIndex(int index, int count) {
        if(index > (count - 1)) {
            return -count;
        }
        return ++index;
    }

    /**
     * Adds the event's points from row 2 to both scores and both sum rows, and counts the event in
     * both count rows. For example, three shots leave levelScore at -6, levelStats[0][2] at -6 and
     * levelStats[1][2] at 3.
     */
    private void recordStat(int idx) {
        levelScore += levelStats[2][idx];
        levelStats[0][idx] += levelStats[2][idx];
        levelStats[1][idx]++;
        totalScore += levelStats[2][idx];
        totalStats[0][idx] += levelStats[2][idx];
        totalStats[1][idx]++;
    }

    /**
     * Runs on each hit taken: damage sound, a vibration, a zero-point damage count and a 100-tick
     * message. Integrity 70 gives "Damage: 30% ".
     */
    public void showDamageMessage() {
        midlet.playSound(damageSound);
        midlet.vibrate(100, 500L);
        recordStat(1);
        setScrollText("Damage: " + (100 - player.integrity) + "% ", 100, false);
    }

    /**
     * Always returns true. Example: 40 ammo with a cap of 50 becomes 50, not 60. Fuel is capped
     * the same way, then player.repair() is called and a 100-tick message shows.
     */
    public boolean refuel() {
        int newAmmo = player.ammo + 20;
        // Adds 20 ammo and 400 fuel, each capped at the level's fields 4 and 9.
        if(newAmmo > levelConfig[levelIndex][4]) {
            player.setAmmo(levelConfig[levelIndex][4]);
        } else {
            player.setAmmo(newAmmo);
        }
        int newFuel = player.fuel + 400;
        if(newFuel > levelConfig[levelIndex][9]) {
            newFuel = levelConfig[levelIndex][9];
        }
        player.setFuel(newFuel);
        player.repair();
        setScrollText("Fuel and Ammo added!", 100, false);
        midlet.playSound(refuelSound);
        return true;
    }

    /**
     * Resets the player, the score rows for this level, and the ship and mine pools for the level
     * at this index in levelConfig, then restarts the level clocks.
     */
    public void startLevel(int level) {
        player.reset();
        player.setFuel(levelConfig[level][9]);
        selectedShip = -1;
        selectedRow = -1;
        // Only the per-level rows are cleared; totalStats keep counting across levels.
        for(int i = 0; i < levelStats[0].length; i++) {
            levelStats[0][i] = 0;
            levelStats[1][i] = 0;
        }
        levelScore = 0;
        shipCount = levelConfig[level][0];
        int areaSize;
        if(levelConfig[level][5] > 700) {
            areaSize = 700;
        } else {
            areaSize = levelConfig[level][5];
        }
        // Each coordinate is a random value in (-area, area), pushed away from zero by spread =
        // 900 - area with the same sign, so its size runs from spread to 899. With area 700 both
        // coordinates of a ship or mine are 200 to 899 from zero.
        int spread = 900 - areaSize;
        for(int i = 0; i < shipCount; i++) {
            int rx = rng.nextInt() % areaSize;
            if(rx < 0) {
                rx -= spread;
            } else {
                rx += spread;
            }
            int ry = rng.nextInt() % areaSize;
            if(ry < 0) {
                ry -= spread;
            } else {
                ry += spread;
            }
            ships[i].reset(rx, ry, levelConfig[level][3], levelConfig[level][1], levelConfig[level][2], levelConfig[level][6], levelConfig[level][7], 0, 0, 0, 900, 0);
            ships[i].random = rng;
        }
        destroyedCount = 0;
        for(int i = 0; i < 5; i++) {
            int rx = rng.nextInt() % areaSize;
            if(rx < 0) {
                rx -= spread;
            } else {
                rx += spread;
            }
            int ry = rng.nextInt() % areaSize;
            if(ry < 0) {
                ry -= spread;
            } else {
                ry += spread;
            }
            mines[i].reset(rx, ry);
            mines[i].random = rng;
        }
        // Escorts: field 10 per mine, each placed 10 to 99 units from its mine on each axis with a
        // random sign. Each is reset with the mine's position and with fields 1 and 2 halved.
        // Escorts are appended after the base ships, so a row with 12 base ships and 2 per mine
        // reaches shipCount 22 within the 25-ship pool.
        for(int i = 0; i < 5; i++) {
            for(int j = 0; j < levelConfig[level][10]; j++) {
                int rx = rng.nextInt() % 90;
                if(rx < 0) {
                    rx -= 10;
                } else {
                    rx += 10;
                }
                int ry = rng.nextInt() % 90;
                if(ry < 0) {
                    ry -= 10;
                } else {
                    ry += 10;
                }
                int startX = mines[i].startX + rx;
                int startY = mines[i].startY + ry;
                ships[shipCount].reset(startX, startY, levelConfig[level][3], levelConfig[level][1] / 2, levelConfig[level][2] / 2, levelConfig[level][6], levelConfig[level][7], mines[i].startX, mines[i].startY, 10, 100, 1);
                ships[shipCount].random = rng;
                shipCount++;
            }
        }
        // All three clocks restart together, so the countdown and the pause accounting begin at
        // zero. lastWarnTime takes the clock value so that the first warning check passes.
        levelStartTime = System.currentTimeMillis();
        nowTime = System.currentTimeMillis();
        pauseStartTime = System.currentTimeMillis();
        lastWarnTime = nowTime;
        targetCount = 0;
        // Marks every row as neither ship (0) nor mine (1) until sortTargetsByDistance fills the
        // list again.
        for(int i = 0; i < 30; i++) {
            targetList[i][1] = -1L;
        }
    }

    /**
     * Returns the first live ship, from startIdx on, whose start position lies strictly inside the
     * radius. The match is taken in array order, not nearest first, and -1 means no match.
     */
    public int findShipNear(int posX, int posY, int range, int startIdx) {
        for(int idx = startIdx; idx < shipCount; idx++) {
            if(ships[idx].isDead()) {
                continue;
            }
            long dx = ships[idx].startX - posX;
            long dy = ships[idx].startY - posY;
            long radius;
            // A positive range is the radius. -2 uses the ship's getHitRange(90). Any other value
            // gives 0, which nothing matches because of the strict <.
            if(range > 0) {
                radius = range;
            } else {
                switch(range) {
                case -2:
                    radius = ships[idx].getHitRange(90);
                    break;

                default:
                    radius = 0L;
                    break;
                }
            }
            if(dx * dx + dy * dy < radius * radius) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Checks the given targetList rows in order and returns the first whose live ship or mine lies
     * within its hit range, inclusive. The range comes from getHitRange of the angle between the
     * shot heading and the target's own heading, so it changes with the relative angle. The result
     * is a row index, not a ship index, or -1.
     */
    public int findTargetInList(int posX, int posY, int heading, int rows[], int count) {
        for(int i = 0; i < count; i++) {
            Projectile ttarget;
            int targetIdx = rows[i];
            if(targetList[targetIdx][1] == 0L) {
                ttarget = ships[(int)targetList[targetIdx][0]];
            } else {
                ttarget = mines[(int)targetList[targetIdx][0]];
            }
            if(ttarget.isDead()) {
                continue;
            }
            long dx = ttarget.startX - posX;
            long dy = ttarget.startY - posY;
            long maxRange = ttarget.getHitRange(Trig.normalizeAngle(heading - ttarget.heading));
            if(maxRange * maxRange >= dx * dx + dy * dy) {
                return targetIdx;
            }
        }
        return -1;
    }

    /**
     * Writes the targetList row of each live target within range (inclusive) into outArray and
     * returns how many were written. Because the rows are sorted, the results come nearest first.
     * outArray must hold up to targetCount entries.
     */
    public int collectTargetsInRange(int posX, int posY, int range, int outArray[]) {
        long rangeSq = range * range;
        int count = 0;
        for(int i = 0; i < targetCount; i++) {
            Projectile target;
            if(targetList[i][1] == 0L) {
                target = ships[(int)targetList[i][0]];
            } else {
                target = mines[(int)targetList[i][0]];
            }
            if(target.isDead()) {
                continue;
            }
            long dx = target.startX - posX;
            long dy = target.startY - posY;
            if(rangeSq >= dx * dx + dy * dy) {
                outArray[count] = i;
                count++;
            }
        }
        return count;
    }

    /**
     * The radius is widened by the player's max speed, so range 10 with max speed 3 matches a
     * player strictly within 13 units.
     */
    public boolean isPlayerNear(int posX, int posY, int range) {
        int dx = player.posX - posX;
        int dy = player.posY - posY;
        return dx * dx + dy * dy < (range + player.getMaxSpeed()) * (range + player.getMaxSpeed());
    }

    /**
     * Uses a fixed radius of 30 and returns the ship through outShip[0], which is set to null when
     * no ship is found.
     */
    public boolean findShipAt(int posX, int posY, EnemyShip outShip[]) {
        int idx = findShipNear(posX, posY, 30, 0);
        if(idx > -1) {
            outShip[0] = ships[idx];
            return true;
        } else {
            outShip[0] = null;
            return false;
        }
    }

    /**
     * Returns the first band whose limit is at least distSq, with 0 the nearest band; beyond the
     * last limit it returns 10.
     */
    public int distanceBand(long distSq) {
        for(int i = 0; i < 10; i++) {
            if(distSq <= rangeSquares[i]) {
                return i;
            }
        }
        return 10;
    }

    /**
     * Fills out[0..5] for a point relative to the viewer: the folded horizontal and vertical
     * angles scaled by scaleFactor, the distance band, the folded angles themselves and the
     * squared distance. The vertical angle comes from Trig.atan2Long(9, distSq).
     */
    public void computeBearing(int posX, int posY, long out[]) {
        int heading = Trig.atan2(posX, posY);
        long distSq = posX * posX + posY * posY;
        int angle = Trig.atan2Long(9L, distSq);
        // Each angle is brought into -179..179 and then folded into -89..89 by reflection, so 200
        // becomes -160 and then -180 + 160 = -20.
        int hDeg = heading % 360;
        int aDeg = angle % 360;
        if(hDeg > 179) {
            hDeg -= 360;
        }
        if(hDeg < -179) {
            hDeg += 360;
        }
        if(hDeg > 89) {
            hDeg = 180 - hDeg;
        }
        if(hDeg < -89) {
            hDeg = -180 - hDeg;
        }
        if(aDeg > 179) {
            aDeg -= 360;
        }
        if(aDeg < -179) {
            aDeg += 360;
        }
        if(aDeg > 89) {
            aDeg = 180 - aDeg;
        }
        if(aDeg < -89) {
            aDeg = -180 - aDeg;
        }
        // With scaleFactor 2000 each folded degree becomes two units, so -20 maps to -40.
        int mappedH = (hDeg * scaleFactor) / 1000;
        int mappedV = (aDeg * scaleFactor) / 1000;
        out[0] = mappedH;
        out[1] = mappedV;
        out[2] = distanceBand(distSq);
        out[3] = hDeg;
        out[4] = aDeg;
        out[5] = distSq;
        // Band -1 marks the point as not shown: behind (posY <= 0), closer than 25 units (625
        // squared), or more than 33 degrees off centre.
        if(posY <= 0 || distSq < 625L || hDeg > 33 || hDeg < -33) {
            out[2] = -1L;
        }
    }

    /**
     * Shows the minutes and seconds left in the top-left 49x16 box, in red from 20 seconds down.
     * 115 seconds reads 1:55, and 65 reads 1:05 through the zero pad. Anchor 17 centres the text
     * on x 34.
     */
    public void drawTimer(Graphics g) {
        g.setClip(8, 5, 49, 16);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xffffff);
        int remaining = (int)(timeLimit - (nowTime - levelStartTime) / 1000L);
        if(remaining <= 20) {
            g.setColor(0xff0000);
        }
        int mins = remaining / 60;
        int secs = remaining - mins * 60;
        if(secs < 10) {
            g.drawString(mins + ":0" + secs, 34, 5, 17);
        } else {
            g.drawString(mins + ":" + secs, 34, 5, 17);
        }
        g.setClip(0, 0, 128, 128);
    }

    /**
     * Draws scrollText in the same box as the timer. Long text starts at offset -49, so it enters
     * at the box's right edge (x 57), moves 5 px left per paint, and restarts once its right end
     * has passed the left edge at offset 49 + width. Short text stays still at offset 0.
     */
    public void drawScrollText(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(65280);
        g.setClip(8, 5, 49, 16);
        g.drawString(scrollText, 8 - scrollOffset, 5, 20);
        if(scrolling) {
            scrollOffset += 5;
            if(scrollOffset >= 49 + scrollWidth) {
                scrollOffset = -49;
            }
        }
        g.setClip(0, 0, 128, 128);
    }

    /**
     * Draws the banner clipped to the top-left box at x, which paint passes as bannerX from
     * updateHud.
     */
    public void drawLevelCompleted(Graphics g, int x) {
        g.setClip(8, 5, 49, 16);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xffffff);
        g.drawString("Level Completed", x, 5, 20);
        g.setClip(0, 0, 128, 128);
    }

    /**
     * Same drawing as drawLevelCompleted; paint calls this one during the phase 6 countdown.
     */
    public void drawLevelCompletedCentered(Graphics g, int x) {
        g.setClip(8, 5, 49, 16);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xffffff);
        g.drawString("Level Completed", x, 5, 20);
        g.setClip(0, 0, 128, 128);
    }

    /**
     * Left-pads with zeros to padTo characters: 42 with padTo 5 draws 00042, and longer numbers
     * are drawn whole. The caller sets the colour.
     */
    public void drawPaddedNumber(Graphics g, int x, int y, int value, int padTo) {
        String text = String.valueOf(value);
        for(int i = text.length(); i < padTo; i++) {
            text = "0" + text;
        }
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(text, x, y, 20);
    }

    /**
     * Draws number from digit-strip images. Each strip stacks the glyphs vertically, 7 px each in
     * digitsImage and 4 px in smallDigitsImage. The strip is shifted up by digit * height under a
     * clip one glyph tall, so only that glyph shows. Glyph 10 is the minus sign.
     */
    public void drawDigits(Graphics g, int x, int y, int number, int digitCount, boolean smallFont, boolean showSign) {
        int signOffset = 0;
        int num = number;
        if(number < 0) {
            num = -num;
        }
        int origClipX = g.getClipX();
        int origClipY = g.getClipY();
        int origClipW = g.getClipWidth();
        int origClipH = g.getClipHeight();
        int totalWidth = 6 * digitCount;
        // With showSign the digits shift right by 5 px (3 px for the small font), leaving room for
        // the sign at x.
        if(showSign) {
            if(smallFont) {
                signOffset = 3;
            } else {
                signOffset = 5;
            }
        }
        // The horizontal clip spans digitCount cells of 6 px, cut to the caller's clip, so no
        // glyph spills outside either.
        int clipRight;
        if(x + totalWidth > origClipX + origClipW) {
            clipRight = origClipX + origClipW;
        } else {
            clipRight = x + totalWidth;
        }
        int clipLeft;
        if(x < origClipX) {
            clipLeft = origClipX;
        } else {
            clipLeft = x;
        }
        // Fills from the rightmost place, taking the lowest digit each time. 57 in 3 places draws
        // 0, 5 and 7 as 057, and 1234 in 3 places shows 234.
        for(int i = digitCount - 1; i > -1; i--) {
            int digit = num - (num / 10) * 10;
            num /= 10;
            if(!smallFont) {
                g.setClip(clipLeft, y, (clipRight - clipLeft + 1) + signOffset, 7);
                g.drawImage(digitsImage, (x + i * 6) + signOffset, y - digit * 7, 20);
            } else {
                g.setClip(clipLeft, y, (clipRight - clipLeft + 1) + signOffset, 4);
                g.drawImage(smallDigitsImage, (x + i * 4) + signOffset, y - digit * 4, 20);
            }
        }
        if(showSign && number < 0) {
            int signDigit = 10;
            if(!smallFont) {
                g.setClip(clipLeft, y, (clipRight - clipLeft + 1) + signOffset, 7);
                g.drawImage(digitsImage, x, y - signDigit * 7, 20);
            } else {
                g.setClip(clipLeft, y, (clipRight - clipLeft + 1) + signOffset, 4);
                g.drawImage(smallDigitsImage, x, y - signDigit * 4, 20);
            }
        }
        // Restores the caller's clip exactly as it was.
        g.setClip(origClipX, origClipY, origClipW, origClipH);
    }

    public void incrementFlash() {
        damageFlash++;
    }

    /**
     * damageFlash counts the ticks left on the attacked warning. This runs every tick and stops at
     * 0.
     */
    public void decrementFlash() {
        if(damageFlash > 0) {
            damageFlash--;
        }
    }

    /**
     * Draws the mine sprite inside the clip the mine computed, adds the second burn image while
     * its fuse runs, then restores the full-screen clip.
     */
    public void drawMine(Graphics g, Shell mine) {
        g.setClip(mine.clipX, mine.clipY, mine.clipWidth, mine.clipHeight);
        g.drawImage(seaboxImage, mine.imageX, mine.imageY, 20);
        if(mine.fuse > 0) {
            g.setClip(mine.left, mine.top, mine.width, mine.height);
            g.drawImage(burn2Image, mine.leftAlt, mine.topAlt, 20);
        }
        g.setClip(0, 0, 128, 128);
    }

    /**
     * Draws one ship from rectangles and offsets that the ship computes. Side 0 uses three clipped
     * draws of the same sprite, each mirrored through DirectGraphics when flipFlag has
     * FLIP_HORIZONTAL; other sides draw once without mirroring. A running fuse adds a burn
     * overlay: the first burn image for side 0 and the second otherwise.
     */
    public void drawShip(Graphics g, DirectGraphics gc, int targetIdx) {
        EnemyShip tship = ships[targetIdx];
        if(tship.side == 0) {
            g.setClip(tship.leftX1, tship.topY1, tship.width1, tship.height1);
            if((tship.flipFlag & DirectGraphics.FLIP_HORIZONTAL) == 0) {
                g.drawImage(shipImages[tship.side], tship.leftX2, tship.topY2, 20);
            } else {
                gc.drawImage(shipImages[tship.side], tship.leftX2, tship.topY2, 20, DirectGraphics.FLIP_HORIZONTAL);
            }
            g.setClip(tship.rightX1, tship.topY3, tship.width2, tship.height2);
            if((tship.flipFlag & DirectGraphics.FLIP_HORIZONTAL) == 0) {
                g.drawImage(shipImages[tship.side], tship.leftX3, tship.topY4, 20);
            } else {
                gc.drawImage(shipImages[tship.side], tship.leftX3, tship.topY4, 20, DirectGraphics.FLIP_HORIZONTAL);
            }
            g.setClip(tship.clipX, tship.clipY, tship.clipWidth, tship.clipHeight);
            if((tship.flipFlag & DirectGraphics.FLIP_HORIZONTAL) == 0) {
                g.drawImage(shipImages[tship.side], tship.imageX, tship.imageY, 20);
            } else {
                gc.drawImage(shipImages[tship.side], tship.imageX, tship.imageY, 20, DirectGraphics.FLIP_HORIZONTAL);
            }
        } else {
            g.setClip(tship.clipX, tship.clipY, tship.clipWidth, tship.clipHeight);
            g.drawImage(shipImages[tship.side], tship.imageX, tship.imageY, 20);
        }
        if(tship.fuse > 0) {
            g.setClip(tship.altX, tship.altY, tship.altWidth, tship.altHeight);
            if(tship.side == 0) {
                g.drawImage(burnImage, tship.altLeftX, tship.altTopY, 20);
            } else {
                g.drawImage(burn2Image, tship.altLeftX, tship.altTopY, 20);
            }
        }
        g.setClip(0, 0, 128, 128);
        // The selected ship gets a 40 px circle with four 8 px ticks pointing inward, and its
        // distance in 4 digits above.
        if(targetIdx == selectedShip) {
            g.setColor(0xffff00);
            int sx = tship.anchorX;
            int sy = tship.anchorY;
            g.drawArc(sx - 20, sy - 20, 40, 40, 0, 360);
            g.drawLine(sx - 20, sy, (sx - 20) + 8, sy);
            g.drawLine(sx, sy - 20, sx, sy - 20 + 8);
            g.drawLine((sx + 20) - 8, sy, sx + 20, sy);
            g.drawLine(sx, (sy + 20) - 8, sx, sy + 20);
            drawDigits(g, sx - 13, sy - 32, tship.distance, 4, false, false);
        }
    }

    /**
     * Runs at the end of each tick and turns world state into screen positions and HUD values for
     * the next paint. result is a 7-slot scratch array shared by every sense and move call.
     */
    public void updateHud() {
        long result[] = new long[7];
        for(byte i = 0; i < 10; i++) {
            torpedoes[i].sense(shakeOffset, result);
        }
        for(int i = 0; i < shipCount; i++) {
            ships[i].torpedo.sense(shakeOffset, result);
        }
        targetOffScreen = false;
        // Walks targetList from the far end, the same order paint draws in. targetOffScreen ends
        // true only if the selected ship reports noTarget.
        for(int i = targetCount - 1; i >= 0; i--) {
            if(targetList[i][1] == 0L) {
                int shipIdx = (int)targetList[i][0];
                ships[shipIdx].move(shakeOffset, result, shipIdx == selectedShip);
                if(shipIdx == selectedShip && ships[shipIdx].noTarget) {
                    targetOffScreen = true;
                }
            }
            if(targetList[i][1] == 1L) {
                int mineIdx = (int)targetList[i][0];
                mines[mineIdx].updatePosition(shakeOffset, result);
            }
        }
        // The needle tip sits 12 px from (108,112), with the Trig results divided by 1000 as
        // thousandths.
        compassX = 108 + (12 * Trig.sin(player.heading)) / 1000;
        compassY = 112 - (12 * Trig.cos(player.heading)) / 1000;
        // The radar rotates the player's position by heading + 180, kept within 0..359, and scales
        // it by 13/1000 around (19,109).
        int radarAngle = player.heading + 180;
        if(radarAngle > 359) {
            radarAngle -= 360;
        }
        if(radarAngle < 0) {
            radarAngle += 360;
        }
        int rotated[] = new int[2];
        Trig.rotatePoint(player.posX, player.posY, radarAngle, rotated);
        radarX = 19 + (13 * rotated[0]) / 1000;
        radarY = 109 - (13 * rotated[1]) / 1000;
        // Bars are 39 px full: fuel against field 9, ammo against field 4, integrity against 100.
        fuelBar = (39 * player.fuel) / levelConfig[levelIndex][9];
        ammoBar = (39 * player.ammo) / levelConfig[levelIndex][4];
        // With the 5000 cap, fuel 2500 fills 19 of the 39 px; integrity 50 also gives 19.
        healthBar = (39 * player.integrity) / 100;
        // bannerX = -42 + 104*(phaseTimer % 20)/20. phaseTimer 13 gives 25, and it moves left to -42
        // as the timer counts down.
        bannerX = -42 + (104 * (phaseTimer % 20)) / 20;
    }

    //##=======================================================================
    //##    Method View :
    //##=======================================================================
    public void paint(Graphics g) {
        // Draws one frame. In the panel phases it draws only the background and panel, then
        // returns. Otherwise it draws sky, sea, sprites, cockpit overlay and HUD in separate try
        // blocks, so a failure in one block prints a marker and the later blocks still draw.
        DirectGraphics gc = DirectUtils.getDirectGraphics(g);
        try {
            // Every panel sub-phase from 2 to 9 is handled here.
            if((phase == 1 || phase == 3 || phase == 4) &&
                    (subPhase == 3 || subPhase == 2 || subPhase == 4 || subPhase == 5 || subPhase == 6 || subPhase == 7 || subPhase == 8 || subPhase == 9))
            {
                drawBackground(g);
                drawPanel(g, panelCenterY, panelHeight);
                g.setClip(0, 0, getWidth(), getHeight());
                // Map screen: red dot for the previous destination. The new one blinks while
                // destinationBlink is positive, joined to it by a dotted line.
                if(subPhase == 9) {
                    g.setClip(panelOffsetX(), panelOffsetY(), 110, 116);
                    g.drawImage(mapImage, 27, 30, 16|4);
                    if(lastTargetX > 0) {
                        g.setColor(0xff0000);
                        g.setStrokeStyle(Graphics.SOLID);
                        g.fillArc(lastTargetX - 2, lastTargetY - 2, 4, 4, 0, 360);
                    }
                    if(destinationBlink > 0) {
                        g.setClip(0, 0, getWidth(), getHeight());
                        g.setColor(0xff0000);
                        g.setStrokeStyle(Graphics.SOLID);
                        g.fillArc(targetX - 2, targetY - 2, 4, 4, 0, 360);
                        if(lastTargetX > 0) {
                            g.setColor(0xff0000);
                            g.setStrokeStyle(Graphics.DOTTED);
                            g.drawLine(targetX, targetY, lastTargetX, lastTargetY);
                            g.setStrokeStyle(Graphics.SOLID);
                        }
                    }
                } else if((subPhase == 2 || subPhase == 3) && (phase == 3 || phase == 4)) {
                    g.setClip(panelOffsetX(), panelOffsetY(), 110, 116);
                }
                // Only the typing and waiting stages show text; while the panel grows or shrinks
                // the box is empty.
                if(subPhase == 3 || subPhase == 2 || subPhase == 8 || subPhase == 9) {
                    g.setFont(font);
                    drawLabels(g, panelCenterY, panelHeight);
                }
                return;
            }
        } catch(Exception ex) {
            System.out.println("excption canvas.paint : " + ex.getMessage());
        }
        // frameReady is false from the moment a level starts until the next updateFrame, so that
        // one paint shows only the background.
        if(!frameReady) {
            drawBackground(g);
            return;
        }
        try {
            g.setClip(0, 0, 128, 128);
            // The view shakes only while diving or homing. With step 3000 the offset runs 0, 3, 6;
            // the step then flips and it runs 3, 0, -3, -6 and back.
            if(!player.isDiving() && !player.isHoming()) {
                shakeOffset = 0;
            } else {
                shakeOffset = (shakeOffset * 1000 + shakeStep) / 1000;
                if(shakeOffset > 5 || shakeOffset < -5) {
                    shakeStep = -shakeStep;
                }
            }
            // The sky scrolls 2 px per degree of heading and wraps every 120 px. Heading 0 gives
            // -60 % 120 = -60, raised to 60; heading 90 gives 0. Two clipped draws place the image
            // side by side, so the 120 px window is always covered.
            int scrollX = ((120 * player.heading) / 60 - 60) % 120;
            if(scrollX < 0) {
                scrollX += 120;
            }
            g.setClip(10, 17 + shakeOffset, 120 - scrollX, 40);
            g.drawImage(skyImage, 10 - scrollX, 17 + shakeOffset, 16|4);
            g.setClip(130 - scrollX, 17 + shakeOffset, scrollX, 40);
            g.drawImage(skyImage, 130 - scrollX, 17 + shakeOffset, 16|4);
        } catch(Exception ex) {
            System.out.println("Block = 1");
        }
        try {
            // The animation frame cycles 0, 1, 2. It advances every paint while moving and every
            // second paint otherwise.
            if(player.isMoving()) {
                animPeriod = 0;
            } else {
                animPeriod = 1;
            }
            animStep++;
            if(animStep > animPeriod) {
                animStep = 0;
                animFrame++;
                if(animFrame >= 3) {
                    animFrame = 0;
                }
            }
            g.setClip(10, 52 + shakeOffset, 109, 40);
            g.setColor(0x3ea8f4);
            g.fillRect(10, 52 + shakeOffset, 109, 40);
            g.setClip(0, 0, 128, 128);
            // Player torpedoes draw only when armed, sensed and visible (targetIndex > -1).
            // firstStep is set true on every slot each paint, whether drawn or not.
            for(byte i = 0; i < 10; i++) {
                if(torpedoes[i].armed && torpedoes[i].sensed && torpedoes[i].targetIndex > -1) {
                    g.setClip(torpedoes[i].clipX, torpedoes[i].clipY, torpedoes[i].clipWidth, torpedoes[i].clipHeight);
                    g.drawImage(torpedoImage, torpedoes[i].imageX, torpedoes[i].imageY, 16|4);
                }
                torpedoes[i].firstStep = true;
            }
            for(int i = 0; i < shipCount; i++) {
                if(ships[i].torpedo.armed && ships[i].torpedo.sensed && ships[i].torpedo.targetIndex > -1) {
                    g.setClip(ships[i].torpedo.clipX, ships[i].torpedo.clipY, ships[i].torpedo.clipWidth, ships[i].torpedo.clipHeight);
                    g.drawImage(torpedoImage, ships[i].torpedo.imageX, ships[i].torpedo.imageY, 16|4);
                    g.setClip(0, 0, 128, 128);
                }
                ships[i].torpedo.firstStep = true;
            }
            // Farthest first, so nearer ships and mines are drawn over farther ones.
            for(int i = targetCount - 1; i >= 0; i--) {
                if(targetList[i][1] == 0L) {
                    int shipIdx = (int)targetList[i][0];
                    if(!ships[shipIdx].isDead() && ships[shipIdx].targetIndex > -1) {
                        drawShip(g, gc, shipIdx);
                    }
                }
                if(targetList[i][1] == 1L) {
                    int mineIdx = (int)targetList[i][0];
                    if(!mines[mineIdx].isDead() && mines[mineIdx].targetIndex > -1) {
                        drawMine(g, mines[mineIdx]);
                    }
                }
            }
            g.setClip(0, 0, 128, 128);
            // The off-target arrow blinks with blinkTimer on the side where the selected ship
            // lies. A negative screenX gives the plain image right-anchored at x 54; otherwise the
            // image is mirrored and left-anchored at x 74.
            if(selectedShip >= 0 && targetOffScreen && blinkTimer > 0) {
                if(ships[selectedShip].screenX < 0) {
                    g.drawImage(targetLeftImage, 54, 30, 8|16);
                } else {
                    gc.drawImage(targetLeftImage, 74, 30, 4|16, DirectGraphics.FLIP_HORIZONTAL);
                }
            }
            // Diving or homing covers the view with a 14x8 grid of 12 px background tiles.
            if(player.isDiving() || player.isHoming()) {
                int cols = 14;
                int rows = 8;
                for(int col = 0; col < cols; col++) {
                    for(int row = 0; row < rows; row++) {
                        g.drawImage(backgroundImage, 10 + col * 12, 17 + row * 12 + shakeOffset, 4|16);
                    }
                }
                hudVisible = true;
            } else {
                hudVisible = false;
            }
            // The cockpit overlay goes over the view, followed by the score, the compass needle
            // and the radar's centre cross.
            g.drawImage(screenImage, 0, 0, 16|4);
            g.setColor(65280);
            drawPaddedNumber(g, 67, 5, clampToZero(totalScore), 5);
            g.setColor(0xffff00);
            g.drawLine(108, 112, compassX, compassY);
            g.setColor(0xffff00);
            g.drawLine(18, 109, 20, 109);
            g.drawLine(19, 108, 19, 110);
            g.setColor(65280);
            // This clip to the 26x26 radar square stays in force for the ship blips drawn by the
            // next block.
            g.setClip(6, 96, 26, 26);
        } catch(Exception ex) {
            System.out.println("Block = 2");
        }
        try {
            for(int i = 0; i < shipCount; i++) {
                // Radar blip colours: orange while the fuse runs, green for the selected ship and
                // cyan otherwise. An armed enemy torpedo adds a red cross.
                if(!ships[i].isDead()) {
                    if(ships[i].fuse > 0) {
                        g.setColor(0xff8844);
                    } else if(i == selectedShip) {
                        g.setColor(65280);
                    } else {
                        g.setColor(65535);
                    }
                    g.drawLine(ships[i].labelX, ships[i].labelY - 1, ships[i].labelX, ships[i].labelY + 1);
                    g.drawLine(ships[i].labelX - 1, ships[i].labelY, ships[i].labelX + 1, ships[i].labelY);
                    if(ships[i].torpedo.armed) {
                        g.setColor(255, 0, 0);
                        g.drawLine(ships[i].torpedo.labelX, ships[i].torpedo.labelY - 1, ships[i].torpedo.labelX, ships[i].torpedo.labelY + 1);
                        g.drawLine(ships[i].torpedo.labelX - 1, ships[i].torpedo.labelY, ships[i].torpedo.labelX + 1, ships[i].torpedo.labelY);
                    }
                }
            }
        } catch(Exception ex) {
            System.out.println("Block = 3");
        }
        try {
            // Player cross, green player torpedoes and orange live mines, all clipped to the radar
            // square.
            g.setClip(6, 96, 26, 26);
            g.setColor(0xffffff);
            g.drawLine(radarX, radarY - 1, radarX, radarY + 1);
            g.drawLine(radarX + 1, radarY, radarX - 1, radarY);
            for(int i = 0; i < 10; i++) {
                if(torpedoes[i].armed) {
                    g.setColor(0, 255, 0);
                    g.drawLine(torpedoes[i].labelX, torpedoes[i].labelY, torpedoes[i].labelX, torpedoes[i].labelY);
                }
            }
            for(int i = 0; i < 5; i++) {
                if(!mines[i].isDead()) {
                    g.setColor(255, 150, 0);
                    g.drawLine(mines[i].labelX, mines[i].labelY, mines[i].labelX, mines[i].labelY);
                }
            }
            g.setClip(0, 0, 128, 128);
            // During the phase 5 and 6 countdowns the banner slides with bannerX.
            if(phase == 5) {
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                drawLevelCompleted(g, bannerX);
            }
            if(phase == 6) {
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                drawLevelCompletedCentered(g, bannerX);
            }
            if(player.repairing) {
                g.setColor(65280);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString("Reparing...", 35, 35, 16|4);
            }
            // In live play the top-left box shows the countdown, or the message while scrollTimer
            // runs.
            if(phase == 0) {
                if(scrollTimer == 0) {
                    drawTimer(g);
                } else {
                    drawScrollText(g);
                }
            }
            // Three HUD bars, each a full 39 px red back under a green front fuelBar, ammoBar or
            // healthBar pixels long.
            g.setColor(0xff0000);
            g.fillRect(47, 103, 39, 2);
            g.setColor(65280);
            g.fillRect(47, 103, fuelBar, 2);
            g.setColor(0xff0000);
            g.fillRect(47, 114, 39, 2);
            g.setColor(65280);
            g.fillRect(47, 114, ammoBar, 2);
            g.setColor(0xff0000);
            g.fillRect(47, 125, 39, 2);
            g.setColor(65280);
            g.fillRect(47, 125, healthBar, 2);
            drawDigits(g, 103, 117, player.heading, 3, true, false);
            // The ammo icon shows while the fire cooldown runs. The attacked icon blinks with
            // alarmTimer while damageFlash is set.
            if(fireCooldown > 0) {
                g.drawImage(ammoImage, 56, 108, 16|4);
            }
            if(damageFlash > 0 && alarmTimer > 0) {
                g.drawImage(attackedImage, 109, 4, 16|4);
            }
            g.setClip(0, 0, 128, 128);
            // Player position as two signed 3-digit numbers.
            drawDigits(g, 18, 25, player.posX, 3, false, true);
            g.setClip(0, 0, 128, 128);
            drawDigits(g, 18, 33, player.posY, 3, false, true);
            g.setClip(0, 0, 128, 128);
            if(phase == 2) {
                return;
            }
        } catch(Exception ex) {
            System.out.println("Block = 4");
        }
    }

    public void resumeThread() {
        gameThread.resumeGame();
    }

    public void pauseThread() {
        gameThread.pauseGame();
    }

    /**
     * Top-left of the panel clip: 7 + 4 = 11 across and 3 + 4 = 7 down, matching the 110x116 box
     * from drawPanel.
     */
    private int panelOffsetX() {
        return 7 + 4;
    }

    private int panelOffsetY() {
        return 3 + 4;
    }

    //##=======================================================================
    //##    Method Controller :
    //##=======================================================================
    public void keyPressed(int keyCode) {
        // After stopGame stopped the thread, any key leads to the game-over panel.
        if(phase == 2) {
            endGame();
            return;
        }
        // In the panel phases keys only move the panel on. On the map (9) any key starts the
        // shrink (7). On the score screen (3) between levels a key moves to the next level and
        // shows a new destination; after game over or victory it starts the shrink. Other panel
        // stages ignore keys.
        if(phase == 1 || phase == 3 || phase == 4) {
            if(subPhase == 9) {
                subPhase = 7;
            }
            if(subPhase == 3) {
                if(phase == 3 || phase == 4) {
                    subPhase = 7;
                    return;
                }
                labelTotal = -1;
                labelIndex = -1;
                labelCharIndex = -1;
                subPhase = 8;
                // levelIndex advances here, so the startLevel at the end of the slide-up loads the
                // new level.
                advanceLevel();
                setLabel(0, "New destination:", 10, 3, 65280, null, 0, 0, 0, 0);
                lastTargetX = targetX;
                lastTargetY = targetY;
                // Picks a waypoint other than the previous destination: nextInt() % 7 lies in
                // -6..6, and its absolute value is the index.
                do {
                    int randVal = rng.nextInt() % waypointCount;
                    if(randVal < 0) {
                        randVal = -randVal;
                    }
                    targetX = 27 + waypoints[randVal][0] / 2;
                    targetY = 30 + waypoints[randVal][1] / 2;
                } while(targetX == lastTargetX && targetY == lastTargetY);
                labelTotal = 1;
                labelIndex = 0;
                // Starting at length - 1 shows the line without its last character; updateFrame
                // completes it and moves on.
                labelCharIndex = labelTexts[labelIndex].length() - 1;
            }
            return;
        }
        // Keys are ignored during the level-complete countdown.
        if(phase == 5) {
            return;
        }
        // Key 7 only raises fireRequested.
        if(keyCode == KEY_NUM7) {
            fireRequested = true;
        }
        // The soft keys pause and show the menu.
        if(keyCode != KEY_SOFTKEY1 && keyCode != KEY_SOFTKEY2) {
            if(getGameAction(keyCode) == LEFT || keyCode == KEY_NUM4) {
                player.mode = 1;
            }
            if(getGameAction(keyCode) == RIGHT || keyCode == KEY_NUM6) {
                player.mode = 2;
            }
            if((getGameAction(keyCode) == UP || keyCode == KEY_NUM2) && !player.repairing) {
                player.mode = 3;
            }
            if((getGameAction(keyCode) == DOWN || keyCode == KEY_NUM8) && !player.repairing) {
                player.mode = 4;
            }
            // Firing needs getMaxSpeed() above 0, the cooldown from the previous shot to have run
            // out, and ammo above 0. Each shot uses one torpedo.
            if((getGameAction(keyCode) == FIRE || keyCode == KEY_NUM5) && player.getMaxSpeed() > 0 && fireCooldown <= 0 && player.ammo > 0) {
                fireTorpedo(player.posX, player.posY, player.heading, 0);
                player.setAmmo(player.ammo - 1);
            }
            if(keyCode == KEY_STAR) {
                clearSelection();
            }
            if(keyCode == KEY_POUND) {
                selectNextTarget();
            }
        } else {
            gameThread.pauseGame();
            midlet.openGameMenu();
        }
    }

    /**
     * Releasing any key stops steering (mode 0), unless isHomingLate() holds.
     */
    public void keyReleased(int keyCode) {
        if(!player.isHomingLate()) {
            player.mode = 0;
        }
    }

    //##=======================================================================
    //##    Method Game Logic :
    //##=======================================================================
    private class GameThread extends Thread {
        private boolean stopRequested = true;
        private boolean pausedFlag = true;
        private long lastTime;

        public void requestStop() {
            stopRequested = true;
        }

        public void pauseGame() {
            pausedFlag = true;
            // pauseStartTime marks the start of the pause, which resumeGame measures from.
            pauseStartTime = System.currentTimeMillis();
        }

        /**
         * Moves levelStartTime forward by the paused time: a 10 s pause shifts it by 10000 ms, so
         * the countdown resumes where it stopped. It does nothing when not paused.
         */
        public void resumeGame() {
            if(pausedFlag) {
                pausedFlag = false;
                levelStartTime += System.currentTimeMillis() - pauseStartTime;
            }
        }

        public void run() {
            threadRunning = true;
            stopRequested = false;
            pausedFlag = false;
            lastTime = System.currentTimeMillis();
            fireRequested = false;
            // An interrupt during either sleep ends run at once.
            while(!stopRequested) {
                if(pausedFlag) {
                    try {
                        Thread.sleep(200L);
                    } catch(Exception ex) {
                        return;
                    }
                } else {
                    updateFrame();
                    if(!stopRequested) {
                        repaint();
                        serviceRepaints();
                        Thread.yield();
                        try {
                            Thread.sleep(25L);
                        } catch(Exception ex) {
                            return;
                        }
                    }
                }
            }
            // After the loop, scores go to the midlet only when stopGame passed keepResult true.
            threadRunning = false;
            if(resultFlag) {
                midlet.showResults(levelScore);
            }
            if(resultFlag) {
                midlet.showResults(totalScore);
            }
        }
    }

    /**
     * Starts a new game. It drops any earlier thread; resets level, scores, statistics and
     * destinations; loads level 0; and runs one updateFrame so the HUD holds values before the
     * first paint. Phase 1 with subPhase 4 opens the game with the panel sliding down.
     */
    public void startGame() {
        paused = false;
        if(gameThread != null) {
            gameThread.requestStop();
            gameThread = null;
            System.gc();
        }
        gameThread = new GameThread();
        levelIndex = 0;
        firstRoute = true;
        phase = 1;
        subPhase = 4;
        levelScore = 0;
        totalScore = 0;
        for(int i = 0; i < levelStats[0].length; i++) {
            levelStats[0][i] = 0;
            levelStats[1][i] = 0;
            totalStats[0][i] = 0;
            totalStats[1][i] = 0;
        }
        targetX = -1;
        targetY = -1;
        lastTargetX = -1;
        lastTargetY = -1;
        player.setAmmo(50);
        startLevel(0);
        System.gc();
        levelStartTime = System.currentTimeMillis();
        nowTime = System.currentTimeMillis();
        pauseStartTime = System.currentTimeMillis();
        updateFrame();
        gameThread.start();
        midlet.playSound(startSound);
        System.gc();
    }

    /**
     * Static backdrop for panel screens and the first frame of a level: sky, sea, cockpit overlay,
     * score, compass and radar cross, with no shake, sprites or bars. Like paint, it also advances
     * the animation counters.
     */
    public void drawBackground(Graphics g) {
        try {
            g.setClip(0, 0, 128, 128);
            shakeOffset = 0;
            int scrollX = ((120 * player.heading) / 60 - 60) % 120;
            if(scrollX < 0) {
                scrollX += 120;
            }
            g.setClip(10, 17 + shakeOffset, 120 - scrollX, 40);
            g.drawImage(skyImage, 10 - scrollX, 17 + shakeOffset, 16|4);
            g.setClip(130 - scrollX, 17 + shakeOffset, scrollX, 40);
            g.drawImage(skyImage, 130 - scrollX, 17 + shakeOffset, 16|4);
            if(player.isMoving()) {
                animPeriod = 0;
            } else {
                animPeriod = 1;
            }
            animStep++;
            if(animStep > animPeriod) {
                animStep = 0;
                animFrame++;
                if(animFrame >= 3) {
                    animFrame = 0;
                }
            }
            g.setClip(10, 52 + shakeOffset, 109, 40);
            g.setColor(0x3ea8f4);
            g.fillRect(10, 52 + shakeOffset, 109, 40);
            g.setClip(0, 0, 128, 128);
            g.drawImage(screenImage, 0, 0, 16|4);
            g.setColor(65280);
            drawPaddedNumber(g, 67, 5, clampToZero(totalScore), 5);
            g.setColor(0xffff00);
            g.drawLine(108, 112, compassX, compassY);
            g.setColor(0xffff00);
            g.drawLine(18, 109, 20, 109);
            g.drawLine(19, 108, 19, 110);
            g.setColor(65280);
            g.setClip(6, 96, 26, 26);
            g.setColor(0xffffff);
            g.drawLine(radarX, radarY - 1, radarX, radarY + 1);
            g.drawLine(radarX + 1, radarY, radarX - 1, radarY);
        } catch(Exception ex) {
            System.out.println("Block = 2");
        }
    }

    /**
     * Fills one label slot. imgX and imgY are the source point in img and imgWidth and imgHeight
     * the visible size; a null img draws text only.
     */
    private void setLabel(int index, String text, int x, int y, int color, Image img, int imgX, int imgY, int imgWidth, int imgHeight) {
        labelTexts[index] = text;
        labelColors[index] = color;
        labelImages[index] = img;
        labelPositions[index][0] = x;
        labelPositions[index][1] = y;
        labelImageRects[index][0] = imgX;
        labelImageRects[index][1] = imgY;
        labelImageRects[index][2] = imgWidth;
        labelImageRects[index][3] = imgHeight;
    }

    public void drawPanel(Graphics g, int outerSize, int innerSize) {
        // The box is centred vertically on outerSize, so top = outerSize - innerSize/2. Fully open
        // (panelCenterY 65, panelHeight 116) gives top 7 and a 110x116 black area from (10,7).
        // The closed values -10 and 10 give top -15 and height 10, which is off screen.
        int top = outerSize - innerSize / 2;
        int left = 10;
        DirectGraphics gc = DirectUtils.getDirectGraphics(g);
        // Left edge: rounded rectangles clipped to the first 7 px form a bar from the top of the
        // screen down to outerSize + 2.
        g.setColor(6719624);
        g.setClip(0, 0, 7, getHeight());
        g.drawRoundRect(0, -2, 14, (outerSize + 4) - 0, 7, 7);
        g.drawRoundRect(3, -2, 14, (outerSize + 4) - 3, 4, 4);
        g.setColor(6724095);
        g.drawRoundRect(1, -2, 14, (outerSize + 4) - 1, 6, 6);
        g.drawRoundRect(2, -2, 14, (outerSize + 4) - 2, 5, 5);
        g.setColor(6719624);
        g.setClip(0, 0, getWidth(), getHeight());
        // Three nested outlines around the box, then the black fill.
        g.drawRoundRect(left - 1, top - 1, 111, innerSize + 1, 0, 0);
        g.drawRoundRect(left - 3, top - 3, 115, innerSize + 5, 2, 2);
        g.setColor(6724095);
        g.drawRoundRect(left - 2, top - 2, 113, innerSize + 3, 1, 1);
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(left, top, 110, innerSize);
    }

    /**
     * Draws one label at its offset inside the panel, cut to charLimit characters (all of them
     * when negative), then its optional sprite at the start of the same row through a clip of the
     * stored size. Any exception is printed and the label is skipped.
     */
    private void drawLabel(Graphics g, int outerSize, int innerSize, int index, int charLimit) {
        try {
            int top = outerSize - innerSize / 2;
            int left = 11;
            g.setClip(0, 0, getWidth(), getHeight());
            String text;
            if(charLimit < 0) {
                text = labelTexts[index];
            } else {
                text = labelTexts[index].substring(0, charLimit);
            }
            g.setColor(labelColors[index]);
            g.drawString(text, left + labelPositions[index][0], top + 5 + labelPositions[index][1], 16|4);
            if(labelImages[index] != null) {
                g.setClip(left + 2, top + 5 + labelPositions[index][1], labelImageRects[index][2], labelImageRects[index][3]);
                g.drawImage(labelImages[index], (left + 2) - labelImageRects[index][0], (top + 5 + labelPositions[index][1]) - labelImageRects[index][1], 16|4);
            }
        } catch(Exception ex) {
            System.out.println("drawInfoStr exception: " + ex.getMessage());
        }
    }

    /**
     * Lines before labelIndex are drawn whole, and the current line is drawn cut to labelCharIndex
     * characters.
     */
    private void drawLabels(Graphics g, int outerSize, int innerSize) {
        try {
            for(int i = 0; i < labelIndex; i++) {
                drawLabel(g, outerSize, innerSize, i, -1);
            }
            if(labelIndex > -1 && labelCharIndex > -1) {
                drawLabel(g, outerSize, innerSize, labelIndex, labelCharIndex);
            }
        } catch(Exception ex) {
            System.out.println("drawInfoText exception: " + ex.getMessage());
        }
    }

    /**
     * Handles a hit on the target in a targetList row. A target whose fuse is already non-zero is
     * ignored, so each target is scored once. A ship scores +25, counts toward destroyedCount and
     * announces the ships left for 50 ticks; a mine scores -5.
     */
    public void onTargetHit(int listIndex) {
        Projectile target;
        if(targetList[listIndex][1] == 0L) {
            target = ships[(int)targetList[listIndex][0]];
        } else {
            target = mines[(int)targetList[listIndex][0]];
        }
        if(target.fuse != 0) {
            return;
        }
        target.arm();
        midlet.playSound(explodeSound);
        if(targetList[listIndex][1] == 0L) {
            recordStat(0);
            destroyedCount++;
            int remaining = shipCount - destroyedCount;
            if(remaining > 0) {
                String text;
                if(remaining == 1) {
                    text = "1 Ship Remaining!";
                } else {
                    text = remaining + " Ships Remaining";
                }
                setScrollText(text, 50, false);
            }
        } else {
            recordStat(4);
        }
        // Losing the selected ship sets retargetFlag, so the next tick selects another ship.
        if(targetList[listIndex][1] == 0L && targetList[listIndex][0] == selectedShip) {
            retargetFlag = true;
        }
    }

    private void showGameOver() {
        setResultLabels("Game over!");
    }

    private void showVictory() {
        setResultLabels("Victory!");
    }

    private void setResultLabels(String title) {
        setLabel(0, title, 30, -3, 65280, null, -2, -5, 152, 180);
        setLabel(1, " x " + totalStats[1][0], 20, 10, 65280, scoreImage, 0, 3, 35, 5);
        setLabel(2, " = ", 55, 10, 65280, null, 0, 0, 0, 0);
        setLabel(3, "" + totalStats[0][0], 105 - font.stringWidth("" + totalStats[0][0]), 10, 65280, null, 0, 0, 0, 0);
        setLabel(4, " x " + totalStats[1][2], 20, 20, 0xff0000, scoreImage, 0, 0, 30, 4);
        setLabel(5, " = ", 55, 20, 0xff0000, null, 0, 0, 0, 0);
        setLabel(6, "" + totalStats[0][2], 105 - font.stringWidth("" + totalStats[0][2]), 20, 0xff0000, null, 0, 0, 0, 0);
        setLabel(7, " x " + totalStats[1][4], 20, 30, 0xff0000, scoreImage, 0, 22, 30, 9);
        setLabel(8, " = ", 55, 30, 0xff0000, null, 0, 0, 0, 0);
        setLabel(9, "" + totalStats[0][4], 105 - font.stringWidth("" + totalStats[0][4]), 30, 0xff0000, null, 0, 0, 0, 0);
        setLabel(10, "Level bonus", 5, 50, 65280, null, 0, 0, 30, 16);
        setLabel(11, "", 55, 50, 65280, null, 0, 0, 0, 0);
        setLabel(12, "" + totalStats[0][3], 105 - font.stringWidth("" + totalStats[0][3]), 50, 65280, null, 0, 0, 0, 0);
        setLabel(13, "Game score", 5, 60, 65280, null, 0, 0, 30, 16);
        setLabel(14, "" + clampToZero(totalScore), 105 - font.stringWidth("" + totalScore), 60, 65280, null, 0, 0, 0, 0);
        setLabel(15, "YOU HAVE:", 20, 70, 65280, null, 0, 0, 30, 16);
        setLabel(16, "" + player.integrity, 55 - font.stringWidth("" + player.integrity), 80, 65280, scoreImage, 0, 15, 30, 7);
        setLabel(17, "" + player.ammo, 55 - font.stringWidth("" + player.ammo), 90, 65280, scoreImage, 0, 0, 30, 4);
        labelIndex = 0;
        labelCharIndex = labelTexts[labelIndex].length() - 1;
        labelTotal = 18;
    }

    /**
     * Used so negative scores show as 0.
     */
    public int clampToZero(int value) {
        if(value > 0) {
            return value;
        }
        return 0;
    }

    /**
     * Victory runs through phase 6: updateFrame counts phaseTimer down from 13, then opens the
     * panel as phase 4 with these lines.
     */
    public void endWithVictory() {
        showVictory();
        paused = true;
        phase = 6;
        phaseTimer = 13;
        subPhase = 4;
        midlet.playSound(victorySound);
    }

    /**
     * Adds the +250 bonus first so the panel includes it. After the level at index 4 the game ends
     * in victory. Otherwise phase 5 runs a 13-tick countdown, and the panel then types these 18
     * lines, laid out like the end panel but taken from levelStats.
     */
    public void onLevelComplete() {
        recordStat(3);
        textTimer = 0;
        if(levelIndex == 4) {
            endWithVictory();
            return;
        }
        phase = 5;
        setLabel(0, "LEVEL " + (levelIndex + 1), 30, -3, 65280, null, 0, 0, 0, 0);
        setLabel(1, " x " + levelStats[1][0], 20, 10, 65280, scoreImage, 0, 3, 35, 5);
        setLabel(2, " = ", 50, 10, 65280, null, 0, 0, 0, 0);
        setLabel(3, "" + levelStats[0][0], 105 - font.stringWidth("" + levelStats[0][0]), 10, 65280, null, 0, 0, 0, 0);
        setLabel(4, " x " + levelStats[1][2], 20, 20, 0xff0000, scoreImage, 0, 0, 30, 4);
        setLabel(5, " = ", 55, 20, 0xff0000, null, 0, 0, 0, 0);
        setLabel(6, "" + levelStats[0][2], 105 - font.stringWidth("" + levelStats[0][2]), 20, 0xff0000, null, 0, 0, 0, 0);
        setLabel(7, " x " + levelStats[1][4], 20, 30, 0xff0000, scoreImage, 0, 22, 30, 9);
        setLabel(8, " = ", 50, 30, 0xff0000, null, 0, 0, 0, 0);
        setLabel(9, "" + levelStats[0][4], 105 - font.stringWidth("" + levelStats[0][4]), 30, 0xff0000, null, 0, 0, 0, 0);
        setLabel(10, "Level bonus", 5, 50, 65280, null, 0, 0, 20, 16);
        setLabel(11, "", 55, 50, 65280, null, 0, 0, 0, 0);
        setLabel(12, "" + levelStats[0][3], 105 - font.stringWidth("" + levelStats[0][3]), 50, 65280, null, 0, 0, 0, 0);
        setLabel(13, "Level score", 5, 60, 65280, null, 0, 0, 30, 16);
        setLabel(14, "" + clampToZero(levelScore), 105 - font.stringWidth("" + levelScore), 60, 65280, null, 0, 0, 0, 0);
        setLabel(15, "YOU HAVE:", 20, 70, 65280, null, 0, 0, 30, 16);
        setLabel(16, "" + player.integrity, 55 - font.stringWidth("" + player.integrity), 80, 65280, scoreImage, 0, 15, 30, 7);
        setLabel(17, "" + player.ammo, 55 - font.stringWidth("" + player.ammo), 90, 65280, scoreImage, 0, 0, 30, 4);
        labelTotal = 18;
        labelIndex = 0;
        labelCharIndex = labelTexts[labelIndex].length() - 1;
        phaseTimer = 13;
        midlet.playSound(levelStartSound);
    }

    /**
     * Stops at index 4, the last level played.
     */
    public void advanceLevel() {
        if(levelIndex < 4) {
            levelIndex++;
        }
    }

    public void endGame() {
        // Only the in-game menu needs the game shown again: the host hides a canvas that is set
        // current while shown, and hideNotify would then pause the thread at the panel.
        if(!isShown()) {
            Display.getDisplay(midlet).setCurrent(this);
        }
        // Phase 3 then runs the panel with the game-over lines, and stopGame ends the thread after
        // the slide-up.
        showGameOver();
        phase = 3;
        subPhase = 4;
        midlet.playSound(gameOverSound);
    }

    /**
     * Shows the canvas and sets phase 2, so keys go to endGame, then asks the thread to stop after
     * its current tick.
     */
    public void stopGame(boolean keepResult) {
        Display.getDisplay(midlet).setCurrent(this);
        resultFlag = keepResult;
        phase = 2;
        gameThread.requestStop();
        repaint();
    }

    /**
     * Clears the selection and searches from row 0, which picks the nearest eligible ship.
     */
    public void clearSelection() {
        selectedShip = -1;
        selectedRow = -1;
        selectNextTarget();
    }

    public void selectNextTarget() {
        // Armed or dead ships are skipped and mines never qualify. When all ships are destroyed,
        // or the search finds none, both selection fields end at -1.
        if(shipCount > destroyedCount) {
            // selectedRow holds the targetList row of the selected ship. The search starts at the
            // row after it and wraps, so '#' steps through ships in distance order.
            int current = selectedRow;
            if(current < 0) {
                current = targetCount;
            }
            for(int i = 0; i < targetCount; i++) {
                current++;
                if(current >= targetCount) {
                    current = 0;
                }
                if(targetList[current][1] != 0L) {
                    continue;
                }
                if(!ships[(int)targetList[current][0]].isArmed() && !ships[(int)targetList[current][0]].isDead()) {
                    selectedShip = (int)targetList[current][0];
                    selectedRow = current;
                    return;
                }
            }
            selectedShip = -1;
            selectedRow = -1;
        } else {
            selectedShip = -1;
            selectedRow = -1;
        }
    }

    /**
     * Sets the message for duration ticks and stores flag in scrollFlag. Text wider than the 49 px
     * box scrolls from offset -49; narrower text stays still.
     */
    public void setScrollText(String text, int duration, boolean flag) {
        scrollTimer = duration;
        scrollText = text;
        scrollFlag = flag;
        scrollWidth = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(text);
        scrolling = scrollWidth > 49;
        if(scrolling) {
            scrollOffset = -49;
        } else {
            scrollOffset = 0;
        }
    }

    /**
     * Rebuilds targetList each tick with one row per active ship and one per mine, dead ones
     * included, keyed by squared screen distance. The bubble sort swaps only on a strictly greater
     * key, so at equal distances ships stay before mines and lower indices stay first.
     */
    public void sortTargetsByDistance() {
        try {
            targetCount = 0;
            for(int idx = 0; idx < shipCount; idx++) {
                targetList[targetCount][0] = idx;
                targetList[targetCount][1] = 0L;
                int sx = ships[idx].screenX;
                int sy = ships[idx].screenY;
                targetList[targetCount][2] = sx * sx + sy * sy;
                targetCount++;
            }
            for(int idx = 0; idx < 5; idx++) {
                targetList[targetCount][0] = idx;
                targetList[targetCount][1] = 1L;
                int sx = mines[idx].screenX;
                int sy = mines[idx].screenY;
                targetList[targetCount][2] = sx * sx + sy * sy;
                targetCount++;
            }
            long temp[] = new long[3];
            for(int pass = 0; pass < targetCount; pass++) {
                for(int i = 0; i < targetCount - 1; i++) {
                    if(targetList[i][2] > targetList[i + 1][2]) {
                        for(int col = 0; col < 3; col++) {
                            temp[col] = targetList[i][col];
                        }
                        for(int col = 0; col < 3; col++) {
                            targetList[i][col] = targetList[i + 1][col];
                        }
                        for(int col = 0; col < 3; col++) {
                            targetList[i + 1][col] = temp[col];
                        }
                    }
                }
            }
        } catch(Exception ex) {
            System.out.println(ex);
        }
    }

    private boolean updateFrame() {
        // Phase values handled here: 0 is live play; 1, 3 and 4 show the sliding panel (between
        // levels, game over, victory); 2 waits for any key after the thread stops; 5 and 6 count
        // phaseTimer down before the level-complete or victory panel. Panel sub-phases run 4
        // (slide down), 6 (grow), 2 or 8 (type text), 3 or 9 (wait for a key), 7 (shrink), 5
        // (slide up, then start the level).
        if(phase == 1 || phase == 3 || phase == 4) {
            // Typing: each line first appears without its last character, completes on the next
            // tick, and the tick after that the following line starts. So 18 lines take about 36
            // ticks, and an empty line takes one. When the last line is done, 2 moves to 3 and 8
            // moves to 9.
            if(subPhase == 3 || subPhase == 2 || subPhase == 8 || subPhase == 9) {
                textTimer++;
                if(textTimer > 0 && labelIndex > -1 && labelCharIndex > -1) {
                    textTimer = 0;
                    if(labelCharIndex > labelTexts[labelIndex].length() - 1) {
                        if(labelIndex < labelTotal - 1) {
                            labelIndex++;
                            labelCharIndex = 0;
                            if(labelTexts[labelIndex].length() > 0) {
                                labelCharIndex = labelTexts[labelIndex].length() - 1;
                            }
                        } else if(subPhase == 2) {
                            subPhase = 3;
                        } else if(subPhase == 8) {
                            subPhase = 9;
                        }
                    } else {
                        labelCharIndex++;
                    }
                }
            }
            // The stage checks run in sequence, so a tick that finishes one stage also runs a step
            // of the next. Sliding down, panelCenterY goes -10, -2, ..., 62; then 70 is capped at
            // 65 and growing begins on the same tick.
            if(subPhase == 4) {
                if(panelCenterY + 8 >= 65) {
                    subPhase = 6;
                    panelCenterY = 65;
                } else {
                    panelCenterY += 8;
                }
            }
            if(subPhase == 6) {
                if(panelHeight + 8 >= 116) {
                    // Later panels type the score lines (2) first. The first panel of a game goes
                    // straight to a new destination on the map (8).
                    if(!firstRoute) {
                        subPhase = 2;
                        panelHeight = 116;
                        return true;
                    }
                    firstRoute = false;
                    panelHeight = 116;
                    labelTotal = -1;
                    labelIndex = -1;
                    labelCharIndex = -1;
                    subPhase = 8;
                    setLabel(0, "New destination:", 10, 3, 65280, null, 0, 0, 0, 0);
                    lastTargetX = targetX;
                    lastTargetY = targetY;
                    // First destination of the game, so there is no previous one to avoid.
                    int randVal = rng.nextInt() % waypointCount;
                    if(randVal < 0) {
                        randVal = -randVal;
                    }
                    targetX = 27 + waypoints[randVal][0] / 2;
                    targetY = 30 + waypoints[randVal][1] / 2;
                    labelTotal = 1;
                    labelIndex = 0;
                    labelCharIndex = labelTexts[labelIndex].length() - 1;
                } else {
                    panelHeight += 8;
                }
            }
            // Shrinks from 116 by 8 until the next step would reach 10 or below, then slides up on
            // the same tick.
            if(subPhase == 7) {
                if(panelHeight - 8 <= 10) {
                    subPhase = 5;
                    panelHeight = 10;
                } else {
                    panelHeight -= 8;
                }
            }
            // Once the panel is back above the screen the level is loaded. End panels then stop
            // the game; otherwise live play starts with one background-only frame.
            if(subPhase == 5) {
                if(panelCenterY - 8 <= -10) {
                    panelCenterY = -10;
                    startLevel(levelIndex);
                    if(phase == 3 || phase == 4) {
                        stopGame(true);
                    } else {
                        frameReady = false;
                        phase = 0;
                    }
                } else {
                    panelCenterY -= 8;
                }
            }
            if(subPhase == 9) {
                destinationBlink = cycleIndex(destinationBlink, 5);
            }
            return true;
        }
        if(phase == 0) {
            nowTime = System.currentTimeMillis();
            // Empty fuel, no integrity or time used up each end the game.
            if(player.fuel <= 0 || player.integrity <= 0 || nowTime - levelStartTime >= timeLimit * 1000L) {
                if(phase == 0) {
                    endGame();
                }
                return true;
            } else {
                int remaining = (int)(timeLimit - (nowTime - levelStartTime) / 1000L);
                // Warnings come every third second from 20 seconds left. lastWarnTime starts as a
                // clock value, so 20 passes; 17 then passes because 20 - 17 = 3 > 2. That gives
                // warnings at 20, 17, 14, 11, 8, 5 and 2.
                if(remaining <= 20 && lastWarnTime - remaining > 2L) {
                    lastWarnTime = remaining;
                    midlet.warnTimeRunningOut();
                }
            }
        }
        // World updates run in every phase that reaches here, including the phase 5 and 6
        // countdowns, so the scene keeps moving behind the banner.
        player.update();
        decrementFlash();
        for(int idx = 0; idx < shipCount; idx++) {
            ships[idx].update();
            ships[idx].torpedo.update();
        }
        for(int idx = 0; idx < mines.length; idx++) {
            mines[idx].update();
        }
        // Sorting follows the ship and mine updates and comes before selection, which reads the
        // new rows.
        sortTargetsByDistance();
        if(selectedRow < 0) {
            clearSelection();
        }
        if(retargetFlag) {
            clearSelection();
            retargetFlag = false;
        }
        for(byte i = 0; i < 10; i++) {
            torpedoes[i].update();
        }
        if(fireCooldown > 0) {
            fireCooldown--;
        }
        // The level ends once every ship in the pool, escorts included, has been hit.
        if(phase == 0 && destroyedCount >= shipCount) {
            onLevelComplete();
        }
        // Countdown of 13 ticks, then the panel opens: phase 1 for the next level or phase 4 for
        // victory.
        if(phase == 5 || phase == 6) {
            phaseTimer--;
            if(phaseTimer <= 0) {
                if(phase == 5) {
                    phase = 1;
                    subPhase = 4;
                } else {
                    phase = 4;
                    subPhase = 4;
                }
            }
        }
        // Blink cycles: blinkTimer is positive on 2 of 5 ticks, alarmTimer on 3 of 7 and
        // pulseTimer on 1 of 3.
        blinkTimer = cycleIndex(blinkTimer, 2);
        alarmTimer = cycleIndex(alarmTimer, 3);
        pulseTimer = cycleIndex(pulseTimer, 1);
        if(scrollTimer > 0) {
            scrollTimer--;
        }
        // While damageFlash is set, the alarm sounds once per alarmTimer cycle, on the tick it
        // turns positive.
        if(damageFlash > 0 && alarmTimer > 0 && lastAlarm <= 0) {
            midlet.playSound(alarmSound);
        }
        lastAlarm = alarmTimer;
        // HUD values are computed last, so paint shows this tick's state.
        updateHud();
        frameReady = true;
        return true;
    }

    /**
     * Showing the canvas resumes the thread and hiding it pauses the thread, so the countdown
     * stops while another screen is shown.
     */
    public void showNotify() {
        resumeThread();
    }

    public void hideNotify() {
        pauseThread();
    }
}
