package me.dalnoro.ui;

/**
 * Holds the compose activity as its host and has no behavior of its own.
 */
final class ComposeListener implements ComposeHost {

    // Reference to instance of the outer instance.
    private ComposeActivity activity;

    /**
     * Stores the instance of the activity's instance.
     *
     * @param activity an instance of ComposeActivity.
     */
    ComposeListener(ComposeActivity activity) {
        this.activity = activity;
    }
}
