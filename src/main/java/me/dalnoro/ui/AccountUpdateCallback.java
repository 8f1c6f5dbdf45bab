/*
 * Response handler for the account refresh started by MakeNotPrimaryCallback. It passes the
 * manager to JsonResponseHandler and adds only onComplete, which hides the owner activity's
 * progress indicator.
 */
package me.dalnoro.ui;

import me.dalnoro.controller.JsonResponseHandler;
import me.dalnoro.controller.DalnoroManager;

final class AccountUpdateCallback extends JsonResponseHandler {

    private MakeNotPrimaryCallback owner;

    AccountUpdateCallback(MakeNotPrimaryCallback owner, DalnoroManager manager) {
        super(manager);

        this.owner = owner;
    }

    @Override
    public final void onComplete() {
        owner.activity.hideProgress();
    }

}
