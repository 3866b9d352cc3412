/*
 * Turns AdItem entries into rows of a list or grid. Each row comes from the layout passed in, or
 * is a reused convertView, and gets the app name as text and its icon string loaded by Glide.
 */
package word.flow.keyboard.bubble.MitUtils.AdsGridServiceUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import word.flow.keyboard.bubble.R;

/**
 * Shows each promoted app's name and icon in the given item layout (ads_griditem or
 * ads_listitem).
 */
public class AdGridAdapter extends ArrayAdapter<AdItem> {

    /**
     * Must contain txt_ad_name and img_ad_icon, since getView looks up both in every row.
     */
    private int layoutId;

    public AdGridAdapter(Context context, int layoutId, ArrayList<AdItem> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a recycled row, and a new one is inflated only when it is null;
        // attachToRoot is false because the parent adds the row itself.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        AdItem item = getItem(position);
        ((TextView) view.findViewById(R.id.txt_ad_name)).setText(item.getAppName());
        Glide.with(getContext()).load(item.getAppIcon()).into((ImageView) view.findViewById(R.id.img_ad_icon));
        return view;
    }
}
