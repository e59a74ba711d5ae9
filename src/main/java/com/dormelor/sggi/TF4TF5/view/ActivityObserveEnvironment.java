/*
 * Collects one environment observation: a title, plant, function and subfunction picked from lists
 * loaded through SafetyDBHelper, a category and linked persons returned by two child activities, a
 * criticality, a description and at most one photo. Each picker stores the chosen row's code in a
 * field, and the next list is loaded for that code, so plant must be picked before function and
 * function before subfunction. Results from the category screen, the person screen, the camera and
 * the gallery all come back through onActivityResult, which fills the fields or replaces the
 * single image in tagImage. On submit, a session-expiry check and validateInput run first, and
 * then every value, with the photo as Base64 JPEG, is passed to ActivityEnvironmentConfirmTag.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.Manifest;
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/**
 * Holds the form state between the pickers, the child activities and the camera returns; only
 * plant, function, subfunction and the photo path are written to the saved state and read back in
 * onCreate.
 */
public class ActivityObserveEnvironment extends BaseActivity {

    /**
     * Loaded from assets in onCreate and applied to the labels, fields, radio buttons and the
     * cancel button of the image dialog; it is also passed to Utility.showDialog for the pickers.
     */
    private Typeface tf = null;
    private Intent intent = null;
    private TextView lbTitle, lbDate, lbName = null;
    private EditText txtTitle, txtPlant, txtFunction, txtSubfunction, txtCategory, txtDescription = null;
    private RadioGroup radioCriticality = null;
    private RadioButton radioHigh, radioMedium, radioLow = null;
    private TextView lbSubmit = null;
    private Toolbar toolbar = null;
    /**
     * Holds at most one photo: each camera or gallery result removes index 0 before adding, and
     * only index 0 is shown and submitted.
     */
    private ArrayList<Bitmap> tagImage = new ArrayList<>();
    private LinearLayout loReview = null;
    private Dialog objDialog = null;
    private Intent objIntent = null;
    private SafetyDBHelper objDB = null;
    private ArrayList<Dialog> objDialogs = null;
    private ImageView imgAddLC = null;
    private ImageView imgSuccess = null;
    /**
     * Codes from Dialog.getCode, not display texts; plant filters the function list, function
     * filters the subfunction list, and all three are sent as the *Code extras on submit.
     */
    private String function, plant;
    private String subfunction = "";
    private String errorMessage = "";
    /**
     * Filled from a request-101 result of ActivityLinkCommunicate and handed back to it on every
     * later click_Person.
     */
    private String lcPlantCode = "";
    private String lcFunctionCode = "";
    private String lcSubfunctionCode = "";
    /**
     * Only lcSubfunction gets the empty string here; lcPlant and lcFunction start as null and are
     * sent as null extras until a 101 result replaces them.
     */
    private String lcPlant, lcFunction, lcSubfunction = "";
    /**
     * Set from the "OtherCategory" extra of a 102 result and forwarded unchanged on submit.
     */
    private String otherCategory = "";
    private SharedPreferences sharedPreferences = null;
    /**
     * Used for the combined camera and storage permission request; onRequestPermissionsResult only
     * looks at results carrying this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * The request codes 101, 102, CAMERA_REQUEST and SELECT_PICTURE all differ, so at most one
     * onActivityResult branch matches a result.
     */
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Four lists that start empty in onCreate and are each replaced wholesale by the list in a 101
     * result.
     */
    private ArrayList<String> selectedUserSGID = null;
    private ArrayList<String> selectedUserEmployeeID = null;
    private ArrayList<String> selectedUserName = null;
    private ArrayList<String> selectedUserFunction = null;
    /**
     * The image-source dialog built by addImage; kept in a field so its button listeners can
     * dismiss it.
     */
    private android.app.Dialog openDialog = null;
    /**
     * Static so the static getOutputMediaFile can set it; holds a "file:" URI string of the
     * pending camera output, read back when CAMERA_REQUEST returns and saved across recreation.
     */
    private static String mCurrentPhotoPath;
    private Uri fileUri;
    final Context context = this;
    private static final int SELECT_PICTURE = 2;
    /**
     * getPath sets imagePath as a side effect, and the gallery branch decodes from imagePath;
     * selectedImagePath receives the same returned value.
     */
    String selectedImagePath;
    String imagePath;
    int column_index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "user" preferences supply the UserName shown in lbName, or an empty label if none is
        // stored.
        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        objDB = new SafetyDBHelper(ActivityObserveEnvironment.this);
        if (savedInstanceState != null) {
            // Recreated (a rotation, or the process ended while the camera was open): the codes
            // behind the restored plant, function and subfunction texts, and the photo's path.
            plant = savedInstanceState.getString("plant");
            function = savedInstanceState.getString("function");
            subfunction = savedInstanceState.getString("subfunction", "");
            mCurrentPhotoPath = savedInstanceState.getString("PhotoPath", mCurrentPhotoPath);
        }

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // createFromAsset throws if sans.ttf is missing from the assets, which would stop onCreate
        // here.
        tf = Typeface.createFromAsset(getAssets(), "sans.ttf");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // The back arrow finishes the screen with the reverse slide of the one used on entry.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        lbTitle = (TextView) findViewById(R.id.lbTitle);
        lbDate = (TextView) findViewById(R.id.lbDate);
        lbName = (TextView) findViewById(R.id.lbName);
        txtTitle = (EditText) findViewById(R.id.txtTitle);
        txtPlant = (EditText) findViewById(R.id.txtPlant);
        txtFunction = (EditText) findViewById(R.id.txtFunction);
        txtSubfunction = (EditText) findViewById(R.id.txtSubfunction);
        txtCategory = (EditText) findViewById(R.id.txtCategory);
        txtDescription = (EditText) findViewById(R.id.txtDescription);
        lbSubmit = (TextView) findViewById(R.id.lbSubmit);
        radioMedium = (RadioButton) findViewById(R.id.radioMedium);
        radioCriticality = (RadioGroup) findViewById(R.id.radioCriticality);
        radioHigh = (RadioButton) findViewById(R.id.radioHigh);
        radioMedium = (RadioButton) findViewById(R.id.radioMedium);
        radioLow = (RadioButton) findViewById(R.id.radioLow);
        imgAddLC = (ImageView) findViewById(R.id.imgAddLC);
        imgSuccess = (ImageView) findViewById(R.id.imgSuccess);
        loReview = (LinearLayout) findViewById(R.id.loReview);
        lbTitle.setTypeface(tf);
        lbDate.setTypeface(tf);
        lbName.setTypeface(tf);
        txtTitle.setTypeface(tf);
        txtPlant.setTypeface(tf);
        txtFunction.setTypeface(tf);
        txtSubfunction.setTypeface(tf);
        txtCategory.setTypeface(tf);
        txtDescription.setTypeface(tf);
        lbSubmit.setTypeface(tf);
        radioHigh.setTypeface(tf);
        radioMedium.setTypeface(tf);
        radioLow.setTypeface(tf);
        // The launching intent must carry a "Title" extra: it is read here, again in
        // click_Category and in btn_Submit, and forwarded unchanged on submit.
        lbTitle.setText(getIntent().getExtras().getString("Title"));

        // The title, ignoring case, picks the description hint, which btn_Submit later sends as
        // DescriptionHint; a title matching neither case keeps the layout's hint.
        if (getIntent().getExtras().getString("Title").equalsIgnoreCase("Undesired Event (EV4)")) {
            txtDescription.setHint(getString(R.string.descriptionofundesiredevent));
        } else if (getIntent().getExtras().getString("Title").equalsIgnoreCase(getString(R.string.dangerousactEV5))) {
            txtDescription.setHint(getString(R.string.descriptionofdangerousactcondiions));
        }
        lbName.setText(sharedPreferences.getString("UserName", ""));
        lbDate.setText(getCurrentDate());

        // The selector background is only applied on API 21 and above; older devices keep the
        // layout's background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loReview.setBackgroundResource(R.drawable.selector_custom);
        }

        Drawable myIcon = ContextCompat.getDrawable(this, R.drawable.ic_down);
        myIcon.setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.SRC_IN);
        // Created empty so click_Person can put them as extras before any person result has
        // arrived.
        selectedUserSGID = new ArrayList<>();
        selectedUserEmployeeID = new ArrayList<>();
        selectedUserName = new ArrayList<>();
        selectedUserFunction = new ArrayList<>();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("plant", plant);
        outState.putString("function", function);
        outState.putString("subfunction", subfunction);
        outState.putString("PhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_observe_environment;
    }

    /**
     * Method to action onClick event
     */
    public void click_Plant(View view) {
        Utility.hideKeyboard(this);
        txtPlant.setText("");
        txtFunction.setText("");
        txtSubfunction.setText("");
        // objDB is also created in onCreate, for click_Function and click_SubFunction after a
        // recreation.
        objDB = new SafetyDBHelper(ActivityObserveEnvironment.this);
        objDialogs = objDB.getPlant();
        Utility utility = new Utility(new Utility.DialogResponse() {
            @Override
            public void didDialogSelected(String item) throws JSONException {

                // item is the chosen row's position as a decimal string, parsed as an index into
                // objDialogs; for example "2" selects the third row, and its text is shown while
                // its code goes to plant.
                objDialog = objDialogs.get(Integer.parseInt(item));
                txtPlant.setText(objDialog.getText());
                plant = objDialog.getCode();
            }
        });
        Utility.showDialog(ActivityObserveEnvironment.this, view, objDialogs, "Select plant", tf);
    }

    /**
     * Clears the subfunction text before the plant check, so a tap without a plant still empties
     * it; txtFunction itself is only overwritten when a new row is chosen.
     */
    public void click_Function(View view) {
        Utility.hideKeyboard(this);
        txtSubfunction.setText("");
        if (txtPlant.getText().length() == 0) {
            Utility.displayMessage(view, "Select Plant");
        } else {
            // Uses the code stored by click_Plant's callback, or the one restored from saved state
            // after recreation.
            objDialogs = objDB.getFunction(plant);
            Utility utility = new Utility(new Utility.DialogResponse() {
                @Override
                public void didDialogSelected(String item) throws JSONException {

                    objDialog = objDialogs.get(Integer.parseInt(item));
                    txtFunction.setText(objDialog.getText());
                    function = objDialog.getCode();
                }
            });
            Utility.showDialog(ActivityObserveEnvironment.this, view, objDialogs, "Select Function", tf);
        }
    }

    /**
     * Needs both plant and function texts; the checks run in that order, so with neither set only
     * "Select Plant" is shown.
     */
    public void click_SubFunction(View view) {
        Utility.hideKeyboard(this);
        if (txtPlant.getText().length() == 0) {
            Utility.displayMessage(view, "Select Plant");
        } else if (txtFunction.getText().length() == 0) {
            Utility.displayMessage(view, "Select Function");
        } else {
            txtSubfunction.setText("");
            // Loads the subfunctions for the function code stored by click_Function's callback.
            objDialogs = objDB.getSubFunction(function);
            Utility utility = new Utility(new Utility.DialogResponse() {
                @Override
                public void didDialogSelected(String item) throws JSONException {

                    objDialog = objDialogs.get(Integer.parseInt(item));
                    txtSubfunction.setText(objDialog.getText());
                    subfunction = objDialog.getCode();
                }
            });
            Utility.showDialog(ActivityObserveEnvironment.this, view, objDialogs, "Select SubFunction", tf);
        }
    }

    /**
     * Empties the category before launching the picker, and a 102 result only refills it on
     * RESULT_OK, so cancelling the picker leaves the category empty.
     */
    public void click_Category(View view) {
        txtCategory.setText("");
        objIntent = new Intent(ActivityObserveEnvironment.this, ActivitySelectCategory.class);
        // The title maps to IncidentType EV4 or EV5; a title matching neither string launches the
        // picker with no IncidentType extra.
        if (getIntent().getExtras().getString("Title").equalsIgnoreCase(getString(R.string.undesiredeventEV4))) {
            objIntent.putExtra("IncidentType", "EV4");
        } else if (getIntent().getExtras().getString("Title").equalsIgnoreCase(getString(R.string.dangerousactEV5))) {
            objIntent.putExtra("IncidentType", "EV5");
        }
        startActivityForResult(objIntent, 102);
    }

    /**
     * Method to action onClick event
     */
    public void click_Person(View view) {
        intent = new Intent(ActivityObserveEnvironment.this, ActivityLinkCommunicate.class);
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

    /**
     * Pattern gives day, abbreviated month, year and a 12-hour time with AM/PM in the default
     * locale; toUpperCase turns the month abbreviation into capitals.
     */
    private String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
        return sdf.format(new Date()).toUpperCase();
    }

    /**
     * With no photo yet the source chooser opens; with one, the preview opens, and tapping the
     * image there reopens the chooser to replace it. Any exception is only logged under
     * CameraError.
     */
    public void click_Camera(View view) {
        try {
            if (tagImage.size() == 0) {
                addImage();
            } else {
                showImagePopup();
            }

        } catch (Exception e) {
            Log.e("CameraError", e.getLocalizedMessage());
        }
    }

    /**
     * setCancelable(false) means back and outside taps do not close the dialog; the key listener
     * returns false, leaving keys to default handling, so only the three buttons dismiss it.
     */
    private void addImage() {
        openDialog = new android.app.Dialog(context);
        openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        openDialog.setCancelable(false);
        openDialog.setContentView(R.layout.customdialog_select_image);
        openDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });

        FloatingActionButton btnCapture = (FloatingActionButton) openDialog.findViewById(R.id.btnCapture);
        FloatingActionButton btnGallery = (FloatingActionButton) openDialog.findViewById(R.id.btnGallery);
        Button btnCancel = (Button) openDialog.findViewById(R.id.btnCancel);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnCancel.setBackgroundResource(R.drawable.selector_custom);
        }
        btnCancel.setTypeface(tf);

        // openCamera runs before dismiss; when permissions are missing it only asks for them, and
        // the user must tap capture again after granting.
        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCamera();
                openDialog.dismiss();
            }
        });

        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The gallery pick is gated by the same camera and storage check as capture;
               // without both, it only asks for permissions and the dialog still closes.
               if (checkPermission()) {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, SELECT_PICTURE);
                } else {
                   requestPermission();
                }
                openDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog.dismiss();
            }
        });
        openDialog.show();
    }

    /**
     * True only when both the storage write permission and the camera permission are granted; one
     * of them alone gives false.
     */
    private boolean checkPermission() {
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        return storagePermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Method to take picture from camera
     */
    private void openCamera() {
       // EXTRA_OUTPUT makes the camera write the full image to the new file instead of returning a
       // thumbnail in the result data.
       if (checkPermission()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            fileUri = getOutputMediaFileUri(); // create a file to save the image
           intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
            startActivityForResult(intent, CAMERA_REQUEST);// start the image capture Intent
       } else {
           requestPermission();
       }


    }

    public Uri getOutputMediaFileUri() {
        // FileProvider.getUriForFile needs this authority to match the provider declared in the
        // app's manifest, and the file's folder to be covered by its path configuration, or it
        // throws IllegalArgumentException.
        return FileProvider.getUriForFile(this, "com.dormelor.sggi.TF4TF5.provider", getOutputMediaFile());
    }

    /**
     * Creates the "Anomaly" folder in the external storage root if needed and names the file by
     * the current second, as IMG_yyyyMMdd_HHmmss.jpg, so two captures within one second get the
     * same name.
     */
    private static File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Anomaly");

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        String timeStamp = new SimpleDateFormat(
                "yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        String mImageName = "IMG_" + timeStamp + ".jpg";
        mediaFile = new File(mediaStorageDir.getAbsolutePath() + File.separator + mImageName);
        // The "file:" prefix lets Uri.parse(mCurrentPhotoPath).getPath() in onActivityResult
        // recover the plain absolute path.
        mCurrentPhotoPath = "file:" + mediaFile.getAbsolutePath();
        return mediaFile;
    }

    private void requestPermission() {
        // Asked again after a denial too (when a rationale is due); the system itself stays
        // silent once the user has chosen not to be asked again.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0) {
                boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            }
        }
    }

    /**
     * Each branch checks its request code and RESULT_OK, so cancelled results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 102 && resultCode == RESULT_OK) {
            txtCategory.setText(data.getStringExtra("Category"));
            otherCategory = data.getStringExtra("OtherCategory");
        }

        // Replaces the saved link values and person lists with the returned ones, and swaps the
        // add icon for the success icon.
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
            imgAddLC.setVisibility(View.GONE);
            imgSuccess.setVisibility(View.VISIBLE);
        }
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            // The camera wrote into the file whose path was recorded when the output URI was made;
            // getCompressedBitmap is given that plain file path.
            Uri photoUri = Uri.parse(mCurrentPhotoPath);
            Bitmap imageBitmap = ImageUtils.getInstance().getCompressedBitmap(photoUri.getPath());
            // Drops the earlier photo so tagImage keeps one image, the newest.
            if (tagImage.size() > 0) {
                tagImage.remove(0);
            }
            tagImage.add(imageBitmap);
            // The folder's files are deleted after decoding, so the bitmap in tagImage is the only
            // copy left of the photo.
            deleteImageFolder();
            showImagePopup();
        }

        if (resultCode == RESULT_OK && requestCode == SELECT_PICTURE) {
            // getPath sets imagePath, which the next lines read; the bitmap is decoded from that
            // path or from its cache copy.
            Uri selectedImageUri = data.getData();
            selectedImagePath = getPath(selectedImageUri);
            byte[] byte_arr = new byte[100];
            byte_arr = imagePath.getBytes();
            Bitmap imageBitmap = ImageUtils.getInstance().getCompressedBitmap(imagePath);

            if (tagImage.size() > 0) {
                tagImage.remove(0);
            }
            tagImage.add(imageBitmap);
            deleteImageFolder();
            showImagePopup();


        }
    }

    /**
     * Queries the media store for the DATA column of the picked item and reads it from the first
     * row; the cursor is closed before the cache fallback runs.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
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
     * Method to show the tagged picture
     */
    private void showImagePopup() {
        // A new dialog is built on each call and shows tagImage[0] if there is one; Done only
        // closes it, while tapping the image closes it and opens the source chooser.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.layout_anomaly_observe, null);
        ImageView imageView = (ImageView) dialogLayout.findViewById(R.id.imgAnomaly);
        Button btnDone = (Button) dialogLayout.findViewById(R.id.btnDone);
        if (tagImage.size() > 0) {
            imageView.setImageBitmap(tagImage.get(0));
        }
        alertDialog.setView(dialogLayout);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                addImage();
            }
        });
        alertDialog.show();
    }

    /**
     * Method to delete image in the folder
     */
    private void deleteImageFolder() {
        try {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Anomaly");
            File[] children = dir.listFiles();
            for (File file : children) {
                if (file.isFile()) {
                    new File(file.getAbsolutePath()).delete();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Compresses at JPEG quality 30; Base64.DEFAULT inserts line breaks every 76 characters in the
     * encoded text.
     */
    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        byte[] bitmapData = baos.toByteArray();
        return Base64.encodeToString(bitmapData, Base64.DEFAULT);
    }

    /**
     * Checks the fields in form order and keeps only the first failure; an empty errorMessage
     * means valid. For example, with the title filled but no plant, only the select_plant message
     * is set, even if later fields are also empty.
     */
    private void validateInput() {
        errorMessage = "";
        if (txtTitle.getText().toString().length() == 0) {
            errorMessage = getString(R.string.entertitle);
        } else if (txtPlant.getText().toString().length() == 0) {
            errorMessage = getString(R.string.select_plant);
        } else if (txtFunction.getText().toString().length() == 0) {
            errorMessage = getString(R.string.SelectFunction);
        } else if (txtSubfunction.getText().toString().length() == 0) {
            errorMessage = getString(R.string.SelectSubFunction);
        } else if (txtCategory.getText().toString().length() == 0) {
            errorMessage = getString(R.string.entercategory);
        } else if (radioCriticality.getCheckedRadioButtonId() == -1) {
            errorMessage = getString(R.string.selectcriticality);
        } else if (txtDescription.getText().length() == 0) {
            errorMessage = getString(R.string.enterdescription);
        }
    }

    /**
     * Method to action onClick event
     */
    public void btn_Submit(View view) {
        if (Utility.getExpiryTime(SharedPrefManager.getExpirationTime()) <= 0) {
            logoutPopup();
        } else {
            validateInput();
            if (errorMessage.length() > 0) {
                Utility.displayMessage(view, errorMessage);
            } else {
                objIntent = new Intent(ActivityObserveEnvironment.this, ActivityEnvironmentConfirmTag.class);
                objIntent.putExtra("Title", getIntent().getExtras().getString("Title"));
                // Both the codes and the display texts of plant, function and subfunction are
                // sent, under separate keys.
                objIntent.putExtra("PlantCode", plant);
                objIntent.putExtra("FunctionCode", function);
                objIntent.putExtra("SubfunctionCode", subfunction);
                // validateInput has already ensured a checked button, so findViewById finds it,
                // and its visible label is sent as the criticality.
                objIntent.putExtra("Criticality", ((RadioButton) findViewById(radioCriticality.getCheckedRadioButtonId())).getText().toString());
                // With no photo both TaggedImage and HasImage are empty strings; otherwise
                // HasImage is "Y" and TaggedImage holds the Base64 JPEG of tagImage[0].
                if (tagImage.size() == 0) {
                    objIntent.putExtra("TaggedImage", "");
                    objIntent.putExtra("HasImage", "");
                } else {
                    objIntent.putExtra("TaggedImage", encodeImage(tagImage.get(0)));
                    objIntent.putExtra("HasImage", "Y");
                }
                objIntent.putExtra("IncidentTitle", txtTitle.getText().toString());
                objIntent.putExtra("Plant", txtPlant.getText().toString());
                objIntent.putExtra("Function", txtFunction.getText().toString());
                objIntent.putExtra("Subfunction", txtSubfunction.getText().toString());
                objIntent.putExtra("Category", txtCategory.getText().toString());
                objIntent.putExtra("OtherCategory", otherCategory);
                objIntent.putExtra("DescriptionHint", txtDescription.getHint().toString());
                objIntent.putExtra("Description", txtDescription.getText().toString());
                startActivity(objIntent);
            }
        }
    }
}
