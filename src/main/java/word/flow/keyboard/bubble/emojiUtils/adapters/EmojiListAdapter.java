/*
 * Builds the emoji adapter from an array of names and a list of icon ids; the context must be the
 * LatinIME, since it is cast to it.
 */
package word.flow.keyboard.bubble.emojiUtils.adapters;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import word.flow.keyboard.bubble.keyboardUtils.LatinIME;

public class EmojiListAdapter extends EmojiAdapter {

    public EmojiListAdapter(Context context, String[] emojiUniCodeNames, ArrayList<Integer> emojiResIds) {
        super((LatinIME) context);

        this.emojiNames = new ArrayList<String>(Arrays.asList(emojiUniCodeNames));
        this.emojiResIds = emojiResIds;
    }
}
