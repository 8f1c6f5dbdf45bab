/*
 * On click, saves "blue" as the bubble color. It then replaces the appearance table's model with a
 * freshly built one so the list is redrawn.
 */
package me.dalnoro.ui;

import android.view.View;

final class BlueThemeClickListener implements View.OnClickListener {

    private AppearanceActivity activity;

    BlueThemeClickListener(AppearanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.saveBubbleColor("blue");
        this.activity.tableView.setModel(this.activity.buildTableModel());
    }

}
