/*
 * Shows a personalized-section button and a grid of promoted apps fetched from a remote service.
 * onCreateView inflates and binds the views, then calls loadAds only when ConnectivityReceiver
 * reports a connection. loadAds sends a one-time download-count POST and then the ads POST. Its
 * Volley callback hands the JSON to parseAds, which fills adsList and sets adsStatus. showAdsGrid
 * reads that shared state to decide whether to show the grid, and a tap on a grid item opens that
 * item's app page.
 */
package word.flow.keyboard.bubble.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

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
import word.flow.keyboard.bubble.utils.ConnectivityReceiver;

public class PersonalizedFragment extends Fragment implements View.OnClickListener {

    Activity activity;
    ExpandableHeightGridView adsGridView;
    LinearLayout personalizedButton;

    /**
     * SharedPreferences key for the boolean that marks whether the download count has already been
     * sent.
     */
    private static String installPrefKey = "install_pref";
    private ArrayList<AdItem> adsList;
    private LoadMakSekure adsLoader;
    /**
     * Holds the last "success" value parsed from the ads response and stays 0 until a response
     * parses; showAdsGrid only shows the grid when it is 1.
     */
    private int adsStatus = 0;
    private String downloadResponse = "";
    /**
     * Prefix for both endpoint URLs, set from adsLoader.MitAdsService() in onCreateView before any
     * request is built; each request appends a script name to it.
     */
    private String baseUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_personalized, container, false);
        bindViews(view);

        // The activity is stored before adsLoader, checkFirstRun and the requests use it; every
        // later callback reads this field rather than calling getActivity() again.
        activity = getActivity();
        adsLoader = new LoadMakSekure(activity);
        baseUrl = adsLoader.MitAdsService();
        // A fresh list is made on each view creation, so the grid only ever holds items parsed for
        // this view.
        adsList = new ArrayList<AdItem>();
        // When offline nothing is requested and showAdsGrid never runs, so nothing here makes the
        // grid visible.
        if (ConnectivityReceiver.isConnected())
            loadAds();
        return view;
    }

    private void bindViews(View view) {

        adsGridView = (ExpandableHeightGridView) view.findViewById(R.id.ads_gridview);
        adsGridView.setExpanded(true);

        personalizedButton = (LinearLayout) view.findViewById(R.id.layout_btn_personalized);
        personalizedButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.layout_btn_personalized:
                // The only click target registered in bindViews is the personalized button, so
                // this is the only case.
                startActivity(new Intent(getActivity(), PersonalizedActivity.class));
                break;
        }
    }

    public void loadAds() {

        // checkFirstRun sets the flag on its first call, so the download count is sent only on
        // the very first load, never on later ones.
        if (!checkFirstRun()) {
            updateDownloadCount();
        }
        fetchAds();
    }

    // Returns whether the install flag was already set; sets it on the first call.
    private boolean checkFirstRun() {
        // The flag lives in a private preferences file named after the package, so it survives
        // restarts and is cleared only with the app's data.
        final SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean(installPrefKey, false);
        if (!ranBefore) {
            preferences.edit().putBoolean(installPrefKey, true).apply();
        }
        return ranBefore;
    }

    private void showAdsGrid() {

        boolean enableAds = false;

        // Both conditions must hold: success must be 1 and at least one item must have been
        // parsed. For example, success 1 with an empty "data" array leaves the grid untouched.
        if (adsStatus == 1) {

            if (adsList.size() > 0)
                enableAds = true;
        }

        if (enableAds) {

            if (adsList != null) {

                adsGridView.setVisibility(View.VISIBLE);

                AdGridAdapter adapter = new AdGridAdapter(activity, R.layout.ads_griditem, adsList);
                adsGridView.setAdapter(adapter);

                adsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes adsList, the same list that backs the adapter, so a
                        // tap resolves to the package of the tile that was shown.
                        String adsPackage = adsList.get(position).getPackageName();
                        AppLauncher.openAppPage(activity, adsPackage);
                    }
                });
            }
        }
    }

    private void fetchAds() {

        try {

            String adsUrl = baseUrl + "getad.php";

            // A POST, so the parameters from getParams() go in the form-encoded body.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, adsUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    parseAds(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request is only logged; showAdsGrid is not called, so the grid
                    // keeps its current state.
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {
                @Override
                public String getBodyContentType() {

                    // Declares form encoding to match how Volley serialises the getParams map into
                    // the body.
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("packagename", activity.getPackageName());
                    params.put("adtype", "3");
                    return params;
                }
            };

            // Queued on the app-wide Volley queue, and the listener runs later on the main thread,
            // so parseAds can touch views directly.
            AppController.getInstance().addToRequestQueue(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseAds(String response) {

        try {

            JSONObject obj = new JSONObject(response);
            // If "success" is missing or not an int, getInt throws and the catch below leaves
            // adsStatus at its previous value.
            adsStatus = obj.getInt("success");

            if (adsStatus == 1) {

                JSONArray adsData = obj.getJSONArray("data");

                for (int i = 0; i < adsData.length(); i++) {

                    // Each entry must carry app_name, package_name and app_icon; a missing key
                    // throws, which ends the loop but keeps the items already added.
                    JSONObject itm = adsData.getJSONObject(i);

                    String name = itm.getString("app_name");
                    String packagename = itm.getString("package_name");
                    String imgUrl = itm.getString("app_icon");

                    AdItem item = new AdItem();
                    item.setAppName(name);
                    item.setPackageName(packagename);
                    item.setAppIcon(imgUrl);

                    adsList.add(item);

                    // Passes the same list object to AdItem's static setter after each item is
                    // added, so it sees the items collected so far.
                    AdItem.setAds(adsList);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the catch, so the grid decision is made even when parsing stopped partway or
        // failed outright.
        showAdsGrid();
    }

    /**
     * Posts the package name on the very first load only; the response is stored but nothing
     * here reads it, and errors are ignored.
     */
    private void updateDownloadCount() {

        try {

            String adsUrl = baseUrl + "updatedownloadcount.php";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, adsUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Only the raw body is kept; failures go to the empty error listener below.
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
                    params.put("packagename", activity.getPackageName());
                    return params;
                }
            };

            AppController.getInstance().addToRequestQueue(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
