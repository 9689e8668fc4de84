/*
 * Defines the contract for an entity that can be customized, adding to EntityInterface and
 * IceEntity. It links an entity to its CustomProperties, a customizable state, quote and report
 * headings, product text, unit prices, and both original and current 3D models. The interface
 * holds no code, so the effect of setCustomProperties's processData flag is decided by each
 * implementation.
 */
package net.dalmedex.icebox.custom;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.canvas2d.Ice2DDXFLWNode;
import net.dalmedex.icecore.basemodule.interfaces.EntityInterface;

import org.xith3d.scenegraph.Group;

public interface CustomizableEntity extends EntityInterface, IceEntity {

    public boolean isCustomizable();

    public boolean isCustomized();

    public void makeCustomizable(boolean value);

    public CustomProperties getCustomProperties();

    public void setCustomProperties(CustomProperties properties, boolean processData);

    public String getCustomMainHeading();

    public String getCustomSubHeading();

    public String getCustomProductForQuote();

    public Group getOriginal3DModel();

    public String getPartNumber();

    public String getSubType();

    public boolean isQuoteable(String scope);

    public Ice2DDXFLWNode getCustomIce2DNode();

    public void toggleEntityMarkers(boolean visible);

    public String getProductManufacturer();

    public Group get3DModel();

    public String getLargeQuoteImageFilename();

    public String getXMLImage(boolean isEntity);

    public String getDescription();

    public String getProductForQuote();

    public float getUnitPrice();

    public String getReportMainHeading();

    public String getReportSubHeading();

    public float getOriginalUnitPrice();
}
