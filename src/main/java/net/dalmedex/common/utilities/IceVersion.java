package net.dalmedex.common.utilities;

/**
 * A version of ICE, such as "3.28.0.57" or "3.28.0.57-dev": dot-separated numbers, optionally
 * followed by a suffix that starts with '-'. Versions compare number by number; a missing number
 * counts as 0 and the suffix is not compared.
 */
public class IceVersion implements Comparable<IceVersion>
{
	private final String version;

	public IceVersion(String version)
	{
		this.version = version == null ? "" : version.trim();
	}

	/**
	 * The version without any suffix, e.g. "3.28.0.57" for "3.28.0.57-dev".
	 */
	public String getIceVersionNumber()
	{
		int dash = version.indexOf('-');
		return dash < 0 ? version : version.substring(0, dash);
	}

	private int[] getNumbers()
	{
		String number = getIceVersionNumber();
		if (number.length() == 0)
		{
			return new int[0];
		}
		String[] parts = number.split("\\.");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
		{
			result[i] = leadingNumber(parts[i]);
		}
		return result;
	}

	private static int leadingNumber(String part)
	{
		int end = 0;
		while (end < part.length() && Character.isDigit(part.charAt(end)))
		{
			end++;
		}
		if (end == 0)
		{
			return 0;
		}
		try
		{
			return Integer.parseInt(part.substring(0, end));
		}
		catch (NumberFormatException e)
		{
			return Integer.MAX_VALUE;
		}
	}

	public int compareTo(IceVersion other)
	{
		int[] mine = getNumbers();
		int[] theirs = other.getNumbers();
		int length = Math.max(mine.length, theirs.length);
		for (int i = 0; i < length; i++)
		{
			int a = i < mine.length ? mine[i] : 0;
			int b = i < theirs.length ? theirs[i] : 0;
			if (a != b)
			{
				return a < b ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * Compares with a version given as text, e.g. compareTo("2.11.0.2") < 0 when this version is
	 * older than 2.11.0.2.
	 */
	public int compareTo(String other)
	{
		return compareTo(new IceVersion(other));
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof IceVersion && version.equals(((IceVersion) obj).version);
	}

	@Override
	public int hashCode()
	{
		return version.hashCode();
	}

	@Override
	public String toString()
	{
		return version;
	}
}
