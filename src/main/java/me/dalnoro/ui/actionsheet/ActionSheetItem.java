package me.dalnoro.ui.actionsheet;

/**
 * An item shown as a button in an ActionSheet.  Items are created via
 * ActionSheetBuilder::addDestructive / ActionSheetBuilder::addNormal
 */
public interface ActionSheetItem {
	/**
	 * @return Label which will appear on the button
	 */
	String getLabel();
	
	/**
	 * @return The object you want returned to your listener if the user selects this action
	 */
	Object getValue();
	
	/**
	 * @return true if this is a destructive button (will appear red).  false if this is a normal button.
	 */
	boolean isDestructive();
}
