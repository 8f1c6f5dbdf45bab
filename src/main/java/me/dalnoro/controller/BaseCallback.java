/*
 * Base for request callbacks: each hook is an empty default for subclasses to override, and
 * isFinished reports false unless a subclass overrides it.
 */
package me.dalnoro.controller;

import android.content.Context;

import me.dalnoro.R;
import org.apache.commons.lang3.StringUtils;

public class BaseCallback {
    /**
     * The object a subclass acts on; the no-argument constructor leaves it null.
     */
    protected Object target;

    public BaseCallback(Object target) {
        this.target = target;
    }

    public BaseCallback() {
    }

    public void onSuccess(Context context, String result) {
    }

    public void onError(Context context, int code, String result) {
        if (StringUtils.isBlank(result)) {
            result = "ERROR " + String.valueOf(code);
        }
    }

    public void showNetworkFailure(Context context) {
        String message = context.getString(R.string.network_failure);
    }

    public void onComplete() {
    }

    public boolean isFinished() {
        return false;
    }
}
