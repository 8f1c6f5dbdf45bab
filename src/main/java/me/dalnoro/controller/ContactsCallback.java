package me.dalnoro.controller;

import android.content.Context;

import java.util.List;

final class ContactsCallback extends BaseCallback {
    private NetworkManager manager;

    ContactsCallback(NetworkManager manager, Object owner) {
        super(owner);
        this.manager = manager;
    }

    /**
     * The owner passed at construction is the list of sent items; it goes to sendAll.
     */
    @Override
    public final void onSuccess(Context context, String result) {
        List sent = (List) this.target;
        NetworkManager.getAccount().sendAll(sent);
    }
}
