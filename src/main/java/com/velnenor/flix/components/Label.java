package com.velnenor.flix.components;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Draws a text and takes its size. Past the max width the text wraps onto at most the max number
 * of lines (one by default); a line that still does not fit is cut at the max width, its end
 * faded out if edge fade is on (the default).
 */
public class Label extends Component {

    private final TextPaint mTextPaint;
    private CharSequence mText = "";
    private int mTextColor = TextAppearance.DEFAULT_TEXT_COLOR;
    private float mMaxWidth = Float.MAX_VALUE;
    private int mMaxLines = 1;
    private Layout.Alignment mAlignment = Layout.Alignment.ALIGN_NORMAL;
    private boolean mEdgeFade = true;
    private StaticLayout mLayout;
    /**
     * The text is wider than the label.
     */
    private boolean mCut;

    public Label(Scene scene) {
        super(scene);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTypeface(TextAppearance.DEFAULT_TEXT_TYPEFACE);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                TextAppearance.DEFAULT_TEXT_SIZE_SP, Resources.getSystem().getDisplayMetrics()));
        // The text paint is the component's paint, so the drawn alpha also fades the text.
        mPaint = mTextPaint;
        layout();
    }

    public void setText(CharSequence text) {
        // Null becomes the empty text, so the layout always has a text.
        mText = text != null ? text : "";
        layout();
    }

    public CharSequence getText() {
        return mText;
    }

    public void setTextColor(int color) {
        mTextColor = color;
        updateColor();
    }

    /**
     * @param size the text size in pixels.
     */
    public void setTextSize(float size) {
        mTextPaint.setTextSize(size);
        layout();
    }

    public void setTextTypeface(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
        layout();
    }

    public void setTextMaxWidth(float maxWidth) {
        mMaxWidth = maxWidth;
        layout();
    }

    public void setTextMaxLines(int maxLines) {
        mMaxLines = maxLines;
        layout();
    }

    /**
     * Align the lines of a wrapped text.
     */
    public void setLayoutAlignment(Layout.Alignment alignment) {
        mAlignment = alignment;
        layout();
    }

    /**
     * @param fade true to fade out the end of a text that is cut, false to cut it sharply.
     */
    public void setTextEdgeFade(boolean fade) {
        mEdgeFade = fade;
        updateColor();
    }

    /**
     * Draw a shadow below the text.
     * @param alpha multiplies the alpha of color.
     */
    public void setTextShadow(float radius, float dx, float dy, float alpha, int color) {
        int shadowAlpha = Math.round(Color.alpha(color) * alpha);
        // Only the alpha byte is replaced. Example: colour alpha 255 with alpha 0.5 gives 128.
        mTextPaint.setShadowLayer(radius, dx, dy, (color & 0xffffff) | (shadowAlpha << 24));
    }

    private void layout() {
        // Rounded up so the layout width in whole pixels never cuts the text.
        float textWidth = (float) Math.ceil(Layout.getDesiredWidth(mText, mTextPaint));
        // Wrapping needs room for more than one line; otherwise the text stays on one line and is
        // cut.
        boolean wrap = textWidth > mMaxWidth && mMaxLines > 1;
        // Example: text 250 wide, max width 200. With 2 max lines the layout is 200 wide; with 1
        // it is 250 wide and the label is cut to 200.
        int layoutWidth = (int) Math.ceil(wrap ? mMaxWidth : textWidth);
        mLayout = StaticLayout.Builder.obtain(mText, 0, mText.length(), mTextPaint, layoutWidth)
                .setAlignment(mAlignment).build();
        mCut = !wrap && textWidth > mMaxWidth;
        // getLineTop of the line count is the bottom of the last line shown, so extra lines add no
        // height.
        int lines = Math.min(mLayout.getLineCount(), mMaxLines);
        // The size is set before updateColor, which reads mWidth for the fade.
        setSize(Math.min(layoutWidth, mMaxWidth), mLayout.getLineTop(lines));
        updateColor();
    }

    private void updateColor() {
        mTextPaint.setColor(mTextColor);
        if (mCut && mEdgeFade) {
            // The paint's alpha still applies on top of the gradient, so it runs opaque to clear.
            float fadeLength = Math.min(mTextPaint.getTextSize(), mWidth);
            // The fade covers the last text size of the width, or the whole width if narrower.
            mTextPaint.setShader(new LinearGradient(mWidth - fadeLength, 0, mWidth, 0,
                    mTextColor | 0xff000000, mTextColor & 0xffffff, Shader.TileMode.CLAMP));
        } else {
            mTextPaint.setShader(null);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The clip is only needed when something overflows the size: a cut line, or lines past the
        // max.
        if (mCut || mLayout.getLineCount() > mMaxLines) {
            int saveCount = canvas.save();
            canvas.clipRect(0, 0, mWidth, mHeight);
            mLayout.draw(canvas);
            canvas.restoreToCount(saveCount);
        } else {
            mLayout.draw(canvas);
        }
    }
}
