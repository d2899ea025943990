/*
 * Fixed integer constants under readable names, in one class.
 */
package app.resources;

public final class LayoutIds {
    public static final int layoutMain = 2131624123;
    public static final int layoutLoading = 2131624124;
    public static final int layoutDialog = 2131624125;
}
