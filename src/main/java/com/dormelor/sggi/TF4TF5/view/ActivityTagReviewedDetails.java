/*
 * Shows one tag's details fetched from the server and lets the user attach one closing photo and a
 * countermeasure text before sending the tag on. onCreate reads the TagNumber extra, and
 * GetReviewedTagDetails fills the labels and criticality buttons from the first TagDetails entry
 * of the reply. The tag's own image is fetched on demand by GetTaggedImages and shown read-only.
 * The closing photo comes from the camera or gallery through addImage, arrives in onActivityResult
 * and is kept as the single entry of closedImage. click_Submit checks that the photo and text
 * exist and asks for confirmation, then SubmitDetails posts both and returns to the dashboard on
 * success; the JSON fields are reused by every request, and the camera file path waits in a static
 * field between launch and result.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpAsyncTask;
import com.dormelor.sggi.TF4TF5.misc.Helper.ImageUtils;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is the views bound in onCreate plus the tag data and images held in the fields
 * below; the layout comes from getLayoutResourceId.
 */
public class ActivityTagReviewedDetails extends BaseActivity implements
        AdapterView.OnItemSelectedListener {

    /**
     * Request body, rebuilt by each of the three server calls just before it starts, so only the
     * latest call's body is held.
     */
    private JSONObject objJsonInput = null;
    /**
     * Parsed reply of the most recent response; every callback overwrites this and the array
     * below, and only element 0 of the array is read.
     */
    private JSONObject objJsonData = null;
    private JSONArray objJsonArray = null;
    private SharedPreferences sharedPreferences = null;
    private ImageView back, imgTagType;
    private TextView lbHeaderTitle, lbTagType, lbLocation, lbWorkcenter, lbMachine,
            lbShift, lbAnomaly, lbTaggedObservation, lbTaggedBy, lbTaggedDate,
            lbReviewedBy, lbReviewedDate;
    private EditText txtObservation;
    private LinearLayout layoutCriticality;
    /**
     * Criticality buttons are only recoloured or hidden by this class; no click handlers are set
     * on them here.
     */
    private Button btnHigh, btnMedium, btnLow, btnA, btnB, btnC, btnD;
    private Intent objIntent = null;
    /**
     * Tag's own image, decoded by GetTaggedImages and shown by mode "I" popups; null until it is
     * first fetched.
     */
    private Bitmap taggedImage = null;
    /**
     * Holds at most one closing photo: each new photo removes element 0 before adding, and submit
     * sends element 0.
     */
    private ArrayList<Bitmap> closedImage = new ArrayList<Bitmap>();
    /**
     * errorMessage is set by validateInput; an empty string means the input is complete.
     */
    private String tagNumber = null, errorMessage = "";
    /**
     * The camera and gallery codes must differ so onActivityResult can tell the two results apart.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST = 1888, SELECT_PICTURE = 2;
    /**
     * Static so the path set when the camera is launched is still there when the result arrives;
     * it is also kept with the screen's state for when the process has ended meanwhile.
     */
    private static String mCurrentPhotoPath;
    /**
     * Content URI handed to the camera as its output target; the result is read back through
     * mCurrentPhotoPath, not through this field.
     */
    private Uri fileUri;
    /**
     * Picker dialog built by addImage; each of its button handlers dismisses it.
     */
    private Dialog openDialog = null;
    /**
     * Same object as this, kept so the anonymous listeners can build dialogs with it.
     */
    final Context context = this;
    private TextView lbImageNotes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the pending camera path; the current static value is the fallback when the
            // key is absent.
            mCurrentPhotoPath = savedInstanceState.getString("PhotoPath", mCurrentPhotoPath);
        }

        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        back = (ImageView) findViewById(R.id.back_arrow);
        lbHeaderTitle = (TextView) findViewById(R.id.headertitle);
        imgTagType = (ImageView) findViewById(R.id.imageView2);
        lbTagType = (TextView) findViewById(R.id.txtTagType);
        lbLocation = (TextView) findViewById(R.id.location);
        lbWorkcenter = (TextView) findViewById(R.id.workcenter);
        lbMachine = (TextView) findViewById(R.id.product);
        lbShift = (TextView) findViewById(R.id.shift_textview);
        lbAnomaly = (TextView) findViewById(R.id.observation_title_text);
        lbTaggedObservation = (TextView) findViewById(R.id.observation_text);
        lbTaggedBy = (TextView) findViewById(R.id.name_textview);
        lbTaggedDate = (TextView) findViewById(R.id.datetime_textview);
        lbReviewedBy = (TextView) findViewById(R.id.review_name_textview);
        lbReviewedDate = (TextView) findViewById(R.id.review_datetime_textview);
        txtObservation = (EditText) findViewById(R.id.txtObservation);
        layoutCriticality = (LinearLayout) findViewById(R.id.layoutCriticality);
        btnHigh = (Button) findViewById(R.id.high);
        btnMedium = (Button) findViewById(R.id.medium);
        btnLow = (Button) findViewById(R.id.low);
        btnA = (Button) findViewById(R.id.A);
        btnB = (Button) findViewById(R.id.B);
        btnC = (Button) findViewById(R.id.C);
        btnD = (Button) findViewById(R.id.D);
        lbImageNotes = (TextView) findViewById(R.id.attached_photo_label);

        // A raw input type of TYPE_CLASS_TEXT without the multi-line flag lets the keyboard show
        // the Done action set on the line before.
        txtObservation.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txtObservation.setRawInputType(InputType.TYPE_CLASS_TEXT);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The TagNumber extra drives the fetch; the header title, the image fetch and the submit
        // read the same extra again later.
        GetReviewedTagDetails(getIntent().getStringExtra("TagNumber"));
    }

    private void GetReviewedTagDetails(String TagNumber) {

        try {

            // Progress is shown here and dismissed at the end of the callback, or in the catch if
            // building or starting the request fails.
            Utility.showProgress(this);
            objJsonInput = new JSONObject();
            objJsonInput.put("tagNumber", TagNumber);
            // The same tag number and status "P" pair is also sent by GetTaggedImages.
            objJsonInput.put("status", "P");

            HttpAsyncTask httpAsyncTask = new HttpAsyncTask(
                    new HttpAsyncTask.AsyncResponse() {

                        @Override
                        public void processFinish(String result) throws JSONException {
                            // An empty reply leaves every label at its layout value and only
                            // dismisses the progress.
                            if (result.length() > 0) {

                                objJsonData = new JSONObject(result);
                                // Only the first entry of TagDetails is used; an empty array makes
                                // getJSONObject(0) throw a JSONException out of this callback.
                                objJsonArray = objJsonData.getJSONArray("TagDetails");

                                lbHeaderTitle.setText("Tag Details - " + getIntent().getStringExtra("TagNumber"));

                                // The type is matched case-insensitively to pick an icon; any
                                // other type keeps the layout's image.
                                if (objJsonArray.getJSONObject(0).getString("TagType").equalsIgnoreCase("Maintenance Tag")) {
                                    imgTagType.setImageResource(R.drawable.maintenance_icon_menu);
                                } else if (objJsonArray.getJSONObject(0).getString("TagType").equalsIgnoreCase("Production Tag")) {
                                    imgTagType.setImageResource(R.drawable.production_icon_menu);
                                } else if (objJsonArray.getJSONObject(0).getString("TagType").equalsIgnoreCase("Safety Tag")) {
                                    imgTagType.setImageResource(R.drawable.safety_icon_menu);
                                }


                                // Strips the " Tag" suffix for the label, e.g. "Safety Tag"
                                // becomes "Safety"; this replace is case-sensitive, unlike the
                                // icon match above.
                                lbTagType.setText(objJsonArray.getJSONObject(0).getString("TagType").replace(" Tag", ""));
                                lbLocation.setText(objJsonArray.getJSONObject(0).getString("Plant"));
                                lbWorkcenter.setText(objJsonArray.getJSONObject(0).getString("WorkCenter"));
                                lbMachine.setText(objJsonArray.getJSONObject(0).getString("Machine"));
                                lbTaggedBy.setText(objJsonArray.getJSONObject(0).getString("TaggedBy"));
                                lbTaggedDate.setText(objJsonArray.getJSONObject(0).getString("TaggedDate"));
                                lbReviewedBy.setText(objJsonArray.getJSONObject(0).getString("ReviewedBy"));
                                lbReviewedDate.setText(objJsonArray.getJSONObject(0).getString("ReviewedDate"));

                                // The shift text is rebuilt from the localized Shift word plus the
                                // letter; a value other than Shift-A, Shift-B or Shift-C leaves
                                // the label unchanged.
                                if (objJsonArray.getJSONObject(0).getString("TaggedShift").equalsIgnoreCase("Shift-A"))
                                    lbShift.setText(getString(R.string.Shift) + "-A");
                                else if (objJsonArray.getJSONObject(0).getString("TaggedShift").equalsIgnoreCase("Shift-B"))
                                    lbShift.setText(getString(R.string.Shift) + "-B");
                                else if (objJsonArray.getJSONObject(0).getString("TaggedShift").equalsIgnoreCase("Shift-C"))
                                    lbShift.setText(getString(R.string.Shift) + "-C");

                                lbAnomaly.setText(objJsonArray.getJSONObject(0).getString("AnomalyDesc"));
                                lbTaggedObservation.setText(objJsonArray.getJSONObject(0).getString("TaggedRemarks"));

                                // Criticality is on one of two scales: High/Medium/Low, compared
                                // with the localized resource strings, or the letters A to D. The
                                // matching button is highlighted and the buttons of the other
                                // scale are hidden; an empty value hides the whole row.
                                if (objJsonArray.getJSONObject(0).getString("Criticality").length() == 0) {
                                    layoutCriticality.setVisibility(View.GONE);
                                } else if (objJsonArray.getJSONObject(0).getString("Criticality").equalsIgnoreCase(getString(R.string.High))) {
                                    btnHigh.setBackgroundResource(R.drawable.gradient_btn_pressed_low);
                                    btnHigh.setTextColor(Color.parseColor("#FFFFFF"));
                                    btnA.setVisibility(View.GONE);
                                    btnB.setVisibility(View.GONE);
                                    btnC.setVisibility(View.GONE);
                                    btnD.setVisibility(View.GONE);
                                } else if (objJsonArray.getJSONObject(0).getString("Criticality").equalsIgnoreCase(getString(R.string.Medium))) {
                                    btnMedium.setBackgroundResource(R.drawable.gradient_btn_pressed);
                                    btnMedium.setTextColor(Color.parseColor("#FFFFFF"));
                                    btnA.setVisibility(View.GONE);
                                    btnB.setVisibility(View.GONE);
                                    btnC.setVisibility(View.GONE);
                                    btnD.setVisibility(View.GONE);
                                } else if (objJsonArray.getJSONObject(0).getString("Criticality").equalsIgnoreCase(getString(R.string.Low))) {
                                    btnLow.setBackgroundResource(R.drawable.gradient_btn_pressed_high);
                                    btnLow.setTextColor(Color.parseColor("#FFFFFF"));
                                    btnA.setVisibility(View.GONE);
                                    btnB.setVisibility(View.GONE);
                                    btnC.setVisibility(View.GONE);
                                    btnD.setVisibility(View.GONE);
                                } else if (objJsonArray.getJSONObject(0).getString("Criticality").equalsIgnoreCase("A")) {
                                    btnA.setBackgroundResource(R.drawable.gradient_btn_pressed_low);
                                    btnA.setTextColor(Color.parseColor("#FFFFFF"));
                                    btnHigh.setVisibility(View.GONE);
                                    btnMedium.setVisibility(View.GONE);
                                    btnLow.setVisibility(View.GONE);
                                } else if (objJsonArray.getJSONObject(0).getString("Criticality").equalsIgnoreCase("B")) {
                                    btnB.setBackgroundResource(R.drawable.gradient_btn_pressed);
                                    btnB.setTextColor(Color.parseColor("#FFFFFF"));
                                    btnHigh.setVisibility(View.GONE);
                                    btnMedium.setVisibility(View.GONE);
                                    btnLow.setVisibility(View.GONE);
                                } else if (objJsonArray.getJSONObject(0).getString("Criticality").equalsIgnoreCase("C")) {
                                    btnC.setBackgroundResource(R.drawable.gradient_btn_pressed);
                                    btnC.setTextColor(Color.parseColor("#FFFFFF"));
                                    btnHigh.setVisibility(View.GONE);
                                    btnMedium.setVisibility(View.GONE);
                                    btnLow.setVisibility(View.GONE);
                                } else if (objJsonArray.getJSONObject(0).getString("Criticality").equalsIgnoreCase("D")) {
                                    btnD.setBackgroundResource(R.drawable.gradient_btn_pressed_high);
                                    btnD.setTextColor(Color.parseColor("#FFFFFF"));
                                    btnHigh.setVisibility(View.GONE);
                                    btnMedium.setVisibility(View.GONE);
                                    btnLow.setVisibility(View.GONE);
                                } else {
                                    layoutCriticality.setVisibility(View.GONE);
                                    btnHigh.setVisibility(View.GONE);
                                    btnMedium.setVisibility(View.GONE);
                                    btnLow.setVisibility(View.GONE);
                                    btnA.setVisibility(View.GONE);
                                    btnB.setVisibility(View.GONE);
                                    btnC.setVisibility(View.GONE);
                                    btnD.setVisibility(View.GONE);
                                }
                            }
                            Utility.dismissProgress();
                        }

                    });
            // Starts the request with the operation name and the JSON body as its two arguments;
            // the callback above runs with the reply text.
            httpAsyncTask.execute("USPGetMobilityPendingTagDetails",
                    objJsonInput.toString());

        } catch (Exception ex) {
            Utility.dismissProgress();
        }
    }

    /**
     * Required by OnItemSelectedListener; both callbacks do nothing.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Handles both image sources the same way: load a compressed bitmap, replace the single
     * closedImage entry, clear the Tagging folder, then show the photo popup. Results with other
     * codes, or without RESULT_OK, are ignored and leave any earlier photo in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // mCurrentPhotoPath carries a "file:" scheme, so parsing it and taking getPath yields
            // the plain path, e.g. "file:/a/IMG_1.jpg" gives "/a/IMG_1.jpg".
            Uri uri = Uri.parse(mCurrentPhotoPath);
            Bitmap closedTagBitmap = ImageUtils.getInstance().getCompressedBitmap(uri.getPath());
            // Removing before adding keeps the list at one element.
            if (closedImage.size() > 0) {
                closedImage.remove(0);
            }
            closedImage.add(closedTagBitmap);
            // Runs after the bitmap is in memory, so deleting the captured file does not affect
            // the photo just taken.
            deleteImageFolder();
            showImagePopupWithNotes("C");

        }
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_PICTURE) {
            Uri selectedImageUri = data.getData();
            // getPath also stores the resolved path in imagePath, which the next lines read; a
            // cache copy stands in when the media store has no file path.
            selectedImagePath = getPath(selectedImageUri);
            byte[] byteImage = imagePath.getBytes();
            Bitmap closedTagBitmap = ImageUtils.getInstance().getCompressedBitmap(imagePath);
            if (closedImage.size() > 0) {
                closedImage.remove(0);
            }
            closedImage.add(closedTagBitmap);
            // Clears the camera folder for a gallery pick too, so any earlier capture file is
            // removed as well.
            deleteImageFolder();
            showImagePopupWithNotes("C");
        }
    }

    /**
     * Mode "I" shows the tag's own image with only a Done button. Any other mode shows the closing
     * photo, if one exists, and tapping it closes the dialog and reopens the source picker so the
     * photo can be replaced.
     */
    private void showImagePopup(String mode) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar).create();
        View mView = getLayoutInflater().inflate(R.layout.layout_anomaly_observe, null);
        final ImageView imgAnomaly = (ImageView) mView.findViewById(R.id.imgAnomaly);
        final Button btnDone = (Button) mView.findViewById(R.id.btnDone);

        if (mode.equals("I")) {
            imgAnomaly.setImageBitmap(taggedImage);
        } else {
            if (closedImage.size() > 0) {
                imgAnomaly.setImageBitmap(closedImage.get(0));
            }
            imgAnomaly.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    addImage();
                }
            });
        }
        // Requests fullscreen on the dialog's content so the status bar is hidden while it shows.
        mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        alertDialog.setView(mView);
        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Builds the same dialog as showImagePopup; this one is used after a new photo arrives and
     * from click_Camera.
     */
    private void showImagePopupWithNotes(String mode) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar).create();
        View mView = getLayoutInflater().inflate(R.layout.layout_anomaly_observe, null);
        final ImageView imgAnomaly = (ImageView) mView.findViewById(R.id.imgAnomaly);
        final Button btnDone = (Button) mView.findViewById(R.id.btnDone);
        if (mode.equals("I")) {
            imgAnomaly.setImageBitmap(taggedImage);
        } else {
            if (closedImage.size() > 0) {
                imgAnomaly.setImageBitmap(closedImage.get(0));
            }
            imgAnomaly.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    addImage();
                }
            });
        }

        mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        alertDialog.setView(mView);
        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * These three are set as side effects of getPath; onActivityResult reads imagePath right after
     * the call.
     */
    String selectedImagePath;
    String imagePath;
    int column_index;

    /**
     * Returns the file path stored in the media DATA column of the first row, or of a cache copy
     * of the item when that column is empty, and caches it in imagePath and column_index.
     */
    public String getPath(Uri uri) {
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
     * Deletes the regular files directly inside the external Tagging folder where camera captures
     * are written; subfolders are kept. If the folder is missing, listFiles returns null and the
     * resulting exception is swallowed, so nothing happens.
     */
    private void deleteImageFolder() {
        try {
            File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Tagging");
            for (File file : myDir.listFiles())
                if (file.isFile()) {
                    new File(file.getAbsolutePath()).delete();
                }
        } catch (Exception ex) {
        }
    }

    /**
     * Decodes the bytes in two passes so a large image is loaded at reduced size: bounds only
     * first, then pixels with the sample size from calculateInSampleSize.
     */
    public static Bitmap decodeSampledBitmapFromResource(byte[] imageBytes,
                                                         int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length,
                options);
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request.
     * Example for 4000x3000 with a request of 1024x768: the halves are 2000 and 1500; at 1,
     * 1500>768 and 2000>1024, so it becomes 2; at 2, 750 is not above 768, so 2 is returned and
     * the decode is 2000x1500. An image already within the request returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Fetches the tag image each time the user asks. The reply's TagImage is Base64 text, decoded
     * and downsampled before it is shown; an empty reply shows a service message on the given view
     * instead.
     */
    private void GetTaggedImages(final View view) {
        try {

            Utility.showProgress(this);
            objJsonInput = new JSONObject();
            objJsonInput.put("tagNumber", getIntent().getStringExtra("TagNumber"));
            objJsonInput.put("status", "P");

            HttpAsyncTask httpAsyncTask = new HttpAsyncTask(
                    new HttpAsyncTask.AsyncResponse() {
                        @Override
                        public void processFinish(String result) throws JSONException {
                            if (result.length() > 0) {

                                objJsonData = new JSONObject(result);
                                objJsonArray = objJsonData.getJSONArray("TagDetails");

                                byte[] decodedBytes = Base64.decode(objJsonArray.getJSONObject(0).getString("TagImage").getBytes(), Base64.DEFAULT);
                                // 1024 is the width bound and 768 the height bound.
                                taggedImage = decodeSampledBitmapFromResource(decodedBytes, 1024, 768);

                                showImagePopup("I");
                            } else {
                                Utility.displayMessage(view, getString(R.string.ServicenotreachableTryAgain));
                            }
                            Utility.dismissProgress();
                        }
                    });
            httpAsyncTask.execute("GetTaggedImages",
                    objJsonInput.toString());

        } catch (Exception ex) {
            Utility.dismissProgress();
        }
    }

    /**
     * Public with a View argument, the form a layout's onClick attribute calls; the view is passed
     * on for messages.
     */
    public void click_ShowImage(View v) {
        GetTaggedImages(v);
    }

    /**
     * With no closing photo yet, this goes straight to the picker; otherwise it shows the current
     * photo, where a tap opens the picker to replace it. Exceptions are only logged.
     */
    public void click_Camera(View v) {
        try {
            if (closedImage.size() == 0) {
                addImage();

            } else {
                showImagePopupWithNotes("C");
            }
        } catch (Exception ex) {
            Log.e("CameraError", ex.getLocalizedMessage());

        }
    }

    /**
     * Dialog to choose camera or gallery; it is not cancelable, so it closes only through its
     * buttons.
     */
    private void addImage() {
        openDialog = new Dialog(context);
        openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        openDialog.setCancelable(false);
        openDialog.setContentView(R.layout.customdialog_select_image);
        // Returning false leaves every key event to the dialog's default handling.
        openDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                return false;
            }
        });

        ImageView btnCapture = (ImageView) openDialog.findViewById(R.id.btnCapture);
        ImageView btnGallery = (ImageView) openDialog.findViewById(R.id.btnGallery);
        Button btnCancel = (Button) openDialog.findViewById(R.id.btnCancel);


        btnCapture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // openCamera may only request permissions; the dialog closes either way.
                openCamera();
                openDialog.dismiss();

            }
        });
        btnGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The gallery choice checks the same camera and storage pair as the camera. When
                // either is missing, only the request is made, and the user has to choose again
                // after granting.
                if (!checkPermission()) {

                    requestPermission();

                } else {

                    // The picked item's URI comes back as the result intent's data, read in
                    // onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, SELECT_PICTURE);

                }
                openDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDialog.dismiss();

            }
        });
        openDialog.show();

    }

    /**
     * Starts the capture only when both permissions are held. The camera writes into the file from
     * getOutputMediaFile, whose path is kept in mCurrentPhotoPath for onActivityResult.
     */
    private void openCamera() {
        if (!checkPermission()) {

            requestPermission();

        } else {

            Intent myCameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // This call also sets mCurrentPhotoPath as a side effect of getOutputMediaFile.
            fileUri = getOutputMediaFileUri();
            myCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(myCameraIntent, CAMERA_REQUEST);

        }
    }

    /**
     * Storage write and camera must both be granted; either one missing returns false.
     */
    private boolean checkPermission() {
        int writeExternalStorageResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        return writeExternalStorageResult == PackageManager.PERMISSION_GRANTED && cameraResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Compresses at JPEG quality 30 before Base64, trading image quality for a shorter string;
     * Base64.DEFAULT wraps the text with line breaks.
     */
    private String encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    private void requestPermission() {
        // Asked again after a denial too (when a rationale is due); the system itself stays
        // silent once the user has chosen not to be asked again.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Only PERMISSION_REQUEST_CODE is matched, and no capture or pick is started from here.
        switch (requestCode) {

            case PERMISSION_REQUEST_CODE:

                if (grantResults.length > 0) {
                    int cameraPermissionResult = grantResults[0];
                }

                break;
        }

    }

    public Uri getOutputMediaFileUri() {
        // The authority must equal that of a FileProvider declared for this app, or getUriForFile
        // throws IllegalArgumentException.
        return FileProvider.getUriForFile(this,
                "com.dormelor.sggi.TF4TF5.provider",
                getOutputMediaFile());
    }

    /**
     * Names a new file in the external Tagging folder from the current time to the second, as
     * IMG_yyyyMMdd_HHmmss.jpg, so two captures within the same second get the same name. The file
     * itself is not created here; the camera writes it.
     */
    private static File getOutputMediaFile() {
        // External sdcard location
        File mediaStorageDir = new File(
                Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + File.separator
                        + "Tagging");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // mkdir creates only the last folder level, and its result is not checked.
            mediaStorageDir.mkdir();
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                java.util.Locale.getDefault()).format(new Date());

        File mediaFile = new File(mediaStorageDir.getAbsolutePath()
                + File.separator + "IMG_" + timeStamp + ".jpg");
        // Stored with a "file:" scheme so onActivityResult can parse it back with Uri.parse.
        mCurrentPhotoPath = "file:" + mediaFile.getAbsolutePath();
        return mediaFile;
    }

    /**
     * Validates first, and on an error only the message is shown. Otherwise a Yes/No dialog asks
     * for confirmation, and Yes calls SubmitDetails with the tapped view for later messages.
     */
    public void click_Submit(final View view) {

        validateInput();

        if (errorMessage.length() > 0)
            Utility.displayMessage(view, errorMessage);
        else {
            final AlertDialog alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar).create();
            View mView = getLayoutInflater().inflate(R.layout.layout_confirm, null);
            final TextView title = (TextView) mView.findViewById(R.id.title);
            final TextView txtMessage = (TextView) mView.findViewById(R.id.textView5);
            final Button btnDone = (Button) mView.findViewById(R.id.btnDone);
            final Button btnCancel = (Button) mView.findViewById(R.id.btnCancel);

            title.setText(getString(R.string.confirmation));
            txtMessage.setText(getString(R.string.Areyousuretosubmit));
            btnDone.setText(getString(R.string.Yes));
            btnCancel.setText(getString(R.string.No));

            btnDone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    SubmitDetails(view);
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            alertDialog.setView(mView);
            alertDialog.show();
        }
    }

    /**
     * The photo is checked before the countermeasure text, so with both missing only the photo
     * message is shown; the reset at the start keeps an earlier error from lingering.
     */
    private void validateInput() {
        errorMessage = "";
        if (closedImage.size() == 0) {
            errorMessage = getString(R.string.Captureimage);
        } else if (txtObservation.getText().length() == 0) {
            errorMessage = getString(R.string.EnterCountermeasure);
        }

    }

    /**
     * Sends TagNumber, the countermeasure text and the closing photo as Base64 JPEG. A reply whose
     * first ClosedTag entry has Success "S" opens the dashboard and finishes this screen; any
     * other reply shows an error and leaves the screen open for another submit.
     */
    private void SubmitDetails(final View view) {

        Utility.showProgress(this);

        try {
            objJsonInput = new JSONObject();

            objJsonInput.put("TagNumber", getIntent().getStringExtra("TagNumber"));
            objJsonInput.put("ClosedRemarks", txtObservation.getText().toString());
            // When reached through click_Submit, validateInput has already ensured element 0
            // exists.
            objJsonInput.put("ClosedImage", encodeImage(closedImage.get(0)));

            HttpAsyncTask httpAsyncTask = new HttpAsyncTask(
                    new HttpAsyncTask.AsyncResponse() {
                        @Override
                        public void processFinish(String result) throws JSONException {
                            if (result.length() > 0) {

                                objJsonData = new JSONObject(result);
                                objJsonArray = objJsonData.getJSONArray("ClosedTag");

                                if (objJsonArray.getJSONObject(0).getString("Success").equals("S")) {

                                    // Progress is dismissed before leaving, and the call after the
                                    // branches runs as well.
                                    Utility.dismissProgress();

                                    objIntent = new Intent(ActivityTagReviewedDetails.this, ActivityDashboard.class);
                                    startActivity(objIntent);
                                    finish();

                                } else {
                                    Utility.displayMessage(view, getString(R.string.Erroroccurred));
                                }

                            } else {
                                // An empty reply is reported as a connection failure.
                                Utility.displayMessage(view, getString(R.string.CantconnectwitheTagTryAgain));
                            }
                            Utility.dismissProgress();
                        }
                    });
            httpAsyncTask.execute("USPUpdateTagFlow",
                    objJsonInput.toString());

        } catch (Exception ex) {
            Utility.dismissProgress();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept with the screen's state, for a camera result that arrives after the process ended.
        outState.putString("PhotoPath", mCurrentPhotoPath);
    }

    /**
     * Layout of this screen; every view looked up in onCreate must exist in it.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_tag_reviewed_details;
    }
}
