/* Stand-in for the maker's signed API library (cn.edu.xjtu.ic.api): where the secret of an appid comes from. */
package cn.edu.xjtu.ic.api.server.appidmanager;

public interface AppidManager {

	/** appid对应的secret，未知appid返回null */
	String getSecret(String appid);
}
