/*
 * Fixed integer constants under readable names; nothing here computes them.
 */
package app.resources;

public final class DimenIds {
    public static final int marginSmall = 2131165372;
    public static final int marginLarge = 2131165373;
    public static final int paddingSmall = 2131165685;
    public static final int paddingLarge = 2131165686;
}
