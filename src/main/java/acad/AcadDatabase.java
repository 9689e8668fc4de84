/*
 * Binds IAcadDatabase to its clsid, with no listener methods; only the no-argument and two-int
 * constructors supply clsid.
 */
package acad;

public class AcadDatabase extends IAcadDatabase
{
  public AcadDatabase()
  {
    super(clsid);
  }

  public AcadDatabase(int p)
  {
    super(p);
  }

  public AcadDatabase(Object p)
  {
    super(p);
  }

  public AcadDatabase(int p1, int p2)
  {
    super(clsid, p1, p2);
  }

  public final static String clsid = "{3D0A034C-1028-4AA1-B2E7-99E52473C7D4}";
}
