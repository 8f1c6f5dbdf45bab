/*
 * Base for table screens. onCreate installs a title-less layout holding a navigation bar and a
 * table view, and takes the bar title from an intent extra when one is present. Each onResume asks
 * the subclass for a new model through buildTableModel, so any field a subclass reads there must
 * be set by the end of onCreate. showProgress and hideProgress keep at most one progress dialog
 * open. startActivityWithTitle starts another screen with the same title extra that this onCreate
 * reads.
 */
package me.dalnoro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import me.dalnoro.R;
import me.dalnoro.ui.tableview.TableModel;
import me.dalnoro.ui.tableview.TableView;
import me.dalnoro.ui.util.ProgressDialog;

/**
 * A screen with a navigation bar over a table; the table is rebuilt on every resume and a progress
 * HUD can be shown over it.
 */
public abstract class AbstractHudTableViewActivity extends NetworkingActivity {

	protected NavigationBar navigationBar;
	TableView tableView;
	private ProgressDialog progressDialog;

	protected abstract TableModel buildTableModel();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because Android throws if a window
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.table_view_activity);
		navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		tableView = (TableView) findViewById(R.id.table_view);
		String title = getIntent().getStringExtra("me.dalnoro.ui.navigation_bar.title_extra");
		if (title != null) {
			navigationBar.setTitle(title);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		tableView.setModel(buildTableModel());
	}

	void showProgress(String text) {
		// Dismissing first means a second showProgress replaces the open dialog rather than
		// stacking a new one over it.
		hideProgress();
		progressDialog = new ProgressDialog(this, text);
		progressDialog.setOnCancelListener(new HudDismissListener(this));
		progressDialog.show();
	}

	void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes a repeated hideProgress a no-op.
			progressDialog = null;
		}
	}

	void startActivityWithTitle(String className, String title) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(this, className);
		intent.putExtra("me.dalnoro.ui.navigation_bar.title_extra", title);
		startActivity(intent);
	}
}
