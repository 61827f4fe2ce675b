/*
 * Bootstraps the JFinal web application from app.properties and database.properties. The
 * constructor picks the packages to scan and the dev or production mode, and the framework then
 * calls the config methods. configRoute stores the Routes that configPlugin later hands to Shiro.
 * configPlugin builds one connection pool and one ActiveRecordPlugin per configured data source,
 * then maps every class annotated with Table onto the matching ActiveRecordPlugin by config name.
 * It also registers optional plugins by feature flag, skipping those whose jars are missing, while
 * interceptors, handlers and the Beetl template engine with its extra functions are wired
 * separately.
 */
package com.calleto.web.core;

import com.jfinal.config.Constants;
import com.jfinal.config.Handlers;
import com.jfinal.config.Interceptors;
import com.jfinal.config.JFinalConfig;
import com.jfinal.config.Plugins;
import com.jfinal.config.Routes;
import com.jfinal.core.Controller;
import com.jfinal.ext.handler.ContextPathHandler;
import com.jfinal.ext.plugin.shiro.ShiroInterceptor;
import com.jfinal.ext.plugin.shiro.ShiroPlugin;
import com.jfinal.kit.PathKit;
import com.jfinal.kit.Prop;
import com.jfinal.kit.PropKit;
import com.jfinal.kit.StrKit;
import com.jfinal.log.Log;
import com.jfinal.plugin.IPlugin;
import com.jfinal.plugin.activerecord.ActiveRecordPlugin;
import com.jfinal.plugin.activerecord.CaseInsensitiveContainerFactory;
import com.jfinal.plugin.activerecord.IDataSourceProvider;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.activerecord.dialect.AnsiSqlDialect;
import com.jfinal.plugin.activerecord.dialect.MysqlDialect;
import com.jfinal.plugin.activerecord.dialect.OracleDialect;
import com.jfinal.plugin.activerecord.dialect.PostgreSqlDialect;
import com.jfinal.plugin.activerecord.dialect.SqlServerDialect;
import com.jfinal.plugin.druid.DruidPlugin;
import com.jfinal.plugin.druid.DruidStatViewHandler;
import com.jfinal.plugin.ehcache.EhCachePlugin;
import com.jfinal.plugin.hikaricp.HikaricpPlugin;
import com.jfinal.plugin.scheduler.SchedulerPlugin;
import com.jfinal.plugin.sqlbuilder.cache.MultiEhCache;
import com.jfinal.plugin.zbus.ZbusPlugin;
import com.calleto.core.annotation.MappingTo;
import com.calleto.core.annotation.Plugin;
import com.calleto.core.annotation.Table;
import com.calleto.core.exception.AppException;
import com.calleto.core.exception.InitSystemException;
import com.calleto.core.kit.DevKit;
import com.calleto.core.kit.ResourceKit;
import com.calleto.core.license.LicenseManager;
import com.calleto.core.mail.MailPlugin;
import com.calleto.core.mapdb.MapdbPlugin;
import com.calleto.core.timeoutmanager.TimeoutManager;
import com.calleto.web.core.beetl.BarCode128Function;
import com.calleto.web.core.beetl.BarCodeQrFunction;
import com.calleto.web.core.beetl.Slf4jErrorHandler;
import com.calleto.web.core.beetl.VariantsInterceptor;
import com.calleto.web.core.druid.RoleBaseDruidStatViewAuth;
import com.calleto.web.core.handler.ActionExtNameHandler;
import com.calleto.web.core.shiro.ShiroExt;
import com.calleto.web.core.urlrewriter.UrlRewriterPlugin;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.beetl.core.resource.AllowAllMatcher;
import org.beetl.core.resource.ClasspathResourceLoader;
import org.beetl.core.resource.CompositeResourceLoader;
import org.beetl.core.resource.StartsWithMatcher;
import org.beetl.core.resource.WebAppResourceLoader;
import org.beetl.ext.jfinal.BeetlRenderFactory;
import org.reflections.Reflections;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.scanners.TypeAnnotationsScanner;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;

/**
 * Framework Config
 */
public class WebAppConfig extends JFinalConfig {

    /** 默认扫描包，请勿修改 **/
    private static final String DEFAULT_ROOT_PACKAGE = "com.calleto";

    /** 运行模式的配置键 **/
    private static final String KEY_RUN_MODE = "app.runMode";

    /** 默认连接池初始化大小=8 **/
    private final static int DEFAULT_DB_INITIAL_SIZE = 8;

    /** 默认连接池最小空闲值 **/
    private static final int DEFAULT_DB_MIN_IDLE_SIZE = 4;

    /** 默认连接池最大活跃值 **/
    private static final int DEFAULT_DB_MAX_ACTIVE_SIZE = 32;

    /** 默认为false，即生产模式 **/
    private boolean devMode = false;

    private static final Log LOG = Log.getLog("wb");

    /**
     * Loaded while fields are initialised, so it is already available when the constructor body
     * reads scanRootPackage and app.runMode.
     */
    private final Prop app = PropKit.use("app.properties");

    private Routes routes;

    /**
     * Model class name to table name, filled by addOneArp.
     */
    private Map<String, String> modelsMap = new HashMap<>();

    /**
     * Controller class name to route path; configRoute skips any class already present here.
     */
    private Map<String, String> controllersMap = new HashMap<>();

    /**
     * Comma-separated package list; it always includes the default root package once the
     * constructor has run.
     */
    private final String scanRootPackage;

    private Reflections reflections;

    public WebAppConfig() {
        // The check is a substring test. "org.demo" becomes "org.demo,com.calleto", while
        // "com.calleto.shop" already contains the root and is kept as is.
        String tempScanPackage = app.get("scanRootPackage", DEFAULT_ROOT_PACKAGE);

        if (!tempScanPackage.contains(DEFAULT_ROOT_PACKAGE)) {
            tempScanPackage = tempScanPackage + "," + DEFAULT_ROOT_PACKAGE;
        }
        this.scanRootPackage = tempScanPackage;

        LOG.info("scanPackage=" + scanRootPackage);

        // Collects class URLs from the root package and from the jars holding the Table, Plugin
        // and MappingTo annotations, then filters them to the scanned packages. Subtype and
        // type-annotation scanners are what getTypesAnnotatedWith needs in configRoute,
        // autoScanAnnotationPlugins and autoMappingArp.
        reflections = new Reflections(
                new ConfigurationBuilder().addUrls(ClasspathHelper.forPackage(DEFAULT_ROOT_PACKAGE))
                        .addUrls(ClasspathHelper.forClass(Table.class)).addUrls(ClasspathHelper.forClass(Plugin.class))
                        .addUrls(ClasspathHelper.forClass(MappingTo.class)).forPackages(scanRootPackage.split(","))
                        .setScanners(new SubTypesScanner(), new TypeAnnotationsScanner()).useParallelExecutor());

        // A non-blank JVM property wins over app.properties; Boolean.parseBoolean turns any value
        // other than a case-insensitive "true" into production mode.
        String sysAppDevMode = System.getProperty("app.devMode");

        if (StrKit.notBlank(sysAppDevMode)) {
            this.devMode = Boolean.parseBoolean(sysAppDevMode);
        } else {
            // Only consulted when the system property is absent or blank; the default "auto" is
            // passed to DevKit unchanged.
            String appRunMode = app.get(KEY_RUN_MODE, "auto");
            this.devMode = DevKit.checkIsDevMode(appRunMode);
        }
    }

    /**
     * 配置常量，已经内置开发/生产模式的切换
     */
    @Override
    public void configConstant(Constants me) {

        me.setDevMode(devMode);

        me.setError404View("/templates/errors/404.html");
        me.setError500View("/templates/errors/500.html");

        CompositeResourceLoader crl = new CompositeResourceLoader();

        // Web-side templates are read from WEB-INF under the web root, so they are not served
        // directly as static files.
        String rootPath = PathKit.getWebRootPath() + File.separator + "WEB-INF";

        WebAppResourceLoader warl = new WebAppResourceLoader(rootPath);
        warl.setAutoCheck(true);
        warl.setCharset("UTF-8");

        ClasspathResourceLoader cprl = new ClasspathResourceLoader();
        cprl.setAutoCheck(true);
        cprl.setCharset("UTF-8");

        // The composite loader tries its matchers in the order added. Paths under /cn and /com
        // come from the classpath, /templates from WEB-INF, and the AllowAllMatcher catches every
        // other path with the classpath loader.
        crl.addResourceLoader(new StartsWithMatcher("/cn").withPrefix(), cprl);

        crl.addResourceLoader(new StartsWithMatcher("/com").withPrefix(), cprl);

        crl.addResourceLoader(new StartsWithMatcher("/templates").withPrefix(), warl);

        crl.addResourceLoader(new AllowAllMatcher(), cprl);

        BeetlRenderFactory beetlFactory = new BeetlRenderFactory(crl);

        me.setMainRenderFactory(beetlFactory);

        // 最大上传128MB
        me.setMaxPostSize(1024 * 1024 * 128);

        // 设置beetl的错误处理handler
        BeetlRenderFactory.groupTemplate.setErrorHandler(new Slf4jErrorHandler());

        // Templates call these as shiro.xxx, QR(...) and Code128(...); they must be registered on
        // the shared groupTemplate after the render factory above has been created.
        BeetlRenderFactory.groupTemplate.registerFunctionPackage("shiro", new ShiroExt());

        BeetlRenderFactory.groupTemplate.registerFunction("QR", new BarCodeQrFunction());

        BeetlRenderFactory.groupTemplate.registerFunction("Code128", new BarCode128Function());
    }

    /**
     * 自动扫描所有的Controller
     */
    @Override
    public void configRoute(Routes me) {

        // Kept for configShiroPlugin, which runs later during configPlugin and needs the finished
        // route table.
        this.routes = me;

        Set<Class<?>> controllerClasses = reflections.getTypesAnnotatedWith(MappingTo.class);

        for (Class<?> cc : controllerClasses) {
            MappingTo ck = cc.getAnnotation(MappingTo.class);

            // Avoids registering a controller twice when its class name is already recorded.
            boolean isAdded = controllersMap.containsKey(cc.getName());

            if (isAdded) {
                LOG.warn(cc.getName() + "，已经添加了，不再自动通过注解添加");
                continue;
            }
            // A MappingTo class that is not a Controller stops startup with AppException instead
            // of being skipped.
            if (!Controller.class.isAssignableFrom(cc)) {
                String logMsg = cc.getName() + " 必须实现Controller接口";
                LOG.error(logMsg);
                throw new AppException(logMsg);
            }

            // The annotation value is the route path, e.g. a class annotated with "/user" answers
            // requests under /user.
            me.add(ck.value(), cc.asSubclass(Controller.class));
            controllersMap.put(cc.getName(), ck.value());
            LOG.info("routes.add(\"" + ck.value() + "\"," + cc.getSimpleName() + ".class);");
        }

    }

    /**
     * Registers plugins in a fixed order, and some failures are fatal. A failing ehcache.xml read,
     * a missing database.properties, a data source error or an auto-scanned plugin error abort
     * startup. MapDb, Shiro, zbus, TimeoutManager, mail and scheduler problems are only logged and
     * that feature is left out.
     */
    @Override
    public void configPlugin(Plugins me) {

        /** 1. 添加并立刻启动简单变量持久化插件 **/
        boolean mapdbEnable = app.getBoolean("mapdb.enable", false);

        // MapDb is started here rather than with the other plugins, so it is usable by the rest of
        // configuration; a failure is logged and the plugin is not added.
        if (mapdbEnable) {
            try {
                MapdbPlugin mp = new MapdbPlugin();
                mp.start();
                me.add(mp);
                LOG.info("添加并立刻启动简单变量持久化插件MapDb");
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }

        /** 2. 添加ehcache插件 **/
        configEhCachePlugin(me);

        /** 3. 许可证校验 **/
        LicenseManager.licenseCheck();

        /** 3. 数据库连接插件 **/
        if (ResourceKit.resourceExists("classpath:database.properties")) {
            // Data sources and their model mappings must exist before the plugins below, which are
            // only configured when the file is found.
            try {
                Prop db = PropKit.use("database.properties");
                configMultiDbPlugin(me, db);
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                throw new InitSystemException(e.getMessage(), e);
            }

            /** 4. ShiroPlugin认证授权插件 **/
            try {
                // Shiro depends on the routes captured in configRoute.
                configShiroPlugin(me);
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }

            /** 5. zbus插件 **/
            boolean zbusEnable = app.getBoolean("zbus.enable", false);

            if (zbusEnable) {
                try {
                    configZbusPlugin(me);
                    LOG.info("添加zbus插件");
                } catch (Exception e) {
                    LOG.error(e.getMessage(), e);
                }
            }

            /** 6. 自行实现的定时器插件 **/
            boolean timeoutManagerEnable = app.getBoolean("timeoutManager.enable", false);

            if (timeoutManagerEnable) {
                try {
                    // Pool size defaults to 8 threads when timeoutManager.poolSize is absent.
                    int poolSize = app.getInt("timeoutManager.poolSize", 8);
                    TimeoutManager tm = new TimeoutManager(poolSize);
                    me.add(tm);
                    LOG.info("添加TimeoutManager插件");
                } catch (Exception e) {
                    LOG.error(e.getMessage(), e);
                }
            }
            /** 7. Email插件 **/
            boolean mailEnable = app.getBoolean("mail.enable", false);
            if (mailEnable) {
                try {
                    // These lookups throw ClassNotFoundException when the mail jars are absent.
                    // Any exception in this block, including one from the setters, ends in the
                    // same warning and no mail plugin.
                    Class.forName("javax.mail.Address");
                    Class.forName("org.apache.commons.mail.SimpleEmail");
                    MailPlugin mail = new MailPlugin();
                    mail.setCharset(app.get("mail.charset", "utf-8"));
                    mail.setFromAddress(app.get("mail.from.address"));
                    mail.setFromName(app.get("mail.from.name"));
                    mail.setHostname(app.get("mail.smtp.hostname"));
                    mail.setPassword(app.get("mail.smtp.password"));
                    mail.setUsername(app.get("mail.smtp.username"));
                    me.add(mail);
                } catch (Exception e) {
                    LOG.warn("未发现mail-1.4.7.jar或者commons-email-1.4.jar，跳过Email插件");
                }
            }

            /** 8. URL重写插件 **/
            boolean urlRewriterEnable = app.getBoolean("urlRewriter.enable", false);

            if (urlRewriterEnable) {
                // Receives the same scan package list as the Reflections scan.
                UrlRewriterPlugin urPlugin = new UrlRewriterPlugin(this.scanRootPackage);
                me.add(urPlugin);
            }

            /** 9. 自动扫描的IPlugin **/
            try {
                // Errors here are rethrown after logging, so a faulty annotated plugin stops
                // startup.
                autoScanAnnotationPlugins(me);
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                throw e;
            }

            /** 10. cron4j的定时任务调度插件 **/
            try {
                configSchedulerPlugin(me);
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        } else {
            throw new RuntimeException("未找到database.properties文件，无法启动数据库，请添加该文件");
        }
    }

    /**
     * Instantiates every class annotated with Plugin through its no-argument constructor and adds
     * it. The annotation's order is only logged and does not change the position; plugins are
     * added in the iteration order of the scanned set.
     */
    private void autoScanAnnotationPlugins(Plugins me) {
        /* 注解了Plugin的插件 */
        Set<Class<?>> pluginClasses = reflections.getTypesAnnotatedWith(Plugin.class);

        for (Class<?> pc : pluginClasses) {
            // A Plugin-annotated class that is not an IPlugin aborts startup.
            if (!IPlugin.class.isAssignableFrom(pc)) {
                throw new AppException(pc.getName() + " 必须实现IPlugin接口");
            }

            Plugin annPlugin = pc.getAnnotation(Plugin.class);

            Integer order = annPlugin.order();
            String name = annPlugin.value();

            /*
             * 此处的name、order仅用于日志输出
             */
            try {
                IPlugin plugin = (IPlugin) pc.newInstance();

                me.add(plugin);

                LOG.info("通过注解自动加载插件(name = " + name + ", order = " + order + ", class = " + pc.getName() + " )");
            } catch (Exception e) {
                throw new AppException(e.getMessage(), e);
            }
        }

    }

    private void configSchedulerPlugin(Plugins me) {
        try {
            // Both jars must be on the classpath; if either is missing the scheduler is skipped
            // with a warning.
            Class.forName("com.jfinal.plugin.scheduler.SchedulerPlugin");
            Class.forName("it.sauronsoftware.cron4j.Scheduler");
        } catch (Exception e) {
            LOG.warn("未发现cron4j或者jfinal-scheduler插件的jar包，跳过启动定时器插件");
            return;
        }

        // Uses 10 scheduler threads, scans the configured packages for annotated jobs and also
        // reads jobs from job.properties.
        SchedulerPlugin schedulerPlugin = SchedulerPlugin.builder().scheduledThreadPoolSize(10)
                .enableAnnotationScan(scanRootPackage).enableConfigFile("job.properties").build();
        me.add(schedulerPlugin);
    }

    private void configZbusPlugin(Plugins me) {
        try {
            // Same presence check as the scheduler: missing zbus jars skip the plugin instead of
            // failing.
            Class.forName("com.jfinal.plugin.zbus.ZbusPlugin");
            Class.forName("org.zbus.broker.Broker");
        } catch (Exception e) {
            LOG.warn("未发现zbus或者jfinal-zbus插件的jar包，跳过启动zbus插件");
            return;
        }

        // The broker address comes from zbus.brokerAddress, with a local default when it is unset.
        String brokerAddress = app.get("zbus.brokerAddress", "127.0.0.1:15555");
        ZbusPlugin zbusPlugin = new ZbusPlugin(brokerAddress, this.scanRootPackage);
        me.add(zbusPlugin);
    }

    private void configEhCachePlugin(Plugins me) {
        try {
            // Without the ehcache jar the cache plugin is skipped, but when the jar is present a
            // missing ehcache.xml is fatal.
            Class.forName("net.sf.ehcache.Cache");
        } catch (Exception e) {
            LOG.warn("未发现ehcache的jar包，跳过启动ehcache插件");
            return;
        }

        try {
            me.add(new EhCachePlugin(ResourceKit.getInputStreamForResroucePath("classpath:ehcache.xml")));

            LOG.info("添加EhCachePlugin插件");
            return;
        } catch (IOException e) {
            LOG.error("can not found(classpath:ehcache.xml)");
            throw new InitSystemException(e.getMessage());
        }
    }

    private void configShiroPlugin(Plugins me) {
        // Login and unauthorized requests both go to /login.do, and the ".do" extension matches
        // the ActionExtNameHandler added in configHandler.
        ShiroPlugin shiroPlugin = new ShiroPlugin(routes);
        shiroPlugin.setLoginUrl("/login.do");
        shiroPlugin.setSuccessUrl("/index.do");
        shiroPlugin.setUnauthorizedUrl("/login.do");
        shiroPlugin.setExtName(".do");

        me.add(shiroPlugin);
        LOG.info("添加ShiroPlugin插件");
    }

    private void configMultiDbPlugin(Plugins me, Prop db) {
        // dataSource.configList names the data sources, e.g. "main,report" gives the property
        // prefixes "main." and "report.". With no list, only "main" is configured.
        String configList = db.get("dataSource.configList", "main");
        String poolType = db.get("dataSource.poolType", "Druid");
        String[] configArray = configList.split(",");

        Map<String, ActiveRecordPlugin> arpMap = new HashMap<>();

        for (String config : configArray) {
            IDataSourceProvider ds = configOneDbPlugin(me, db, config, poolType);

            ActiveRecordPlugin arp = configActiveRecordPlugin(me, ds, db, config);

            // Keyed by the ActiveRecordPlugin config name, which is "main" for any data source
            // flagged isMain. If two entries end up with the same key, the later one replaces the
            // earlier in the map.
            arpMap.put(arp.getConfigName(), arp);
        }

        // Model mapping runs only after every data source is in arpMap, because each Table
        // annotation is looked up there by config name.
        autoMappingArp(arpMap);
    }

    private IDataSourceProvider configOneDbPlugin(Plugins me, Prop db, String config, String poolType) {
        // The comparison ignores case, and any other value, including an empty or misspelled one,
        // selects HikariCP.
        if ("Druid".equalsIgnoreCase(poolType)) {
            return configOneDruidPlugin(me, db, config, poolType);
        } else {
            return configOneHikaricpPlugin(me, db, config, poolType);
        }
    }

    private IDataSourceProvider configOneHikaricpPlugin(Plugins me, Prop db, String config, String poolType) {
        String prefix = config + ".";

        HikaricpPlugin hikaricp = new HikaricpPlugin(db.get(prefix + "dataSource.url"),
                db.get(prefix + "dataSource.username"), db.get(prefix + "dataSource.password"),
                db.get(prefix + "dataSource.driverClass"));

        // Only maxActive sizes the HikariCP pool; initialSize and minIdle are read only for Druid.
        hikaricp.setMaximumPoolSize(db.getInt(prefix + "dataSource.maxActive", DEFAULT_DB_MAX_ACTIVE_SIZE));

        hikaricp.setReadOnly(db.getBoolean(prefix + "dataSource.readOnly", Boolean.FALSE));

        hikaricp.setAutoCommit(db.getBoolean(prefix + "dataSource.autoCommit", Boolean.TRUE));
        hikaricp.setConnectionInitSql(db.get(prefix + "dataSource.connectionInitSql", null));
        hikaricp.setConnectionTestQuery(db.get(prefix + "dataSource.connectionTestQuery", null));

        boolean isMain = db.getBoolean(prefix + "dataSource.isMain", Boolean.FALSE);

        // A non-"main" source flagged as main keeps its own name with a "[main]" suffix, e.g.
        // "report[main]", while its ActiveRecordPlugin is registered as "main".
        if (isMain && !config.equals("main")) {
            hikaricp.setPoolName(config + "[main]");
            LOG.info("添加HikaricpPlugin插件(config=" + config + "[main])");
        } else {
            hikaricp.setPoolName(config);
            LOG.info("添加HikaricpPlugin插件(config=" + config + ")");
        }

        me.add(hikaricp);

        return hikaricp;
    }

    private IDataSourceProvider configOneDruidPlugin(Plugins me, Prop db, String config, String poolType) {
        String prefix = config + ".";

        DruidPlugin druid = new DruidPlugin(db.get(prefix + "dataSource.url"), db.get(prefix + "dataSource.username"),
                db.get(prefix + "dataSource.password"), db.get(prefix + "dataSource.driverClass"));

        // Unset sizes fall back to the class defaults: 8 initial, 4 minimum idle and 32 maximum
        // active connections.
        druid.setInitialSize(db.getInt(prefix + "dataSource.initialSize", DEFAULT_DB_INITIAL_SIZE));

        druid.setMaxActive(db.getInt(prefix + "dataSource.maxActive", DEFAULT_DB_MAX_ACTIVE_SIZE));

        druid.setMinIdle(db.getInt(prefix + "dataSource.minIdle", DEFAULT_DB_MIN_IDLE_SIZE));

        String filters = db.get(prefix + "dataSource.filters");

        // Filters are applied only when the property is non-blank.
        if (StrKit.notBlank(filters)) {
            druid.setFilters(filters);
        }

        boolean isMain = db.getBoolean(prefix + "dataSource.isMain", Boolean.FALSE);

        // Same naming rule as the HikariCP pool: a flagged non-"main" source is shown as
        // "name[main]".
        if (isMain && !config.equals("main")) {
            druid.setName(config + "[main]");
            LOG.info("添加DruidPlugin插件(config=" + config + "[main])");
        } else {
            druid.setName(config);
            LOG.info("添加DruidPlugin插件(config=" + config + ")");
        }

        me.add(druid);

        return druid;
    }

    private void configDialect(ActiveRecordPlugin arp, String dbType) {

        // Matching ignores case, so "MySQL" selects MysqlDialect and "pgsql" is an alias for
        // PostgreSQL. Any unlisted type falls back to AnsiSqlDialect.
        switch (dbType.toLowerCase()) {
        case "oracle":
            arp.setDialect(new OracleDialect());
            break;
        case "postgresql":
        case "pgsql":
            arp.setDialect(new PostgreSqlDialect());
            break;
        case "sqlserver":
            arp.setDialect(new SqlServerDialect());
            break;
        case "mysql":
            arp.setDialect(new MysqlDialect());
            break;
        default:
            arp.setDialect(new AnsiSqlDialect());
            break;
        }
    }

    private ActiveRecordPlugin configActiveRecordPlugin(Plugins me, IDataSourceProvider ds, Prop db, String config) {

        String prefix = config + ".";

        boolean isMain = db.getBoolean(prefix + "dataSource.isMain", Boolean.FALSE);

        String arConfig = config;

        // A flagged data source takes the config name "main", which is where Table annotations
        // with configName "main" are mapped.
        if (isMain) {
            arConfig = "main";
        }

        ActiveRecordPlugin arp = new ActiveRecordPlugin(arConfig, ds);
        arp.setShowSql(this.devMode);
        // With the flag true, record column names are handled case-insensitively and stored in
        // lower case.
        arp.setContainerFactory(new CaseInsensitiveContainerFactory(true));

        // When dbType is not set the PostgreSQL dialect is used.
        String dbType = db.get(prefix + "dataSource.dbType", "postgresql");

        // Transactions opened through this plugin run at REPEATABLE READ isolation.
        arp.setTransactionLevel(Connection.TRANSACTION_REPEATABLE_READ);

        configDialect(arp, dbType);

        // 多实例缓存
        arp.setCache(new MultiEhCache());

        me.add(arp);

        // The names differ only when a non-"main" source was promoted to "main".
        if (config.equals(arConfig)) {
            LOG.info("添加ActiveRecordPlugin插件(config=" + config + ")");
        } else {
            LOG.info("添加ActiveRecordPlugin插件(config=" + config + "[main])");
        }

        return arp;
    }

    @Override
    public void afterJFinalStart() {

    }

    /**
     * 全局拦截器
     */
    @Override
    public void configInterceptor(Interceptors me) {
        // The optional VariantsInterceptor is added before ShiroInterceptor, so it runs first;
        // ShiroInterceptor is added unconditionally.
        boolean supportVariants = app.getBoolean("app.supportVariants", false);

        if (supportVariants) {
            me.add(new VariantsInterceptor());
            LOG.info("添加VariantsInterceptor拦截器");
        }

        me.add(new ShiroInterceptor());
        LOG.info("添加ShiroInterceptor拦截器");
    }

    /**
     * 全局处理器
     */
    @Override
    public void configHandler(Handlers me) {
        // Reads database.properties again, with the same pool-type key used in configPlugin; the
        // stats view is registered only for Druid pools.
        Prop db = PropKit.use("database.properties");

        String poolType = db.get("dataSource.poolType", "druid");

        if ("druid".equalsIgnoreCase(poolType)) {
            // Requests under /druid are checked by RoleBaseDruidStatViewAuth before the Druid
            // statistics pages are shown.
            DruidStatViewHandler dvh = new DruidStatViewHandler("/druid", new RoleBaseDruidStatViewAuth());
            me.add(dvh);
            LOG.info("添加druidstat处理器，参数值为：/druid");
        }

        // context path handler
        ContextPathHandler path = new ContextPathHandler("base");
        // Handlers are chained in the order added, so the Druid view and context-path setup come
        // before the extension handler.
        me.add(path);
        LOG.info("添加上下文自动设定处理器，参数值为：base");

        // ext name handler
        ActionExtNameHandler extName = new ActionExtNameHandler(".do");
        LOG.info("添加后缀名转换处理器，参数值为：.do");
        me.add(extName);
    }

    @Override
    public void beforeJFinalStop() {

    }

    /**
     * 同时扫描多个包，多个包用","分割 map(Table) == model
     * 
     * @param arpMap
     */
    private void autoMappingArp(Map<String, ActiveRecordPlugin> arpMap) {

        // Each class annotated with Table is mapped; one bad class raises AppException and stops
        // startup.
        Set<Class<?>> modelClasses = reflections.getTypesAnnotatedWith(Table.class);

        for (Class<?> mc : modelClasses) {
            addOneArp(arpMap, mc);
        }
    }

    @SuppressWarnings("unchecked")
    private void addOneArp(Map<String, ActiveRecordPlugin> arpMap, Class<?> mc) {
        Table table = mc.getAnnotation(Table.class);

        // Checked before the cast below, so the unchecked cast only ever sees Model subclasses.
        if (!Model.class.isAssignableFrom(mc)) {
            throw new AppException(mc.getName() + " 必须实现Model基类");
        }

        String configName = table.configName();

        // A null result means the annotation's configName matches no entry in
        // dataSource.configList; a main-flagged source is found under "main".
        ActiveRecordPlugin arp = arpMap.get(configName);

        if (arp != null) {
            arp.addMapping(table.value(), table.id(), (Class<? extends Model<?>>) mc);
            modelsMap.put(mc.getName(), table.value());
            LOG.info("arp.addMapping(\"" + table.value() + "\"," + mc.getSimpleName() + ".class);[config=" + configName
                    + "]");
            return;
        }

        // Reached only when no data source matches the configName, so startup fails instead of
        // leaving the model unmapped.
        throw new AppException(configName + " 没有对应的数据源，请检查" + mc.getName() + "的配置信息或database.properties");
    }

}
