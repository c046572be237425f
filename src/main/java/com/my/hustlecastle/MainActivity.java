package com.my.hustlecastle;

/**
 * The game's launcher activity (see AndroidManifest.xml).
 */
public class MainActivity extends AndroidCoreActivity {
}
