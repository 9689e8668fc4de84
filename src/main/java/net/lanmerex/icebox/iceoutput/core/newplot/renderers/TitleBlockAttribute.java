/*
 * Holds one title block text entry: an id, a prompt, the value to print, whether it takes the
 * block's clip, and its layout of position, text size and wrap settings. It is a plain data holder
 * with no checks, so any string may stay null and any number at its default. clipAttribute can
 * only be given through a constructor, since it has no setter.
 */
package net.lanmerex.icebox.iceoutput.core.newplot.renderers;

public class TitleBlockAttribute
{
   private String     attributeId;
   private String     prompt;
   private String     attributeValue;
   private boolean    clipAttribute;

   /**
    * Layout defaults kept by the no-argument and four-argument constructors: the origin as
    * position, text size 1 and a wrap size of zero.
    */
   private float      locationX         = 0.0f;
   private float      locationY         = 0.0f;
   private float      textSize          = 1.0f;
   private int        wrapSize          = 0;
   private boolean    isWrap;

   /**
    * Don't use this unless you know what you're doing. It doesn't initialize anything!
    */
   public TitleBlockAttribute() {
   }

   /**
    * Finishes the Title Block Attribute with data to print.
    * 
    * @param attributeId
    *           the id of the attribute.
    * @param attributeValue
    *           the value of the attribute.
    * @param clipAttribute
    *           true if attribute inherits clip.
    */
   public TitleBlockAttribute(String attributeId, String prompt, String attributeValue, boolean clipAttribute) {
      // Only the content fields are set here; position, text size and wrap size keep their field
      // defaults, and isWrap stays false.
      this.attributeId = attributeId;
      this.prompt = prompt;
      this.attributeValue = attributeValue;
      this.clipAttribute = clipAttribute;
   }
   
   /**
    * Sets content and layout together; nothing here checks that wrapSize and isWrap agree.
    */
   public TitleBlockAttribute(String attributeId, String prompt, String attributeValue, boolean clipAttribute, float locationX, float locationY, float textSize, int wrapSize, boolean isWrap) {
      this.attributeId = attributeId;
      this.prompt = prompt;
      this.attributeValue = attributeValue;
      this.clipAttribute = clipAttribute;
      this.locationX = locationX;
      this.locationY = locationY;
      this.textSize = textSize;
      this.wrapSize = wrapSize;
      this.isWrap = isWrap;
   }

   public String getAttributeId() {
      return attributeId;
   }

   public void setAttributeId(String attributeId) {
      this.attributeId = attributeId;
   }

   public String getAttributeValue() {
      return attributeValue;
   }

   public void setAttributeValue(String attributeValue) {
      this.attributeValue = attributeValue;
   }

   public boolean isClipAttribute() {
      return clipAttribute;
   }

   public float getLocationX() {
      return locationX;
   }

   public void setLocationX(float locationX) {
      this.locationX = locationX;
   }

   public float getLocationY() {
      return locationY;
   }

   public void setLocationY(float locationY) {
      this.locationY = locationY;
   }

   public float getTextSize() {
      return textSize;
   }

   public void setTextSize(float textSize) {
      this.textSize = textSize;
   }

   public int getWrapSize() {
      return wrapSize;
   }

   public void setWrapSize(int wrapSize) {
      this.wrapSize = wrapSize;
   }

   public boolean isWrap() {
      return isWrap;
   }

   public void setWrap(boolean isWrap) {
      this.isWrap = isWrap;
   }

   public String getPrompt() {
      return prompt;
   }

   public void setPrompt(String prompt) {
      this.prompt = prompt;
   }
}
