-- Web framework 9.11.3 sys 模块的表结构与初始数据（PostgreSQL）
-- psql -v ON_ERROR_STOP=1 -f sys.sql，可重复执行：每次重建 sys schema
SET client_min_messages TO warning;
DROP SCHEMA IF EXISTS sys CASCADE;
CREATE SCHEMA sys;
SET search_path TO sys;

-- 组织机构
CREATE TABLE sys_org (
	id bigserial PRIMARY KEY,
	parent_id bigint NOT NULL DEFAULT 0,
	path varchar(255),
	name varchar(100) NOT NULL,
	code varchar(50),
	show_order int NOT NULL DEFAULT 0,
	readonly varchar(1) NOT NULL DEFAULT '0',
	record_status int NOT NULL DEFAULT 0,
	create_by varchar(50),
	create_at timestamp DEFAULT now(),
	update_by varchar(50),
	update_at timestamp
);

-- 用户
CREATE TABLE sys_user (
	id bigserial PRIMARY KEY,
	org_id bigint,
	org_name varchar(100),
	org_path varchar(255),
	type varchar(20) NOT NULL DEFAULT 'ADMIN',
	username varchar(50) NOT NULL,
	password varchar(255),
	mobile varchar(20),
	description varchar(100),
	is_locked varchar(1) NOT NULL DEFAULT '0',
	email varchar(100),
	record_status int NOT NULL DEFAULT 0,
	create_by varchar(50),
	create_at timestamp DEFAULT now(),
	update_by varchar(50),
	update_at timestamp
);
CREATE INDEX sys_user_username_idx ON sys_user (username);
CREATE INDEX sys_user_org_path_idx ON sys_user (org_path);

-- 角色
CREATE TABLE sys_role (
	id bigserial PRIMARY KEY,
	name varchar(50) NOT NULL,
	description varchar(100),
	record_status int NOT NULL DEFAULT 0,
	create_by varchar(50),
	create_at timestamp DEFAULT now(),
	update_by varchar(50),
	update_at timestamp
);

-- 用户角色
CREATE TABLE sys_user_role (
	id bigserial PRIMARY KEY,
	user_id bigint NOT NULL,
	role_id bigint NOT NULL,
	record_status int NOT NULL DEFAULT 0,
	create_by varchar(50),
	create_at timestamp DEFAULT now(),
	update_by varchar(50),
	update_at timestamp
);

-- 资源（菜单 menu、操作 opt、外链 url），code 即权限编码
CREATE TABLE sys_resource (
	id bigserial PRIMARY KEY,
	type varchar(10) NOT NULL DEFAULT 'menu',
	code varchar(100) NOT NULL,
	name varchar(100) NOT NULL,
	description varchar(255),
	icon varchar(100),
	url varchar(255),
	show_order int NOT NULL DEFAULT 0,
	parent_id bigint NOT NULL DEFAULT 0,
	record_status int NOT NULL DEFAULT 0,
	create_by varchar(50),
	create_at timestamp DEFAULT now(),
	update_by varchar(50),
	update_at timestamp
);

-- 角色资源
CREATE TABLE sys_role_resource (
	id bigserial PRIMARY KEY,
	role_id bigint NOT NULL,
	resource_id bigint NOT NULL,
	record_status int NOT NULL DEFAULT 0,
	create_by varchar(50),
	create_at timestamp DEFAULT now(),
	update_by varchar(50),
	update_at timestamp
);

-- 角色欢迎页
CREATE TABLE sys_role_welcome (
	id bigserial PRIMARY KEY,
	role_id bigint NOT NULL,
	resource_id bigint,
	welcome_path varchar(255),
	welcome_name varchar(100),
	welcome_description varchar(255),
	record_status int NOT NULL DEFAULT 0,
	create_by varchar(50),
	create_at timestamp DEFAULT now(),
	update_by varchar(50),
	update_at timestamp
);

-- 字典类型
CREATE TABLE sys_dict_type (
	id bigserial PRIMARY KEY,
	code varchar(50) NOT NULL,
	name varchar(100) NOT NULL,
	memo varchar(255),
	record_status int NOT NULL DEFAULT 0,
	create_by varchar(50),
	create_at timestamp DEFAULT now(),
	update_by varchar(50),
	update_at timestamp
);

-- 字典（一棵树）
CREATE TABLE sys_dict (
	id bigserial PRIMARY KEY,
	dict_type_code varchar(50) NOT NULL,
	parent_id bigint NOT NULL DEFAULT 0,
	key varchar(50) NOT NULL,
	value varchar(255),
	value_pinyin varchar(255),
	memo varchar(255),
	show_order int NOT NULL DEFAULT 0,
	record_status int NOT NULL DEFAULT 0,
	create_by varchar(50),
	create_at timestamp DEFAULT now(),
	update_by varchar(50),
	update_at timestamp
);

-- 系统设定，readonly：0 可修改，1 只读，2 不在列表中显示
CREATE TABLE sys_setting (
	id bigserial PRIMARY KEY,
	name varchar(100) NOT NULL,
	value varchar(1000),
	memo varchar(255),
	readonly varchar(1) NOT NULL DEFAULT '0',
	record_status int NOT NULL DEFAULT 0,
	create_by varchar(50),
	create_at timestamp DEFAULT now(),
	update_by varchar(50),
	update_at timestamp
);

-- 操作日志
CREATE TABLE sys_optlog (
	id bigserial PRIMARY KEY,
	type varchar(20),
	log text,
	operator varchar(50),
	record_status int NOT NULL DEFAULT 0,
	create_by varchar(50),
	create_at timestamp DEFAULT now(),
	update_by varchar(50),
	update_at timestamp
);

-- 文件
CREATE TABLE sys_file (
	id bigserial PRIMARY KEY,
	file_code varchar(32) NOT NULL,
	source varchar(100),
	ext_name varchar(20),
	original_name varchar(255),
	file_path varchar(500),
	record_status int NOT NULL DEFAULT 0,
	create_by varchar(50),
	create_at timestamp DEFAULT now(),
	update_by varchar(50),
	update_at timestamp
);

-- 消息，readed：1 已读，0 未读
CREATE TABLE sys_message (
	id bigserial PRIMARY KEY,
	to_org_id bigint,
	to_user_id bigint,
	from_org_name varchar(100),
	from_user_name varchar(50),
	msg text,
	action varchar(255),
	readed varchar(1) NOT NULL DEFAULT '0',
	record_status int NOT NULL DEFAULT 0,
	create_by varchar(50),
	create_at timestamp DEFAULT now(),
	update_by varchar(50),
	update_at timestamp
);

-- 标签／群组／分组
CREATE TABLE sys_tag (
	id bigserial PRIMARY KEY,
	code varchar(50) NOT NULL,
	name varchar(100) NOT NULL,
	share_flag int NOT NULL DEFAULT 0,
	owner_id bigint,
	org_id bigint,
	org_name varchar(100),
	org_path varchar(255),
	ext_int int,
	ext_str varchar(255),
	record_status int NOT NULL DEFAULT 0,
	create_by varchar(50),
	create_at timestamp DEFAULT now(),
	update_by varchar(50),
	update_at timestamp
);

-- 标签对象
CREATE TABLE sys_tag_obj (
	id bigserial PRIMARY KEY,
	tag_id bigint NOT NULL,
	obj_id bigint NOT NULL,
	record_status int NOT NULL DEFAULT 0,
	create_by varchar(50),
	create_at timestamp DEFAULT now(),
	update_by varchar(50),
	update_at timestamp
);

-- 应用版本
CREATE TABLE sys_version (
	id bigserial PRIMARY KEY,
	version varchar(20) NOT NULL,
	release_at date,
	release_note varchar(1000),
	record_status int NOT NULL DEFAULT 0,
	create_by varchar(50),
	create_at timestamp DEFAULT now(),
	update_by varchar(50),
	update_at timestamp
);

-- ---------------- 初始数据 ----------------
INSERT INTO sys_org (id, parent_id, path, name, code, show_order, readonly, create_by) VALUES
	(1, 0, '1', '根机构', 'root', 0, '1', 'sys');

-- 密码为 Shiro DefaultPasswordService 的散列：admin/admin123，sys/sys123
INSERT INTO sys_user (id, org_id, org_name, org_path, type, username, password, description, is_locked, create_by) VALUES
	(1, 1, '根机构', '1', 'ADMIN', 'admin', '$shiro1$SHA-256$500000$Ui8T2p6lgZ8K1QQL87Xgwg==$m/DLcwY1sA3qCwLPteECnzDfh3RjBuCpCM2bWU/dWPY=', '管理员', '0', 'sys'),
	(2, 1, '根机构', '1', 'ADMIN', 'sys', '$shiro1$SHA-256$500000$VsZnoU98Sf+B3AcS1OiF+Q==$ohDzAlZZiZ+SyVf9hRANEjmOZNaZndHdo4Anm+wfUgg=', '系统管理员', '0', 'sys');

INSERT INTO sys_role (id, name, description, create_by) VALUES
	(1, 'ROLE_ADMIN', '管理员', 'sys'),
	(2, 'ROLE_SYS', '系统管理员', 'sys'),
	(3, 'ROLE_TEACHER', '教职工', 'sys'),
	(4, 'ROLE_STUDENT', '学生', 'sys');

INSERT INTO sys_user_role (user_id, role_id) VALUES (1, 1), (2, 2);

INSERT INTO sys_resource (id, type, code, name, description, url, show_order, parent_id) VALUES
	(1, 'menu', 'menu:sys', '系统管理', '系统管理', NULL, 1, 0),
	(2, 'menu', 'sys:user', '用户管理', '管理用户', '/sys/user.do', 1, 1),
	(3, 'menu', 'sys:org', '组织机构', '管理组织机构', '/sys/org.do', 2, 1),
	(4, 'menu', 'sys:role', '角色管理', '管理角色及其权限', '/sys/role.do', 3, 1),
	(5, 'menu', 'sys:resource', '资源管理', '管理菜单、操作和外链资源', '/sys/resource.do', 4, 1),
	(6, 'menu', 'sys:dict', '字典管理', '管理数据字典', '/sys/dict.do', 5, 1),
	(7, 'menu', 'sys:dictType', '字典类型', '管理数据字典类型', '/sys/dicttype.do', 6, 1),
	(8, 'menu', 'sys:setting', '系统设定', '管理系统设定参数', '/sys/setting.do', 7, 1),
	(9, 'menu', 'sys:tag', '标签管理', '管理我的标签', '/sys/tag.do', 8, 1),
	(10, 'menu', 'sys:file', '文件管理', '查看上传的文件', '/sys/file.do', 9, 1),
	(11, 'menu', 'sys:optlog', '操作日志', '查看操作日志', '/sys/optlog.do', 10, 1),
	(12, 'menu', 'sys:version', '版本信息', '查看版本和运行信息', '/sys/version.do', 11, 1);

-- ROLE_ADMIN：除 sys:resource、sys:dictType 外的全部；ROLE_SYS：全部；教职工、学生：标签和版本
INSERT INTO sys_role_resource (role_id, resource_id)
	SELECT 1, id FROM sys_resource WHERE code NOT IN ('sys:resource', 'sys:dictType');
INSERT INTO sys_role_resource (role_id, resource_id)
	SELECT 2, id FROM sys_resource;
INSERT INTO sys_role_resource (role_id, resource_id)
	SELECT r.id, s.id FROM sys_role r, sys_resource s
	WHERE r.name IN ('ROLE_TEACHER', 'ROLE_STUDENT') AND s.code IN ('menu:sys', 'sys:tag', 'sys:version');

INSERT INTO sys_role_welcome (role_id, resource_id, welcome_path, welcome_name, welcome_description)
	SELECT r.id, s.id, s.url, s.name, s.description FROM sys_role r, sys_resource s
	WHERE (r.name = 'ROLE_ADMIN' AND s.code = 'sys:user')
		OR (r.name IN ('ROLE_SYS', 'ROLE_TEACHER', 'ROLE_STUDENT') AND s.code = 'sys:version');

INSERT INTO sys_setting (name, value, memo, readonly) VALUES
	('org_show_name', '组织机构', '组织机构的显示名称', '0'),
	('root_org_name', '根机构', '根机构（id为1）的名称，修改后同步更新机构及其用户', '0'),
	('org_has_code', 'false', '组织机构是否有编码（true/false）', '1'),
	('lock_users', 'admin,sys', '不能删除的用户名，逗号分隔', '2'),
	('lock_roles', 'ROLE_ADMIN,ROLE_SYS', '不能修改和删除的角色名，逗号分隔', '2'),
	('teacher_default_role_name', 'ROLE_TEACHER', '未注册的CAS教职工用户的默认角色', '1'),
	('student_default_role_name', 'ROLE_STUDENT', '未注册的CAS学生用户的默认角色', '1');

INSERT INTO sys_dict_type (code, name, memo, create_by) VALUES
	('sex', '性别', '性别', 'sys'),
	('yes_no', '是否', '是否', 'sys');

INSERT INTO sys_dict (dict_type_code, parent_id, key, value, value_pinyin, memo, show_order) VALUES
	('sex', 0, '01', '男', 'n', '', 1),
	('sex', 0, '02', '女', 'n', '', 2),
	('yes_no', 0, '01', '是', 's', '', 1),
	('yes_no', 0, '02', '否', 'f', '', 2);

INSERT INTO sys_version (version, release_at, release_note, create_by) VALUES
	('9.11.3', '2016-07-29', '去掉操作日志导出功能，修正用户锁定状态显示问题', 'sys');

DO $$
DECLARE t text;
BEGIN
	FOREACH t IN ARRAY ARRAY['sys_org', 'sys_user', 'sys_role', 'sys_resource'] LOOP
		EXECUTE format('SELECT setval(pg_get_serial_sequence(%L, ''id''), (SELECT max(id) FROM %I))', t, t);
	END LOOP;
END $$;
