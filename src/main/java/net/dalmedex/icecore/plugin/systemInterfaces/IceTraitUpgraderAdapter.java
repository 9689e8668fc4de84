package net.dalmedex.icecore.plugin.systemInterfaces;

/**
 * Top-level upgrade information
 */
public interface IceTraitUpgraderAdapter {

  /**
   * The key found in a trait verbal.
   * 
   * @param key
   */
  public String upgradedTypeKey(String key);


  /**
   * The key found in an option header verbal and the definition of a verbal header.
   * 
   * @param key
   */
  public String upgradedOptionKey(String key);


  /**
   * The key found in a trait verbal.
   * 
   * @param key
   */
  public String upgradedLightweightTypeKey(String key);


  /**
   * Any warning to be returned for this key.
   * 
   * @param key
   */
  public String upgradeWarning(String key);
}
