package com.evsafen.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieResource;

import java.util.HashMap;

/**
 * The base of every screen. Opening a screen hands its arguments, in memory, to the new
 * screen's initView; returnActivity hands a code and a value back to the screen below, whose
 * returnView sees them when it shows again.
 */
public class JieActivity extends Activity {

    public static final String EXTRA_PASS_OBJECT_ID = "jiePassObjectId";

    /** The screen in front. */
    public static JieActivity currentActivity = null;

    private static final HashMap<Integer, JiePassObject> passObjects = new HashMap<>();
    private static int nextPassObjectId = 1;
    private static JiePassObject returnPassObject = null;

    private ProgressBar loadingView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JieResource.init(this);
        currentActivity = this;
    }

    /** The arguments that openActivity handed to this screen; empty when there are none. */
    protected JiePassObject takePassObject() {
        JiePassObject passObject = passObjects.remove(getIntent().getIntExtra(EXTRA_PASS_OBJECT_ID, 0));
        return passObject == null ? new JiePassObject() : passObject;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        currentActivity = this;
        JiePassObject passObject = returnPassObject == null ? new JiePassObject() : returnPassObject;
        returnPassObject = null;
        returnView(passObject);
    }

    protected void initView(JiePassObject passObject) {
    }

    protected void returnView(JiePassObject passObject) {
    }

    public void openActivity(Class<?> cls, Object... objects) {
        int id = nextPassObjectId++;
        passObjects.put(id, new JiePassObject(objects));
        startActivity(new Intent(this, cls).putExtra(EXTRA_PASS_OBJECT_ID, id));
    }

    protected void openActivityWithoutShowInterstitialAd(Class<?> cls, Object... objects) {
        openActivity(cls, objects);
    }

    /** Closes this screen and hands the values to the one below. */
    public void returnActivity(Object... objects) {
        returnPassObject = new JiePassObject(objects);
        finish();
    }

    /** Back to the home screen, closing the screens above it. */
    protected void backToMainActivity() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /** False, and the screen closes, when a required argument is missing. */
    protected boolean checkPassObjectNotNull(Object object) {
        if (object == null) {
            finish();
            return false;
        }
        return true;
    }

    /** An Integer, or a String of one, as an int. */
    public int getInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.parseInt(value.toString().trim());
    }

    protected String getString(Object value) {
        return value == null ? null : value.toString();
    }

    protected View getLayoutInflater(int layoutId) {
        return getLayoutInflater().inflate(layoutId, null);
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = new ProgressBar(this);
            FrameLayout root = findViewById(android.R.id.content);
            root.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.bringToFront();
    }

    public void closeLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
