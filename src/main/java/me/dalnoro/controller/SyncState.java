package me.dalnoro.controller;

import org.joda.time.DateTime;

/**
 * Whether an address belongs to a user, and when that was last checked.
 */
final class SyncState {
    private boolean enabled;
    private DateTime stamp;

    SyncState(boolean enabled, DateTime stamp) {
        this.enabled = enabled;
        this.stamp = stamp;
    }

    final boolean isEnabled() {
        return enabled;
    }

    final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    final void setStamp(DateTime stamp) {
        this.stamp = stamp;
    }
}
