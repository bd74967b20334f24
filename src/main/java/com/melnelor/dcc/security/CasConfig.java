/*
 * Registers CAS single sign-out support with the servlet container as a session listener plus a
 * filter. Both use the lowest order value, so they take precedence over later-ordered
 * registrations. The filter's URL pattern and CAS server prefix come from Spring properties. The
 * pattern defaults to every path, while the server prefix has no default and must be configured.
 */
package com.melnelor.dcc.security;

import org.jasig.cas.client.session.SingleSignOutFilter;
import org.jasig.cas.client.session.SingleSignOutHttpSessionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletListenerRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CasConfig {

	private static final Logger logger = LoggerFactory.getLogger(CasConfig.class);

	/**
	 * The whole value is passed as a single pattern, so a comma-separated list is not split.
	 */
	@Value("${dist.dasc.cas.urlPatterns:/*}")
	private String urlPatterns;

	@Value("${dist.dasc.cas.serverUrlPrefix}")
	private String casServerUrlPrefix;

	@Bean
	public ServletListenerRegistrationBean singleSignOutHttpSessionListener() {
		ServletListenerRegistrationBean bean = new ServletListenerRegistrationBean();
		bean.setListener(new SingleSignOutHttpSessionListener());
		bean.setEnabled(true);
		// Integer.MIN_VALUE is the highest precedence in Spring ordering.
		bean.setOrder(Integer.MIN_VALUE);
		return bean;
	}

	@Bean
	public FilterRegistrationBean singleSignOutFilter() {

		logger.info("init singleSignOutFilter : urlPatterns=[{}], casServerUrlPrefix=[{}]",urlPatterns,casServerUrlPrefix);

		FilterRegistrationBean bean = new FilterRegistrationBean();
		bean.setFilter(new SingleSignOutFilter());
		bean.addUrlPatterns(urlPatterns);
		// The filter reads this init parameter when it is initialized.
		bean.addInitParameter("casServerUrlPrefix", casServerUrlPrefix);
		bean.setOrder(Integer.MIN_VALUE);

		return bean;
	}

}
