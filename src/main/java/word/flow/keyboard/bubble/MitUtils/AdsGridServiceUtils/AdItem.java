/*
 * Plain holder for one promoted app's name, package and icon string, filled from the service's
 * JSON by GridAdsLoaderType3.
 */
package word.flow.keyboard.bubble.MitUtils.AdsGridServiceUtils;

import java.util.ArrayList;

/**
 * One promoted app of the ads service; setAds publishes the list last parsed.
 */
public class AdItem {

    /**
     * Shared across the whole process; setAds replaces it rather than merging, and it starts
     * empty.
     */
    private static ArrayList<AdItem> ads = new ArrayList<>();

    private String appName;
    private String packageName;
    /**
     * The icon location string that AdGridAdapter hands to Glide.
     */
    private String appIcon;

    public static void setAds(ArrayList<AdItem> adItems) {
        ads = adItems;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }
}
