/*
 * Formats a java.util.Date as day, month number with the 月 suffix, year and 24-hour time. A new
 * SimpleDateFormat is created on each call.
 */
package net.torlevo.idev.ezui.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * 这里把Date（2013-05-18 12:07:12.0）转换为（18-05月-2013 12:07:12）
     */
    public static String changeDate(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM月-yyyy HH:mm:ss");
        return sdf.format(date);
    }
}
