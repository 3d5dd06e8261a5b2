/*
 * Headless fragment that sends one runtime permission request and reports the answer to Unity.
 * PermissionGranter adds it with the request code and permission string in its arguments. onCreate
 * requests the permission and marks it as asked, and onRequestPermissionsResult sends
 * "code,STATUS" to Unity through UnitySendMessage before the fragment removes itself. The request
 * code and permission string are also shared with PermissionGranter through its static fields.
 */
package com.quavevia.runtimepermissions;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PermissionFragment extends Fragment {
    private static final String DEBUG_TAG = "PermissionGranter";
    static final String PERMISSION_INT_KEY = "PermissionInt";
    static final String PERMISSION_STR_KEY = "PermissionString";

    /**
     * The arguments survive re-creation, which lets onCreate restore PermissionGranter's statics
     * from them.
     */
    public static PermissionFragment newInstance(int permissionInt , String permissionStr) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PERMISSION_INT_KEY, permissionInt);
        bundle.putString(PERMISSION_STR_KEY, permissionStr);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int permissionInt = getArguments().getInt(PERMISSION_INT_KEY);
        String permissionStr = getArguments().getString(PERMISSION_STR_KEY);
        if (savedInstanceState != null) {
            // Re-created with its request still open: no second request; after process death the
            // statics are lost, so they are set again from the arguments.
            PermissionGranter.PERMISSIONS_REQUEST_CODE = permissionInt;
            PermissionGranter.PermissionFromEnumInt = permissionStr;
            return;
        }
        // The request code is the Unity enum value, for example 1 for CAMERA per
        // getPermissionStringFromEnumInt.
        requestPermissions(
                new String[]{permissionStr},
                permissionInt);
        // The permission is marked as asked before any answer comes, so getPermissionStatus can
        // later tell a never-asked denial from an always-denied one.
        PermissionGranter.setPermissionAsked(getActivity(), permissionStr);
    }

    public void setPermissionParams() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(DEBUG_TAG, "onRequestPermissionsResult");
        // Only the code stored in PermissionGranter is handled; for any other code nothing is sent
        // and the fragment is not removed.
        if (requestCode != PermissionGranter.PERMISSIONS_REQUEST_CODE) {
            return;
        }
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.i(DEBUG_TAG, PermissionGranter.PERMISSION_GRANTED);
            // Unity receives, for example, "1,PERMISSION_GRANTED" for a granted camera request.
            UnityPlayer.UnitySendMessage(PermissionGranter.UNITY_CALLBACK_GAMEOBJECT_NAME,
                    PermissionGranter.UNITY_CALLBACK_METHOD_NAME,
                    PermissionGranter.PERMISSIONS_REQUEST_CODE + "," + PermissionGranter.PERMISSION_GRANTED);
        } else {
            // After a denial, no rationale means the system will not show the dialog again, so the
            // result is reported as always denied. An empty result from a cancelled request also
            // reaches this check.
            if (!shouldShowRequestPermissionRationale(PermissionGranter.PermissionFromEnumInt)) {
                // the "never ask again" checkbox ? then return PERMISSION_ALWAYS_DENIED
                Log.i(DEBUG_TAG, PermissionGranter.PERMISSION_ALWAYS_DENIED);
                UnityPlayer.UnitySendMessage(PermissionGranter.UNITY_CALLBACK_GAMEOBJECT_NAME,
                        PermissionGranter.UNITY_CALLBACK_METHOD_NAME,
                        PermissionGranter.PERMISSIONS_REQUEST_CODE + "," + PermissionGranter.PERMISSION_ALWAYS_DENIED);

            } else {//just denied
                Log.i(DEBUG_TAG, PermissionGranter.PERMISSION_DENIED);
                UnityPlayer.UnitySendMessage(PermissionGranter.UNITY_CALLBACK_GAMEOBJECT_NAME,
                        PermissionGranter.UNITY_CALLBACK_METHOD_NAME,
                        PermissionGranter.PERMISSIONS_REQUEST_CODE + "," + PermissionGranter.PERMISSION_DENIED);
            }
        }

        //remove this fragment once the request is answered
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(this);
        ft.commit();
    }
}
