/*
 * Looks up resource ids by name and type in the running app's own package, so SDK code reaches
 * layouts, views and strings without compiled R fields. Resources.getIdentifier returns 0 when no
 * such resource exists.
 */
package com.elsatia.utils;

import android.content.Context;

/** 依名稱找app套件裡的資源id */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
