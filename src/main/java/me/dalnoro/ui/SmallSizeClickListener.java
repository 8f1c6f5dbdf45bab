/*
 * On click, saves "small" as the text size. It then rebuilds the appearance table's model so the
 * list is redrawn with it.
 */
package me.dalnoro.ui;

import android.view.View;

final class SmallSizeClickListener implements View.OnClickListener {

    private AppearanceActivity activity;

    SmallSizeClickListener(AppearanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.saveTextSize("small");
        this.activity.tableView.setModel(this.activity.buildTableModel());
    }

}
