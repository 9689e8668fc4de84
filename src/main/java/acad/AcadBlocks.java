/*
 * Binds the IAcadBlocks base to a fixed clsid and lets callers attach or detach IAcadObjectEvents
 * listeners. The no-argument and two-int constructors pass clsid to the superclass; the int and
 * Object ones forward only their argument.
 */
package acad;

public class AcadBlocks extends IAcadBlocks
{
  public void addIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    addListener(AcadBlocks.IID_IAcadObjectEvents, events);
  }

  public void removeIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    removeListener(AcadBlocks.IID_IAcadObjectEvents, events);
  }

  final static String IID_IAcadObjectEvents = "{848D9EE9-8E07-4699-9424-B8CD7A61AF09}";

  public AcadBlocks()
  {
    super(clsid);
  }

  public AcadBlocks(int p)
  {
    super(p);
  }

  public AcadBlocks(Object p)
  {
    super(p);
  }

  public AcadBlocks(int p1, int p2)
  {
    super(clsid, p1, p2);
  }

  public final static String clsid = "{D8538A54-4BBD-42B8-8C5F-FAC5CA7B4CA4}";
}
