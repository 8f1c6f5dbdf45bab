/*
 * On a successful server registration, flags the device as registered for C2DM and stores the
 * application's version name as the session token through NetworkManager.getAccount().
 */
package me.dalnoro.controller;

import android.content.Context;
import android.util.Log;

import me.dalnoro.android.c2dm.C2dmRegistrar;

final class RegistrationCallback extends BaseCallback {
    private NetworkManager manager;

    RegistrationCallback(NetworkManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(Context context, String result) {
        C2dmRegistrar.setRegistered(context, true);
        NetworkManager.getAccount().setSessionToken(DalnoroApplication.getInstance().getVersionName());

        Log.d("C2DM", "server registration complete.");
    }
}
