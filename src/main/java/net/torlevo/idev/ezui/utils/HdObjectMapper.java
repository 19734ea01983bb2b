/*
 * Shares one codehaus Jackson ObjectMapper, configured once in a static block before first use.
 * Dates are read and written as yyyy-MM-dd HH:mm:ss, and unknown JSON properties are skipped
 * instead of raising an error.
 */
package net.torlevo.idev.ezui.utils;

import java.text.SimpleDateFormat;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 共用的ObjectMapper，读取设置与JsonUtil一致：日期格式yyyy-MM-dd HH:mm:ss，忽略未知属性
 */
public class HdObjectMapper {

    private static final ObjectMapper INSTANCE = new ObjectMapper();

    static {
        INSTANCE.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        INSTANCE.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private HdObjectMapper() {
    }

    public static ObjectMapper getInstance() {
        return INSTANCE;
    }
}
