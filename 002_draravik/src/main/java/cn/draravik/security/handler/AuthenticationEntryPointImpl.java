package cn.draravik.security.handler;

import cn.draravik.entity.vo.ResultData;
import cn.draravik.utils.ServletUtils;

import com.alibaba.fastjson2.JSON;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.stereotype.Component;

/**
 * 未登录或登录已过期时返回401的json数据
 */
@Component
public class AuthenticationEntryPointImpl implements AuthenticationEntryPoint {

    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) {
        ServletUtils.renderString(response, JSON.toJSONString(ResultData.failure(401, "未登录或登录已过期")));
    }
}
