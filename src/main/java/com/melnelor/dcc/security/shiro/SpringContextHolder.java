/*
 * Keeps the Spring context in a static field once the container calls setApplicationContext on
 * this component. Static or non-managed code can then look up beans through it.
 */
package com.melnelor.dcc.security.shiro;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 在非 Spring 管理的代码中取得 ApplicationContext
 */
@Component
public class SpringContextHolder implements ApplicationContextAware {

    /**
     * Static so every caller sees the context of the last container that set it.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        SpringContextHolder.applicationContext = context;
    }

    /**
     * Returns null until Spring has created this bean and called the setter.
     */
    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }
}
