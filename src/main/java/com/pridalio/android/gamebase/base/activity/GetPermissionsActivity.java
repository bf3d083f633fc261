/*
 * Requests Android runtime permissions for the caller and reports one outcome through
 * PermissionsUtil.notifyRequestResult before finishing. The permission names come from the
 * launching Intent's "permissions" string list. onCreate asks for them with request code 10, and
 * onRequestPermissionsResult turns the grant array into SUCCESS or FAIL. finishWithResult sets
 * mResultDelivered, and onDestroy sends DESTROY only when no earlier result went out.
 */
package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.PermissionsUtil;

import java.util.ArrayList;

/**
 * Activity to get runtime Permission.
 */
public class GetPermissionsActivity extends Activity {

    private static final String TAG = "GetPermissionsActivity";
    /**
     * Set only by finishWithResult; onDestroy reads it so the listener gets DESTROY only if no
     * SUCCESS or FAIL was sent.
     */
    private boolean mResultDelivered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "GetPermissionsActivity.onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_permissions);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                ArrayList<String> permissions = getIntent().getStringArrayListExtra("permissions");
                // If the extra is missing, permissions is null and toArray throws, so the catch
                // below reports FAIL instead of crashing. The code 10 must match the check in
                // onRequestPermissionsResult.
                requestPermissions(permissions.toArray(new String[0]), 10);
            } catch (Exception e) {
                Logger.w(TAG, "Exception : " + e.getMessage());
                finishWithResult(PermissionsUtil.RequestResultType.FAIL, e);
            }
        } else {
            Logger.d(TAG, "Can't request runtime permissions under OS 6.0.");
            // Permissions assumed to be granted as long as they are added into manifest
            finishWithResult(PermissionsUtil.RequestResultType.SUCCESS, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!mResultDelivered) {
            PermissionsUtil.notifyRequestResult(PermissionsUtil.RequestResultType.DESTROY, new Exception("GetPermissionsActivity has been destroyed!"));
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        StringBuilder sb = new StringBuilder("onRequestPermissionsResult(");
        sb.append(requestCode);

        // Builds a log line such as onRequestPermissionsResult(10, (android.permission.CAMERA),
        // (0)); a null or empty array drops its parenthesised group.
        if (permissions != null && permissions.length > 0) {
            boolean first = true;
            sb.append(", (");
            for (String permission : permissions) {
                if (!first) {
                    sb.append(", ");
                }
                sb.append(permission);
                first = false;
            }
            sb.append(")");
        }

        if (grantResults != null && grantResults.length > 0) {
            boolean first = true;
            sb.append(", (");
            for (int grantResult : grantResults) {
                if (!first) {
                    sb.append(", ");
                }
                sb.append(grantResult);
                first = false;
            }
            sb.append(")");
        }
        sb.append(")");

        Logger.d(TAG, sb.toString());

        // Results for any other code deliver nothing, so the activity stays open until onDestroy
        // reports DESTROY.
        if (requestCode == 10) {
            // One refusal fails the whole request. An empty grantResults skips the loop and
            // reaches SUCCESS.
            for (int permissionNum : grantResults) {
                if (permissionNum != PackageManager.PERMISSION_GRANTED) {
                    Logger.d(TAG, "permissionNum : " + permissionNum);
                    String errorMsg = "Permission not granted : " + permissionNum;
                    // PERMISSION_DENIED gets a fixed message; any other non-granted value keeps
                    // its number in the text.
                    if (permissionNum == PackageManager.PERMISSION_DENIED) {
                        errorMsg = "Permission DENIED!";
                    }
                    // Inform event of failure (when permission request is rejected)
                    finishWithResult(PermissionsUtil.RequestResultType.FAIL, new Exception(errorMsg));
                    // Return when first permission that hasn't been granted is found
                    return;
                }
            }
            finishWithResult(PermissionsUtil.RequestResultType.SUCCESS, null);
        }
    }

    /**
     * The result is sent and the flag set before finish(), so the onDestroy that follows does not
     * report DESTROY as a second outcome.
     */
    private void finishWithResult(PermissionsUtil.RequestResultType resultType, Exception e) {
        Logger.d(TAG, "requestFinish(" + resultType.toString() + ")");
        PermissionsUtil.notifyRequestResult(resultType, e);
        mResultDelivered = true;
        finish();
    }
}
