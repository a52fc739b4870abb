package com.cyvaro;

import com.facebook.react.ReactActivity;

/**
 * Hosts the React Native screens.
 */
public class MainActivity extends ReactActivity {
}
