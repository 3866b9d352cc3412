/*
 * Builds the emoji keyboard panel by inflating a layout and returning its root from getView,
 * rather than drawing anything itself. Button clicks go to the host LatinIME (delete, switch back)
 * or start settings, language and store screens, and a toggle swaps the emoji pager for a
 * more-settings panel. When the device is connected at creation, the view posts Volley requests to
 * an ad service. The ad reply callback fills adItems and adsStatus, and showAdsGrid then reads
 * both to decide whether to fill the ad grid.
 */
package word.flow.keyboard.bubble.emojiUtils.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import word.flow.keyboard.bubble.MitUtils.AdsGridServiceUtils.AdGridAdapter;
import word.flow.keyboard.bubble.MitUtils.AdsGridServiceUtils.AdItem;
import word.flow.keyboard.bubble.MitUtils.AdsGridServiceUtils.AppController;
import word.flow.keyboard.bubble.MitUtils.LoadMakSekure;
import word.flow.keyboard.bubble.R;
import word.flow.keyboard.bubble.activity.SettingsActivity;
import word.flow.keyboard.bubble.emojiUtils.adapters.EmojiPagerAdapter;
import word.flow.keyboard.bubble.keyboardUtils.InputLanguageSelection;
import word.flow.keyboard.bubble.keyboardUtils.LatinIME;
import word.flow.keyboard.bubble.utils.ConnectivityReceiver;

@SuppressWarnings("deprecation")
public class EmojiKeyboardView extends View implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

    /**
     * Key of the flag that wasInstallRecorded sets, kept in a preferences file named after the
     * package.
     */
    private static String installPrefKey = "install_pref";
    /**
     * Raw body of the last download-count reply.
     */
    private String downloadResponse = "";
    private int measuredHeight;
    RelativeLayout bottomLayout, mainLayout, moreSettingsLayout;
    GridView adsGrid;
    LatinIME ime;
    ImageView previousButton, moreButton;
    LinearLayout languageButton, rateButton, settingsButton;
    private ViewPager emojiPager;
    private PagerSlidingTabStrip categoryTabs;
    /**
     * Value of success from the ad reply; 1 lets the grid show, and the 0 set here stays until a
     * reply arrives.
     */
    private int adsStatus = 0;
    private String pendingUrl = "";
    private LoadMakSekure adService;
    Context context;
    /**
     * Ad entries parsed from the reply, read by showAdsGrid and by position in the grid's click
     * handler.
     */
    private ArrayList<AdItem> adItems;
    private EmojiPagerAdapter emojiAdapter;
    private LinearLayout rootLayout;
    /**
     * Address from LoadMakSekure; endpoint file names such as getad.php are appended to it
     * directly.
     */
    private String baseUrl = "";

    public EmojiKeyboardView(Context context) {
        super(context);
        init(context);
    }

    public EmojiKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmojiKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors. The context must be a LatinIME, since it is cast to that
     * type and the delete and previous buttons call into it.
     */
    private void init(Context context) {

        this.context = context;
        ime = (LatinIME) context;

        adService = new LoadMakSekure(this.context);
        adItems = new ArrayList<AdItem>();
        baseUrl = adService.MitAdsService();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout only appears once something adds the root that
        // getView returns.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.emoji_keyboard_main,
                null);

        bottomLayout = (RelativeLayout) rootLayout.findViewById(R.id.layout_bottom_emojiview);
        categoryTabs = (PagerSlidingTabStrip) rootLayout.findViewById(R.id.emojiCategorytab);
        mainLayout = (RelativeLayout) rootLayout.findViewById(R.id.layout_main_emojiview);
        moreSettingsLayout = (RelativeLayout) rootLayout.findViewById(R.id.layout_moresetting_emojiview);

        adsGrid = (GridView) rootLayout.findViewById(R.id.ads_gridview);
        languageButton = (LinearLayout) rootLayout.findViewById(R.id.btn_language_moresettings);
        rateButton = (LinearLayout) rootLayout.findViewById(R.id.btn_rateus_moresettings);
        settingsButton = (LinearLayout) rootLayout.findViewById(R.id.btn_settings_moresettings);

        emojiPager = (ViewPager) rootLayout.findViewById(R.id.emojiKeyboard);
        previousButton = (ImageView) rootLayout.findViewById(R.id.btn_previouskeyboard);
        moreButton = (ImageView) rootLayout.findViewById(R.id.btn_moresetting_emoji);

        // These four buttons are routed to onClick; delete and previous get their own listeners in
        // setupButtons.
        languageButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        categoryTabs.setIndicatorColor(getResources().getColor(R.color.pager_color));

        emojiAdapter = new EmojiPagerAdapter(this.context, emojiPager);
        emojiPager.setAdapter(emojiAdapter);

        setupButtons();

        // PagerSlidingTabStrip needs the pager to already have an adapter, which is why this call
        // comes after setAdapter.
        categoryTabs.setViewPager(emojiPager);
        emojiPager.setCurrentItem(0);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Registered so that a change to icon_set rebuilds the pager adapter.
        sp.registerOnSharedPreferenceChangeListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(
                dm);
        // The bottom area is 35 percent of screen height plus 5; for 1920 pixels that is 0.35 ×
        // 1925 = 673.75, truncated to 673.
        int keyboardHeight = dm.heightPixels + 5;
        int bottomHeight = (int) (.35 * keyboardHeight);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, bottomHeight);
        bottomLayout.setLayoutParams(p);
        // Ads are requested only when ConnectivityReceiver reports a connection at creation time.
        if (ConnectivityReceiver.isConnected()) {
            setAdsGridContent();
        }

    }

    public View getView() {
        return this.rootLayout;
    }

    /**
     * Notifies the existing pager adapter so its pages redraw with current data, without building
     * a new adapter.
     */
    public void refreshEmojis() {
        this.emojiAdapter.notifyDataSetChanged();
        this.emojiPager.refreshDrawableState();
    }

    /**
     * Returns the root's laid-out height, which is zero before the first layout pass.
     */
    public int getEmojiHeight() {
        return this.rootLayout.getHeight();
    }

    /**
     * Wires the two buttons whose handlers only call into the IME: delete sends KEYCODE_DEL, and
     * previous calls switchToPreviousKeyboard.
     */
    private void setupButtons() {

        ImageView deleteButton = (ImageView) rootLayout
                .findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EmojiKeyboardView.this.ime.sendKeyEvent(KeyEvent.KEYCODE_DEL, 0);
            }
        });
        this.previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EmojiKeyboardView.this.ime.switchToPreviousKeyboard();
            }
        });
    }

    /**
     * Takes the sizes from both specs as given, whatever their mode, so this view fills the space
     * it is offered; the height is also kept in measuredHeight.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        this.measuredHeight = heightSize;
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Any other key is ignored. A new adapter is set, rather than calling
        // notifyDataSetChanged, so that every page is built again for the new icon set.
        if (key.equals("icon_set")) {
            this.emojiAdapter = new EmojiPagerAdapter(getContext(), this.emojiPager);
            this.emojiPager.setAdapter(this.emojiAdapter);
            invalidate();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Toggles between the emoji pager and the more-settings panel, judged by the pager
            // area's current visibility; the button shows a back icon while the settings panel is
            // open.
            case R.id.btn_moresetting_emoji:

                if (mainLayout.getVisibility() == View.VISIBLE) {

                    moreButton.setImageResource(R.drawable.ic_back_emoji);
                    mainLayout.setVisibility(GONE);
                    moreSettingsLayout.setVisibility(VISIBLE);
                } else {
                    moreButton.setImageResource(R.drawable.ic_more);
                    mainLayout.setVisibility(VISIBLE);
                    moreSettingsLayout.setVisibility(GONE);
                }

                break;

            case R.id.btn_language_moresettings:
                Intent intent = new Intent(context, InputLanguageSelection.class);
                // Each intent here carries FLAG_ACTIVITY_NEW_TASK, which Android requires when an
                // activity is started from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                break;

            case R.id.btn_rateus_moresettings:

                // If no store app is installed, the exception is only logged; unlike
                // openMarketLink, this path has no web fallback.
                try {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                break;

            case R.id.btn_settings_moresettings:

                intent = new Intent(context, SettingsActivity.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Sends the download count only when the preferences flag shows it has not been sent before,
     * then requests the ad list on every call.
     */
    public void setAdsGridContent() {

        if (!wasInstallRecorded()) {

            sendDownloadCount();
        }
        getAdData();

    }

    // Returns the previous state of the install flag and sets it on the first call.
    private boolean wasInstallRecorded() {

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        boolean isRecorded = sp.getBoolean(installPrefKey, false);

        if (!isRecorded) {

            // The flag is saved before sendDownloadCount runs, so the count goes out at most once
            // while the app's data lasts, whether or not that request succeeds.
            sp.edit().putBoolean(installPrefKey, true).apply();
        }

        return isRecorded;
    }

    /**
     * Shows and fills the grid only when the reply had success 1 and at least one ad was parsed;
     * otherwise the grid keeps the visibility the layout gave it.
     */
    private void showAdsGrid() {

        boolean isAdsVisible = (adsStatus == 1);
        isAdsVisible = isAdsVisible && (adItems.size() > 0);

        if (isAdsVisible && adItems != null) {

            adsGrid.setVisibility(View.VISIBLE);
            AdGridAdapter adapter = new AdGridAdapter(context, R.layout.ads_griditem, adItems);
            adsGrid.setAdapter(adapter);

            // The click position indexes adItems directly, matching the order the adapter was
            // built from.
            adsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

                    String pkgName = adItems.get(pos).getPackageName();
                    openMarketLink(context, pkgName);

                }

            });
        }

    }

    /**
     * Tries the store app's market scheme first; if no app can handle it, opens the same listing
     * as a web page instead.
     */
    public void openMarketLink(Context con, String pkgName) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + pkgName));
            con.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName));
            con.startActivity(intent);

        }

    }

    /**
     * Posts a form-encoded request with packagename and adtype 1 to getad.php; the reply goes to
     * setGridAdsResponse, and a failure is only logged.
     */
    private void getAdData() {

        try {

            String mainUrl = baseUrl + "getad.php";

            StringRequest objRequest = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    setGridAdsResponse(response);
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }

            }) {

                // Overriding both the body type and getParams makes Volley send the params as a
                // URL-encoded form body of the POST.
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("packagename", context.getPackageName());
                    params.put("adtype", "1");
                    return params;
                }

            };

            AppController.getInstance().addToRequestQueue(objRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON object with an integer success and, when success is 1, a data array whose
     * items carry app_name, package_name and app_icon strings. Items are appended to adItems, and
     * showAdsGrid runs even when parsing fails.
     */
    private void setGridAdsResponse(String response) {

        try {

            JSONObject jsonObj = new JSONObject(response);
            adsStatus = jsonObj.getInt("success");

            // With success 1 and a data array of two items, two AdItems are added and the grid is
            // shown; with success 0, nothing is added and the grid stays as it was.
            if (adsStatus == 1) {

                JSONArray jArray = jsonObj.getJSONArray("data");

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject json = jArray.getJSONObject(i);

                    String appname = json.getString("app_name");
                    String appPkgName = json.getString("package_name");
                    String appicon = json.getString("app_icon");
                    AdItem item = new AdItem();
                    item.setAppName(appname);
                    item.setPackageName(appPkgName);
                    item.setAppIcon(appicon);
                    adItems.add(item);
                    // The shared list is handed to AdItem.setAds after each item, so it ends up
                    // holding the full list.
                    AdItem.setAds(adItems);

                }

            }
        } catch (JSONException e) {
            // A missing key or bad JSON stops the loop but keeps the items already added.
            e.printStackTrace();
        }
        showAdsGrid();
    }

    /**
     * Posts only the package name to updatedownloadcount.php; the reply is kept in
     * downloadResponse and errors are ignored.
     */
    private void sendDownloadCount() {

        try {

            String mainUrl = baseUrl + "updatedownloadcount.php";

            StringRequest objRequest = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    downloadResponse = response;
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }

            }) {
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("packagename", context.getPackageName());
                    return params;
                }

            };

            AppController.getInstance().addToRequestQueue(objRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
