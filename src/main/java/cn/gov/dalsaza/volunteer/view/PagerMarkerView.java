/*
 * Draws a row of page dots for the slideshow. count and current come from setters, and each setter
 * calls invalidate so the row redraws. onDraw centres count dots of the given radius in the view,
 * painting the one at index current in the focus colour.
 */
package cn.gov.dalsaza.volunteer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 幻灯的页码圆点：共count个，第current个用焦点颜色，圆点间隔一个半径
 */
public class PagerMarkerView extends View {

	private int count;
	private int current;
	private int radius = 5;
	private int focusColor = Color.WHITE;
	private int noFocusColor = Color.GRAY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PagerMarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public void setCurrent(int current) {
		this.current = current;
		invalidate();
	}

	public void setRadius(int radius) {
		this.radius = radius;
		invalidate();
	}

	public void setFocusColor(int focusColor) {
		this.focusColor = focusColor;
		invalidate();
	}

	public void setNoFocusColor(int noFocusColor) {
		this.noFocusColor = noFocusColor;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 圆点连同间隔共宽count * 3r - r，在控件中居中
		float x = (getWidth() - (count * 3 * radius - radius)) / 2f + radius;
		float y = getHeight() / 2f;
		// With count 3, radius 5 and width 100, the row is 40 wide and x is 35, so the centres
		// fall at 35, 50 and 65, each 3r apart.
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? focusColor : noFocusColor);
			canvas.drawCircle(x + i * 3 * radius, y, radius, paint);
		}
	}
}
