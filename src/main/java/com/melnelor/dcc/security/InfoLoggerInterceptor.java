/*
 * Logs entry arguments and return values, as JSON, of the method calls it intercepts, and chooses
 * which calls to log by method name lists in global.properties. The constructor loads the settings
 * once, and every invoke call first asks reloadProps to refresh them when the reload interval has
 * passed. The filter flag and the name lists are fields shared by all calls that go through this
 * interceptor.
 */
package com.melnelor.dcc.security;

import com.alibaba.fastjson.JSON;
import com.melnelor.dcc.security.util.DynamicPropertiesLoader;

import java.lang.reflect.Method;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfoLoggerInterceptor implements MethodInterceptor{

	
	/**
	 * Milliseconds: 2*1000*60 = 120000, i.e. 2 minutes, until a valid reloadinterval in minutes
	 * replaces it.
	 */
	private int reload_time_interval = 2*1000*60;//默认2分钟更新配置
	private boolean filter = false;
	private String[] defaultMethods = {};
	private String[] showMethods = defaultMethods;
	private String[] noShowMethods = defaultMethods;
	/**
	 * Starting at 0 makes the constructor's first reloadProps call always load, since the current
	 * time minus 0 exceeds the interval.
	 */
	private long loadPropsTime = 0;
	

	
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	public  InfoLoggerInterceptor() {
		reloadProps();
	}
	
	void reloadProps() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - loadPropsTime > reload_time_interval) {
			// The timestamp is set before loading, so a failed load is not retried until the next
			// interval has passed.
			loadPropsTime = currentTime;
			
			 //加载配置文件 
			try {
				Properties props =  DynamicPropertiesLoader.getProperties("global.properties");
				String methodString = props.getProperty("dist.bdf.infoLogger.showMethods");
				
				// A present but blank key still sets filter to true with an empty showMethods
				// list, so no method is logged at all.
				if(methodString ==null ){
					filter = false;
				}else{
					filter = true;
				}
				if(StringUtils.isNotBlank(methodString)){
					// split drops empty tokens but keeps spaces, so "a, b" yields "a" and " b",
					// and " b" never matches a method name.
					showMethods = StringUtils.split(methodString, ",");
				}else{
					showMethods = defaultMethods;
				}
				
				
				String reloadTimeString = props.getProperty("dist.bdf.infoLogger.reloadinterval");
				if(StringUtils.isNotBlank(reloadTimeString)){
					// A non-numeric value throws here; the catch below then leaves noShowMethods
					// as it was from the previous load.
					int timeInterval = Integer.valueOf(reloadTimeString);
					// Only 1 to 60 minutes is accepted, e.g. "5" gives 300000 ms; any other value
					// keeps the previous interval.
					if(timeInterval >0 && timeInterval < 61){
						reload_time_interval = timeInterval * 1000 *60;
					}
				}
				
				String noShowMethodString = props.getProperty("dist.bdf.infoLogger.noShowMethods");
				if(StringUtils.isNotBlank(noShowMethodString)){
					noShowMethods = StringUtils.split(noShowMethodString, ",");
				}else{
					noShowMethods = defaultMethods;
				}
				
			} catch (Exception e) {
				logger.error(String.format("加载配置文件[%s]出错,不载入自定义配置。",
						"global.properties"), e);
			}
			
		}
	}
	
	@Override
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {

		reloadProps();
		
		Method method = methodInvocation.getMethod();
		String methodName = method.getName();
		String className = method.getDeclaringClass().getSimpleName();

		Object[] arguments = methodInvocation.getArguments();
		// Servlet request and response arguments are swapped for placeholder strings, so only the
		// copy goes to JSON and the real arguments are untouched.
		Object[] argsFake = new Object[arguments.length];
		for (int i = 0; i < arguments.length; i++) {
			if (arguments[i] instanceof HttpServletResponse) {
				argsFake[i] = "@HttpServletResponse";
			} else if (arguments[i] instanceof HttpServletRequest) {
				argsFake[i] = "@HttpServletRequest";
			}
			else{
				argsFake[i] = arguments[i];
			}

		}
		// The arguments are serialized on every call, even when the call is not logged.
		String args = JSON.toJSONString(argsFake);
		Object result ;
		// A noShowMethods entry wins. With showMethods {save} and noShowMethods {save}, save is
		// not logged. Matching uses the simple method name only, so overloads share one setting.
		if ((!filter || ArrayUtils.contains(showMethods, methodName)) && !ArrayUtils.contains(noShowMethods, methodName)) {
			logger.info(">>>{}.{}({}) enter.", className, methodName, args);			
			// If proceed throws, the return line is not logged and the exception propagates.
			result = methodInvocation.proceed();
			String resultString = JSON.toJSONString(result);
			logger.info("<<<{}.{}() return:[{}].", className, methodName, resultString);
		}else{
			result = methodInvocation.proceed();
		}

		return result;
	}

}
