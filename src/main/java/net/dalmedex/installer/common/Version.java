package net.dalmedex.installer.common;

/**
 * A version "major.minor.update.build" as the installer writes it, e.g. "3.28.0.57". Missing
 * or unreadable parts count as 0; text after the numbers (such as "-dev") is kept in the raw
 * version but not compared.
 */
public class Version implements Comparable<Version>
{
	private final String rawVersion;
	private final int[] parts = new int[4];

	public Version(String version)
	{
		this.rawVersion = version == null ? "" : version.trim();
		String[] pieces = rawVersion.split("\\.");
		for (int i = 0; i < parts.length && i < pieces.length; i++)
		{
			parts[i] = leadingNumber(pieces[i]);
		}
	}

	private static int leadingNumber(String text)
	{
		int end = 0;
		while (end < text.length() && Character.isDigit(text.charAt(end)))
		{
			end++;
		}
		if (end == 0)
		{
			return 0;
		}
		try
		{
			return Integer.parseInt(text.substring(0, end));
		}
		catch (NumberFormatException e)
		{
			return Integer.MAX_VALUE;
		}
	}

	public String getRawVersion()
	{
		return rawVersion;
	}

	public int getMajorRelease()
	{
		return parts[0];
	}

	public int getMinorRelease()
	{
		return parts[1];
	}

	public int getUpdate()
	{
		return parts[2];
	}

	public int compareTo(Version other)
	{
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i] != other.parts[i])
			{
				return parts[i] < other.parts[i] ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * Versions are equal when all four numbers are.
	 */
	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof Version && compareTo((Version) obj) == 0;
	}

	@Override
	public int hashCode()
	{
		return ((parts[0] * 31 + parts[1]) * 31 + parts[2]) * 31 + parts[3];
	}

	@Override
	public String toString()
	{
		return rawVersion;
	}
}
