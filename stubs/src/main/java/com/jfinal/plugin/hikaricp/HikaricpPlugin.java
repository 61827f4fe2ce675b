/* Stand-in for the maker's JFinal fork (2.2-java8-v6): HikariCP connection pool plugin, data source provider of ActiveRecordPlugin. */
package com.jfinal.plugin.hikaricp;

import javax.sql.DataSource;

import com.jfinal.kit.StrKit;
import com.jfinal.plugin.IPlugin;
import com.jfinal.plugin.activerecord.IDataSourceProvider;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

public class HikaricpPlugin implements IPlugin, IDataSourceProvider {

	private final String jdbcUrl;
	private final String username;
	private final String password;
	private final String driverClass;

	private int maximumPoolSize = 10;
	private boolean readOnly = false;
	private boolean autoCommit = true;
	private String connectionInitSql;
	private String connectionTestQuery;
	private String poolName;

	private HikariDataSource ds;

	public HikaricpPlugin(String jdbcUrl, String username, String password, String driverClass) {
		this.jdbcUrl = jdbcUrl;
		this.username = username;
		this.password = password;
		this.driverClass = driverClass;
	}

	@Override
	public boolean start() {
		if (ds != null) {
			return true;
		}
		HikariConfig config = new HikariConfig();
		config.setJdbcUrl(jdbcUrl);
		config.setUsername(username);
		config.setPassword(password);
		if (StrKit.notBlank(driverClass)) {
			config.setDriverClassName(driverClass);
		}
		config.setMaximumPoolSize(maximumPoolSize);
		config.setReadOnly(readOnly);
		config.setAutoCommit(autoCommit);
		if (StrKit.notBlank(connectionInitSql)) {
			config.setConnectionInitSql(connectionInitSql);
		}
		if (StrKit.notBlank(connectionTestQuery)) {
			config.setConnectionTestQuery(connectionTestQuery);
		}
		if (StrKit.notBlank(poolName)) {
			config.setPoolName(poolName);
		}
		ds = new HikariDataSource(config);
		return true;
	}

	@Override
	public boolean stop() {
		if (ds != null) {
			ds.close();
			ds = null;
		}
		return true;
	}

	@Override
	public DataSource getDataSource() {
		return ds;
	}

	public HikaricpPlugin setMaximumPoolSize(int maximumPoolSize) {
		this.maximumPoolSize = maximumPoolSize;
		return this;
	}

	public HikaricpPlugin setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		return this;
	}

	public HikaricpPlugin setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
		return this;
	}

	public HikaricpPlugin setConnectionInitSql(String connectionInitSql) {
		this.connectionInitSql = connectionInitSql;
		return this;
	}

	public HikaricpPlugin setConnectionTestQuery(String connectionTestQuery) {
		this.connectionTestQuery = connectionTestQuery;
		return this;
	}

	public HikaricpPlugin setPoolName(String poolName) {
		this.poolName = poolName;
		return this;
	}
}
