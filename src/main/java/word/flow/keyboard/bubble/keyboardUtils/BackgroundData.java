package word.flow.keyboard.bubble.keyboardUtils;

import word.flow.keyboard.bubble.R;

/**
 * The bundled keyboard backgrounds: the main themes, the local themes and the preset
 * backgrounds of the personalization screen.
 */
public class BackgroundData {

    /**
     * Indexed by prf_main_theme_position.
     */
    public static final int[] themeImages = {R.drawable.theme_1, R.drawable.theme_2, R.drawable.theme_3,
            R.drawable.theme_4, R.drawable.theme_5, R.drawable.theme_6};

    /**
     * Indexed by prf_local_theme_position.
     */
    public static final int[] themeResIds = {R.drawable.local_theme_1, R.drawable.local_theme_2,
            R.drawable.local_theme_3, R.drawable.local_theme_4};

    /**
     * Indexed by the position that BackgroundsActivity returns.
     */
    public static final int[] backgroundResIds = {R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3,
            R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6};
}
