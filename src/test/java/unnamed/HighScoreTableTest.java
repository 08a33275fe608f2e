/*
 * Checks HighScoreTable's ordering, stored layout and recovery from a bad store, using stores with
 * names of their own instead of the game's "hsl". The host is started once first, so the record
 * store calls run inside it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoreTableTest {

    @BeforeClass
    public static void startHost() {
        Harness.midlet();
    }

    @Test
    public void aScoreQualifiesAboveTheLastEntryAndIsInsertedInOrder() {
        HighScoreTable table = new HighScoreTable("rules-order", 3);
        // An empty table of 3 does not accept 0, so a score must beat the last entry, which starts
        // at 0.
        assertFalse(table.qualifies(0));
        assertEquals(-1, table.lastInsertIndex);
        table.add("A", 10);
        table.add("B", 30);
        table.add("C", 20);
        // 20 falls between 30 and 10, so it goes to index 1, which lastInsertIndex reports.
        assertEquals(1, table.lastInsertIndex);
        assertEquals("B", table.getName(0));
        assertEquals("C", table.getName(1));
        assertEquals("A", table.getName(2));
        assertEquals(10, table.getScore(2));
        assertTrue(table.qualifies(11));
        // Equal to the last score of 10 is not enough, while 11 is.
        assertFalse(table.qualifies(10));
    }

    @Test
    public void namesArePaddedToEightBytesAndReadBack() throws Exception {
        new HighScoreTable("rules-names", 2).add("Jo", 7);
        RecordStore rs = RecordStore.openRecordStore("rules-names", false);
        // One entry takes 12 bytes: the name padded to 8 plus 4 more for the score.
        assertEquals(12, rs.getRecord(1).length);
        rs.closeRecordStore();
        HighScoreTable read = new HighScoreTable("rules-names", 2);
        assertEquals("Jo", read.getName(0));
        assertEquals(7, read.getScore(0));
        // The name read back is also offered as the default for the next entry.
        assertEquals("Jo", read.getDefaultName());
    }

    @Test
    public void aStoreOfTheWrongSizeIsDiscarded() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("rules-size", true);
        // A one-byte record doesn't fit the layout, so the table starts over with "NoName" entries
        // scoring 0, and the store then holds 3 records.
        rs.addRecord(new byte[] {1}, 0, 1);
        rs.closeRecordStore();
        HighScoreTable table = new HighScoreTable("rules-size", 2);
        assertEquals("NoName", table.getName(0));
        assertEquals(0, table.getScore(1));
        rs = RecordStore.openRecordStore("rules-size", false);
        assertEquals(3, rs.getNumRecords());
        rs.closeRecordStore();
    }
}
