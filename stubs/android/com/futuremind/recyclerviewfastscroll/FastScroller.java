// Stand-in for the fast-scroll library (not served by a registry): a bubble that shows the section
// title of the list's first visible row while the list scrolls.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class FastScroller extends TextView {
    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        setTextColor(Color.WHITE);
        setPadding(24, 12, 24, 12);
        setVisibility(View.GONE);
    }

    public void setRecyclerView(final RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                int first = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
                if (first != RecyclerView.NO_POSITION && rv.getAdapter() instanceof SectionTitleProvider) {
                    setText(((SectionTitleProvider) rv.getAdapter()).getSectionTitle(first));
                    setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
