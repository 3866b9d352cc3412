/*
 * Builds a GridView over the given adapter, with columns 50 dp wide and as many columns as fit.
 */
package word.flow.keyboard.bubble.emojiUtils.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class GridViewFactory {
	
	private Context context;
	
	private BaseAdapter adapter;
	
	public GridViewFactory(Context context, BaseAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}
	
	public View createGridView() {
		GridView gridView = new GridView(context);
		float dp = 50;
		Resources r = context.getResources();
		// At density 2.0, 50 dp becomes 100 px, so a grid 1080 px wide fits about ten columns.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		gridView.setColumnWidth(px);
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setAdapter(adapter);
		return gridView;
	}
}
