/* Stand-in for the maker's JFinal fork (2.2-java8-v6): JFinal 2.2's Invocation that fills the arguments of actions with parameters.
 * Based on JFinal 2.2, Copyright (c) 2011-2016, James Zhan 詹波 (jfinal@126.com), Apache License 2.0. */
package com.jfinal.aop;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import com.jfinal.core.Action;
import com.jfinal.core.Controller;
import com.jfinal.core.TypeConverter;
import com.jfinal.core.param.Param;
import com.jfinal.kit.StrKit;
import com.jfinal.upload.UploadFile;
import net.sf.cglib.proxy.MethodProxy;

@SuppressWarnings("unchecked")
public class Invocation {
	
	private Action action;
	private static final Object[] NULL_ARGS = new Object[0];	// Prevent new Object[0] by jvm for paras of action invocation.
	
	boolean useInjectTarget;
	private Object target;
	private Method method;
	private Object[] args;
	private MethodProxy methodProxy;
	private Interceptor[] inters;
	private Object returnValue = null;
	
	private int index = 0;
	
	// InvocationWrapper need this constructor
	protected Invocation() {
		this.action = null;
	}
	
	public Invocation(Action action, Controller controller) {
		this.action = action;
		this.inters = action.getInterceptors();
		this.target = controller;
		this.args = NULL_ARGS;
	}
	
	public Invocation(Object target, Method method, Object[] args, MethodProxy methodProxy, Interceptor[] inters) {
		this.action = null;
		this.target = target;
		this.method = method;
		this.args = args;
		this.methodProxy = methodProxy;
		this.inters = inters;
	}
	
	public void invoke() {
		if (index < inters.length) {
			inters[index++].intercept(this);
		}
		else if (index++ == inters.length) {	// index++ ensure invoke action only one time
			try {
				// Invoke the action
				if (action != null) {
					Method m = action.getMethod();
					// Arguments are built from the request only when the action takes parameters
					// and none were set; JFinal 2.2 calls every action with no arguments, so it
					// maps only methods without parameters.
					if (m.getParameterCount() > 0 && args.length == 0)
						args = buildActionArgs(m, (Controller)target);
					returnValue = m.invoke(target, args);
				}
				// Invoke the method
				else {
					// if (!Modifier.isAbstract(method.getModifiers()))
						// returnValue = methodProxy.invokeSuper(target, args);
					if (useInjectTarget)
						returnValue = methodProxy.invoke(target, args);
					else
						returnValue = methodProxy.invokeSuper(target, args);
				}
			}
			catch (InvocationTargetException e) {
				Throwable t = e.getTargetException();
				throw t instanceof RuntimeException ? (RuntimeException)t : new RuntimeException(e);
			}
			catch (RuntimeException e) {
				throw e;
			}
			catch (Throwable t) {
				throw new RuntimeException(t);
			}
		}
	}
	
	/**
	 * 填充 action 的参数：先取上传文件，再按参数名（或 @Param 的 value）取请求参数并转换类型
	 */
	private static Object[] buildActionArgs(Method method, Controller c) {
		Parameter[] params = method.getParameters();
		Object[] result = new Object[params.length];
		for (int i = 0; i < params.length; i++) {
			if (params[i].getType() == UploadFile.class) {
				UploadFile file = c.getFile(paraName(params[i]));
				result[i] = file != null ? file : c.getFile();
			}
		}
		for (int i = 0; i < params.length; i++) {
			if (params[i].getType() == UploadFile.class)
				continue ;
			Param p = params[i].getAnnotation(Param.class);
			String value = c.getPara(paraName(params[i]));
			if ((value == null || "".equals(value)) && p != null && !"".equals(p.defaultValue()))
				value = p.defaultValue();
			result[i] = TypeConverter.safeConvert(params[i].getType(), value);
		}
		return result;
	}
	
	private static String paraName(Parameter parameter) {
		Param p = parameter.getAnnotation(Param.class);
		return (p != null && StrKit.notBlank(p.value())) ? p.value() : parameter.getName();
	}
	
	public Object getArg(int index) {
		if (index >= args.length)
			throw new ArrayIndexOutOfBoundsException();
		return args[index];
	}
	
	public void setArg(int index, Object value) {
		if (index >= args.length)
			throw new ArrayIndexOutOfBoundsException();
		args[index] = value;
	}
	
	public Object[] getArgs() {
		return args;
	}
	
	public <T> T getTarget() {
		return (T)target;
	}
	
	public Method getMethod() {
		if (action != null)
			return action.getMethod();
		return method;
	}
	
	public String getMethodName() {
		if (action != null)
			return action.getMethodName();
		return method.getName();
	}
	
	public <T> T getReturnValue() {
		return (T)returnValue;
	}
	
	public void setReturnValue(Object returnValue) {
		this.returnValue = returnValue;
	}
	
	// ---------
	
	public Controller getController() {
		if (action == null)
			throw new RuntimeException("This method can only be used for action interception");
		return (Controller)target;
	}
	
	public String getActionKey() {
		if (action == null)
			throw new RuntimeException("This method can only be used for action interception");
		return action.getActionKey();
	}
	
	public String getControllerKey() {
		if (action == null)
			throw new RuntimeException("This method can only be used for action interception");
		return action.getControllerKey();
	}
	
	public String getViewPath() {
		if (action == null)
			throw new RuntimeException("This method can only be used for action interception");
		return action.getViewPath();
	}
	
	public boolean isActionInvocation() {
		return action != null;
	}
}
