package me.dalnoro.controller;

import android.content.Context;

import me.dalnoro.ui.NetworkingErrorCallback;

import org.json.JSONException;

/**
 * Parses a sync response body and merges it into the manager.
 */
public class JsonResponseHandler extends NetworkingErrorCallback {

    public JsonResponseHandler(DalnoroManager account) { super(account); }

    @Override
    public final void onSuccess(Context context, String body) {
        BorangeSync remote = new BorangeSync();
        try {
            remote.parse(body);
            ((DalnoroManager) target).mergeRemote(remote);
            // Stores what the sync brought, so a restart and "load earlier" find it.
            ((DalnoroManager) target).save();
        } catch(JSONException e) {
            // Do nothing
        }
    }
    
}
