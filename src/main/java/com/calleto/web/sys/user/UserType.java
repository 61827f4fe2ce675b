package com.calleto.web.sys.user;

/**
 * 用户类型，按名称存入sys_user.type
 */
public enum UserType {
	/** 本系统账号 **/
	ADMIN,
	/** CAS账号 **/
	CAS,
	/** 未在本系统注册的CAS账号 **/
	UNREGIST_CAS
}
