/*
 * Robolectric tests of SafetyDBHelper after createDataBase has been run on the application
 * context. They check that the copied TF.sqlite starts with no plants, that each picker lookup
 * returns only rows under its parent code, and that the lookups do not leave extra databases open.
 */
package com.dormelor.sggi.TF4TF5.misc.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dormelor.sggi.TF4TF5.model.Dialog;
import com.dormelor.sggi.TF4TF5.model.SafetyMaster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SafetyDBHelperTest {
    private Context context;
    private SafetyDBHelper db;

    /**
     * Runs before each test, so every test starts from a database that createDataBase has
     * prepared.
     */
    @Before
    public void copyShippedDatabase() throws Exception {
        context = RuntimeEnvironment.getApplication();
        db = new SafetyDBHelper(context);
        db.createDataBase();
    }

    @Test
    public void firstUseCopiesTheEmptyShippedDatabase() {
        assertTrue(context.getDatabasePath("TF.sqlite").exists());
        assertEquals(0, db.getSafetyPlantMasterCount());
    }

    @Test
    public void pickersFollowPlantFunctionSubFunctionAndCategory() {
        // The apostrophe in the plant name checks that text with a quote is stored and read back
        // intact.
        db.insertPlantMaster(list(master("P1", "Plant O'Hara", null, null, null, null)));
        // F2 belongs to plant P2, so getFunction("P1") must return F1 alone; S2 under F2 plays the
        // same part for getSubFunction.
        db.insertFunctionMaster(list(master("P1", null, "F1", "Safety", null, null),
                master("P2", null, "F2", "Other plant", null, null)));
        db.insertSubFunctionMaster(list(master(null, null, "F1", null, "S1", "Fire"),
                master(null, null, "F2", null, "S2", "Elsewhere")));
        SafetyMaster event = new SafetyMaster();
        event.setCategory("EV4");
        event.setCategoryEvent("Spill");
        db.insertCategoryMaster(list(event));

        assertEquals(1, db.getSafetyPlantMasterCount());
        assertPairs(db.getPlant(), "P1", "Plant O'Hara");
        assertPairs(db.getFunction("P1"), "F1", "Safety");
        assertPairs(db.getSubFunction("F1"), "S1", "Fire");
        // A category row gives its event as both the code and the text.
        assertPairs(db.getCategoryEvent("EV4"), "Spill", "Spill");
        // A code containing a quote must give zero rows rather than an error.
        assertEquals(0, db.getFunction("O'Hara").size());
    }

    private static SafetyMaster master(String plantCode, String plant, String functionCode, String function,
                                       String subCode, String sub) {
        SafetyMaster master = new SafetyMaster();
        master.setSafetyPlantCode(plantCode);
        master.setSafetyPlant(plant);
        master.setFunctionCode(functionCode);
        master.setFunction(function);
        master.setSubfunctionCode(subCode);
        master.setSubfunction(sub);
        return master;
    }

    private static ArrayList<SafetyMaster> list(SafetyMaster... masters) {
        ArrayList<SafetyMaster> list = new ArrayList<>();
        java.util.Collections.addAll(list, masters);
        return list;
    }

    /**
     * Each lookup must return exactly one row with this code and text.
     */
    private static void assertPairs(ArrayList<Dialog> rows, String code, String text) {
        assertEquals(1, rows.size());
        assertEquals(code, rows.get(0).getCode());
        assertEquals(text, rows.get(0).getText());
    }

    @Test
    public void pickerLookupsCloseTheDatabaseTheyOpen() throws Exception {
        // Counted after setup, so databases that createDataBase left open are not counted as a
        // leak.
        int before = openDatabases();
        db.getPlant();
        db.getFunction("P1");
        db.getSubFunction("F1");
        db.getCategoryEvent("EV4");
        assertEquals(before, openDatabases());
    }

    /** The databases of this process that are open, as the framework keeps them. */
    @SuppressWarnings("unchecked")
    private static int openDatabases() throws Exception {
        // getActiveDatabases is a hidden static framework method, reached through reflection and
        // invoked with a null target.
        java.lang.reflect.Method active = android.database.sqlite.SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
        active.setAccessible(true);
        int open = 0;
        for (android.database.sqlite.SQLiteDatabase database : (java.util.List<android.database.sqlite.SQLiteDatabase>) active.invoke(null)) {
            // Only databases still open are counted, so instances that are listed but closed do
            // not count.
            open += database.isOpen() ? 1 : 0;
        }
        return open;
    }
}
