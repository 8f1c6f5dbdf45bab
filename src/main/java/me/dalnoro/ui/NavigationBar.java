/*
 * Draws a title bar with optional left and right buttons and places the title so it stays centred
 * when space allows. Button lookups are lazy and pick the image or text button id depending on
 * whether an image was set, so set an image before the first getLeftButton or getRightButton call.
 * Title placement needs measured sizes, so the constructor, setTitle and showing or hiding the
 * right button post tasks to run later.
 */
package me.dalnoro.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.dalnoro.R;
import me.dalnoro.ui.util.DensityUtil;

/**
 * Navigation bar with a title and optional left and right buttons
 */
public class NavigationBar extends RelativeLayout {

	static final int gap = DensityUtil.dpToPx(5);
	protected Drawable leftImage, rightImage;
	View rightButtonArea, leftButtonArea;
	Button leftButton, rightButton;
	TextView titleView;

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Queues the first title layout, since nothing is measured while the constructor runs.
		post(new NavigationBarLayoutTask(this));
	}

	// places the title between the visible buttons, optionally sliding it from its previous position
	void layoutTitle(boolean animated) {
		int width = getMeasuredWidth();
		int leftWidth;
		if (leftButton != null && leftButton.getVisibility() == VISIBLE) {
			leftWidth = leftButton.getMeasuredWidth() + gap;
		} else {
			leftWidth = 0;
		}
		int rightWidth;
		if (rightButton != null && rightButton.getVisibility() == VISIBLE) {
			rightWidth = rightButton.getMeasuredWidth() + gap;
		} else {
			rightWidth = 0;
		}
		titleView.setMaxWidth(width - gap * 2);
		int titleWidth = gap * 2 + titleView.getMeasuredWidth();
		int sideWidth = leftWidth > rightWidth ? leftWidth : rightWidth;
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int verticalMargin = (getHeight() - titleView.getMeasuredHeight()) / 2;
		params.addRule(RelativeLayout.RIGHT_OF);
		int left;
		// Example in pixels with gap 5: width 320, left 60, right 0, title 100 makes sideWidth 60;
		// 220 fits, so offset is 110 and left is 115.
		if (sideWidth * 2 + titleWidth <= width) {
			int offset = (width - titleWidth) / 2;
			left = gap + offset;
		} else if (leftWidth + rightWidth + titleWidth < width) {
			int offset = (width - leftWidth - rightWidth - titleWidth) / 2;
			left = leftWidth + gap + offset;
		} else {
			// If even that does not fit, the title starts after the left button and its max width
			// shrinks to the space left between the buttons.
			left = gap + leftWidth;
			titleView.setMaxWidth(width - leftWidth - rightWidth - gap * 2);
		}
		params.setMargins(left, verticalMargin, rightWidth + gap, verticalMargin);
		titleView.setLayoutParams(params);
		int[] location = new int[2];
		titleView.getLocationInWindow(location);
		// delta is the old on-screen x minus the new left margin; animating from delta to 0 makes
		// the title slide from where it was.
		int delta = location[0] - left;
		if (animated) {
			TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, delta,
					Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F);
			animation.setZAdjustment(Animation.ZORDER_TOP);
			animation.setDuration(200L);
			animation.setInterpolator(delta < 0 ? new DecelerateInterpolator() : new AccelerateInterpolator());
			titleView.startAnimation(animation);
		}
	}

	public final void setTitle(String text) {
		titleView = (TextView) findViewById(R.id.navigation_bar_title);
		titleView.setText(text);
		// The title view is looked up again on every call, and placement waits for the new text to
		// be measured.
		post(new PlaceTitleTask(this));
	}

	public final void setLeftImage(Drawable image) {
		leftImage = image;
		getLeftButton().setBackgroundDrawable(leftImage);
	}

	public final void setRightImage(Drawable image) {
		rightImage = image;
		getRightButton().setBackgroundDrawable(rightImage);
	}

	public final void showRightButton() {
		// If the right button was never fetched, only the title slide is posted.
		if (rightButton != null) {
			rightButtonArea.setVisibility(VISIBLE);
			rightButton.setVisibility(VISIBLE);
			rightButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
		}
		post(new SlideTitleAfterShowTask(this));
	}

	public final void hideRightButton() {
		if (rightButton != null) {
			rightButtonArea.setVisibility(GONE);
			rightButton.setVisibility(GONE);
			rightButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
		}
		post(new SlideTitleAfterHideTask(this));
	}

	public final Button getRightButton() {
		if (rightButton == null) {
			rightButton = (Button) findViewById(getRightButtonId());
			rightButtonArea = findViewById(getRightButtonAreaId());
		}
		return rightButton;
	}
	
	public final Button getLeftButton() {
		if (leftButton == null) {
			leftButton = (Button) findViewById(getLeftButtonId());
			leftButtonArea = findViewById(getLeftButtonAreaId());
		}
		return leftButton;
	}
	
	protected int getRightButtonId() {
		// The image id is chosen only while no button is cached; getRightButton and getLeftButton
		// keep whichever they found first.
		return (rightImage != null) ? R.id.navigation_bar_right_image_button : R.id.navigation_bar_right_button;
	}
	
	protected int getLeftButtonId() {
		return (leftImage != null) ? R.id.navigation_bar_left_image_button : R.id.navigation_bar_left_button;
	}
	
	protected int getRightButtonAreaId() {
		return R.id.navigation_bar_right_button_area;
	}
	
	protected int getLeftButtonAreaId() {
		return R.id.navigation_bar_left_button_area;
	}
	
	protected int getTitleId() {
		return R.id.navigation_bar_title;
	}
	
}
