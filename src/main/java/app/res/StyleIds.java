/*
 * Holds one style resource id as a literal int rather than as a reference to R.
 */
package app.res;

public final class StyleIds {
    /**
     * Compile-time constant, so classes that read it keep a copy until recompiled.
     */
    public static final int tabsDialog = 2131689634;

}
