package me.dalnoro.ui;

/**
 * Posted work that binds the footer's views when it runs.
 */
final class SignUpFooterRunnable implements Runnable {

    // Outer instance reference.
    private SignUpFooter footer;

    /**
     * Stores the outer footer.
     *
     * @param footer an instance of SignUpFooter.
     */
    SignUpFooterRunnable(SignUpFooter footer) {
        this.footer = footer;
    }

    @Override
    public final void run() {
        footer.bindViews();
    }
}
