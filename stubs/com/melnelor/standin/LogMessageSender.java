// 替身（stand-in）：代替短信/消息网关。每条消息（接收人、内容）只写入日志。
package com.melnelor.standin;

import com.melnelor.bdf.base.ext.MessageSender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class LogMessageSender implements MessageSender {

	private static final Logger logger = LoggerFactory.getLogger(LogMessageSender.class);

	@Override
	public void send(String loginName, String message) {
		logger.info("发送消息给[{}]：{}", loginName, message);
	}
}
