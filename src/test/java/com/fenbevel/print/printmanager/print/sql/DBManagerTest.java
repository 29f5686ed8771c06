/*
 * Checks DBManager's mission store on Robolectric's SQLite. Missions are added one at a time or as
 * a list for a printer, found by msgid or by printer, updated one column at a time by msgid,
 * deleted by msgid and cleared. Each test builds its own DBManager on the application context.
 */
package com.fenbevel.print.printmanager.print.sql;

import com.fenbevel.print.printmanager.print.until.MissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    private final DBManager db = new DBManager(RuntimeEnvironment.getApplication());

    @Test
    public void storeAddsMissionsAndFindsThemByMsgidAndPrinter() {
        // The getters read back printer id, msgid, flag, time and sort from these arguments, as
        // the assertions on m2 show.
        db.add("P1", Arrays.asList(new MissionUtil("P1", "m1", null, 0, "1200", 1),
                new MissionUtil("P1", "m2", null, 1, "1300", 2)));
        db.add("P2", "m3", "1400", "0", "3");

        assertTrue(db.queryDB("m2"));
        assertFalse(db.queryDB("m9"));
        assertEquals(3, db.searchAllData().size());
        List<MissionUtil> p1 = db.searchData("P1");
        assertEquals(2, p1.size());
        // searchData returns a printer's missions in the order they were added, so m2 is second.
        MissionUtil m2 = p1.get(1);
        assertEquals("P1", m2.getPid());
        assertEquals("m2", m2.getMsgid());
        assertEquals("1300", m2.getTime());
        assertEquals(1, m2.getFlag());
        assertEquals(2, m2.getSort());
    }

    @Test
    public void msgidStoredForThreePrintersIsFound() {
        db.add("P1", "m1", "1200", "0", "1");
        db.add("P2", "m1", "1200", "0", "1");
        db.add("P3", "m1", "1200", "0", "1");

        assertTrue(db.queryDB("m1"));
    }

    @Test
    public void storeUpdatesAndDeletesByMsgidAndClears() {
        db.add("P1", "m1", "1200", "0", "1");
        db.add("P1", "m2", "1300", "0", "2");

        // Sets the flag column to 2 for msgid m1; it reads back as the int 2.
        db.updateData("flag", "2", "m1");
        db.delData("m2");

        List<MissionUtil> all = db.searchAllData();
        assertEquals(1, all.size());
        assertEquals("m1", all.get(0).getMsgid());
        assertEquals(2, all.get(0).getFlag());
        // After clearing, no rows remain for searchAllData to return.
        db.clearData();
        assertTrue(db.searchAllData().isEmpty());
    }
}
