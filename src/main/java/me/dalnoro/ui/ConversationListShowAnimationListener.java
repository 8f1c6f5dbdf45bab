/*
 * Once the show animation ends, makes the activity's toolbar pad visible. Start and repeat events
 * are ignored.
 */
package me.dalnoro.ui;

import android.view.View;
import android.view.animation.Animation;

final class ConversationListShowAnimationListener implements Animation.AnimationListener {

    private ConversationListActivity activity;

    ConversationListShowAnimationListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {}

    @Override
    public final void onAnimationEnd(Animation animation) {
        // This is done when the animation ends, not when it starts, so the pad appears only after
        // it finishes.
        this.activity.toolbarPad.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {}

}
