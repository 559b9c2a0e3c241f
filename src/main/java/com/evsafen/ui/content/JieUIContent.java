/*
 * A screen part: createView builds its view and wraps it in a frame with a placeholder layer above
 * it, then the screen calls startView, which hands the inner view to initView and marks it ready.
 * The placeholder starts hidden and is filled, shown and hidden through the placeholder methods;
 * its description can be made a button. The activity field is set by createView and used by the
 * view builders and the forwarders, so they all require createView to have run first.
 */
package com.evsafen.ui.content;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieResource;

/**
 * A part of a screen, with its own view, and a placeholder ("default layout": icon, title and
 * a description that can be a button) shown over it while it is empty, loading or failed.
 */
public class JieUIContent {

    public JieUIActivity activity;
    /**
     * The tab screen uses this as the page's tab title.
     */
    public String label = "";
    /**
     * Set only after initView returns; the list content checks it to hold off binding rows until
     * the view is built.
     */
    protected boolean isInitView = false;

    /**
     * The inner view handed to initView; the frame around it is what createView returns.
     */
    private View contentView;
    private LinearLayout defaultLayout;
    private ImageView defaultIconImageView;
    private TextView defaultTitleTextView;
    private TextView defaultDescTextView;

    /** The layout to inflate as this content's view; 0 lets the content build its own. */
    protected int getContentViewSource() {
        // Zero means no layout, so createView falls back to createContentView.
        return 0;
    }

    /** Builds this content's view when no layout is given. */
    protected View createContentView() {
        return new FrameLayout(activity);
    }

    /** The content's view inside a frame that also holds the placeholder. */
    public View createView(JieUIActivity activity) {
        // Stored before building, because createContentView overrides such as the header's read
        // activity.
        this.activity = activity;
        int source = getContentViewSource();
        // Inflated with no parent, so the layout root's own layout params are dropped and the
        // frame's match-parent params below apply.
        contentView = source != 0 ? LayoutInflater.from(activity).inflate(source, null) : createContentView();

        FrameLayout frame = new FrameLayout(activity);
        frame.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int padding = EvsaFenTools.dpToPx(24);
        defaultLayout = new LinearLayout(activity);
        defaultLayout.setOrientation(LinearLayout.VERTICAL);
        defaultLayout.setGravity(Gravity.CENTER);
        defaultLayout.setPadding(padding, padding, padding, padding);
        defaultLayout.setBackgroundColor(JieColor.white);
        // Clickable so that, while shown, taps on the placeholder don't reach the content view
        // beneath it.
        defaultLayout.setClickable(true);
        defaultIconImageView = new ImageView(activity);
        defaultIconImageView.setColorFilter(JieColor.gray);
        int iconSize = EvsaFenTools.dpToPx(72);
        defaultLayout.addView(defaultIconImageView, new LinearLayout.LayoutParams(iconSize, iconSize));
        defaultTitleTextView = new TextView(activity);
        defaultTitleTextView.setTextSize(18);
        defaultTitleTextView.setTextColor(JieColor.grayDark);
        defaultTitleTextView.setGravity(Gravity.CENTER);
        defaultLayout.addView(defaultTitleTextView);
        defaultDescTextView = new TextView(activity);
        defaultDescTextView.setTextColor(JieColor.gray);
        defaultDescTextView.setGravity(Gravity.CENTER);
        defaultDescTextView.setPadding(padding / 2, padding / 3, padding / 2, padding / 3);
        defaultLayout.addView(defaultDescTextView);
        // Hidden until showDefaultLayout; added after the content so it draws on top when visible.
        defaultLayout.setVisibility(View.GONE);
        frame.addView(defaultLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    /** Runs initView on the view made by createView. */
    public void startView() {
        // contentView is null before createView, so this must follow it.
        initView(contentView);
        isInitView = true;
    }

    protected void initView(View view) {
    }

    // ---- placeholder ----

    public void updateDefaultLayout(int iconResource, String title, String desc) {
        // Only fills the placeholder; whether it is shown stays as it was.
        defaultIconImageView.setImageResource(iconResource);
        defaultTitleTextView.setText(title);
        defaultDescTextView.setText(desc);
    }

    public void showDefaultLayout() {
        defaultLayout.setVisibility(View.VISIBLE);
    }

    public void hideDefaultLayout() {
        defaultLayout.setVisibility(View.GONE);
    }

    /** Shows the placeholder with the error icon. */
    public void showErrorDefaultLayout(String title, String desc) {
        updateDefaultLayout(R.drawable.ic_error, title, desc);
        showDefaultLayout();
    }

    /** Makes the placeholder's description a button. */
    public void enableDefaultLayoutDescButton(JieCallback callback) {
        defaultDescTextView.setTextColor(JieColor.white);
        defaultDescTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(16), JieColor.primary));
        defaultDescTextView.setOnClickListener(v -> callback.onComplete(v));
    }

    public void disableDefaultLayoutDescButton() {
        defaultDescTextView.setTextColor(JieColor.gray);
        defaultDescTextView.setBackground(null);
        defaultDescTextView.setOnClickListener(null);
        // A null listener leaves the view clickable, since setting a listener made it so, hence
        // clickable is cleared separately.
        defaultDescTextView.setClickable(false);
    }

    // ---- actions ----

    protected void addClickListener(View view, JieCallback callback) {
        view.setOnClickListener(v -> callback.onComplete(v));
    }

    protected void openActivity(Class<?> cls, Object... objects) {
        // Forwards to the screen that built this content, so the arguments go through its
        // in-memory hand-off.
        activity.openActivity(cls, objects);
    }

    protected void returnActivity(Object... objects) {
        activity.returnActivity(objects);
    }
}
