/*
 * Checked exception built from a message alone or from a message with a cause, both passed
 * straight to Exception.
 */
package net.dalmedex.icecore.icecad.ice.exception;

public class IceCadTransactionException extends Exception
{
    private static final long serialVersionUID = 6505814065133623721L;

    public IceCadTransactionException(final String s)
    {
        super(s);
    }

    /**
     * @param s
     * @param throwable
     */
    public IceCadTransactionException(final String s, final Throwable throwable)
    {
        super(s, throwable);
    }
}
