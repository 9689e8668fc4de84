package net.lanmerex.icebox.canvas2d;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Reading a Targa file. */
public class TargaImageTest
{
	@Test
	public void a32BitImageKeepsItsRedAndBlue() throws Exception
	{
		File file = File.createTempFile("pixel", ".tga");
		file.deleteOnExit();
		// uncompressed true colour, 1 x 1, 32 bits; the pixel is stored as B, G, R, A
		byte[] header = { 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 32, 8 };
		byte[] pixel = { 0x10, 0x20, 0x30, (byte) 0xFF };
		byte[] tga = new byte[header.length + pixel.length];
		System.arraycopy(header, 0, tga, 0, header.length);
		System.arraycopy(pixel, 0, tga, header.length, pixel.length);
		Files.write(file.toPath(), tga);

		assertEquals(Integer.toHexString(0xFF302010), Integer.toHexString(TargaImage.targaToBufferedImage(file.getPath()).getRGB(0, 0)));
	}
}
