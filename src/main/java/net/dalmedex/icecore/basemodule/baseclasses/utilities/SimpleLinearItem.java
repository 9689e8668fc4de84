package net.dalmedex.icecore.basemodule.baseclasses.utilities;

/**
 * This interface makes it possible for the thing that implements it to be
 * position adjusted linear space so that overlaps don't occur.
 */
public interface SimpleLinearItem
{
   /**
    * Position and length share units, and position + length is where the item ends.
    */
   public abstract float getPosition();

   public abstract float getLength();

   public abstract void adjustPosition(float offset);
}
