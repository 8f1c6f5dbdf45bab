package me.dalnoro.ui;

import me.dalnoro.ui.tableview.TableModel;

/** Sound choices; no screen opens it yet. */
public class SoundsActivity extends AbstractHudTableViewActivity {

	@Override
	protected final TableModel buildTableModel() {
		// An empty model, so the screen shows no rows.
		return new TableModel();
	}
}
