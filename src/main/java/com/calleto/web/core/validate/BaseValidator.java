/*
 * Adds phone-number checks to the JFinal validator. Each check reads the request parameter, skips
 * itself for a blank value when notBlank is false, and otherwise hands the field to validateRegex
 * with a fixed pattern.
 */
package com.calleto.web.core.validate;

import com.jfinal.kit.StrKit;
import com.jfinal.validate.Validator;

public abstract class BaseValidator extends Validator {

	/**
	 * Three- or four-digit area code, a hyphen, then seven or eight digits, e.g. 010-12345678 or
	 * 0755-1234567.
	 */
	private static final String TEL_PATTERN = "\\b(^(\\d{4}|\\d{3})-(\\d{7,8})$)\\b";
	
	/**
	 * Exactly eleven digits, the first of which is 1, e.g. 13800000000.
	 */
	private static final String MOBILE_PATTERN = "\\b(^(1\\d{10})$)\\b";
	
	/**
	 * 校验固话（区号-号码）
	 * @param field
	 * @param notBlank 为false时空值不校验
	 * @param errorKey
	 * @param errorMessage
	 */
	protected void validateTel(String field, boolean notBlank, String errorKey, String errorMessage) {
		String value = getController().getPara(field);
		// When notBlank is true, a blank value still reaches the pattern check, and an empty value
		// cannot match either pattern.
		if (StrKit.isBlank(value) && !notBlank){
			return;
		}
		validateRegex(field, TEL_PATTERN, false, errorKey, errorMessage);
	}

	/**
	 * 校验手机号
	 * @param field
	 * @param notBlank 为false时空值不校验
	 * @param errorKey
	 * @param errorMessage
	 */
	protected void validateMobile(String field, boolean notBlank, String errorKey, String errorMessage) {
		String value = getController().getPara(field);
		if (StrKit.isBlank(value) && !notBlank){
			return;
		}
		validateRegex(field, MOBILE_PATTERN, false, errorKey, errorMessage);
	}
}
