/*
 * Declares the page and data actions each statistics controller must implement.
 */
package com.calleto.web.core.controller;

/**
 * 统计分析控制器
 */
public abstract class BaseStatController extends BaseController {
	public abstract void index();
	public abstract void getStatDatas();
}
