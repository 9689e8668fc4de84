/*
 * Abstract base for small connector entities that own one group of numbered connections, draw
 * themselves on a ConnectionCanvas and can be dragged there. The count comes from the option's
 * ConnectionNumber attribute (3 when absent). validateGroups rebuilds the group when that count
 * changes and drops the pointers of removed connections from the parent host's
 * ConnectionPointerManager. solve registers with that manager to get entityPointerID, which every
 * drawn ConnectionPointer carries, and cutFromTree unregisters it. A drag passes through paint
 * (sets mouseOver), mousePressed (records clickedPoint), move (computes movedOffset, added to all
 * drawing) and mouseReleased (commits it in a queued Command).
 */
package net.dalmedex.catalogs.cableSystem;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.Connection;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.ConnectionGroup;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.ConnectionHost;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.ConnectionHostFilter;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.ConnectionType;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.EditableConnectionEntity;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.EditableConnectionEntityUtils;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointer;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointerManager;
import net.dalmedex.catalogs.cableSystem.circuiting.gui.ConnectionCanvas;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;

/**
 *  Base class that implements the logic for the mini connectors found in the Cable System.
 */
public abstract class MiniConnection extends TransformableTriggerUser implements EditableConnectionEntity
{
  /**
   * Mouse location at the last left press over the entity, or null; a non-null value makes
   * isMoveable true and is subtracted in move.
   */
  protected Point3f clickedPoint;
  /**
   * Drag displacement from clickedPoint, added to every drawing coordinate while set; cleared on
   * release and by middle or right presses.
   */
  protected Point3f movedOffset;
  /**
   * Recomputed by each paint from the shape's extent, then cleared if the pointer is on any drawn
   * connection, so mousePressed selects only on the body.
   */
  protected boolean mouseOver;
  /**
   * Id returned by the host manager's registerEntity; it goes into every ConnectionPointer built
   * here and is saved to XML.
   */
  protected int entityPointerID;
  /**
   * Type given to every connection createGroup builds and to the pointers validateGroups removes;
   * read back as HOT when the XML lacks it.
   */
  protected ConnectionType connType;
  protected ConnectionGroup group;

  /**
   * Count the current group was built for; starting at 0, the first validateGroups builds a group
   * unless the count is also 0.
   */
  private int lastConnectionNumber = 0;

  private static final String ENTITY_INDEX_NODE = "entityPointerID";
  private static final String CONNECTION_TYPE_NODE = "connectionType";

  public MiniConnection(String id, TypeObject typeObject, OptionObject optionObject)
  {
    super(id, typeObject, optionObject);
  }

  /**
   * Copies only connType and entityPointerID; the clone's group and count start empty, so it
   * builds its own group on first use.
   */
  public MiniConnection buildClone(MiniConnection target){
      super.buildClone(target);
      target.connType = this.connType;
      target.entityPointerID = this.entityPointerID;
      return target;
  }

  /**
   * Implement this method to create the specific graphical representation of the mini connection. Pointers for drawing can be found in the
   * ConnectionCanvas class.
   * @param canvas the drawing canvas.
   */
  public abstract void paint(ConnectionCanvas canvas);

  /**
   * Draws a rectangular representation of this Mini Connection, with two or three connections per row.
   * @param canvas the drawing canvas.
   */
  protected void paintRect(ConnectionCanvas canvas)
  {
    float circleRad = 0.1f;
    float xOffset = 0, yOffset = 0;
    
    if (movedOffset != null)
    {
      xOffset = movedOffset.x;
      yOffset = movedOffset.y;
    }

    int conNum = getConnectionNumber();

    // Three per row only when the count divides by 3, otherwise two; rows round up, so 4 gives 2
    // by 2, 6 gives 3 by 2 and 5 gives 2 per row in 3 rows.
    int vConNum = 3;
    
    if (conNum % vConNum != 0) vConNum = 2;
    int hConNum = conNum / vConNum;
    if (conNum % vConNum != 0) hConNum = conNum / vConNum + 1;

    // With radius 0.1 the margin is 0.025 and the interval 0.125; circle centres sit two intervals
    // apart.
    float offset = circleRad*0.25f;
    float interval = circleRad + offset;

    // Half-extents of the rectangle; 4 connections give 0.275 by 0.275.
    float width = getRectSize(interval, offset, hConNum, vConNum)[0];
    float height = getRectSize(interval, offset, hConNum, vConNum)[1];

    Point3f mouse = canvas.getMouseLocation(this);

    float offset2 = 0.3f;
    // The box reaches 0.3 past the left edge, which covers the label: for 4 connections the edge
    // is at -0.275 and the label at x = -0.45.
    mouseOver =   (mouse.x > -width - offset2) && (mouse.x < width)
                &&(mouse.y > -height) && (mouse.y < height);

    Point3f lowerLeft = new Point3f(-width + xOffset, height + yOffset, 0);
    Point3f upperRight = new Point3f(width + xOffset, -height + yOffset, 0);
    canvas.drawRect(this, lowerLeft, upperRight, new Color(191,191,191), this.isSelected());

    // The first circle centre is one margin plus one interval in from the corner: (-0.125, -0.125)
    // for 4 connections.
    drawInternalConnections(canvas, hConNum, vConNum , new Point3f(-width + offset + interval, -height + offset + interval, 0),
                            interval, circleRad, xOffset, yOffset);
  }

  private void drawInternalConnections(ConnectionCanvas canvas, int hConNum, int vConNum, Point3f lowerLeft, float spacing,
                                       float radius, float xOffset, float yOffset)
  {
    ConnectionGroup conGroup = this.getConnectionGroup(1);
    java.util.ArrayList<Connection> conList = new java.util.ArrayList<Connection>();
    conList.addAll(conGroup.getConnections());
    Connection electricalPanelConnection = null;
    for (int i = 0; i < hConNum; i++)
    {
      float y = lowerLeft.y + (i * spacing * 2);
      
      for (int j = 0; j < vConNum; j++)
      {
        float x = lowerLeft.x + (j * spacing * 2);

        // Direction passed to drawConnection: (0, -1) by default and (0, 1) on the last row; with
        // more rows than columns it is (1, 0), or (-1, 0) in the first column.
        int xOr = 0, yOr = -1;
        if (i == hConNum - 1) yOr = 1;
        if (hConNum > vConNum)
        {
          xOr = 1;
          yOr = 0;
          if (j == 0) xOr = -1;
        }

        // Stops in a partly filled last row: 5 connections use 3 rows of 2, and the sixth slot is
        // skipped.
        if (i * vConNum + j >= getConnectionNumber()) break;

        boolean mouseOn = canvas.drawConnection(new ConnectionPointer(this.entityPointerID, 1, conList.get(i * vConNum + j).getConnectionType(), conList.get(i * vConNum + j).getTypeIndex()), new Point3f(x + xOffset, y + yOffset, 0), radius,
                     xOr, yOr);
        mouseOver &= !mouseOn;

        // Keeps the first electrical panel connection found among the drawn connections; it
        // decides the label.
        if (electricalPanelConnection == null)
        {
          electricalPanelConnection = conList.get(i * vConNum + j).getElectricalPanelConnection();
        }
      }
    }

    Point3f labelPoint = new Point3f(lowerLeft.x - spacing - (2 * radius) + xOffset, yOffset + 0.02f, 0); //if 3 per row
    if (hConNum > vConNum)
    {
      labelPoint = new Point3f(xOffset, lowerLeft.y - spacing - (2 * radius) + yOffset, 0); //if 3 per column
    }
    String conLabel = conList.get(0).getConnectionType() + "";
    if (electricalPanelConnection != null)
    {
      if (electricalPanelConnection.getConnectionType() == ConnectionType.HOT)
      {
        conLabel = (electricalPanelConnection.getTypeIndex() + "");
      }

      // A HOT panel connection shows only its index; a NEUTRAL one shows type plus index, and the
      // label moves 0.1 left.
      if (electricalPanelConnection.getConnectionType() == ConnectionType.NEUTRAL)
      {
        conLabel = ConnectionType.NEUTRAL + (electricalPanelConnection.getTypeIndex() + "");
        labelPoint.x -= 0.1f;
      }
    }
    // The flag is true when any drawn connection has a panel connection.
    canvas.drawLabel(this, labelPoint, conLabel, electricalPanelConnection != null);
  }

  /**
   * Returns {half-width, half-height}: width is three intervals plus the margin for three columns,
   * two for two columns.
   */
  private float[] getRectSize(float interval, float spacing, int hConNum, int vConNum)
  {
    float width = 3 * interval + spacing;
    if (vConNum == 2)
    {
      width = 2 * interval + spacing;
    }

    // Both height branches come to interval * hConNum + spacing; 3 rows give 0.25 + 0.125 + 0.025
    // = 0.4.
    float height = (2 * interval * hConNum/2) + spacing;

    if (hConNum % 2 != 0)
    {
      height = (2 * interval * ((hConNum -1)/2)) + interval + spacing;
    }

    float[] size = {width, height};

    return size;
  }

  /**
   * Draws a circular representation of this Mini Connection, with the connections placed around the circle.
   * @param canvas the drawing canvas.
   */
  protected void paintCircle(ConnectionCanvas canvas)
  {
    ConnectionGroup conGroup = this.getConnectionGroup(1);
    float circleRad = 0.1f;
    float xOffset = 0, yOffset = 0;

    if(this.movedOffset != null) {
      xOffset = this.movedOffset.x;
      yOffset = this.movedOffset.y;
    }

    int i = 0;
    int conNum = getConnectionNumber();

    Point3f mouse = canvas.getMouseLocation(this);

    // Ring radius is 0.24, or 0.32 when the first connection's panel connection is HOT or NEUTRAL;
    // both the body circle and the connection centres use it.
    float size = 2.4f * circleRad;

    Connection electricalPanelConnection = conGroup.getConnections().get(0).getElectricalPanelConnection();
    if (electricalPanelConnection != null && (electricalPanelConnection.getConnectionType() == ConnectionType.HOT || electricalPanelConnection.getConnectionType() == ConnectionType.NEUTRAL))
    {
      size = 3.2f * circleRad;
    }

    // The hit test is a disc of that radius around the origin of the mouse coordinates, without
    // the drag offset.
    mouseOver = mouse.distance(new Point3f(0, 0, 0)) <= size;

    canvas.drawCircle(this, new Point3f(0 + xOffset, 0 + yOffset, 0), size, new Color(191,191,191), this.isSelected());

    for (Connection con : conGroup.getConnections())
    {
      // Connections are spaced evenly by angle from the positive x axis: 3 connections sit at 0,
      // 120 and 240 degrees, each facing outward along (cos, sin).
      double theta = (2 * i * Math.PI) / conNum;
      float x = (float) (size * Math.cos(theta));
      float y = (float) (size * Math.sin(theta));

      double destX = Math.cos(theta);
      double destY = Math.sin(theta);

      boolean mouseOn = canvas.drawConnection(new ConnectionPointer(this.entityPointerID, 1, con.getConnectionType(), con.getTypeIndex()), new Point3f(x + xOffset, y + yOffset, 0), circleRad,
                    destX, destY);

      mouseOver &= !mouseOn;
      i++;
    }

    // The label text is chosen as in paintRect, but a NEUTRAL label stays at the centre.
    Connection con = conGroup.getConnections().iterator().next();
    String conLabel = con.getConnectionType() + "";
    if (electricalPanelConnection != null)
    {
      if (electricalPanelConnection.getConnectionType() == ConnectionType.HOT)
      {
        conLabel = (electricalPanelConnection.getTypeIndex() + "");
      }

      if (electricalPanelConnection.getConnectionType() == ConnectionType.NEUTRAL)
      {
        conLabel = ConnectionType.NEUTRAL + (electricalPanelConnection.getTypeIndex() + "");
      }
    }
    
    canvas.drawLabel(this, new Point3f(0 + xOffset,0 + yOffset, 0), conLabel, electricalPanelConnection != null);
  }

  public void solve()
  {
    // Only a modified entity re-registers; registerEntity gets the current id and returns the one
    // to keep, before the inherited solve runs.
    if (isModified())
    {
      ConnectionHost parent = getParent(new ConnectionHostFilter());
      if (parent != null)
      {
        this.entityPointerID = parent.getConnectionPointerManager().registerEntity(this.entityPointerID, this);
      }
    }
    super.solve();
  }

  /** Removes this entity from the ConnectionPointerManager of the parent ConnectionHost. */
  public void cutFromTree()
  {
    // Unregisters with the same id before the inherited cutFromTree call; without a ConnectionHost
    // ancestor nothing is removed.
    ConnectionHost parent = getParent(new ConnectionHostFilter());
    if (parent != null)
    {
      parent.getConnectionPointerManager().removeEntity(this.entityPointerID, this);
    }
    super.cutFromTree();
  }

  public ConnectionPointerManager getConnectionPointerManager()
  {
    // Returns null when no ancestor passes ConnectionHostFilter.
    ConnectionHost parent = getParent(new ConnectionHostFilter());
    if (parent != null)
    {
      return parent.getConnectionPointerManager();
    }
    return null;
  }

  protected void validateGroups()
  {
    int newConnectionNumber = getConnectionNumber();

    // Acts only when the count differs from the one the current group was built for.
    if (newConnectionNumber != this.lastConnectionNumber)
    {
      // An existing group is flagged for rebuild and the pointers of dropped numbers are removed,
      // which expects getConnectionPointerManager to return a manager here.
      if (this.group != null)
      {
        // need to rebuild
        this.group.notifyNeedsRebuild();
        ConnectionPointerManager manager = getConnectionPointerManager();
        // Connections are numbered from 1, so shrinking from 5 to 3 removes pointers 5 and 4;
        // growing removes nothing.
        for (int j = this.lastConnectionNumber; j > newConnectionNumber; j--)
        {
          ConnectionPointer conPtr = new ConnectionPointer(this.entityPointerID, 1, this.connType, j);
          ConnectionPointer conPtr2 = manager.removeConnectionPointer(conPtr);
          // A pointer returned by the removal is removed as well.
          if (conPtr2 != null)
          {
            manager.removeConnectionPointer(conPtr2);
          }
        }
      }

      // The new group holds all-new Connection objects, even for numbers that remain.
      this.group = createGroup(newConnectionNumber);
      this.lastConnectionNumber = newConnectionNumber;
    }
  }

  protected int getConnectionNumber()
  {
    // Read from the current option on every call.
    return getCurrentOption().getAttributeValueAsInt("ConnectionNumber", 3);
  }

  protected ConnectionGroup createGroup(int numConnections)
  {
    ArrayList <Connection> connections = new ArrayList<Connection>();

    for (int i = 0; i < numConnections; i++)
    {
      // Numbered 1 to n, matching the indices validateGroups removes.
      connections.add(new Connection(this.connType, i + 1));
    }

    ConnectionGroup group = new ConnectionGroup();
    group.setConnections(connections);

    return group;
  }

  /**
   *  Overriding the mouse pressed trigger for the behavior of selecting and starting to move.
   */
  public boolean mousePressed(MouseEvent me, ConnectionCanvas canvas)
  {
    boolean trigger = false;

    // Left button selects when the pointer is over an unselected entity but never deselects; the
    // result is true only for that new selection.
    if (me.getButton() == MouseEvent.BUTTON1)
    {
      if (isSelected() != mouseOver)
      {
        if (mouseOver) {
          setSelected(mouseOver);
          trigger = true;
        }
      }

      Point3f mouse = canvas.getMouseLocation(this);

      // A press off the entity clears clickedPoint, which ends isMoveable.
      if (mouseOver)
      {
        clickedPoint = mouse;
      }
      else
      {
        clickedPoint = null;
      }
    }
    else if (me.getButton() == MouseEvent.BUTTON2)
    {
      // Middle button drops both the press point and any pending drag.
      clickedPoint = null;
      movedOffset = null;
    }
    else if (me.getButton() == MouseEvent.BUTTON3)
    {
      // Right button drops only the pending drag offset.
      movedOffset = null;
    }
    return trigger;
  }

  public void mouseReleased(MouseEvent me, ConnectionCanvas canvas){
       //perform a move if offset != null
      if(movedOffset != null) {
          // The offset goes into a final local because the field is set to null right after
          // scheduling, while the queued task may run later.
          final Point3f basePointToSet = this.movedOffset;
          ICEEventQueue.scheduleEvent(new IceQueueExecutable()
          {
            public void executeTask()
            {
              new Command(getSolution(), true)
              {
                protected boolean doAction() throws CommandException
                {
                  // Sets the local base point to the captured offset and marks the entity modified
                  // before the solution is solved and model events fire.
                  MiniConnection.this.setBasePointLocal(basePointToSet);
                  MiniConnection.this.setModified(true);
                  solution.solve();
                  solution.fireModelEvents();
                  return true;
                }
              }.scheduleExecuteAndWait(CommandModule.getIceConsole());
            }
          });
          this.movedOffset = null;
      }
  }

  /**
   *  Overriding the mouse moved trigger such that we can calculate the mouse 3D position on the x-y axis
   *  and the offset from the original position.
   */
  public void move(ConnectionCanvas canvas)
  {
    // Without a clickedPoint the raw mouse location stays as the offset; otherwise the press point
    // is subtracted.
    this.movedOffset = canvas.getMouseLocation(this);
    if(this.movedOffset != null && clickedPoint != null) {
      this.movedOffset.x -= this.clickedPoint.x;
      this.movedOffset.y -= this.clickedPoint.y;
    }
  }

  public EntityObject getEntity()
  {
    return this;
  }

  /**
   * Mini connections store their group directly; the index is ignored.
   */
  public ConnectionGroup getConnectionGroup(int index)
  {
    if (this.group == null)
    {
      // Builds the group on first request; it stays null if the count is 0 on that call.
      validateGroups();
    }
    return this.group;
  }

  public ConnectionGroup getConnectionGroup()
  {
    return getConnectionGroup(1);
  }

  public void buildConnectionTree(Connection startConn, ConnectionPointer entityPtr)
  {
    EditableConnectionEntityUtils.buildConnectionTree(startConn, entityPtr, this);
  }

  public Collection<ConnectionPointer> getForwardingConnections(ConnectionPointer entityPtr)
  {
    return EditableConnectionEntityUtils.getForwardingConnections(entityPtr, getConnectionGroup());
  }

  public boolean isMoveable()
  {
    // True only between a left press over the entity and the next left press off it or a middle
    // press.
    return clickedPoint != null;
  }

  public void setConnType(ConnectionType connType)
  {
    this.connType = connType;
  }

  public boolean isFemaleConnection()
  {
    return true;
  }

  public void modifyCurrentOption()
  {
    super.modifyCurrentOption();
    // Revalidates after an option change so a new ConnectionNumber rebuilds the group.
    validateGroups();
  }


  /**
   * Writes the entity pointer id and the connection type to XML.
   *
   * @param writer The current XMLWriter.
   * @throws java.io.IOException
   *
   */
  protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter fWriter) throws IOException
  {
    super.writeXMLFields(writer, fWriter);

    writer.writeTextElement(ENTITY_INDEX_NODE, this.entityPointerID + "");
    // Written as the type's string form and read back with ConnectionType.get.
    writer.writeTextElement(CONNECTION_TYPE_NODE, this.connType + "");
  }

  /**
   * Reads fields from XML.
   */
  protected void setFieldInfoFromXML(Node entityRoot, DefaultMutableTreeNode childNode, PersistentFileManager.FileReader fReader)
  {
    super.setFieldInfoFromXML(entityRoot, childNode, fReader);
    // Missing nodes keep the current id and fall back to HOT for the type.
    this.entityPointerID = XmlFileUtilities.getIntValueFromXML(ENTITY_INDEX_NODE, entityRoot, this.entityPointerID);
    this.connType = ConnectionType.get(XmlFileUtilities.getStringValueFromXML(CONNECTION_TYPE_NODE, entityRoot, ConnectionType.HOT + ""));
  }

  public void cutTriggers()
  {
    // Flags the group for rebuild before the inherited trigger cut; getConnectionGroup may build
    // the group first.
    getConnectionGroup(1).notifyNeedsRebuild();
    super.cutTriggers();
  }

    public void setRotationVectorFromLWtype() {
        // The parent entity must be a TypeableEntity or the cast throws ClassCastException; the
        // parent supplies the child type for this class, and the rotation is computed from it.
        this.setRotationVector(this.calculateLocalOriginRotationFromLWtype(((TypeableEntity)getParentEntity()).getChildLWTypeFor(getClass()), (TypeableEntity)getParentEntity()));
    }
}
