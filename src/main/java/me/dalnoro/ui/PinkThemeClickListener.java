/*
 * On click, saves "pink" as the bubble color. It then replaces the appearance table's model with a
 * new one built from current settings.
 */
package me.dalnoro.ui;

import android.view.View;

final class PinkThemeClickListener implements View.OnClickListener {

    private AppearanceActivity activity;

    PinkThemeClickListener(AppearanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.saveBubbleColor("pink");
        this.activity.tableView.setModel(this.activity.buildTableModel());
    }

}
