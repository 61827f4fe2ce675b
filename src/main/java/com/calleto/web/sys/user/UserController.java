/*
 * Serves the user-administration actions under /sys/user by filling in the before/after hooks of a
 * generic CRUD controller and adding role, org-move, password and Excel-import actions. Listing is
 * limited to the caller's org subtree and to users of the caller's login type, either DB or CAS.
 * Create, update and password change hash passwords with Shiro's DefaultPasswordService. Create,
 * update and delete then publish a UserEvent through one shared asynchronous sender. Role
 * assignment and org moves compare org path prefixes so an operator only acts inside their own
 * subtree.
 */
package com.calleto.web.sys.user;

import com.jfinal.aop.Before;
import com.jfinal.core.TypeConverter;
import com.jfinal.core.param.Param;
import com.jfinal.kit.StrKit;
import com.jfinal.log.Log;
import com.jfinal.plugin.activerecord.tx.Tx;
import com.jfinal.plugin.zbus.sender.EventSender;
import com.jfinal.plugin.zbus.sender.Sender;
import com.jfinal.upload.UploadFile;
import com.calleto.core.ajax.Ajax;
import com.calleto.core.ajax.AjaxReturn;
import com.calleto.core.annotation.MappingTo;
import com.calleto.core.model.SimpleUser;
import com.calleto.core.search.Search;
import com.calleto.core.search.Sort;
import com.calleto.data.reader.DataReader;
import com.calleto.data.reader.DataTable;
import com.calleto.data.reader.excel.ExcelDataReader;
import com.calleto.web.core.controller.BaseCrudController;
import com.calleto.web.core.kit.SettingKit;
import com.calleto.web.core.shiro.LoginStrategy;
import com.calleto.web.core.shiro.ShiroUtil;
import com.calleto.web.core.upload.UploadResult;
import com.calleto.web.sys.org.Org;
import com.calleto.web.sys.role.Role;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.apache.shiro.authc.credential.PasswordService;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;

/**
 * Shiro checks these before any action runs: the subject must be logged in and hold the "sys:user"
 * permission.
 */
@RequiresAuthentication
@RequiresPermissions(value = { "sys:user" })
@MappingTo("/sys/user")
public class UserController extends BaseCrudController<User> {


	private static final Log LOG = Log.getLog(UserController.class);

	// Flag values stored under KEY_CHECKED on each role returned by getRoles: 1 when the user
	// holds the role, 0 otherwise.
	private static final int NODE_CHECKED = 1;

	private static final int NODE_UNCHECKED = 0;

	private static final String KEY_CHECKED = "checked";

	// Read from settings when the controller is built; it is the org label passed to the index
	// page and used in failure messages.
	private final String orgShowName = SettingKit.get("org_show_name", "组织机构");

	// Static, so every controller instance publishes create, update and delete events through this
	// one sender.
	private static final Sender<UserEvent> sender = new EventSender<UserEvent>();

	@Override
	protected User getDaoModel() {
		return User.DAO;
	}

	// The session user counts as CAS when it carries CAS info, otherwise as DB; the page receives
	// that strategy value and the org label.
	@Override
	public void index() {
		SimpleUser currentUser = getSimpleUser();

		LoginStrategy loginStrategy = LoginStrategy.DB;
		if (currentUser.getCasUserInfo() != null) {
			loginStrategy = LoginStrategy.CAS;
		}

		setAttr("loginStrategy", loginStrategy.value());
		setAttr("orgShowName", orgShowName);
		render("/com/calleto/web/sys/user/tpl/index.btl");
	}

	@Override
	protected Search beforeList(Search search) {
		// Only these columns are loaded for the list, so the password column never reaches the
		// listing.
		search.setSelectFields("id,username,description,is_locked,org_id,org_path,org_name,email,mobile");
		SimpleUser currentUser = getSimpleUser();

		// An always-false condition makes the query return no rows when there is no session user.
		if (currentUser == null) {
			search.and("1", "=", "2");
			return search;
		}

		Org rootOrg = Org.DAO.findById(currentUser.getOrgId());
		// The caller's own org is the root of what they may see; if it no longer exists, the list
		// is empty.
		if (rootOrg == null) {
			search.and("1", "=", "2");
			return search;
		}
		String rootOrgPath = rootOrg.getPath();

		String orgPath = this.getPara("orgPath");
		// A requested path is kept only inside the caller's subtree: with root "/1/", "/1/5/"
		// stays, while "/2/" falls back to "/1/".
		if (StrKit.notBlank(orgPath)) {
			if (!orgPath.startsWith(rootOrgPath))
				orgPath = rootOrgPath;
		} else {
			orgPath = rootOrgPath;
		}
		// The trailing % makes the match cover the chosen org and every org below it.
		search.and("org_path", "like", orgPath + "%");
		// The caller never appears in their own list.
		search.and("username", "!=", currentUser.getUsername());

		// Without ROLE_SYS, these two named accounts are hidden as well.
		if (!ShiroUtil.hasRole("ROLE_SYS")) {
			search.and("username", "!=", "sys");
			search.and("username", "!=", "opsadmin01");
		}

		LoginStrategy loginStrategy = LoginStrategy.DB;
		if (currentUser.getCasUserInfo() != null) {
			loginStrategy = LoginStrategy.CAS;
		}

		// DB sessions list only ADMIN-type users and CAS sessions only CAS-type users, matching
		// the type set in beforeCreate.
		if (loginStrategy.equals(LoginStrategy.DB)) {
			search.and("type", "=", UserType.ADMIN.toString());

		} else if (loginStrategy.equals(LoginStrategy.CAS)) {
			search.and("type", "=", UserType.CAS.toString());
		}

		// Sorting by path keeps each subtree's users together.
		search.sort(Sort.asc("org_path"));
		return search;
	}

	// Adds a "roles" attribute to each listed user: role descriptions joined by commas, e.g.
	// "Admin,Auditor", or "" when the user has none.
	@Override
	protected Object afterList(List<User> ret) {
		for (User user : ret) {
			List<Role> roles = user.getRoles();
			StringBuilder sb = new StringBuilder();
			boolean isFirst = true;
			for (Role role : roles) {
				// The flag puts a comma before every description except the first, so there is no
				// leading comma.
				if (isFirst)
					isFirst = false;
				else
					sb.append(",");
				sb.append(role.getStr("description"));
			}
			user.put("roles", sb.toString());
		}
		return ret;
	}

	@Override
	protected AjaxReturn beforeCreate(User m) {
		// Duplicate usernames are rejected before the model is changed.
		if (User.DAO.isExist(m.getStr("username"))) {
			return Ajax.fail("该用户已存在,请重新选择一个用户名");
		}

		SimpleUser currentUser = getSimpleUser();

		LoginStrategy loginStrategy = LoginStrategy.DB;
		if (currentUser.getCasUserInfo() != null) {
			loginStrategy = LoginStrategy.CAS;
		}

		// DB sessions store a Shiro hash of the submitted password and mark the user ADMIN; CAS
		// sessions mark the user CAS and store the username in the password column.
		if (loginStrategy.equals(LoginStrategy.DB)) {
			PasswordService svc = new DefaultPasswordService();
			String password = m.getStr("password");
			password = svc.encryptPassword(password);

			m.set("password", password);
			m.set("type", UserType.ADMIN.toString());

		} else {
			m.set("type", UserType.CAS.toString());
			m.set("password", m.getUsername());
		}

		// Org path and name are copied from the org record so list filters can match on org_path;
		// if the org is not found, they are left as submitted.
		Org org = Org.DAO.findById(m.getOrgId());
		if (org != null) {
			m.setOrgPath(org.getPath());
			m.setOrgName(org.getName());
		}

		return Ajax.ok();
	}

	@Override
	protected void afterCreate(User m) {
		super.afterCreate(m);
		// Send failures are only printed, so they do not propagate out of the create flow.
		try {
			sender.sendAsync(new UserEvent("create", m));
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected AjaxReturn beforeUpdate(User m) {
		// A blank password is removed so the update keeps the stored value; a non-blank one is
		// hashed as on create.
		if (StrKit.isBlank(m.getStr("password"))) {
			m.remove("password");
		} else {
			PasswordService svc = new DefaultPasswordService();
			String password = m.getStr("password");
			password = svc.encryptPassword(password);

			m.set("password", password);
		}

		// Dropping type means an update can never switch a user between ADMIN and CAS.
		m.remove("type");
		return Ajax.ok();
	}

	@Override
	protected void afterDelete(User m) {
		// Role links and the cached menu tree of the deleted user are cleared before the event
		// goes out.
		UserRole.DAO.deleteRolesOfUser(m.getId());
		User.DAO.clearCacheUserMenuTree(m.getId());

		try {
			sender.sendAsync(new UserEvent("delete", m));
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	// UpdatePasswordValidator runs before this action; the user changed is always the session
	// user, never one named in the request.
	@Before({ UpdatePasswordValidator.class })
	public void updatePassword(@Param("oldPassword") String oldPassword, @Param("newPassword") String newPassword) {
		PasswordService svc = new DefaultPasswordService();

		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		SimpleUser currentUser = getSimpleUser();
		if (currentUser == null) {
			goLogin();
			return;
		}

		User user = User.DAO.findById(currentUser.getId());
		if (user == null) {
			renderJson(Ajax.fail("该用户不存在，可能已被删除"));
			return;
		}

		// passwordsMatch checks the plaintext old password against the stored hash; only on a
		// match is the new hash written and the operator recorded.
		if (svc.passwordsMatch(oldPassword, user.getStr("password"))) {
			user.set("password", svc.encryptPassword(newPassword));
			user.setOptUser(currentUser);
			if (user.update()) {
				renderJson(Ajax.ok().setMsg("更新密码成功"));
			} else {
				renderJson(Ajax.fail("更新密码失败"));
			}
		} else {
			renderJson(Ajax.fail("原密码错误"));
		}
	}

	// Returns every role except ROLE_SYS with a checked flag for this user; a missing id or
	// unknown user gives an empty JSON array.
	public void getRoles(@Param("userId") Long userId) {
		LOG.info("userId=" + userId);

		if (userId == null) {
			renderJson("[]");
			return;
		}

		User user = User.DAO.findById(userId);
		if (user == null) {
			renderJson("[]");
			return;
		}

		List<Role> userRoles = user.getRoles();

		// 不允许授予系统管理员ROLE_SYS
		List<Role> roles = Role.DAO.find(new Search("name", "!=", "ROLE_SYS"));

		if (userRoles.isEmpty()) {
			for (Role role : roles) {
				role.put(KEY_CHECKED, NODE_UNCHECKED);
			}
		} else {
			for (Role role : roles) {
				role.put(KEY_CHECKED, NODE_UNCHECKED);
				// The membership test uses indexOf, so it relies on how Role defines equals.
				final int findIndex = userRoles.indexOf(role);
				if (findIndex != -1)
					role.put(KEY_CHECKED, NODE_CHECKED);
			}
		}

		renderJson(roles);
	}

	// Tx wraps the action so the delete and the inserts below commit or roll back together.
	@Before(Tx.class)
	public void saveUserRoles(Long userId, String userRoles) {
		AjaxReturn ret = null;

		User user = User.DAO.findById(userId);
		if (user == null) {
			renderAjaxFail("该用户不存在");
			return;
		}
		// The target user's org path must start with the operator's path; String.valueOf turns a
		// null path into "null", which then fails the check.
		if (!String.valueOf(user.getOrgPath()).startsWith(getOptUser().getOrgPath())) {
			renderAjaxFail("无权操作，只能为子" + orgShowName + "的用户授权");
			return;
		}
		// 不允许授予系统管理员ROLE_SYS
		Role roleSys = Role.DAO.findRoleByName(Role.ROLE_SYS);
		// Any listed id equal to ROLE_SYS aborts the whole request before existing roles are
		// touched.
		for (String roleId : String.valueOf(userRoles).split(",")) {
			if (roleSys != null && roleSys.getId().equals(TypeConverter.safeConvert(Long.class, roleId))) {
				renderAjaxFail("不允许授予系统管理员角色");
				return;
			}
		}

		// Assignment replaces rather than merges: all current links go, and the cached menu tree
		// is cleared so it is rebuilt from the new roles.
		UserRole.DAO.deleteRolesOfUser(userId);
		User.DAO.clearCacheUserMenuTree(userId);

		if (UserRole.DAO.saveUserRoles(userId, userRoles)) {
			ret = Ajax.ok();
		} else {
			ret = Ajax.fail("角色授权失败");
		}

		renderJson(ret);
	}

	@Override
	protected AjaxReturn beforeDelete(User m) {
		// Locked usernames come from the "lock_users" setting, default "admin,sys"; the regex also
		// strips spaces around commas, so " admin , sys " gives "admin" and "sys".
		String lockUser = SettingKit.get("lock_users", "admin,sys");
		if (Arrays.asList(lockUser.trim().split("\\s*,\\s*")).contains(m.getUsername())) {
			return Ajax.fail("改用户不能删除（系统锁定）");
		}

		return super.beforeDelete(m);
	}

	@Override
	protected void afterUpdate(User m) {
		super.afterUpdate(m);

		try {
			sender.sendAsync(new UserEvent("update", m));
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	// Checks run in order: user exists, org exists, org differs from the current one, then both
	// orgs lie in the operator's subtree.
	public void changeOrg(Long userId, Long orgId) {
		LOG.info("userId=" + userId);
		LOG.info("orgId=" + orgId);

		SimpleUser sUser = getOptUser();

		User user = User.DAO.findById(userId);
		if (user == null) {
			renderAjaxFail("该用户不存在");
			return;
		}

		Org org = Org.DAO.findById(orgId);
		if (org == null) {
			renderAjaxFail("该" + orgShowName + "不存在");
			return;
		}

		if (user.getOrgId().equals(org.getId())) {
			renderAjaxFail("新" + orgShowName + "与原" + orgShowName + "相同，无需调岗");
			return;
		}

		// Both ends must be inside the operator's subtree: with operator path "/1/", moving to
		// "/1/3/" passes, but a user now at "/2/" is refused.
		if (!org.getPath().startsWith(sUser.getOrgPath()) || !String.valueOf(user.getOrgPath()).startsWith(sUser.getOrgPath())) {
			renderAjaxFail("无权操作，只能在子" + orgShowName + "间调岗。");
			return;
		}

		user.setOptUser(sUser);
		user.setOrgId(org.getId());
		user.setOrgName(org.getName());
		user.setOrgPath(org.getPath());
		// An exception from update is caught and reported as a failure response instead of
		// propagating.
		try {
			if (user.update()) {
				renderAjaxOk();
			} else {
				renderAjaxFail("调岗失败，请稍后再试或请联系系统管理员");
			}
		} catch (Exception e) {
			renderAjaxFail("调岗失败，请联系系统管理员");
		}
	}

	// Tx makes the whole import one transaction, so an exception while saving rolls back the rows
	// already saved.
	@SuppressWarnings("unchecked")
	@Before(Tx.class)
	public void importFromExcel() {
		SimpleUser suser = this.getSimpleUser();

		UploadFile file = getFile("upload");
		LOG.info("uploadFile fileName=" + file.getFileName());
		LOG.info("uploadFile originalFileName=" + file.getOriginalFileName());

		// The title map tells the reader how spreadsheet headers map to sys_user columns.
		DataReader reader = new ExcelDataReader("sys_user", file.getFile(), User.DAO.getTitleMap());
		DataTable dataTable = reader.read();

		int existNum = 0;
		int importNum = 0;
		StringBuilder sb = new StringBuilder();

		if (dataTable.getSize() > 0) {
			for (Map<String, Object> row : dataTable.getRows()) {
				User user = new User();
				user.safeSetAttrs(row);

				// Rows without a username are skipped and counted nowhere.
				if (StrKit.isBlank(user.getUsername())) {
					continue;
				}

				// Existing usernames are not overwritten; each is counted and added to the
				// response message.
				if (User.DAO.isExist(user.getUsername())) {
					sb.append("存在用户：").append(user.getUsername());
					existNum++;
				} else {
					String importOrgName = user.getOrgName();

					// The org is looked up by exact name; if no org matches, the row's org fields
					// stay as read, and a blank org name falls back to the operator's org.
					if (StrKit.notBlank(importOrgName)) {
						Org org = Org.DAO.findFirst(new Search("name", "=", importOrgName));
						if (org != null) {
							user.setOrgId(org.getId());
							user.setOrgName(org.getName());
							user.setOrgPath(org.getPath());
						}

					} else {
						user.setOrgId(suser.getOrgId());
						user.setOrgName(suser.getOrgName());
						user.setOrgPath(suser.getOrgPath());
					}

					user.setOptUser(suser);
					// Imported users are always CAS type, with the username stored as the
					// password, as for CAS creation.
					user.set("type", UserType.CAS.toString());
					user.set("password", user.getUsername());
					user.save();
					importNum++;

					LOG.info("手动导入用户(name=" + user.getUsername());
				}
			}
		}
		

		// Code 200 means no duplicates were met, 201 that some were: e.g. 3 new rows and 1
		// existing give 201 and "成功导入3条" followed by the duplicate list.
		if (existNum == 0) {
			UploadResult ret = UploadResult.makeOk().setCode(200).setMsg("成功导入" + importNum + "条");
			this.renderJson(ret);
		} else {
			UploadResult ret = UploadResult.makeOk().setCode(201).setMsg("成功导入" + importNum + "条，" + sb.toString());
			this.renderJson(ret);
		}
	}
}
