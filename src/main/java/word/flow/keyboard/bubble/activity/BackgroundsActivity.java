/*
 * Builds a two-column GridView in code over BackgroundData.backgroundResIds and returns the tapped
 * position to the caller. The result is an index, not a resource id, so it only has meaning
 * against that same array and its order.
 */
package word.flow.keyboard.bubble.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import word.flow.keyboard.bubble.keyboardUtils.BackgroundData;

/**
 * A grid of the preset backgrounds; a tap returns RESULT_OK with the tapped index in
 * CUSTOMIZED_BG_POSITION.
 */
public class BackgroundsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridView grid = new GridView(this);
        grid.setNumColumns(2);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return BackgroundData.backgroundResIds.length;
            }

            @Override
            public Object getItem(int position) {
                // Returns the drawable id boxed as an Integer.
                return BackgroundData.backgroundResIds[position];
            }

            @Override
            public long getItemId(int position) {
                // The position serves as the id because the array never changes at run time.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the grid's ImageView when one is offered. The bounds and padding are set
                // every time, which is harmless for a recycled view.
                ImageView image = convertView == null ? new ImageView(BackgroundsActivity.this) : (ImageView) convertView;
                image.setAdjustViewBounds(true);
                // setPadding takes raw pixels, so the gap looks smaller on denser screens.
                image.setPadding(8, 8, 8, 8);
                image.setImageResource(BackgroundData.backgroundResIds[position]);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // finish right after setResult delivers RESULT_OK to the starting activity;
                // backing out instead leaves the default RESULT_CANCELED.
                setResult(RESULT_OK, new Intent().putExtra("CUSTOMIZED_BG_POSITION", position));
                finish();
            }
        });
        setContentView(grid);
    }
}
