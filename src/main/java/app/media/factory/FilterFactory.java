/*
 * Builds one new GlFilter per call by passing the type straight to its constructor; nothing is
 * cached or shared between calls.
 */
package app.media.factory;

import app.filter.base.GlFilter;
import app.media.core.render.filter.type.FilterType;

/**
 * Stand-in (plain, no GL) for the render module's filter factory.
 */
public class FilterFactory {

    public static GlFilter createFilter(FilterType type) {
        return new GlFilter(type);
    }
}
