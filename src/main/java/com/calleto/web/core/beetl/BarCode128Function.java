/*
 * Template function that renders its first argument as a Code 128 barcode and returns it as a PNG
 * data URI, ready to use as an image source in a page. The barcode is drawn with Barcode4J into a
 * 300 dpi monochrome bitmap, written with ImageIO and Base64-encoded. Any failure, including a
 * missing argument, surfaces as a BeetlException with code BARCODE_CREATE_ERROR.
 */
package com.calleto.web.core.beetl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.beetl.core.Context;
import org.beetl.core.Function;
import org.beetl.core.exception.BeetlException;
import org.krysalis.barcode4j.impl.code128.Code128Bean;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;

public class BarCode128Function implements Function 
{
	public Object call(Object[] paras, Context ctx) 
	{
		String imageStr = "data:image/gif;base64,R0lGODlhAQABAID/AMDAwAAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==";
		try 
		{
			// This exception is thrown inside the try, so the catch below rewraps it, and callers
			// see BARCODE_CREATE_ERROR carrying this message.
			if(paras.length<1) {
				throw new BeetlException("BARCODE_PARAM_NUMBER_ERROR", "需要指定编码内容");
			}
			// A non-String argument fails this cast, and the catch reports it as a creation error.
			String content = (String)paras[0];
			Code128Bean bean = new Code128Bean();
			// 码高度
			bean.setBarHeight(6D);
			// 字符集
			bean.setCodeset(7);
			// 静区域.
			bean.doQuietZone(false);
			// 输出到流
			BitmapCanvasProvider provider = new BitmapCanvasProvider(300, 10, false, 0);
			// Drawing fills the provider's bitmap, which must happen before getBufferedImage is
			// called.
			bean.generateBarcode(provider, content);
			BufferedImage im = provider.getBufferedImage();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ImageIO.write(im, "png", os);
			// On success this replaces the initial value, so the result is always a PNG data URI.
			imageStr = new StringBuilder("data:image/png;base64,")
					.append(Base64.getEncoder().encodeToString(os.toByteArray())).toString();
		} 
		catch (Exception e) {
			throw new BeetlException("BARCODE_CREATE_ERROR", e.getMessage());
		}
		return imageStr;
	}
}
