/*
 * Pairs an option with an adjustment stored in millimetres, and converts it to inches only when
 * asked.
 */
package net.lanmerex.icelib.main;

public class AdjustmentValue {
   private OptionObject option = null;
   private float adjustmentInMM = 0.0F;

   public AdjustmentValue(OptionObject option, float adjustmentInMM) {
      this.option = option;
      this.adjustmentInMM = adjustmentInMM;
   }

   public OptionObject getOption() {
      return this.option;
   }

   public void setAdjustmentInMM(float adjustmentInMM) {
      this.adjustmentInMM = adjustmentInMM;
   }

   public float getAdjustmentInMM() {
      return this.adjustmentInMM;
   }

   /**
    * Divides by 25.4 mm per inch, so 50.8 mm gives 2.0.
    */
   public float getAdjustmentInInches() {
      return this.adjustmentInMM / 25.4F;
   }

   /**
    * Divides by a double constant and returns a double.
    */
   public double getAdjustmentInInchesD() {
      return this.adjustmentInMM / 25.4;
   }

   /**
    * Inches first, then millimetres, so 50.8 mm prints as 2.0", 50.8mm.
    */
   public String toString() {
      return this.getAdjustmentInInches() + "\", " + this.getAdjustmentInMM() + "mm";
   }
}
