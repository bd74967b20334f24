// 替身（stand-in）：代替 CAS 登录。把请求头 X-Login-Name 中的登录名作为请求的 remoteUser，不校验密码。
package com.melnelor.standin;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class HeaderSignInFilter extends OncePerRequestFilter {

	public static final String HEADER = "X-Login-Name";

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		String loginName = request.getHeader(HEADER);
		// Without the header the request continues with no user, whereas CAS would redirect it to
		// its login page.
		if (loginName == null || loginName.isEmpty()) {
			chain.doFilter(request, response);
			return;
		}
		chain.doFilter(new HttpServletRequestWrapper(request) {
			@Override
			public String getRemoteUser() {
				return loginName;
			}

			@Override
			public Principal getUserPrincipal() {
				return () -> loginName;
			}
		}, response);
	}
}
