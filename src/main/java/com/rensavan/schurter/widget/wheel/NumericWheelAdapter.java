/*
 * Supplies the integers from minValue to maxValue inclusive as zero-padded text; an index outside
 * 0..count-1 gives null.
 */
package com.rensavan.schurter.widget.wheel;

/**
 * 滚轮的数字数据：从 minValue 到 maxValue 的整数，不足两位补 0（如 07）
 */
public class NumericWheelAdapter {

	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		// Example: 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.format("%02d", minValue + index);
	}
}
