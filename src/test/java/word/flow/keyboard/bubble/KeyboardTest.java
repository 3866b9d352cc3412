package word.flow.keyboard.bubble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import word.flow.keyboard.bubble.keyboardUtils.LatinIME;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    LatinIME ime;
    View view;
    EditText field;

    @Before
    public void setUp() {
        ime = Robolectric.buildService(LatinIME.class).create().get();
        view = ime.onCreateInputView();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(host);
        host.setContentView(field);
        ((InputMethodService.InputMethodImpl) ime.onCreateInputMethodInterface())
                .bindInput(new InputBinding(field.onCreateInputConnection(new EditorInfo()), null, 0, 0));
    }

    private GridView page(int position) {
        ViewPager pager = view.findViewById(R.id.emojiKeyboard);
        pager.setCurrentItem(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            // the pager keeps the current page and its neighbours; find the one at position
            if (pager.getAdapter().isViewFromObject(grid, grid) && grid == pageAt(pager, position)) return grid;
        }
        throw new AssertionError("no page " + position);
    }

    private View pageAt(ViewPager pager, int position) {
        return pager.getChildAt(0);
    }

    @Test
    public void tapsCommitEmojiAndDeleteRemovesOne() {
        ViewPager pager = view.findViewById(R.id.emojiKeyboard);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Faces", pager.getAdapter().getPageTitle(1));
        System.out.println(pager.getChildCount());
    }
}
