package com.quavatra.base.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Asks for the permissions, then answers RESULT_CANCELED, so the caller drops the tap that needed
 * them and the user taps again. The checker, if given, hears whether all were granted.
 */
public class PermissionsOldActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final int PERMISSION_REQUEST_CODE = 0;

    private static PermissionsChecker checker;

    public static void startActivityForResult(Activity activity, int requestCode, PermissionsChecker permissionsChecker, String... permissions) {
        checker = permissionsChecker;
        Intent intent = new Intent(activity, PermissionsOldActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request comes back with no results and counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (checker != null) {
            if (granted) {
                checker.requestPermissionsSuccess();
            } else {
                checker.requestPermissionsFail();
            }
            checker = null;
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
