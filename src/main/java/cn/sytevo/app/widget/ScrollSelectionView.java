package cn.sytevo.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * A horizontal picker of one of its choices: the selected choice is drawn in the middle, its
 * neighbours beside it. A tap on a neighbour selects it, a drag moves the selection by the cells
 * dragged over; the selection stays between the first and the last choice.
 */
public class ScrollSelectionView extends View {

	private String[] data = new String[0];
	private int selected;
	private float downX;
	private float offset;
	private boolean dragging;
	private AdapterView.OnItemSelectedListener listener;
	private final float cellWidth;
	private final int touchSlop;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ScrollSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		cellWidth = 40 * density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The choices; the first is selected. */
	public void setData(String[] data) {
		this.data = data;
		selected = 0;
		invalidate();
	}

	public String getSelectedItem() {
		return data[selected];
	}

	/** Told of every change of the selection, with the new index (the AdapterView is null). */
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		this.listener = listener;
	}

	private void select(int index) {
		index = Math.max(0, Math.min(data.length - 1, index));
		if (index != selected) {
			selected = index;
			if (listener != null) {
				listener.onItemSelected(null, this, index, index);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize((int) (cellWidth * 3), widthMeasureSpec),
				resolveSize((int) cellWidth, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
		for (int i = 0; i < data.length; i++) {
			float x = getWidth() / 2f + (i - selected) * cellWidth + offset;
			if (x < -cellWidth || x > getWidth() + cellWidth) {
				continue;
			}
			paint.setColor(i == selected ? 0xFFF85793 : 0xFF999999);
			paint.setFakeBoldText(i == selected);
			canvas.drawText(data[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				offset = event.getX() - downX;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				select(selected - Math.round(offset / cellWidth));
			} else {
				select(selected + Math.round((event.getX() - getWidth() / 2f) / cellWidth));
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			offset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
