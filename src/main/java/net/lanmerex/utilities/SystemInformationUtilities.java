package net.lanmerex.utilities;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class SystemInformationUtilities
{
	public static final String TOTAL_PHYSICAL_MEM_SIZE	= "getTotalPhysicalMemorySize";
	public static final String COMMITTED_VIRTUAL_MEM_SIZE		= "getCommittedVirtualMemorySize";
	public static final String FREE_PHYSICAL_MEM_SIZE		= "getFreePhysicalMemorySize";
	public static final String FREE_SWAP_SIZE		= "getFreeSwapSpaceSize";
	public static final String TOTAL_SWAP_SIZE		= "getTotalSwapSpaceSize";
	public static final String PROCESS_CPU_TIME  = "getProcessCpuTime";

	/**
	 * Filled lazily on first use. An empty result is rebuilt on every call, while a non-empty one
	 * is never refreshed.
	 */
	private static HashMap<String, Long> usageMap = new HashMap<String, Long>();

	public static HashMap<String, Long> getUsageMap()
	{
		if ( (usageMap != null) && (!usageMap.isEmpty()) )
		{
			return usageMap;
		}
		else
		{
			usageMap = createUsageMap();
			return usageMap;
		}
	}

	private static HashMap<String, Long> createUsageMap()
	{
		HashMap<String, Long> map = new HashMap<String, Long>();

		OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
		// For each of the available methods, we are interested
		// in only those that
		// 1. Begin with "get"
		// 2. Are public
		for ( Method method : com.sun.management.OperatingSystemMXBean.class.getMethods() )
		{
			// The getters of the platform's public interface, its default methods too (on Java 17
			// getTotalPhysicalMemorySize is one): the implementation class is not opened to us.
			method.setAccessible(true);

			if ( method.getName().startsWith("get") && Modifier.isPublic(method.getModifiers()) )
			{
				Object value;
				try
				{
					value = method.invoke( bean );
				}
				catch ( Exception ex )
				{
					// Storing the exception means the Long filter drops it, so one failing getter
					// does not stop the rest.
					value = ex;
				}
				// Only long values are kept, converted to megabytes plus 8
				if ( value instanceof Long )
				{
					// Integer MB plus 8, e.g. 17179869184 bytes gives 16384 + 8 = 16392. The same
					// conversion is applied to every Long getter, including PROCESS_CPU_TIME.
					map.put( method.getName(), ( (Long) value / 1024L / 1024L ) + 8L );
				}
			}
		}
		return map;
	}

	public static Long getSystemValue( String existingKey )
	{
		// Returns null for any name not among the collected getters.
		return getUsageMap().get( existingKey );
	}


	// ---------------------------------------------------------------------------
	// ---------------- Verifying the integrity of our application ---------------
	// ---------------------------------------------------------------------------
	/**
	 * Compute the MD5 of a local file
	 *
	 * @param filePath
	 */
	public static String getMD5(String filePath)
	{
		StringBuffer MD5Str = new StringBuffer();

		MessageDigest md5;
		/* -- Exception Handling -- */
		try
		{
			md5 = MessageDigest.getInstance("MD5");
			// Open file
			try (InputStream in = new FileInputStream(filePath))
			{
				// Prepare buffer with an appropriate size
				byte[] b = new byte[1024];
				// Obtain up to 1024 bytes of data
				int bytesRead = 0;
				while( (bytesRead = in.read(b)) != -1 ) // if end of file is not reached
				{
					md5.update(b, 0, bytesRead);
				}
			}

			// Get the digest and its String representation
			byte[] md5in = md5.digest();

			// Convert digest into its hex string representation
			for( int i = 0; i < md5in.length; i++ )
			{
				// i + 256 has bit 9 set
				// ignoring first digit (1).
				MD5Str.append(Integer.toString((md5in[i] & 0xFF) + 256, 16).substring(1));
			}

		}
		catch ( NoSuchAlgorithmException e )
		{
			throw new RuntimeException(e);
		}
		catch ( IOException e )
		{
			// After an I/O error the digest is never built, so an empty string is returned.
			e.printStackTrace();
		}

		return MD5Str.toString();
	}

}
