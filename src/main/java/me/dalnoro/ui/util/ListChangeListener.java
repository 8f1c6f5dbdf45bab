/*
 * Receives the signed height change of a SizeObservableListView; only non-zero changes are sent.
 */
package me.dalnoro.ui.util;

public interface ListChangeListener {

  void onHeightChanged(int diff);
}
