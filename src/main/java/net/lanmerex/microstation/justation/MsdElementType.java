package net.lanmerex.microstation.justation;

/**
 * An element's type (the MsdElementType enumeration); the wrappers name the types they read.
 */
public final class MsdElementType {
   public static final MsdElementType msdElementTypeUnknown = new MsdElementType(0);
   public static final MsdElementType msdElementTypeLine = new MsdElementType(3);

   private final int value;

   private MsdElementType(int value) {
      this.value = value;
   }

   public int getEnumeratedIntValue() {
      return value;
   }
}
