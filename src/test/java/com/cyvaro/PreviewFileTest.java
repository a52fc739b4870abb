/*
 * Exercises the file preview module against the stub server. A document is downloaded into
 * external storage and offered through a chooser, and each failure shows an alert naming its
 * cause. A generated document is filled in, saved and handed to SignPreviewActivity for a result.
 * Documents are addressed by the id that addDocument returns.
 */
package com.cyvaro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PreviewFileTest extends AppTest {
    /**
     * The tests check that these bytes arrive unchanged on disk.
     */
    private static final byte[] PDF = "%PDF-1.4 offer".getBytes(StandardCharsets.UTF_8);

    private void previewFile(String path, String token) throws Exception {
        // The call returns before anything happens; the outcome shows up later as a started
        // activity or an alert, so callers must wait for it.
        react.callFromJS("RNPreviewFile", "previewFile", server.url(path), token);
    }

    @Test
    public void aDocumentIsSavedAndOfferedToTheAppsThatOpenIt() throws Exception {
        installApp("com.example.reader", "com.example.reader.View", Intent.ACTION_VIEW, "application/pdf");
        installApp("com.example.drive", "com.example.drive.Open", Intent.ACTION_VIEW, "application/pdf");
        // The returned id goes into the /documents/{id} download URL.
        int id = server.addDocument("offer.pdf", PDF, null);

        previewFile("/documents/" + id, TOKEN);

        // The download is asynchronous, so the test polls until the chooser has been started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Open file with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The saved file is shared through the app's FileProvider under its external root, as a
        // content URI rather than a file path.
        assertEquals("content://com.cyvaro.fileprovider/external/offer.pdf", first.getData().toString());
        assertEquals("application/pdf", first.getType());
        // Only read permission is granted, and no other flag is set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, first.getFlags());
        // With two viewers installed, the chooser carries one intent as EXTRA_INTENT and one more
        // in EXTRA_INITIAL_INTENTS.
        assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        // The downloaded bytes land in external storage under the document's own name.
        assertArrayEquals(PDF, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "offer.pdf").toPath()));
    }

    @Test
    public void aDocumentThatCannotBeShownSaysWhy() throws Exception {
        int image = server.addDocument("photo.png", PDF, null);
        previewFile("/documents/" + image, TOKEN);
        // No viewer app is installed in this test, so the alert reports that none can open the
        // file.
        waitFor(() -> "No Application available to view this file".equals(alertMessage()));

        // The same document fetched with a refused token fails at the download and gives a
        // different alert.
        previewFile("/documents/" + image, "expired-token");
        waitFor(() -> "Get document fail".equals(alertMessage()));

        // A name that climbs out of the directory is rejected by its name.
        int outside = server.addDocument("../outside.pdf", PDF, null);
        previewFile("/documents/" + outside, TOKEN);
        waitFor(() -> "Invalid file name: ../outside.pdf".equals(alertMessage()));
        // Nothing was written one level above external storage, where the ../ would have led.
        assertTrue(!new File(Environment.getExternalStorageDirectory().getParentFile(), "outside.pdf").exists());
    }

    @Test
    public void aGeneratedDocumentOpensTheSignScreen() throws Exception {
        // The stub's generate endpoint fills the {{name}} placeholder from the posted fields, as
        // the saved file shows.
        int id = server.addDocument("contract.txt", "Contract for {{name}}".getBytes(StandardCharsets.UTF_8), null);

        // Arguments in order: generate URL, preview-text URL, sign URL, token, form fields, a
        // need-sign flag and a from-type number.
        react.callFromJS("RNPreviewFile", "previewGeneratedFile", server.url("/documents/" + id + "/generate"),
                server.url("/documents/" + id + "/previewtext"), server.url("/sign"), TOKEN,
                new JSONObject("{\"docid\": " + id + ", \"name\": \"Ann\", \"wit_first\": \"Bo\", \"wit_email\": \"bo@example.com\"}"),
                true, 1);

        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sign = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignPreviewActivity.class.getName(), sign.intent.getComponent().getClassName());
        // The sign screen is started for a result under the module's own request code.
        assertEquals(RNPreviewFileModule.REQUESTCODE_SIGNPREVIEW, sign.requestCode);
        Bundle arguments = sign.intent.getBundleExtra(SignPreviewActivity.ARG_BUNDLE);
        assertEquals(server.url("/documents/" + id + "/previewtext"), arguments.getString(SignPreviewActivity.ARG_PREVIEWTEXTURL));
        assertEquals(server.url("/sign"), arguments.getString(SignPreviewActivity.ARG_SIGNPREVIEWURL));
        assertEquals("contract.txt", arguments.getString(SignPreviewActivity.ARG_FILENAME));
        assertEquals("text/plain", arguments.getString(SignPreviewActivity.ARG_MIMETYPE));
        assertEquals(id, arguments.getInt(SignPreviewActivity.ARG_DOCID));
        assertEquals("Bo", arguments.getString(SignPreviewActivity.ARG_WITFIRST));
        assertEquals("bo@example.com", arguments.getString(SignPreviewActivity.ARG_WITEMAIL));
        // wit_last was not sent from JS, so it arrives as null rather than an empty string.
        assertNull(arguments.getString(SignPreviewActivity.ARG_WITLAST));
        assertEquals(TOKEN, arguments.getString(SignPreviewActivity.ARG_TOKEN));
        assertTrue(arguments.getBoolean(SignPreviewActivity.ARG_NEEDSIGN));
        assertEquals(1, arguments.getInt(SignPreviewActivity.ARG_FROMTYPE));
        // The placeholder is replaced by the posted name field in the saved copy.
        assertEquals("Contract for Ann", new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "contract.txt").toPath()), StandardCharsets.UTF_8));
    }
}
