package com.evsafen.ui.content;

import android.view.View;

import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.vo.JieMenu;

/**
 * The home menu. Each row opens its activity class, or its URL in the browser. On start the
 * remote config at the configURL string is fetched and handed to getConfigComplete.
 */
public class JieUIMainListContent extends JieUIListContent {

    @Override
    protected void initView(View view) {
        super.initView(view);
        loadConfig();
    }

    private void loadConfig() {
        JieHttpClient.get(JieResource.getString(R.string.configURL), new JieResponse() {
            @Override
            public void onSuccess(Object value, JiePassObject passObject) {
                JieJSONObject json;
                try {
                    json = new JieJSONObject(value.toString());
                } catch (IllegalArgumentException e) {
                    JiePrint.print(e);
                    return;
                }
                getConfigComplete(json);
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                JiePrint.print("無法載入設定：" + message);
            }
        });
    }

    /**
     * Adds a row. activityClass is the activity to open, or "" when the row is routed by its
     * title; url is opened in the browser when there is no activity.
     */
    protected void addMenu(String type, String title, String desc, Object activityClass, String url, int iconResource, int color) {
        addItem(new JieMenu(type, title, desc, activityClass, url, iconResource, color));
    }

    /** The library's own rows, after the app's: the problem report. */
    protected void addMoreMenu() {
        addMenu("url", "回報問題", "使用上遇到問題或建議，歡迎告訴我們", "", JieResource.getString(R.string.reportURL), R.drawable.ic_info, JieColor.grayDark);
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder holder, int position) {
        JieMenu menu = (JieMenu) getItem(position);
        holder.iconImageView.setImageResource(menu.iconResource);
        holder.iconImageView.setColorFilter(menu.color);
        holder.titleTextView.setText(menu.title);
        holder.descTextView.setText(menu.desc);
        holder.valueTextView.setVisibility(View.GONE);
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder holder, int position) {
        openMenu((JieMenu) getItem(position));
    }

    public void openMenu(JieMenu menu) {
        if (menu.activityClass instanceof Class) {
            openActivity((Class<?>) menu.activityClass);
        } else if (menu.url != null && !menu.url.isEmpty()) {
            EvsaFenTools.openURL(menu.url);
        }
    }

    /** Hook: the remote config has been fetched. */
    protected void getConfigComplete(JieJSONObject json) {
    }
}
