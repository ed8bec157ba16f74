/*
 * Holds static values that the screens read directly, without any instance. The Pictures path is
 * computed once, when the class is first loaded.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls;

import android.os.Environment;

/**
 * Request codes, preference keys and paths shared by the screens. Request codes are distinct and fit
 * in 16 bits (FragmentActivity rejects wider ones).
 */
public class AppConstants {
    // permission and activity request codes
    public static final int IDEAS_REQUEST = 201;
    public static final int MY_WORKS_REQUEST = 202;
    public static final int GALLERY_REQUEST = 203;
    public static final int CAMERA_REQUEST = 204;
    public static final int STORAGE_PERMISSION = 205;
    // result of the app-details settings screen; 111 is the code SplashActivity reloads on
    public static final int REQUEST_PERMISSION_SETTINGS = 111;

    // boolean preference keys: no ads, and the service is unavailable
    public static final String KEY_ADS_DISABLED = "ads_disabled";
    public static final String KEY_SERVICE_UNAVAILABLE = "service_unavailable";

    // one day in milliseconds
    public static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    // parent of the app folder: the public Pictures folder, which My Works lists
    public static String externalAppPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
}
