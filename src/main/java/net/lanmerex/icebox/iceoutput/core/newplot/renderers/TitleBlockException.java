/*
 * Checked exception for title block failures; it is built from a message alone or from a message
 * and its cause.
 */
package net.lanmerex.icebox.iceoutput.core.newplot.renderers;

public class TitleBlockException extends Exception
{
   private static final long serialVersionUID = -4579941035508747422L;

   public TitleBlockException( String message, Throwable cause ) {
      super( message, cause );
   }

   public TitleBlockException( String message ) {
      super( message );
   }
}
