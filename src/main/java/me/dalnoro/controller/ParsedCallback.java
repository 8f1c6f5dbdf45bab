package me.dalnoro.controller;

import android.content.Context;

/**
 * Parses the raw success string through the owner and passes the result to a ResultCallback2
 * target.
 */
final class ParsedCallback
        extends BaseCallback {

    private FusionSync owner;

    ParsedCallback(FusionSync owner, Object target) {
        super(target);
        this.owner = owner;
    }

    @Override
    public final void onSuccess(Context context, String result) {
        ((ResultCallback2) target).onResult(owner.parseResponse(result));
    }
}
