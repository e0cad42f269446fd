/*
 * Single shared String constant naming a cache key for login tokens.
 */
package cn.draravik.constants;

public class CacheConstant {

    public static final String LOGIN_TOKEN_KEY = "login_tokens";

}
