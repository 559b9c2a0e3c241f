/*
 * Stacks pages in a frame and shows only the page at currentItem, hiding the rest with GONE.
 * setCurrentItem moves to another page and then tells every registered listener its index.
 */
package com.evsafen.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Pages shown one at a time.
 */
public class JieUIViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private final ArrayList<View> pages = new ArrayList<>();
    private final ArrayList<OnPageChangeListener> listeners = new ArrayList<>();
    private int currentItem = 0;

    public JieUIViewPager(Context context) {
        super(context);
    }

    public void addPage(View page) {
        pages.add(page);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // currentItem starts at 0, so the first page added shows and later pages start hidden.
        page.setVisibility(pages.size() - 1 == currentItem ? VISIBLE : GONE);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        // Out-of-range or unchanged indexes return early, so listeners hear only real changes.
        if (item < 0 || item >= pages.size() || item == currentItem) {
            return;
        }
        currentItem = item;
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == item ? VISIBLE : GONE);
        }
        // Looping over a copy lets a listener register another listener during notification.
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageSelected(item);
        }
    }
}
