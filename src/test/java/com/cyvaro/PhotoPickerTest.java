/*
 * Drives the photo picker module end to end. JS asks for a camera shot or a gallery pick, and the
 * test plays the other app by writing a JPEG where asked and returning RESULT_OK. It then waits
 * for the upload to the stub server and the event back to JS. Each upload must be a JPEG scaled
 * from 200x100 to 120x60, and each failure must show an alert while the server stores nothing.
 */
package com.cyvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import stubserver.AppServer;

public class PhotoPickerTest extends AppTest {

    /** Writes a 200x100 photo where the media store keeps the given row, as the camera app does. */
    private void writePhoto(Uri photoUri) throws Exception {
        // The content resolver keeps these bytes under the URI, so the module later reads exactly
        // this image.
        try (OutputStream out = activity.getContentResolver().openOutputStream(photoUri)) {
            ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
    }

    private JSONObject uploadedPhotoEvent() throws Exception {
        // Exactly one event is expected; waitFor keeps idling the main looper, where the HTTP
        // callbacks arrive.
        waitFor(() -> react.getEmittedEvents().size() == 1);
        assertEquals("RNPhotoPickerEvent", react.getEmittedEvents().get(0).first);
        JSONObject answer = new JSONObject((String) react.getEmittedEvents().get(0).second);
        // The event's id indexes the server's stored documents, which is how the uploaded bytes
        // are found.
        AppServer.Document upload = server.documents.get(answer.getInt("id"));
        Bitmap scaled = BitmapFactory.decodeByteArray(upload.content, 0, upload.content.length);
        // The aspect ratio is kept: 200x100 scaled to 120 wide gives 60 high.
        assertEquals(120, scaled.getWidth());
        assertEquals(60, scaled.getHeight());
        // The first two bytes, 0xFF and 0xD8, combine to 0xFFD8, the JPEG start-of-image marker.
        assertEquals(0xFFD8, (upload.content[0] & 0xFF) << 8 | (upload.content[1] & 0xFF)); // JPEG
        return answer;
    }

    @Test
    public void takesAPhotoWithTheCameraAndUploadsIt() throws Exception {
        installApp("com.example.camera", "com.example.camera.Capture", MediaStore.ACTION_IMAGE_CAPTURE, null);

        react.callFromJS("RNPhotoPicker", "takePhoto", server.url("/upload"), TOKEN, new JSONObject("{\"jobId\": 42}"));

        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // EXTRA_OUTPUT carries the URI where the camera must save the photo; the test writes there
        // before reporting success.
        writePhoto(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // An empty result Intent is enough, since the photo already sits at the URI the module
        // chose.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());

        JSONObject answer = uploadedPhotoEvent();
        // The JS number 42 crosses the bridge as a double, so the form field reads 42.0.
        assertEquals("42.0", answer.getJSONObject("fields").getString("jobId"));
        // The uploaded name is generated by the module rather than taken from the media store.
        assertTrue(answer.getString("fileName").startsWith("IMG_"));
        // The activity requeries its managed cursors when the user comes back to it: none may be closed.
        assertTrue(shadowOf(activity).getManagedCursors().stream().noneMatch(Cursor::isClosed));
    }

    /**
     * Inserting an empty row gives a fresh media-store URI to write the photo under.
     */
    private Uri galleryPhoto() throws Exception {
        Uri photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        writePhoto(photoUri);
        return photoUri;
    }

    private Uri galleryItemThatIsNoPhoto() throws Exception {
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        // Plain text under an image URI, so decoding it as a bitmap cannot succeed.
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            out.write("not a photo".getBytes(StandardCharsets.UTF_8));
        }
        return uri;
    }

    private void pickFromGallery(String token, Uri photoUri) throws Exception {
        react.callFromJS("RNPhotoPicker", "selectPhoto", server.url("/upload"), token, new JSONObject("{\"jobId\": 7}"));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A gallery pick returns the chosen item's URI as the result data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photoUri));
    }

    @Test
    public void picksAPhotoFromTheGalleryAndUploadsIt() throws Exception {
        pickFromGallery(TOKEN, galleryPhoto());

        assertEquals("7.0", uploadedPhotoEvent().getJSONObject("fields").getString("jobId"));
    }

    @Test
    public void aRefusedUploadSaysSo() throws Exception {
        // A token other than the one the stub server was started with is refused, so the upload
        // fails.
        pickFromGallery("expired-token", galleryPhoto());

        waitFor(() -> "Upload document fail".equals(alertMessage()));
        assertTrue(react.getEmittedEvents().isEmpty());
        assertTrue(server.documents.isEmpty());
        // Clears the recorded dialogs so the next check sees only the second case's alert.
        ShadowDialog.reset();

        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone: what is no image decodes to null
        pickFromGallery(TOKEN, galleryItemThatIsNoPhoto());
        // No waitFor here: the alert is already shown when the call returns, and no request
        // reaches the server.
        assertEquals("Upload document fail", alertMessage());
        assertTrue(server.documents.isEmpty());
    }
}
