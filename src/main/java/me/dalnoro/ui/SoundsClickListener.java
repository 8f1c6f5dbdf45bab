/*
 * Holds a SoundsActivity; its onClick performs no action.
 */
package me.dalnoro.ui;

import android.view.View;

final class SoundsClickListener implements View.OnClickListener {

    private SoundsActivity activity;

    SoundsClickListener(SoundsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

    }

}
