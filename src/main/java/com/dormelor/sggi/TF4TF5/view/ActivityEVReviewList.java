/*
 * Lists environment events, or EV4/EV5 report records, for the signed-in user and opens a detail
 * screen when a row is tapped. onCreate reads the title, plant code and tab type from the intent,
 * loads the user ids from SharedPrefManager, and starts token validation. callTargetAsyncTask runs
 * getEVData, which picks the service method and request body from the title and role and hands
 * them to getReviewJsonResponse. handleResponseResult reads the array whose key matches the title
 * into the shared list and sets the adapter over it. onEVItemClick later reads that same list by
 * position.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.misc.Adapter.EVReviewListAdapter;
import com.dormelor.sggi.TF4TF5.misc.Helper.NewAccessTokenAsyncTask;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.TokenSessionManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;
import com.dormelor.sggi.TF4TF5.model.PendingEnviormentEventTags;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEVReviewList extends ActivityListBase implements EVReviewListAdapter.EVReviewItemClickListener, TokenSessionManager {
    private final static String TAG = ActivityEVReviewList.class.getSimpleName();
    /**
     * Only ever appended to. The adapter is built over this list, and row positions from clicks
     * index into it.
     */
    private List<PendingEnviormentEventTags> pendingEnviormentEventTagsList = new ArrayList<>();
    private String title = null;
    private String plantCode;
    private String empId;
    private String sgId;
    private String role;
    private String tabType;
    private View view;
    private Intent objIntent = null;
    private SharedPreferences sharedPreferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content root is passed to the token validator as the view it works with.
        view = getWindow().getDecorView().findViewById(android.R.id.content);
        // Read on every creation, a recreation (rotation) included: the intent keeps its extras.
        if (getIntent().getExtras() == null) {
            title = null;
        } else {
            title = getIntent().getExtras().getString("title");
            plantCode = getIntent().getExtras().getString("plantCode");
            tabType = getIntent().getExtras().getString("tabType");
            getUserDetails();
        }
        if (title != null) {
            setToolBarTitle(title);
            // The callback value is empty here because callTargetAsyncTask ignores it and always
            // loads the list.
            Utility.updateTokenValidator(ActivityEVReviewList.this, ActivityEVReviewList.this, view, "");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ev_list;
    }

    private void getUserDetails() {
        sharedPreferences = SharedPrefManager.getSharedPrefInstance(ActivityEVReviewList.this);
        empId = SharedPrefManager.getUserEmpId();
        role = SharedPrefManager.getUserRole();
        sgId = SharedPrefManager.getUserSgId();
    }

    /**
     * Maps the title to a request type. Any title other than the three exact strings leaves
     * typeInt at -1, and nothing is requested.
     */
    private void getEVData() {

        JSONObject objJson = new JSONObject();
        try {
            int typeInt = -1;
            // The string switch is case-sensitive, while handleResponseResult compares titles
            // ignoring case. A title such as "ev4 report" would therefore send no request at all.
            switch (title) {
                case "Environment Event":
                    typeInt = 0;
                    break;
                case "EV4 Report":
                    typeInt = 1;
                    break;
                case "EV5 Report":
                    typeInt = 2;
                    break;
            }
            switch (typeInt) {
                case 0:
                    // Role "F" asks for the FH list and role "S" for the other list, both keyed by
                    // sgid. Any other role sends nothing for Environment Event.
                    if (role != null && role.equalsIgnoreCase("F")) {
                        objJson.put("sgid", sgId);
                        getReviewJsonResponse("GetEnvironmentEventFH", objJson);

                    } else if (role != null && role.equalsIgnoreCase("S")) {
                        objJson.put("sgid", sgId);
                        getReviewJsonResponse("GetEnvironmentEvent", objJson);
                    }
                    break;

                case 1:
                    getEV4Report();
                    break;
                case 2:
                    getEV5Report();
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //EV4 Report
    private void getEV4Report() {
        // The report requests send the plant code and employee id; sgId is not part of this body.
        JSONObject objJson = new JSONObject();
        try {
            objJson.put("PlantCode", plantCode);
            objJson.put("emp_id", empId);
            getReviewJsonResponse("GetEV4RecordsDetailsreport", objJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //EV5 Report
    private void getEV5Report() {
        JSONObject objJson = new JSONObject();
        try {
            objJson.put("PlantCode", plantCode);
            objJson.put("emp_id", empId);
            getReviewJsonResponse("GetEV5RecordsDetailsreport", objJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleResponseResult(String api_result) {
        // A null or empty reply is ignored entirely, so neither rows nor the no-data layout are
        // shown.
        if (api_result != null && api_result.length() > 0) {
            try {
                JSONObject objJson = new JSONObject(api_result);
                JSONArray objJsonArray = null;
                // The reply key follows the title: the two report titles have their own keys, and
                // every other title reads PendingEnviormentEventTags.
                if (title.equalsIgnoreCase("EV4 Report")) {
                    objJsonArray = objJson.getJSONArray("EV4RecordsDetailsreport");
                } else if (title.equalsIgnoreCase("EV5 Report")) {
                    objJsonArray = objJson.getJSONArray("EV5RecordsDetailsreport");
                } else {
                    objJsonArray = objJson.getJSONArray("PendingEnviormentEventTags");
                }
                if (objJsonArray.length() != 0) {
                    hideNoDataLayout();
                    for (int i = 0; i < objJsonArray.length(); i++) {
                        PendingEnviormentEventTags pendingEnviormentEventTags = new PendingEnviormentEventTags();
                        // getString throws if a row lacks any of these keys. The catch below then
                        // shows the no-data layout for the whole reply, even if earlier rows
                        // parsed.
                        pendingEnviormentEventTags.setRefno(objJsonArray.getJSONObject(i).getString("Refno"));
                        pendingEnviormentEventTags.setIncidentDate(objJsonArray.getJSONObject(i).getString("IncidentDate"));
                        pendingEnviormentEventTags.setIncidentType(objJsonArray.getJSONObject(i).getString("IncidentType"));
                        pendingEnviormentEventTags.setIncidentTitle(objJsonArray.getJSONObject(i).getString("IncidentTitle"));
                        pendingEnviormentEventTags.setPeriority(objJsonArray.getJSONObject(i).getString("Priority"));
                        // Environment Event rows read CapturedBy, while report rows read SubmitBy;
                        // both go into the same capturedBy field.
                        if (title.equalsIgnoreCase("Environment Event")) {
                            pendingEnviormentEventTags.setCapturedBy(objJsonArray.getJSONObject(i).getString("CapturedBy"));
                        } else {
                            pendingEnviormentEventTags.setCapturedBy(objJsonArray.getJSONObject(i).getString("SubmitBy"));
                        }

                        pendingEnviormentEventTagsList.add(pendingEnviormentEventTags);
                    }
                    // The adapter is set once, after every row has been added.
                    getRecycleView().setAdapter(new EVReviewListAdapter(ActivityEVReviewList.this, getPendingEnviormentEventTags()));
                } else {
                    showNoDataLayout();
                }

            } catch (Exception ex) {
                // A reply without the expected key is shown as an empty one is.
                showNoDataLayout();
                // Progress is dismissed here only, on the failure path.
                Utility.dismissProgress();
            }
        }
    }

    private List<PendingEnviormentEventTags> getPendingEnviormentEventTags() {
        return pendingEnviormentEventTagsList;
    }

    @Override
    public void onEVItemClick(View view, int position) {
        // The position is taken straight as an index into the list the adapter was built on.
        String refno = getPendingEnviormentEventTags().get(position).getRefno();
        // Compared with the localized MyTags string. That tab opens the history screen; any other
        // tab opens the review screen.
        if (tabType.equalsIgnoreCase(getString(R.string.MyTags))) {
            objIntent = new Intent(this, ActivityEV4EV5_History.class);
        } else {
            objIntent = new Intent(this, ActivityEV4EV5_Review.class);
        }

        objIntent.putExtra("RefNo", refno);
        objIntent.putExtra("Type", title);
        objIntent.putExtra("TabType", tabType);
        startActivity(objIntent);
        Toast.makeText(this, "You clicked " + position + " " + tabType, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateAccessToken(View view, Context context, String callbackValue) {
        NewAccessTokenAsyncTask.getNewAccessToken(view, context, ActivityEVReviewList.this, callbackValue);
    }

    @Override
    public void showDialogueOnSessionExpire(View view, Context context) {
        Utility.sessionExpiredDialogue(ActivityEVReviewList.this);
    }

    @Override
    public void callTargetAsyncTask(View view, String callbackValue) {
        // The callback value is not used; every call reloads the list through getEVData.
        getEVData();
    }
}
