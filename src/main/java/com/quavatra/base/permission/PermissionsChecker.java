/*
 * Checks runtime permissions against the app context and passes the outcome of a permission
 * request on to a listener. The checks stop at the first denied permission, and the relay methods
 * do nothing when no listener was given.
 */
package com.quavatra.base.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionsChecker {

    public interface IPermissionResultListener {
        void requestPermissionsSuccess();
        void requestPermissionsFail();
    }

    private final Context mContext;
    private IPermissionResultListener listener;
    public PermissionsChecker(Context context,IPermissionResultListener listener) {
        // Keeps the application context rather than the passed one, so the checker holds no
        // reference to an Activity.
        mContext = context.getApplicationContext();
        this.listener =listener;
    }

    /**
     * Returns true on the first denied permission, and false when all are granted or none are
     * passed; for example, CAMERA granted and STORAGE denied gives true.
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(mContext, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static twin for callers without a checker instance; it uses the given context as it is.
     */
    public static boolean lacksPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    private static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }


    /**
     * Only forwards to the listener, so the caller decides when a request counts as successful.
     */
    public void requestPermissionsSuccess(){
        if(listener!=null){
            listener.requestPermissionsSuccess();
        }
    }

    public void requestPermissionsFail(){
        if(listener!=null){
            listener.requestPermissionsFail();
        }
    }

}
