/*
 * Declares a named symbol table record. It can be defined through a message service and reports
 * whether it is defined. It tracks entities as they are added and removed, accepts record data
 * from messages, and exposes its detached entities as a set.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import java.util.Set;

import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * Represents a symbol table record
 *
 */
public interface IceCadSymbolTableRecord extends IceCadDbObject {

  /**
   * @return
   *          the name of the record.
   */
  public String getName();

  public void define(MessageService<?> messageService);

  public boolean isDefined();

  public void addEntity(IceCadEntity iceCadEntity);

  public void removeEntity(IceCadEntity iceCadEntity);

  public void addSymbolTableRecordData(MessageData symbolTableRecordData);
  
  public Set<IceCadEntity> getDetachedEntities();
}
