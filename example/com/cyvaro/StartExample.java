package com.cyvaro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyvaro.GlobalData.GlobalData;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

/**
 * The start: `mvn -B test -Dtest=StartExample`. AppTest starts the server stand-in and the app (MainApplication,
 * MainActivity) under Robolectric; this plays the JS side and another app, and prints what comes back.
 */
public class StartExample extends AppTest {

    @Test
    public void run() throws Exception {
        react.callFromJS("RNSyncData", "syncTokenInfo", TOKEN);
        react.callFromJS("RNSyncData", "syncLoginInfo", true);
        System.out.println("GlobalData: token " + GlobalData.getInstance().getToken() + ", portal "
                + GlobalData.getInstance().getPortalID() + ", company " + GlobalData.getInstance().getCompanyName());

        react.callFromJS("RNUploadResume", "uploadResume", server.url("/upload"), TOKEN, new JSONObject("{\"jobId\": 42}"));
        System.out.println("Dialog before a resume was shared: " + alertMessage());

        // A mail app shares an attachment with the app; ResumeReader opens in a task of its own.
        ResumeReader reader = receiveResume(new Intent(Intent.ACTION_SEND), "resume.pdf", MainActivity.class);
        System.out.println("Resume received: " + GlobalData.getInstance().getResumeFile()
                + "; back to " + shadowOf(reader).getNextStartedActivity().getComponent().getShortClassName());

        react.callFromJS("RNUploadResume", "uploadResume", server.url("/upload"), TOKEN, new JSONObject("{\"jobId\": 42}"));
        waitFor(() -> !react.getEmittedEvents().isEmpty());
        System.out.println("Events to JS: " + react.getEmittedEvents());
        System.out.println("Server stored: " + server.documents.get(0).fileName + ", "
                + new String(server.documents.get(0).content, StandardCharsets.UTF_8) + ", " + server.documents.get(0).fields);
    }
}
