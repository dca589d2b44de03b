/*
 * Message bundle for the extension-space file system, with one code for a path that has no parent
 * ({0} is the path) and one for use before initialisation.
 */
package com.callavel.message;

import java.util.ListResourceBundle;

/**
 * <dl>
 * <dt>扩展空间消息</dt>
 * <dd>描述：扩展空间文件系统使用的消息编码及消息文本。</dd>
 * </dl>
 */
public class ExtSpaceMessages extends ListResourceBundle {

	protected Object[][] getContents() {
		return new Object[][] {
			{ "CALLAVEL020000", "路径“{0}”没有上级路径" },
			{ "CALLAVEL020001", "文件系统尚未初始化" },
		};
	}
}
