package com.evsafen.ui.handler;

import com.evsafen.ui.util.JiePassObject;

/**
 * The answer of an asynchronous request: a success value or a failure message.
 * Both forms may be called more than once, always on the main thread.
 */
public abstract class JieResponse {

    protected JiePassObject passObject;

    public JieResponse(Object... objects) {
        passObject = new JiePassObject(objects);
    }

    public abstract void onSuccess(Object value, JiePassObject passObject);

    public abstract void onFailure(String message, JiePassObject passObject);

    public void onSuccess(Object value) {
        onSuccess(value, passObject);
    }

    public void onFailure(String message) {
        onFailure(message, passObject);
    }
}
