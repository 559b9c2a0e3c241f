package com.evsafen.weather.activity;

import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieResource;

/**
 * The library's home screen; the app adds its body contents.
 */
public class JieWeatherMainActivity extends JieUIActivity {

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        setTitle(JieResource.getString(R.string.appName));
    }
}
