/*
 * Unchecked exception for asset loading and release failures, optionally carrying the underlying
 * cause.
 */
package net.dalmedex.icebox.utilities;

public class AssetFileException extends RuntimeException
{
    public AssetFileException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public AssetFileException(String message)
    {
        super(message);
    }
}
