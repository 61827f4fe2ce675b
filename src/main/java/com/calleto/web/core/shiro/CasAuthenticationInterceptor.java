/*
 * Interceptor that, after a CAS login, copies the principal's attributes into an XjtuCasToken and
 * exposes it as the request attribute casToken before the action runs. Both paths end by invoking
 * the action; the token is added only when it can be built.
 */
package com.calleto.web.core.shiro;

import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jasig.cas.client.authentication.AttributePrincipal;

public class CasAuthenticationInterceptor implements Interceptor {

	@Override
	public void intercept(Invocation inv) {
		HttpServletRequest request = inv.getController().getRequest();		
		// Without a CAS assertion in the session, no principal is read.
		Object casflag = request.getSession().getAttribute("_const_cas_assertion_");
		if(casflag==null){
			inv.invoke();
			return;
		}
		AttributePrincipal principal =(AttributePrincipal) request.getUserPrincipal();
		if(principal != null){
			Map<String, Object> attributes =principal.getAttributes();
			if(attributes!=null){				
				String ticket = request.getParameter("ticket");
				// String.valueOf turns a missing attribute into the text "null", so the token is
				// created only when uid itself is present.
				String userid = String.valueOf(attributes.get("uid"));
				String username = String.valueOf(attributes.get("cn"));
				String userno = String.valueOf(attributes.get("employeeNumber"));
				String usertype = String.valueOf(attributes.get("employeeType"));
				if(attributes.get("uid")!=null){
					XjtuCasToken casToken = new XjtuCasToken(ticket,userid,username,userno,usertype);
					casToken.setUserId(userid);
					request.setAttribute("casToken", casToken);
				}
			}			
		}
		inv.invoke();
	}

}
