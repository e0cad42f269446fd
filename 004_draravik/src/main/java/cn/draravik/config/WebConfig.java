package cn.draravik.config;

import cn.draravik.interceptor.MobileAppLoginInterceptor;

import javax.annotation.Resource;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Every /mobileApp/** call needs a signed-in user, but sign-in itself and the module menu, which
 * copes without one.
 */
@Configuration
public class WebConfig implements WebMvcConfigurer {

    @Resource
    private MobileAppLoginInterceptor mobileAppLoginInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(mobileAppLoginInterceptor)
                .addPathPatterns("/mobileApp/**")
                .excludePathPatterns("/mobileApp/login/**", "/mobileApp/module/getModule");
    }
}
