package com.evsafen.ui.handler;

import com.evsafen.ui.util.JiePassObject;

/**
 * A callback that carries the objects given to its constructor as its pass object.
 * It may be called more than once, always on the main thread.
 */
public abstract class JieCallback {

    protected JiePassObject passObject;

    public JieCallback(Object... objects) {
        passObject = new JiePassObject(objects);
    }

    public abstract void onComplete(Object value, JiePassObject passObject);

    public void onComplete(Object value) {
        onComplete(value, passObject);
    }

    public void onComplete() {
        onComplete(null, passObject);
    }
}
