package net.lanmerex.icelib.main;

import java.util.HashMap;

/**
 * Display state for one layer: visibility, lock, 3D transparency and position in the list.
 */
public class LayerListItem {

  private String name;
  private boolean isVisible;
  private boolean isLocked;
  private float transparency3D;

  private HashMap settings = new HashMap();

  private int layerLocation;

  public LayerListItem(String Name, boolean isVisible, boolean isLocked, float transparency3D, int layerLocation) {

    this.name = Name;
    this.isVisible = isVisible;
    this.isLocked = isLocked;
    // Stored as given; no range check is applied.
    this.transparency3D = transparency3D;

    this.layerLocation = layerLocation;

  }

  /**
   * Shows only the name; printLayerInformation adds the flags and transparency.
   */
  public String toString() {
    return "LayerListItem '" + name + "'";
  }

  public String printLayerInformation() {
    // A visible, unlocked layer "Walls" at 0.5 prints: LayerListItem 'Walls' true ' false ' 0.5.
    // layerLocation is not included.
    return "LayerListItem '" + name + "' " + isVisible + " ' " + isLocked + " ' " + transparency3D;

  }

  /**
   * @return Returns the isLocked.
   */
  public boolean isLocked() {
    return isLocked;
  }

  /**
   * @param isLocked
   *          The isLocked to set.
   */
  public void setLocked(boolean isLocked) {
    this.isLocked = isLocked;
  }

  /**
   * @return Returns the isVisible.
   */
  public boolean isVisible() {
    return isVisible;
  }

  /**
   * @param isVisible
   *          The isVisible to set.
   */
  public void setVisible(boolean isVisible) {
    this.isVisible = isVisible;
  }

  /**
   * @return Returns the Transparency3D.
   */
  public float getTransparency3D() {
    return transparency3D;
  }

  /**
   * @param transparency3D
   *          The Transparency3D to set.
   */
  public void setTransparency3D(float transparency3D) {
    this.transparency3D = transparency3D;
  }

  /**
   * @return Returns the name.
   */
  public String getName() {
    return name;
  }

  /**
   * @param name
   *          The name to set.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @param layerLocation
   *          The layerLocation to set.
   */
  public void setLayerLocation(int layerLocation) {
    this.layerLocation = layerLocation;
  }

  /**
   * @return Returns the layerLocation.
   */
  public int getLayerLocation() {
    return layerLocation;
  }

}
