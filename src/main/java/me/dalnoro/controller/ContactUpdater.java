/*
 * Refreshes the owner's lookup cache after a successful lookup. Each contact entry, keyed by its
 * normalized value, gets an enabled flag and today's stamp. Listeners are notified once after the
 * whole list is processed.
 */
package me.dalnoro.controller;

import android.content.Context;

import java.util.List;

import me.dalnoro.contact.ContactEntry;
import me.dalnoro.lookup.DateUtils;

final class ContactUpdater extends BaseCallback {

	private UserLookupCache owner;

	ContactUpdater(UserLookupCache owner, Object target) {
		super(target);
		this.owner = owner;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onSuccess(Context context, String hashes) {
		for(ContactEntry reference : (List<ContactEntry>) target){
			String protocolId = reference.getNormalizedValue();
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
