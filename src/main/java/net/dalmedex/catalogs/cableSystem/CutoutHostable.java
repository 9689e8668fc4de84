package net.dalmedex.catalogs.cableSystem;

import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.dalmedex.industry.walls.tiles.GenericCutout;

/** for entities that can host cutouts in walls where the wall has been cut for them */
public interface CutoutHostable {

  public void adjustCutoutBasePoint(GenericCutout cutout);
  
  public void acceptCutout(GenericCutout cutout);
  
  /**
   * Lets an implementer report whether it hosts cutouts, separately from implementing this
   * interface.
   */
  boolean isCutoutHost();
  
  public float getDistanceToCutout(Point3f pointOnCutoutLine);
  
  public Vector<GenericCutout> getCutouts();
  
  public Point3f getCutoutLocation(GenericCutout cutout);
  
  public float getHeightForCutoutReport();
  
  /**
   * Candidate places for a cutout on this host.
   */
  public List<HostLocation> getPossibleHostLocations();
  
  public boolean isCutoutManufacturingDescriptionPropagated();
  
}
