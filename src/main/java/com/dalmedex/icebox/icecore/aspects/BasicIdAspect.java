/*
 * Holds an entity's string id and a numeric uniqueId taken from the shared IDPool, copies the
 * string id onto clones, and reads and writes both values as Id and uniqueId XML text elements.
 * Reading a stored uniqueId reserves that value in the pool; when it is absent, a fresh one is
 * drawn.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.IOException;
import java.util.Collection;

import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.IDPool;
import net.dalmedex.icebox.utilities.Node;

public class BasicIdAspect implements IceIdAspect, IceAspectInitialization, IceAspectSerialization, IceAspectCloning {

  private String id;
  private long uniqueId;
  private IceEntity hostEntity;
  private final static String ID_FIELD = "Id";
  private final static String UNIQUE_ID_FIELD = "uniqueId";

  /**
   * The default id is the text of one pool draw, and the constructor then makes a second, separate
   * draw for uniqueId.
   */
  public BasicIdAspect() {
    this(IDPool.getIDPool().getUniqueId()+"");
  }

  public BasicIdAspect(String id) {
    this.id = id;
    this.uniqueId = IDPool.getIDPool().getUniqueId();
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public void setId(String id) {
    this.id = id;
  }

  @Override
  public void initialize() {
    // nothing to do
  }

  @Override
  public void cloneTo(IceEntity newEntity) {
    IceIdAspect newAspect = newEntity.getAspect(IceIdAspect.class);
    // Only the string id is copied; the new entity's aspect keeps its own uniqueId.
    newAspect.setId(this.id);
  }

  @Override
  public void readAspectFromXML(IceSerializerProvisoryReadContext context,
      Class<? extends IceAspect> aspectType) throws IOException {
    Node entityNode = context.getNode();
    // id becomes null when the Id element is missing.
    id = XmlFileUtilities.getStringValueFromXML(ID_FIELD, entityNode, null);
    String uid = XmlFileUtilities.getStringValueFromXML(UNIQUE_ID_FIELD, entityNode, null);
    long uniqueId = -1;
    if (uid != null) {
      // Malformed text makes parseLong throw NumberFormatException before anything is reserved.
      uniqueId = Long.parseLong(uid);
      IDPool.getIDPool().reserveUniqueId(uniqueId);
    } else {
      uniqueId = IDPool.getIDPool().getUniqueId();
    }
    this.uniqueId = uniqueId;
  }

  @Override
  public Collection<Class<? extends IceAspect>> getReadAspectDependencies() {
    return null;
  }

  @Override
  public void writeAspectToXML(IceSerializerProvisoryWriteContext context,
      Class<? extends IceAspect> aspectType) throws IOException {
    XMLWriter writer = context.getWriter();
    writer.writeTextElement(ID_FIELD, id);
    // Written as decimal text, which readAspectFromXML parses back with Long.parseLong.
    writer.writeTextElement(UNIQUE_ID_FIELD, uniqueId+"");
  }

  @Override
  public void assignHost(IceEntity ent) {
    this.hostEntity = ent;
  }
  
  @Override
  public long getUniqueId() {
    return uniqueId;
  }

}
