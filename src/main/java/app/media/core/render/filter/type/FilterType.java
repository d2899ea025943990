/*
 * Eight filter constants that carry no data, with SOURCE first; whatever differs between filters
 * lives in the code that receives them.
 */
package app.media.core.render.filter.type;

/**
 * The live video filters: the filter popup's choices, their names and icons, and the filter the
 * renderer and the photo pass draw with.
 */
public enum FilterType {
    SOURCE,
    TOON,
    SKETCH,
    BLACKWHITE,
    EMBOSS,
    PIXELATION,
    NEMUS,
    GLASSBALL
}
