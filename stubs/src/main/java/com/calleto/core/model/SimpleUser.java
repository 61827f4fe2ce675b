/* Stand-in for the maker's core framework (com.calleto.core): the signed-in user, Shiro's principal. */
package com.calleto.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimpleUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Long id;
	private final String username;
	private final String description;
	private final String type;
	private Long orgId;
	private String orgName;
	private String orgPath;
	private String orgCode;
	/** 角色名，以","分隔 */
	private String roleNames;
	private CasUserInfo casUserInfo;

	public SimpleUser(Long id, String username, String description, String type) {
		this.id = id;
		this.username = username;
		this.description = description;
		this.type = type;
	}

	public Long getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgPath() {
		return orgPath;
	}

	public void setOrgPath(String orgPath) {
		this.orgPath = orgPath;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getRoleNames() {
		return roleNames;
	}

	public void setRoleNames(String roleNames) {
		this.roleNames = roleNames;
	}

	public CasUserInfo getCasUserInfo() {
		return casUserInfo;
	}

	public void setCasUserInfo(CasUserInfo casUserInfo) {
		this.casUserInfo = casUserInfo;
	}

	/** 机构路径（如"1-2-5"）上的机构id，含本机构 */
	public List<Long> getParentOrgIdList() {
		List<Long> ids = new ArrayList<Long>();
		if (orgPath != null) {
			for (String id : orgPath.split("-")) {
				if (!id.trim().isEmpty()) {
					ids.add(Long.valueOf(id.trim()));
				}
			}
		}
		return ids;
	}

	@Override
	public String toString() {
		return username;
	}
}
