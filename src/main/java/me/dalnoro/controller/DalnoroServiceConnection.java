/*
 * Keeps the application's service reference in step with the binding. On connect it unwraps the
 * binder's service into the application, and on disconnect it clears the reference so callers see
 * null.
 */
package me.dalnoro.controller;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class DalnoroServiceConnection implements ServiceConnection {

	private DalnoroApplication application;

	DalnoroServiceConnection(DalnoroApplication application) {
		super();
		this.application = application;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		application.service = ((ServiceBinder) service).service;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		application.service = null;
	}
}
