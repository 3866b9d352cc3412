/*
 * Shows a two-column grid of built-in keyboard theme images and, once the user confirms a choice,
 * stores the chosen position and theme flags through KeyboardPrefs, plays a fade-in then fade-out
 * notice dialog and shows an interstitial if one has loaded. onCreateView wires everything: it
 * finds the views, starts loading the interstitial, reads the ad service base URL and, when
 * connected, posts a one-time download-count update and a request for grid ads. The ad response is
 * parsed into adItems, which fill a grid whose items open the advertised app's page. onCreateView
 * must run first, since it sets activity, baseUrl, adItems and the animations that the later calls
 * use.
 */
package word.flow.keyboard.bubble.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import word.flow.keyboard.bubble.MitUtils.AdsGridServiceUtils.AdGridAdapter;
import word.flow.keyboard.bubble.MitUtils.AdsGridServiceUtils.AdItem;
import word.flow.keyboard.bubble.MitUtils.AdsGridServiceUtils.AppController;
import word.flow.keyboard.bubble.MitUtils.AppLauncher;
import word.flow.keyboard.bubble.MitUtils.LoadMakSekure;
import word.flow.keyboard.bubble.R;
import word.flow.keyboard.bubble.keyboardUtils.BackgroundData;
import word.flow.keyboard.bubble.keyboardUtils.KeyboardPrefs;
import word.flow.keyboard.bubble.utils.ConnectivityReceiver;

public class ThemeFragment extends Fragment {

    RecyclerView themeList;
    ThemeAdapter themeAdapter;

    //Ads
    ExpandableHeightGridView adsGridView;
    /**
     * Cached from getActivity in onCreateView and used by the ad requests, preferences and dialogs
     * afterwards.
     */
    Activity activity;
    /**
     * Holds the content of the most recent notice dialog; the animation listeners read this field
     * to start the fade-out.
     */
    View dialogView;
    /**
     * Shared Animation instances, so each showThemeDialog call replaces the listeners left by the
     * previous one.
     */
    Animation fadeIn, fadeOut;
    AdRequest adRequest;
    InterstitialAd interstitialAd;
    /**
     * Key in the package-named SharedPreferences that records that the first-run count update has
     * already been posted.
     */
    private static String installPrefKey = "install_pref";
    private ArrayList<AdItem> adItems;
    /**
     * Holds the "success" value of the last ad response; the grid is shown only when it is 1, so
     * the default 0 keeps it hidden until a response arrives.
     */
    private int adsStatus = 0;
    private String downloadCountResponse = "";
    /**
     * Prefix for both ad endpoint paths, filled from mitLoader in onCreateView before any request
     * is built.
     */
    private  String baseUrl = "";
    private LoadMakSekure mitLoader;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_theme, parent, false);

        findViews(view);

        // activity and adRequest must be set before loadInterstitial, which builds the
        // InterstitialAd from activity and passes adRequest to loadAd.
        activity = getActivity();
        adRequest = new AdRequest.Builder().build();
        loadInterstitial();

        //Initialize all variable
        mitLoader = new LoadMakSekure(activity);
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fadein_lib);
        fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fadeout_lib);
        // Must be set before loadAds, because both request URLs are built by appending a path to
        // baseUrl.
        baseUrl = mitLoader.MitAdsService();
        // Created before loadAds so parseAds has a list to append to.
        adItems = new ArrayList<>();


        //If internet is available then load other ads
        if (ConnectivityReceiver.isConnected()) {
            loadAds();
        }

        themeList.setHasFixedSize(true);

        // A tapped cell's index into BackgroundData.themeImages is the value confirmTheme later
        // stores as the theme position.
        themeAdapter = new ThemeAdapter(BackgroundData.themeImages);
        // Two columns, so for example seven images fill four rows with a single cell in the last
        // one.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        themeList.setLayoutManager(gridLayoutManager);
        themeList.setAdapter(themeAdapter);

        return view;
    }

    private void findViews(View view) {

        themeList = (RecyclerView) view.findViewById(R.id.recycleview_theme);
        adsGridView = (ExpandableHeightGridView) view.findViewById(R.id.ads_gridview);

        themeList.setNestedScrollingEnabled(false);
        adsGridView.setExpanded(true);
    }

    /**
     * Binds each drawable resource id in themeIds to one grid cell through Glide and opens the
     * confirmation dialog when the cell is tapped; there is only one view type.
     */
    public class ThemeAdapter extends RecyclerView.Adapter {

        private int[] themeIds;

        public ThemeAdapter(int[] themeIds) {
            this.themeIds = themeIds;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createThemeHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createThemeHolder is the only place holders are made and it
            // always returns a ThemeViewHolder.
            bindTheme((ThemeViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return themeIds.length;
        }

        public ThemeViewHolder createThemeHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_row, parent, false);
            return new ThemeViewHolder(view);
        }

        /**
         * The position used is read from holder.getAdapterPosition, not from the index argument,
         * and that value is what the click listener captures.
         */
        public void bindTheme(ThemeViewHolder holder, final int index) {
            final int position = holder.getAdapterPosition();
            int themeId = themeIds[position];

            Glide.with(getActivity()).load(themeId).into(holder.themeImage);

            // A new listener is set on every bind, replacing the one left on a recycled view, so a
            // click reports the position of the latest bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmTheme(position);
                }
            });
        }


        public class ThemeViewHolder extends RecyclerView.ViewHolder {
            public ImageView themeImage;
            public ThemeViewHolder(View itemView) {
                super(itemView);
                themeImage = (ImageView) itemView.findViewById(R.id.imgThemeRow);
            }
        }
    }

    /**
     * Only the positive button writes preferences; setCancelable(false) means back presses do not
     * close the dialog, so the user must pick a button.
     */
    private void confirmTheme(final int position) {
        AlertDialog.Builder confirmation = new AlertDialog.Builder(getActivity());
        confirmation.setTitle("Confirmation");
        confirmation.setMessage("Are you sure set to this theme ?")
                .setCancelable(false)
                .setPositiveButton("Yes,  I'm sure", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The five writes enable themes, mark the main theme set as selected over
                        // the local theme and gallery background, and record the chosen index,
                        // e.g. tapping the third cell stores 2.
                        KeyboardPrefs.put("prf_theme_enabled", true, getActivity());
                        KeyboardPrefs.put("prf_local_theme_selected", false, getActivity());
                        KeyboardPrefs.put("prf_main_theme_selected", true, getActivity());
                        KeyboardPrefs.put("prf_main_theme_position", position, getActivity());
                        KeyboardPrefs.put("prf_id_gallery_bg_keyboard_enabled", false, getActivity());

                        showThemeDialog();
                        dialog.dismiss();

                        // Runs after the notice dialog is shown; if the interstitial has not
                        // finished loading by now nothing is shown and no later attempt is made.
                        showInterstitial();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        confirmation.create().show();
    }

    //============ ADS Logic ==================

    public void loadAds() {
        //Logic is for coming user is new or old
        boolean ranBefore = checkFirstRun();
        // Only the first run, which sets the flag, posts the count update; later launches don't.
        if (!ranBefore) {
            // Both requests are asynchronous and queued back to back, so their responses may
            // arrive in either order.
            updateDownloadCount();
        }

        //Load all ads
        fetchAds();
    }

    /**
     * Returns the stored flag's previous value and sets it on the first call, so the first call
     * returns false and every later call returns true until app data is cleared; apply writes the
     * change asynchronously.
     */
    private boolean checkFirstRun() {
        SharedPreferences installPrefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean ranBefore = installPrefs.getBoolean(installPrefKey, false);
        if (!ranBefore) {
            installPrefs.edit().putBoolean(installPrefKey, true).apply();
        }
        return ranBefore;
    }

    /**
     * Shows the grid only when the last response succeeded and produced at least one item;
     * otherwise visibility is left as the layout set it. A new adapter is built on every call.
     */
    private void showGridAds() {
        boolean isAdsVisible;
        isAdsVisible = adsStatus == 1 && adItems.size() > 0;

        if (isAdsVisible && adItems != null) {
            adsGridView.setVisibility(View.VISIBLE);
            AdGridAdapter adGridAdapter = new AdGridAdapter(activity, R.layout.ads_griditem, adItems);
            adsGridView.setAdapter(adGridAdapter);

            adsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions map straight into adItems because the same list, in the same
                    // order, was handed to AdGridAdapter.
                    String app_package = adItems.get(position).getPackageName();
                    AppLauncher.openAppPage(activity, app_package);
                }
            });
        }
    }

    private void fetchAds() {
        try {

            String url = baseUrl + "getad.php";

            StringRequest gridAdRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    parseAds(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged; parseAds is not called, so the grid stays hidden.
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {
                // Sends the params from getParams as a form-encoded POST body.
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("packagename", activity.getPackageName());
                    params.put("adtype", "1");
                    return params;
                }
            };

            //Adding request to request queue
            AppController.getInstance().addToRequestQueue(gridAdRequest);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseAds(String response) {
        try {

            JSONObject jsonObject = new JSONObject(response);
            // A missing or non-integer "success" throws JSONException, which is caught below,
            // leaving adsStatus at its previous value.
            adsStatus = jsonObject.getInt("success");

            if (adsStatus == 1) {

                JSONArray jsonArray = jsonObject.getJSONArray("data");

                // Every entry must carry app_name, package_name and app_icon; a missing key throws
                // and ends the loop, keeping the items already added. Items are appended to the
                // existing list, which is not cleared here.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject adObject = jsonArray.getJSONObject(i);

                    String adAppName = adObject.getString("app_name");
                    String adPackage = adObject.getString("package_name");
                    String adIcon = adObject.getString("app_icon");

                    AdItem adItem = new AdItem();
                    adItem.setAppName(adAppName);
                    adItem.setPackageName(adPackage);
                    adItem.setAppIcon(adIcon);

                    adItems.add(adItem);
                    // Passes the whole list instance to AdItem after each addition, not just the
                    // new item.
                    AdItem.setAds(adItems);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a parse error, so whatever adsStatus and adItems hold at that point
        // decides what is shown.
        showGridAds();
    }

    /**
     * Posts the package name to the count endpoint; the body of a successful response is kept in
     * downloadCountResponse and errors are ignored.
     */
    private void updateDownloadCount() {
        try {
            //url for updating the download count
            String url = baseUrl + "updatedownloadcount.php";

            StringRequest installRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    downloadCountResponse = response;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("packagename", activity.getPackageName());
                    return params;
                }
            };

            //Adding request to request queue
            AppController.getInstance().addToRequestQueue(installRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the isAdVisible resource is false nothing is created and interstitialAd stays null.
     */
    private void loadInterstitial() {
        boolean isAdVisible = getResources().getBoolean(R.bool.isAdVisible);
        if (isAdVisible) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTIAL_ID));
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });
        }
    }

    /**
     * Rechecks the same resource flag as loadInterstitial, so interstitialAd is non-null whenever
     * isLoaded is reached.
     */
    public void showInterstitial() {
        boolean isAdVisible = getResources().getBoolean(R.bool.isAdVisible);
        if (isAdVisible) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }


    /*Set Theme Dialog*/
    private void showThemeDialog() {

        // A titleless transparent-styled dialog that the user can also close by touching outside
        // it.
        final Dialog dialog = new Dialog(activity, R.style.CustomtransparentDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Overwrites the shared field on each call; the listeners below read the field, not a
        // local copy.
        dialogView = layoutInflater.inflate(R.layout.dlg_imageset_msg, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);
        dialog.show();

        // Chains fade-in then fade-out on the same view, then dismisses the dialog 10 ms after the
        // fade-out ends.
        dialogView.startAnimation(fadeIn);
        // Replaces any listener an earlier call attached to the shared fadeIn animation.
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                dialogView.startAnimation(fadeOut);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // The Handler is created on the thread running this callback and posts the
                        // dismissal to its looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The user may already have closed the dialog by touching outside,
                                // so dismissal happens only if it is still showing.
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }, 10);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
