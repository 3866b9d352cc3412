/*
 * Exercises the LatinIME input view in Robolectric: the emoji category pager, the recent-emoji
 * store, background theming from KeyboardPrefs and the more-settings panel. setUp creates the
 * service and places its input view under an EditText in a plain activity. It then binds the
 * service's input to that field's InputConnection, so committed emoji appear in the field's text.
 * page() and idle() let a test reach the pager's visible GridView after the main looper has run
 * its layout work.
 */
package word.flow.keyboard.bubble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import word.flow.keyboard.bubble.activity.SettingsActivity;
import word.flow.keyboard.bubble.emojiUtils.b.PlacesEmojis;
import word.flow.keyboard.bubble.emojiUtils.recent.RecentEntry;
import word.flow.keyboard.bubble.emojiUtils.recent.RecentStore;
import word.flow.keyboard.bubble.keyboardUtils.BackgroundData;
import word.flow.keyboard.bubble.keyboardUtils.InputLanguageSelection;
import word.flow.keyboard.bubble.keyboardUtils.KeyboardPrefs;
import word.flow.keyboard.bubble.keyboardUtils.LatinIME;
import word.flow.keyboard.bubble.utils.BitmapUtils;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    LatinIME ime;
    View view;
    EditText field;
    ViewPager pager;

    @Before
    public void setUp() {
        // create() only runs onCreate; the input view is built by hand because no system window
        // shows it.
        ime = Robolectric.buildService(LatinIME.class).create().get();
        view = ime.onCreateInputView();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(host);
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(field);
        // The keyboard view must sit in a real window hierarchy so that its pager and grids are
        // laid out and their child cells exist.
        root.addView(view);
        host.setContentView(root);
        // The field is focused and window focus is reported before binding, matching the state of
        // a field the user has tapped into.
        field.requestFocus();
        host.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        ((InputMethodService.InputMethodImpl) ime.onCreateInputMethodInterface())
                .bindInput(new InputBinding(field.onCreateInputConnection(new EditorInfo()), null, 0, 0));
        pager = view.findViewById(R.id.emojiKeyboard);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves to the page without animation, then returns the child whose left edge equals the
     * pager's scroll offset, which is the page now on screen. The pager keeps only nearby pages as
     * children, so their order does not follow the adapter position.
     */
    GridView page(int position) {
        pager.setCurrentItem(position, false);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) return (GridView) child;
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void showsCategoryTabsAndEmojiPages() {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) view.findViewById(R.id.emojiCategorytab)).getChildAt(0);
        // Six category tabs: page 0 is the recent list and page 1 is Faces.
        assertEquals(6, tabs.getChildCount());
        assertEquals("Faces", pager.getAdapter().getPageTitle(1));
        assertEquals(new PlacesEmojis().getFaces().size(), page(1).getAdapter().getCount());
        assertEquals(new PlacesEmojis().getSymbols().size(), page(5).getAdapter().getCount());
    }

    @Test
    public void tapsCommitEmojiRecentListsThemMostUsedFirstAndDeleteRemovesOne() {
        GridView faces = page(1);
        faces.getChildAt(0).performClick();
        faces.getChildAt(1).performClick();
        faces.getChildAt(1).performClick();
        // One tap on the first Faces cell and two taps on the second; the field holds those three
        // emoji in tap order.
        assertEquals("\u263a\ud83d\ude0a\ud83d\ude0a", field.getText().toString());

        // Recent has two rows because a repeated tap counts up an existing entry instead of adding
        // one. Its first row is the most used, the twice-tapped second face, so tapping it commits
        // that emoji once more.
        GridView recent = page(0);
        assertEquals(2, recent.getAdapter().getCount());
        recent.getAdapter().getView(0, null, recent).performClick();
        assertEquals("\u263a\ud83d\ude0a\ud83d\ude0a\ud83d\ude0a", field.getText().toString());

        // Delete removes one whole emoji, both UTF-16 units of its surrogate pair, not a single
        // char.
        view.findViewById(R.id.deleteButton).performClick();
        idle();
        assertEquals("\u263a\ud83d\ude0a\ud83d\ude0a", field.getText().toString());
    }

    @Test
    public void recentKeepsTheSixtyMostUsed() {
        RecentStore store = new RecentStore(RuntimeEnvironment.getApplication());
        store.openWritable();
        // e0 never gets an increment, so it ranks last of all 65 entries.
        long leastUsed = store.addRecent("e0", "icon0").getId();
        // Entry i gets i increments, so usage rises with i. With 65 entries and room for 60, the
        // five least used (icon0 to icon4) drop, which leaves icon64 first and icon5 last.
        for (int i = 1; i < 65; i++) {
            store.addRecent("e" + i, "icon" + i);
            for (int n = 0; n < i; n++) store.incrementCount("icon" + i);
        }
        List<RecentEntry> recent = store.getRecent();
        assertEquals(60, recent.size());
        assertEquals("icon64", recent.get(0).getIcon());
        assertEquals("icon5", recent.get(59).getIcon());
        // removeById returns false for e0's id because that row is no longer stored.
        assertFalse(store.removeById(leastUsed));
        store.close();
    }

    @Test
    public void showsTheStoredThemeAsBackground() {
        // With the main theme at position 2, the view background must come from
        // BackgroundData.themeImages[2].
        KeyboardPrefs.put("prf_theme_enabled", true, ime);
        KeyboardPrefs.put("prf_main_theme_selected", true, ime);
        KeyboardPrefs.put("prf_main_theme_position", 2, ime);
        // onStartInputView reads the prefs on every call, so changing them and calling it again
        // re-themes the same view.
        ime.onStartInputView(new EditorInfo(), false);
        Drawable bg = view.getBackground();
        assertEquals(BackgroundData.themeImages[2], shadowOf(bg).getCreatedFromResId());

        // With the local flag set and the main flag cleared, the background comes from themeResIds
        // at the local position.
        KeyboardPrefs.put("prf_local_theme_selected", true, ime);
        KeyboardPrefs.put("prf_main_theme_selected", false, ime);
        KeyboardPrefs.put("prf_local_theme_position", 1, ime);
        ime.onStartInputView(new EditorInfo(), false);
        assertEquals(BackgroundData.themeResIds[1], shadowOf(view.getBackground()).getCreatedFromResId());

        // A 32 by 18 bitmap saved through BitmapUtils; a background width of 32 shows that the
        // gallery image wins once its flag is on, even though the theme flags are still set.
        Bitmap saved = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        KeyboardPrefs.put("prf_gallery_bg_keyboard_uri", BitmapUtils.saveBitmap(ime, saved).toString(), ime);
        KeyboardPrefs.put("prf_id_gallery_bg_keyboard_enabled", true, ime);
        ime.onStartInputView(new EditorInfo(), false);
        assertEquals(32, ((BitmapDrawable) view.getBackground()).getBitmap().getWidth());
    }

    @Test
    public void moreSettingsPanelOpensLanguagesRateAndSettings() {
        View main = view.findViewById(R.id.layout_main_emojiview);
        View more = view.findViewById(R.id.layout_moresetting_emojiview);
        // The button toggles: the first tap hides the emoji area and shows the panel, and the
        // second tap brings the emoji area back.
        view.findViewById(R.id.btn_moresetting_emoji).performClick();
        assertEquals(View.GONE, main.getVisibility());
        assertEquals(View.VISIBLE, more.getVisibility());
        view.findViewById(R.id.btn_moresetting_emoji).performClick();
        assertEquals(View.VISIBLE, main.getVisibility());

        view.findViewById(R.id.btn_rateus_moresettings).performClick();
        // Rate opens a market: URI for the app's own package.
        assertEquals("market://details?id=word.flow.keyboard.bubble",
                shadowOf(ime).getNextStartedActivity().getDataString());
        view.findViewById(R.id.btn_settings_moresettings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(ime).getNextStartedActivity().getComponent().getClassName());

        view.findViewById(R.id.btn_language_moresettings).performClick();
        Intent intent = shadowOf(ime).getNextStartedActivity();
        assertEquals(InputLanguageSelection.class.getName(), intent.getComponent().getClassName());
        // languages() builds a fresh activity on each call, so item 2 being checked in a new
        // instance shows the choice was stored, with item 0 no longer checked.
        ListView list = languages(intent);
        assertFalse(list.isItemChecked(2));
        shadowOf(list).performItemClick(2);
        assertTrue(languages(intent).isItemChecked(2));
        assertFalse(languages(intent).isItemChecked(0));
    }

    /**
     * Builds the selection activity from the intent the keyboard sent; its list is the first child
     * of the content frame.
     */
    ListView languages(Intent intent) {
        Activity activity = Robolectric.buildActivity(InputLanguageSelection.class, intent).setup().get();
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
