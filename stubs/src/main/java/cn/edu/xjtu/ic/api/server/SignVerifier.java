/* Stand-in for the maker's signed API library (cn.edu.xjtu.ic.api): checks the MD5 sign of a request. */
package cn.edu.xjtu.ic.api.server;

import cn.edu.xjtu.ic.api.server.appidmanager.AppidManager;

import com.jfinal.kit.HashKit;

import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

/**
 * sign = md5(除sign外的参数按名称排序后以k=v用&连接 + "&secret=" + secret)，小写十六进制
 */
public class SignVerifier {

	private final AppidManager appidManager;

	public SignVerifier(AppidManager appidManager) {
		this.appidManager = appidManager;
	}

	public VerifyResult verify(HttpServletRequest request) {
		String appid = request.getParameter("appid");
		String sign = request.getParameter("sign");
		if (appid == null || appid.isEmpty()) {
			return VerifyResult.fail("缺少参数appid");
		}
		if (sign == null || sign.isEmpty()) {
			return VerifyResult.fail("缺少参数sign");
		}
		String secret = appidManager.getSecret(appid);
		if (secret == null) {
			return VerifyResult.fail("无效的appid：" + appid);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String[]> e : new TreeMap<String, String[]>(request.getParameterMap()).entrySet()) {
			if ("sign".equals(e.getKey())) {
				continue;
			}
			String[] values = e.getValue();
			sb.append(e.getKey()).append('=').append(values == null || values.length == 0 ? "" : values[0]).append('&');
		}
		sb.append("secret=").append(secret);
		if (!HashKit.md5(sb.toString()).equalsIgnoreCase(sign)) {
			return VerifyResult.fail("签名错误");
		}
		return VerifyResult.ok();
	}
}
