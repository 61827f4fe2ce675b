/*
 * Beetl template function that turns its first argument into a 200×200 QR code and returns it as a
 * PNG data URI, which a template can put straight into an img src attribute.
 */
package com.calleto.web.core.beetl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.beetl.core.Context;
import org.beetl.core.Function;
import org.beetl.core.exception.BeetlException;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class BarCodeQrFunction implements Function 
{
	public Object call(Object[] paras, Context ctx) 
	{
		// At least one argument is needed, and any extra arguments are ignored.
		if(paras.length<1) {
			throw new BeetlException("BARCODE_PARAM_NUMBER_ERROR", "需要指定编码内容");
		}
		try 
		{
			// A non-String argument fails this cast, and the catch below rethrows that failure as
			// BARCODE_CREATE_ERROR.
			String content = (String)paras[0];
			// The UTF-8 character set hint lets text outside ASCII, such as Chinese, be encoded.
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 200, 200,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			BufferedImage im = MatrixToImageWriter.toBufferedImage(matrix);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ImageIO.write(im, "png", os);
			return new StringBuilder("data:image/png;base64,")
					.append(Base64.getEncoder().encodeToString(os.toByteArray())).toString();
		} 
		catch (Exception e) {
			// Every failure, including the cast and the PNG write, reaches the template as a
			// BeetlException carrying only the cause's message.
			throw new BeetlException("BARCODE_CREATE_ERROR", e.getMessage());
		}
	}
}
