/*
 * Once the hide animation ends, removes the activity's bottom slide-up layout from view. Start and
 * repeat events are ignored.
 */
package me.dalnoro.ui;

import android.view.View;
import android.view.animation.Animation;

final class ConversationListHideAnimationListener implements Animation.AnimationListener {

    private ConversationListActivity activity;

    ConversationListHideAnimationListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {}

    @Override
    public final void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the layout also stops taking up space.
        activity.bottomSlideUpLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {}

}
