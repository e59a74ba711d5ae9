/*
 * Edits a plant, function and subfunction choice together with a list of persons. All of these are
 * prefilled from the launching intent's LC extras and handed back through setResult under the same
 * keys. Plant, function and subfunction are picked from dialogs filled by SafetyDBHelper. The
 * function list is filtered by the chosen plant code, and the subfunction list by the chosen
 * function code. Persons are added by a round trip to ActivitySelectUser with request code 101 and
 * removed through the adapter's remove callback. They are stored in four parallel string lists
 * plus a UserDetails list that backs the RecyclerView. Submit checks the fields in a fixed order
 * and returns only when every check passes.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;
import com.dormelor.sggi.TF4TF5.misc.Adapter.AdapterSelectedUser;
import com.dormelor.sggi.TF4TF5.misc.Helper.SafetyDBHelper;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;
import com.dormelor.sggi.TF4TF5.model.Dialog;
import com.dormelor.sggi.TF4TF5.model.UserDetails;

import java.util.ArrayList;

import org.json.JSONException;

public class ActivityLinkCommunicate extends BaseActivity implements AdapterSelectedUser.RemoveClickListner {

    Typeface tf = null;
    private Toolbar toolbar = null;
    private EditText txtPlant, txtFunction, txtSubfunction;
    private TextView lbPerson;
    private SharedPreferences sharedPreferences = null;
    private Intent intent = null;
    private Dialog objDialog = null;
    /**
     * Holds the rows of whichever picker dialog was opened last. Each picker reloads it before
     * showing, so its selection callback indexes the list it was shown.
     */
    private ArrayList<Dialog> objDialogs = null;
    private SafetyDBHelper objDB = null;
    /**
     * These hold the codes of the current choices, while the text fields hold the display text.
     * The codes filter the next lookup and are returned on submit.
     */
    private String plantCode, functionCode, subfunctionCode = "";
    /**
     * The four selectedUser lists are parallel: the same index in each describes one person. They
     * must be added to and removed from together.
     */
    private ArrayList<String> selectedUserSGID = null;
    private ArrayList<String> selectedUserEmployeeID = null;
    private ArrayList<String> selectedUserName = null;
    private ArrayList<String> selectedUserFunction = null;
    private String errorMessage = "";
    private UserDetails userDetail = null;
    /**
     * Backs the RecyclerView adapter and is the list validateInput counts to decide whether any
     * person was added.
     */
    private ArrayList<UserDetails> userDetails = null;
    private AdapterSelectedUser adapter = null;
    private RecyclerView rvUserList = null;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_link_communicate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        tf = Typeface.createFromAsset(getAssets(), "sans.ttf");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        txtPlant = (EditText) findViewById(R.id.txtPlant);
        txtFunction = (EditText) findViewById(R.id.txtFunction);
        txtSubfunction = (EditText) findViewById(R.id.txtSubfunction);
        lbPerson = (TextView) findViewById(R.id.lbPerson);
        rvUserList = (RecyclerView) findViewById(R.id.rvUserList);
        rvUserList.setLayoutManager(new LinearLayoutManager(this));

        txtPlant.setTypeface(tf);
        txtFunction.setTypeface(tf);
        txtSubfunction.setTypeface(tf);
        lbPerson.setTypeface(tf);


        userDetails = new ArrayList<>();
        // The launching intent must carry extras, because getExtras() is used directly without a
        // null check.
        plantCode = getIntent().getExtras().getString("LCPlantCode");
        functionCode = getIntent().getExtras().getString("LCFunctionCode");
        subfunctionCode = getIntent().getExtras().getString("LCSubFunctionCode");
        txtPlant.setText(getIntent().getExtras().getString("LCPlant"));
        txtFunction.setText(getIntent().getExtras().getString("LCFunction"));
        txtSubfunction.setText(getIntent().getExtras().getString("LCSubFunction"));

        selectedUserSGID = new ArrayList<String>();
        selectedUserEmployeeID = new ArrayList<String>();
        selectedUserName = new ArrayList<String>();
        selectedUserFunction = new ArrayList<String>();
        // These replace the empty lists created just above with the intent's lists. addedPerson
        // reads all four by SGID's indices, so the other three must be at least as long as the
        // SGID list.
        selectedUserSGID = getIntent().getStringArrayListExtra("LCPersonsSGID");
        selectedUserEmployeeID = getIntent().getStringArrayListExtra("LCPersonsEmployeeID");
        selectedUserName = getIntent().getStringArrayListExtra("LCPersonsUserName");
        selectedUserFunction = getIntent().getStringArrayListExtra("LCPersonsUserFunction");

        // Builds the initial rows from the prefilled lists before the user can add or remove
        // anyone.
        addedPerson();

        Drawable img = ContextCompat.getDrawable(this, R.drawable.ic_down);
        img.setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.SRC_IN);
    }

    public void click_Plant(View view) {
        Utility.hideKeyboard(this);
        // All three fields are cleared because function and subfunction depend on the plant. The
        // stored codes keep their old values until a new pick replaces them.
        txtPlant.setText("");
        txtFunction.setText("");
        txtSubfunction.setText("");

        objDB = new SafetyDBHelper(this);
        objDialogs = objDB.getPlant();

        Utility utility = new Utility(new Utility.DialogResponse() {
            @Override
            public void didDialogSelected(String index) throws JSONException {
                // The dialog returns the chosen position as a string. It is parsed to index
                // objDialogs; for example "2" selects the third plant.
                objDialog = objDialogs.get(Integer.parseInt(index));
                txtPlant.setText(objDialog.getText());
                plantCode = objDialog.getCode();
            }
        });

        utility.showDialog(this, view, objDialogs, "Select plant", tf);
    }

    public void click_Function(View view) {
        Utility.hideKeyboard(this);
        // Only the subfunction is cleared up front. The function text stays until a new function
        // is picked.
        txtSubfunction.setText("");

        // Plant presence is judged by the text field, not by plantCode.
        if (txtPlant.getText().length() == 0)
            Utility.displayMessage(view, "Select Plant");
        else {

            // The plant may come prefilled, so the helper may not exist yet
            if (objDB == null)
                objDB = new SafetyDBHelper(this);
            // Functions are looked up by plantCode, which is set either from the intent or by the
            // last plant pick.
            objDialogs = objDB.getFunction(plantCode);

            Utility utility = new Utility(new Utility.DialogResponse() {
                @Override
                public void didDialogSelected(String index) throws JSONException {
                    objDialog = objDialogs.get(Integer.parseInt(index));
                    txtFunction.setText(objDialog.getText());
                    functionCode = objDialog.getCode();
                }
            });

            utility.showDialog(this, view, objDialogs, "Select Function", tf);
        }
    }

    public void click_SubFunction(View view) {
        Utility.hideKeyboard(this);

        if (txtPlant.getText().length() == 0)
            Utility.displayMessage(view, "Select Plant");
        else {

            // Checks run in the same order as the fields, so a missing plant is reported before a
            // missing function.
            if (txtFunction.getText().length() == 0)
                Utility.displayMessage(view, "Select Function");
            else {
                txtSubfunction.setText("");
                if (objDB == null)
                    objDB = new SafetyDBHelper(this);
                // Subfunctions are filtered by functionCode, the same way functions are filtered
                // by plantCode.
                objDialogs = objDB.getSubFunction(functionCode);

                Utility utility = new Utility(new Utility.DialogResponse() {
                    @Override
                    public void didDialogSelected(String index) throws JSONException {
                        objDialog = objDialogs.get(Integer.parseInt(index));
                        txtSubfunction.setText(objDialog.getText());
                        subfunctionCode = objDialog.getCode();
                    }
                });

                utility.showDialog(this, view, objDialogs, "Select SubFunction", tf);

            }
        }
    }

    public void click_Person(View view) {
        intent = new Intent(this, ActivitySelectUser.class);
        // The current SGIDs are passed to ActivitySelectUser. The result comes back to
        // onActivityResult under request code 101.
        intent.putStringArrayListExtra("SelectedUsers", selectedUserSGID);
        startActivityForResult(intent, 101);
    }

    /**
     * Turns each index of the parallel lists into one UserDetails row, then attaches a new adapter
     * and shows the list. For example, two SGIDs produce two rows, even when the list is empty the
     * adapter is still set.
     */
    public void addedPerson() {
        for (int i = 0; i < selectedUserSGID.size(); i++) {
            userDetail = new UserDetails();
            userDetail.setSGID(selectedUserSGID.get(i));
            userDetail.setEmployeeID(selectedUserEmployeeID.get(i));
            userDetail.setUserName(selectedUserName.get(i));
            userDetail.setUserFunction(selectedUserFunction.get(i));
            userDetails.add(userDetail);
        }

        adapter = new AdapterSelectedUser(this, userDetails, tf, this);
        rvUserList.setAdapter(adapter);
        rvUserList.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a request-101 result with RESULT_OK is handled, so a cancelled selection leaves
        // every list unchanged.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            userDetail = new UserDetails();
            // The picked person is appended to all four parallel lists and to userDetails, keeping
            // their indices aligned. An SGID that is already present is added again as a separate
            // row.
            selectedUserSGID.add(data.getStringExtra("SGID"));
            selectedUserEmployeeID.add(data.getStringExtra("EmployeeID"));
            selectedUserName.add(data.getStringExtra("UserName"));
            selectedUserFunction.add(data.getStringExtra("UserFunction"));

            userDetail.setSGID(data.getStringExtra("SGID"));
            userDetail.setEmployeeID(data.getStringExtra("EmployeeID"));
            userDetail.setUserName(data.getStringExtra("UserName"));
            userDetail.setUserFunction(data.getStringExtra("UserFunction"));
            userDetails.add(userDetail);

            // The adapter is recreated rather than notified, so the whole list is rebound after
            // each addition.
            adapter = new AdapterSelectedUser(this, userDetails, tf, this);
            rvUserList.setAdapter(adapter);
            rvUserList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first failing check sets errorMessage and the rest are skipped; the checks run in order
     * plant, function, subfunction, then persons. An empty errorMessage means the input is
     * complete.
     */
    private void validateInput() {
        errorMessage = "";
        if (txtPlant.getText().toString().length() == 0)
            errorMessage = "Select Plant";
        else if (txtFunction.getText().toString().length() == 0)
            errorMessage = "Select Function";
        else if (txtSubfunction.getText().toString().length() == 0)
            errorMessage = "Select Subfunction";
        else if (userDetails.size() == 0)
            errorMessage = "Add Person";
    }

    public void btn_Submit(View view) {
        validateInput();

        if (errorMessage.length() > 0)
            Utility.displayMessage(view, errorMessage);
        else {
            // The result uses the same LC keys that onCreate reads, and returns both the codes and
            // the display texts.
            intent = new Intent();

            intent.putExtra("LCPlantCode", plantCode);
            intent.putExtra("LCFunctionCode", functionCode);
            intent.putExtra("LCSubFunctionCode", subfunctionCode);

            intent.putExtra("LCPlant", txtPlant.getText().toString());
            intent.putExtra("LCFunction", txtFunction.getText().toString());
            intent.putExtra("LCSubFunction", txtSubfunction.getText().toString());

            // The four parallel lists are returned as they now stand, including additions and
            // removals made on this screen.
            intent.putStringArrayListExtra("LCPersonsSGID", selectedUserSGID);
            intent.putStringArrayListExtra("LCPersonsEmployeeID", selectedUserEmployeeID);
            intent.putStringArrayListExtra("LCPersonsUserName", selectedUserName);
            intent.putStringArrayListExtra("LCPersonsUserFunction", selectedUserFunction);

            // The result must be set before finish() so the calling activity receives it.
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void OnRemoveClick(String sgID, String employeeID, String userName, String userFunction) {
        // The person is located by SGID alone, and only the first match is removed. That same
        // position is then removed from each parallel list so the lists stay aligned.
        int index = selectedUserSGID.indexOf(sgID);
        selectedUserSGID.remove(index);
        selectedUserEmployeeID.remove(index);
        selectedUserName.remove(index);
        selectedUserFunction.remove(index);
    }

}
