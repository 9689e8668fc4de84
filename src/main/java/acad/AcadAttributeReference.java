/*
 * Binds the IAcadAttributeReference base to a fixed clsid and attaches or detaches
 * IAcadObjectEvents listeners. The no-argument and two-int constructors pass clsid upward; the int
 * and Object ones forward only their argument.
 */
package acad;

public class AcadAttributeReference extends IAcadAttributeReference
{
  public void addIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    addListener(AcadAttributeReference.IID_IAcadObjectEvents, events);
  }

  public void removeIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    removeListener(AcadAttributeReference.IID_IAcadObjectEvents, events);
  }

  /**
   * Same string as in the other object-event classes here.
   */
  final static String IID_IAcadObjectEvents = "{848D9EE9-8E07-4699-9424-B8CD7A61AF09}";

  public AcadAttributeReference()
  {
    super(clsid);
  }

  public AcadAttributeReference(int p)
  {
    super(p);
  }

  public AcadAttributeReference(Object p)
  {
    super(p);
  }

  public AcadAttributeReference(int p1, int p2)
  {
    super(clsid, p1, p2);
  }

  public final static String clsid = "{6FA79072-CFB7-4745-8D27-C5BCC0FF37C7}";
}
