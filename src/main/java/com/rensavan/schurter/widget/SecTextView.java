/*
 * A TextView subclass with no behaviour of its own. Its constructors only pass through, including
 * the AttributeSet ones used when it is inflated from XML.
 */
package com.rensavan.schurter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 方格里的数字文本，格子适配器按格子大小设置它的尺寸和字号
 */
public class SecTextView extends TextView {

	public SecTextView(Context context) {
		super(context);
	}

	public SecTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SecTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
