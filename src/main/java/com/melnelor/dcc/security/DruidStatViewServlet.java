package com.melnelor.dcc.security;

import com.alibaba.druid.support.http.StatViewServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebInitParam;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = "/druid/*",
initParams = { @WebInitParam(name = "resetEnable", value = "false")})
public class DruidStatViewServlet extends StatViewServlet {

	private static final long serialVersionUID = -2688872071445249539L;


	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String url = request.getRequestURI();
		// Other URIs keep whatever content type the parent servlet sets.
		if (url.endsWith(".html")) {
			response.setContentType("text/html");
		}

		super.service(request, response);
	}
}
