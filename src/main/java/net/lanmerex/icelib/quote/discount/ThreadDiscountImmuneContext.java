package net.lanmerex.icelib.quote.discount;

/**
 * Represents the singleton
 * "context" of the discount immune
 * object (by means of a thread local to
 * decouple it from IceBox within the core)
 *
 */
public class ThreadDiscountImmuneContext 
{
	/**
	 * The Threadlocal object that will 
	 * store the discount immune context object
	 * for a given thread.
	 */
	private static ThreadLocal<IceDiscountImmuneContext> tl = 
		new ThreadLocal<IceDiscountImmuneContext>();
	
	/**
	 * Returns the current discount immune
	 * context (based on the current thread)
	 * @return the IceDiscountImmuneContext 
	 */
	public static IceDiscountImmuneContext get()
	{
		// Returns null on any thread where set has not been called. Each thread sees only its own
		// context.
		return tl.get();
	}
	/**
	 * Sets the active discount immune context
	 * for this thread
	 * @param context
	 */
	public static void set(IceDiscountImmuneContext context)
	{
		// The context stays attached to this thread until it is replaced. Setting null makes get
		// return null.
		tl.set(context);
	}
	
	
}
