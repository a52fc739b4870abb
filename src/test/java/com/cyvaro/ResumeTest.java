/*
 * Covers the resume flow both ways. Another app hands a file to ResumeReader, which copies it into
 * the app's files directory, records it in GlobalData and brings a screen of the app back. A later
 * uploadResume call from JS sends that file with flattened form fields and reports the server's
 * answer to JS.
 */
package com.cyvaro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyvaro.GlobalData.GlobalData;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class ResumeTest extends AppTest {
    @Test
    public void anOpenedResumeIsKeptAndTheAppReturns() throws Exception {
        // No screens are listed below the reader, so it returns to MainActivity.
        ResumeReader reader = receiveResume(new Intent(Intent.ACTION_VIEW), "resume.pdf");

        File kept = new File(activity.getFilesDir(), "resume.pdf");
        assertArrayEquals(RESUME, Files.readAllBytes(kept.toPath()));
        assertEquals("resume.pdf", GlobalData.getInstance().getResumeName());
        assertEquals(kept, GlobalData.getInstance().getResumeFile());
        Intent back = shadowOf(reader).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Reorder-to-front brings the existing MainActivity forward instead of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags());
        // The reader finishes itself once the file is kept.
        assertTrue(reader.isFinishing());
    }

    @Test
    public void aSharedResumeKeepsOnlyTheNamesLastPartAndReturnsToApplyJobByEmail() throws Exception {
        // The provider reports a name with ../ parts, and ApplyJobByEmail is listed as the screen
        // under the reader.
        ResumeReader reader = receiveResume(new Intent(Intent.ACTION_SEND), "../../cv.pdf", ApplyJobByEmail.class);

        assertArrayEquals(RESUME, Files.readAllBytes(new File(activity.getFilesDir(), "cv.pdf").toPath()));
        // Nothing lands two levels up, where the raw name ../../cv.pdf would lead.
        assertFalse(new File(activity.getFilesDir().getParentFile().getParentFile(), "cv.pdf").exists());
        // This screen is started for a result, unlike the plain start back to MainActivity.
        Intent back = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(ApplyJobByEmail.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void uploadWithoutAResumeSaysHowToGetOne() throws Exception {
        // No resume has been received, so instead of uploading, the app shows an alert on how to
        // share one.
        react.callFromJS("RNUploadResume", "uploadResume", server.url("/upload"), TOKEN, new JSONObject());

        assertEquals("Please open the attachment in your email App. You will then be able to share it using this App.",
                alertMessage());
    }

    @Test
    public void theReceivedResumeIsUploadedWithEveryKindOfField() throws Exception {
        receiveResume(new Intent(Intent.ACTION_SEND), "resume.pdf", MainActivity.class);

        react.callFromJS("RNUploadResume", "uploadResume", server.url("/upload"), TOKEN, new JSONObject(
                "{\"name\": \"Ann\", \"years\": 2.7, \"remote\": true, \"note\": null,"
                        + " \"address\": {\"city\": \"Oslo\", \"floor\": 2.5}, \"skills\": [\"java\", 1.5]}"));

        waitFor(() -> react.getEmittedEvents().size() == 1);
        assertEquals("GotResumeEvent", react.getEmittedEvents().get(0).first);
        JSONObject answer = new JSONObject((String) react.getEmittedEvents().get(0).second);
        assertEquals("resume.pdf", answer.getString("fileName"));
        assertArrayEquals(RESUME, server.documents.get(answer.getInt("id")).content);
        JSONObject fields = answer.getJSONObject("fields");
        assertEquals("Ann", fields.getString("name"));
        // Every field value is sent as text: the double 2.7 stays "2.7" and true becomes "true".
        assertEquals("2.7", fields.getString("years"));
        assertEquals("true", fields.getString("remote"));
        // A JSON null is sent as an empty string.
        assertEquals("", fields.getString("note"));
        // Nested objects flatten to name[key] fields and arrays to name[index] fields.
        assertEquals("Oslo", fields.getString("address[city]"));
        assertEquals("2.5", fields.getString("address[floor]"));
        assertEquals("java", fields.getString("skills[0]"));
        assertEquals("1.5", fields.getString("skills[1]"));
        // After a successful upload the kept resume name is cleared.
        assertNull(GlobalData.getInstance().getResumeName());
    }
}
