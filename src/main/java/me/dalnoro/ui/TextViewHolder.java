/*
 * Holds the title and subtitle text views of a row, tied to the autocomplete adapter passed in.
 */
package me.dalnoro.ui;

import android.widget.TextView;

final class TextViewHolder {
	private ComposeAutocompleteAdapter owner;
	TextView titleView;
	TextView subtitleView;

	TextViewHolder(ComposeAutocompleteAdapter owner) {
		this.owner = owner;
	}
}
