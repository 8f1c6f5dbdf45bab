package me.dalnoro.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Bottom bar of the conversation list, holding the refresh and settings buttons.
 */
public class Toolbar extends NavigationBar {

	/**
	 * Inflated from layout XML, which needs this (Context, AttributeSet) constructor.
	 */
	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
