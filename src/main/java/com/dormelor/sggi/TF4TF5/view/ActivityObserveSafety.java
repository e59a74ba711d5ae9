/*
 * Collects a safety observation (plant, function, subfunction, criticality, description, action,
 * an optional photo and a set of people to inform) and hands it to ActivitySafetyConfirmTag.
 * Plant, function and subfunction are picked in that order from SafetyDBHelper lists. Each pick
 * stores a code in a field, while the visible name goes into an EditText. A photo from the camera
 * or the gallery arrives in onActivityResult and is kept as a single in-memory bitmap in tagImage.
 * The people come back from ActivityLinkCommunicate under request code 101, and btn_Submit
 * forwards everything only when validateInput leaves errorMessage empty.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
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

import org.json.JSONException;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class ActivityObserveSafety extends BaseActivity {
    private TextView lbName, lbDate, lbTitle, lbSubmit;
    private EditText txtPlant, txtFunction, txtSubfunction;
    private EditText txtDescription;
    private EditText txtAction;
    int column_index;
    String selectedImagePath, imagePath;
    private ImageView imgAddLC, imgSuccess;
    private TextView lbLC;
    private RadioGroup radioCriticality;
    private RadioButton radioHigh, radioMedium, radioLow;
    private Typeface tf = null;
    private Intent intent = null;
    private static final int CAMERA_REQUEST = 1888;
    private static final int SELECT_PICTURE = 2;
    /**
     * Path of the file the camera writes into, stored with a "file:" prefix; it is static and
     * saved in the instance state so the capture result can still find the file if the activity is
     * recreated while the camera app is in front.
     */
    private static String mCurrentPhotoPath;
    ImageView imgActivity;
    String Image, Logo, logo;
    private Toolbar toolbar = null;
    private Uri fileUri;
    /**
     * Holds the chosen photo; every add in onActivityResult first removes index 0, so the list has
     * zero or one bitmap, and size 0 means no photo.
     */
    private ArrayList<Bitmap> tagImage = new ArrayList<Bitmap>();
    private LinearLayout loReview = null;
    private LinearLayout loLC;
    private Dialog objDialog = null;
    private Intent objIntent = null;
    private SafetyDBHelper objDB = null;
    /**
     * Shared by the three pickers: each click reassigns it right before showing its dialog, and
     * the selection callback reads it back by index, so it must still be the list on screen when a
     * choice is made.
     */
    private ArrayList<Dialog> objDialogs = null;

    /**
     * Codes of the chosen plant, function and subfunction; the EditTexts show only the names,
     * while these codes select the next picker's list and go into the submitted intent.
     */
    private String plant;
    private String function;
    private String subfunction = "";
    private String errorMessage = "";
    /**
     * Location and names of the people-to-inform selection, filled only from
     * ActivityLinkCommunicate's result and sent back to it when reopened so the earlier choice is
     * shown again; the codes start empty and the names start null.
     */
    private String lcPlantCode = "", lcPlant;
    private String lcFunctionCode = "", lcFunction;
    private String lcSubfunctionCode = "", lcSubfunction = "";
    private SharedPreferences sharedPreferences = null;
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        objDB = new SafetyDBHelper(this);
        if (savedInstanceState != null) {
            // Recreated (a rotation, or the process ended while the camera was open): the codes
            // behind the restored plant, function and subfunction texts, and the photo's path.
            plant = savedInstanceState.getString("plant");
            function = savedInstanceState.getString("function");
            subfunction = savedInstanceState.getString("subfunction", "");
            mCurrentPhotoPath = savedInstanceState.getString("PhotoPath", mCurrentPhotoPath);
        }
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // Loaded from the app's assets and applied to the labels, fields and buttons below and
        // passed to the picker dialogs.
        tf = Typeface.createFromAsset(getAssets(), "sans.ttf");

        // region Define Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        lbTitle = (TextView) findViewById(R.id.lbTitle);
        lbDate = (TextView) findViewById(R.id.lbDate);
        lbName = (TextView) findViewById(R.id.lbName);

        txtPlant = (EditText) findViewById(R.id.txtPlant);
        txtFunction = (EditText) findViewById(R.id.txtFunction);
        txtSubfunction = (EditText) findViewById(R.id.txtSubfunction);
        txtDescription = (EditText) findViewById(R.id.txtDescription);
        txtAction = (EditText) findViewById(R.id.txtAction);

        lbLC = (TextView) findViewById(R.id.lbLC);
        lbSubmit = (TextView) findViewById(R.id.lbSubmit);
        radioMedium = (RadioButton) findViewById(R.id.radioMedium);
        radioCriticality = (RadioGroup) findViewById(R.id.radioCriticality);
        radioHigh = (RadioButton) findViewById(R.id.radioHigh);
        radioMedium = (RadioButton) findViewById(R.id.radioMedium);
        radioLow = (RadioButton) findViewById(R.id.radioLow);
        imgAddLC = (ImageView) findViewById(R.id.imgAddLC);
        imgSuccess = (ImageView) findViewById(R.id.imgSuccess);

        loReview = (LinearLayout) findViewById(R.id.loReview);
        loLC = (LinearLayout) findViewById(R.id.layoutLC);

        // Setting Typeface
        lbTitle.setTypeface(tf);
        lbDate.setTypeface(tf);
        lbName.setTypeface(tf);
        txtPlant.setTypeface(tf);
        txtFunction.setTypeface(tf);
        txtSubfunction.setTypeface(tf);
        txtDescription.setTypeface(tf);
        txtAction.setTypeface(tf);

        lbLC.setTypeface(tf);
        lbSubmit.setTypeface(tf);
        radioHigh.setTypeface(tf);
        radioMedium.setTypeface(tf);
        radioLow.setTypeface(tf);

        lbTitle.setText(getIntent().getExtras().getString("Title"));

        // The title is compared case-insensitively against the two form names to pick the
        // description hint; any other title keeps the layout's hint, and validateInput later reads
        // this hint to decide whether a photo is required.
        if(getIntent().getExtras().getString("Title").equalsIgnoreCase("Near Miss Incident (TF4)")){
            txtDescription.setHint(getString(R.string.observation));
        } else if(getIntent().getExtras().getString("Title").equalsIgnoreCase("Unsafe Condition (TF5)")){
            txtDescription.setHint(getString(R.string.descriptionofunsafeconditions));
        }



        // Name of the logged-in user from the private "user" preferences; empty when the key is
        // absent.
        lbName.setText(sharedPreferences.getString("UserName", ""));
        lbDate.setText(getCurrentDate());

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            loReview.setBackgroundResource(R.drawable.selector_custom);
        }
        Drawable img = ContextCompat.getDrawable(this, R.drawable.ic_down);
        img.setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.SRC_IN);
        // endregion

        selectedUserSGID = new ArrayList<String>();
        selectedUserEmployeeID = new ArrayList<String>();
        selectedUserName = new ArrayList<String>();
        selectedUserFunction = new ArrayList<String>();
        scrollview = (ScrollView) findViewById(R.id.scrollviewobservsafety);
        // Every touch of the form checks the remaining session time and shows the logout popup
        // once it reaches zero; returning false lets the scroll view still handle the touch.
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                long remain = Utility.getExpiryTime(SharedPrefManager.getExpirationTime());
                if (remain <= 0) {
                    logoutPopup();
                }
                return false;
            }
        });
    }

// region Click Event


    /**
     * This click event function for opening
     * plant dialog pop up
     *
     * @param view this view instance
     */
    public void click_Plant(View view) {

        // Function and subfunction depend on the plant, so changing the plant clears all three
        // texts; the stored codes are replaced only when the user picks again.
        Utility.hideKeyboard(this);
        txtPlant.setText("");
        txtFunction.setText("");
        txtSubfunction.setText("");
        objDB = new SafetyDBHelper(this);
        objDialogs = objDB.getPlant();

        Utility utility = new Utility(new Utility.DialogResponse() {
            @Override
            public void didDialogSelected(String tag) throws JSONException {
                // The tag is the chosen row's index as a string, parsed back to look the entry up
                // in objDialogs.
                objDialog = objDialogs.get(Integer.parseInt(tag));
                txtPlant.setText(objDialog.getText());
                plant = objDialog.getCode();
            }
        });
        utility.showDialog(this, view, objDialogs, "Select plant", tf);
    }

    /**
     * This click event function for opening
     * function dialog pop up
     *
     * @param view this view instance
     */
    public void click_Function(View view) {
        Utility.hideKeyboard(this);

        // A new function would invalidate the subfunction, so its text is cleared even before the
        // plant check; the function text itself stays until a new choice is made.
        txtSubfunction.setText("");

        // The plant text, not the code, is tested; it is filled by the plant picker's callback, or
        // restored with the view's own saved state alongside the saved code.
        if (txtPlant.getText().length() == 0) {
            Utility.displayMessage(view, "Select Plant");
        } else {
            // objDB is created in onCreate; plant is kept across a recreation.
            objDialogs = objDB.getFunction(plant);

            Utility utility = new Utility(new Utility.DialogResponse() {
                @Override
                public void didDialogSelected(String tag) throws JSONException {
                    objDialog = objDialogs.get(Integer.parseInt(tag));
                    txtFunction.setText(objDialog.getText());
                    function = objDialog.getCode();
                }
            });
            utility.showDialog(this, view, objDialogs, "Select Function", tf);
        }
    }

    /**
     * This click event function for opening
     * sub functiondialog pop up
     *
     * @param view this view instance
     */
    public void click_SubFunction(View view) {

        Utility.hideKeyboard(this);

        // Each level needs the one above it: the subfunction list is read by the function code, so
        // both texts must be filled first.
        if (txtPlant.getText().length() == 0) {
            Utility.displayMessage(view, "Select Plant");
        } else if (txtFunction.getText().length() == 0) {
            Utility.displayMessage(view, "Select Function");
        } else {
            txtSubfunction.setText("");
            objDialogs = objDB.getSubFunction(function);


            Utility utility = new Utility(new Utility.DialogResponse() {
                @Override
                public void didDialogSelected(String tag) throws JSONException {
                    objDialog = objDialogs.get(Integer.parseInt(tag));
                    txtSubfunction.setText(objDialog.getText());
                    subfunction = objDialog.getCode();
                }
            });
            utility.showDialog(this, view, objDialogs, "Select SubFunction", tf);
        }
    }

    /**
     * This click event function for opening
     * Link and communicate screen
     *
     * @param view this view instance
     */
    public void click_Person(View view) {

        // Sends the current selection in so the linking screen can start from it; the answer
        // arrives in onActivityResult under the same request code 101.
        intent = new Intent(this, ActivityLinkCommunicate.class);
        intent.putExtra("LCPlantCode", lcPlantCode);
        intent.putExtra("LCFunctionCode", lcFunctionCode);
        intent.putExtra("LCSubFunctioncode", lcSubfunctionCode);
        intent.putExtra("LCPlant", lcPlant);
        intent.putExtra("LCFunction", lcFunction);
        intent.putExtra("LCSubFunction", lcSubfunction);
        intent.putStringArrayListExtra("LCPersonsSGID", selectedUserSGID);
        intent.putStringArrayListExtra("LCPersonsEmployeeID", selectedUserEmployeeID);
        intent.putStringArrayListExtra("LCPersonsUserName", selectedUserName);
        intent.putStringArrayListExtra("LCPersonsUserFunction", selectedUserFunction);
        startActivityForResult(intent, 101);
    }

// endregion

    private ScrollView scrollview;
    private ArrayList<String> selectedUserSGID;
    private ArrayList<String> selectedUserEmployeeID;
    private ArrayList<String> selectedUserName;
    private ArrayList<String> selectedUserFunction;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // This method writes only the three codes and the photo path; the field texts come back
        // through the views' saved state, while the photo bitmap and the people selection are not
        // saved here.
        super.onSaveInstanceState(outState);
        outState.putString("plant", plant);
        outState.putString("function", function);
        outState.putString("subfunction", subfunction);
        outState.putString("PhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected int getLayoutResourceId() {
        // Layout resource returned to BaseActivity through this override.
        return R.layout.activity_observe_safety;
    }

    /**
     * This function use for get current date
     *
     * @return this method returning date as String
     */
    private String getCurrentDate() {
        // Formats with the device's default locale; upper-casing turns the month abbreviation and
        // the am/pm marker into capitals, giving the pattern dd-MMM-yyyy hh:mm AM with the month
        // in capitals.
        return new SimpleDateFormat("dd-MMM-yyyy hh:mm a").format(new Date()).toUpperCase();
    }

    // region Image Capture Code

    /**
     * this click event is use to capture photo from camera or gallery
     *
     * @param view this view instance
     */
    public void click_Camera(View view) {

        try {

            // With no photo yet the chooser opens directly; once a photo is held the popup shows
            // it instead, and tapping the picture there reopens the chooser to replace it.
            if (tagImage.size() == 0) {
                addImage();
            } else {
                showImagePopup();
            }
        } catch (Exception e) {

            Log.e("CameraError", e.getLocalizedMessage());
        }
    }

    private android.app.Dialog openDialog = null;
    final Context context = this;

    private void addImage() {
        // The dialog is not cancelable, so the back key and outside taps do not close it; the key
        // listener returns false and leaves keys to default handling, so only the three buttons
        // dismiss it.
        openDialog = new android.app.Dialog(context);//Custom Dialog
        openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        openDialog.setCancelable(false);
        openDialog.setContentView(R.layout.customdialog_select_image);
        openDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {

                return false;
            }
        });
        com.google.android.material.floatingactionbutton.FloatingActionButton captureButton = (com.google.android.material.floatingactionbutton.FloatingActionButton)
                openDialog.findViewById(R.id.btnCapture);
        com.google.android.material.floatingactionbutton.FloatingActionButton galleryButton = (com.google.android.material.floatingactionbutton.FloatingActionButton)
                openDialog.findViewById(R.id.btnGallery);

        Button cancelButton = (Button)
                openDialog.findViewById(R.id.btnCancel);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cancelButton.setBackgroundResource(R.drawable.selector_custom);
        }
        cancelButton.setTypeface(tf);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser closes whether the camera starts or a permission request is shown
                // instead.
                openCamera();
                openDialog.dismiss();
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The gallery also needs both storage and camera permission, because
                // checkPermission tests them together; when either is missing, only the request is
                // made and the pick starts on a later tap.
                if (!checkPermission()) {
                    requestPermission();

                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, SELECT_PICTURE);
                }
                openDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog.dismiss();
            }
        });
        openDialog.show();
    }

    /**
     * True only when both WRITE_EXTERNAL_STORAGE and CAMERA are granted; if either is missing,
     * callers go to requestPermission, which asks for the two together.
     */
    private boolean checkPermission() {
        int storagePermission = ContextCompat.checkSelfPermission(ActivityObserveSafety.this, WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(ActivityObserveSafety.this, CAMERA);
        return storagePermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * This  function use to open camera
     */
    private void openCamera() {

        // When either permission is missing, only the request is made; the capture starts on a
        // later tap.
        if (!checkPermission()) {
            requestPermission();

        } else {
            // The camera app writes the full-size picture into the file behind EXTRA_OUTPUT;
            // getOutputMediaFile also records that file's path in mCurrentPhotoPath, which the
            // result handler reads because the returned data may carry no image.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // create a file to save the image
            fileUri = getOutputMediaFileUri();
            // set the image file name
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // start the image capture Intent
            startActivityForResult(intent, CAMERA_REQUEST);
        }
    }

    /**
     * Wraps the new file in a content URI so the camera app may write to it; the authority string
     * must match a FileProvider declared for this app whose paths cover the Anomaly folder.
     */
    public Uri getOutputMediaFileUri() {
        return FileProvider.getUriForFile(
                this,
                "com.dormelor.sggi.TF4TF5.provider",
                getOutputMediaFile());

    }

    /**
     * Create a File for saving an image
     */
    private static File getOutputMediaFile() {
        // The folder sits one level under the external storage root, so mkdir only has to create
        // this last directory.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Anomaly");
        if (!mediaStorageDir.exists()) {

            mediaStorageDir.mkdir();
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        // Names follow the pattern IMG_yyyyMMdd_HHmmss.jpg, so file names change once per second.
        String mImageName = "IMG_" + timeStamp + ".jpg";
        mediaFile = new File(mediaStorageDir.getAbsolutePath() + File.separator + mImageName);

        // The "file:" scheme lets onActivityResult run Uri.parse and getPath to recover the plain
        // absolute path.
        mCurrentPhotoPath = "file:" + mediaFile.getAbsolutePath();
        return mediaFile;
    }

    private void requestPermission() {

        // Asked again after a denial too (when a rationale is due); the system itself stays
        // silent once the user has chosen not to be asked again.
        ActivityCompat.requestPermissions(this, new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The three independent checks each match one request code: 101 from click_Person,
        // CAMERA_REQUEST (1888) from openCamera and SELECT_PICTURE (2) from the gallery button.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            lcPlantCode = data.getStringExtra("LCPlantCode");
            lcFunctionCode = data.getStringExtra("LCFunctionCode");
            lcSubfunctionCode = data.getStringExtra("LCSubFunctionCode");
            lcPlant = data.getStringExtra("LCPlant");
            lcFunction = data.getStringExtra("LCFunction");
            lcSubfunction = data.getStringExtra("LCSubFunction");
            selectedUserSGID = data.getStringArrayListExtra("LCPersonsSGID");
            selectedUserEmployeeID = data.getStringArrayListExtra("LCPersonsEmployeeID");
            selectedUserName = data.getStringArrayListExtra("LCPersonsUserName");
            selectedUserFunction = data.getStringArrayListExtra("LCPersonsUserFunction");

            // Swaps the add icon for a success icon to show that a selection is held.
            imgAddLC.setVisibility(View.GONE);
            imgSuccess.setVisibility(View.VISIBLE);

        }

        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {

            // The capture is read from mCurrentPhotoPath rather than from data, because with
            // EXTRA_OUTPUT the returned intent may be null.
            Uri image = Uri.parse(mCurrentPhotoPath);

            Bitmap imageBitmap = ImageUtils.getInstance().getCompressedBitmap(image.getPath());

            // Removing first keeps at most one photo, so a new capture replaces the old one.
            if (tagImage.size() > 0) {
                tagImage.remove(0);
            }

            tagImage.add(imageBitmap);
            // Once the bitmap is in memory, the capture files in the Anomaly folder are deleted,
            // and then the popup shows the new photo.
            deleteImageFolder();
            showImagePopup();
        }

        if (resultCode == RESULT_OK) {
            // getPath both returns the path and stores it in imagePath, which the next lines read.
            if (requestCode == SELECT_PICTURE) {
                // Get the url from data
                Uri selectedImageUri = data.getData();
                // Get the path from the Uri
                selectedImagePath = getPath(selectedImageUri);
                byte[] b = imagePath.getBytes();

                Bitmap imageBitmap = ImageUtils.getInstance().getCompressedBitmap(imagePath);
                if (tagImage.size() > 0) {
                    tagImage.remove(0);
                }

                tagImage.add(imageBitmap);

                deleteImageFolder();
                showImagePopup();

            }

        }
    }

    /**
     * This  function use to get path of image
     *
     * @param uri this uri of image
     * @return this method return the path of image
     */
    public String getPath(Uri uri) {

        // Reads the media store's DATA column for the picked item; moveToFirst positions the
        // cursor on the row the URI names.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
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
     * This  function shows the tagged image in a popup
     */
    private void showImagePopup() {

        // Shows the held bitmap, if any; Done only closes the popup, while tapping the picture
        // closes it and reopens the chooser so the photo can be replaced.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_anomaly_observe, null);
        ImageView objImgAnomaly = (ImageView) view.findViewById(R.id.imgAnomaly);
        Button btnDone = (Button) view.findViewById(R.id.btnDone);

        if (tagImage.size() > 0) {
            objImgAnomaly.setImageBitmap(tagImage.get(0));
        }

        alertDialog.setView(view);

        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                alertDialog.dismiss();

            }
        });
        objImgAnomaly.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                alertDialog.dismiss();
                addImage();
            }
        });
        alertDialog.show();
    }


    /**
     * this function use to delete anamoly images
     * stored in gallary
     */
    private void deleteImageFolder() {

        try {

            // This is the same Anomaly folder that getOutputMediaFile writes into; only plain
            // files are deleted, so subfolders and the folder itself stay.
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Anomaly");

            // listFiles returns null when the folder does not exist, and the resulting exception
            // is caught and ignored, so a missing folder simply leaves nothing to delete.
            for (File file : dir.listFiles()) {
                if (file.isFile())
                    file.delete();
            }
        } catch (Exception e) {

        }
    }


// endregion

    /**
     * This  function use encode a image into string
     *
     * @param image bitmap of image
     * @return this method returns the string
     */
    private String encodeImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 30 of 100 keeps the string for the intent extra small; Base64.DEFAULT wraps the
        // output with line breaks.
        image.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    private void validateInput() {

        // Reset so that a message from an earlier attempt does not block a later one.
        errorMessage = "";

        // A photo is required only for the form whose description hint equals this text, which
        // ties the check to the hint set in onCreate.
        if (txtDescription.getHint().toString().equalsIgnoreCase("Description of Unsafe Condition")) {

            // This message survives only when every field below is filled, because any failing
            // field check overwrites it, so empty fields are reported before a missing photo.
            if (tagImage.size() == 0) {
                errorMessage = "Capture image";
            }
        }

        // Checks run top to bottom and stop at the first empty one, so one message is shown at a
        // time, in the order plant, function, subfunction, criticality, description, action.
        if (txtPlant.getText().toString().length() == 0) {

            errorMessage = "Select Plant";
        } else if (txtFunction.getText().toString().length() == 0) {

            errorMessage = "Select Function";
        } else if (txtSubfunction.getText().toString().length() == 0) {

            errorMessage = "Select Subfunction";
        } else if (radioCriticality.getCheckedRadioButtonId() == -1) {

            errorMessage = "Select Criticality";
        } else if (txtDescription.getText().length() == 0) {

            errorMessage = "Enter Description";
        } else if (txtAction.getText().length() == 0) {

            errorMessage = getString(R.string.enteraction);
        }
    }


    /**
     * This click event function for
     * submit the data for observe safety
     * after validating the input data
     *
     * @param view this view instance
     */
    public void btn_Submit(View view) {

        validateInput();

        // An empty errorMessage means every check passed.
        if (errorMessage.length() > 0) {
            Utility.displayMessage(view, errorMessage);
        } else {
            objIntent = new Intent(this, ActivitySafetyConfirmTag.class);

            objIntent.putExtra("Title", getIntent().getExtras().getString("Title"));
            objIntent.putExtra("PlantCode", plant);
            objIntent.putExtra("FunctionCode", function);
            objIntent.putExtra("SubfunctionCode", subfunction);
            // validateInput has made sure a button is checked, so the lookup finds one, and that
            // button's visible label is sent as the criticality.
            objIntent.putExtra("Criticality", ((RadioButton) findViewById(radioCriticality.getCheckedRadioButtonId())).getText().toString());
            // HasImage is "Y" with a Base64 JPEG in TaggedImage, or both extras are empty strings
            // when no photo is held.
            if(tagImage.size() == 0){
                objIntent.putExtra("TaggedImage", "");
                objIntent.putExtra("HasImage", "");
            } else {
                objIntent.putExtra("TaggedImage", encodeImage(tagImage.get(0)));
                objIntent.putExtra("HasImage", "Y");
            }
            // Display names travel with the codes, and DescriptionHint carries the hint that also
            // tells the two forms apart in this screen.
            objIntent.putExtra("Plant", txtPlant.getText().toString());
            objIntent.putExtra("Function", txtFunction.getText().toString());
            objIntent.putExtra("Subfunction", txtSubfunction.getText().toString());
            objIntent.putExtra("DescriptionHint", txtDescription.getHint().toString());
            objIntent.putExtra("Description", txtDescription.getText().toString());
            objIntent.putExtra("Action", txtAction.getText().toString());

            // The people-to-inform selection is passed on unchanged; if the linking screen never
            // returned OK, the codes are empty, the names null and the lists empty.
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
        }
    }

}
