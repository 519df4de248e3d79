/*
 * Builds a vertical, clickable button with an icon stacked above a two-line bold label on a patch
 * background. The constructor registers its state arrays and then adds the background, icon and
 * label through populateButtons. It then sizes the button to fill its parent or to the reference
 * drawable, with density-scaled padding and with margins from two hooks that subclasses can
 * override.
 */
package com.solbetor.finder.objects;

import BradeVik.StyledButtonView;
import BradeVik.StyledImageView;
import BradeVik.StyledLinearLayout;
import BradeVik.StyledTextView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.solbetor.finder.utils.PArray;

public class IconTextButton extends StyledLinearLayout {
	protected StyledImageView icon;
	protected StyledTextView label;
	protected Context context;
	/**
	 * Lets the anonymous icon subclass reach the enclosing button so it can forward its touch
	 * events.
	 */
	private final IconTextButton thisLayout;
	/**
	 * When false, performClick returns false without running the normal click handling.
	 */
	protected boolean allowClick = true;
	private int minHeight;
	private final int[] backgroundDrawables;
	private Rect paddingRect;
	private PArray stackedDrawables, states;
	protected StyledButtonView theButton;
	
	public IconTextButton(String id, int[] patchBackgrounds, int pixelSize, Context context) {
		super(id, context);
		
		backgroundDrawables = patchBackgrounds;
		this.context = context;
		
		thisLayout = this;
		
		if(stackedDrawables == null) {
			stackedDrawables = new PArray(4);
			states= new PArray(4);
		}
		setArrays(stackedDrawables, states);
		
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		
		populateButtons(pixelSize);
		LayoutParams lp;
		float pixelDensity = getResources().getDisplayMetrics().density;
		// These hooks run during construction, so an override still sees its own class's fields
		// uninitialised; both return 0 here, which leaves no margin.
		int xPadding = getExtraPaddingX(pixelDensity);
		int yPadding = getExtraPaddingY(pixelDensity);
		// A stretchable background fills the parent with weight 1; otherwise the button is fixed
		// to the intrinsic width and height of referenceDrawable.
		if(isPatch9Stretchable())
			lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
		else {
			Drawable bg = getResources().getDrawable(referenceDrawable);
			lp = new LinearLayout.LayoutParams(bg.getIntrinsicWidth(), bg.getIntrinsicHeight());
		}
		
		// Padding on every side is TEXT_SIZE scaled by density, e.g. 10 × 2.0 = 20 px.
		int extra = (int)(TEXT_SIZE * pixelDensity);
		
		setPadding(extra, extra, extra, extra);
		lp.setMargins(xPadding, yPadding, xPadding, yPadding);
		setLayoutParams(lp);
	}
	
	protected void populateButtons(int pixelSize) {
		setBackground(backgroundDrawables, pixelSize, context, getID() + "_back");
		
		// Layouts skip their own drawing by default, so this keeps the background painted.
		setWillNotDraw(false);
		
		setIcon();
		setLabel();
		
		setFocusable(true);
		setWillNotDraw(false);
		setClickable(true);
	}
	
	private void setIcon() {
		float pixelDensity = getResources().getDisplayMetrics().density;
		
		icon = new StyledImageView("button_icon", context) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// The button handles the touch first, so a touch on the icon also reaches the
				// button's own touch handling before the icon's.
				thisLayout.onTouchEvent(event);
				
				return super.onTouchEvent(event);
			}
		};
		
		icon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		icon.setPadding(0, (int)(5 * pixelDensity), 0, (int)(2 * pixelDensity));
		
		icon.setClickable(true);
		// Disabled, the icon draws with the button's pressed and focused state through
		// setDuplicateParentStateEnabled rather than its own.
		icon.setEnabled(false);
		icon.setFocusable(false);
		icon.setDuplicateParentStateEnabled(true);
    	addView(icon);
	}
	
	private void setLabel() {
		float pixelDensity = getResources().getDisplayMetrics().density;
		
		label = new StyledTextView("label", context);
		label.setTextSize(TEXT_SIZE);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(Color.BLACK);
		label.setTypeface(Typeface.DEFAULT_BOLD);
		label.setDuplicateParentStateEnabled(true);
		label.setID("label");
		// Two lines are always reserved, so one-line and two-line labels give buttons the same
		// height.
		label.setLines(2);
		label.setPadding(0, 0, 0, (int)(0 * pixelDensity));
		label.setFocusable(false);
		
		addView(label);
	}
	
	@Override
	public boolean performClick() {
		if(allowClick)
			return super.performClick();
		return false;
	}
	
	@Override
	public int getMinimumHeight() {
		return minHeight;
	}
	
	public void setMinimums() {
		// Width is the icon's intrinsic width plus left and right padding, e.g. 48 + 20 + 20 = 88
		// px; without an icon the background's intrinsic width is used, and with neither nothing
		// changes.
		if(icon.getDrawable() != null)
			setMinimumWidth(icon.getDrawable().getIntrinsicWidth() + getPaddingLeft() + getPaddingRight());
		else if(getBackground() != null)
			setMinimumWidth(getBackground().getIntrinsicWidth());
	}
	
	public void setFontSize(int size) {
	}
	
	public void setIcon(int resID) {
		icon.setImageDrawable(getResources().getDrawable(resID));
	}
	
	public void setIcon(Drawable drawable) {
		icon.setImageDrawable(drawable);
	}
	
	public void setIcon(int[] bitmapDrawables, int pixelSize, String cache) {
		icon.setImage(bitmapDrawables, pixelSize, getContext(), "main_screen_icon" + getID());
	}
	
	public void setText(String text) {
		label.setDefaultText(text);
	}
	
	protected int getExtraPaddingX(double pixelDensity) {
		return 0;
	}
	
	protected int getExtraPaddingY(double pixelDensity) {
		return 0;
	}
	
	static final int TEXT_SIZE = 10;
	
	public Rect getPaddingRect() {
		return paddingRect;
	}

	public void setPaddingRect(Rect paddingRect) {
		this.paddingRect = paddingRect;
	}
}
