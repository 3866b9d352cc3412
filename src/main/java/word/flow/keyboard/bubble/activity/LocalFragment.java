/*
 * Shows a two-column grid of bundled theme images and, when the device is online, a grid of
 * promoted apps fetched from a server. onCreateView binds the views, prepares the interstitial ad
 * and the fade animations, and reads the server base URL from LoadMakSekure before it calls
 * trackLaunch, so serverUrl is set before any request is built. Tapping a theme opens a
 * confirmation dialog. Its positive button writes the theme selection into KeyboardPrefs, plays a
 * fade-in/fade-out message dialog and tries to show the interstitial. Server replies are parsed
 * into the shared adItems list, and showGridAds reveals the ad grid only when the reply reported
 * success and held at least one item.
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

import word.flow.keyboard.bubble.MitUtils.AppLauncher;
import word.flow.keyboard.bubble.MitUtils.AdsGridServiceUtils.AdGridAdapter;
import word.flow.keyboard.bubble.MitUtils.AdsGridServiceUtils.AdItem;
import word.flow.keyboard.bubble.MitUtils.AdsGridServiceUtils.AppController;
import word.flow.keyboard.bubble.MitUtils.LoadMakSekure;
import word.flow.keyboard.bubble.R;
import word.flow.keyboard.bubble.keyboardUtils.BackgroundData;
import word.flow.keyboard.bubble.keyboardUtils.KeyboardPrefs;
import word.flow.keyboard.bubble.utils.ConnectivityReceiver;

/*
 * Fragment for showing local themes of the app
 * Themes will come from drawable folder
 * Contains RecyclerView
 * SetOnClicklistener on recycler view items to set the theme
 * RecyclerView is used to show the local themes.
 */
public class LocalFragment extends Fragment {

    /**
     * Ad entries appended by parseGridAds; the same list backs the grid adapter and the item-click
     * lookup, so a clicked position maps straight to an entry here.
     */
    private ArrayList<AdItem> adItems;
    /**
     * Success flag from the last ads reply; it stays 0 until a reply parses, which keeps the grid
     * hidden.
     */
    private int adsSuccess=0;
    /**
     * Raw body of the download-count reply, stored by updateDownloadCount's listener.
     */
    private String downloadCountResponse = "";
    /**
     * Key of the boolean, in the preferences file named after the package, that marks the first
     * launch as done.
     */
    private static String installPrefKey = "install_pref";
    private LoadMakSekure sekureLoader;
    /**
     * Base URL prefix; request paths such as getad.php are concatenated onto it with no separator
     * added.
     */
    private String  serverUrl="";
    /**
     * Built once in onCreateView and passed to loadAd by loadInterstitial.
     */
    AdRequest adRequest;
    /**
     * Created only when R.bool.isAdVisible is true.
     */
    InterstitialAd interstitialAd;

    ThemeAdapter themeAdapter;
    RecyclerView recyclerView;
    ExpandableHeightGridView gridView;
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    /**
     * Kept in a field so the animation listeners can start the fade-out on the dialog view most
     * recently inflated.
     */
    View dialogView;
    /**
     * Host activity cached in onCreateView; the preference, network, ad and dialog helpers all
     * read it afterwards.
     */
    Activity activity;

    public LocalFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_local, container, false);
        // Views are bound first because recyclerView is configured further down.
        bindViews(view);
        // Must be set before loadInterstitial, the animation loads and trackLaunch, which all use
        // it.
        activity = getActivity();


        // Built before loadInterstitial, which hands it to loadAd.
        adRequest = new AdRequest.Builder()
                .build();

        loadInterstitial();

        fadeInAnimation= AnimationUtils.loadAnimation(activity, R.anim.fadein_lib);
        fadeOutAnimation= AnimationUtils.loadAnimation(activity, R.anim.fadeout_lib);

        sekureLoader =new LoadMakSekure(activity);
        // Resolved here, before trackLaunch, because both server requests prefix their paths with
        // it.
        serverUrl = sekureLoader.MitAdsService();

        // Created before any network call, since parseGridAds appends to it.
        adItems=new ArrayList<>();
        // When offline, neither the count nor the ads fetch is sent, and the first-launch flag is
        // not consumed, so the count can still go out on a later online launch.
        if(ConnectivityReceiver.isConnected())
            trackLaunch();

        recyclerView.setHasFixedSize(true);
        // One cell per entry of BackgroundData.themeResIds; a cell's index in that array is what
        // gets saved as the local theme position.
        themeAdapter = new ThemeAdapter(BackgroundData.themeResIds);
        // Two columns.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(themeAdapter);

        return view;
    }


    /*
     * Method for bindig the view
     * @param view
     */
    private void bindViews(View view) {
        recyclerView=(RecyclerView)view.findViewById(R.id.recycleview_local);
        // Nested scrolling is turned off for the theme list.
        recyclerView.setNestedScrollingEnabled(false);
        gridView = (ExpandableHeightGridView)view.findViewById(R.id.ads_gridview);
        gridView.setExpanded(true);

    }


    /*
     * Method for launching confirmation dialog
     * @param position index of selected image address
     */
    private void showThemeConfirmDialog(final int position){
        // setCancelable(false) below means back presses and outside taps do not close it; only the
        // two buttons do.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirmation");
        builder.setMessage("Are you sure to set this theme ?").setCancelable(false).setPositiveButton("Yes,  I'm sure", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // These flags switch the keyboard to a local theme: themes on, local chosen over
                // main, and the gallery background flag cleared, the reverse of what
                // PersonalizedActivity's save writes.
                KeyboardPrefs.put("prf_theme_enabled",true,getActivity());
                KeyboardPrefs.put("prf_local_theme_selected",true,getActivity());
                KeyboardPrefs.put("prf_main_theme_selected",false,getActivity());
                // position indexes BackgroundData.themeResIds, as passed from the adapter's click
                // listener.
                KeyboardPrefs.put("prf_local_theme_position", position, getActivity());
                KeyboardPrefs.put("prf_id_gallery_bg_keyboard_enabled", false, getActivity());

                // The message dialog is shown first, then this dialog is dismissed and the
                // interstitial attempted.
                showThemeDialog();
                dialog.dismiss();
                showInterstitial();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }


    /*
     * Adapter for showing local themes
     * */
    public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder>{

        /**
         * Drawable ids in display order; getItemCount and onBindViewHolder both read this array.
         */
        private int[] themeResIds;

        /*
        * Constructor to get the data
        * @param resIds array of theme ids
        * */
        public ThemeAdapter(int[] resIds){
            this.themeResIds=resIds;
        }

        /*
        * Holder class for themes
        * */
        public class ThemeViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;
            public ThemeViewHolder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.imgThemeRow);
            }
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.theme_row, parent, false);
            return new ThemeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position) {
            // Read once and captured as final, so the click listener opens the dialog for the row
            // this holder was just bound to.
            final int index=holder.getAdapterPosition();
            int resId=themeResIds[index];
            // Glide loads the drawable resource id into the thumbnail asynchronously.
            Glide.with(LocalFragment.this.getActivity()).load(resId)
                        .into(holder.thumbnail);
            // A new listener replaces any left by an earlier binding when a holder is recycled.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showThemeConfirmDialog(index);
                }
            });
        }

        @Override
        public int getItemCount() {
            return themeResIds.length;
        }
    }


    /*
    * Method to start the tracking
    * */
    public void trackLaunch() {
        // Runs only when wasLaunchedBefore() returns false, on the very first launch; later
        // launches send no count.
        if(!wasLaunchedBefore())updateDownloadCount();
        fetchGridAds();

    }

    /*
    * Method to check the first launch of the app
    * */

    private boolean wasLaunchedBefore() {
        // Reads the flag and sets it in one step: the first call returns false and writes true
        // with apply(), so every later call returns true.
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean launchedBefore = preferences.getBoolean(installPrefKey, false);
        if (!launchedBefore) preferences.edit().putBoolean(installPrefKey, true).apply();
        return launchedBefore;
    }

    /* Method to show grid items in GridView
    * */
    private void showGridAds(){

        // True only when success was 1 and at least one item was parsed; for example, success 1
        // with an empty data array leaves the grid hidden.
        boolean isVisible =adsSuccess==1?adItems.size()>0:false;

        if(isVisible && adItems!=null) {
            gridView.setVisibility(View.VISIBLE);
            // A new adapter is built on each call, over the shared adItems list.
            AdGridAdapter adapter = new AdGridAdapter(activity, R.layout.ads_griditem, adItems);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes adItems, the list the adapter shows, giving the package
                    // whose store page is opened.
                    String pkgName = adItems.get(position).getPackageName();
                    AppLauncher.openAppPage(activity, pkgName);
                }
            });
        }
    }

    /*
  * Method for get all the ads from the server
  */
    private void fetchGridAds() {
        try{
            // POST to getad.php under the server base URL.
            String url = serverUrl+ "getad.php";
            // Volley delivers both listeners on the main thread, so parseGridAds can update views
            // directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parseGridAds(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures are only logged; the grid keeps whatever state it had.
                            Log.e("Error Grid Ads", "==>" + error.getMessage());

                        }
                    }) {

                @Override
                public String getBodyContentType() {
                    // Form encoding to match getParams, whose map Volley encodes into the request
                    // body.
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("packagename", activity.getPackageName());
                    // The ad type is sent as a fixed string.
                    params.put("adtype", "1");
                    return params;
                }
            };

            // Queued on the app-wide request queue; the call returns at once and the reply arrives
            // later through the listeners.
            AppController.getInstance().addToRequestQueue(stringRequest);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /*
  * Method for parsing the json coming from the server for ads grid items
 */
    private void parseGridAds(String json) {
        try {
            JSONObject jObj = new JSONObject(json);
            // getInt throws JSONException if success is missing or not a number; the catch then
            // skips parsing, but showGridAds still runs.
            adsSuccess = jObj.getInt("success");


            if(adsSuccess == 1) {
                // Each entry needs app_name, package_name and app_icon; a missing field throws and
                // ends the loop, keeping the items added so far.
                JSONArray jData = jObj.getJSONArray("data");
                for (int i = 0; i < jData.length(); i++) {
                    JSONObject adObject = jData.getJSONObject(i);
                    String app_name = adObject.getString("app_name");
                    String pkgName = adObject.getString("package_name");
                    String app_icon = adObject.getString("app_icon");
                    AdItem adsItem = new AdItem();
                    adsItem.setAppName(app_name);
                    adsItem.setPackageName(pkgName);
                    adsItem.setAppIcon(app_icon);
                    adItems.add(adsItem);
                    // setAds is given the whole list after every append, so a partial parse still
                    // hands over the items read before the failure.
                    AdItem.setAds(adItems);
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after success and failure alike; unless success was 1 with data, the grid stays
        // hidden.
        showGridAds();
    }

    /*
     * Method to update the download count in server
    */

    private void updateDownloadCount() {
        try{
            // POST of only the package name to updatedownloadcount.php; trackLaunch sends it on
            // the first online launch alone.
            String url = serverUrl+ "updatedownloadcount.php";
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            downloadCountResponse = response;
                        }
                    },
                    new Response.ErrorListener() {
                        // Errors are ignored; the first-launch flag is already set by then, so a
                        // failed count is not sent again.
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
                    Map<String, String> params = new HashMap<>();
                    params.put("packagename", activity.getPackageName());
                    return params;
                }
            };

            AppController.getInstance().addToRequestQueue(stringRequest);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /*
     * Method to load interstitial ad
     */
    private void loadInterstitial() {
        // The isAdVisible resource gates ads; when it is false no ad object is created.
        boolean isAdVisible = getResources().getBoolean(R.bool.isAdVisible);
        if (isAdVisible) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTIAL_ID));
            // Loading starts at view creation; showInterstitial shows the ad only once isLoaded
            // reports true.
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                public void onAdFailedToLoad(int errorCode) {
                }

                public void onAdLoaded() {
                }
            });
        }

    }

    /*
    * Method to show Interstitial Ad
    * */

    public void showInterstitial() {
        boolean isAdVisible = getResources().getBoolean(R.bool.isAdVisible);
        // Does nothing while the ad is still loading or after it failed, so confirming a theme
        // never waits for an ad.
        if (isAdVisible && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }


    /*
    * Method to show custom dialog after setting the theme
    * */
    private void showThemeDialog(){
        // Untitled dialog with a transparent style; a tap outside also closes it.
        final Dialog dialog=new Dialog(activity,R.style.CustomtransparentDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.dlg_imageset_msg, null,false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);
        dialog.show();

        // Fade-in chains to fade-out, and the dialog closes 10 ms after the fade-out ends.
        dialogView.startAnimation(fadeInAnimation); // Fade in animation started

        // Both Animation objects are fields shared by every call, so each call replaces the
        // listeners set by the previous one.
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                dialogView.startAnimation(fadeOutAnimation); // fade out animation started
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The isShowing check covers a dialog already closed by an outside tap
                        // during the animations.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (dialog.isShowing())
                                    dialog.dismiss();

                            }
                        }, 10);

                    }
                });
            }
        });
    }
}
