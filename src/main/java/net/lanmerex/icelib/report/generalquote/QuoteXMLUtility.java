/*
 * Appends quote line-item elements to a caller's StringBuffer with no enclosing element, so the
 * caller wraps the fragment. The price overloads first write the shared description, count, image,
 * tag name, large image and optional SKU through the seven-argument addXMLTags, and then add their
 * own price elements.
 */
package net.lanmerex.icelib.report.generalquote;

import java.text.DecimalFormat;

import net.lanmerex.icelib.main.TypeableEntity;

/**
 * Hold utility xml common across multiple xml getter classes
 */
public class QuoteXMLUtility {
    /**
     * Shared by all overloads; the pattern gives two decimals but no leading zero, so 3.5 prints
     * as 3.50 and 0.5 as .50.
     */
    private static DecimalFormat format = new DecimalFormat("#.00");

    public static void addXMLTags(StringBuffer xml, String description,
            int quantity, float price, String image, String largeImage,
            String sku, String tagName1) {
        addXMLTags(xml, description, quantity, image, largeImage, sku, tagName1);
        addPriceXMLTags(xml, price);
    }
    
    /**
     * Unlike the eight-argument form, this writes no det-show-price flag, and the discount line
     * appears only for a positive fraction, so 0.25 gives Discount: 25.0%.
     */
    public static void addXMLTags(StringBuffer xml, String description,
            int quantity, float price, String image, String largeImage,
            String sku, String tagName1, float discount) {
        addXMLTags(xml, description, quantity, image, largeImage, sku, tagName1);
        
        xml.append("<det-price>");
        xml.append(format.format(price));
        xml.append("</det-price>");
        if (discount > 0) {
            xml.append("<det-discount>");
            xml.append("Discount: " + (discount * 100) + "%");
            xml.append("</det-discount>");
        }
    }
    
    public static void addXMLTags(StringBuffer xml, String description,
           int quantity, String image, String largeImage, String sku,
           String tagName1) {
        xml.append("<det-desc>");
        // Description and tag name go through replaceBadXMLCharacters, while image, large image
        // and SKU are appended as given.
        xml.append(GeneralQuoteReportNode.replaceBadXMLCharacters(description));
        xml.append("</det-desc>");
        
        xml.append("<count>");
        xml.append(quantity);
        xml.append("</count>");                

        xml.append("<image>");
        xml.append(image);
        xml.append("</image>");
        
        xml.append("<Tag_Name>");
        xml.append(GeneralQuoteReportNode.replaceBadXMLCharacters(tagName1));
        xml.append("</Tag_Name>");
        
        xml.append("<det-image>");
        xml.append(largeImage);
        xml.append("</det-image>");
        
        // A null SKU leaves out the sku element entirely.
        if (sku != null) {
            xml.append("<sku>");
            xml.append(sku);
            xml.append("</sku>");
        }
    }
    
    public static void addPriceXMLTags(StringBuffer xml, float totalPrice) {
        xml.append("<det-show-price>"); //TODO SHOW PRICE? 
        // The show-price flag is always written as 1.
        xml.append("1");
        xml.append("</det-show-price>");
        
        xml.append("<det-price>");
        xml.append(format.format(totalPrice));
        xml.append("</det-price>");
    }
    
    public static void addTagNameXMLTag(StringBuffer xml, TypeableEntity entity) {
        xml.append("<Tag_Name>");
        // Reads the entity's TagName1 user attribute instead of taking a tag name argument.
        String tagName = entity.getUserTagNameAttribute("TagName1");
        xml.append(GeneralQuoteReportNode.replaceBadXMLCharacters(tagName));
        xml.append("</Tag_Name>");
    }
}
