/*
 * Static helpers with no shared state besides the prefix constant: an MD5 hex digest of a file's
 * bytes, the install directory taken from system properties, an OS test, a guard that throws a
 * coded message exception, a blank-string test, and removal of the $model prefix from a path.
 */
package com.callavel.common;

import com.callavel.exception.BaseRuntimeException;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ListResourceBundle;

/**
 * <dl>
 * <dt>系统工具类</dt>
 * <dd>描述：提供安装路径、文件摘要、参数校验和路径处理等公共方法。</dd>
 * </dl>
 */
public class SystemUtils {

	/** 模型根路径变量 */
	private static final String MODEL_VAR = "$model";

	/** 计算文件的MD5摘要，返回32位小写十六进制串 */
	public static String getFileMD5String(String file) throws IOException, NoSuchAlgorithmException {
		// The whole file is read into memory at once, and a missing file fails with an IOException
		// before any hashing starts.
		byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Paths.get(file)));
		// Signum 1 makes the 16 digest bytes read as an unsigned number, and %032x pads with
		// zeros, so a digest that starts with a zero byte still gives 32 characters.
		return String.format("%032x", new BigInteger(1, digest));
	}

	/** 获得安装路径：系统属性 callavel.home，没有则为当前工作路径 */
	public static String getAppHome() {
		return System.getProperty("callavel.home", System.getProperty("user.dir"));
	}

	public static boolean isWindows() {
		// The name is lower-cased first, so "Windows 10" and "windows 10" both give true.
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}

	/** 条件不成立时，抛出消息编码对应的异常 */
	public static void check(boolean condition, Class<? extends ListResourceBundle> messages, String id, Object[] params) {
		if (!condition) {
			// The array is wrapped as a list, and each element fills the placeholder at the same
			// index in the pattern.
			throw new BaseRuntimeException(messages, id, BaseRuntimeException.toList(params));
		}
	}

	public static boolean isNotEmptyString(String s) {
		// The string is trimmed first, so null, "" and " " all give false.
		return s != null && !s.trim().equals("");
	}

	/** 去掉路径开头的模型根路径变量，例如 $model/UI/app/a.w 变为 /UI/app/a.w */
	public static String removeModelVar(String path) {
		if (path != null && path.startsWith(MODEL_VAR)) {
			// Only the six-character prefix is cut off, and the rest keeps its separators, so
			// "$model\m\UI" becomes "\m\UI".
			return path.substring(MODEL_VAR.length());
		}
		return path;
	}
}
