/*
 * On click, saves "medium" as the text size. It then swaps in a freshly built appearance table
 * model so the list shows the new setting.
 */
package me.dalnoro.ui;

import android.view.View;

final class MediumSizeClickListener implements View.OnClickListener {

    private AppearanceActivity activity;

    MediumSizeClickListener(AppearanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.saveTextSize("medium");
        this.activity.tableView.setModel(this.activity.buildTableModel());
    }

}
