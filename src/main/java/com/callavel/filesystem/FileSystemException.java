/*
 * Unchecked exception for filesystem errors, built either from a plain message or, through the
 * create factories, from a message id and parameters. Factories without a messages class use
 * ExtSpaceMessages, and parameters pass through toList before reaching BaseRuntimeException.
 */
package com.callavel.filesystem;

import com.callavel.exception.BaseRuntimeException;
import com.callavel.message.ExtSpaceMessages;

import java.util.List;

/**
 * <dl>
 * <dt>扩展空间文件系统异常</dt>
 * </dl>
 */
public class FileSystemException extends BaseRuntimeException {

	private static final Class<?> messages = ExtSpaceMessages.class;

	public FileSystemException(String msg) {
		super(msg);
	}
	
	public FileSystemException(String msg, Throwable e) {
		super(msg, e);
	}
	
	/**
	 * Private, so id-based instances are only made through create.
	 */
	private FileSystemException(String id, List<Object> params) {
		super(messages, id, params);
	}
	
	private FileSystemException(String id, List<Object> params, Throwable e) {
		super(messages, id, params, e);
	}
	
	private FileSystemException(Class<?> messages, String id, List<Object> params) {
		super(messages, id, params);
	}
	
	private FileSystemException(Class<?> messages, String id, List<Object> params, Throwable e) {
		super(messages, id, params, e);
	}
	
	public static FileSystemException create(String id, Object... params) {		
		return new FileSystemException(id, toList(params));
	}
	
	/**
	 * The cause comes first so that it is not absorbed into the trailing params varargs.
	 */
	public static FileSystemException create(Throwable e, String id, Object... params) {		
		return new FileSystemException(id, toList(params), e);
	}
	
	public static FileSystemException create(Class<?> messages, String id, Object... params) {		
		return new FileSystemException(messages, id, toList(params));
	}
	
	public static FileSystemException create(Throwable e, Class<?> messages, String id, Object... params) {		
		return new FileSystemException(messages, id, toList(params), e);
	}


}
