/*
 * Adds strToBool to StringUtils: true only for exactly "true", so null, blank or "TRUE" give
 * false.
 */
package cn.draravik.utils;

import org.apache.commons.lang3.StringUtils;

public class JkStrUtil extends StringUtils {

    public static boolean strToBool(String str){
        if (StringUtils.isBlank(str)) {
            return false;
        }
        return str.equals("true");
    }
}
