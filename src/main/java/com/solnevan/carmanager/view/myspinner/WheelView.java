/*
 * Shows a list of items as a three-row wheel: selected is the item in the middle row, and
 * dragOffset shifts every row while the finger moves. onTouchEvent adds finger movement to
 * dragOffset and, on lift, turns the drag or the tap position into a new index for select(), which
 * zeroes the offset, redraws and notifies the listener. setItems resets the wheel to its first
 * item without notifying anyone.
 */
package com.solnevan.carmanager.view.myspinner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items with the chosen one in the middle row. Items are comomData (shown
 * by getMyName()) or any other object (shown by its text). The listener gets the chosen
 * position plus one, as if one empty row came first.
 */
public class WheelView extends View {
    private final List<Object> items = new ArrayList<Object>();
    private int selected = 0;
    /**
     * In pixels; positive when the finger has moved down, which brings earlier items toward the
     * middle.
     */
    private float dragOffset = 0;
    private float downY;
    private float lastY;
    /**
     * 40 dp in pixels, e.g. 80 px at density 2.
     */
    private final int rowHeight;
    /**
     * A lift closer than this to the press point counts as a tap, not a drag.
     */
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnWheelViewListener onWheelViewListener;

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, Object item);
    }

    public WheelView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        rowHeight = (int) (40 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItems(List<?> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selected = 0;
        dragOffset = 0;
        invalidate();
    }

    /**
     * The chosen item itself, or "" when the wheel is empty.
     */
    public Object getSeletedItem() {
        if (items.isEmpty()) {
            return "";
        }
        // selected stays in range because setItems resets it to 0 and select only receives checked
        // or clamped positions.
        return items.get(selected);
    }

    public void setSeletion(int position) {
        // Out-of-range positions are ignored and the listener is not called.
        if (position >= 0 && position < items.size()) {
            select(position);
        }
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private void select(int position) {
        selected = position;
        dragOffset = 0;
        invalidate();
        if (onWheelViewListener != null) {
            // Reports position + 1, e.g. the third item (index 2) arrives as 3.
            onWheelViewListener.onSelected(position + 1, items.get(position));
        }
    }

    private static String textOf(Object o) {
        if (o instanceof comomData) {
            return ((comomData) o).getMyName();
        }
        return String.valueOf(o);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for three rows plus padding; resolveSize lets an exact or smaller parent limit win.
        int height = rowHeight * 3 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        paint.setColor(Color.parseColor("#DDDDDD"));
        paint.setStrokeWidth(2f);
        // The two lines frame the middle row, half a row above and below the centre.
        canvas.drawLine(0, centerY - rowHeight / 2f, getWidth(), centerY - rowHeight / 2f, paint);
        canvas.drawLine(0, centerY + rowHeight / 2f, getWidth(), centerY + rowHeight / 2f, paint);
        for (int i = 0; i < items.size(); i++) {
            // E.g. with selected 2, item 3 sits one rowHeight below the centre, plus whatever drag
            // is under way.
            float rowCenter = centerY + (i - selected) * rowHeight + dragOffset;
            // Rows more than a row outside the view are skipped.
            if (rowCenter < -rowHeight || rowCenter > getHeight() + rowHeight) {
                continue;
            }
            // Within half a row of the centre the text is drawn larger and darker.
            boolean middle = Math.abs(rowCenter - centerY) < rowHeight / 2f;
            paint.setColor(middle ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
            paint.setTextSize(rowHeight * (middle ? 0.45f : 0.38f));
            // Shifting the baseline by -(descent + ascent) / 2 centres the glyphs on rowCenter.
            canvas.drawText(textOf(items.get(i)), getWidth() / 2f,
                    rowCenter - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downY = event.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // The first and last item cannot be dragged past the middle row.
                float min = -(items.size() - 1 - selected) * rowHeight;
                // E.g. with five items and selected 1, the offset stays between -3 rows and +1
                // row.
                float max = selected * rowHeight;
                dragOffset = Math.max(min, Math.min(max, dragOffset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target;
                // Tap or drag is decided by total movement from the press, not by the moves seen
                // in between.
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    // A tap on a row above or below the middle chooses that row.
                    target = selected + Math.round((event.getY() - getHeight() / 2f) / rowHeight);
                } else {
                    // The drag is rounded to whole rows: offset -100 px with 80 px rows gives
                    // round(-1.25) = -1, so target is selected + 1.
                    target = selected - Math.round(dragOffset / rowHeight);
                }
                // Clamped so a tap near an edge or a rounded drag never leaves the list.
                target = Math.max(0, Math.min(items.size() - 1, target));
                if (target != selected) {
                    select(target);
                } else {
                    // Unchanged: the rows snap back without calling the listener.
                    dragOffset = 0;
                    invalidate();
                }
                break;
        }
        return true;
    }
}
