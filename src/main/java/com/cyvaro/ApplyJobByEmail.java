package com.cyvaro;

import com.facebook.react.ReactActivity;

/**
 * The React Native screen for applying to a job by email, which ResumeReader brings back to front
 * once a resume has been received.
 */
public class ApplyJobByEmail extends ReactActivity {
}
