/*
 * Draws an underline beneath the text of a Button, but only while the button is selected and has
 * text. init derives the line gap, stroke width and color from the text metrics once, at
 * construction. onDraw then adds the line after the normal drawing, and the setters replace these
 * values later.
 */
package net.bratalio.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 设置带下划线的{@link Button}，但是当然你还是可以继续使用{@link android.text.style.UnderlineSpan}来实现下划线.<br>
 * <b>使用默认文字颜色值作为下划线颜色，类似超链接的效果.<b/><br>
 * 只有在选中状态下才绘制下划线.
 */
public class UnderLineButton extends Button {
    /**
     * 画笔
     */
    private Paint mLinePaint;
    /**
     * 下划线间距
     */
    private int mLineSpace;
    /**
     * 文字最底部空白高度
     */
    private int mSpaceHeight;

    public UnderLineButton(Context context) {
        super(context);
        init(context);
    }

    public UnderLineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UnderLineButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A fifth of the line height, e.g. 40px lines give an 8px gap; the gap widens the line
        // past both text edges and lowers it by the same amount.
        mLineSpace = getLineHeight() / 5;
        mLinePaint = new Paint();
        // 下划线粗细,设置成字体的十八分之一
        mLinePaint.setStrokeWidth(getTextSize() / 18);
        // 下划线颜色和字体颜色保持一致
        mLinePaint.setColor(getTextColors().getDefaultColor());

        Paint.FontMetricsInt fontMetrics = getPaint().getFontMetricsInt();
        // 文字最底部空白像素值
        mSpaceHeight = Math.abs(fontMetrics.bottom - fontMetrics.ascent - getLineHeight()) - (fontMetrics.bottom - fontMetrics.descent);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 一定要放在前面，否则会挡住文本内容
        super.onDraw(canvas);
        if (TextUtils.isEmpty(getText())) {
            // 文本为空就别瞎画了
            return;
        }
        if (isSelected()) {
            int count = getLineCount();
            // 行数
            Layout layout = getLayout();
            int paddingLeft = getPaddingLeft();
            for (int i = 0; i < count; i++) {
                // 当前行文字的左右边界
                float x1 = layout.getLineLeft(i) + paddingLeft;
                float x2 = layout.getLineRight(i) + paddingLeft;

                // 画线
                // (float startX, float startY, float stopX, float stopY, Paint paint)
                int line = getHeight() / 2 + getLineHeight() / 2;
                canvas.drawLine(x1 - mLineSpace, line + mLineSpace, x2 + mLineSpace, line + mLineSpace, mLinePaint);
            }
        }
    }

    /**
     * None of these setters invalidate the view, so a new value appears on the next draw; the
     * color from init is never refreshed by later text color changes.
     */
    public void setLineColor(int color) {
        mLinePaint.setColor(color);
    }

    public void setLineSpace(int lineSpace) {
        mLineSpace = lineSpace;
    }

    public void setLineWeight(float lineWeight) {
        mLinePaint.setStrokeWidth(lineWeight);
    }
}
