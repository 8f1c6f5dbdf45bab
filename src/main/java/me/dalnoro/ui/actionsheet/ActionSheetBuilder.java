package me.dalnoro.ui.actionsheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to build an ActionSheet
 */
public final class ActionSheetBuilder {
	/**
	 * Entries keep insertion order, which is the order the buttons appear in, above Cancel.
	 */
	List entries = new ArrayList();
	
	/**
	 * Adds an normal (non-destructive) button to the ActionSheet
	 * @param name Name of the button
	 * @param value The object you want returned to your listener if the user selects this action
	 */
	public final void addNormal(String name, Object value) {
		entries.add(new ActionSheetEntry(name, value, false));
	}

	/**
	 * Adds a destructive button to the ActionSheet
	 * @param name Name of the button
	 * @param value The object you want returned to your listener if the user selects this action
	 */
	public final void addDestructive(String name, Object value) {
		entries.add(new ActionSheetEntry(name, value, true));
	}
}
