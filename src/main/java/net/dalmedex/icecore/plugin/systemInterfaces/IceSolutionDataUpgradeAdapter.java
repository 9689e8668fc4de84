package net.dalmedex.icecore.plugin.systemInterfaces;

/**
 * Managed upgrades on objects to their latest versions.
 */
public interface IceSolutionDataUpgradeAdapter {

  /**
   * Takes the class name from the file and returns what class the object should
   * become, as a string
   * 
   * @param className
   * @return New class name to upgrade to
   */
  public String upgradeClassName(String className);


  /**
   * Interprets the class name and returns a real class or throws an exception
   * if needed.
   * 
   * @param className
   * @return Class after upgrade
   */
  @SuppressWarnings("unchecked")
  public Class getNewClassName(String className) throws ClassNotFoundException;
}
