/*
 * Draws a vertical number wheel from a NumericWheelAdapter and tracks the choice as currentItem
 * plus a pixel offset. Drags and scroller frames both go through doScroll, which turns the offset
 * into whole item steps. The animation runnable feeds a fling into doScroll and, when the fling
 * ends, calls justify. justify runs a short scroll to the nearest row, after which the offset is
 * set to zero. A touch down stops all of this.
 */
package com.rensavan.schurter.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 上下滚动选数的滚轮：中间一行是当前选中项，拖动或快速滑动后停在最近的一项上
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private NumericWheelAdapter adapter;
	private boolean cyclic = false;
	private int currentItem = 0;
	/** 当前项相对中间位置的偏移（像素），拖动时在 ±itemHeight 之间变化 */
	private int scrollingOffset = 0;
	/**
	 * Twice the 20 sp text size, e.g. 120 px when the text is 60 px.
	 */
	private int itemHeight;
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	private Scroller scroller;
	private GestureDetector gestureDetector;
	/**
	 * Scroller y already passed to doScroll, so each frame applies only the change.
	 */
	private int lastScrollY;
	/**
	 * True while the settle scroll from justify runs, so its end zeroes the offset instead of
	 * calling justify again.
	 */
	private boolean justifying = false;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics());
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setTextSize(textSize);
		centerPaint.setColor(Color.BLACK);
		centerPaint.setFakeBoldText(true);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
		itemHeight = (int) (textSize * 2);

		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				removeCallbacks(animation);
				justifying = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Moving the finger down gives a positive delta, which moves toward lower indices.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// Limits of ±1000 rows hardly bound the fling; doScroll clamps the movement at the
				// ends.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -itemHeight * 1000, itemHeight * 1000);
				post(animation);
				return true;
			}
		});
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// Keeps currentItem inside the new range; with no items it becomes 0.
		currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/**
	 * 快速滑动和停靠时的减速方式
	 */
	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// Also wraps negative values: with 10 items, -1 becomes 9.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		currentItem = index;
		scrollingOffset = 0;
		invalidate();
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Counts whole rows passed. Example: itemHeight 120, currentItem 5, offset 0 and delta
		// +250 give 2 steps, so pos is 3 and the offset is 250 - 240 = 10.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
			scrollingOffset -= steps * itemHeight;
		} else if (pos <= 0 && scrollingOffset - steps * itemHeight >= 0) {
			pos = 0;
			scrollingOffset = 0;
		} else if (pos >= count - 1 && scrollingOffset - steps * itemHeight <= 0) {
			pos = count - 1;
			scrollingOffset = 0;
		} else {
			scrollingOffset -= steps * itemHeight;
		}
		currentItem = pos;
		invalidate();
	}

	/**
	 * 停靠到最近的一项
	 */
	private void justify() {
		int delta = -scrollingOffset;
		// Past half a row, the step is completed instead of undone. With itemHeight 120, an offset
		// of 70 scrolls +50 to reach 120, which doScroll turns into one step. An offset of 40
		// scrolls -40 back.
		if (scrollingOffset > itemHeight / 2) {
			delta = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			delta = -itemHeight - scrollingOffset;
		}
		if (delta == 0) {
			return;
		}
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, delta, 300);
		post(animation);
	}

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			boolean running = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// A finished fling leads to justify, and a finished justify ends with the offset set
			// to 0.
			if (running && !scroller.isFinished()) {
				post(this);
			} else if (justifying) {
				justifying = false;
				scrollingOffset = 0;
				invalidate();
			} else {
				justify();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// If a fling has started, the scroller is busy, and the animation calls justify when the
		// fling ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return handled || super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Wide enough for four digits in the row font, and five rows high.
		int width = (int) itemPaint.measureText("0000") + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (count == 0) {
			return;
		}
		// 文字基线相对行中心的偏移
		float baseline = -(itemPaint.descent() + itemPaint.ascent()) / 2f;
		// Three rows on each side, one more than the visible half, so rows sliding in at the edges
		// are drawn during a scroll.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// scrollingOffset shifts every row together, so the wheel moves smoothly between
			// steps.
			float y = centerY + i * itemHeight + scrollingOffset;
			canvas.drawText(adapter.getItem(index), centerX, y + baseline, i == 0 ? centerPaint : itemPaint);
		}
	}
}
