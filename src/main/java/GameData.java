/*
 * Keeps the game's static tables and the helpers built on them: UI label strings, main-menu ids, a
 * quarter-wave sine table, per-stage configuration rows and per-stage scripts. The static
 * initializer fills the tables once when the class loads, and every read goes straight to these
 * shared arrays. sine and cosine fold an integer degree onto the 0–90 table and flip the sign per
 * quadrant. readWriteRecord stands apart from the tables: it reads record 1 of a named RMS record
 * store, or deletes and rewrites that store, and hands the store to AppMain.closeStore when a step
 * throws.
 */
import javax.microedition.rms.RecordStore;

public final class GameData {

    /**
     * Public and writable, and nothing in this class reads or resets it, so a value set by any
     * caller persists for the rest of the run.
     */
    public static byte initialBombs = 3;
    // sin(0..90 degrees) scaled by 10000
    private static final short[] sineTable;
    /**
     * Label ids of the main menu's six rows; the array is public and mutable, so any change made
     * through it is seen by every caller.
     */
    public static final byte[] menuLabels = new byte[]{0, 1, 4, 5, 6, 7};
    /**
     * Three rows, matching stageCount, each of seven shorts, and all three rows hold the same
     * values; the rows are mutable arrays shared by every caller.
     */
    public static final short[][] stageConfigs;
    /**
     * Assigned 1 in the static block rather than at its declaration; it is public and writable, so
     * any caller can change it for all later readers.
     */
    public static byte startStage;
    // Stages that getStageScript holds.
    public static final byte stageCount = 3;
    /**
     * Read only through getLabel, by position.
     */
    private static final String[] labels;

    static {
        startStage = 1;
        // Positions act as fixed ids read through getLabel, so inserting or removing an entry
        // shifts every later id; several slots are empty strings.
        labels = new String[]{"Start", "Continue", "", "", "Rank", "Option", "Help", "Exit", "MidwayIsland", "", "", "Press any key to continue", "", "", "", "PassStage", "Return", "Sound", "Loading...", "OK", "Victory", "Input Name", "Difficulty", "Easy", "Hard", "ON", "OFF", "Instruction:\nKey2: up\nKey8: down\nKey4: left\nKey6: right\nkey9: bomb\n\nBrightleaf Studio is a professional company which deals in mobile games and other mobile products, you can find the best and cheapest games here which can make your game experience much more wonderful, each game is selected carefully by our professional staffs in order to make you satisfied. If you have any questions or suggestions, please login our website www.brightleaf.example to find the answers or email us at support@brightleaf.example, we will be always there and waiting for you!", ""};
        // 91 entries, index i holding sin(i°)·10000, so one quadrant is enough; sine and cosine
        // mirror it to cover 90–360°.
        sineTable = new short[]{0, 175, 349, 524, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756, 2924, 3090, 3255, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446, 5592, 5736, 5878, 6018, 6156, 6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547, 7660, 7771, 7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336, 9397, 9455, 9511, 9563, 9612, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9902, 9925, 9945, 9962, 9976, 9986, 9994, 9998, 10000};
        stageConfigs = new short[][]{
            {
                0, 0, 1, 0, 5, 0, 2
            }, {
                0, 0, 1, 0, 5, 0, 2
            }, {
                0, 0, 1, 0, 5, 0, 2
            }
        };
    }

    /**
     * All members are static, so the constructor does nothing and an instance holds no state.
     */
    public GameData() {
    }

    /**
     * Returns cos(n°)·10000 by reading the sine table at the complementary angle for each
     * quadrant, e.g. cosine(60) reads index 30 and returns 5000, while cosine(240) reads index 30
     * negated and returns -5000.
     */
    public static short cosine(final int n) {
        int angle = n;
        // Only values above 360 are folded; 360 itself is kept and lands in the last branch as
        // sineTable[90] = 10000. A negative n is left as is and reaches a negative table index, so
        // n must be zero or more.
        if (angle > 360) {
            angle = n % 360;
        }
        if (angle < 180) {
            if (angle < 90) {
                return GameData.sineTable[90 - angle];
            }
            // Second quadrant uses cos(a) = -sin(a-90); the cast back to short is needed because
            // unary minus yields an int. At 90 this gives -0, which is 0.
            return (short) (-GameData.sineTable[angle - 90]);
        } else {
            if (angle < 270) {
                // Third quadrant mirrors about 270, e.g. 240 reads -sineTable[30] = -5000, and 180
                // reads -sineTable[90] = -10000.
                return (short) (-GameData.sineTable[270 - angle]);
            }
            // Fourth quadrant uses cos(a) = sin(a-270), e.g. 300 reads sineTable[30] = 5000.
            return GameData.sineTable[angle - 270];
        }
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for n outside 0 to labels.length-1; empty slots return
     * an empty string, not null.
     */
    public static String getLabel(final int n) {
        return GameData.labels[n];
    }

    /**
     * Builds a fresh array on every call, so a caller may change its copy without affecting later
     * calls. Each stage is a list of groups whose first row holds one value and whose other rows
     * hold three or four values; stage 1 has 13 groups, stage 2 has 15 and stage 3 has 16.
     */
    public static byte[][][] getStageScript(final int n) {
        // Stays null when n is not 1, 2 or 3, and that null is what the caller receives.
        byte[][][] array = null;
        switch (n) {
            case 1: {
                array = new byte[][][]{
                    {
                        {
                            20
                        }, {
                            1, 2, 0
                        }
                    }, {
                        {
                            20
                        }, {
                            2, 2, 3
                        }, {
                            3, 2, 2
                        }
                    }, {
                        {
                            20
                        }, {
                            0, 10, -1
                        }
                    }, {
                        {
                            20
                        }, {
                            10, 1, 6
                        }
                    }, {
                        {
                            20
                        }, {
                            4, 1, 1
                        }, {
                            7, 1, 2
                        }, {
                            5, 1, 2, 5
                        }, {
                            6, 1, 3, 5
                        }, {
                            2, 1, 0, 7
                        }, {
                            3, 1, 0, 7
                        }
                    }, {
                        {
                            20
                        }, {
                            2, 2, 1
                        }, {
                            3, 2, 1
                        }
                    }, {
                        {
                            20
                        }, {
                            0, 10, -1
                        }
                    }, {
                        {
                            20
                        }, {
                            11, 1, 5
                        }, {
                            14, 1, 5
                        }
                    }, {
                        {
                            20
                        }, {
                            2, 2, 1
                        }, {
                            3, 2, 3
                        }
                    }, {
                        {
                            20
                        }, {
                            0, 20, -1
                        }
                    }, {
                        {
                            20
                        }, {
                            2, 2, 1
                        }, {
                            3, 2, 3
                        }
                    }, {
                        {
                            20
                        }, {
                            0, 20, -1
                        }
                    }, {
                        {
                            20
                        }, {
                            11, 1, 7
                        }, {
                            14, 1, 7
                        }
                    }
                };
                break;
            }
            case 2: {
                array = new byte[][][]{
                    {
                        {
                            30
                        }, {
                            0, 10, -1
                        }
                    }, {
                        {
                            20
                        }, {
                            2, 3, 3
                        }, {
                            3, 3, 2
                        }
                    }, {
                        {
                            20
                        }, {
                            4, 1, 0
                        }, {
                            7, 1, 2
                        }, {
                            5, 1, 2, 5
                        }, {
                            6, 1, 0, 5
                        }, {
                            2, 1, 0, 6
                        }, {
                            3, 1, 0, 6
                        }
                    }, {
                        {
                            20
                        }, {
                            10, 1, 6
                        }
                    }, {
                        {
                            20
                        }, {
                            9, 5, 1
                        }, {
                            8, 5, 1, 2
                        }
                    }, {
                        {
                            20
                        }, {
                            0, 20, -1
                        }
                    }, {
                        {
                            20
                        }, {
                            11, 1, 5
                        }, {
                            14, 1, 5
                        }
                    }, {
                        {
                            20
                        }, {
                            9, 5, 2
                        }, {
                            8, 5, 1, 3
                        }
                    }, {
                        {
                            20
                        }, {
                            0, 10, -1
                        }
                    }, {
                        {
                            20
                        }, {
                            10, 1, 5
                        }
                    }, {
                        {
                            20
                        }, {
                            4, 1, 0
                        }, {
                            7, 1, 2
                        }, {
                            5, 1, 2, 5
                        }, {
                            6, 1, 0, 5
                        }, {
                            2, 1, 0, 6
                        }, {
                            3, 1, 0, 6
                        }
                    }, {
                        {
                            20
                        }, {
                            0, 10, -1
                        }
                    }, {
                        {
                            20
                        }, {
                            10, 1, 6
                        }
                    }, {
                        {
                            20
                        }, {
                            0, 20, -1
                        }
                    }, {
                        {
                            50
                        }, {
                            22, 1, 8
                        }
                    }
                };
                break;
            }
            case 3: {
                array = new byte[][][]{
                    {
                        {
                            30
                        }, {
                            8, 5, 2
                        }, {
                            9, 5, 2, 3
                        }
                    }, {
                        {
                            20
                        }, {
                            0, 20, -1
                        }
                    }, {
                        {
                            20
                        }, {
                            10, 1, 6
                        }
                    }, {
                        {
                            10
                        }, {
                            6, 1, 1
                        }, {
                            4, 1, 2
                        }, {
                            2, 1, 1, 3
                        }
                    }, {
                        {
                            10
                        }, {
                            5, 1, 0
                        }, {
                            7, 1, 0
                        }
                    }, {
                        {
                            20
                        }, {
                            0, 20, -1
                        }
                    }, {
                        {
                            20
                        }, {
                            10, 1, 5
                        }
                    }, {
                        {
                            20
                        }, {
                            0, 20, -1
                        }
                    }, {
                        {
                            10
                        }, {
                            6, 1, 1
                        }, {
                            4, 1, 2
                        }, {
                            2, 1, 1, 3
                        }
                    }, {
                        {
                            20
                        }, {
                            4, 1, 0
                        }, {
                            7, 1, 2
                        }, {
                            5, 1, 2, 5
                        }, {
                            6, 1, 0, 5
                        }
                    }, {
                        {
                            20
                        }, {
                            10, 1, 6
                        }
                    }, {
                        {
                            20
                        }, {
                            4, 1, 0
                        }, {
                            7, 1, 2
                        }, {
                            5, 1, 2, 5
                        }, {
                            6, 1, 0, 5
                        }
                    }, {
                        {
                            20
                        }, {
                            1, 10, -1
                        }
                    }, {
                        {
                            20
                        }, {
                            2, 2, 2
                        }, {
                            3, 2, 3
                        }
                    }, {
                        {
                            20
                        }, {
                            0, 20, -1
                        }
                    }, {
                        {
                            50
                        }, {
                            23, 1, 9
                        }
                    }
                };
                break;
            }
        }
        return array;
    }

    // read == true reads record 1; otherwise the store is recreated and data is written
    public static byte[] readWriteRecord(boolean read, byte[] data, String storeName) {
        // Stays null in write mode and on a failed read, so a null result does not tell the caller
        // whether a write succeeded.
        byte[] retrievedRecord = null;
        // Checked before the delete, so a write with no data leaves the existing store untouched.
        if (data == null && !read) return null;
        if (!read) {
            try {
                // Deleting first makes the reopened store empty, so the add below gives the new
                // record id 1, which the read path fetches later. The exception is ignored so that
                // a store that does not exist yet does not stop the write.
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception ignored) {}
        }
        RecordStore recordStore = null;
        try {
            // Passing true creates the store when it is absent, so a read of a never-written name
            // leaves an empty store behind and returns null.
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore.getNumRecords() == 0) {
                if (!read) {
                    // Only write mode adds a record; read mode on an empty store falls through and
                    // keeps the null result.
                    recordStore.addRecord(data, 0, data.length);
                }
            } else if (read) {
                retrievedRecord = recordStore.getRecord(1);
            } else {
                // In write mode this is reached only when the delete above did not empty the
                // store; it overwrites record 1 in place.
                recordStore.setRecord(1, data, 0, data.length);
            }
            // If an earlier call throws, the store is closed in the catch instead.
            recordStore.closeRecordStore();
        } catch (Exception ignored) {
            // If openRecordStore threw, recordStore is still null here. In read mode, a record
            // fetched before a failing close is still returned.
            AppMain.closeStore(recordStore);
        }
        return retrievedRecord;
    }

    /**
     * Returns sin(n°)·10000 from the quarter table using sin(180-a) = sin a and sin(a+180) = -sin
     * a, e.g. sine(150) reads index 30 and returns 5000, while sine(210) returns -5000.
     */
    public static short sine(final int n) {
        int angle = n;
        // Same folding rule as cosine: it applies only above 360, so 360 maps to -sineTable[0] = 0
        // and n must not be negative.
        if (angle > 360) {
            angle = n % 360;
        }
        if (angle < 180) {
            if (angle < 90) {
                return GameData.sineTable[angle];
            }
            return GameData.sineTable[180 - angle];
        } else {
            if (angle < 270) {
                return (short) (-GameData.sineTable[angle - 180]);
            }
            // Fourth quadrant mirrors about 360, e.g. 330 reads -sineTable[30] = -5000; the short
            // cast is needed because negation yields an int.
            return (short) (-GameData.sineTable[360 - angle]);
        }
    }
}
