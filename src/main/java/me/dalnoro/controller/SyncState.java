package me.dalnoro.controller;

/**
 * Whether an address belongs to a user, and when that was last checked.
 */
final class SyncState {
    private boolean enabled;
    private org.a.a.r stamp;

    SyncState(boolean enabled, org.a.a.r stamp) {
        this.enabled = enabled;
        this.stamp = stamp;
    }

    final boolean isEnabled() {
        return enabled;
    }

    final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    final void setStamp(org.a.a.r stamp) {
        this.stamp = stamp;
    }
}
