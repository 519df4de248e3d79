/*
 * Builds state-dependent backgrounds for a styled button: a pressed layer, a focused and selected
 * layer, and a normal fallback. Each layer comes from UIUtils.getLayeredDrawable using a name
 * suffix and a colour list. One set of overloads returns a StateListDrawable directly. Another
 * fills two parallel PArray caches of drawables and matching state sets, from which a
 * StateListDrawable can be rebuilt later without regenerating images. setImageLayers picks between
 * the two depending on whether the cache fields are set, and the DrawableHolder overloads unpack a
 * holder into these calls.
 */
package com.solbetor.finder.ui;

import BradeVik.StyledButtonView;
import BradeVik.StyledViewInterface.DrawableHolder;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;

import com.solbetor.finder.utils.PArray;
import com.solbetor.finder.utils.UIUtils;

import java.util.List;

public class LayeredButton extends StyledButtonView {

	public static int[] PRESSED_ENABLED_STATE_SET = View.PRESSED_ENABLED_STATE_SET;
	public static int[] FOCUSED_STATE_SET = View.FOCUSED_STATE_SET;
	public static int[] SELECTED_STATE_SET = View.SELECTED_STATE_SET;

	private PArray stackedDrawables;
	private PArray states;

	public LayeredButton(String id, int brand, Context context) {
		super(id, brand, context);
	}

	public LayeredButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LayeredButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageLayers(int[] drawables, int normalStateDrawable,
			Rect padding, Context context, String drawableName) {
		// Without normal colours no background is set; both the focus and press arguments receive
		// the press colours.
		if(getNormalColours()!=null){
			if (stackedDrawables == null) {
				setLayeredBackgroundDrawable(createImageLayers(drawables,
						normalStateDrawable, getNormalColours(),
						getPressColours(), getPressColours(), padding, context,
						drawableName));
			} else {
				// Rebuild the cached layers if they are empty or their bitmap was recycled
				if (stackedDrawables.getLength() == 0
						|| ((stackedDrawables.get(0) instanceof BitmapDrawable) && ((BitmapDrawable) stackedDrawables
								.get(0)).getBitmap().isRecycled())) {
					// Refills the cached arrays in place instead of replacing them.
					createImageLayers(drawables, normalStateDrawable,
							getNormalColours(), getPressColours(),
							getPressColours(), null, context, drawableName,
							stackedDrawables, states);
				}
				// The background is rebuilt from the cache on every call, whether or not the cache
				// was just refilled.
				super.setBackgroundDrawable(createImageLayers(
						stackedDrawables, states, context));
			}
		}
	}


	/**
	 * Bitmaps for different button states (normal, highlight, press) are
	 * dynamically generated according the button parameters. Bitmaps are added
	 * to {@link PArray} objects, together with the matching state sets, so
	 * drawables can later be recreated without recalculating the layered images.
	 */
	public static void createImageLayers(int[] drawables,
			int normalStateDrawable, List<Integer> normalColours,
			List<Integer> focusColours, List<Integer> pressColours,
			Rect padding, Context context, String drawableName,
			PArray stackedDrawables, PArray states) {
		// Both arrays are cleared and then filled in step, so index i of states describes index i
		// of stackedDrawables, which the PArray overload of createImageLayers relies on.
		stackedDrawables.removeAll();
		states.removeAll();

		Drawable layer;

		// press state
		if (pressColours != normalColours) {
			// Colour lists are compared by reference here, unlike the equals and drawTheLayer
			// checks in the overload that returns a StateListDrawable, so an equal but separate
			// list still produces a layer.
			layer = UIUtils
					.getLayeredDrawable(context, drawableName + "press",
							drawables, pressColours, normalStateDrawable, false);

			// A layer that is not visible is left out together with its state set.
			if (layer.isVisible()) {
				stackedDrawables.add(layer);
				states.add(View.PRESSED_ENABLED_STATE_SET);
			}
		}

		// focused state
		if (focusColours != normalColours) {
			layer = UIUtils
					.getLayeredDrawable(context, drawableName + "focus",
							drawables, focusColours, normalStateDrawable, false);

			if (layer.isVisible()) {
				// The same focus drawable is stored twice so the focused and selected states each
				// map to it.
				stackedDrawables.add(layer);
				states.add(View.FOCUSED_STATE_SET);

				stackedDrawables.add(layer);
				states.add(View.SELECTED_STATE_SET);
			}
		}

		// normal state
		layer = UIUtils.getLayeredDrawable(context, drawableName + "normal",
				drawables, normalColours, normalStateDrawable, false);

		// The normal layer is always added last with the wild-card set; StateListDrawable takes
		// the first matching entry, so this is the fallback and the earlier, more specific states
		// win.
		stackedDrawables.add(layer);
		states.add(StateSet.WILD_CARD);
	}

	/**
	 * Generates a {@link StateListDrawable} which is used as a background for
	 * View-objects by combining {@link BitmapDrawable} entries taken from two
	 * {@link PArray} objects.
	 */
	public static StateListDrawable createImageLayers(
			PArray stackedDrawables, PArray states,
			Context context) {

		StateListDrawable back = new StateListDrawable();

		// Expects states to hold at least as many entries as stackedDrawables, each an int array.
		for (int i = 0; i < stackedDrawables.getLength(); i++)
			back.addState((int[]) states.get(i),
					(Drawable) stackedDrawables.get(i));

		return back;
	}

	public static StateListDrawable createImageLayers(int[] drawables,
			int normalStateDrawable, List<Integer> normalColours,
			List<Integer> focusColours, List<Integer> pressColours,
			Rect padding, Context context, String drawableName) {

		StateListDrawable back = new StateListDrawable();

		// The press layer is added only when drawTheLayer finds a real colour difference.
		if (drawTheLayer(pressColours, normalColours)) {
			back.addState(
					View.PRESSED_ENABLED_STATE_SET,
					UIUtils.getLayeredDrawable(context, drawableName + "press",
							drawables, pressColours, normalStateDrawable, false));
		}

		Drawable layer;
		// The focus layer is skipped when the focus and normal lists hold equal colours in the
		// same order.
		if (!normalColours.equals(focusColours)) {
			layer = UIUtils
					.getLayeredDrawable(context, drawableName + "focus",
							drawables, focusColours, normalStateDrawable, false);
			back.addState(View.FOCUSED_STATE_SET, layer);
			back.addState(View.SELECTED_STATE_SET, layer);
		}

		back.addState(
				StateSet.WILD_CARD,
				UIUtils.getLayeredDrawable(context, drawableName + "normal",
						drawables, normalColours, normalStateDrawable,
						false));

		return back;
	}


	public static void createImageLayers(DrawableHolder drawableHolder,
			List<Integer> normalColours, List<Integer> focusColours,
			List<Integer> pressColours, Rect padding, Context context,
			PArray stackedDrawables, PArray states) {
		createImageLayers(drawableHolder.getDrawables(),
				drawableHolder.getReferenceDrawable(), normalColours,
				focusColours, pressColours, padding, context,
				drawableHolder.getName(), stackedDrawables, states);
	}

	public static Drawable createImageLayers(
			DrawableHolder drawableHolder, List<Integer> normalColours,
			List<Integer> focusColours, List<Integer> pressColours,
			Rect padding, Context context) {
		return createImageLayers(drawableHolder.getDrawables(),
				drawableHolder.getReferenceDrawable(), normalColours,
				focusColours, pressColours, padding, context,
				drawableHolder.getName());
	}

	/**
	 * Builds a fresh StateListDrawable on each call without touching the cached arrays; focus and
	 * press both use the press colours.
	 */
	public void setBackground(int[] drawables, int normalStateDrawable,
			Context context, String background) {
		setLayeredBackgroundDrawable(createImageLayers(drawables,
				normalStateDrawable, getNormalColours(), getPressColours(),
				getPressColours(), null, context, background));
	}

	/**
	 * Returns true only when both lists have the same size and some press colour is nonzero and
	 * differs from the normal colour at that index. For example, press [0, 5] with normal [0, 7]
	 * gives true at index 1, press [0, 7] with normal [0, 7] gives false, and lists of sizes 2 and
	 * 3 always give false. A null press entry throws NullPointerException on unboxing.
	 */
	private static boolean drawTheLayer(List<Integer> pressColours,
			List<Integer> normalColours) {
		boolean sameSize = pressColours.size() == normalColours.size();

		for (int i = 0; i < pressColours.size(); i++) {
			int pressColour = pressColours.get(i);

			if (pressColour != 0 && sameSize && !pressColours.get(i).equals(normalColours.get(i))) {
				return true;
			}
		}
		return false;
	}

	private void setArrays(PArray stackedDrawables, PArray states) {
		this.stackedDrawables = stackedDrawables;
		this.states = states;
	}



}
