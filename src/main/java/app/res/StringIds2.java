package app.res;

public final class StringIds2 {
    /**
     * Compile-time constant, so classes that read it keep a copy until recompiled.
     */
    public static final int id = 2131689634;

}
