package me.dalnoro.ui;

/**
 * Interface with no members, implemented by ComposeListener for ComposeActivity.
 *
 */
public interface ComposeHost {
}
