/*
 * Encodes a BufferedImage as JPEG bytes in memory, with a chosen dots-per-inch density. The
 * writer's default metadata for the image's type is taken as the native JPEG tree, and its JFIF
 * segment gets the density unit and values. The edited tree is put back into the metadata, and the
 * image is then written with that metadata into a byte buffer.
 */
package dravetra.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Image encoding through javax.imageio.
 */
public class ImageIOHelper {
	
	/**
	 * Name of the native JPEG metadata format; getAsTree and setFromTree must use the same name,
	 * so that the edited JFIF node lands in the metadata the writer uses.
	 */
	private static final String JPEG_METADATA = "javax_imageio_jpeg_image_1.0";
	
	/**
	 * The image as JPEG bytes, with the JFIF density set to dpi dots per inch.
	 */
	public static byte[] getRenderedJpegImageAsBytes(BufferedImage image, int dpi) throws IOException {
		
		// Takes the first JPEG writer that ImageIO offers; next() throws NoSuchElementException
		// when there is none.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		// The metadata is built for this image's type and write parameters, so the JFIF segment
		// that gets edited matches what will be written.
		IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), param);
		
		IIOMetadataNode root = (IIOMetadataNode)metadata.getAsTree(JPEG_METADATA);
		IIOMetadataNode jfif = (IIOMetadataNode)root.getElementsByTagName("app0JFIF").item(0);
		jfif.setAttribute("resUnits", "1");	// dots per inch
		jfif.setAttribute("Xdensity", String.valueOf(dpi));
		jfif.setAttribute("Ydensity", String.valueOf(dpi));
		// Edits to the tree stay detached until setFromTree copies them back into the metadata
		// object.
		metadata.setFromTree(JPEG_METADATA, root);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(baos);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, metadata), param);
		} finally {
			// Closing the image stream flushes its cached bytes into baos, so toByteArray must
			// come after this block or the JPEG could be cut short.
			ios.close();
			writer.dispose();
		}
		return baos.toByteArray();
	}
	
}
