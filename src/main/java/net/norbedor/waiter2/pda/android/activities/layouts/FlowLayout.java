/*
 * Lays children out left to right and wraps them into rows, every row as tall as the tallest
 * visible child. onMeasure measures children twice: once to find that height, then again with it
 * as an exact height. In the second pass it rounds widths up to a multiple of stepChildWidth and
 * walks the wrapping to get the total height. onLayout repeats the same walk to place the
 * children, reading maxChildHeight from the preceding measure. Children need FlowLayoutParams for
 * their spacing.
 */
package net.norbedor.waiter2.pda.android.activities.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import net.norbedor.waiter2.pda.android.R;

public class FlowLayout extends ViewGroup {

	/**
	 * horizontalSpacing is added after the child; verticalSpacing is added above a row that this
	 * child starts by wrapping.
	 */
	public static class FlowLayoutParams extends ViewGroup.LayoutParams {

		public final int horizontalSpacing;

		public final int verticalSpacing;

		public FlowLayoutParams(int horizontalSpacing, int verticalSpacing) {
			super(0, 0);
			this.horizontalSpacing = horizontalSpacing;
			this.verticalSpacing = verticalSpacing;
		}

	}

	/**
	 * maxWidth is used only when the parent leaves the width unspecified. maxChildWidth caps child
	 * widths, and stepChildWidth is the width grid, where the default 1 leaves widths unchanged.
	 */
	private int maxWidth = 2000;
	private int maxChildWidth = 2000;
	private int stepChildWidth = 1;

	private int maxChildHeight;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setChildWidth(int maxChildWidth, int stepChildWidth) {
		this.maxChildWidth = maxChildWidth;
		this.stepChildWidth = stepChildWidth;
	}

	/**
	 * Nonzero child widths are capped at this value and then rounded up to exactly it, which gives
	 * equal columns.
	 */
	public void setExactChildWidth(int exactChildWidth) {
		this.maxChildWidth = exactChildWidth;
		this.stepChildWidth = exactChildWidth;
	}

	@Override
	protected void onMeasure(int WidthMeasureSpec, int heightMeasureSpec) {

		int width;
		if (android.view.View.MeasureSpec.getMode(WidthMeasureSpec) == android.view.View.MeasureSpec.UNSPECIFIED) {
			width = maxWidth;
		} else {
			width = android.view.View.MeasureSpec.getSize(WidthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		}
		int height = android.view.View.MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

		int childWidthMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(Math.min(width, maxChildWidth), android.view.View.MeasureSpec.AT_MOST);
		int childUnlimitedWidthMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.AT_MOST);
		int childHeightMeasureSpec;
		if (android.view.View.MeasureSpec.getMode(heightMeasureSpec) == android.view.View.MeasureSpec.UNSPECIFIED) {
			childHeightMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);
		} else {
			childHeightMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.AT_MOST);
		}

		int childHeight = 0;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// A child tagged "true" (in any case) under flow_layout_ignore_width_max may use
				// the whole width instead of the maxChildWidth cap.
				String ignoreWidthMax = (String) child.getTag(R.id.flow_layout_ignore_width_max);
				if (ignoreWidthMax != null && ignoreWidthMax.equalsIgnoreCase("true")) {
					child.measure(childUnlimitedWidthMeasureSpec, childHeightMeasureSpec);
				} else {
					child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
				}
				childHeight = Math.max(childHeight, child.getMeasuredHeight());
			}
		}

		maxChildHeight = childHeight;
		// Every child is measured again with the tallest height as an exact height, so the rows
		// line up.
		childHeightMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(maxChildHeight, android.view.View.MeasureSpec.EXACTLY);

		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				String ignoreWidthMax = (String) child.getTag(R.id.flow_layout_ignore_width_max);
				if (ignoreWidthMax != null && ignoreWidthMax.equalsIgnoreCase("true")) {
					child.measure(childUnlimitedWidthMeasureSpec, childHeightMeasureSpec);
				} else {
					child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
				}

				int childWidth = child.getMeasuredWidth();

				// A width of 130 with a step of 50 has mod 30, so steps is 2 and the width becomes
				// 150, and the child is measured again at exactly that width.
				int mod = childWidth % stepChildWidth;
				if (mod > 0) {
					int steps = childWidth / stepChildWidth;
					childWidth = stepChildWidth * steps + stepChildWidth;
					int fixedChildWidthMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(childWidth, android.view.View.MeasureSpec.EXACTLY);
					child.measure(fixedChildWidthMeasureSpec, childHeightMeasureSpec);
					childWidth = child.getMeasuredWidth();
				}
				FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
				int horizontalSpacing = lp.horizontalSpacing;

				// The x > getPaddingLeft() test keeps a child wider than the row at the start of
				// its row instead of leaving an empty row before it.
				if (x + childWidth > width && x > getPaddingLeft()) {
					x = getPaddingLeft();
					y += maxChildHeight + lp.verticalSpacing;
				}

				x += horizontalSpacing + childWidth;
			}
		}

		int preferedHeight = y + maxChildHeight + getPaddingBottom();
		height += getPaddingTop() + getPaddingBottom();

		// An unspecified height takes the content height, AT_MOST takes the smaller of the limit
		// and the content height, and EXACTLY keeps the given size.
		if (android.view.View.MeasureSpec.getMode(heightMeasureSpec) == android.view.View.MeasureSpec.UNSPECIFIED) {
			height = preferedHeight;
		} else if (android.view.View.MeasureSpec.getMode(heightMeasureSpec) == android.view.View.MeasureSpec.AT_MOST) {
			if (height > preferedHeight) {
				height = preferedHeight;
			}
		}

		setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new FlowLayoutParams(2, 2);
	}

	/**
	 * Incoming params are replaced by the default 2-pixel spacing, so children added with other
	 * params still get FlowLayoutParams, which the casts need.
	 */
	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return generateDefaultLayoutParams();
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof FlowLayout.FlowLayoutParams;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		int width = (r - l);
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();

				FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
				int horizontalSpacing = lp.horizontalSpacing;

				// Same wrapping rule as onMeasure, applied to the laid-out width, with each row
				// advancing by the maxChildHeight from the last measure.
				if (x + childWidth > width && x > getPaddingLeft()) {
					x = getPaddingLeft();
					y += maxChildHeight + lp.verticalSpacing;

				}
				child.layout(x, y, x + childWidth, y + childHeight);

				x += horizontalSpacing + childWidth;
			}
		}
	}

}
