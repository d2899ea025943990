/*
 * Enumerates two centering modes, CENTER_INVARIANT and CENTER_VARIABLE, as plain constants.
 */
package app.media.photo;

public enum CenterMode {
    CENTER_INVARIANT,
    CENTER_VARIABLE
}
