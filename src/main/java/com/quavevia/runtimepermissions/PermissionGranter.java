package com.quavevia.runtimepermissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Bridge called from Unity. Results go through UnitySendMessage to the GameObject
 * "PermissionGranter", method permissionRequestCallbackInternal, as "<enum>,<status>".
 */
public class PermissionGranter {

    private static final String DEBUG_TAG = "PermissionGranter";

    public static final String UNITY_CALLBACK_GAMEOBJECT_NAME = "PermissionGranter";
    public static final String UNITY_CALLBACK_METHOD_NAME = "permissionRequestCallbackInternal";
    public static final String PERMISSION_DENIED = "PERMISSION_DENIED";
    /**
     * Kept apart from PackageManager's codes: 0 granted, -1 denied, 1 always denied.
     */
    public static final int PERMISSION_ALWAYS_DENIED_INT = 1;
    public static final String PERMISSION_ALWAYS_DENIED = "PERMISSION_ALWAYS_DENIED";
    public static final String PERMISSION_GRANTED = "PERMISSION_GRANTED";
    /**
     * Shared state for the single in-flight request. A second grantPermission overwrites it before
     * the first answer arrives.
     */
    public static String PermissionFromEnumInt = "";
    /**
     * Stays -1 until a request is made. Fragment results never match it before then, because enum
     * values start at 0.
     */
    public static int PERMISSIONS_REQUEST_CODE = -1;

    private static PermissionFragment requestFragment;

    public static void grantPermissionInActivity(Activity contextActivity, int permission) {
        grantPermission(contextActivity, permission);
    }

    /**
     * Get the permission status
     * To be called from Unity
     *
     * @param pActivity
     * @param permissionEnum value from the Permission.Permissions enum in Unity
     * @return 0 if granted, -1 if denied, 1 if always denied
     */
    public static int getPermissionStatus(Activity pActivity, int permissionEnum) {

        //Pre-M, no grant mechanism used, fall back to manifest's grant
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//23
            Log.i(DEBUG_TAG, "Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
            return PackageManager.PERMISSION_GRANTED;
        }

        //From M
        String permissionStr = getPermissionStringFromEnumInt(permissionEnum);
        int permissionState = pActivity.checkCallingOrSelfPermission(permissionStr);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            Log.d(DEBUG_TAG, permissionStr + " | Granted");
            return PackageManager.PERMISSION_GRANTED;
        }
        // A permission never recorded as asked is reported as plain denied so Unity can still
        // request it. The check also stores false for it.
        if (wasPermissionAsked(pActivity, permissionStr) == false) {
            // PERMISSION_DENIED
            return PackageManager.PERMISSION_DENIED;
        }
        //was asked, is denied permission
        if (pActivity.shouldShowRequestPermissionRationale(permissionStr)) {
            // the user was asked and denied permission, but it can still be asked again
            Log.d(DEBUG_TAG, permissionStr + " | Denied");
            return PackageManager.PERMISSION_DENIED;
        }

        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            Log.d(DEBUG_TAG, permissionStr + " | Granted");
            return PackageManager.PERMISSION_GRANTED;
        }

        // permission was asked and denied with "never ask again"
        Log.d(DEBUG_TAG, permissionStr + " | Always denied");
        // Asked, denied and no rationale: the user chose "never ask again", or policy blocks the
        // permission.
        return PERMISSION_ALWAYS_DENIED_INT;
    }

    /**
     * getPreferences is per activity class, so the asked flags are visible only through the same
     * activity class.
     */
    private static boolean wasPermissionAsked(Activity pActivity, String pPermissionStr) {
        SharedPreferences sharedPreferences = pActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        //Nothing saved yet for this permission
        if (!sharedPreferences.contains(pPermissionStr)) {
            editor.putBoolean(pPermissionStr, false);
            editor.apply();
            Log.d(DEBUG_TAG, pPermissionStr + " | Not Asked");
            return false;
        }
        Log.d(DEBUG_TAG, pPermissionStr + " | Asked : " + sharedPreferences.getBoolean(pPermissionStr, false));
        return sharedPreferences.getBoolean(pPermissionStr, false);
    }

    public static void setPermissionAsked(Activity pActivity, String pPermissionStr) {
        SharedPreferences sharedPreferences = pActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply() updates memory at once and writes to disk asynchronously, so a following status
        // check already sees true.
        editor.putBoolean(pPermissionStr, true);
        editor.apply();
    }

    /**
     * To be called from Unity
     * Requests the permission through a PermissionFragment; the result is sent back to Unity.
     *
     * @param pActivity
     * @param permissionEnum int corresponding to the Permission.Permissions enum in Unity
     */
    public static void grantPermission(Activity pActivity, int permissionEnum) {
        // pActivity must be an AppCompatActivity. The cast sits outside the try, so any other
        // activity throws to the caller and Unity gets no callback.
        AppCompatActivity appCompatActivity = (AppCompatActivity) pActivity;
        Log.i(DEBUG_TAG, "grantPermission " + permissionEnum);

        //Pre-M, no grant mechanism used, fall back to manifest's grant
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//23
            Log.i(DEBUG_TAG, "Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
            // Before API 23 permissions are granted at install time, so granted is reported
            // without asking.
            UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME,
                    UNITY_CALLBACK_METHOD_NAME, permissionEnum + "," + PERMISSION_GRANTED);
            return;
        }
        //From M
        try {
            // Set before the fragment is created; PermissionFragment reads both statics when the
            // answer comes back.
            PERMISSIONS_REQUEST_CODE = permissionEnum;
            PermissionFromEnumInt = getPermissionStringFromEnumInt(permissionEnum);

            // Do we have the permission already?
            int permissionState = appCompatActivity.checkCallingOrSelfPermission(PermissionFromEnumInt);
            if (permissionState == PackageManager.PERMISSION_GRANTED) {
                Log.i(DEBUG_TAG, "already granted");
                UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME,
                        UNITY_CALLBACK_METHOD_NAME, permissionEnum + "," + PERMISSION_GRANTED);
            } else {
                //dispatching the request to the fragment; the result is picked up in its onRequestPermissionsResult
                FragmentManager fm = appCompatActivity.getSupportFragmentManager();
                requestFragment = PermissionFragment.newInstance(PermissionGranter.PERMISSIONS_REQUEST_CODE,
                        PermissionFromEnumInt);
                FragmentTransaction ft = fm.beginTransaction();
                // Container id 0 adds the fragment without placing it in any view.
                ft.add(0, requestFragment);
                ft.commit();
            }
        } catch (Exception e) {
            // Any failure while requesting is reported to Unity as PERMISSION_DENIED.
            Log.w(DEBUG_TAG, String.format("Unable to request permission: %s", e.getMessage()));

            UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME,
                    UNITY_CALLBACK_METHOD_NAME, permissionEnum + "," + PERMISSION_DENIED);
        }
    }

    /**
     * Must stay in step with the Unity enum. Values other than 0 and 1 map to no permission name.
     */
    public static String getPermissionStringFromEnumInt(int permissionEnum) {
        String rtn = "";
        //ENUM: Permissions int
        //WRITE_EXTERNAL_STORAGE = 0
        //CAMERA = 1
        switch (permissionEnum) {
            case 0:
                rtn = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case 1:
                rtn = Manifest.permission.CAMERA;
                break;
        }
        return rtn;
    }
}
