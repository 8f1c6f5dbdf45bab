/*
 * Response handler that, when the request completes, hides the progress indicator of the activity
 * reached through its host callback.
 */
package me.dalnoro.ui;

import me.dalnoro.controller.JsonResponseHandler;
import me.dalnoro.controller.DalnoroManager;

final class ProgressCallback extends JsonResponseHandler {
	private MakePrimaryCallback host;
	
	ProgressCallback(MakePrimaryCallback host, DalnoroManager manager) {
		super(manager);
		this.host = host;
	}
	
	@Override
	public final void onComplete() {
		host.activity.hideProgress();
	}
}
