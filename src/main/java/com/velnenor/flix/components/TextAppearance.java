/*
 * Defines a mutable text style made of a typeface, a size and a color, plus shared preset styles
 * built from four system sans-serif typefaces. Constructors that take no color, and so every
 * preset, use white. Setters change the instance they are called on and return it so calls can be
 * chained, while the copy constructor gives a separate instance that can be changed without
 * touching its source.
 */
package com.velnenor.flix.components;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;

/**
 * Contains the parameters for drawing text.
 */
public final class TextAppearance {

    public static final Typeface TYPEFACE_REGULAR = Typeface.create("sans-serif", Typeface.NORMAL);
    public static final Typeface TYPEFACE_CONDENSED = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
    public static final Typeface TYPEFACE_LIGHT = Typeface.create("sans-serif-light", Typeface.NORMAL);
    // On API 19 and below a bold regular typeface stands in for the medium one.
    public static final Typeface TYPEFACE_MEDIUM = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ?
            Typeface.create(TYPEFACE_REGULAR, Typeface.BOLD) : Typeface.create("sans-serif-medium", Typeface.NORMAL);

    /**
     * Presets are shared static instances whose setters still work, so calling a setter on one
     * changes it for every user; copy it first to customize.
     */
    public static final TextAppearance DISPLAY4 = new TextAppearance(TextAppearance.TYPEFACE_LIGHT, 112);
    public static final TextAppearance DISPLAY3 = new TextAppearance(TextAppearance.TYPEFACE_REGULAR, 56);
    public static final TextAppearance DISPLAY2 = new TextAppearance(TextAppearance.TYPEFACE_REGULAR, 45);
    public static final TextAppearance DISPLAY1 = new TextAppearance(TextAppearance.TYPEFACE_REGULAR, 34);
    public static final TextAppearance HEADLINE = new TextAppearance(TextAppearance.TYPEFACE_REGULAR, 24);
    /**
     * TITLE, BODY2, MENU and BUTTON use the medium typeface, so on API 19 and below they draw as
     * bold regular.
     */
    public static final TextAppearance TITLE = new TextAppearance(TextAppearance.TYPEFACE_MEDIUM, 20);

    public static final TextAppearance SUBHEAD = new TextAppearance(TextAppearance.TYPEFACE_REGULAR, 16);

    public static final TextAppearance BODY2 = new TextAppearance(TextAppearance.TYPEFACE_MEDIUM, 14);
    public static final TextAppearance BODY1 = new TextAppearance(TextAppearance.TYPEFACE_REGULAR, 14);
    public static final TextAppearance CAPTION = new TextAppearance(TextAppearance.TYPEFACE_REGULAR, 12);

    public static final TextAppearance MENU = new TextAppearance(TextAppearance.TYPEFACE_MEDIUM, 14);
    public static final TextAppearance BUTTON = new TextAppearance(TextAppearance.TYPEFACE_MEDIUM, 14);

    protected static final Typeface DEFAULT_TEXT_TYPEFACE = TYPEFACE_REGULAR;
    protected static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    protected static final float DEFAULT_TEXT_SIZE_SP = 14;

    private Typeface mTypeface;
    private float mSize;
    private int mColor;

    /**
     * Delegates with DEFAULT_TEXT_COLOR, which is why all presets above are white.
     */
    public TextAppearance(Typeface typeface, float size) {
        this(typeface, size, DEFAULT_TEXT_COLOR);
    }

    public TextAppearance(Typeface typeface, float size, int color) {
        mTypeface = typeface;
        mSize = size;
        mColor = color;
    }

    /**
     * Copies the three fields one by one; passing null throws a NullPointerException on the first
     * field read.
     */
    public TextAppearance(TextAppearance copy) {
        mTypeface = copy.mTypeface;
        mSize = copy.mSize;
        mColor = copy.mColor;
    }

    /**
     * Returns this for chaining, e.g. new TextAppearance(TITLE).setSize(24).setColor(c) leaves
     * TITLE itself at size 20 and white.
     */
    public TextAppearance setTypeface(Typeface typeface) {
        mTypeface = typeface;

        return this;
    }

    public TextAppearance setSize(float size) {
        mSize = size;

        return this;
    }

    public TextAppearance setColor(int color) {
        mColor = color;

        return this;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public float getSize() {
        return mSize;
    }

    public int getColor() {
        return mColor;
    }
}
