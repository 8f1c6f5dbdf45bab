package me.dalnoro.controller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service that hands out a binder carrying itself.
 */
public class DalnoroService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }
}
