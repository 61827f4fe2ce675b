/*
 * Turns a list of Comboable objects into Combo values, either as a list or as a JSON array string
 * serialized by fastjson; the string variant builds the list first and then serializes it, and a
 * null input yields an empty list or an empty JSON array.
 */
package com.calleto.web.core.ui.combo;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Combo Builder<br />
 */
public class ComboBuilder {
	private ComboBuilder() {
	}

	/**
	 *
	 * <pre>
	 * 传递进来的对象List，将每一个转换成Combo对象
	 * </pre>
	 *
	 * @param comboableList
	 * @param valueWithId
	 * @return
	 */
	@Nonnull
	public static List<Combo> builderComboList(@Nullable List<? extends Comboable> comboableList, boolean valueWithId) {
		// A null input leaves this list empty, so the method never returns null.
		List<Combo> comboList = new ArrayList<>();

		if (comboableList != null) {
			for (Comboable item : comboableList) {
				comboList.add(item.toCombo(valueWithId));
			}
		} else {
			return comboList;
		}

		return comboList;
	}

	/**
	 *
	 * <pre>
	 * 将Bean对象构建成Combo对象的数组，并且转换成jsonString返回
	 * </pre>
	 *
	 * @param comboableList
	 * @param valueWithId
	 * @return
	 */
	@Nonnull
	public static String builderComboListJSONString(@Nullable List<? extends Comboable> comboableList,
			boolean valueWithId) {
		List<Combo> comboList = builderComboList(comboableList, valueWithId);
		return JSON.toJSONString(comboList);
	}

}
