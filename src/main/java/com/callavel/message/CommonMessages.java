/*
 * Message bundle holding code CALLAVEL050006, whose placeholder {0} takes the name of the empty
 * parameter.
 */
package com.callavel.message;

import java.util.ListResourceBundle;

/**
 * <dl>
 * <dt>公共消息</dt>
 * <dd>描述：公共的消息编码及消息文本。</dd>
 * </dl>
 */
public class CommonMessages extends ListResourceBundle {

	protected Object[][] getContents() {
		return new Object[][] {
			{ "CALLAVEL050006", "参数“{0}”不能为空" },
		};
	}
}
