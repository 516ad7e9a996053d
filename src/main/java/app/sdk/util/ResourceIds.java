/*
 * Looks up Android resource ids by name and type through Resources.getIdentifier. The keyIndex map
 * gives each custom attribute name its position in the array built by getResourceIds. Both list
 * the eight attributes in the same alphabetical order, so getKeyIndex(name) is the index of that
 * attribute's id.
 */
package app.sdk.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * ResourceIds [按名称查找资源 id]
 */
public class ResourceIds {

    /**
     * Position of each attribute's id in the getResourceIds array. The order must match that
     * array's order exactly.
     */
    public static Map<String, Integer> keyIndex = new HashMap<String, Integer>();

    static {
        int index = 0;
        keyIndex.put("rn_et_hint", index);
        index++;
        keyIndex.put("rn_input_type", index);
        index++;
        keyIndex.put("rn_left_icon", index);
        index++;
        keyIndex.put("rn_right_icon", index);
        index++;
        keyIndex.put("rn_setting_icon", index);
        index++;
        keyIndex.put("rn_text_color", index);
        index++;
        keyIndex.put("rn_text_content", index);
        index++;
        keyIndex.put("rn_title", index);
    }

    /**
     * The ids are resolved in any order but returned in keyIndex order. For example, index 2 is
     * rn_left_icon, the same value getKeyIndex("rn_left_icon") returns. Names not found resolve to
     * 0.
     */
    public static int[] getResourceIds(Context context) {
        String packageName = context.getPackageName();
        int rn_left_icon = getAttrId(context, packageName + ":rn_left_icon");
        int rn_right_icon = getAttrId(context, packageName + ":rn_right_icon");
        int rn_et_hint = getAttrId(context, packageName + ":rn_et_hint");
        int rn_input_type = getAttrId(context, packageName + ":rn_input_type");
        int rn_text_color = getAttrId(context, packageName + ":rn_text_color");
        int rn_text_content = getAttrId(context, packageName + ":rn_text_content");
        int rn_title = getAttrId(context, packageName + ":rn_title");
        int rn_setting_icon = getAttrId(context, packageName + ":rn_setting_icon");
        return new int[]{rn_et_hint, rn_input_type, rn_left_icon, rn_right_icon,
                rn_setting_icon, rn_text_color, rn_text_content, rn_title};
    }

    public static int getAttrId(Context context, String name) {
        return getResourceId(context, name, "attr");
    }

    public static int getColorId(Context context, String name) {
        return getResourceId(context, name, "color");
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    public static int getViewId(Context context, String name) {
        return getResourceId(context, name, "id");
    }

    /**
     * Returns -1 for a name that is not one of the eight attributes.
     */
    public static int getKeyIndex(String key) {
        return keyIndex.containsKey(key) ? keyIndex.get(key) : -1;
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getResourceId(context, name, "style");
    }

    /**
     * Returns 0 when context or its Resources is null, which is the same value getIdentifier gives
     * for a missing name. Callers cannot tell those cases apart.
     */
    public static int getResourceId(Context context, String name, String type) {
        return (context != null && context.getResources() != null) ? context.getResources().getIdentifier(name,
                type, context.getPackageName()) : 0;
    }
}
