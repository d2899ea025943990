/*
 * Maps a filter type to the string and drawable resource IDs used to show its name and icon. Both
 * lookups list the same seven types and fall back to a default resource for any other value. A new
 * filter type therefore shows the default name and icon until a case is added to each switch.
 */
package app.drone.alerts;

import app.media.core.render.filter.type.FilterType;
import app.res.DrawableIds;
import app.res.StringIds;

/**
 * 滤镜工具类，提供特效名称和滤镜图标的资源 ID 查询方法
 */
public class FilterResources {

    /**
     * 获取滤镜类型对应的名称资源 ID
     *
     * @param filterType 滤镜类型
     * @return 滤镜的字符串资源 ID
     */
    public static int filterNameResId(FilterType filterType) {
        // A null filterType throws NullPointerException here, as switching on a null enum does.
        switch (filterType) {
            case BLACKWHITE:
                return StringIds.filterNameBlackWhite;  // 黑白滤镜名称
            case EMBOSS:
                return StringIds.filterNameEmboss;  // 浮雕滤镜名称
            case GLASSBALL:
                return StringIds.filterNameGlassBall;  // 玻璃球滤镜名称
            case NEMUS:
                return StringIds.filterNameNemus;  // 网状滤镜名称
            case PIXELATION:
                return StringIds.filterNamePixelation;  // 像素化滤镜名称
            case SKETCH:
                return StringIds.filterNameSketch;  // 素描滤镜名称
            case TOON:
                return StringIds.filterNameToon;  // 卡通滤镜名称
            default:
                return StringIds.filterNameDefault;  // 默认滤镜名称
        }
    }

    /**
     * 获取滤镜类型对应的图标资源 ID
     *
     * @param filterType 滤镜类型
     * @return 滤镜图标的可绘制资源 ID
     */
    public static int filterIconResId(FilterType filterType) {
        // Keep these cases in step with filterNameResId so that each filter's name and icon match.
        switch (filterType) {
            case BLACKWHITE:
                return DrawableIds.filterIconBlackWhite;  // 黑白滤镜图标
            case EMBOSS:
                return DrawableIds.filterIconEmboss;  // 浮雕滤镜图标
            case GLASSBALL:
                return DrawableIds.filterIconGlassBall;  // 玻璃球滤镜图标
            case NEMUS:
                return DrawableIds.filterIconNemus;  // 网状滤镜图标
            case PIXELATION:
                return DrawableIds.filterIconPixelation;  // 像素化滤镜图标
            case SKETCH:
                return DrawableIds.filterIconSketch;  // 素描滤镜图标
            case TOON:
                return DrawableIds.filterIconToon;  // 卡通滤镜图标
            default:
                return DrawableIds.filterIconDefault;  // 默认滤镜图标
        }
    }
}
