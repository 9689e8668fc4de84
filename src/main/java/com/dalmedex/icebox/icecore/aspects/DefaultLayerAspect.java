package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * The host is fixed by the constructor. The layer name lives in the host's "LayerName" attribute,
 * with the default inherited from parents.
 */
public class DefaultLayerAspect implements IceLayerNameAspect {
  //
  // data stored on a per entity basis
  //

  /** The current host of this entity. */
  private IceEntity host;

  /**
   * @param host the host of this aspect.
   */
  public DefaultLayerAspect(IceEntity host) {
    this.host = host;
  }

  /**
   * @return the host
   */
  public IceEntity getHost() {
    return host;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.dalmedex.icebox.icecore.aspects.IceLayerNameAspect#getDefaultLayerName()
   */
  public String getDefaultLayerName() {
    // Walks up the parent chain. "Unknown" comes back when no ancestor has a layer aspect.
    String defaultLayer = "Unknown";
    IceEntity parent = NodeAspectUtilities.getParent(host);
    if (parent != null) {
      IceLayerNameAspect parentLayer = parent.findAspect(IceLayerNameAspect.class);
      if (parentLayer != null) {
        defaultLayer = parentLayer.getLayerName();
      }
    }
    return defaultLayer;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dalmedex.icebox.icecore.aspects.IceLayerNameAspect#getLayerName()
   */
  public String getLayerName() {
    // For now lets pull out attributes.
    IceAttributesProvisoryAspect attributesAspect = host.findAspect(IceAttributesProvisoryAspect.class);
    String layerName = null;
    if (attributesAspect != null) {
      layerName = attributesAspect.stringValue("LayerName");
    }

    // Null either when the host has no attributes aspect or when the value is unset. Both fall
    // back to the parent default.
    if (layerName == null) {
      // Take the default layer name.
      layerName = getDefaultLayerName();
    }

    return layerName;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.dalmedex.icebox.icecore.aspects.IceLayerNameAspect#setLayerName(java
   * .lang.String)
   */
  public void setLayerName(String name) {
    // pushing to a layer, so lets grab the attributes.
    IceAttributesProvisoryAspect attributesAspect = host.findAspect(IceAttributesProvisoryAspect.class);

    // Only an existing attribute is changed. Otherwise the call is ignored, and getLayerName keeps
    // returning the inherited default.
    if (attributesAspect != null && attributesAspect.containsAttribute("LayerName")) {
      // Modify value despite the result.
      attributesAspect.modifyValue("LayerName", name);
    }
  }
}
