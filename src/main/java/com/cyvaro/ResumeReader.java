/*
 * Takes a document handed over by another app, through ACTION_VIEW data or an ACTION_SEND stream,
 * and copies its bytes into the app's private files directory under the document's display name.
 * The original display name and the copied File are then stored on the GlobalData singleton for
 * other screens to read. Once a cursor for the Uri has been obtained, the activity closes itself
 * whether or not the copy worked. It then brings either ApplyJobByEmail or MainActivity to the
 * front, depending on what the task list shows.
 */
package com.cyvaro;

import android.app.ActivityManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaro.GlobalData.GlobalData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Has no UI of its own beyond a debug label; all work happens in onCreate.
 */
public class ResumeReader extends AppCompatActivity {
    private TextView tv_resume;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_reader);
        tv_resume = findViewById(R.id.tv_resume);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // The label shows only the incoming MIME type and is visible only until finish() runs
        // below.
        tv_resume.setText("send test---type:"+type);
        Uri resumeUri = null;
        // VIEW carries the Uri as intent data, SEND as the EXTRA_STREAM parcelable; any other
        // action leaves resumeUri null, so nothing is copied and the activity stays open.
        if (action.equals(Intent.ACTION_VIEW)) {
            resumeUri = intent.getData();
        } else if (action.equals(Intent.ACTION_SEND)) {
            resumeUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        if(resumeUri != null){
            // A null projection returns every column; only DISPLAY_NAME from the first row is
            // used.
            Cursor resumeCursor = getContentResolver().query(resumeUri, null, null, null, null);
            if(resumeCursor != null){
                try {
                    int nameIndex = resumeCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // A fresh cursor sits before the first row, so it must be moved before
                    // getString can read the name.
                    resumeCursor.moveToFirst();
                    String resumeName = resumeCursor.getString(nameIndex);
                    // keep only the last path segment so the name cannot point outside the files directory
                    String safeResumeName = resumeName != null ? new File(resumeName).getName() : null;
                    // For a display name "cv.pdf" this becomes "<filesDir>/cv.pdf";
                    // FileOutputStream truncates, so a file with the same name is replaced.
                    String resumeAbsolutePath = getApplicationContext().getFilesDir().getPath() + "/" + safeResumeName;
                    // Loads content in resumeUri
                    InputStream inputStream = getContentResolver().openInputStream(resumeUri);
                    if (inputStream == null) {
                        Log.e("GMAIL ATTACHMENT", "Mail attachment failed to resolve");
                    } else {
                        // Try-with-resources closes both streams even when read or write throws.
                        try (InputStream input = inputStream; FileOutputStream outputStream = new FileOutputStream(new File(resumeAbsolutePath))) {
                            byte[] bytesFromResume = new byte[1024];
                            int bytesRead;
                            // Copies in 1024-byte chunks until read reports no more bytes.
                            while ((bytesRead = input.read(bytesFromResume)) > 0) {outputStream.write(bytesFromResume, 0, bytesRead);}
                        }
                        // The stored name is the unsanitised display name, while the file sits at
                        // the last-segment path; for "a/cv.pdf" the name is "a/cv.pdf" and the
                        // file is "cv.pdf".
                        GlobalData.getInstance().setResumeName(resumeName);
                        GlobalData.getInstance().setResumeFile(new File(resumeAbsolutePath));
                    }
                }catch (Exception e)
                {
                    // Any failure in query, copy or GlobalData is printed and otherwise ignored;
                    // the finally block still closes the cursor and navigates.
                    System.out.print(e.toString());
                }finally {
                    resumeCursor.close();
                    // Finishing here ensures this pass-through screen does not stay in the back
                    // stack.
                    finish();
                    ActivityManager mngr = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
                    // Asks for up to 10 tasks, most recent first, so index 0 is this activity's
                    // own task.
                    List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(10);
                    if (taskList.size() > 1) Log.e("jobdiva",taskList.get(1).topActivity.getClassName()+"---"+ApplyJobByEmail.class.getName());
                    // When this task holds only this activity and the next task is topped by
                    // ApplyJobByEmail, control returns there with request code 1110;
                    // REORDER_TO_FRONT reuses an existing instance instead of stacking a new one.
                    if(taskList.size() > 1 && taskList.get(0).numActivities == 1 && taskList.get(1).topActivity.getClassName().equals(ApplyJobByEmail.class.getName())) {
                        Log.i("Jobdiva", "This is Last activity in the stack");
                        Intent applyjob = new Intent(this,ApplyJobByEmail.class);
                        applyjob.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivityForResult(applyjob,1110);
                    }else{
                        Intent in = new Intent(ResumeReader.this, MainActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(in);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
