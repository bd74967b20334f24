/*
 * Spring Boot entry point that scans every package under com.melnelor, registers servlet
 * components found by scanning, and adds one AOP advisor that wraps REST handler methods with
 * InfoLoggerInterceptor.
 */
package com.melnelor.dcc.security;

import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.context.annotation.Bean;

@SpringBootApplication(scanBasePackages = "com.melnelor")
@ServletComponentScan
public class SecurityApplication {

	public static void main(String[] args) {
		// 启动完成后才注册关闭钩子：SqlScriptExecutor 在启动中调用 System.exit 时，钩子不能等待正在进行的启动
		SpringApplication application = new SpringApplication(SecurityApplication.class);
		application.setRegisterShutdownHook(false);
		application.run(args).registerShutdownHook();
	}

	/**
	 * 记录 REST 接口方法的参数和返回值，规则见 global.properties
	 */
	@Bean
	public Advisor infoLoggerAdvisor() {
		AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
		// @within matches every method of a class annotated @RestController, and @annotation
		// matches single methods annotated @ResponseBody, so plain @Controller classes are only
		// wrapped method by method.
		pointcut.setExpression("@within(org.springframework.web.bind.annotation.RestController)"
				+ " || @annotation(org.springframework.web.bind.annotation.ResponseBody)");
		return new DefaultPointcutAdvisor(pointcut, new InfoLoggerInterceptor());
	}
}
