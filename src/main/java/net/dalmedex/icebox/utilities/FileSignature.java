package net.dalmedex.icebox.utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.dalmedex.common.io.FastFileInputStream;
import net.dalmedex.common.io.NativeBufferFactory;

/**
 * The <code>FileSignature</code> class represents the signature of a file.
 * A signature consists of the MD5 hash code and the file size of a file. This is used
 * to uniquely identify a file.
 *
 */

public class FileSignature {
	private static final String HASH_ALGORITHM = "MD5";
	private static final char[] HEX_CODES = "0123456789ABCDEF".toCharArray();
	
	private File file;
	private String hash;
	private long size;
	
	/**
	 * Creates a <code>FileSignature</code> object for the given file.
	 * @param file The file
	 * @throws IOException If the file cannot be read
	 */
	public FileSignature(File file) throws IOException {
		this.file = file;
		// Size is read before hashing, so a file that changes in between can give a mismatched
		// signature.
		this.size = file.length();
		
		try {
			hash = encodeHashCode(createChecksum(file));
		} catch (NoSuchAlgorithmException e) {
			// Wrapped so callers deal with IOException only.
			throw new IOException(e.getMessage(), e);
		}
	}
	
	/**
	 * Creates a <code>FileSignature</code> object from a token string. A token string
	 * has the following format: File Path * File Size * Hash Code. See the <code>tokenize()</code>
	 * method to see how token is generated.
	 * @param token The token string
	 * @see #tokenize()
	 */
	public FileSignature(String token) {
		// The star is escaped because split takes a regex. A path containing '*' yields more than
		// three parts and is rejected.
		String tk[] = token.split("\\*");
		
		if (tk.length != 3)
			throw new IllegalArgumentException("Invalid token string " + token);
		
		file = new File(tk[0]);
		// A size that is not a number throws NumberFormatException.
		size = Long.parseLong(tk[1]);
		hash = tk[2];
	}

	/**
	 * Gets the hash code.
	 * @return The hash code
	 */
	public String getHashCode() {
		return hash;
	}

	/**
	 * Gets the file size
	 * @return The file size
	 */
	public long getSize() {
		return size;
	}

	/**
	 * Gets the file for which this signature represents.
	 * @return The file
	 */
	public File getFile() {
		return file;
	}
	
	/**
	 * Set the hash code (result of MD5 hashing).
	 * @param hashCode The MD5 hash
	 */
	public void setHashCode(byte[] hashCode) {
		// Takes raw digest bytes and stores them as uppercase hex.
		this.hash = encodeHashCode(hashCode);
	}
	
	/**
	 * Set the file size
	 * @param fileSize The file size
	 */
	public void setFileSize(long fileSize) {
		this.size = fileSize;
	}
	
	/**
	 * Create a token string represent this file signature.
	 * @return the token string
	 */
	public String tokenize() {
		// Uses the absolute path, so a token read back names the same file regardless of working
		// directory.
		return file.getAbsolutePath() + "*" +  size + "*"+ hash;
	}
	
	/**
	 * Gets a message digest.
	 * @return A message digest
	 * @throws NoSuchAlgorithmException
	 */
	public final static MessageDigest getDigest() throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(HASH_ALGORITHM);
	}
	
	/**
	 * Creates a checksum (MD5 hash) for the given file.
	 * @param file The file for which we are generating the checksum
	 * @return The check sum (MD5 hash)
	 * @throws IOException If an IO error occurs.
	 * @throws NoSuchAlgorithmException
	 */
	public final static byte[] createChecksum(File file) throws IOException, NoSuchAlgorithmException {
		// The native buffer is 16777216 bytes (16 MiB).
		InputStream fis =  new FastFileInputStream(file, NativeBufferFactory.getInstance().createByteBuffer(NativeBufferFactory.FILE_IO, 16777216));
		
		byte[] buffer = new byte[1024];
		
		int numRead;

		MessageDigest complete = getDigest();
		
		// Reads in 1024-byte chunks until read returns zero or less.
		while ((numRead = fis.read(buffer)) > 0)
			complete.update(buffer, 0, numRead);
		
		fis.close();
		
		return complete.digest();
	}  

	/**
	 * Converts has code from binary to hex.
	 * @param b The hash code in byte array format
	 * @return Hash code in hex format.
	 */
	public final static String encodeHashCode(byte b[]) {
		// Two hex digits per byte, so a 16-byte MD5 gives 32 characters.
		StringBuilder sb = new StringBuilder(b.length * 2);
		
		for (int i = 0; i < b.length; i++) {
		  // Masking before the shift avoids sign extension, so byte 0xA5 gives 'A' then '5'.
		  sb.append(HEX_CODES[(b[i] & 0xf0) >> 4]);
		  sb.append(HEX_CODES[b[i] & 0x0f]);
		}
		
		return sb.toString();
	}
	
	/**
	 * Determines whether or not the given file matches this signature.
	 * @param file The file to test
	 * @return true if the given represents this file signature; otherwise false
	 * @throws IOException
	 */
	public boolean isSame(File file) throws IOException {
		try {
			// The size check runs first, so a file whose length differs is never hashed.
			if (file.length() != size || !hash.equals(encodeHashCode(createChecksum(file))))
				return false;
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage(), e);
		}
				
		return true;
	}
}
