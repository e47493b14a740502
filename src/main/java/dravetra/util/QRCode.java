/*
 * Encodes text as a QR code with the ZXing library and renders it as an image, as encoded image
 * bytes or as a JPEG sized in millimetres. Colours, margin, error correction level and content sit
 * in mutable fields, set through setters or chained with* calls, and every render reads them, so
 * content must be set first. Each render builds the same hints (ISO-8859-1, the level, the
 * margin), encodes a bit matrix, then maps its modules to the two colours; the sized variants
 * redraw that image at a new size. The JPEG path first checks content length against per-version
 * capacity tables.
 */
package dravetra.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageConfig;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QRCode {
	
	private String content;
	/**
	 * Colours are packed ARGB ints as returned by Color.getRGB; the Color overloads store the same
	 * form.
	 */
	private int bgColor = Color.WHITE.getRGB();
	private int fgColor = Color.BLACK.getRGB();
	private int margin = 0;
	/**
	 * EC_M is already set here because static fields are initialized before any instance.
	 */
	private ErrorCorrectionLevel errorCorrectionLevel = EC_M;
	
	/**
	 * The with* methods call the matching setter and return this so settings can be chained.
	 */
	public QRCode withContent(String content) {
		setContent(content);
		return this;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public QRCode withBgColor(int bgColor) {
		setBgColor(bgColor);
		return this;
	}
	
	public QRCode withBgColor(Color bgColor) {
		setBgColor(bgColor);
		return this;
	}
	
	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}
	
	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor.getRGB();
	}

	public QRCode withFgColor(int fgColor) {
		setFgColor(fgColor);
		return this;
	}
	
	public QRCode withFgColor(Color fgColor) {
		setFgColor(fgColor);
		return this;
	}
	
	public void setFgColor(int fgColor) {
		this.fgColor = fgColor;
	}
	
	public void setFgColor(Color fgColor) {
		this.fgColor = fgColor.getRGB();
	}
	
	public QRCode withMargin(int margin) {
		setMargin(margin);
		return this;
	}
	
	public void setMargin(int margin) {
		this.margin = margin;
	}
	
	public QRCode withErrorCorrectionLevel(ErrorCorrectionLevel errorCorrectionLevel) {
		setErrorCorrectionLevel(errorCorrectionLevel);
		return this;
	}
	
	public void setErrorCorrectionLevel(ErrorCorrectionLevel errorCorrectionLevel) {
		this.errorCorrectionLevel = errorCorrectionLevel;
	}
	
	
	/**
	 * Aliases for ZXing's levels; isContentTooLong compares against them with == to pick a
	 * capacity table.
	 */
	public final static ErrorCorrectionLevel EC_L = ErrorCorrectionLevel.L;
	public final static ErrorCorrectionLevel EC_M = ErrorCorrectionLevel.M;
	public final static ErrorCorrectionLevel EC_Q = ErrorCorrectionLevel.Q;
	public final static ErrorCorrectionLevel EC_H = ErrorCorrectionLevel.H;
	
	// Maximum content length per QR version (index + 1) for each error correction level
	private static int[] capacityL = {
		17, 32, 53, 78, 106, 134, 154, 192, 230, 271, 321, 367, 425, 458, 520, 586,
		644, 718, 792, 858, 929, 1003, 1091, 1171, 1273, 1367, 1465, 1528, 1628, 1732
	};
	private static int[] capacityM = {
		14, 26, 42, 62, 84, 106, 122, 152, 180, 213, 251, 287, 331, 362, 412, 450,
		504, 560, 624, 666, 711, 779, 857, 911, 997, 1059, 1125, 1190, 1264, 1370
	};
	private static int[] capacityQ = {
		11, 20, 32, 46, 60, 74, 86, 108, 130, 151, 177, 203, 241, 258, 292, 322,
		364, 394, 442, 482, 509, 565, 611, 661, 715, 751, 805, 868, 908, 982
	};
	private static int[] capacityH = {
		7, 14, 24, 34, 44, 58, 64, 84, 98, 119, 137, 155, 177, 194, 220, 250,
		280, 310, 338, 382, 403, 439, 461, 511, 535, 593, 625, 658, 698, 742
	};
	
	private BitMatrix encode(Map<EncodeHintType, Object> hints) throws WriterException {
		
		QRCodeWriter qrCodeWriter = new QRCodeWriter();
		
		// Width and height 0 ask for no minimum size, so the matrix size comes from the symbol and
		// margin.
		return qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, 0, 0, hints);
	}
	
	
	public BufferedImage getImage() throws WriterException {

		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "iso-8859-1");
		hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
		// The margin, in modules, is passed to the writer as the quiet zone width.
		hints.put(EncodeHintType.MARGIN, margin);

		return MatrixToImageWriter.toBufferedImage(encode(hints), new MatrixToImageConfig(fgColor, bgColor));
	}
	
	/**
	 * Renders at the symbol's own size, then redraws it into a plen by plen image of the same
	 * type; plen is a pixel edge length.
	 */
	public BufferedImage getImage(int plen) throws WriterException {
		
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "iso-8859-1");
		hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
		hints.put(EncodeHintType.MARGIN, margin);
		
		BufferedImage biOriginal = MatrixToImageWriter.toBufferedImage(encode(hints), new MatrixToImageConfig(fgColor, bgColor));
		Image img = biOriginal.getScaledInstance(plen, plen, Image.SCALE_DEFAULT);
		BufferedImage biScaled = new BufferedImage(plen, plen, biOriginal.getType());
		Graphics2D g = biScaled.createGraphics();
		g.setRenderingHint(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_OFF
		);
        g.setRenderingHint(
    		RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_BILINEAR
        );
        g.drawImage(img, 0, 0, null);
        g.dispose();

		return biScaled;
	}
	
	public BufferedImage getImage(double zoom) throws WriterException {

		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "iso-8859-1");
		hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
		hints.put(EncodeHintType.MARGIN, margin);

		BufferedImage biOriginal = MatrixToImageWriter.toBufferedImage(encode(hints), new MatrixToImageConfig(fgColor, bgColor));
		// Edge length is the original width times zoom, truncated: width 29 and zoom 2.5 give 72.
		int plen = (int)(biOriginal.getWidth() * zoom);
		Image img = biOriginal.getScaledInstance(plen, plen, Image.SCALE_DEFAULT);
		BufferedImage biScaled = new BufferedImage(plen, plen, biOriginal.getType());
		Graphics2D g = biScaled.createGraphics();
		g.setRenderingHint(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_OFF
		);
        g.setRenderingHint(
    		RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_BILINEAR
        );
        g.drawImage(img, 0, 0, null);
        g.dispose();

		return biScaled;
	}
	
	/**
	 * format is an image format name handed to MatrixToImageWriter.writeToStream; no scaling is
	 * applied, so the bytes hold the unscaled symbol image.
	 */
	public byte[] getBytes(String format) throws WriterException, IOException {

		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "iso-8859-1");
		hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
		hints.put(EncodeHintType.MARGIN, margin);
		
		BitMatrix bitMatrix = encode(hints);
		MatrixToImageConfig config = new MatrixToImageConfig(fgColor, bgColor);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			MatrixToImageWriter.writeToStream(bitMatrix, format, baos, config);
			return baos.toByteArray();
		} finally {
			try {
				baos.close();
			} catch (Exception ex) {
				// Do nothing
			}
		}
	}
	
	/**
	 * Finds the smallest version whose capacity for the current level holds the content length,
	 * then compares it with a limit derived from plen.
	 */
	public boolean isContentTooLong(int plen) {
		
		int[] ca = null;
		if (errorCorrectionLevel == EC_L) {
			ca = capacityL;
		} else if (errorCorrectionLevel == EC_Q) {
			ca = capacityQ;
		} else if (errorCorrectionLevel == EC_H) {
			ca = capacityH;
		} else {
			// Any level not L, Q or H, including M, uses the M table.
			ca = capacityM;
		}
		// Starts one past the last table version, 31, for content longer than every entry.
		int ver = ca.length + 1;
		for (int i = 0; i < ca.length; i++ ) {
			if (content.length() > ca[i]) {
				continue;
			} else {
				ver = i + 1;	// Index to QR Version
				break;
			}
		}
		// Worked case: plen 300 gives (300 - 84) / 16 = 13 by integer division, so 106 characters
		// at M (version 6) fit and 412 (version 15) do not.
		if (ver > (plen - 84) / 16) return true; else return false;
	}
	
	public byte[] getRenderedJpegImageAsBytes() throws WriterException, IOException {
		return getRenderedJpegImageAsBytes(25.4);
	}
	
	public byte[] getRenderedJpegImageAsBytes(double length) throws WriterException, IOException {
		return getRenderedJpegImageAsBytes(length, 300);
	}
	
	public byte[] getRenderedJpegImageAsBytes(double length, int dpi) throws WriterException, IOException {
		// Millimetres to pixels via 25.4 mm per inch: 25.4 mm at 300 dpi gives 300 pixels,
		// truncated.
		int plen = (int)((length * dpi) / 25.4);
		// Oversized content fails with IOException before any image is built.
		if (isContentTooLong(plen)) {
			throw new IOException("Content too long");
		}
		return ImageIOHelper.getRenderedJpegImageAsBytes(getImage(plen), dpi);
	}
	
}
