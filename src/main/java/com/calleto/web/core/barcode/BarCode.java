/*
 * Renders a text message as a Code 128 barcode in a one-bit PNG file at 300 dpi, with bar height 6
 * and no quiet zone. main writes a sample code to out.png in the working directory.
 */
package com.calleto.web.core.barcode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.krysalis.barcode4j.impl.code128.Code128Bean;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;

public class BarCode {
	private BarCode() {
	}

	/**
	 * Individual caracters: 0-127 (&#0000; to &#007F;)
	 */
	public static void generateCode128(String outputFilePath, String msg) throws Exception {
		Code128Bean bean = new Code128Bean();
		final int dpi = 300;
		bean.setBarHeight(6);
		bean.setCodeset(7); // 字符集A、B、C均可用
		bean.doQuietZone(false);

		File outputFile = new File(outputFilePath);
		// The stream is opened before the try block so that the finally block closes it even when
		// generateBarcode or finish throws.
		OutputStream out = new FileOutputStream(outputFile);
		// Open output file
		try {
			BitmapCanvasProvider canvas = new BitmapCanvasProvider(out, "image/x-png", dpi,
					BufferedImage.TYPE_BYTE_BINARY, false, 0);
			// Generate the barcode
			bean.generateBarcode(canvas, msg);
			// Signal end of generation
			canvas.finish();
		} finally {
			out.close();
		}
	}

	public static void main(String[] args) throws Exception {
		generateCode128("out.png", "s2016001235");
	}

}
