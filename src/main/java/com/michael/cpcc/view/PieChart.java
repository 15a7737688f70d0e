/*
 * Draws a donut chart from a list of maps, each with a decimal "color" and a "percent". setData
 * stores the list and triggers a redraw. onDraw paints a white disc, a wedge for each nonzero
 * item, and a white inner disc of half the radius that hollows the centre.
 */
package com.michael.cpcc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;
import java.util.Map;

public class PieChart extends View {

	private List<Map<String, String>> items = null;

	private Paint paint = new Paint();

	private int beginDegree = 0;

	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PieChart(Context context) {
		this(context, null);
	}

	public PieChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 获得画布宽度
		int width = getWidth();
		int center = width / 2;
		// The size comes from the width only, so the pie fills a width-by-width square at the top
		// left and any extra height stays blank.
		int radius = center;

		if (items == null || items.size() == 0)
			return;

		// 画白色圆形背景
		drawCircle(canvas, center, radius, Color.WHITE);

		RectF oval = new RectF(center - radius, center - radius, center
				+ radius, center + radius);
		// 画扇形
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		for (int i = 0; i < items.size(); i++) {
			Map<String, String> item = items.get(i);

			paint.setColor(Integer.parseInt(item.get("color")));

			float startPosition = 0;

			// The start angle is the sum of the earlier percents. With 30 and 50, the second wedge
			// starts 108 degrees past beginDegree.
			for (int j = 0; j < i; j++) {
				startPosition += Float.parseFloat(items.get(j).get("percent"));
			}

			if (Float.parseFloat(item.get("percent")) != 0) {
				if (Float.parseFloat(item.get("percent")) == 100) {
					canvas.drawArc(oval, 360 * startPosition / 100
							+ beginDegree, Float.parseFloat(item
							.get("percent"))
							* 360 / 100, true, paint);
				} else {
					// Partial wedges are drawn 2 degrees short, which leaves a white gap between
					// them. A 100 percent item is drawn as a full circle.
					canvas.drawArc(oval, 360 * startPosition / 100
							+ beginDegree, Float.parseFloat(item
							.get("percent"))
							* 360 / 100 - 2, true, paint);
				}
			}
		}

		// 画白色内圆
		radius = center * 1 / 2;
		drawCircle(canvas, center, radius, Color.WHITE);
	}

	private void drawCircle(Canvas canvas, int center, int radius, int color) {
		// 画笔
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(color);
		// 画圆形
		canvas.drawCircle(center, center, radius, paint);
	}

	public void setData(List<Map<String, String>> items) {

		this.items = items;
		invalidate();
	}
}
