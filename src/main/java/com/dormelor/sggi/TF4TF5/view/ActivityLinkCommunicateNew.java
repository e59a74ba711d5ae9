/*
 * Lets the user pick a plant, function and subfunction from three cascading spinners filled from
 * the local database, and build a list of persons. The current choices and persons arrive in the
 * starting intent's extras and go back in the result intent. Touching a spinner reloads its list
 * from the database and clears the levels below it. Choosing an entry then stores that entry's
 * text and code. The person picker adds people through onActivityResult, and btn_Submit checks
 * that every level and at least one person are present before it returns everything.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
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

public class ActivityLinkCommunicateNew extends BaseActivity implements AdapterSelectedUser.RemoveClickListner, AdapterView.OnItemSelectedListener {

    /**
     * Font loaded from sans.ttf in onCreate; it is applied to the person label and passed to every
     * AdapterSelectedUser built here.
     */
    Typeface tf = null;
    private Toolbar toolbar = null;
    private SharedPreferences sharedPreferences = null;
    private Intent intent = null;
    private TextView lbPerson = null;

    private Dialog  objDialog = null;
    private ArrayList<Dialog> objDialogs=null;
    private SafetyDBHelper objDB = null;

    private String subfunction = "";

    /**
     * Four parallel lists with one entry per selected person at the same index. They are appended
     * together in onActivityResult, removed from together in OnRemoveClick and returned together
     * by btn_Submit.
     */
    private ArrayList<String> selectedUserSGID = null;
    private ArrayList<String> selectedUserEmployeeID = null;
    private ArrayList<String> selectedUserName = null;
    private ArrayList<String> selectedUserFunction = null;
    private String errorMessage = "";
    private UserDetails userDetail = null;

    /**
     * Rows shown in rvUserList; built from the parallel lists in addedPerson and appended to in
     * onActivityResult.
     */
    private ArrayList<UserDetails> userDetails = null;
    private AdapterSelectedUser adapter = null;
    private RecyclerView rvUserList = null;

    /**
     * The codes go back in the result; the plain names (plant, function, subfunction) are what
     * validateInput checks for emptiness.
     */
    private String plantCode = "";
    private String functionCode = "";
    private String subfunctionCode = "";
    private String plant;
    private String function;

    private Spinner spnPlant = null;
    private Spinner spnFunction = null;
    private Spinner spnSubfunction = null;
    /**
     * Dialog entries behind the spinner touched last; spinnerTexts mirrors it with one extra blank
     * at index 0.
     */
    private ArrayList<Dialog> spinnerItems = null;
    private ArrayList<String> spinnerTexts = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
tf = Typeface.createFromAsset(getAssets(), "sans.ttf");

        // Database helper that supplies the plant, function and subfunction lists in
        // spinnerOnTouch.
        objDB = new SafetyDBHelper(this);

        ImageView imgBackArrow = (ImageView)findViewById(R.id.back_arrow);
        imgBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLinkCommunicateNew.this.finish();
            }
        });

        lbPerson = (TextView) findViewById(R.id.lbPerson);
        rvUserList =(RecyclerView) findViewById(R.id.rvUserList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvUserList.setLayoutManager(layoutManager);

        spnPlant = (Spinner) findViewById(R.id.spnPlant);
        spnFunction = (Spinner) findViewById(R.id.spnFunction);
        spnSubfunction = (Spinner) findViewById(R.id.spnSubfunction);
        // Both listeners are needed: the touch listener loads a fresh list into a spinner before
        // it opens, and the selection listener reads the chosen entry back from that list.
        spnPlant.setOnItemSelectedListener(this);
        spnFunction.setOnItemSelectedListener(this);
        spnSubfunction.setOnItemSelectedListener(this);
        spnPlant.setOnTouchListener(spinnerOnTouch);
        spnFunction.setOnTouchListener(spinnerOnTouch);
        spnSubfunction.setOnTouchListener(spinnerOnTouch);

        lbPerson.setTypeface(tf);

        userDetails = new ArrayList<UserDetails>();

        //retrieved data from Activity Event
        plantCode = getIntent().getExtras().getString("LCPlantCode");
        // getExtras() must be non-null, and the keys are expected to be present. A plant or
        // function not chosen yet (null) reads as empty, so validateInput asks for it; a missing
        // subfunction key gives null, which validateInput would dereference.
        functionCode = getIntent().getExtras().getString("LCFunctionCode");
        subfunctionCode = getIntent().getExtras().getString("LCSubFunctionCode");

        plant = getIntent().getExtras().getString("LCPlant", "");
        function = getIntent().getExtras().getString("LCFunction", "");
        subfunction = getIntent().getExtras().getString("LCSubFunction");

        selectedUserSGID = new ArrayList<String>();
        selectedUserEmployeeID = new ArrayList<String>();
        selectedUserName = new ArrayList<String>();
        selectedUserFunction = new ArrayList<String>();

        selectedUserSGID = getIntent().getStringArrayListExtra("LCPersonsSGID");
        selectedUserEmployeeID = getIntent().getStringArrayListExtra("LCPersonsEmployeeID");
        selectedUserName = getIntent().getStringArrayListExtra("LCPersonsUserName");
        selectedUserFunction = getIntent().getStringArrayListExtra("LCPersonsUserFunction");

        // Runs after rvUserList, tf and the four person lists are set, since addedPerson uses all
        // of them.
        addedPerson();

        Drawable icon = ContextCompat.getDrawable(this,R.drawable.ic_down);
        // Set drawable color to grey
        icon.setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.SRC_IN);
    }

    /*
        On Selected Item
     */
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Position 0 is the hidden blank entry added in spinnerOnTouch, so pos - 1 maps to
        // spinnerItems. For example, pos 2 reads spinnerItems.get(1).
        if (pos != 0) {
            if (parent.getId() == R.id.spnPlant) {
                // spinnerItems holds whichever list was loaded on the last touch. This works because
                // each spinner's adapter is built from that same list just before it opens.
                plant = spinnerItems.get(pos - 1).getText();
                plantCode = spinnerItems.get(pos - 1).getCode();
            } else if (parent.getId() == R.id.spnFunction) {
                function = spinnerItems.get(pos - 1).getText();
                functionCode = spinnerItems.get(pos - 1).getCode();
            } else if (parent.getId() == R.id.spnSubfunction) {
                subfunction = spinnerItems.get(pos - 1).getText();
                subfunctionCode = spinnerItems.get(pos - 1).getCode();
            }
        }
    }

    /*
      On Nothing Selected
    */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Consumes the D-pad centre key by returning true; every other key returns false and gets the
     * default handling.
     */
    private static View.OnKeyListener spinnerOnKey = new View.OnKeyListener() {
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                return true;
            return false;
        }
    };

    /*
      Detect onTouch
    */

    private View.OnTouchListener spinnerOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts once per tap, on finger lift, so the list is reloaded before the Spinner opens
            // its drop-down.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Starts empty so a branch that only shows a message leaves no list from an
                // earlier touch.
                spinnerItems = new ArrayList<Dialog>();

                // Touching a level clears it and every level below it, because lower lists are
                // loaded by the code above; a new plant makes the function list loaded for the old
                // plant meaningless.
                if (v.getId() == R.id.spnPlant) {
                    plant = "";
                    plantCode = "";
                    function = "";
                    functionCode = "";
                    subfunction = "";
                    subfunctionCode = "";
                    spinnerItems = objDB.getPlant();
                } else if (v.getId() == R.id.spnFunction) {
                    // Function needs a plant code first. If none is set, spinnerItems stays the empty
                    // list from above and the spinner gets only the blank entry.
                    if (plantCode.equalsIgnoreCase("")) {
                        Utility.displayMessage(v, getString(R.string.SelectPlant));
                    } else {
                        function = "";
                        functionCode = "";
                        subfunction = "";
                        subfunctionCode = "";
                        spinnerItems = objDB.getFunction(plantCode);
                    }
                } else if (v.getId() == R.id.spnSubfunction) {
                    if (plantCode.equalsIgnoreCase("")) {
                        Utility.displayMessage(v, getString(R.string.SelectPlant));

                    } else if (functionCode.equalsIgnoreCase("")) {
                        Utility.displayMessage(v, getString(R.string.SelectFunction));
                    } else {
                        subfunction = "";
                        subfunctionCode = "";
                        spinnerItems = objDB.getSubFunction(functionCode);
                    }
                }

                // Index 0 is a blank entry, so a fresh adapter shows nothing chosen; three plants
                // give four texts.
                spinnerTexts = new ArrayList<String>();
                spinnerTexts.add("");
                for (int x = 0; x < spinnerItems.size(); x++) {
                    spinnerTexts.add(spinnerItems.get(x).getText());
                }

                ArrayAdapter spinnerAdapter = new ArrayAdapter(ActivityLinkCommunicateNew.this, android.R.layout.simple_spinner_item, spinnerTexts) {
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = null;
                        // The blank entry is drawn as a zero-height GONE view, so it cannot be
                        // picked from the drop-down.
                        if (position == 0) {
                            TextView tv = new TextView(getContext());
                            tv.setHeight(0);
                            tv.setVisibility(View.GONE);
                            v = tv;
                        } else {
                            // convertView is passed as null, so a recycled hidden blank view is
                            // never reused for a real row.
                            v = super.getDropDownView(position, null, parent);
                        }

                        // Rows alternate by position: 1 white, 2 grey, 3 white, and so on.
                        if (position % 2 == 0) {
                            v.setBackgroundColor(Color.parseColor("#f3f3f4"));
                        } else {
                            v.setBackgroundColor(Color.parseColor("#FFFFFF"));

                        }
                        // Hide scroll bar, this does not prevent scrolling
                        parent.setVerticalScrollBarEnabled(false);
                        return v;
                    }
                };
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // Lower spinners lose their adapters because their lists belonged to the previous
                // upper choice.
                if (v.getId() == R.id.spnPlant) {
                    spnPlant.setAdapter(spinnerAdapter);
                    spnFunction.setAdapter(null);
                    spnSubfunction.setAdapter(null);
                } else if (v.getId() == R.id.spnFunction) {
                    spnFunction.setAdapter(spinnerAdapter);
                    spnSubfunction.setAdapter(null);
                } else if (v.getId() == R.id.spnSubfunction) {
                    spnSubfunction.setAdapter(spinnerAdapter);
                }

            }
            // Returning false leaves the touch to the Spinner, so it still opens its drop-down
            // with the new adapter.
            return false;
        }

    };

    /**
     * Sends the current SGIDs to the picker; request code 101 is the one onActivityResult accepts.
     */
    public void click_Person(View v){
        intent = new Intent(this,ActivitySelectUser.class);
        intent.putStringArrayListExtra("SelectedUsers",selectedUserSGID);
        startActivityForResult(intent, 101);
    }

    /**
     * Builds one UserDetails per index across the four lists, so the lists must be equal in
     * length. The recycler adapter gets this activity as its remove listener.
     */
    public  void  addedPerson(){

        for(int i=0; i < selectedUserSGID.size(); i++){
            userDetail = new UserDetails();
            userDetail.setSGID(selectedUserSGID.get(i));
            userDetail.setEmployeeID(selectedUserEmployeeID.get(i));
            userDetail.setUserName(selectedUserName.get(i));
            userDetail.setUserFunction(selectedUserFunction.get(i));
            userDetails.add(userDetail);
        }
        adapter = new AdapterSelectedUser(this, userDetails, tf,this);
        rvUserList.setAdapter(adapter);
        rvUserList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or a cancelled picker changes nothing. Otherwise the picked
        // person goes into all four lists and into userDetails, and a new adapter is built over
        // the larger list.
        if(requestCode == 101 && resultCode == RESULT_OK){
            userDetail = new UserDetails();
            selectedUserSGID.add(data.getStringExtra("SGID"));
            selectedUserEmployeeID.add(data.getStringExtra("EmployeeID"));
            selectedUserName.add(data.getStringExtra("UserName"));
            selectedUserFunction.add(data.getStringExtra("UserFunction"));
            userDetail.setSGID(data.getStringExtra("SGID"));
            userDetail.setEmployeeID(data.getStringExtra("EmployeeID"));
            userDetail.setUserName(data.getStringExtra("UserName"));
            userDetail.setUserFunction(data.getStringExtra("UserFunction"));
            userDetails.add(userDetail);
            adapter = new AdapterSelectedUser(this, userDetails, tf,this);
            rvUserList.setAdapter(adapter);
            rvUserList.setVisibility(View.VISIBLE);
        }
    }

    private void validateInput(){
        // Reset first so an earlier failure does not block a later submit. The checks run in order
        // and the first gap wins: with a plant chosen, no function and no persons, the message is
        // "Select Function".
        errorMessage = "";
        if(plant.length() == 0){
            errorMessage = "Select Plant";
        } else if(function.length() == 0){
            errorMessage = "Select Function";
        } else if(subfunction.length() == 0){
            errorMessage = "Select Subfunction";
        }
        else if(userDetails.size() ==0){
            errorMessage = "Add Person";
        }
    }

    public void btn_Submit(View v){
        validateInput();
        if(errorMessage.length() > 0) {
            Utility.displayMessage(v, errorMessage);
        }else{
        // Uses the same extra keys that onCreate reads, so reopening this screen with the returned
        // values restores the choices and persons.
        intent = new Intent();
        intent.putExtra("LCPlantCode",plantCode);
        intent.putExtra("LCFunctionCode",functionCode);
        intent.putExtra("LCSubFunctionCode",subfunctionCode);
        intent.putExtra("LCPlant", plant);
        intent.putExtra("LCFunction", function);
        intent.putExtra("LCSubFunction", subfunction);
        intent.putStringArrayListExtra("LCPersonsSGID", selectedUserSGID);
        intent.putStringArrayListExtra("LCPersonsEmployeeID", selectedUserEmployeeID);
        intent.putStringArrayListExtra("LCPersonsUserName", selectedUserName);
        intent.putStringArrayListExtra("LCPersonsUserFunction", selectedUserFunction);
        setResult(RESULT_OK, intent);
        this.finish();
        // Slides in the opposite direction from the opening animation in onCreate.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void OnRemoveClick(String sgid, String employeeId, String userName, String userFunction) {
        // Removes the entry at the person's SGID position from each list, so equal names or
        // functions on different persons keep the lists in step. userDetails is not changed here.
        int index = selectedUserSGID.indexOf(sgid);
        selectedUserSGID.remove(index);
        selectedUserEmployeeID.remove(index);
        selectedUserName.remove(index);
        selectedUserFunction.remove(index);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_link_communicate_new;
    }
}
