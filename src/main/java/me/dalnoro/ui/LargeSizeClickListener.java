/*
 * On click, saves "large" as the text size. It then gives the appearance table a newly built model
 * so the list reflects it.
 */
package me.dalnoro.ui;

import android.view.View;

final class LargeSizeClickListener implements View.OnClickListener {

    private AppearanceActivity activity;

    LargeSizeClickListener(AppearanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.saveTextSize("large");
        this.activity.tableView.setModel(this.activity.buildTableModel());
    }

}
