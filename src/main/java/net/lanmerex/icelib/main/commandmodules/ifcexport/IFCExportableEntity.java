package net.lanmerex.icelib.main.commandmodules.ifcexport;

/**
 * Interface used to tag an IceEntity object that can be an export item. The IFC
 * model and bucket objects implement these.
 */
public interface IFCExportableEntity
{

}
