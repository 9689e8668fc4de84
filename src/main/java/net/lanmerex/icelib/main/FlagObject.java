package net.lanmerex.icelib.main;

/**
 * Holds an id and its default setting; both are set only in the constructor and have no setters.
 */
public class FlagObject {

  /** The ID. */
  private String id = null;

  /** The default setting. */
  private int defaultSetting = 0;


  /**
   * Creates a new <code>FlagObject</code> instance.
   *
   * @param a_Id The id.
   * @param a_DefaultSetting     The default setting.
   */
  public FlagObject(String a_Id, int a_DefaultSetting){
    super();
    id = a_Id;
    defaultSetting = a_DefaultSetting;
  }


  public String getId(){
    return id;
  }


  public int getDefaultSetting(){
    return defaultSetting;
  }


  /**
   * Returns a <code>String</code> representation.
   *
   * @return A <code>String</code> representation.
   */
  public String toString(){
    return "ID=" + id + ", DEFAULT=" + defaultSetting;
  }
}
