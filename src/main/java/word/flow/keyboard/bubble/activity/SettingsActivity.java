/*
 * Settings screen with a toolbar, privacy-policy, more-apps and rate-us buttons, an ads list and
 * an interstitial ad. onCreate builds one AdRequest, loads the interstitial when
 * R.bool.isAdVisible is true, and creates a GridAdsLoaderType3 with this activity. It then binds
 * the views and styles the toolbar. The activity implements GridAdsLoaderType3.AdsLoadListener,
 * and onAdsLoaded fills the list and reveals its container. Leaving by the toolbar's up arrow or
 * by back calls showInterstitialAd before finishing.
 */
package word.flow.keyboard.bubble.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import word.flow.keyboard.bubble.MitUtils.AdsGridServiceUtils.AdGridAdapter;
import word.flow.keyboard.bubble.MitUtils.AdsGridServiceUtils.AdItem;
import word.flow.keyboard.bubble.MitUtils.AdsGridServiceUtils.GridAdsLoaderType3;
import word.flow.keyboard.bubble.MitUtils.AppLauncher;
import word.flow.keyboard.bubble.R;
import word.flow.keyboard.bubble.utils.ConnectivityReceiver;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener,
        GridAdsLoaderType3.AdsLoadListener {

    Activity activity;
    Toolbar toolbar;
    LinearLayout adsContainer;
    TextView privacyPolicyButton, moreAppsButton, rateUsButton;

    ListView adsListView;
    GridAdsLoaderType3 adsLoader;

    InterstitialAd interstitialAd;
    AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        activity = SettingsActivity.this;

        // Built once and reused for the interstitial load.
        adRequest = new AdRequest.Builder().build();

        // Runs before initViews because the interstitial does not depend on any view.
        loadInterstitialAd();

        adsLoader = new GridAdsLoaderType3(activity);
        initViews();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Settings");
            // Context.getDrawable without a theme argument needs API 21 or later.
            toolbar.setNavigationIcon(getApplicationContext().getDrawable(R.drawable.ic_back_white));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ad is shown only if it has already finished loading; finish() runs
                    // either way.
                    showInterstitialAd();
                    finish();
                }
            });
        }

        Typeface typeface = Typeface.createFromAsset(getAssets(), "BreeSerif-Regular.ttf");
        // Assumes the toolbar's first child is the title TextView created by setTitle above; a
        // different first child would make this cast throw.
        TextView appTitle = (TextView) toolbar.getChildAt(0);
        appTitle.setTypeface(typeface);
    }

    private void initViews() {
        adsContainer = (LinearLayout) findViewById(R.id.layout_adslist_setting);
        toolbar = (Toolbar) findViewById(R.id.settings_toolbar);
        adsListView = (ListView) findViewById(R.id.list_adsview_settings);
        privacyPolicyButton = (TextView) findViewById(R.id.btn_privacy_policy_settings);
        moreAppsButton = (TextView) findViewById(R.id.btn_moreapps_settings);
        rateUsButton = (TextView) findViewById(R.id.btn_rateus_settings);

        privacyPolicyButton.setOnClickListener(this);
        moreAppsButton.setOnClickListener(this);
        rateUsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_privacy_policy_settings:
                // With no connection, each of the three buttons does nothing on tap.
                if (ConnectivityReceiver.isConnected()) {
                    String policyUrl = getString(R.string.privacy_url);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(policyUrl)));
                }
                break;
            case R.id.btn_moreapps_settings:
                if (ConnectivityReceiver.isConnected())
                    AppLauncher.showMoreApps(activity);
                break;
            case R.id.btn_rateus_settings:
                if (ConnectivityReceiver.isConnected())
                    AppLauncher.rateApp(activity);
                break;
        }
    }

    @Override
    public void onAdsLoaded(final ArrayList<AdItem> ads) {

        // A null list leaves adsContainer's visibility unchanged; an empty list still reveals the
        // container.
        if (ads != null) {

            adsContainer.setVisibility(View.VISIBLE);

            // Reuses the grid adapter with a list-item row layout.
            AdGridAdapter simpleAdapter = new AdGridAdapter(activity, R.layout.ads_listitem, ads);

            adsListView.setAdapter(simpleAdapter);
            adsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list is captured as final, so positions index the same list the adapter
                    // shows.
                    String selectedPackage = ads.get(position).getPackageName();
                    AppLauncher.openAppPage(activity, selectedPackage);
                }
            });
        }
    }

    private void loadInterstitialAd() {

        // The resource flag controls ads; when false, interstitialAd stays null.
        if (getResources().getBoolean(R.bool.isAdVisible)) {

            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTIAL_ID));
            interstitialAd.loadAd(adRequest);
            // Both callbacks are empty, so load failures are silent and isLoaded simply stays
            // false.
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

    public void showInterstitialAd() {

        // The same flag check guards this path, so interstitialAd has been created whenever
        // isLoaded is reached.
        if (getResources().getBoolean(R.bool.isAdVisible)) {

            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showInterstitialAd();
        finish();
    }
}
