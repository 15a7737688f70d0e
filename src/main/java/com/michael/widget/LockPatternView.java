/*
 * Turns touches on a 3x3 pad into an ordered list of distinct cells and draws that list.
 * onTouchEvent starts a fresh pattern on ACTION_DOWN and extends it through addCell and hitCell on
 * each move. On ACTION_UP it hands a copy to the OnPatternListener. onDraw reads the same pattern
 * list, displayMode and last touch point. Cell geometry comes from the view's size minus padding
 * and is recomputed on every call, so hit testing and drawing always agree. patternToString and
 * stringToPattern convert a pattern to and from the digits 0 to 8.
 */
package com.michael.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 gesture pad: the finger joins cells into a pattern, reported to an OnPatternListener.
 */
public class LockPatternView extends View {

	/** One cell of the pad; there is one instance per cell, so patterns compare with equals. */
	public static class Cell {
		/**
		 * Indexed [row][column] and filled once by the static block; of throws for a row or column
		 * outside 0..2.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}

		final int row;
		final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private final List<Cell> pattern = new ArrayList<Cell>();
	private DisplayMode displayMode = DisplayMode.Correct;
	private OnPatternListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float touchX, touchY;
	private boolean inProgress;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** "0125": each cell as row * 3 + column. */
	public static String patternToString(List<Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (Cell cell : pattern) {
			// Example: cells (0,0), (0,1), (1,2) append 0, 1 and 5, giving "015".
			sb.append(cell.row * 3 + cell.column);
		}
		return sb.toString();
	}

	public static List<Cell> stringToPattern(String string) {
		List<Cell> result = new ArrayList<Cell>();
		// A null string yields an empty list, and repeated digits are kept as given, unlike
		// patterns drawn by touch.
		for (int i = 0; string != null && i < string.length(); i++) {
			// Each char must be '0' to '8': '5' gives b = 5, so row 5 / 3 = 1 and column 5 % 3 =
			// 2; any other char indexes outside CELLS and throws.
			int b = string.charAt(i) - '0';
			result.add(Cell.of(b / 3, b % 3));
		}
		return result;
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		// Resetting to Correct means a Wrong mode set after a failed attempt lasts only until the
		// next pattern starts or the pattern is cleared.
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	private float cellWidth() {
		// Width of one column of the padded area, so touches in the padding never reach a cell
		// centre.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + cellWidth() * (column + 0.5f);
	}

	private float centerY(int row) {
		return getPaddingTop() + cellHeight() * (row + 0.5f);
	}

	/** The cell whose circle holds (x, y), or null. */
	private Cell hitCell(float x, float y) {
		// Hit circles use 35% of the smaller cell side, which leaves gaps between cells. Example:
		// a 300x300 view without padding has centres at 50, 150 and 250 and radius 35, so (160,
		// 140) lies 14.1 from (150, 150) and hits cell (1,1), while (100, 150) hits nothing.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				if (Math.hypot(x - centerX(j), y - centerY(i)) <= radius) {
					return Cell.of(i, j);
				}
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view refuses the gesture, so it neither tracks the touch nor notifies the
		// listener.
		if (!isEnabled()) {
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The old pattern is cleared and reported before onPatternStart, and the down point
			// itself can already add the first cell.
			clearPattern();
			if (listener != null) {
				listener.onPatternCleared();
			}
			inProgress = true;
			if (listener != null) {
				listener.onPatternStart();
			}
			addCell(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			addCell(touchX, touchY);
			break;
		// The listener gets a copy, so later clearing or extending does not change the list it
		// holds; an up without any cell hit reports nothing.
		case MotionEvent.ACTION_UP:
			inProgress = false;
			if (!pattern.isEmpty() && listener != null) {
				listener.onPatternDetected(new ArrayList<Cell>(pattern));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			inProgress = false;
			clearPattern();
			if (listener != null) {
				listener.onPatternCleared();
			}
			break;
		}
		// Every action, listed or not, records the position and redraws; returning true keeps the
		// move and up events coming.
		invalidate();
		return true;
	}

	private void addCell(float x, float y) {
		Cell cell = hitCell(x, y);
		// contains keeps each cell once, so sliding back over a joined cell does not add it again.
		if (cell != null && !pattern.contains(cell)) {
			pattern.add(cell);
			if (listener != null) {
				listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Animate draws in the same colour as Correct; only Wrong changes it.
		int color = displayMode == DisplayMode.Wrong ? Color.rgb(220, 40, 40) : Color.rgb(40, 130, 220);
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		// One stroke width serves both the outlines of unselected circles and the connecting
		// lines.
		paint.setStrokeWidth(radius / 5);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				boolean selected = pattern.contains(Cell.of(i, j));
				paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
				paint.setColor(selected ? color : Color.GRAY);
				canvas.drawCircle(centerX(j), centerY(i), radius, paint);
			}
		}
		paint.setColor(color);
		for (int k = 1; k < pattern.size(); k++) {
			Cell a = pattern.get(k - 1), b = pattern.get(k);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
		}
		// While the finger is down, a line follows it from the last cell to the touch point; after
		// ACTION_UP only the joined segments remain.
		if (inProgress && !pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
		}
	}
}
