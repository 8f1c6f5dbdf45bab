package me.dalnoro.controller;

import android.content.Context;

import java.util.List;

final class MarkReadCallback extends BaseCallback {
    private NetworkManager manager;

    MarkReadCallback(NetworkManager manager, Object owner) {
        super(owner);
        this.manager = manager;
    }

    /**
     * The owner passed at construction is the list of sent items; it goes to markReadSent.
     */
    @Override
    public final void onSuccess(Context context, String result) {
        List sent = (List) this.target;
        NetworkManager.getAccount().markReadSent(sent);
    }
}
