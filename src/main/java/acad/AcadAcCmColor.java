/*
 * Concrete color class over IAcadAcCmColor; clsid matches the uuid in the Javadoc, and the
 * no-argument and two-int constructors supply it to the superclass.
 */
package acad;

/**
 * CoClass that represents an ACAD color
 * <p>coclass AcadAcCmColor
 * [
 * uuid({AF2B061F-DE61-421E-A4C7-9DCC77B001F4})
 * ]
 */
public class AcadAcCmColor
    extends IAcadAcCmColor
{
  public AcadAcCmColor()
  {
    super(clsid);
  }

  public AcadAcCmColor(int p)
  {
    super(p);
  }

  public AcadAcCmColor(Object p)
  {
    super(p);
  }

  public AcadAcCmColor(int p1, int p2)
  {
    super(clsid, p1, p2);
  }

  public final static String clsid = "{AF2B061F-DE61-421E-A4C7-9DCC77B001F4}";

}
