package word.flow.keyboard.bubble.MitUtils;

import android.content.Context;

import word.flow.keyboard.bubble.R;

/**
 * Gives the ads service's base URL from the app's setting (string ads_service_url).
 */
public class LoadMakSekure {

    private Context context;

    public LoadMakSekure(Context context) {
        this.context = context;
    }

    /**
     * Callers append a file name such as getad.php directly to this value.
     */
    public String MitAdsService() {
        return context.getString(R.string.ads_service_url);
    }
}
