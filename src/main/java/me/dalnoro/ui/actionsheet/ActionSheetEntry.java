/*
 * Value holder for one action sheet button: the label shown, the value handed to the listener when
 * chosen, and whether it uses the red destructive style.
 */
package me.dalnoro.ui.actionsheet;

final class ActionSheetEntry implements ActionSheetItem {
	
	private String label;
	private Object value;
	private boolean destructive;

	public ActionSheetEntry(String label, Object value, boolean destructive) {
		this.label = label;
		this.value = value;
		this.destructive = destructive;
	}
	
	@Override
	public final String getLabel() {
		return label;
	}

	@Override
	public final Object getValue() {
		return value;
	}

	@Override
	public final boolean isDestructive() {
		return destructive;
	}
}
