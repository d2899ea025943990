package app.media.core.player.render;

/**
 * Stand-in (plain, no GL) for the render module's settings, which MediaController2.bindSurface
 * takes with the view; the stand-in renderer has none to set.
 */
public class RenderConfig {
}
