/*
 * Checks ScoreScreen's ranking directly against the recordes store. The host is started once for
 * the class so that the record store is available, and each test empties the store first so that
 * records from one test cannot sway another.
 */
package teltera;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreScreenTest {

    @BeforeClass
    public static void startHost() {
        Phone.start();
    }

    @Before
    public void emptyTheTable() throws Exception {
        RecordStore store = RecordStore.openRecordStore("recordes", true);
        // The null filter and comparator enumerate every record, and with keepUpdated false the
        // deletions do not disturb the walk.
        RecordEnumeration all = store.enumerateRecords(null, null, false);
        while (all.hasNextElement()) {
            store.deleteRecord(all.nextRecordId());
        }
    }

    @Test
    public void anyScoreIsTopUnderThreeRecordsAndATieIsNot() throws Exception {
        Phone.addRecords("a-50", "b-40");
        ScoreScreen table = new ScoreScreen();
        // With fewer than three records, even a score of 1 is top.
        table.setScore(1);
        assertTrue(table.isTopScore());

        Phone.addRecords("c-30");
        table = new ScoreScreen();
        // 30 only ties the lowest record, c-30, so it is not top; 31 beats it.
        table.setScore(30);
        assertFalse(table.isTopScore());
        table.setScore(31);
        assertTrue(table.isTopScore());
    }

    @Test
    public void recordsAreOrderedByTheirNumberHighestFirst() throws Exception {
        // The order is numeric: as text, 9 would sort above 100 and 12.
        Phone.addRecords("a-9", "b-100", "c-12");
        assertEquals(asList("b-100", "c-12", "a-9"), Phone.records(new ScoreScreen()));
    }
}
