/*
 * Requests the promoted apps of ad type 3 and hands the parsed list back to the hosting activity.
 * The constructor casts the activity to AdsLoadListener, so the activity must implement it or a
 * ClassCastException is thrown. The POST is queued on AppController's shared Volley queue only
 * when ConnectivityReceiver reports a network; offline, the listener is never called. Both the
 * response and the error path end in onAdsLoaded, with null standing for every kind of failure.
 */
package word.flow.keyboard.bubble.MitUtils.AdsGridServiceUtils;

import android.app.Activity;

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

import word.flow.keyboard.bubble.MitUtils.LoadMakSekure;
import word.flow.keyboard.bubble.utils.ConnectivityReceiver;

/**
 * Loads the promoted apps of adtype 3 for an activity that implements AdsLoadListener; the load
 * starts when the loader is created, and only while connected.
 */
public class GridAdsLoaderType3 {

    /**
     * Volley calls back on the main thread, so implementations may touch views directly; a null
     * argument means no usable list.
     */
    public interface AdsLoadListener {
        void onAdsLoaded(ArrayList<AdItem> ads);
    }

    private final Activity activity;
    private final AdsLoadListener listener;

    public GridAdsLoaderType3(Activity activity) {
        this.activity = activity;
        this.listener = (AdsLoadListener) activity;
        if (ConnectivityReceiver.isConnected()) {
            // getad.php is appended straight to the base string, so the base needs its own
            // trailing separator.
            fetchAds(new LoadMakSekure(activity).MitAdsService() + "getad.php");
        }
    }

    private void fetchAds(String url) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onAdsLoaded(parseAds(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onAdsLoaded(null);
            }
        }) {
            // Makes Volley send getParams as form fields rather than as a JSON body.
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("packagename", activity.getPackageName());
                // The ad type is sent as the string "3", next to the app's own package name.
                params.put("adtype", "3");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    // Null when the answer is unreadable or its success isn't 1.
    private ArrayList<AdItem> parseAds(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A reply without a success key also throws JSONException and so yields null.
            if (json.getInt("success") != 1) {
                return null;
            }
            // A missing data array, or any item lacking app_name, package_name or app_icon, throws
            // and drops the whole list, not just that item.
            JSONArray data = json.getJSONArray("data");
            ArrayList<AdItem> ads = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject app = data.getJSONObject(i);
                AdItem item = new AdItem();
                item.setAppName(app.getString("app_name"));
                item.setPackageName(app.getString("package_name"));
                item.setAppIcon(app.getString("app_icon"));
                ads.add(item);
            }
            // Published only after every item has parsed, so a failed parse leaves the previous
            // shared list in place.
            AdItem.setAds(ads);
            return ads;
        } catch (JSONException e) {
            return null;
        }
    }
}
