/*
 * Typed name and description accessors for roles, plus the model hooks that copy request data and
 * map display labels to those column keys.
 */
package com.calleto.web.sys.role;

import com.calleto.core.model.BaseModel;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("serial")
public abstract class RoleBase<M extends RoleBase<M>> extends BaseModel<M> {

	public static final String KEY_NAME = "name";
	public static final String KEY_DESCRIPTION = "description";

	public M setName(String name) {
		return set(KEY_NAME, name);
	}

	public String getName() {
		return get(KEY_NAME);
	}

	public M setDescription(String description) {
		return set(KEY_DESCRIPTION, description);
	}

	public String getDescription() {
		return get(KEY_DESCRIPTION);
	}

	@Override
	public void safeSetAttrs(Map<String, Object> map) {
		// Copies only name and description, trimmed; other keys such as id are ignored, and an
		// absent key leaves the current value unchanged.
		Object value = null;
		value = map.get(KEY_NAME);
		if (value != null) {
			this.set(KEY_NAME, value.toString().trim());
		}
		value = map.get(KEY_DESCRIPTION);
		if (value != null) {
			this.set(KEY_DESCRIPTION, value.toString().trim());
		}
	}

	@Override
	public Map<String, String> getTitleMap() {
		Map<String, String> titleMap = new HashMap<>();
		titleMap.put("角色名", KEY_NAME);
		titleMap.put("角色描述", KEY_DESCRIPTION);
		return titleMap;
	}

}
