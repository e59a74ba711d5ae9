/*
 * Copies a prebuilt SQLite file from the app's assets into the databases directory and serves
 * lookup lists from it. createDataBase must run before any query. It copies the asset when no file
 * exists yet. When a file exists, it deletes and recopies it if the file's DBVersion row is lower
 * than DATABASE_VERSION. The insert methods fill the four master tables, and the get methods read
 * them back as Dialog code/text pairs through getDialogValues. Each public method opens its own
 * connection to myPath and closes it before returning, while the obj fields are scratch state that
 * every call overwrites.
 */
package com.dormelor.sggi.TF4TF5.misc.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dormelor.sggi.TF4TF5.model.Dialog;
import com.dormelor.sggi.TF4TF5.model.SafetyMaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SafetyDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper"; // Tag just for the LogCat window
    private String DB_PATH;
    /**
     * The asset's target version, compared with versionId from the DBVersion table of the copied
     * file. A stored value below it makes the next createDataBase replace the file; for example,
     * stored 1 against 2 triggers a recopy, while stored 2 leaves the file alone.
     */
    private static final int DATABASE_VERSION = 2;
    private static String DB_NAME = "TF.sqlite";

    private SQLiteDatabase objDb = null;
    private ContentValues objValues = null;
    private Cursor objCursor = null;
    private ArrayList<Dialog> objDialogs = null;
    private Dialog objDialog = null;
    /**
     * At this point DB_PATH is still null, so the myPath built here is replaced in the
     * constructor.
     */
    private String sql = null,myPath = DB_PATH + DB_NAME;

    private final Context context;

    public SafetyDBHelper(Context context) {
        // SQLiteOpenHelper tracks version 1 here, which is separate from DATABASE_VERSION. The
        // asset refresh is driven only by DATABASE_VERSION, and onCreate and onUpgrade are empty.
        super(context, DB_NAME, null, 1);
        this.context = context;
        // The app's databases directory, so the copied file sits where
        // getReadableDatabase() looks for DB_NAME.
        this.DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        // This must come after DB_PATH is set, because the field initializer ran before the
        // constructor body.
        myPath = DB_PATH + DB_NAME;
    }

    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        if (dbExist) {
            Log.d(TAG, "Database exists.");
            int currentVersion = getDBVersion();// Returns current version of the database
            // Example: the file holds versionId 1 and DATABASE_VERSION is 2, so the old file is
            // removed and the asset copied again.
            if (DATABASE_VERSION > currentVersion) {// When old version is lesser than new version copy the database file from the assets folder.
                Log.d(TAG, "Database version is higher than old.");
                // The old file is removed before copying. A failed copy on this path is only
                // logged, unlike the first-install path below, which raises an Error.
                deleteDb(); //delete database
                try {
                    copyDataBase();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            //do nothing - database already exist
        } else {
            // getReadableDatabase creates the databases directory and a database file at DB_PATH +
            // DB_NAME, which copyDataBase then overwrites with the asset's bytes.
            this.getReadableDatabase();
            try {
                copyDataBase();
            } catch (IOException e) {
                throw new Error(e.getLocalizedMessage());
            }
        }
    }

    private boolean checkDataBase() {
        // Presence of the file alone counts as existing; its contents and version are read later
        // by getDBVersion.
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    private void copyDataBase() throws IOException {
        InputStream myInput = context.getAssets().open(DB_NAME);
        // FileOutputStream truncates any file already at the path, so the copy fully replaces the
        // database created by getReadableDatabase.
        OutputStream myOutput = new FileOutputStream(DB_PATH + DB_NAME);
        byte[] buffer = new byte[1024];
        int length;
        // The asset is copied in chunks of up to 1024 bytes; a 5000-byte asset, for example, goes
        // as four full chunks and one of 904 bytes. The loop ends when read returns -1 at the end
        // of the stream.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * The schema and seed data come entirely from the copied asset, so no tables are created here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void deleteDb() {
        // myPath names the same file that checkDataBase tests, so deleting it makes the next
        // createDataBase take the first-install path.
        File file = new File(myPath);
        if (file.exists()) {
            file.delete();
            Log.d(TAG, "Database deleted.");
        }
    }

    /**
     * Reads the first row of DBVersion. An empty table makes getInt fail, since moveToFirst's
     * result is not checked; the cursor and the database are closed either way.
     */
    private int getDBVersion() {
        SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = checkDB.rawQuery("SELECT versionId FROM DBVersion", null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
            checkDB.close();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Runs on every connection the helper opens. With write-ahead logging off, committed data
        // sits in the single main file that deleteDb removes and copyDataBase overwrites.
        db.disableWriteAheadLogging();
    }

    public void insertPlantMaster(ArrayList<SafetyMaster> insertData){
        // Each entry becomes one PlantMaster row. insert returns -1 for a row it cannot add, and
        // that result is not checked, so the loop moves on to the next entry. Without a
        // transaction, each row commits on its own.
        objDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        for(int i = 0;i<insertData.size();i++){
            objValues = new ContentValues();
            objValues.put("PlantCode",insertData.get(i).getSafetyPlantCode());
            objValues.put("PlantDesc",insertData.get(i).getSafetyPlant());
            objDb.insert("PlantMaster",null,objValues);
        }
        objDb.close();
    }

    public void insertFunctionMaster(ArrayList<SafetyMaster> insertData){
        objDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        for(int i = 0;i<insertData.size();i++){
            objValues = new ContentValues();
            objValues.put("PlantCode",insertData.get(i).getSafetyPlantCode());
            // FunctionMaster rows keep their PlantCode, which getFunction filters on.
            objValues.put("FunctionCode",insertData.get(i).getFunctionCode());
            objValues.put("FunctionDesc",insertData.get(i).getFunction());
            objDb.insert("FunctionMaster",null,objValues);
        }
        objDb.close();
    }

    public void insertSubFunctionMaster(ArrayList<SafetyMaster> insertData){
        objDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        for(int i = 0;i<insertData.size();i++){
            objValues = new ContentValues();
            // SubFunctionMaster rows keep their FunctionCode, which getSubFunction filters on.
            objValues.put("FunctionCode",insertData.get(i).getFunctionCode());
            objValues.put("SubFunctionCode",insertData.get(i).getSubfunctionCode());
            objValues.put("SubFunctionDesc",insertData.get(i).getSubfunction());
            objDb.insert("SubFunctionMaster",null,objValues);
        }
        objDb.close();
    }

    public void insertCategoryMaster(ArrayList<SafetyMaster> insertData){
        objDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        for(int i = 0;i<insertData.size();i++){
            objValues = new ContentValues();
            // getCategoryEvent filters CategoryMaster on the Category value stored here.
            objValues.put("Category",insertData.get(i).getCategory());
            objValues.put("EventDesc",insertData.get(i).getCategoryEvent());
            objDb.insert("CategoryMaster",null,objValues);
        }
        objDb.close();
    }

    public ArrayList<Dialog> getPlant(){
        // distinct drops repeated code/text pairs, so inserting the same plant twice still lists
        // it once.
        sql = String.format("SELECT distinct PlantCode AS Code,PlantDesc AS Text FROM PlantMaster");
        return getDialogValues(sql);
    }

    public ArrayList<Dialog> getFunction(String plant){
        // The value is quoted after escapeSql. For example, O'Hare becomes 'O''Hare'. A null plant
        // stays null, which String.format renders as the text null.
        sql = String.format("SELECT distinct FunctionCode AS Code,FunctionDesc AS Text FROM FunctionMaster WHERE PlantCode='%s'",escapeSql(plant));
        return getDialogValues(sql);
    }

    public ArrayList<Dialog> getSubFunction(String function){
        sql = String.format("SELECT distinct SubFunctionCode AS Code,SubFunctionDesc AS Text FROM SubFunctionMaster  WHERE FunctionCode='%s'",escapeSql(function));
        return getDialogValues(sql);
    }

    public ArrayList<Dialog> getCategoryEvent(String category){
        // EventDesc fills both Code and Text, so the picked Dialog's code is the description
        // itself.
        sql = String.format("SELECT distinct EventDesc AS Code,EventDesc AS Text FROM CategoryMaster  WHERE Category='%s'",escapeSql(category));
        return getDialogValues(sql);
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value){
        // Example: A'B becomes A''B.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns an empty list when no rows match. The cursor and the database opened here are closed
     * once read, and the shared fields are overwritten on every call.
     */
    private ArrayList<Dialog> getDialogValues(String sql){
        objDialogs = new ArrayList<>();
        objDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        objCursor = objDb.rawQuery(sql, null);
        if(objCursor.moveToFirst()){
            do {
                objDialog = new Dialog();
                // Every get method aliases its columns as Code and Text, which getColumnIndex
                // looks up here.
                objDialog.setCode(objCursor.getString(objCursor.getColumnIndex("Code")));
                objDialog.setText(objCursor.getString(objCursor.getColumnIndex("Text")));
                objDialogs.add(objDialog);
            } while (objCursor.moveToNext());
        }
        objCursor.close();
        objDb.close();
        return objDialogs;
    }

    public int getSafetyPlantMasterCount() {
        int count;
        String sql = "SELECT  * FROM  PlantMaster";
        // The count comes from the full result of SELECT * via getCount. It is 0 when PlantMaster
        // is empty, for example before insertPlantMaster has run.
        objDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        objCursor = objDb.rawQuery(sql, null);
        count = objCursor.getCount();
        objDb.close();
        objCursor.close();
        return count;
    }
}
