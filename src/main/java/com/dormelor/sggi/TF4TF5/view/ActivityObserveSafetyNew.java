/*
 * Runs the entry screen for one safety or environment observation and forwards its values to a
 * confirmation screen. The "Title" extra picks the variant: the TF4 and TF5 titles show the action
 * field, and the EV4 and EV5 titles show the title and category fields. Plant, function and
 * subfunction are chosen in cascading order, and each spinner's list is loaded from SafetyDBHelper
 * at the moment it is touched. The category, the linked persons and the photo come back from other
 * screens through onActivityResult. btn_Submit runs validateInput and packs every collected value
 * into extras, sending the photo as Base64 JPEG text.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;
import com.dormelor.sggi.TF4TF5.misc.Helper.ImageUtils;
import com.dormelor.sggi.TF4TF5.misc.Helper.SafetyDBHelper;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;
import com.dormelor.sggi.TF4TF5.model.Dialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Activity for adding the tagged anomaly and criticality.
 */
public class ActivityObserveSafetyNew extends BaseActivity implements AdapterView.OnItemSelectedListener{

    /**
     * Request code for the gallery pick. onActivityResult routes on it together with
     * CAMERA_REQUEST, 101 (linked persons) and 102 (category).
     */
    private static final int SELECT_PICTURE = 2;
    /**
     * Request code for the camera and storage permission request made in requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST = 1888;
    //<-----UI Elements----->//
    private ImageView back;
    private TextView lbTitle,lbDate;
    private Intent intent = null;
    private TextView lbName = null;
    private EditText txtDescription, txtTitle;
    private EditText txtAction = null;
    private TextView lbLC = null;
    private RadioGroup radioCriticality = null;
    private ImageView imgAddLC;
    private EditText txtPlant;
    private EditText txtFunction;
    private EditText txtSubfunction;
    private TextView lbSubmit = null;
    private Group ev_group, tf_group, lc_group;

    /**
     * Holds at most one bitmap. Both result branches remove index 0 before adding, and every
     * reader uses get(0).
     */
    private ArrayList<Bitmap> tagImage = new ArrayList<Bitmap>();
    private LinearLayout loReview = null;

    private Dialog objDialog = null;
    private Intent objIntent = null;

    /**
     * Supplies the plant, function and subfunction lists that spinnerOnTouch loads on each touch.
     */
    private SafetyDBHelper objDB = null;
    private ArrayList<Dialog> objDialogs = null;
    private ImageView imgSuccess = null;
    /**
     * An empty string means "not chosen". validateInput tests these three by length, and
     * spinnerOnTouch clears them whenever a parent level is reopened.
     */
    private String plant = "";
    private String function = "";
    private String subfunction = "";
    private String errorMessage = "";
    /**
     * Linked-person values with no UI source here. They are filled only by the result of request
     * 101 and go out unchanged in click_Person and the TF submit.
     */
    private String lcPlantCode = "";
    private String lcFunctionCode = "";
    private String lcSubfunctionCode = "";
    private String lcPlant;
    private String lcFunction;
    private String lcSubfunction = "";

    //Shared Preferences
    private SharedPreferences sharedPreferences = null;

    ImageView imgActivity;

    //Variable
    private ArrayList<String> selectedUserSGID = null;
    /**
     * Filled together with the other selectedUser lists from the request-101 result, and sent back
     * as-is so the linking screen gets the current picks.
     */
    private ArrayList<String> selectedUserEmployeeID = null;
    private ArrayList<String> selectedUserName = null;
    private ArrayList<String> selectedUserFunction = null;

    //For Camera
    private android.app.Dialog openDialog = null;
    /**
     * URI of the capture file handed to the camera. The path that is read back later comes from
     * mCurrentPhotoPath, not from this field.
     */
    private Uri fileUri;
    final Context context = this;
    String Logo;

    /**
     * Consumes the DPAD center key by returning true, so it does not reach the view it is attached
     * to. Every other key returns false and is handled normally.
     */
    private static View.OnKeyListener spinnerOnKey = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                return true;
            } else
                return false;
        };
    };
    private ScrollView scrollview;

    /**
     * Restores the capture path, reads the "Title" extra to choose the TF or EV field group, and
     * wires listeners to the spinners and text fields. getIntent().getExtras() must hold "Title",
     * because it is dereferenced without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera can return after the process was recreated. The saved path then replaces the
        // static value, which is lost with the process.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("PhotoPath", mCurrentPhotoPath);
        }

        //Shared preferences initialization
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);

        //Title bar
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        // The back arrow just finishes the activity. Nothing entered here is kept.
        back = findViewById(R.id.back_arrow);
        ev_group = findViewById(R.id.ev_group);
        tf_group = findViewById(R.id.tf_group);
        lc_group = findViewById(R.id.lc_group);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        objDB = new SafetyDBHelper(ActivityObserveSafetyNew.this);
        lbTitle = (TextView)findViewById(R.id.lbTitle);
        lbDate = (TextView)findViewById(R.id.lbDate);
        lbName = (TextView)findViewById(R.id.lbName);
        txtDescription = (EditText)findViewById(R.id.txtDescription);
        txtAction = (EditText)findViewById(R.id.txtAction);
        submit = (Button)findViewById(R.id.submit);
        radioCriticality = (RadioGroup)findViewById(R.id.radioCriticality);
        imgAddLC = (ImageView)findViewById(R.id.imgAddLC);
        imgSuccess = (ImageView)findViewById(R.id.imgSuccess);
        loReview = (LinearLayout)findViewById(R.id.loReview);

        btnHigh = (Button)findViewById(R.id.high);
        btnMedium = (Button)findViewById(R.id.medium);
        btnLow = (Button)findViewById(R.id.low);

        spnPlant = (Spinner)findViewById(R.id.spnPlant);
        spnFunction = (Spinner)findViewById(R.id.spnFunction);
        spnSubfunction = (Spinner)findViewById(R.id.spnSubfunction);
        spnCategory = (Spinner)findViewById(R.id.spnCategory);
        lbShift = (TextView)findViewById(R.id.lbShift);
        txtTitle = (EditText)findViewById(R.id.txtTitle);

        // The title string is compared against four localized resources, so the caller must pass
        // exactly one of those texts (case ignored). Any other title leaves both field groups at
        // their layout defaults.
        lbTitle.setText(getIntent().getExtras().getString("Title"));
        lbShift.setText(getShift());
        if(getIntent().getExtras().getString("Title").equalsIgnoreCase(getString(R.string.nearmissincidentTF4))) {
            txtDescription.setHint(getString(R.string.observation));
            showTF();
        }
        else if(getIntent().getExtras().getString("Title").equalsIgnoreCase(getString(R.string.unsafeconditionTF5))){
            txtDescription.setHint(getString(R.string.descriptionofunsafeconditions));
            showTF();
        }
        else if(getIntent().getExtras().getString("Title").equalsIgnoreCase(getString(R.string.undesiredeventEV4))){
            txtDescription.setHint(getString(R.string.descriptionofundesiredevent));
            showEV();
        }
        else if(getIntent().getExtras().getString("Title").equalsIgnoreCase(getString(R.string.dangerousactEV5))){
            txtDescription.setHint(getString(R.string.descriptionofdangerousactcondiions));
            showEV();
        }
        // The user's name comes from the "user" preferences and falls back to an empty label when
        // it is missing.
        lbName.setText(sharedPreferences.getString("UserName",""));
        lbDate.setText(getCurrentDate());

        // spinnerBG is tinted here, but the shown code never assigns it to a view.
        int sdk = android.os.Build.VERSION.SDK_INT;
        Drawable spinnerBG = ContextCompat.getDrawable(ActivityObserveSafetyNew.this,R.drawable.ic_down);
        spinnerBG.setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.SRC_IN);

        // These start empty so that click_Person can put non-null lists into its intent before any
        // persons have been linked.
        selectedUserSGID = new ArrayList<String>();
        selectedUserEmployeeID = new ArrayList<String>();
        selectedUserName = new ArrayList<String>();
        selectedUserFunction = new ArrayList<String>();

        // The link-persons section is shown only when the stored "SIF" value equals "SGIPL",
        // ignoring case. Otherwise the section is GONE and the lc fields stay at their initial
        // values.
        if(sharedPreferences.getString("SIF","").equalsIgnoreCase("SGIPL")){
            lc_group.setVisibility(View.VISIBLE);
        }
        else{
            lc_group.setVisibility(View.GONE);
        }
        // All four spinners share this activity's onItemSelected, which tells them apart by view
        // id.
        spnPlant.setOnItemSelectedListener(this);
        spnFunction.setOnItemSelectedListener(this);
        spnSubfunction.setOnItemSelectedListener(this);
        spnCategory.setOnItemSelectedListener(this);

        // Plant, function and subfunction reload their lists on touch. Category gets its own
        // listener because it opens a separate screen instead of a dropdown.
        spnPlant.setOnTouchListener(spinnerOnTouch);
        spnFunction.setOnTouchListener(spinnerOnTouch);
        spnSubfunction.setOnTouchListener(spinnerOnTouch);
        spnCategory.setOnTouchListener(spnCategoryOnTouch);
        txtAction.setOnTouchListener(txtOnTouch);
        txtDescription.setOnTouchListener(txtOnTouch);
        txtTitle.setOnTouchListener(txtOnTouch);
        scrollview = (ScrollView)findViewById(R.id.scrollview);

        // Returns false so the scroll view still scrolls. The touch is used only to check session
        // expiry.
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(Utility.getExpiryTime(SharedPrefManager.getExpirationTime()) <= 0){
                    logoutPopup();
                }
                return false;
            }
        });

    }

    /**
     * The TF and EV groups are made mutually exclusive. validateInput and btn_Submit decide which
     * checks and which confirmation screen apply by reading these visibilities back.
     */
    private void showTF() {
        ev_group.setVisibility(View.GONE);
        tf_group.setVisibility(View.VISIBLE);

    }
    private void showEV() {
        ev_group.setVisibility(View.VISIBLE);
        tf_group.setVisibility(View.GONE);
    }
    /**
     * Maps the current 24-hour clock hour to a shift label. Hours 7–13 give "-A", hours 14–21 give
     * "-B", and 22–23 and 0–6 give "-C". For example, 13:45 formats as "13", which passes 13 <= 13
     * and yields Shift-A, while 06:30 gives 6, which fails hour > 6 and yields Shift-C.
     */
    private String getShift(){
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        String hourText = sdf.format(new Date());

        int hour = Integer.valueOf(hourText);
        Log.e("Time",String.valueOf(hour));
        if(hour > 6 && hour <= 13){
            return getString(R.string.Shift) + "-A";
        }
        else if(hour > 13 && hour <= 21){
            return getString(R.string.Shift) + "-B";
        }
        else{
            return getString(R.string.Shift) + "-C";
        }
    }

    /**
     * Position 0 in every spinner fed by spinnerOnTouch is a blank placeholder, so list index is
     * position - 1; for example, position 3 maps to spinnerItems.get(2). Position 0 leaves the
     * current selection untouched.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
        // Selecting the blank placeholder does nothing, so a previously stored name and code
        // remain until spinnerOnTouch clears them.
        if(position != 0){
            if(parent.getId() == R.id.spnPlant){
                // All three spinners read from spinnerItems, which holds whichever list was loaded by
                // the last touch (plants, functions or subfunctions), so the selection is only
                // meaningful for the spinner that was touched last.
                plant = spinnerItems.get(position - 1).getText();
                plantCode = spinnerItems.get(position - 1).getCode();
            }else if(parent.getId() == R.id.spnFunction){
                function = spinnerItems.get(position - 1).getText();
                functionCode = spinnerItems.get(position - 1).getCode();
            }else if(parent.getId() == R.id.spnSubfunction){
                subfunction = spinnerItems.get(position - 1).getText();
                subfunctionCode = spinnerItems.get(position - 1).getCode();
            }
        }
    }
    public void onNothingSelected(AdapterView<?> adapterView) {
        return;
    }

    /**
     * Holds the localized High, Medium or Low text. Empty means no button was pressed yet, which
     * validateInput reports.
     */
    private String criticality = "";
    private Button btnHigh = null;
    private Button btnMedium = null;
    private Button btnLow = null;
    private Button submit = null;


    /**
     * Click event for criticality HIGH.
     *
     * @param view
     */
    public void click_criticalityHigh(View view) {
        // Each criticality handler checks session expiry first. An expired session shows the
        // logout popup and leaves the current choice unchanged.
        if(Utility.getExpiryTime(SharedPrefManager.getExpirationTime()) <= 0){
            logoutPopup();
        }
        else
        {
            // The pressed button gets a white-text "pressed" drawable and the other two are
            // restored to their normal drawables, so exactly one button looks selected.
            btnHigh.setBackgroundResource(R.drawable.gradient_btn_pressed_low);
            btnHigh.setTextColor(Color.parseColor("#FFFFFF"));

            btnMedium.setBackgroundResource(R.drawable.gradient_btn_normal);
            btnMedium.setTextColor(Color.parseColor("#000000"));

            btnLow.setBackgroundResource(R.drawable.gradient_btn_high);
            btnLow.setTextColor(Color.parseColor("#000000"));

            // The stored value is the localized string, so it matches the text the user sees on
            // the button.
            criticality = getString(R.string.High);
        }

    }


    /**
     * Click event for criticality MEDIUM.
     *
     * @param view
     */
    public void click_criticalityMedium(View view) {
        if(Utility.getExpiryTime(SharedPrefManager.getExpirationTime()) <= 0){
            logoutPopup();
        }
        else
        {
            btnHigh.setBackgroundResource(R.drawable.graient_btn_low);
            btnHigh.setTextColor(Color.parseColor("#000000"));

            btnMedium.setBackgroundResource(R.drawable.gradient_btn_pressed);
            btnMedium.setTextColor(Color.parseColor("#FFFFFF"));

            btnLow.setBackgroundResource(R.drawable.gradient_btn_high);
            btnLow.setTextColor(Color.parseColor("#000000"));

            criticality = getString(R.string.Medium);
        }

    }


    /**
     * Click event of criticality LOW.
     *
     * @param view
     */
    public void click_criticalityLow(View view) {
        if(Utility.getExpiryTime(SharedPrefManager.getExpirationTime()) <= 0){
            logoutPopup();
        }
        else
        {
            btnHigh.setBackgroundResource(R.drawable.graient_btn_low);
            btnHigh.setTextColor(Color.parseColor("#000000"));

            btnMedium.setBackgroundResource(R.drawable.gradient_btn_normal);
            btnMedium.setTextColor(Color.parseColor("#000000"));

            btnLow.setBackgroundResource(R.drawable.gradient_btn_pressed_high);
            btnLow.setTextColor(Color.parseColor("#FFFFFF"));

            criticality = getString(R.string.Low);
        }

    }

    /**
     * Opens the person-linking screen for result 101 and passes the current linked plant,
     * function, subfunction and person lists. onActivityResult replaces all of these with whatever
     * comes back.
     */
    public void click_Person(View view) {
        intent = new Intent(ActivityObserveSafetyNew.this, ActivityLinkCommunicateNew.class);
        intent.putExtra("LCPlantCode",lcPlantCode);
        intent.putExtra("LCFunctionCode",lcFunctionCode);
        intent.putExtra("LCSubFunctionCode",lcSubfunctionCode);
        intent.putExtra("LCPlant",lcPlant);
        intent.putExtra("LCFunction",lcFunction);
        intent.putExtra("LCSubFunction",lcSubfunction);
        intent.putStringArrayListExtra("LCPersonsSGID", selectedUserSGID);
        intent.putStringArrayListExtra("LCPersonsEmployeeID", selectedUserEmployeeID);
        intent.putStringArrayListExtra("LCPersonsUserName", selectedUserName);
        intent.putStringArrayListExtra("LCPersonsUserFunction", selectedUserFunction);
        startActivityForResult(intent, 101);
    }


    /**
     * Formats the current time with "dd-MMM-yyyy hh:mm a" and upper-cases it, so both the month
     * abbreviation and the AM/PM marker appear in capitals.
     */
    private String getCurrentDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
        return sdf.format(new Date()).toUpperCase();
    }

    /**
     * Click event for add image for the anomaly.
     *
     * @param view
     */
    public void click_Camera(View view) {
        // Any exception while opening the picker or the preview is only logged, and the screen
        // stays as it was.
        try{
            if(Utility.getExpiryTime(SharedPrefManager.getExpirationTime()) <= 0){
                logoutPopup();
            }
            else
            {
                // With no image yet, this goes straight to the capture/gallery chooser. With one,
                // it shows the preview, where tapping the image reopens the chooser.
                if(tagImage.size() == 0){
                    addImage();
                }
                else {
                    showImagePopup();
                }

            }
        }
        catch(Exception ex){
            Log.e("CameraError",ex.getLocalizedMessage());
        }

    }

    /**
     * Shows the dialog to capture or pick the anomaly image.
     *
     */
    private void addImage() {
        // Built on `context`, which is this activity.
        openDialog = new android.app.Dialog(context);
        openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only through one of its three buttons.
        openDialog.setCancelable(false);
        openDialog.setContentView(R.layout.customdialog_select_image_new);

        openDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                return false;
            }
        });

        ImageView btnCapture = (ImageView) openDialog
                .findViewById(R.id.btnCapture);
        ImageView btnGallery = (ImageView) openDialog
                .findViewById(R.id.btnGallery);
        Button btnClose = (Button) openDialog
                .findViewById(R.id.btnCancel);

        // CAPTURE AN IMAGE
        btnCapture.setOnClickListener(new View.OnClickListener() {
            // The chooser is dismissed right after the camera is started. If permission was
            // missing, only the permission request appears, and the user has to open the chooser
            // again after granting.
            @Override
            public void onClick(View v) {
                openCamera();
                openDialog.dismiss();
            }
        });

        // SELECT AN IMAGE
        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery also requires both camera and storage permission, because it uses
                // the same checkPermission as the camera path.
                if (!checkPermission()) {
                    requestPermission();
                } else {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, SELECT_PICTURE);
                }
                openDialog.dismiss();
            }
        });

        // CLOSE DIALOG
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog.dismiss();
            }
        });
        openDialog.show();
    }

    /**
     * Check the runtime permission for Camera and Storage.
     */
    private boolean checkPermission() {
        // Returns true only when both CAMERA and WRITE_EXTERNAL_STORAGE are granted. If either one
        // is missing, the caller requests both.
        int storagePermission = ContextCompat.checkSelfPermission(ActivityObserveSafetyNew.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(ActivityObserveSafetyNew.this,
                Manifest.permission.CAMERA);
        return storagePermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Call to open the device camera to capture the image.
     */
    private void openCamera() {
        // Without both permissions it only requests them and does not start the camera.
        if (!checkPermission()) {
            requestPermission();
        } else {
            // A new output file is created for every capture. The camera writes the full image to
            // that URI.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            fileUri = getOutputMediaFileUri();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, CAMERA_REQUEST);
        }
    }

    /**
     * Static, so the path is shared by every instance of this activity. The most recent
     * getOutputMediaFile call decides which file the next camera result reads.
     */
    private static String mCurrentPhotoPath;

    /**
     * Saves the pending capture path into the screen's state bundle, where onCreate looks for it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept with the screen's state, for a camera result that arrives after the process ended.
        outState.putString("PhotoPath", mCurrentPhotoPath);
    }

    /**
     * The authority string must match a FileProvider declared for the app, or getUriForFile
     * throws.
     */
    public Uri getOutputMediaFileUri() {
        return FileProvider.getUriForFile(ActivityObserveSafetyNew.this, "com.dormelor.sggi.TF4TF5.provider", getOutputMediaFile());
    }

    /**
     * Creates the "Anomaly" folder under external storage when it is missing, and returns a new
     * file named IMG_ followed by a second-precision timestamp and ".jpg". Two captures within the
     * same second get the same name.
     */
    private static File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Anomaly");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = new File(mediaStorageDir.getAbsolutePath() + File.separator + "IMG_" + timestamp + ".jpg");
        // The "file:" prefix lets onActivityResult run Uri.parse(...).getPath() to get the plain
        // path back. "file:/s/Anomaly/IMG_x.jpg", for instance, parses to "/s/Anomaly/IMG_x.jpg".
        mCurrentPhotoPath = "file:" + mediaFile.getAbsolutePath();
        return mediaFile;
    }


    /**
     * Request the runtime permission for Camera and Storage.
     */
    private void requestPermission() {
        // Asked again after a denial too (when a rationale is due); the system itself stays
        // silent once the user has chosen not to be asked again.
        ActivityCompat.requestPermissions(ActivityObserveSafetyNew.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Reads the first grant result when the permission dialog closes. It does not restart the
     * camera or the gallery pick.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {

                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                }
                break;
        }
    }

    int column_index;
    String selectedImagePath;
    String imagePath;
    String Image;
    String logo;
    private String Category = "";
    private String OtherCategory = "";

    /**
     * Handles four independent results (category 102, linked persons 101, camera, gallery), each
     * checked on its own request code with RESULT_OK. Cancelled results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 102 && resultCode == RESULT_OK) {
            Category = data.getStringExtra("Category");
            OtherCategory = data.getStringExtra("OtherCategory");
            // A single-item adapter makes the spinner display the picked category. The value used
            // for validation and submit is the Category field, not the spinner's selection.
            objCategory = new ArrayList<String>();
            objCategory.add(data.getStringExtra("Category"));
            ArrayAdapter adapter = new ArrayAdapter(ActivityObserveSafetyNew.this, android.R.layout.simple_spinner_item, objCategory);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnCategory.setAdapter(adapter);

        }
        if(requestCode == 101 && resultCode == Activity.RESULT_OK) {
            lcPlantCode = data.getStringExtra("LCPlantCode");
            lcFunctionCode = data.getStringExtra("LCFunctionCode");
            lcSubfunctionCode = data.getStringExtra("LCSubFunctionCode");
            lcPlant = data.getStringExtra("LCPlant");
            lcFunction = data.getStringExtra("LCFunction");
            lcSubfunction = data.getStringExtra("LCSubFunction");
            // These lists replace the ones created in onCreate, so any later access depends on the
            // returned extras being present.
            selectedUserSGID = data.getStringArrayListExtra("LCPersonsSGID");
            selectedUserEmployeeID = data.getStringArrayListExtra("LCPersonsEmployeeID");
            selectedUserName = data.getStringArrayListExtra("LCPersonsUserName");
            selectedUserFunction = data.getStringArrayListExtra("LCPersonsUserFunction");

            //Show the checked image after selecting
            imgAddLC.setVisibility(View.GONE);
            // The check mark replaces the add icon, so the user can see that persons were linked.
            imgSuccess.setVisibility(View.VISIBLE);
        }

        // The photo path comes from mCurrentPhotoPath, set when the
        // output file was created, because the capture result carries no data of its own.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // Decoded from the file path saved when the capture file was made, because the camera
            // returns the image only through that file.
            String filePath = Uri.parse(mCurrentPhotoPath).getPath();

            // Decoding happens before deleteImageFolder clears the folder. Reversing the two steps
            // would delete the photo before it is read.
            Bitmap bitmap = ImageUtils.getInstance().getCompressedBitmap(filePath);
            // Replacing index 0 keeps the single-image rule: a new capture always overwrites the
            // previous photo.
            if (tagImage.size() > 0) {
                tagImage.remove(0);
            }
            tagImage.add(bitmap);

            // Empties the Anomaly folder once the bitmap is in memory, so capture files do not
            // pile up across attempts.
            deleteImageFolder();
            showImagePopup();
        }

        // The picked image is decoded from imagePath, which getPath fills as a side effect, and
        // then replaces any earlier photo the same way the camera branch does.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_PICTURE) {

            //getImage from android gallary

            Uri uri = data.getData();
            selectedImagePath = getPath(uri);
            byte[] bf = imagePath.getBytes();

            Bitmap dstBitmap = ImageUtils.getInstance().getCompressedBitmap(imagePath);
            if (tagImage.size() > 0) {
                tagImage.remove(0);
            }
            tagImage.add(dstBitmap);

            deleteImageFolder();
            showImagePopup();
        }


    }

    /**
     * Reads the file path of a gallery item from the MediaStore DATA column of the first row, or
     * from a cache copy of the item when that column is empty, and also stores it in imagePath.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        // getColumnIndexOrThrow throws IllegalArgumentException when the DATA column is not in the
        // result.
        column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        imagePath = cursor.getString(column_index);
        cursor.close();
        if (imagePath == null) {
            // No file path in the media store (usual on newer Android): read from a cache copy.
            imagePath = ImageUtils.getInstance().copyToCache(this, uri);
        }
        return imagePath;
    }

    /**
     * Showing the anomaly image popup.
     *
     */
    private void showImagePopup() {
        // Shows the current photo with a Done button. Tapping the photo closes this popup and
        // reopens the capture/gallery chooser to replace it.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.layout_anomaly_observe, null);

        final ImageView imgAnomaly = (ImageView) convertView.findViewById(R.id.imgAnomaly);
        final Button btnDone = (Button) convertView.findViewById(R.id.btnDone);
        // Guarded so that an empty list just shows the layout's default image instead of failing
        // on get(0).
        if (tagImage.size() > 0) {
            imgAnomaly.setImageBitmap(tagImage.get(0));
        }
        alertDialog.setView(convertView);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        imgAnomaly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                addImage();

            }
        });

        alertDialog.show();
    }

    /**
     * Deletes the plain files directly inside the Anomaly folder and leaves any subfolders alone.
     * Every exception is caught and ignored, so a failed deletion never interrupts the result
     * handling.
     */
    private void deleteImageFolder() {
        try {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "Anomaly");
            if (dir.isDirectory()) {
                // listFiles can return null for an unreadable directory. The resulting exception
                // ends up in the empty catch block.
                for (File file : dir.listFiles()) {
                    if (file.isFile()) {
                        new File(file.getAbsolutePath()).delete();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Compresses the bitmap to JPEG at quality 30 and Base64-encodes it. With Base64.DEFAULT the
     * output is broken into lines with newline characters.
     */
    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Shared by the three cascading spinners. It holds the list loaded by the most recent touch,
     * and onItemSelected indexes into it with position - 1.
     */
    private ArrayList<Dialog> spinnerItems = null;
    private ArrayList<String> spinnerTexts = null;
    /**
     * Codes are paired with the names above. spinnerOnTouch uses plantCode and functionCode to
     * query the next level and to block opening a level before its parent is chosen.
     */
    private String plantCode = "";
    private String functionCode = "";
    private String subfunctionCode = "";
    private Spinner spnPlant = null;
    private Spinner spnFunction = null;
    private Spinner spnSubfunction = null;
    private Spinner spnCategory = null;
    private TextView lbShift = null;

    /**
     * Puts the reason for rejection in errorMessage, or leaves it empty when the input passes. The
     * common fields are checked in order and only the first gap is kept, but the group-specific
     * checks that follow overwrite it. On the EV form, for example, a missing plant together with
     * a missing category reports the category message, because that check runs last.
     */
    private void validateInput(){
        errorMessage = "";
        if( plant.length() == 0) {
            errorMessage = getString(R.string.SelectPlant);
        }else if( function.length() == 0) {
            errorMessage = getString(R.string.SelectFunction);
        }else if( subfunction.length() == 0) {
            errorMessage = getString(R.string.SelectSubFunction);
        }else if( criticality.length() == 0) {
            errorMessage = getString(R.string.selectcriticality);
        }else if( txtDescription.getText().length() == 0) {
            errorMessage = getString(R.string.enterdescription);
        }
        if(ev_group.getVisibility() == View.VISIBLE){
            if( txtTitle.getText().toString().length() == 0) {
                errorMessage = getString(R.string.entertitle);
            }
            // Either a listed category or free "other" text is enough. The check fails only when
            // both are empty.
            if( Category.length() == 0 && OtherCategory.length() == 0) {
                errorMessage = getString(R.string.entercategory);
            }
        }
        if(tf_group.getVisibility() == View.VISIBLE){
            if( txtAction.getText().length() == 0) {
                errorMessage = getString(R.string.enteraction);
            }
        }



    }
    /**
     * Runs only with an unexpired session and input that passes validateInput. The target screen
     * depends on which field group is visible: TF goes to ActivitySafetyConfirmTag with the action
     * and linked persons, and EV goes to ActivityEnvironmentConfirmTag with the title and
     * category.
     */
    public void btn_Submit(View view) {
        if(Utility.getExpiryTime(SharedPrefManager.getExpirationTime()) <= 0){
            logoutPopup();
        }
        else {
            validateInput();
            if (errorMessage.length() > 0) {
                Utility.displayMessage(view, errorMessage);
            } else {
                if (tf_group.getVisibility() == View.VISIBLE) {
                    objIntent = new Intent(ActivityObserveSafetyNew.this, ActivitySafetyConfirmTag.class);
                    objIntent.putExtra("Title", getIntent().getExtras().getString("Title"));
                    objIntent.putExtra("PlantCode", plantCode);
                    objIntent.putExtra("FunctionCode", functionCode);
                    objIntent.putExtra("SubfunctionCode", subfunctionCode);
                    objIntent.putExtra("Criticality", criticality);
                    // "HasImage" is "Y" with a Base64 image, or empty with an empty image string.
                    // The two extras are always set together.
                    if (tagImage.size() == 0) {
                        objIntent.putExtra("TaggedImage", "");
                        objIntent.putExtra("HasImage", "");
                    } else {
                        objIntent.putExtra("TaggedImage", encodeImage(tagImage.get(0)));
                        objIntent.putExtra("HasImage", "Y");
                    }
                    objIntent.putExtra("Plant", plant);
                    objIntent.putExtra("Function", function);
                    objIntent.putExtra("Subfunction", subfunction);
                    // The hint is passed along so the confirmation screen can label the
                    // description with the same variant-specific wording.
                    objIntent.putExtra("DescriptionHint", txtDescription.getHint().toString());
                    objIntent.putExtra("Description", txtDescription.getText().toString());
                    objIntent.putExtra("Action", txtAction.getText().toString());
                    objIntent.putExtra("LCPlantCode", lcPlantCode);
                    objIntent.putExtra("LCFunctionCode", lcFunctionCode);
                    objIntent.putExtra("LCSubFunctionCode", lcSubfunctionCode);
                    objIntent.putExtra("LCPlant", lcPlant);
                    objIntent.putExtra("LCFunction", lcFunction);
                    objIntent.putExtra("LCSubFunction", lcSubfunction);
                    objIntent.putStringArrayListExtra("LCPersonsSGID", selectedUserSGID);
                    objIntent.putStringArrayListExtra("LCPersonsEmployeeID", selectedUserEmployeeID);
                    objIntent.putStringArrayListExtra("LCPersonsUserName", selectedUserName);
                    objIntent.putStringArrayListExtra("LCPersonsUserFunction", selectedUserFunction);
                    startActivity(objIntent);
                } else if (ev_group.getVisibility() == View.VISIBLE) {
                    objIntent = new Intent(ActivityObserveSafetyNew.this, ActivityEnvironmentConfirmTag.class);
                    objIntent.putExtra("Title", getIntent().getExtras().getString("Title"));
                    objIntent.putExtra("PlantCode", plantCode);
                    objIntent.putExtra("FunctionCode", functionCode);
                    objIntent.putExtra("SubfunctionCode", subfunctionCode);
                    objIntent.putExtra("Criticality", criticality);
                    if (tagImage.size() == 0) {
                        objIntent.putExtra("TaggedImage", "");
                        objIntent.putExtra("HasImage", "");
                    } else {
                        objIntent.putExtra("TaggedImage", encodeImage(tagImage.get(0)));
                        objIntent.putExtra("HasImage", "Y");
                    }
                    objIntent.putExtra("IncidentTitle", txtTitle.getText().toString());
                    objIntent.putExtra("Plant", plant);
                    objIntent.putExtra("Function", function);
                    objIntent.putExtra("Subfunction", subfunction);
                    objIntent.putExtra("Category", Category);
                    objIntent.putExtra("OtherCategory", OtherCategory);
                    objIntent.putExtra("DescriptionHint", txtDescription.getHint().toString());
                    objIntent.putExtra("Description", txtDescription.getText().toString());
                    startActivity(objIntent);
                }
            }
        }
    }



    // click on screen to open respective dropdown of plant, function and subfunction
    private View.OnTouchListener spinnerOnTouch = new View.OnTouchListener() {
        // Reloads the touched spinner's list from the database on ACTION_UP before the spinner
        // opens its dropdown. Opening a level clears the selection at that level and at every
        // level below it.
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            txtDescription.clearFocus();
            // Only ACTION_UP triggers a reload. Every action returns false, so the spinner still
            // handles the touch and opens its dropdown with the adapter set here.
            if(MotionEvent.ACTION_UP == motionEvent.getAction()) {
                if(Utility.getExpiryTime(SharedPrefManager.getExpirationTime()) <= 0){
                    logoutPopup();
                }
                else
                {
                    // Starts empty, so if a parent level is missing, only the message is shown and
                    // the spinner receives an adapter that holds just the blank placeholder.
                    spinnerItems = new ArrayList<Dialog>();
                    // Picking the plant again clears function and subfunction as well. A child
                    // code chosen under the old plant could otherwise survive into the submit.
                    if(view.getId() == R.id.spnPlant){
                        plant = "";
                        plantCode = "";
                        function = "";
                        functionCode = "";
                        subfunction = "";
                        subfunctionCode = "";
                        spinnerItems = objDB.getPlant();
                    }else if(view.getId() == R.id.spnFunction){
                        // Function needs a plant code and subfunction needs both codes. Without
                        // them the user gets a message and no database query runs.
                        if(plantCode.equalsIgnoreCase("")){
                            Utility.displayMessage(view, getString(R.string.SelectPlant));
                        }else{
                            function = "";
                            functionCode = "";
                            subfunction = "";
                            subfunctionCode = "";
                            spinnerItems = objDB.getFunction(plantCode);
                        }
                    }else if(view.getId() == R.id.spnSubfunction){
                        if(plantCode.equalsIgnoreCase("")){
                            Utility.displayMessage(view, getString(R.string.SelectPlant));
                        }else if(functionCode.equalsIgnoreCase("")){
                            Utility.displayMessage(view, getString(R.string.SelectFunction));
                        }else{
                            subfunction = "";
                            subfunctionCode = "";
                            spinnerItems = objDB.getSubFunction(functionCode);
                        }
                    }
                    // The blank first entry is the placeholder behind onItemSelected's position -
                    // 1 mapping. For example, items [P1, P2] become texts ["", P1, P2], and
                    // position 2 maps to P2.
                    spinnerTexts = new ArrayList<String>();
                    spinnerTexts.add("");
                    for(int i = 0; i < spinnerItems.size(); i++){
                        spinnerTexts.add(spinnerItems.get(i).getText());
                    }

                    ArrayAdapter adapter = new ArrayAdapter(ActivityObserveSafetyNew.this, android.R.layout.simple_spinner_item, spinnerTexts){
                        //Hide the blank first item of the list
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {

                            View rowView;
                            // The placeholder row is a zero-height, GONE TextView, so the blank
                            // entry is not visible in the open dropdown.
                            if (position == 0) {
                                TextView blankView = new TextView(getContext());
                                rowView = blankView;
                                blankView.setHeight(0);
                                blankView.setVisibility(View.GONE);
                            } else {
                                // Passing null instead of convertView forces a fresh row view, so
                                // a recycled blank placeholder view is never reused for a real
                                // item.
                                rowView = super.getDropDownView(position, null, parent);
                            }

                            // Rows alternate background colors by position parity. Because the
                            // hidden row 0 still counts, the first visible row (position 1) gets
                            // the second color.
                            if (position % 2 == 0) {
                                rowView.setBackgroundColor(Color.parseColor("#f3f3f4"));
                            } else {
                                rowView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            }

                            parent.setVerticalScrollBarEnabled(false);
                            return rowView;
                        }
                    };
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // A new parent list also removes the adapters of the levels below it, so stale
                    // function and subfunction entries disappear from those spinners.
                    if(view.getId() == R.id.spnPlant){
                        spnPlant.setAdapter(adapter);
                        spnFunction.setAdapter(null);
                        spnSubfunction.setAdapter(null);
                    }else if(view.getId() == R.id.spnFunction){
                        spnFunction.setAdapter(adapter);
                        spnSubfunction.setAdapter(null);
                    }else if(view.getId() == R.id.spnSubfunction){
                        spnSubfunction.setAdapter(adapter);
                    }
                }
                return false;
            }else{
                return false;
            }
        }
    };

    /**
     * Used only for the session check when a text field is touched. Returning false leaves focus
     * and typing unchanged.
     */
    private View.OnTouchListener txtOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The check runs only on ACTION_UP, so one tap produces at most one logout popup.
            if(MotionEvent.ACTION_UP == event.getAction()){
                if(Utility.getExpiryTime(SharedPrefManager.getExpirationTime()) <= 0){
                    logoutPopup();
                }
            }

            return false;
        }
    };
    //click on spinner of category
    private View.OnTouchListener spnCategoryOnTouch = new View.OnTouchListener() {
        // Opens ActivitySelectCategory for result 102 in place of a dropdown. Returning true
        // consumes every touch, so the spinner's own list never opens.
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            txtDescription.clearFocus();
            if(MotionEvent.ACTION_UP == motionEvent.getAction()) {
                if(Utility.getExpiryTime(SharedPrefManager.getExpirationTime()) <= 0){
                    logoutPopup();
                }
                else {
                    objIntent = new Intent(ActivityObserveSafetyNew.this, ActivitySelectCategory.class);
                    // The incident type is sent as "EV4" or "EV5" depending on the title. Any
                    // other title sends the request without an IncidentType extra.
                    if(getIntent().getExtras().getString("Title").equalsIgnoreCase(getString(R.string.undesiredeventEV4))) {
                        objIntent.putExtra("IncidentType", "EV4");
                    }
                    else if(getIntent().getExtras().getString("Title").equalsIgnoreCase(getString(R.string.dangerousactEV5))){
                        objIntent.putExtra("IncidentType", "EV5");
                    }

                    startActivityForResult(objIntent, 102);

                }
            return  true;
            }

            else{
                return  true;
            }
        }
    };
    /**
     * Created again on each category result and holds only the latest category text for the
     * spinner display.
     */
    private ArrayList<String> objCategory;

    /**
     * Provides this screen's layout through the BaseActivity hook.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_observe_safety_new;
    }
}
