/*
 * Holds two public static int arrays, themeAttrs with two entries and layoutAttrs with seven.
 */
package app.ui;

public abstract class StyleAttrs {
    public static final int[] themeAttrs = {2130969333, 2130969871};
    public static final int[] layoutAttrs = {16842931, 2130969345, 2130969346, 2130969347, 2130969396,
            2130969406, 2130969407};
}
