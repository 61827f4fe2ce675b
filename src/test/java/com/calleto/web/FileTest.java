/*
 * Tests file upload, download with renaming, detail and listing through the admin client, plus
 * image upload for the nicedit editor. Real files are written under WebRoot and deleted in finally
 * blocks. Download uses a raw HttpURLConnection that reuses the client's session cookie, read by
 * reflection, because the test needs the Content-Disposition header and the raw body.
 */
package com.calleto.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/** 文件：上传、下载（改名）、列表、详情；nicedit图片上传 */
public class FileTest extends WebTestBase {

	/**
	 * A relative path, so the tests must run with the project folder as the working directory.
	 */
	private static final File WEB_ROOT = new File("WebRoot");

	/** 以c的会话下载，返回Content-Disposition（按UTF-8解读）与内容 */
	private static String[] download(Client c, String path) throws Exception {
		Field f = Client.class.getDeclaredField("cookie");
		f.setAccessible(true);
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		conn.setRequestProperty("Cookie", (String) f.get(c));
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;) {
				buf.write(b);
			}
			String cd = conn.getHeaderField("Content-Disposition");
			// The header arrives as ISO-8859-1 characters. Turning those chars back into bytes and
			// decoding them as UTF-8 recovers a name such as 报告.txt.
			return new String[] { cd == null ? "" : new String(cd.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
					buf.toString("UTF-8") };
		}
	}

	@Test
	public void uploadGetListDetail() throws Exception {
		Client c = admin();
		String st = "ft" + System.nanoTime(), text = "内容" + st;
		// Uploads with source type st are expected in WEB-INF/uploads/st, which the finally block
		// empties and removes.
		File dir = new File(WEB_ROOT, "WEB-INF/uploads/" + st);
		try {
			JSONObject r = c.upload("/sys/file/upload.do", "file", "a.txt", text.getBytes(StandardCharsets.UTF_8), "sourceType", st).json();
			assertTrue(r.toJSONString(), r.getBooleanValue("ok"));
			JSONObject f = r.getJSONObject("data");
			String code = f.getString("file_code");
			// The prefix /WEB-INF/uploads/ is 17 characters, and the trailing slash adds 1, hence
			// st.length() + 18.
			assertEquals("/WEB-INF/uploads/" + st + "/", f.getString("file_path").substring(0, st.length() + 18));
			File stored = new File(WEB_ROOT, f.getString("file_path"));
			assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(stored.toPath()));

			// newName carries 报告 percent-encoded, and the download keeps the stored .txt
			// extension.
			String[] d = download(c, "/sys/file/get.do?fileCode=" + code + "&newName=%E6%8A%A5%E5%91%8A");
			assertTrue(d[0], d[0].contains("filename=报告.txt"));
			assertEquals(text, d[1]);
			// Without newName, the stored file name is used.
			assertTrue(download(c, "/sys/file/get.do?fileCode=" + code)[0].contains(stored.getName()));
			// An unknown code returns a plain text message rather than an error status.
			assertEquals("文件不存在！", c.get("/sys/file/get.do", "fileCode", "none" + st).body);

			JSONObject detail = c.get("/sys/file/detail.do", "id", f.getString("id")).json().getJSONObject("data");
			assertEquals(st, detail.getString("source"));
			assertEquals("a.txt", detail.getString("original_name"));
			assertEquals("admin", detail.getString("create_by"));
			// count 100000 makes the page large enough to include the new row.
			assertTrue(c.get("/sys/file/list.do", "count", "100000", "start", "0").body.contains(code));
			// 来源类型不得穿越目录
			assertFalse(c.upload("/sys/file/upload.do", "file", st + ".txt", new byte[] { 1 }, "sourceType", "../x").json().getBooleanValue("ok"));
		} finally {
			new File(WEB_ROOT, "upload/" + st + ".txt").delete(); // 被拒时上传的临时文件留在upload下
			// listFiles returns null when the folder does not exist.
			for (File x : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
				x.delete();
			}
			dir.delete();
		}
	}

	@Test
	public void niceditUploadsImagesOnly() throws Exception {
		Client c = admin();
		String name = "n" + System.nanoTime() + ".png";
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 3×2 PNG, enough for the width and height checks.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		// The finally block removes only files ending with this test's name. It then removes the
		// folder and its parent, and delete leaves either in place if it is not empty.
		File dir = new File(WEB_ROOT, "upload/images");
		try {
			JSONObject up = c.upload("/sys/file/nicedit.do", "image", name, png.toByteArray()).json().getJSONObject("upload");
			String link = up.getJSONObject("links").getString("original");
			// The stored name ends with the uploaded name, so a prefix may be added to it.
			assertTrue(link, link.startsWith("/upload/images/") && link.endsWith(name));
			assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(WEB_ROOT, link).toPath()));
			assertEquals(3, up.getJSONObject("image").getIntValue("width"));
			assertEquals(2, up.getJSONObject("image").getIntValue("height"));

			// The same name with bytes that are not an image must fail, and the count below shows
			// that only the first upload's file remains.
			JSONObject bad = c.upload("/sys/file/nicedit.do", "image", name, "not an image".getBytes()).json();
			assertFalse(bad.getBooleanValue("ok"));
			assertEquals("上传失败", bad.getString("msg"));
			assertEquals(1, dir.listFiles((d, n) -> n.endsWith(name)).length); // 不是图片的不留在网站目录下
		} finally {
			for (File x : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
				if (x.getName().endsWith(name)) {
					x.delete();
				}
			}
			dir.delete();
			dir.getParentFile().delete();
		}
	}
}
