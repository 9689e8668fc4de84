package net.dalmedex.catalogs.cableSystem;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.catalogs.cableSystem.circuiting.gui.ConnectionCanvas;

/**
 * Class that implements the logic for the mini connectors found in the Cable System, drawn as a circle.
 */
public class Marette extends MiniConnection
{
  /**
   * Marettes use the circular layout, with connections spaced evenly around a ring.
   */
  public Marette(String id, TypeObject typeObject, OptionObject optionObject)
  {
    super(id, typeObject, optionObject);
  }

  /**
   * This method performs a clone of this entity through buildClone().
   */
  public Object clone()
  {
    return buildClone(new Marette(this.getId(), this.getCurrentType(), this.getCurrentOption()));
  }

    /**
   * This method performs a frame cloning, where a new Marette is created from this entity and passed to buildFrameClone().
   *
   * @param target the frame entity passed to buildFrameClone().
   */
  public EntityObject frameClone(EntityObject target)
  {
    Marette entity = new Marette(getId(), getCurrentType(), getCurrentOption());
    return buildFrameClone(entity, target);
  }
  
  public void paint(ConnectionCanvas canvas)
  {
    // The ring grows when the first connection is linked to a hot or neutral panel connection.
    paintCircle(canvas);
  }
}
