/*
 * Integer trigonometry in whole degrees, with values scaled by 1000 and taken from lookup tables.
 * sin and cos fold an angle in 0..359 onto sinTable, the rotate methods use them to turn a point,
 * and atan2 and atan2Long invert a ratio by scanning tanTable or cotTable. Angles run from +y
 * toward +x, so for a heading from atan2(x, y), sin gives the x part and cos the y part.
 */
package unnamed;

public class Trig {
    /**
     * Sine of each whole degree 0..90 in thousandths; index 90 holds 1000.
     */
    private static final int[] sinTable = new int[]{0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259, 276, 292,
            309, 326, 342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574, 588, 602, 616,
            629, 643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857,
            866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970, 974, 978, 982, 985,
            988, 990, 993, 995, 996, 998, 999, 999, 1000, 1000};

    /**
     * Tangent of each whole degree 0..89 in thousandths, scanned by atan2.
     */
    private static final int[] tanTable = new int[]{0, 17, 35, 52, 70, 87, 105, 123, 141, 158, 176, 194, 213, 231, 249, 268, 287, 306,
            325, 344, 364, 384, 404, 424, 445, 466, 488, 510, 532, 554, 577, 601, 625, 649, 675, 700, 727, 754, 781,
            810, 839, 869, 900, 933, 966, 1000, 1036, 1072, 1111, 1150, 1192, 1235, 1280, 1327, 1376, 1428, 1483, 1540,
            1600, 1664, 1732, 1804, 1881, 1963, 2050, 2145, 2246, 2356, 2475, 2605, 2747, 2904, 3078, 3271, 3487, 3732,
            4011, 4331, 4705, 5145, 5671, 6314, 7115, 8144, 9514, 11430, 14301, 19081, 28636, 57290};

    /**
     * Thresholds that atan2Long compares with its scaled ratio. It has the same 90 entries as
     * tanTable, whose length atan2Long uses as the bound.
     */
    private static final int[] cotTable = new int[]{0, 145, 613, 1352, 2450, 3785, 5513, 7565, 9941, 12482, 15488, 18818, 22685, 26681,
            31001, 35912, 41185, 46818, 52813, 59168, 66248, 73728, 81608, 89888, 99013, 108578, 119072, 130050, 141512,
            153458, 166465, 180601, 195313, 210601, 227813, 245000, 264265, 284258, 304981, 328050, 351961, 377581,
            405000, 435245, 466578, 500000, 536648, 574592, 617161, 661250, 710432, 762613, 819200, 880465, 946688,
            1019592, 1099645, 1185800, 1280000, 1384448, 1499912, 1627208, 1769081, 1926685, 2101250, 2300513, 2522258,
            2775368, 3062813, 3393013, 3773005, 4216608, 4737042, 5349721, 6079585, 6963912, 8044061, 9378781, 11068513,
            13235513, 16080121, 19933298, 25311613, 33162368, 45258098, 65322450, 102259301, 182042281, 410010248, 1641072050};

    public static int sin(int angle) {
        // Angles outside 0..359 print a message and return 0 instead of throwing, so callers must
        // pass 0..359.
        if (angle < 0 || angle > 359) {
            System.out.println("!!! getSin(" + angle + ")");
            return 0;
        }

        // Example: sin(200) = -sinTable[20] = -342.
        if (angle >= 0 && angle <= 90) {
            return sinTable[angle];
        } else if (angle > 90 && angle <= 180) {
            return sinTable[180 - angle];
        } else if (angle > 180 && angle <= 270){
            return -sinTable[angle - 180];
        } else {
            return -sinTable[360 - angle];
        }
    }

    public static int cos(int angle) {
        if (angle < 0 || angle > 359) {
            System.out.println("!!! getCos(" + angle + ")");
            return 0;
        }

        // Example: cos(120) = -sinTable[30] = -500.
        if (angle >= 0 && angle <= 90) {
            return sinTable[90 - angle];
        } else if (angle > 90 && angle <= 180) {
            return -sinTable[angle - 90];
        } else if (angle > 180 && angle <= 270) {
            return -sinTable[270 - angle];
        } else {
            return sinTable[angle - 270];
        }
    }

    /**
     * Rotation with 1000-scale factors: rotateX(100, 0, 90) is 0 and rotateY(100, 0, 90) is 100.
     */
    public static int rotateX(int x, int y, int angle) {
        return (x * cos(angle) - y * sin(angle)) / 1000;
    }

    /**
     * Divides each product separately, so it can round differently from the single division in
     * rotateX.
     */
    public static int rotateY(int x, int y, int angle) {
        return x * sin(angle) / 1000 + y * cos(angle) / 1000;
    }

    public static void rotatePoint(int x, int y, int angle, int rval[]) {
        rval[0] = (x * cos(angle) - y * sin(angle)) / 1000;
        rval[1] = x * sin(angle) / 1000 + y * cos(angle) / 1000;
    }

    /**
     * Finds the first l where tanTable[l-1] < |x|*1000/|y| <= tanTable[l], then folds the result
     * into its quadrant. Example: (300, 400) gives the ratio 750, which lies between 727 and 754,
     * so 37; (-300, 400) gives 360 - 37 = 323.
     */
    public static int atan2(int x, int y) {
        int i = 0;
        if (y == 0) {
            i = 89;
        } else {
            int j = 0;
            try {
                j = Math.abs(x) * 1000 / Math.abs(y);
            } catch (Exception e) {
                j = 1000 * 60;
            }
            // Ratios above the last entry cap at 89, which keeps the scan inside the table.
            if (j > tanTable[tanTable.length - 1]) {
                i = 89;
            } else if (j != 0) {
                int l;
                for (l = 1; tanTable[l] < j || tanTable[l - 1] >= j; l++) {
                    ;
                }
                i = l;
            }
        }
        if (x < 0 && y > 0) {
            i = 360 - i;
        }
        if (x < 0 && y < 0) {
            i += 180;
        }
        if (x > 0 && y < 0) {
            i = 180 - i;
        }
        // The axis cases give 89, 269 and 179 rather than 90, 270 and 180, and (0, 0) gives 89.
        if (y == 0) {
            if (x < 0) {
                i = 269;
            } else {
                i = 89;
            }
        }
        if (x == 0 && y < 0) {
            i = 179;
        }
        return i;
    }

    /**
     * Folds quadrants like atan2, but on longs, with the axes giving exactly 90, 270 and 180. The
     * ratio is |x|*5000/(|y|/100), compared against cotTable. A nonzero |y| of at most 100 uses
     * the last cotTable entry as the ratio, which the scan maps to 89.
     */
    public static int atan2Long(long x, long y) {
        int i = 0;
        if (y == 0l) {
            i = 90;
        } else {
            long j = 0l;
            try {
                long absY = y;
                if (absY < 0) {
                    absY = -absY;
                }
                long absX = x;
                if (absX < 0) {
                    absX = -absX;
                }
                if (absY > 100) {
                    j = absX * 5000 / (absY / 100);
                } else {
                    j = 1641072050L;
                }
            } catch (Exception e) {
                System.out.println("Error:" + e);
                j = 1800000000L;
            }
            if (j > cotTable[tanTable.length - 1]) {
                i = 89;
            } else if (j != 0) {
                int l;
                for (l = 1; cotTable[l] < j || cotTable[l - 1] >= j; l++) {
                    ;
                }
                i = l;
            }
        }
        if (x < 0 && y > 0l) {
            i = 360 - i;
        }
        if (x < 0 && y < 0l) {
            i += 180;
        }
        if (x > 0 && y < 0) {
            i = 180 - i;
        }
        if (y == 0l) {
            if (x < 0) {
                i = 270;
            } else {
                i = 90;
            }
        }
        if (x == 0 && y < 0) {
            i = 180;
        }
        return i;
    }

    /**
     * Values within ±360 skip the modulo. Results lie in 0..359, as sin and cos ask.
     */
    public static int normalizeAngle(int angle) {
        // Example: -370 % 360 is -10, and adding 360 gives 350; 720 becomes 0.
        if (angle <= -360 || angle >= 360) {
            angle = angle % 360;
        }
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

}
