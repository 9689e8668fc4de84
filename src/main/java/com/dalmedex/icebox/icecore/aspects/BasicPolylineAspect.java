/*
 * Keeps a polyline's points, which side of the line applies, and whether the loop is closed, and
 * it reads, writes and clones those three values. The point list is stored and returned as the
 * same live object. cloneTo instead gives the target aspect fresh copies of each point.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3d;

import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;

public class BasicPolylineAspect implements IcePolylineAspect,
                                            IceAspectCloning,
                                            IceAspectInitialization,
                                            IceAspectSerialization {
  
  private IceEntity host;
  private ArrayList<Point3d> polyline = new ArrayList<Point3d>();
  private SideOfLine sideOfLine = SideOfLine.LEFT_SIDE;
  private boolean isClosedLoop = false;
  
  @Override
  public void assignHost(IceEntity ent) {
    this.host = ent;
  }
  
  public IceEntity getHost() {
    return this.host;
  }

  @Override
  public void initialize() {
    // nothing to do
  }

  @Override
  public void cloneTo(IceEntity newEntity) {
    // The cast requires the new entity's polyline aspect to be a BasicPolylineAspect; any other
    // implementation throws ClassCastException.
    BasicPolylineAspect newPolyline = (BasicPolylineAspect) newEntity.getAspect(IcePolylineAspect.class);
    ArrayList<Point3d> polylineCopy = new ArrayList<Point3d>();
    // Each point is copied, so moving a point on the clone does not move it here.
    for (Point3d p : polyline) {
      polylineCopy.add(new Point3d(p));
    }
    newPolyline.setPolylinePoints(polylineCopy);
    newPolyline.sideOfLine = sideOfLine;
    newPolyline.isClosedLoop = this.isClosedLoop;
  }

  private static final String SIDE_OF_LINE = "sideOfLine";
  public enum SideOfLine {LEFT_SIDE, RIGHT_SIDE};
  private static final String POLYLINE_POINTS = "polylinePoints";
  private static final String IS_CLOSED_LOOP = "isClosedLoop";

  @Override
  public void readAspectFromXML(IceSerializerProvisoryReadContext context,
      Class<? extends IceAspect> aspectType)
      throws IOException {
    Node entityNode = context.getNode();
    // A missing or unreadable point list is replaced by an empty list, so polyline is never left
    // null after reading.
    polyline = XmlFileUtilities.getListOfPoints(POLYLINE_POINTS, entityNode, null);
    if (polyline == null) {
      polyline = new ArrayList<Point3d>();
    }
    // A missing element defaults to LEFT_SIDE. Text that matches no constant name makes valueOf
    // throw IllegalArgumentException. Values are written with toString, which for this enum is the
    // constant name, so written files read back.
    sideOfLine = Enum.valueOf(SideOfLine.class, XmlFileUtilities.getStringValueFromXML(SIDE_OF_LINE, entityNode, SideOfLine.LEFT_SIDE.toString()));
    // A missing element reads as false.
    isClosedLoop = XmlFileUtilities.getBooleanValueFromXML(IS_CLOSED_LOOP, entityNode, Boolean.FALSE);
  }

  @Override
  public Collection<Class<? extends IceAspect>> getReadAspectDependencies() {
    // no dependencies
    return null;
  }

  @Override
  public void writeAspectToXML(IceSerializerProvisoryWriteContext context,
      Class<? extends IceAspect> aspectType) throws IOException {
    XMLWriter writer = context.getWriter();
    XmlFileUtilities.writeListOfPoints(writer, POLYLINE_POINTS, polyline);
    writer.writeTextElement(SIDE_OF_LINE, sideOfLine.toString());
    // Written as the text true or false.
    writer.writeTextElement(IS_CLOSED_LOOP, isClosedLoop+"");
  }

  @Override
  public void setPolylinePoints(ArrayList<Point3d> newPolyline) {
    // Stores the caller's list itself, so later changes the caller makes to it show up in this
    // aspect.
    this.polyline = newPolyline;
  }

  public ArrayList<Point3d> getPolylinePoints() {
    // Returns the live list rather than a copy.
    return polyline;
  }

  public SideOfLine getSideOfLine() {
    return sideOfLine;
  }

  @Override
  public void setSideOfLine(SideOfLine sideOfLine) {
    this.sideOfLine = sideOfLine;
  }

  public boolean isClosedLoop() {
    return isClosedLoop;
  }

  @Override
  public void setClosedLoop(boolean isClosedLoop) {
    this.isClosedLoop = isClosedLoop;
  }
  
}
