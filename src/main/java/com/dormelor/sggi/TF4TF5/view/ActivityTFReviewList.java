/*
 * Shows a list of pending items or report records for the screen chosen by the launching intent.
 * onCreate reads the title, plant code and tab type from the extras, loads the user's employee id,
 * role and SG id, and asks Utility.updateTokenValidator to check the session. When that check
 * calls back into callTargetAsyncTask, getTFData builds the JSON request for the title and role
 * and passes it to getReviewJsonResponse. handleResponseResult turns a reply into PendingTags rows
 * in pendingTagsList. The adapter shows that list, and onRefItemClick reads it by position to open
 * the history or review screen. Token renewal and session expiry go through
 * NewAccessTokenAsyncTask and Utility's session-expired dialogue.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.misc.Adapter.TFReviewListAdapter;
import com.dormelor.sggi.TF4TF5.misc.Helper.NewAccessTokenAsyncTask;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.TokenSessionManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;
import com.dormelor.sggi.TF4TF5.model.PendingTags;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists pending near-miss incidents / unsafe conditions, or TF4/TF5 reports. The "title" extra
 * chooses both the service that is called and the JSON array key that is parsed.
 */
public class ActivityTFReviewList extends ActivityListBase implements TFReviewListAdapter.ReviewItemClickListener, TokenSessionManager {
    private final static String TAG = ActivityTFReviewList.class.getSimpleName();
    /**
     * Rows in reply order. getPendingTags hands out this same object rather than a copy, so the
     * adapter and onRefItemClick both index into it by position.
     */
    private ArrayList<PendingTags> pendingTagsList = new ArrayList<>();
    /**
     * Stays null when the intent has no extras; then no toolbar title is set and no fetch starts.
     */
    private String title = null;
    private String plantCode;
    private String empId;
    private String sgId;
    private String role;
    private String tabType;
    /**
     * The activity's content view, passed to the token check and handed back unchanged through
     * updateAccessToken and callTargetAsyncTask.
     */
    private View view;
    private Intent objIntent = null;
    private SharedPreferences sharedPreferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // android.R.id.content is the parent of the activity's own layout.
        view = getWindow().getDecorView().findViewById(android.R.id.content);
        // Read on every creation, a recreation (rotation) included: the intent keeps its extras.
        if (getIntent().getExtras() == null) {
            title = null;
        } else {
            title = getIntent().getExtras().getString(Utility.TITLE);
            plantCode = getIntent().getExtras().getString(Utility.PLANT_CODE);
            tabType = getIntent().getExtras().getString(Utility.TAB_TYPE);
            // User details are loaded only when extras exist, which is also the only case in which
            // a fetch can start.
            getUserDetails();
        }
        // The fetch starts only after the token check calls back into callTargetAsyncTask.
        if (title != null) {
            setToolBarTitle(title);
            // The empty callbackValue is never read, because callTargetAsyncTask ignores it.
            Utility.updateTokenValidator(ActivityTFReviewList.this, ActivityTFReviewList.this, view, "");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ev_list;
    }

    private void getUserDetails() {
        // Called before the static getters, in the same way NewAccessTokenAsyncTask does before
        // reading the refresh token.
        sharedPreferences = SharedPrefManager.getSharedPrefInstance(ActivityTFReviewList.this);
        empId = SharedPrefManager.getUserEmpId();
        role = SharedPrefManager.getUserRole();
        sgId = SharedPrefManager.getUserSgId();
    }

    private void getTFData() {

        JSONObject objJson = new JSONObject();
        try {
            // Review lists: sub-functional head "S" or functional head "F"; any other role sends
            // nothing. Reports: plant and employee for any role.
            switch (title) {
                case Utility.NEAR_MISS_INCIDENT:
                    // Role "F" is checked before "S", and both comparisons ignore case. For
                    // example, role "f" with title NEAR_MISS_INCIDENT sends {"sgid": sgId} to
                    // GET_NEAR_MISS_INCIDENTS_FH.
                    if (role != null && role.equalsIgnoreCase("F")) {
                        objJson.put("sgid", sgId);
                        getReviewJsonResponse(Utility.GET_NEAR_MISS_INCIDENTS_FH, objJson);
                    } else if (role != null && role.equalsIgnoreCase("S")) {
                        objJson.put("sgid", sgId);
                        getReviewJsonResponse(Utility.GET_NEAR_MISS_INCIDENTS_SFH, objJson);
                    }
                    break;
                case Utility.UNSAFE_CONDITION:
                    if (role != null && role.equalsIgnoreCase("F")) {
                        objJson.put("sgid", sgId);
                        getReviewJsonResponse(Utility.GET_UNSAFE_CONDITION_FH, objJson);
                    } else if (role != null && role.equalsIgnoreCase("S")) {
                        objJson.put("sgid", sgId);
                        getReviewJsonResponse(Utility.GET_UNSAFE_CONDITION_SFH, objJson);
                    }
                    break;
                case Utility.TF4_REPORT:
                    // Reports are keyed by the plant from the extras plus the employee id, not by
                    // the SG id.
                    objJson.put("PlantCode", plantCode);
                    objJson.put("emp_id", empId);
                    getReviewJsonResponse(Utility.GET_TF4_RECORDS, objJson);
                    break;
                case Utility.TF5_REPORT:
                    objJson.put("PlantCode", plantCode);
                    objJson.put("emp_id", empId);
                    getReviewJsonResponse(Utility.GET_TF5_RECORDS, objJson);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleResponseResult(String api_result) {
        // A null or empty reply does nothing at all: neither the no-data layout nor
        // dismissProgress runs.
        if (api_result != null && api_result.length() > 0) {
            try {
                JSONObject objJson = new JSONObject(api_result);
                JSONArray objJsonArray = null;
                // Only the two report titles have their own array keys; every other title, such as
                // an unsafe condition, reads "PendingTags".
                if (title.equalsIgnoreCase(Utility.TF4_REPORT)) {
                    objJsonArray = objJson.getJSONArray("TF4RecordsDetailsreport");
                } else if (title.equalsIgnoreCase(Utility.TF5_REPORT)) {
                    objJsonArray = objJson.getJSONArray("TF5RecordsDetailsreport");
                } else {
                    objJsonArray = objJson.getJSONArray("PendingTags");
                }
                // An empty array shows the no-data layout and leaves any earlier adapter in place.
                if (objJsonArray.length() != 0) {
                    hideNoDataLayout();
                    for (int i = 0; i < objJsonArray.length(); i++) {
                        PendingTags pendingTags = new PendingTags();
                        // getString throws when a key is missing. The throw lands in the catch
                        // below, which shows the no-data layout, and the rows added before that
                        // row stay in the list without an adapter being set.
                        pendingTags.setRefno(objJsonArray.getJSONObject(i).getString("Refno"));
                        pendingTags.setIncident(objJsonArray.getJSONObject(i).getString("Incident"));
                        pendingTags.setAction(objJsonArray.getJSONObject(i).getString("Action"));
                        pendingTags.setPriority(objJsonArray.getJSONObject(i).getString("Priority"));
                        pendingTags.setSubmitBy(objJsonArray.getJSONObject(i).getString("SubmitBy"));
                        // Nothing reads UserSIF, so a row without it is still listed.
                        pendingTags.setUserSIF(objJsonArray.getJSONObject(i).optString("UserSIF"));
                        pendingTagsList.add(pendingTags);
                    }
                    // The adapter is given the list object itself, so its positions match
                    // pendingTagsList.
                    getRecycleView().setAdapter(new TFReviewListAdapter(ActivityTFReviewList.this, getPendingTags()));
                } else {
                    showNoDataLayout();
                }

            } catch (Exception ex) {
                // A reply without the expected key is shown as an empty one is.
                showNoDataLayout();
                Utility.dismissProgress();
            }
        }
    }

    private List<PendingTags> getPendingTags() {
        return pendingTagsList;
    }

    @Override
    public void onRefItemClick(View view, int position) {
        // The position comes from the adapter, which was built over this same list.
        String refno = getPendingTags().get(position).getRefno();
        // The TF screens compare TabType with the raw literals, so it is compared the same way here.
        if (tabType.equalsIgnoreCase(Utility.TAGS_TAB)) {
            objIntent = new Intent(this, ActivityTF4TF5_History.class);
        } else {
            objIntent = new Intent(this, ActivityTF4TF5_Review.class);
        }

        // RefNo, Type and TabType are the extra names the target screens read; Type carries the
        // title, so the next screen knows the kind of record.
        objIntent.putExtra("RefNo", refno);
        objIntent.putExtra("Type", title);
        objIntent.putExtra("TabType", tabType);
        startActivity(objIntent);
    }

    @Override
    public void updateAccessToken(View view, Context context, String callbackValue) {
        // Passing this activity as the TokenSessionManager lets a successful renewal resume
        // callTargetAsyncTask here, while a failed one calls showDialogueOnSessionExpire.
        NewAccessTokenAsyncTask.getNewAccessToken(view, context, ActivityTFReviewList.this, callbackValue);
    }

    @Override
    public void showDialogueOnSessionExpire(View view, Context context) {
        // The view and context arguments are not used; the dialogue is always shown on this
        // activity.
        Utility.sessionExpiredDialogue(ActivityTFReviewList.this);
    }

    @Override
    public void callTargetAsyncTask(View view, String callbackValue) {
        // callbackValue is ignored, so each resume reruns getTFData with the current title, role
        // and user details.
        getTFData();
    }
}
