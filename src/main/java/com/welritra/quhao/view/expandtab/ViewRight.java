/*
 * Behaves exactly like ViewLeft, adding nothing; the constructor only forwards its arguments.
 */
package com.welritra.quhao.view.expandtab;

import android.content.Context;

import java.util.List;

/**
 * 排序方式的选择，与 ViewLeft 相同：OnSelectListener 收到选中项的值和文字。
 */
public class ViewRight extends ViewLeft {

	public ViewRight(Context context, List<String> texts, List<String> values, String selectedValue) {
		super(context, texts, values, selectedValue);
	}
}
