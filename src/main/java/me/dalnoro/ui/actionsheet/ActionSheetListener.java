package me.dalnoro.ui.actionsheet;

/**
 * Not called when the sheet is cancelled, whether by its Cancel button or by cancelling the
 * dialog.
 */
public interface ActionSheetListener {
	/**
	 * Called when the user selects an action.  
	 * Following the call to this method, the action sheet will be dismissed.
	 * @param actionSheet The action sheet the action was selected in
	 * @param value The value of the action which was selected by the user
	 */
	void onSelected(ActionSheet actionSheet, Object value);
}
