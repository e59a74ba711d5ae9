/*
 * Provides a settings screen with two actions: rebuilding the local master tables from the server,
 * and logging out. onCreate opens the SQLite database through SafetyDBHelper and styles the
 * toolbar and the two rows. click_sync deletes the database file, creates a fresh helper, then
 * calls getTFMasterDetails. getTFMasterDetails sends the stored SGID to the "GetAnomalyMaster"
 * service and, when the reply arrives, turns four JSON arrays into SafetyMaster lists and inserts
 * each list through the shared safetyDBHelper field. click_logout asks for confirmation, calls
 * SharedPrefManager.logout and restarts ActivityLogin with the extras and flags set below.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpAsyncTask;
import com.dormelor.sggi.TF4TF5.misc.Helper.SafetyDBHelper;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;
import com.dormelor.sggi.TF4TF5.model.SafetyMaster;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySettings extends BaseActivity {

    private static final String TAG = "Syncronization";
    /**
     * Database directory; assigned only in click_sync, from the package name.
     */
    private String DB_PATH;
    private static String DB_NAME = "TF.sqlite";
    /**
     * Full path of the database file, DB_PATH plus DB_NAME, handed to deleteDatabase during sync.
     */
    private String myPath;
    private Typeface tf = null;
    private Toolbar toolbar = null;
    private TextView toolbarTitle;

    private RelativeLayout loSync = null;
    private RelativeLayout loLogout = null;
    private TextView lbsync = null;
    private TextView lblogout = null;

    private JSONObject objJsonInput = null;
    private JSONObject objJsonData = null;
    private JSONArray objJsonArray = null;
    /**
     * Alias of this activity; click_sync uses it to read the package name.
     */
    final Context context = this;

    //table
    private SafetyMaster plantMaster = null;
    /**
     * Scratch objects: each loop iteration in the sync callback overwrites them with a new
     * SafetyMaster before adding it to the matching list.
     */
    private SafetyMaster functionMaster = null;
    private SafetyMaster subfunctionMaster = null;
    private SafetyMaster categoryMaster = null;

    /**
     * Rebuilt as empty lists at the start of every sync, so rows from an earlier sync are never
     * inserted again.
     */
    private ArrayList<SafetyMaster> plantMasters = null;
    private ArrayList<SafetyMaster> functionMasters = null;
    private ArrayList<SafetyMaster> subfunctionMasters = null;
    private ArrayList<SafetyMaster> categoryMasters = null;

    //DB
    private SafetyDBHelper safetyDBHelper = null;

    /**
     * The "user" preferences file; the sync request reads the SGID from it.
     */
    private SharedPreferences sharedPreferences = null;
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        // The font from the "sans.ttf" asset is applied to the toolbar title and to both row
        // labels below.
        tf = Typeface.createFromAsset(getAssets(), "sans.ttf");

        try {
            safetyDBHelper = new SafetyDBHelper(this);
            // Creating the database here means safetyDBHelper is set even before any sync; an
            // IOException is only logged, and the screen still opens.
            safetyDBHelper.createDataBase();
        } catch (IOException ioe) {
            Log.e(TAG, ioe.getMessage().toString());
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.lbTitle);
        toolbarTitle.setTypeface(tf);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        loSync = (RelativeLayout) findViewById(R.id.loSync);
        loLogout = (RelativeLayout) findViewById(R.id.loLogout);
        lbsync = (TextView) findViewById(R.id.lbsync);
        lblogout = (TextView) findViewById(R.id.lblogout);
        lbsync.setTypeface(tf);
        lblogout.setTypeface(tf);

        //Android 5.0 and above -- handling the feedback
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Ripple backgrounds are set only on API 21 and up; older devices keep whatever
            // background the layout gives the rows.
            loSync.setBackgroundResource(R.drawable.selector_sync_ripple);
            loLogout.setBackgroundResource(R.drawable.selector_sync_ripple);
        }


    }

    /**
     * Order matters: the old file is deleted, a new helper recreates the database, and only then
     * is the request sent, so the callback inserts into the fresh database.
     */
    public void click_sync(View view) {
        try {
            try {
                DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
                myPath = DB_PATH + DB_NAME;
                deleteDatabase(myPath);

                // Replacing the field matters because the response callback inserts through
                // safetyDBHelper, not through a local variable.
                safetyDBHelper = new SafetyDBHelper(this);
                safetyDBHelper.createDataBase();

                getTFMasterDetails();

            } catch (IOException ioe) {
                Log.e(TAG, ioe.getMessage().toString());
            }
        } catch (Exception ex) {
            // Any other exception from the steps above only closes the progress dialog; no message
            // is shown.
            Utility.dismissProgress();
        }
    }

    /**
     * With No, the dialog just closes; with Yes, the session is cleared and the login screen is
     * started.
     */
    public void click_logout(View view) {

        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.Doyouwanttologout))
                .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //logout
                        SharedPrefManager.logout();
                        Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                        // The stored "user" preferences are cleared, so ActivityLogin does not
                        // reopen the dashboard; the clear-task flags drop every screen above it
                        // and the EXIT extra then closes it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("EXIT", true);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .show();

    }

    /**
     * The progress dialog stays open until the callback or the catch below closes it.
     */
    private void getTFMasterDetails() {

        plantMasters = new ArrayList<>();
        functionMasters = new ArrayList<>();
        subfunctionMasters = new ArrayList<>();
        categoryMasters = new ArrayList<>();

        Utility.showProgress(this);
        try {
            objJsonInput = new JSONObject();
            // Sends the SGID saved at login, or "" when none is stored, together with an empty
            // password.
            objJsonInput.put("userCode", sharedPreferences.getString("SGID", ""));
            objJsonInput.put("password", "");
            HttpAsyncTask httpAsyncTask = new HttpAsyncTask(new HttpAsyncTask.AsyncResponse() {
                @Override
                public void processFinish(String result) throws JSONException {
                    // An empty or unreadable response is reported as a failed sync; the progress
                    // dialog is closed either way.
                    if (result.length() > 0) {
                        try {
                            objJsonData = new JSONObject(result);

                            //Plant
                            objJsonArray = objJsonData.getJSONArray("Plant");
                            // Each Plant entry gives a code and a description; the Function,
                            // SubFunction and Environmental sections that follow are read the same
                            // way.
                            for (int i = 0; i < objJsonArray.length(); i++) {
                                plantMaster = new SafetyMaster();
                                plantMaster.setSafetyPlantCode(objJsonArray.getJSONObject(i).getString("PlantCode"));
                                plantMaster.setSafetyPlant(objJsonArray.getJSONObject(i).getString("PlantDesc"));
                                plantMasters.add(plantMaster);
                            }
                            // The sections are inserted one by one, so if, for example,
                            // "SubFunction" is missing, the Plant and Function rows already
                            // written stay in the database even though the failure message is
                            // shown.
                            safetyDBHelper.insertPlantMaster(plantMasters);

                            //Function
                            objJsonArray = objJsonData.getJSONArray("Function");
                            for (int i = 0; i < objJsonArray.length(); i++) {
                                functionMaster = new SafetyMaster();
                                // Function rows keep their PlantCode, and SubFunction rows keep
                                // their FunctionCode, which ties each level to the one above it.
                                functionMaster.setSafetyPlantCode(objJsonArray.getJSONObject(i).getString("PlantCode"));
                                functionMaster.setFunctionCode(objJsonArray.getJSONObject(i).getString("FunctionCode"));
                                functionMaster.setFunction(objJsonArray.getJSONObject(i).getString("FunctionDesc"));
                                functionMasters.add(functionMaster);
                            }
                            safetyDBHelper.insertFunctionMaster(functionMasters);

                            //Sub Function
                            objJsonArray = objJsonData.getJSONArray("SubFunction");
                            for (int i = 0; i < objJsonArray.length(); i++) {
                                subfunctionMaster = new SafetyMaster();
                                subfunctionMaster.setFunctionCode(objJsonArray.getJSONObject(i).getString("FunctionCode"));
                                subfunctionMaster.setSubfunctionCode(objJsonArray.getJSONObject(i).getString("SubFunctionCode"));
                                subfunctionMaster.setSubfunction(objJsonArray.getJSONObject(i).getString("SubFunctionDesc"));
                                subfunctionMasters.add(subfunctionMaster);
                            }
                            safetyDBHelper.insertSubFunctionMaster(subfunctionMasters);

                            //Environmental
                            objJsonArray = objJsonData.getJSONArray("Environmental");
                            for (int i = 0; i < objJsonArray.length(); i++) {
                                categoryMaster = new SafetyMaster();
                                // Environmental entries fill only the category and event fields of
                                // SafetyMaster.
                                categoryMaster.setCategory(objJsonArray.getJSONObject(i).getString("Category"));
                                categoryMaster.setCategoryEvent(objJsonArray.getJSONObject(i).getString("EventDesc"));
                                categoryMasters.add(categoryMaster);
                            }
                            safetyDBHelper.insertCategoryMaster(categoryMasters);
                        } catch (JSONException e) {
                            // Read as no reply, so the sync is reported as failed.
                            result = "";
                        }


                    }

                    Utility.dismissProgress();

                    //display message
                    Utility.displayMessage(toolbar.getRootView(), result.length() > 0 ? "Location details synchronized successfully" : getString(R.string.ServicenotreachableTryAgain));

                }
            });
            // The first argument is the service name and the second is the JSON request body, as a
            // string.
            httpAsyncTask.execute("GetAnomalyMaster", objJsonInput.toString());

        } catch (Exception ex) {
            Utility.dismissProgress();
        }
    }

}
