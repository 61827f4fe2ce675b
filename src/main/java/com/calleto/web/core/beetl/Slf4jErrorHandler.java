/*
 * Sends Beetl template errors to the SLF4J error log, with the resource, line, detail code,
 * message and stack trace, instead of rendering them into the page.
 */
package com.calleto.web.core.beetl;

import java.io.Writer;

import org.beetl.core.ErrorHandler;
import org.beetl.core.exception.BeetlException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 模板错误通过slf4j输出到日志
 */
public class Slf4jErrorHandler implements ErrorHandler 
{
	private static final Logger LOG = LoggerFactory.getLogger(Slf4jErrorHandler.class);

	public void processExcption(BeetlException ex, Writer writer) 
	{
		int line = ex.token != null ? ex.token.line : 0;
		LOG.error("模板错误:" + ex.resourceId + " 第" + line + "行 " + ex.detailCode + ":" + ex.getMessage(), ex);
	}
}
