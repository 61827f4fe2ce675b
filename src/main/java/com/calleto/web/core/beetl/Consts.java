/*
 * Shared names for the device-variant feature: the request attribute key and the suffixes inserted
 * before a view's extension for each device type.
 */
package com.calleto.web.core.beetl;

public final class Consts 
{
	public static final String KEY_IS_IE = "isIE";
	
	public static final String KEY_IS_IE8 = "isIE8";
	
	public static final String KEY_VARIANTS = "deviceType";
	
	public static final String VARIANTS_DEVICE_TYPE_PHONE="."+"phone";
	
	public static final String VARIANTS_DEVICE_TYPE_TABLET="."+"tablet";
	
	/**
	 * Empty means no suffix, so PC requests render the plain view.
	 */
	public static final String VARIANTS_DEVICE_TYPE_PC="";
	
	private Consts()
	{
	}
}
