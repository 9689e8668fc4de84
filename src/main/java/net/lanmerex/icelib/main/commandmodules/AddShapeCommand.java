/*
 * Adds a polygon by passing the stored point list and intent client to the shape factory, then
 * fires model events. It always reports success and runs no solve of its own.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.ArrayList;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.interactive.InteractiveIntentClient;
import net.lanmerex.icelib.main.shape.IShapeFactory;

public class AddShapeCommand extends Command
{
  private ArrayList<Point3f> shape = null;
  private InteractiveIntentClient intentClient = null;
  private IShapeFactory factory = null;

  public AddShapeCommand(Solution solution, ArrayList<Point3f> shape, IShapeFactory factory, InteractiveIntentClient intentClient)
  {
    super(solution, true);
    this.shape = shape;
    this.factory = factory;
    this.intentClient = intentClient;
  }
  
  @Override
  protected boolean doAction()
  {
    factory.addPolygon(shape, intentClient);
    
    solution.fireModelEvents();
    
    return true;
  }
  
}
