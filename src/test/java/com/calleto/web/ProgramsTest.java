/*
 * Runs command-line entry points as separate JVMs on this test's class path and checks what they
 * leave behind: launcher log lines, generated and then compiled sources, and a barcode image
 * decoded with ZXing. RandomKit runs in-process while System.out is captured. Each test works in a
 * folder from the TemporaryFolder rule.
 */
package com.calleto.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calleto.web.core.kit.RandomKit;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.jfinal.kit.Prop;
import com.jfinal.kit.PropKit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 命令行程序：WebAppLauncher、CgMain、BarCode、RandomKit */
public class ProgramsTest {

	/** 在dir下以测试类路径运行main类，输出写入log */
	private static Process java(File dir, File log, String main, String... args) throws Exception {
		// Uses the java binary of the running JVM and this JVM's class path, so the child process
		// sees the same classes and resources.
		List<String> cmd = new ArrayList<>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(main);
		for (String a : args) {
			cmd.add(a);
		}
		// The child's working directory is dir, so any relative output files land there. stderr is
		// merged into the log file.
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
	}

	/**
	 * The rule gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void launcherPrintsBannerAndStopsAtLicenceCheck() throws Exception {
		int port;
		// Binding port 0 and closing the socket yields a free port, although another process could
		// take it before the launcher binds it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File log = tmp.newFile();
		Process p = java(new File("").getAbsoluteFile(), log, "com.calleto.web.core.WebAppLauncher", "-port", "" + port, "-runMode", "pro");
		try {
			String s = "";
			// Rereads the whole log every 200 ms until InitSystemException appears or 90 seconds
			// pass. The assertions below then report the log text.
			for (long end = System.currentTimeMillis() + 90000; !s.contains("InitSystemException") && System.currentTimeMillis() < end;) {
				Thread.sleep(200);
				s = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
			}
			assertTrue(s, s.contains("Web框架版本:9.11.3"));
			assertTrue(s.contains("运行模式:生产模式"));
			assertTrue(s.contains("运行端口：" + port));
			assertTrue(s, s.contains("许可证校验失败") && s.contains("InitSystemException"));
		} finally {
			// The launcher may not exit by itself, so it is killed and awaited for up to ten
			// seconds.
			p.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		}
	}

	@Test
	public void cgMainGeneratesCompilableSourcesForNonSysTables() throws Exception {
		Prop db = PropKit.use("database.properties");
		// "cg_demo_" is eight characters, so substring(8) is the nanoTime digits; for example,
		// cg_demo_123 gives the class name CgDemo123.
		String table = "cg_demo_" + System.nanoTime(), cls = "CgDemo" + table.substring(8);
		File dir = tmp.newFolder();
		try (Connection conn = DriverManager.getConnection(db.get("main.dataSource.url"), db.get("main.dataSource.username"),
				db.get("main.dataSource.password"))) {
			// Created in the sys schema with an id, three data columns and the record_status and
			// create/update audit columns.
			conn.createStatement().execute("CREATE TABLE sys." + table + " (id bigserial PRIMARY KEY, name varchar(50), age int,"
					+ " born timestamp, record_status int DEFAULT 0, create_by varchar(50), create_at timestamp,"
					+ " update_by varchar(50), update_at timestamp)");
			try {
				Process p = java(dir, new File(dir, "cg.log"), "com.calleto.web.core.CgMain");
				// CgMain must exit with status 0 within two minutes, while the table still exists.
				assertTrue(p.waitFor(120, TimeUnit.SECONDS));
				assertEquals(0, p.exitValue());
			} finally {
				// The drop sits in finally, so a failed generator run does not leave the table
				// behind.
				conn.createStatement().execute("DROP TABLE IF EXISTS sys." + table);
			}
		}
		// The package folder is the table name without underscores, for example cgdemo123.
		String pkg = "src/main/java/com/calleto/web/dict/" + table.replace("_", "") + "/";
		List<String> args = new ArrayList<>();
		for (String f : new String[] { cls + "Base", cls, cls + "Controller" }) {
			args.add(new File(dir, pkg + f + ".java").getPath());
		}
		// replace turns src/main/java into src/main/resources; no other part of the path contains
		// "java".
		assertTrue(new File(dir, pkg.replace("java", "resources") + "tpl/index.btl").isFile());
		// sys_*表被跳过
		assertTrue(!new File(dir, "src/main/java/com/calleto/web/dict/sysuser").exists());
		// javac targets release 8 with annotation processing off, uses the test class path and
		// writes classes into dir. run returns 0 on success.
		String[] opts = { "--release", "8", "-proc:none", "-cp", System.getProperty("java.class.path"), "-d", dir.getPath() };
		args.addAll(0, Arrays.asList(opts));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
		assertTrue(new File(dir, "com/calleto/web/dict/" + table.replace("_", "") + "/" + cls + "Controller.class").isFile());
	}

	@Test
	public void barCodeWritesCode128Png() throws Exception {
		File dir = tmp.newFolder();
		// waitFor returns false on timeout, which fails the assertion; the program writes out.png
		// in its working directory.
		assertTrue(java(dir, new File(dir, "bc.log"), "com.calleto.web.core.barcode.BarCode").waitFor(60, TimeUnit.SECONDS));
		BufferedImage img = ImageIO.read(new File(dir, "out.png"));
		// 加白边后用zxing识读
		BufferedImage padded = new BufferedImage(img.getWidth() + 80, img.getHeight() + 80, BufferedImage.TYPE_INT_RGB);
		Graphics g = padded.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, padded.getWidth(), padded.getHeight());
		g.drawImage(img, 40, 40, null);
		Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(padded))));
		assertEquals("CODE_128", r.getBarcodeFormat().name());
		// The decoded barcode must be CODE_128 and must carry exactly this text.
		assertEquals("s2016001235", r.getText());
	}

	@Test
	public void randomKitPrintsEightCharacterCode() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output is captured as UTF-8, and the original stream is restored in finally even if main
		// throws.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			RandomKit.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// After trimming, the output must be exactly eight characters from the listed digits and
		// letters.
		assertTrue(buf.toString("UTF-8"), buf.toString("UTF-8").trim().matches("[3-9abdefghjmnqrtyABDEFGHJMNQRTY]{8}"));
	}
}
