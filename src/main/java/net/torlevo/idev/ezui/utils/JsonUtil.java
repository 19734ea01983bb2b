/*
 * Converts between Java objects and JSON with a Jackson 1.x ObjectMapper that is built fresh on
 * each call. Both directions configure it the same way: dates as yyyy-MM-dd HH:mm:ss strings,
 * indented output, null map entries omitted and unknown properties ignored when reading.
 * Serialisation adds a midnight time to java.sql.Date values. Deserialisation turns empty date
 * strings into null and reads Clob targets as plain strings. Any Jackson failure is logged and
 * rethrown inside a RuntimeException.
 */
package net.torlevo.idev.ezui.utils;

import java.sql.Clob;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.type.SimpleType;

public class JsonUtil {

    public static String object2json(Object bean){
        // A null bean yields an empty string, not the JSON literal null.
        if(bean==null){
            return "";
        }
        try {
           ObjectMapper mapper = new ObjectMapper();
           // A new mapper and format per call means no SimpleDateFormat instance is shared between
           // threads.
           mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
           //Map/Pojo与json格式不一致时不报异常    
           mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

           mapper.configure(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS, false);//配合mapper.setDateFormat输出字符串的相应时间格式输出

           //缩进输出
            mapper.configure(SerializationConfig.Feature.INDENT_OUTPUT, true);

            mapper.configure(SerializationConfig.Feature.WRITE_DATE_KEYS_AS_TIMESTAMPS, false);

            mapper.configure(SerializationConfig.Feature.WRITE_NULL_MAP_VALUES, false);//不输出值为null的Map项

            // A bean with no serialisable properties then throws, and the exception reaches the
            // catch below.
            mapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, true);
            
            // Date is java.sql.Date through the import, so java.util.Date and Timestamp values
            // take the plain branch.
            if(bean instanceof Date){
                //java.sql.Date只有日期部分，补上时间
                String valueStr = mapper.writeValueAsString(bean);
                // A quoted ten-character yyyy-MM-dd value is 12 characters with its quotes. The
                // closing quote is cut and a space, 00:00:00 and a new closing quote are appended.
                // Any other output is returned unchanged.
                if(valueStr.endsWith("\"")&& valueStr.length()>=12){
                    return valueStr.substring(0,valueStr.length()-1) + " 00:00:00\"";
                }else{
                    return valueStr;
                }
            }else{
                return mapper.writeValueAsString(bean);
            }
        } catch (Exception ex) {
            Logger.getLogger(JsonUtil.class.getName()).log(Level.SEVERE, "[jsonUtil.object2json]将OBJECT序列化为JSON字符串出错：",ex );
            // Callers never get null from a failed conversion; the checked Jackson exception
            // arrives as the cause of the RuntimeException.
            throw new RuntimeException(ex);
        }
    }
    /**
     * 反序列化JSON为OBJECT
     */
    public static <T> T json2bean(String json, Class<T> type){
        // A null input gives null for any target type, without calling Jackson.
        if(json==null){
            return null;
        }else if((json.isEmpty()||"\"\"".equals(json))&& java.util.Date.class.isAssignableFrom(type)){
            return null;//空的日期串直接返回null
        }
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            mapper.configure(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS, false);//配合mapper.setDateFormat输出字符串的相应时间格式输出

            //缩进输出
            mapper.configure(SerializationConfig.Feature.INDENT_OUTPUT, true);

            mapper.configure(SerializationConfig.Feature.WRITE_DATE_KEYS_AS_TIMESTAMPS, false);

            mapper.configure(SerializationConfig.Feature.WRITE_NULL_MAP_VALUES, false);//不输出值为null的Map项

            mapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, true);

               // The JSON is read as a String, and the generic return is unchecked, so the caller
               // receives a String object rather than a Clob.
               if(Clob.class.isAssignableFrom(type)){
                   //Clob类型按字符串反序列化
                   return mapper.readValue(json, SimpleType.construct(String.class));
               }else{
                   return mapper.readValue(json, type);
               }

        } catch (Exception ex) {
            Logger.getLogger(JsonUtil.class.getName()).log(Level.SEVERE, "[jsonUtil.json2bean]将JSON字符串反序列化为为OBJECT出错：",ex );
            throw new RuntimeException(ex);
        }
    }

}
