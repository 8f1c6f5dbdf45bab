package me.dalnoro.controller;

import android.content.Context;

import java.util.List;

final class DeleteCallback extends BaseCallback {
    private NetworkManager manager;

    DeleteCallback(NetworkManager manager, Object owner) {
        super(owner);
        this.manager = manager;
    }

    /**
     * The owner passed at construction is a list, which is removed from the store's pending-delete
     * queue.
     */
    @Override
    public final void onSuccess(Context context, String result) {
        NetworkManager.getAccount().deleteSent((List) target);
    }
}
