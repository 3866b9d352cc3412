// Stand-in for recyclerview-v7's GridLayoutManager: only carries the span (column) count.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }
}
