package com.melnelor.dcc.security.auth;

import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 当前用户：按请求的登录用户（getRemoteUser，由 CAS 或登录替身设置）生成 CurrentAction，
 * 放入请求属性 "currentAction"（SOAP 的 getSign 读取），并作为控制器方法的参数注入（不从请求参数绑定）。
 * 未登录访问 /u/** 时返回 401。
 */
@Configuration
public class CurrentActionConfig implements WebMvcConfigurer {

    /**
     * Key of the request attribute shared by the filter and the resolver. Any other reader must
     * use the same string.
     */
    public static final String ATTRIBUTE_NAME = "currentAction";

    /**
     * Builds a new instance from getRemoteUser alone, leaving the original user, app identity and
     * result null. A null remote user yields a CurrentAction whose login name is null.
     */
    static CurrentAction build(HttpServletRequest request) {
        CurrentAction currentAction = new CurrentAction();
        currentAction.setCurrentUserLoginName(request.getRemoteUser());
        return currentAction;
    }

    /**
     * 在登录过滤器之后运行（两者同为最低优先级，@Bean 定义的过滤器排在扫描到的过滤器之后），也覆盖 /services/*
     */
    @Bean
    public Filter currentActionFilter() {
        return new OncePerRequestFilter() {
            @Override
            protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
                    throws ServletException, IOException {
                // isNotEmpty rejects both null and "", so anonymous requests get no attribute, and
                // the resolver later falls back to build.
                if (StringUtils.isNotEmpty(request.getRemoteUser())) {
                    request.setAttribute(ATTRIBUTE_NAME, build(request));
                }
                // The chain continues whether or not the attribute was set, so this filter does
                // not block requests itself.
                chain.doFilter(request, response);
            }
        };
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new HandlerInterceptor() {
            @Override
            public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws IOException {
                // Returning false after sendError stops the handler from running; the 401 has
                // already been sent.
                if (StringUtils.isEmpty(request.getRemoteUser())) {
                    response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "未登录");
                    return false;
                }
                return true;
            }
        }).addPathPatterns("/u/**");
    }

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
        resolvers.add(new HandlerMethodArgumentResolver() {
            @Override
            public boolean supportsParameter(MethodParameter parameter) {
                // This is an exact class match, so parameters declared as a subclass of
                // CurrentAction are not handled here.
                return CurrentAction.class.equals(parameter.getParameterType());
            }

            @Override
            public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest,
                    WebDataBinderFactory binderFactory) {
                HttpServletRequest request = webRequest.getNativeRequest(HttpServletRequest.class);
                Object currentAction = request.getAttribute(ATTRIBUTE_NAME);
                // When the filter set no attribute, as when getRemoteUser was null or "", build
                // runs again and carries that same value through.
                return currentAction != null ? currentAction : build(request);
            }
        });
    }
}
