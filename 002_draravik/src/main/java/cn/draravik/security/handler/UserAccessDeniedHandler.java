/*
 * Spring Security calls handle when an authenticated request lacks permission. It builds a failure
 * ResultData with code 403 and a fixed message, serialises it with fastjson2, and writes the
 * string to the response through ServletUtils.renderString.
 */
package cn.draravik.security.handler;

import cn.draravik.entity.vo.ResultData;
import cn.draravik.utils.ServletUtils;

import com.alibaba.fastjson2.JSON;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.stereotype.Component;

/**
 * 权限不足时返回403的json数据
 *
 */
@Component
public class UserAccessDeniedHandler implements AccessDeniedHandler, Serializable {
    private static final long serialVersionUID = 1922706320435419878L;

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, AccessDeniedException accessDeniedException) throws IOException, ServletException {
        // 返回json数据
        ResultData<Object> result = ResultData.failure(403, "权限不足，无法访问该资源");
        // The exception's own message is never sent, so every denied request gets the same body
        // whatever rule refused it.
        ServletUtils.renderString(response, JSON.toJSONString(result));
    }
}
