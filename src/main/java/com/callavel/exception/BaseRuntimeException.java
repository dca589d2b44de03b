/*
 * Runtime exception whose message is either plain text or built from a message bundle class, a
 * message code and parameters. The coded constructors call getMessage, which looks up the pattern,
 * fills it with MessageFormat and puts the code in front.
 */
package com.callavel.exception;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

/**
 * <dl>
 * <dt>运行时异常基类</dt>
 * <dd>描述：按消息编码从消息类中取出消息文本，用参数格式化，并以消息编码开头。</dd>
 * </dl>
 */
public class BaseRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BaseRuntimeException(String msg) {
		super(msg);
	}

	public BaseRuntimeException(String msg, Throwable e) {
		super(msg, e);
	}

	public BaseRuntimeException(Class<?> messages, String id, List<Object> params) {
		super(getMessage(messages, id, params));
	}

	public BaseRuntimeException(Class<?> messages, String id, List<Object> params, Throwable e) {
		super(getMessage(messages, id, params), e);
	}

	/** 将参数转换为列表 */
	public static List<Object> toList(Object... params) {
		// The list is fixed-size and backed by the given array.
		return Arrays.asList(params);
	}

	/** 取出消息编码对应的消息文本并格式化，例如 “CALLAVEL020000: 路径“a.w”没有上级路径” */
	private static String getMessage(Class<?> messages, String id, List<Object> params) {
		// The bundle is loaded by the class's binary name, so the ListResourceBundle subclass
		// itself serves as the bundle, and an unknown id fails with MissingResourceException
		// rather than this exception.
		String pattern = ResourceBundle.getBundle(messages.getName()).getString(id);
		// For example, code CALLAVEL050006 with the parameter "base" gives "CALLAVEL050006:
		// 参数“base”不能为空".
		return id + ": " + MessageFormat.format(pattern, params.toArray());
	}
}
