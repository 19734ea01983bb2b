/*
 * Static helpers: JSON conversion passed through to JsonUtil, random hex keys, and first-letter
 * capitalization.
 */
package net.torlevo.idev.ezui.utils;

import java.util.UUID;

public class HdUtils {

    public static <T> T fromJson(String json, Class<T> type) {
        return JsonUtil.json2bean(json, type);
    }

    public static String toJson(Object bean) {
        return JsonUtil.object2json(bean);
    }

    /**
     * @return 新UUID的32位十六进制数字（不含'-'）
     */
    public static String generateUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 首字母大写，如 insAccount 转为 InsAccount
     */
    public static String capitalize(String str) {
        // Null and "" are returned unchanged, so substring never indexes past the end.
        if (str == null || str.isEmpty()) {
            return str;
        }
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }
}
