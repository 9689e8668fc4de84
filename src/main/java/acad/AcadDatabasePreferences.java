/*
 * Binds IAcadDatabasePreferences to its clsid, with no listener methods; only the no-argument and
 * two-int constructors supply clsid upward.
 */
package acad;

public class AcadDatabasePreferences extends IAcadDatabasePreferences
{
  public AcadDatabasePreferences()
  {
    super(clsid);
  }

  public AcadDatabasePreferences(int p)
  {
    super(p);
  }

  public AcadDatabasePreferences(Object p)
  {
    super(p);
  }

  public AcadDatabasePreferences(int p1, int p2)
  {
    super(clsid, p1, p2);
  }

  public final static String clsid = "{C0F0AB90-05BF-4555-AE09-8AC5EC775309}";
}
