package me.dalnoro.controller;

import android.content.Context;

/**
 * Parses the raw success string through the owner and passes the result to an AdListener
 * target.
 */
final class AdResponseCallback
        extends BaseCallback {

    private FusionAdServer owner;

    AdResponseCallback(FusionAdServer owner, Object target) {
        super(target);
        this.owner = owner;
    }

    @Override
    public final void onSuccess(Context context, String result) {
        ((AdListener) target).onResult(owner.parseResponse(result));
    }
}
