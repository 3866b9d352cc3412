/*
 * Serves six fixed pages to a ViewPager. Page 0 reads recent emoji from RecentStore, and pages 1
 * to 5 take drawable id lists from PlacesEmojis. Each page is a grid from GridViewFactory, backed
 * by an EmojiListAdapter over parallel arrays of emoji text and drawable ids. Text and drawable
 * names convert both ways: iconName turns an emoji into a drawable name, and instantiateItem
 * parses a drawable name back into its code point.
 */
package word.flow.keyboard.bubble.emojiUtils.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import word.flow.keyboard.bubble.emojiUtils.b.PlacesEmojis;
import word.flow.keyboard.bubble.emojiUtils.recent.RecentEntry;
import word.flow.keyboard.bubble.emojiUtils.recent.RecentStore;
import word.flow.keyboard.bubble.emojiUtils.view.GridViewFactory;

/**
 * The keyboard's pages: the recent emoji, most used first, then one grid per category. Each
 * emoji's text is the code point named by its drawable, apple_emoji_uXXXX.
 */
public class EmojiPagerAdapter extends PagerAdapter {

    /**
     * The hex digits after this prefix are parsed as the code point, so every category drawable
     * must follow this naming.
     */
    private static final String ICON_PREFIX = "apple_emoji_u";
    /**
     * Index 0 is the Recent page, and index i above 0 maps to categories.get(i - 1), so this array
     * and the categories list must stay in step.
     */
    private static final String[] TITLES = {"Recent", "Faces", "Nature", "Objects", "Places", "Symbols"};

    private final Context context;
    private final List<ArrayList<Integer>> categories;
    private View recentPage;

    public EmojiPagerAdapter(Context context, ViewPager pager) {
        this.context = context;
        PlacesEmojis emojis = new PlacesEmojis();
        // Order matches TITLES 1 to 5, with the animals-and-food list serving as Nature.
        categories = Arrays.asList(emojis.getFaces(), emojis.getAnimalsAndFood(), emojis.getObjects(),
                emojis.getPlaces(), emojis.getSymbols());
    }

    // The drawable name of an emoji's icon, e.g. apple_emoji_u1f600.
    public static String iconName(String emoji) {
        // Uses only the first code point, in lowercase hex padded to at least four digits; U+263A
        // gives apple_emoji_u263a, and any later code points such as variation selectors are
        // dropped.
        return ICON_PREFIX + String.format("%04x", emoji.codePointAt(0));
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Resources res = context.getResources();
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        if (position == 0) {
            // Opened and closed on every build of the Recent page; getIdentifier returns 0 for an
            // icon name with no matching drawable.
            RecentStore store = new RecentStore(context);
            store.openWritable();
            for (RecentEntry entry : store.getRecent()) {
                ids.add(res.getIdentifier(entry.getIcon(), "drawable", context.getPackageName()));
                names.add(entry.getText());
            }
            store.close();
        } else {
            // ids now refers to the category's own list instead of a new one.
            ids = categories.get(position - 1);
            for (int id : ids) {
                // For example, apple_emoji_u2764 loses its 13-character prefix, 2764 parses as hex
                // 10084, and toChars gives one char; a name without the prefix form throws
                // NumberFormatException.
                int codePoint = Integer.parseInt(res.getResourceEntryName(id).substring(ICON_PREFIX.length()), 16);
                names.add(new String(Character.toChars(codePoint)));
            }
        }
        View page = new GridViewFactory(context,
                new EmojiListAdapter(context, names.toArray(new String[0]), ids)).createGridView();
        if (position == 0) {
            // Remembered so that getItemPosition can single out this page among the others.
            recentPage = page;
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // Only the Recent page is built again when the data set changes.
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy this page and create it again on
        // notifyDataSetChanged, which reads the store once more.
        return object == recentPage ? POSITION_NONE : POSITION_UNCHANGED;
    }
}
