/*
 * Tests QR code rendering sizes, JPEG header fields and capacity limits, SignedData's round trip
 * through its text form, and how URIQueryParser builds an ordered map from a query string.
 */
package dravetra.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UtilTest
{
	@Test
	void qrCodeImagesAndBytes() throws Exception
	{
		QRCode qr = new QRCode().withContent("hello");
		assertEquals(21, qr.getImage().getWidth());	// version 1, no margin
		assertEquals(100, qr.getImage(100).getHeight());
		// 21 modules at 2.5 pixels each is 52.5, which comes out as 52.
		assertEquals(52, qr.getImage(2.5).getWidth());
		assertArrayEquals(new byte[] { (byte)0x89, 'P', 'N', 'G' }, Arrays.copyOf(qr.getBytes("png"), 4));
		
		// JFIF APP0: units 1 (dots per inch), then the x and y density
		byte[] jpeg = qr.getRenderedJpegImageAsBytes(25.4, 300);
		// Start of image FFD8, APP0 marker FFE0, segment length 16, then JFIF and a zero byte.
		assertEquals("FFD8FFE000104A46494600", Convert.hexify(Arrays.copyOf(jpeg, 11)));
		// Bytes 13 to 17 hold units 01 and both densities 012C, which is 300.
		assertEquals("01012C012C", Convert.hexify(Arrays.copyOfRange(jpeg, 13, 18)));
		
		// 332 characters need version 14 at level M, more than 300 pixels hold
		QRCode tooLong = new QRCode().withContent("x".repeat(332));
		assertThrows(IOException.class, () -> tooLong.getRenderedJpegImageAsBytes());
		// 680 characters need version 29 at level H; 532 pixels hold up to version 28
		assertTrue(new QRCode().withContent("x".repeat(680)).withErrorCorrectionLevel(QRCode.EC_H).isContentTooLong(532));
	}
	
	@Test
	void signedDataToHexAndBack()
	{
		// Checks a short signature and a long one of 40000 bytes.
		for (int length : new int[] { 64, 40000 })
		{
			byte[] data = "data".getBytes(), signature = new byte[length];
			Arrays.fill(signature, (byte)7);
			// Parses the string form back into a new SignedData.
			SignedData back = new SignedData(new SignedData(data, signature).toString());
			assertArrayEquals(data, back.getData());
			assertArrayEquals(signature, back.getSignature());
		}
	}
	
	@Test
	void queryIntoOrderedMap() throws Exception
	{
		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("a", "3");
		expected.put("b c", "x y");
		expected.put("d", null);
		expected.put("e", null);
		expected.put("=f", null);
		// Worked through: a keeps its first place but takes its last value, 3; + and %20 both
		// become spaces; d= and e give null; =f becomes a key with a null value.
		Map<String, String> m = URIQueryParser.parse("a=1&b+c=x%20y&a=3&d=&e&=f");
		assertEquals(expected, m);
		assertEquals(Arrays.asList(expected.keySet().toArray()), Arrays.asList(m.keySet().toArray()));
	}
}
