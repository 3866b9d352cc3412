/*
 * Guides the user to pick this app as the active keyboard and moves on once they do. The button
 * opens the system input-method picker and registers a receiver for input-method changes. On each
 * change, the receiver checks whether the default input method in secure settings belongs to this
 * package. If it does, the receiver stores a preference flag, opens HomeActivity and finishes this
 * screen. onDestroy unregisters the receiver.
 */
package word.flow.keyboard.bubble.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import word.flow.keyboard.bubble.R;
import word.flow.keyboard.bubble.keyboardUtils.KeyboardPrefs;

public class SwitchKeyboardActivity extends AppCompatActivity implements View.OnClickListener {

    TextView gotoButton;

    InputMethodManager inputMethodManager;
    InputMethodChangeReceiver inputMethodReceiver;
    /**
     * Starts false, so the first tap registers the receiver.
     */
    boolean receiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_keyboard);

        setupViews();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodReceiver = new InputMethodChangeReceiver();
    }

    private void setupViews() {

        gotoButton = (TextView) findViewById(R.id.txt_gonow_switchkeyboard);
        gotoButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.txt_gonow_switchkeyboard:
                // Only opens the system chooser; the user's choice arrives later as an
                // ACTION_INPUT_METHOD_CHANGED broadcast.
                inputMethodManager.showInputMethodPicker();
                // The receiver is registered on the first tap only, so one change is handled once.
                if (!receiverRegistered) {
                    final IntentFilter filter = new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED);
                    registerReceiver(inputMethodReceiver, filter);
                    receiverRegistered = true;
                }
                break;
        }
    }

    /**
     * Reads DEFAULT_INPUT_METHOD from secure settings, which holds the current keyboard's
     * flattened component name.
     */
    private boolean isKeyboardEnabled(final Context context) {
        return isDefaultImePackage(Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD),
                context.getPackageName());

    }

    private boolean isDefaultImePackage(final String defaultImeId, final String packageName) {
        // The id has the form "package/class", which unflattenFromString splits; for example
        // "com.example/.Ime" matches the package "com.example". A null or empty id returns false
        // before parsing.
        return !TextUtils.isEmpty(defaultImeId) && ComponentName.unflattenFromString(defaultImeId)
                .getPackageName().equals(packageName);
    }

    public class InputMethodChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals(Intent.ACTION_INPUT_METHOD_CHANGED)) {
                // A change to another app's keyboard fails this check, so the receiver stays
                // registered and waits for the next change.
                if (isKeyboardEnabled(getApplicationContext())) {

                    // Records that the switch happened, under the key "prf_switch_keyboard" in
                    // KeyboardPrefs.
                    KeyboardPrefs.put("prf_switch_keyboard", true, getApplicationContext());

                    Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        }
    }

    @Override
    public void onDestroy() {

        // The receiver is only registered after a tap, and unregisterReceiver throws for one that
        // was never registered; this catch absorbs that case.
        try {
            if (inputMethodReceiver != null) {
                unregisterReceiver(inputMethodReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
