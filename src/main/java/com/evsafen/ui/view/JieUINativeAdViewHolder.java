package com.evsafen.ui.view;

/**
 * Ad stand-in: the holder of a native ad. No ad network is part of this app, so no ad is ever
 * bound and the layout variants change nothing.
 */
public class JieUINativeAdViewHolder {

    public void enableTopMedia() {
    }

    public void enableBottimMedia() {
    }

    public void disableMedia() {
    }
}
