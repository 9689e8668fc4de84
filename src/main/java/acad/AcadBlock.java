/*
 * Binds the IAcadBlock base to a fixed clsid and lets callers attach or detach IAcadObjectEvents
 * listeners. The no-argument and two-int constructors pass clsid to the superclass; the int and
 * Object ones forward only their argument.
 */
package acad;

public class AcadBlock extends IAcadBlock
{
  public void addIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    addListener(AcadBlock.IID_IAcadObjectEvents, events);
  }

  public void removeIAcadObjectEventsListener(IAcadObjectEvents events)
  {
    removeListener(AcadBlock.IID_IAcadObjectEvents, events);
  }

  final static String IID_IAcadObjectEvents = "{848D9EE9-8E07-4699-9424-B8CD7A61AF09}";

  public AcadBlock()
  {
    super(clsid);
  }

  public AcadBlock(int p)
  {
    super(p);
  }

  public AcadBlock(Object p)
  {
    super(p);
  }

  public AcadBlock(int p1, int p2)
  {
    super(clsid, p1, p2);
  }

  public final static String clsid = "{EBF2737C-503C-417B-9157-BE52BD858BFF}";
}
