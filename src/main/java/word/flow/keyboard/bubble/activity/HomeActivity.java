/*
 * FragmentPagerAdapter creates each tab's fragment by position when it is first needed and tags it
 * with the pager id and the position. The titles array sets both the tab count and the labels, and
 * PagerSlidingTabStrip reads them through getPageTitle. The switch-keyboard check and the
 * permission request run on every creation of this activity.
 */
package word.flow.keyboard.bubble.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import word.flow.keyboard.bubble.R;
import word.flow.keyboard.bubble.keyboardUtils.KeyboardPrefs;

/**
 * The launcher screen: tabs of themes, local themes and personalization. Asks for the runtime
 * permissions, and opens SwitchKeyboardActivity until this keyboard has been chosen.
 */
public class HomeActivity extends RuntimePermissionsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The order must match getItem: 0 themes, 1 local, 2 personalized.
        final int[] titles = {R.string.tab_themes, R.string.tab_local, R.string.tab_personalized};
        ViewPager pager = (ViewPager) findViewById(R.id.pager_home);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every position past 1 maps to PersonalizedFragment, and getCount keeps positions
                // at 2 or below.
                return position == 0 ? new ThemeFragment() : position == 1 ? new LocalFragment() : new PersonalizedFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((PagerSlidingTabStrip) findViewById(R.id.tabs_home)).setViewPager(pager);

        // A missing flag reads as false, so the switch screen opens on top of this one until the
        // flag is stored as true.
        if (!KeyboardPrefs.getBoolean("prf_switch_keyboard", this)) {
            startActivity(new Intent(this, SwitchKeyboardActivity.class));
        }
        // Still runs when SwitchKeyboardActivity has just been started.
        requestAllPermissions();
    }

    /**
     * Neither outcome of the request changes this screen.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
    }

    @Override
    public void onPermissionsDenied(int requestCode) {
    }
}
