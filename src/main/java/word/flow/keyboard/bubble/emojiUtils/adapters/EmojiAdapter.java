/*
 * Base grid adapter for emoji pickers: subclasses fill emojiNames and emojiResIds, and getView
 * shows the icon at each position in a padded ImageView whose click passes the matching name to
 * the LatinIME. Both lists are read by the same index, so they must match in order and emojiResIds
 * must be at least as long as emojiNames, which sets the count.
 */
package word.flow.keyboard.bubble.emojiUtils.adapters;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import word.flow.keyboard.bubble.R;
import word.flow.keyboard.bubble.keyboardUtils.LatinIME;

public abstract class EmojiAdapter extends BaseAdapter {

    protected LatinIME ime;
    protected ArrayList<String> emojiNames;
    protected ArrayList<Integer> emojiResIds;


    public EmojiAdapter(LatinIME latinime) {
        ime = latinime;
    }

    @Override
    public int getCount() {
        return emojiNames.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView view;
        if (convertView == null) {
            view = new ImageView(ime);

            // 12dp converted to pixels; at density 2.0 this gives 24 px left and right and 4 px
            // top and bottom, since 24 × 0.2 = 4.8 is truncated.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, ime.getResources().getDisplayMetrics());

            view.setPadding(padding, (int) (padding * 0.2), padding, (int) (padding * 0.2));
            view.setAdjustViewBounds(true);
        } else {
            view = (ImageView) convertView;
        }

        view.setImageResource(emojiResIds.get(position));
        view.setBackgroundResource(R.drawable.btn_background);

        // Set on every call, so a recycled view reports the position it is currently bound to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ime.onEmojiClicked(emojiNames.get(position));
            }
        });


        return view;
    }

}
