/*
 * Forwards calls to an entity's IceSuperShapesAspect, doing nothing or returning false or null
 * when the entity has none. destroy3DSuperShapes additionally asks the SuperShapeFactory singleton
 * to remove the entity's model when the entity reports that it has super shapes.
 */
package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.aspects.IceSuperShapesAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.ice3dviewer.SuperShapeFactory;
import net.lanmerex.icebox.ice3dviewer.SuperShapeInfo;

public class SuperShapeAspectUtilities {
  public static boolean hasSuperShapes(IceEntity entity) {
    IceSuperShapesAspect aspect=entity.findAspect(IceSuperShapesAspect.class);
    if (aspect!=null) {
      return aspect.hasSuperShapes();
    }
    return false;
  }
  
  /**
   * An entity without the aspect reports no super shapes, so the factory is not called for it.
   */
  public static void destroy3DSuperShapes(IceEntity entity) {
    if (hasSuperShapes(entity)) {
      SuperShapeFactory.getSingleton().removeModelFromSuperShape(entity);
    }
  }
  
  public static void setSuperShapeInfo(IceEntity entity, int index, SuperShapeInfo superShapeInfo) {
    IceSuperShapesAspect aspect=entity.findAspect(IceSuperShapesAspect.class);
    if (aspect!=null) {
      aspect.setSuperShapeInfo(index,superShapeInfo); 
    }
  }

  /**
   * Returns null rather than an empty iterable when the aspect is missing, so callers must check
   * before iterating.
   */
  public static Iterable<SuperShapeInfo> getSuperShapeInfos(IceEntity entity) {
    IceSuperShapesAspect aspect=entity.findAspect(IceSuperShapesAspect.class);
    if (aspect!=null) {
      return aspect.getSuperShapeInfos();
    }
    return null;
  }

  /**
   * Null comes back both when the aspect is missing and whenever the aspect itself returns null;
   * the valid index range is the aspect's.
   */
  public static SuperShapeInfo getSuperShapeInfo(IceEntity entity, int index) {
    IceSuperShapesAspect aspect=entity.findAspect(IceSuperShapesAspect.class);
    if (aspect!=null) {
      return aspect.getSuperShapeInfo(index); 
    }
    return null;
  }
  
  public static void clearSuperShapeInfo(IceEntity entity) {
    IceSuperShapesAspect aspect=entity.findAspect(IceSuperShapesAspect.class);
    if (aspect!=null) {
      aspect.clearSuperShapeInfo(); 
    }    
  }
  
  public static void cleanSceneGraphAfterSuperShapeCreation(IceEntity entity) {
    IceSuperShapesAspect aspect=entity.findAspect(IceSuperShapesAspect.class);
    if (aspect!=null) {
      aspect.cleanSceneGraphAfterSuperShapeCreation(); 
    }    
  }
}
