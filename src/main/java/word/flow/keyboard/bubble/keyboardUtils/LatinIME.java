/*
 * Input method whose view comes from EmojiKeyboardView and is restyled from preferences each time
 * input starts. Its public methods commit an emoji, send a key press and switch back to the
 * previous input method. Each committed emoji is recorded in RecentStore before the keyboard view
 * is asked to refresh.
 */
package word.flow.keyboard.bubble.keyboardUtils;

import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import word.flow.keyboard.bubble.emojiUtils.adapters.EmojiPagerAdapter;
import word.flow.keyboard.bubble.emojiUtils.recent.RecentEntry;
import word.flow.keyboard.bubble.emojiUtils.recent.RecentStore;
import word.flow.keyboard.bubble.emojiUtils.view.EmojiKeyboardView;
import word.flow.keyboard.bubble.utils.BitmapUtils;

/**
 * The input method: its input view is the emoji keyboard, shown over the stored background.
 */
public class LatinIME extends InputMethodService {

    private EmojiKeyboardView emojiKeyboardView;
    private View inputView;

    @Override
    public View onCreateInputView() {
        // Kept in fields because onStartInputView and onEmojiClicked use them after the framework
        // has created the view.
        emojiKeyboardView = new EmojiKeyboardView(this);
        inputView = emojiKeyboardView.getView();
        return inputView;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // A gallery image wins over themes, and within themes the local flag is checked before the
        // main one; if no flag is set, the background from the previous start stays.
        if (KeyboardPrefs.getBoolean("prf_id_gallery_bg_keyboard_enabled", this)) {
            Uri uri = Uri.parse(KeyboardPrefs.get("prf_gallery_bg_keyboard_uri", this));
            // The stored string is parsed as a URI and read again through the content resolver on
            // every start.
            inputView.setBackground(BitmapUtils.toBackground(this, BitmapUtils.loadBitmap(this, uri)));
        } else if (KeyboardPrefs.getBoolean("prf_theme_enabled", this)) {
            if (KeyboardPrefs.getBoolean("prf_local_theme_selected", this)) {
                // The stored position indexes the array directly, so it must stay below the
                // array's length.
                inputView.setBackgroundResource(BackgroundData.themeResIds[KeyboardPrefs.getInt("prf_local_theme_position", this)]);
            } else if (KeyboardPrefs.getBoolean("prf_main_theme_selected", this)) {
                inputView.setBackgroundResource(BackgroundData.themeImages[KeyboardPrefs.getInt("prf_main_theme_position", this)]);
            }
        }
    }

    public void onEmojiClicked(String emoji) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            // A cursor position of 1 puts the cursor right after the inserted emoji.
            ic.commitText(emoji, 1);
        }
        // Recent entries are matched by icon name, so two emoji that share a first code point
        // count as the same entry.
        String icon = EmojiPagerAdapter.iconName(emoji);
        RecentStore store = new RecentStore(this);
        store.openWritable();
        boolean used = false;
        // Scans every entry instead of stopping at the first match; once true, used stays true.
        for (RecentEntry entry : store.getRecent()) {
            used = used || entry.getIcon().equals(icon);
        }
        // A repeat pick raises the count of the existing entry instead of adding a second one.
        if (used) {
            store.incrementCount(icon);
        } else {
            store.addRecent(emoji, icon);
        }
        store.close();
        // Runs after the store is closed, so the refreshed Recent page reads the new counts.
        emojiKeyboardView.refreshEmojis();
    }

    public void sendKeyEvent(int keyCode, int metaState) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            // A down event followed by an up event with the same code and meta state makes one key
            // press; both event times are 0.
            ic.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, metaState));
            ic.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, metaState));
        }
    }

    public void switchToPreviousKeyboard() {
        switchToPreviousInputMethod();
    }
}
