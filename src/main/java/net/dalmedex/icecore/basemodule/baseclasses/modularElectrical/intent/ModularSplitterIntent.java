/*
 * Represents a splitter in the modular electrical intent layer as a power provider. Its wiring
 * queries go to the backing real entity when that entity is a BasicSplitter, and otherwise fall
 * back to null, doing nothing, or false. Ceiling and floor answers both come from isOnCeiling, the
 * whip limit is fixed at 4, and a static factory builds a sample solution holding one splitter
 * intent.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SampleSolutionFactory;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicSplitter;

public class ModularSplitterIntent extends ModularPowerIntent implements PowerProvider
{
  public ModularSplitterIntent(String id, TypeObject type)
  {
    super(id, type);
  }

  public ModularSplitterIntent(String id, TypeObject type, OptionObject currentOption)
  {
    super(id, type, currentOption);
  }

  public ModularSplitterIntent(String id, String name, TypeObject type, OptionObject currentOption)
  {
    super(id, name, type, currentOption);
  }

  public ModularSplitterIntent(String id, String name, TypeObject type, OptionObject currentOption, Point3fWithUndo offset)
  {
    super(id, name, type, currentOption, offset);
  }

  public ModularSplitterIntent buildClone(ModularSplitterIntent clone)
  {
    super.buildClone(clone);

    return clone;
  }

  public ModularSplitterIntent buildClone2(ModularSplitterIntent clone)
  {
    super.buildClone2(clone);
    return clone;
  }
  
  public Object clone()
  {
    // Only the id, type and option go to the constructor; buildClone then lets ModularPowerIntent
    // fill in the rest of the copy.
    return buildClone(new ModularSplitterIntent(this.getId(), currentType, currentOption));
  }

  public EntityObject buildFrameClone(ModularSplitterIntent frameClone, EntityObject sourceClone)
  {
    super.buildFrameClone(frameClone, sourceClone);
    return frameClone;
  }

  /**
   * Forwards the aim point and wire to the real entity only when it is a BasicSplitter; before a
   * real splitter exists, callers get null and must handle it.
   */
  public Point3f getConnectionPoint(Point3f aimPoint, BasicWireIntent wire)
  {
    if(realEntity instanceof BasicSplitter)
      return ((BasicSplitter) realEntity).getConnectionPoint(aimPoint,wire);
    return null;
  }

  /**
   * Does nothing unless the real entity is a BasicSplitter, so it is harmless to call on an intent
   * without one.
   */
  public void cancelReservation(BasicWireIntent wire)
  {
      if(realEntity instanceof BasicSplitter)
      ((BasicSplitter) realEntity).cancelReservation(wire);
  }

  /*
   * Builds the sample solution holding a single splitter intent.
   * */
  public static Solution createSplitterSampleSolution(TypeObject type)
  {
      // The type and option are looked up by their registered names, so both names must exist in
      // the Solution tables or the intent is built with whatever those lookups return.
      Solution retVal = new Solution("Splitter", "Electrical Solution - Splitter", "Splitter", type);

      TypeObject objType = Solution.typeObjectByName("Generic_Splitter_Intent_Type");
      ModularSplitterIntent intent = new ModularSplitterIntent("Splitter", objType, Solution.optionObjectByName("Generic_Splitter_Intent"));
      SampleSolutionFactory.setSearchAttributes(retVal,"Splitter");

      retVal.addEntity(intent);
    
      retVal.setIconFileName(Path.MODULAR_ELECTRICAL_IMAGES+"splitter.png");
        
      return retVal;
  }

  public void setMaxWhips(int maxWhips)
  {
     // The argument is ignored and the superclass always receives 4, which keeps the stored limit
     // equal to what getMaxWhips reports.
     super.setMaxWhips(4);
  }

  public int getMaxWhips() {
    return 4;
  }

  public void destroy()
  {
     super.destroy();
  }

  public boolean connectsToCeiling()
  {
    // The floor answer below is the exact negation, so exactly one of these two placement checks
    // is true for any splitter.
    return isOnCeiling();
  }

  public boolean connectsToFloor()
  {
    return !isOnCeiling();
  }

  public boolean connectToWallSplitter()
  {
      // Without a BasicSplitter real entity, this reports no wall wiring.
      if(realEntity instanceof BasicSplitter)
          return ((BasicSplitter) realEntity).wireInWall();
      return false;
  }
}
