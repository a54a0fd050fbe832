/*
 * Lays out its children left to right in rows, wrapping to a new row when the next child would
 * overflow the width. onMeasure measures every child at its natural size, runs the wrap arithmetic
 * against the width minus side margins, fills rowInfoMap with per-row item counts and sets its own
 * size. onLayout repeats the same arithmetic on the stored measured sizes to place each child, so
 * it depends on a measure pass having run first. Both passes write rowCount and use TEXT_MARGIN.
 */
package com.velnevik.icolleague2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class WordWrapView extends ViewGroup {

    /**
     * Gap between neighbouring children, used both horizontally and vertically; a new value
     * applies from the next measure and layout pass.
     */
    private int TEXT_MARGIN = 16;
    private static final int SIDE_MARGIN = 10;
    private static final int PADDING_HOR = 0;
    private static final int PADDING_VERTICAL = 5;

    private Map<String, RowInfo> rowInfoMap = new HashMap<String, RowInfo>();
    private int rowCount = 0;

    public void setTEXT_MARGIN(int textMargin) {
        TEXT_MARGIN = textMargin;
    }

    public Map<String, RowInfo> getRowInfoMap() {
        return rowInfoMap;
    }

    public class RowInfo {
        public RowInfo() {

        }

        public RowInfo(int row, int count) {
            this.count = count;
            this.row = row;
        }

        public int count;
        public int row;

    }

    public WordWrapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WordWrapView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int width = r - l;
        int xpos = 0;
        int currentRow = 1;
        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);
            final int childw = child.getMeasuredWidth();
            final int childh = child.getMeasuredHeight();
            xpos += childw + TEXT_MARGIN;

            // wrap to the next row when the child no longer fits
            if (xpos > width) {
                currentRow++;
                // A wrapped child starts at x = 0, so its right edge is its own width.
                xpos = childw;
            }

            // Bottom edge of the row, taken from this child's own height. For example, childh 40,
            // margin 16 and row 2 give bottom 112 and top 72.
            int ypos = currentRow * (childh + TEXT_MARGIN);

            // Pulls the first child back by one margin so it starts at x = 0. With childw 50 and
            // margin 16, xpos goes 66 → 50, giving 0..50.
            if (index == 0) {
                xpos -= TEXT_MARGIN;
            }
            child.layout(xpos - childw, ypos - childh, xpos, ypos);
        }
        this.rowCount = currentRow;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Usable width excludes a side margin on each side.
        int sumWidth = (MeasureSpec.getSize(widthMeasureSpec) - 2 * SIDE_MARGIN);
        final int count = getChildCount();
        rowInfoMap.clear();
        int row = 1;
        int maxHeight = 0;
        int w = 0;
        int rowItemCount = 0;
        int rowStart = 0;
        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);

            child.setPadding(PADDING_HOR, PADDING_VERTICAL, PADDING_HOR, PADDING_VERTICAL);
            // Unspecified mode lets each child report its natural size.
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

            int width = child.getMeasuredWidth();
            final int heigth = child.getMeasuredHeight();

            w += width + TEXT_MARGIN;

            // the current row is full: record it and start a new one
            if (w > sumWidth) {
                // Number of children placed in the row that just ended.
                rowItemCount = index - rowStart;
                rowStart = index;
                RowInfo lastRowInfo = new RowInfo(row, rowItemCount);
                rowInfoMap.put("" + row, lastRowInfo);
                row++;
                w = width;
            }

            // The final height comes from the last child's height times the row count.
            maxHeight = (heigth + TEXT_MARGIN) * row;

            if (index == 0) {
                // Taken once, after the first child, and it narrows both the wrap threshold and
                // the reported width.
                sumWidth -= SIDE_MARGIN;
            }
        }

        this.rowCount = row;

        setMeasuredDimension(sumWidth, maxHeight);
    }

    public interface WordWrapViewOperation {
        public void operate(int type);
    }
}
