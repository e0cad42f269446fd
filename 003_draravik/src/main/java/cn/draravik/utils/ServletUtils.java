/*
 * Writes a ready-made JSON string as the response body with UTF-8 encoding.
 */
package cn.draravik.utils;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Writes a JSON string straight to the response.
 */
public class ServletUtils {

    public static void renderString(HttpServletResponse response, String string) {
        try {
            // Content type and encoding are set before getWriter, because the writer's charset is
            // fixed once it is obtained.
            response.setContentType("application/json");
            response.setCharacterEncoding("utf-8");
            response.getWriter().print(string);
        } catch (IOException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
