/*
 * Keeps one Authentication per thread in a static ThreadLocal, so code running later on the same
 * thread, such as PasswordService.validate, can read it without passing it along. Callers set it,
 * read it, then remove it. Without the removal, a pooled thread would carry the value into the
 * next request it serves.
 */
package cn.draravik.security.context;

import org.springframework.security.core.Authentication;

public class AuthenticationContextHolder {

    /**
     * 认证上下文存储到ThreadLocal
     */
    private static final ThreadLocal<Authentication> AUTHENTICATION_THREAD_LOCAL = new ThreadLocal<Authentication>();

    public static Authentication getContext(){
        return AUTHENTICATION_THREAD_LOCAL.get();
    }

    public static void setContext(Authentication authentication) {
        AUTHENTICATION_THREAD_LOCAL.set(authentication);
    }

    public static void removeContext() {
        AUTHENTICATION_THREAD_LOCAL.remove();
    }

}
