/*
 * Lets JavaScript capture or pick a photo, then shrinks it, re-encodes it and uploads it to a
 * server, reporting the server's reply back as an event. takePhoto and selectPhoto store the
 * upload URL, token and parameters in static fields, then launch a camera or gallery activity with
 * its own request code. The listener registered in the constructor receives the activity result
 * and resolves the image's file path through the media store. It then scales the image to 60% per
 * side, encodes it as JPEG at quality 30 and hands it to uploadAttachment. uploadAttachment shows
 * a progress dialog, posts through APIUtil, and emits RNPhotoPickerEvent on HTTP 200 or shows an
 * alert otherwise.
 */
package com.cyvaro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.cyvaro.Utils.APIUtil;
import com.cyvaro.Utils.AppUtil;
import com.cyvaro.Utils.AsyncHttpClientResponse;
import com.cyvaro.Utils.AsyncResponse;
import com.cyvaro.Utils.JDAlertMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import org.json.JSONObject;

public class RNPhotoPickerModule extends ReactContextBaseJavaModule {
    /**
     * The two request codes let onActivityResult tell a gallery pick from a camera capture, so
     * they must stay distinct.
     */
    private final static int RESULT_LOAD_IMAGE = 1001;
    private static final int REQUEST_IMAGE_CAPTURE = 1002;
    /**
     * Media-store row created just before the camera starts; the camera writes the photo into it,
     * and the capture branch later reads its file path back from here.
     */
    private Uri mCapturedImageURI;
    private ProgressDialog mProgressDialog = null;

    /**
     * Upload target written by the most recent takePhoto or selectPhoto call and read later by
     * uploadAttachment when the result arrives; being static, these fields are shared by every
     * instance of the module.
     */
    public static String url;
    public static String token;
    public static ReadableMap parameters;

    final ReactApplicationContext mReactContext;
    public RNPhotoPickerModule(ReactApplicationContext context) {
        super(context);
        mReactContext = context;
        // Every activity result on the host activity passes through this listener, which acts only
        // on its own two request codes.
        context.addActivityEventListener(mActivityEventListener);
    }

    private void sendEvent(String eventName, Object params) {
        mReactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @ReactMethod
    public void takePhoto(String url, String token, ReadableMap parameters) {
        // The target is stored before launching because the result comes back asynchronously
        // through the listener, not through this call.
        this.url = url;
        this.token = token;
        this.parameters = parameters;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (getCurrentActivity() != null && takePictureIntent.resolveActivity(getCurrentActivity().getPackageManager()) != null) {
            // An image row is inserted first so the camera has a content URI to write the
            // full-size photo into via EXTRA_OUTPUT.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
            mCapturedImageURI = getCurrentActivity().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            getCurrentActivity().startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
        // With no current activity, nothing is launched and JavaScript receives no event, only
        // this log line.
        if (getCurrentActivity() == null)
            Log.e("CP", "activity empty");
    }

    @ReactMethod
    public void selectPhoto(String url, String token, ReadableMap parameters) {
        this.url = url;
        this.token = token;
        this.parameters = parameters;
        // A gallery pick returns the chosen image's content URI as the data of the result intent.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getCurrentActivity().startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    private final ActivityEventListener mActivityEventListener = new ActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // A result code other than RESULT_OK, such as a cancelled pick, falls through both
            // branches silently, so JavaScript gets no event.
            if (requestCode == RESULT_LOAD_IMAGE) {

                if (resultCode == Activity.RESULT_OK && null != data) {
                    final Uri selectedImage = data.getData();

                    // Querying the DATA column turns the content URI into a file-system path,
                    // which BitmapFactory.decodeFile needs.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Get the cursor
                    Cursor cursor = getCurrentActivity().getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    // Move to first row
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String imgDecodableString = cursor.getString(columnIndex);
                    cursor.close();
                    // The random int may be negative, giving names such as IMG_-123456.PNG; the
                    // name does not change how the bytes are encoded below.
                    String filename = "IMG_" + new Random().nextInt() + ".PNG";
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(imgDecodableString);
                        // Both sides are scaled by 0.6 and truncated, so a 4000x3000 photo becomes
                        // 2400x1800, about 36% of the original pixels.
                        int targetWidth = (int) (bitmap.getWidth() * 0.6);
                        int targetHeight = (int) (bitmap.getHeight() * 0.6);
                        Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // JPEG quality 30 trades detail for a much smaller upload; the whole
                        // encoded image is held in memory.
                        scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                        // toByteArray copies the buffer, so closing baos after the upload starts
                        // does not affect the stream handed to Attachment.
                        InputStream isBM = new ByteArrayInputStream(baos.toByteArray());
                        Attachment attachment = new Attachment(filename, isBM);
                        uploadAttachment(attachment);
                        baos.flush();baos.close();
                    }
                    catch (Exception e) {
                        // Any failure while decoding, scaling or starting the upload ends here,
                        // including decodeFile returning null for an unreadable path.
                        AppUtil.showAlertDialog(getCurrentActivity(), "Upload document fail");
                    }
                }
            }
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                if (resultCode == Activity.RESULT_OK) {
                    String[] projection = { MediaStore.Images.Media.DATA };
                    // Reads back the path of the row inserted in takePhoto, which now holds the
                    // camera's image.
                    Cursor cursor = getCurrentActivity().getContentResolver().query(mCapturedImageURI, projection, null, null, null);
                    int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String imgDecodableString = cursor.getString(column_index_data);
                    cursor.close();
                    // From here the processing matches the gallery branch: a 60% scale, JPEG at
                    // quality 30, then the upload.
                    String filename = "IMG_" + new Random().nextInt() + ".PNG";
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(imgDecodableString);
                        int targetWidth = (int) (bitmap.getWidth() * 0.6);
                        int targetHeight = (int) (bitmap.getHeight() * 0.6);
                        Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                        InputStream isBM = new ByteArrayInputStream(baos.toByteArray());
                        Attachment attachment = new Attachment(filename, isBM);
                        uploadAttachment(attachment);
                        baos.flush();baos.close();
                    }
                    catch (Exception e) {
                        AppUtil.showAlertDialog(getCurrentActivity(), "Upload document fail");
                    }
                }
            }
        }

        @Override
        public void onNewIntent(Intent intent) {

        }
    };

    private void uploadAttachment(Attachment attachment) {
        // A new dialog is created for each upload and is dismissed in the callback whatever the
        // status.
        mProgressDialog = JDAlertMessage.createDefaultProgressDialog(getCurrentActivity());
        mProgressDialog.show();
        // The static url, token and parameters are read at this point, so they reflect the last
        // takePhoto or selectPhoto call made before the result arrived.
        APIUtil.uploadAttachment(getCurrentActivity(), this.url, this.token, attachment, this.parameters, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                mProgressDialog.dismiss();
                AsyncHttpClientResponse response = (AsyncHttpClientResponse) output;
                // Only status 200 counts as success; any other status shows an alert and emits no
                // event.
                if (response.getStatusCode() != 200) {
                    AppUtil.showAlertDialog(getCurrentActivity(), "Upload document fail");
                }
                else {
                    try {
                        // Get the JSON object
                        String jsonStr = new String(response.getResponseBody());
                        // Parsing and then reserialising passes only JSON text on; a body that is
                        // not JSON is reported as an empty-string event instead.
                        final JSONObject jsonObject = new JSONObject(jsonStr);
                        sendEvent("RNPhotoPickerEvent", jsonObject.toString());
                    } catch (Exception e) {
                        sendEvent("RNPhotoPickerEvent", "");
                    }
                }
            }
        });
    }

    @Override
    public String getName() {
        // Name under which JavaScript reaches this module.
        return "RNPhotoPicker";
    }
}
