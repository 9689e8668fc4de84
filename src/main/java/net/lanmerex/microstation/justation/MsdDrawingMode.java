package net.lanmerex.microstation.justation;

/**
 * How an element is drawn when it is redrawn (the MsdDrawingMode enumeration).
 */
public final class MsdDrawingMode {
   public static final MsdDrawingMode msdDrawingModeNormal = new MsdDrawingMode(0);

   private final int value;

   private MsdDrawingMode(int value) {
      this.value = value;
   }
}
