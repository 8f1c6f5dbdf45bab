/*
 * Refreshes the owner's lookup cache after a successful lookup. Each participant, keyed by its
 * normalized value, is enabled when that value occurs in the response, and its stamp is set to
 * today. Listeners are notified once at the end.
 */
package me.dalnoro.controller;

import android.content.Context;

import java.util.List;

import me.dalnoro.contact.Participant;
import me.dalnoro.lookup.DateUtils;

final class RecipientUpdater extends BaseCallback {

	private UserLookupCache owner;

	RecipientUpdater(UserLookupCache owner, Object target) {
		super(target);
		this.owner = owner;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onSuccess(Context context, String hashes) {
		for(Participant ref : (List<Participant>) target){
			String protocolId = ref.getNormalizedValue();
			// This is a substring test on the whole response string, not a match per token.
			boolean exists = hashes.contains(protocolId);
			SyncState state = (SyncState) owner.cache.get(protocolId);
			if(state == null){
				state = new SyncState(exists, DateUtils.today());
				owner.cache.put(protocolId, state);
			} else {
				state.setStamp(DateUtils.today());
				state.setEnabled(exists);
			}
		}

		owner.notifyListeners();
	}
}
