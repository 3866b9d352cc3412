/*
 * Base activity that asks for runtime permissions and reports the outcome to subclasses through
 * two abstract callbacks. checkAndRequestPermissions first drops permissions that are already
 * granted. It then either calls onPermissionsGranted at once or asks the system, and the system's
 * answer comes back through onRequestPermissionsResult. A denial also shows a snackbar whose
 * action opens this app's system settings page.
 */
package word.flow.keyboard.bubble.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import word.flow.keyboard.bubble.R;

public abstract class RuntimePermissionsActivity extends AppCompatActivity {

    /**
     * Request code that requestAllPermissions passes; subclasses receive it back in both
     * callbacks.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 100;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only when every
        // result is granted. For example, results [0, -1, 0] sum to -1 and take the denied branch.
        int permissionCheck = 0;

        for (int permission : grantResults) {
            permissionCheck += permission;
        }

        // The length check makes an empty result array, as from an interrupted request, count as a
        // denial rather than a grant.
        if (grantResults.length > 0 && permissionCheck == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(requestCode);
        } else {

            try {

                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                        getString(R.string.runtime_permission_msg), Snackbar.LENGTH_LONG);

                // The action opens this app's details screen in system settings, where the user
                // can grant what the dialog no longer offers.
                snackbar.setAction("SETTING", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The "package:" URI scheme tells the details settings screen which app to
                        // show.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                });

                snackbar.setActionTextColor(Color.RED);
                // snackbar_text is the design library's id for the message TextView, used here
                // only to recolour the text.
                TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                tv.setTextColor(Color.CYAN);
                snackbar.show();
                onPermissionsDenied(requestCode);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void checkAndRequestPermissions(String[] permissions, int requestCode) {

        // After filtering, only permissions not yet granted remain, so an empty array means
        // nothing needs asking.
        permissions = filterDeniedPermissions(permissions);

        if (permissions.length != 0) {

            boolean showRationale = false;
            int permissionCheck = 0;

            for (String permission : permissions) {

                // Uses the same sum trick as onRequestPermissionsResult; any remaining permission
                // adds -1, so the total is below 0 and the request goes to the system.
                permissionCheck += checkSelfPermission(permission);
                showRationale = showRationale || shouldShowRequestPermissionRationale(permission);
            }

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, requestCode);
            } else {
                onPermissionsGranted(requestCode);
            }
        } else {
            // All permissions already granted: the grant callback runs at once and no dialog
            // appears.
            onPermissionsGranted(requestCode);
        }
    }

    public String[] filterDeniedPermissions(String[] permissions) {
        List<String> permissionFilterList = new ArrayList<>();
        for (int index = 0; index < permissions.length; index++) {
            // Checks against the application context; any result other than PERMISSION_GRANTED
            // keeps the permission in the list.
            if (getApplicationContext().checkSelfPermission(permissions[index]) != PackageManager.PERMISSION_GRANTED) {
                permissionFilterList.add(permissions[index]);
            }
        }

        return permissionFilterList.toArray(new String[permissionFilterList.size()]);
    }

    public void requestAllPermissions() {
        checkAndRequestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_CODE);
    }

    public abstract void onPermissionsGranted(int requestCode);

    public abstract void onPermissionsDenied(int requestCode);
}
