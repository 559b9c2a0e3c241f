package com.evsafen.ui.content;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evsafen.ui.R;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A list of rows. Each item is bound to a row through setItemViewHolder, and a tap on a row
 * arrives in clickItemViewHolder. As in a recycler view, the rows are bound on the main thread
 * after the change that asked for them, so a subclass may change its fields after updating the
 * items. With long-press drag on, a long press picks a row up and a tap
 * on another row moves it there, one swap at a time through swapItemViewHolder.
 *
 * Native-ad rows are a stand-in: no ad network is part of this app, so none is added.
 */
public class JieUIListContent extends JieUIContent {

    private final ArrayList<Object> items = new ArrayList<>();
    private ScrollView scrollView;
    private LinearLayout listLayout;
    private final ArrayList<JieUIListItemViewHolder> holders = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isRefreshPosted = false;
    private boolean longPressDrag = false;
    private int dragPosition = -1;

    @Override
    protected View createContentView() {
        scrollView = new ScrollView(activity);
        scrollView.setFillViewport(true);
        listLayout = new LinearLayout(activity);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout);
        return scrollView;
    }

    @Override
    public void startView() {
        super.startView();
        refreshAllItems();
    }

    /** The layout of one row. */
    protected int getItemViewSource() {
        return R.layout.jie_ui_layout_list_item;
    }

    protected void setItemViewHolder(JieUIListItemViewHolder holder, int position) {
    }

    protected void clickItemViewHolder(JieUIListItemViewHolder holder, int position) {
    }

    /** Moves the item at from to to; subclasses keep their own order in step. */
    protected void swapItemViewHolder(JieUIListItemViewHolder fromHolder, JieUIListItemViewHolder toHolder, int from, int to) {
        Collections.swap(items, from, to);
    }

    protected void addItem(Object item) {
        items.add(item);
        refreshAllItems();
    }

    protected void addAllItems(Collection<?> list) {
        items.addAll(list);
        refreshAllItems();
    }

    protected void updateAllItems(Collection<?> list) {
        items.clear();
        items.addAll(list);
        refreshAllItems();
    }

    protected void removeItem(int position) {
        items.remove(position);
        refreshAllItems();
    }

    protected Object getItem(int position) {
        return items.get(position);
    }

    protected int getItemListSize() {
        return items.size();
    }

    /** Hook: an ad row is bound; never called, as no ad row is added. */
    protected void setNativeAdViewHolder(JieUINativeAdViewHolder holder, int position) {
    }

    protected void addAdItem() {
    }

    protected void insertRepeatAdItem() {
    }

    protected void enableLongPressDrag(boolean enable) {
        longPressDrag = enable;
    }

    /** Makes every row anew from the items, once, after the current change. */
    protected void refreshAllItems() {
        if (listLayout == null || !isInitView || isRefreshPosted) {
            return;
        }
        isRefreshPosted = true;
        handler.post(() -> {
            isRefreshPosted = false;
            bindRows();
        });
    }

    private void bindRows() {
        listLayout.removeAllViews();
        holders.clear();
        for (int i = 0; i < items.size(); i++) {
            View row = LayoutInflater.from(activity).inflate(getItemViewSource(), listLayout, false);
            JieUIListItemViewHolder holder = new JieUIListItemViewHolder(row);
            holders.add(holder);
            listLayout.addView(row);
            setItemViewHolder(holder, i);
            final int position = i;
            row.setOnClickListener(v -> clickRow(position));
            row.setOnLongClickListener(v -> longPressRow(position));
        }
    }

    private void clickRow(int position) {
        if (dragPosition >= 0) {
            int from = dragPosition;
            dragPosition = -1;
            int step = position > from ? 1 : -1;
            for (int i = from; i != position; i += step) {
                swapItemViewHolder(holders.get(i), holders.get(i + step), i, i + step);
            }
            refreshAllItems();
        } else {
            clickItemViewHolder(holders.get(position), position);
        }
    }

    private boolean longPressRow(int position) {
        if (!longPressDrag) {
            return false;
        }
        dragPosition = position;
        holders.get(position).itemView.setBackgroundColor(JieColor.grayLight);
        return true;
    }

    protected void scrollToCenter(int position, boolean animated) {
        handler.post(() -> scrollRowToCenter(position, animated));
    }

    private void scrollRowToCenter(int position, boolean animated) {
        if (position < 0 || position >= listLayout.getChildCount()) {
            return;
        }
        View row = listLayout.getChildAt(position);
        int y = Math.max(0, row.getTop() - (scrollView.getHeight() - row.getHeight()) / 2);
        if (animated) {
            scrollView.smoothScrollTo(0, y);
        } else {
            scrollView.scrollTo(0, y);
        }
    }
}
