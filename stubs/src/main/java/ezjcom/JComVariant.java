// Stand-in for the EZ JCom COM bridge (ezjcom): a COM VARIANT.
// A data holder that does the work: it keeps the value it was made with and gives it back.
package ezjcom;

public class JComVariant
{
	private final Object value;

	public JComVariant(double[] value)
	{
		this.value = value.clone();
	}

	@Override
	public String toString()
	{
		return value instanceof double[] ? java.util.Arrays.toString((double[])value) : String.valueOf(value);
	}
}
