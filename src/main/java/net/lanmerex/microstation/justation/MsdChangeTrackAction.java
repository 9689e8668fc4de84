package net.lanmerex.microstation.justation;

/**
 * What a change-tracking event reports was done to an element (the MsdChangeTrackAction
 * enumeration).
 */
public final class MsdChangeTrackAction {
   public static final MsdChangeTrackAction msdChangeTrackActionDelete = new MsdChangeTrackAction(1);
   public static final MsdChangeTrackAction msdChangeTrackActionAdd = new MsdChangeTrackAction(2);

   private final int value;

   private MsdChangeTrackAction(int value) {
      this.value = value;
   }

   public int getEnumeratedIntValue() {
      return value;
   }
}
