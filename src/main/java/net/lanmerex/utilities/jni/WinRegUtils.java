package net.lanmerex.utilities.jni;

import at.jta.Key;
import at.jta.RegistryErrorException;
import at.jta.Regor;

import org.apache.log4j.Logger;

/**
 * Static helpers over the Regor registry API. Registry errors are logged and reported as false or
 * null, not thrown. Argument checks throw IllegalArgumentException before the registry is touched.
 */
public class WinRegUtils
{
  private static final Logger LOG = Logger.getLogger(WinRegUtils.class);

  /**
   * Checks if a key exists.
   *
   * @param rootKey The root key to search within. rootKey cannot be null. See {@link at.jta.RegistryKey} class for some parameters that can be used.
   * @param keyPath The full registry path including any needed sub keys. Cannot be <code>null</code> or empty String.
   * @return <code>true</code> if the key exists else <code>false</code>.
   * @throws IllegalArgumentException if rootKey is null.
   * @throws IllegalArgumentException if keyPath is null or empty string.
   */
  public static boolean keyExists(Key rootKey, String keyPath)
  {
    verifyNotNull(rootKey, "rootKey");
    verifyNotNullAndNotEmptyString(keyPath, "keyPath");

    boolean result = false;
    Regor regor = null;
    Key regKey = null;
    try
    {
      regor = new Regor();
      regKey = regor.openKey(rootKey, keyPath);
      // A null key is treated as not existing.
      result = regKey != null;
    }
    catch(RegistryErrorException e)
    {
      LOG.warn("Error accessing Windows registry", e);
    }
    finally
    {
      // Runs on success and on error; closeKey does nothing when either argument is null.
      closeKey(regor, regKey);
    }

    return result;
  }

  /**
   * Creates a key if one does not exist.
   *
   * @param rootKey The root key to search within. rootKey cannot be null. See {@link at.jta.RegistryKey} class for some parameters that can be used.
   * @param keyPath The full registry path including any needed sub keys. Cannot be <code>null</code> or empty String.
   * @return <code>true</code> if the key was created successfully otherwise <code>false</code> if not.
   * @throws IllegalArgumentException if rootKey is null.
   * @throws IllegalArgumentException if keyPath is null or empty string.
   */
  public static boolean createKey(Key rootKey, String keyPath)
  {
    verifyNotNull(rootKey, "rootKey");
    verifyNotNullAndNotEmptyString(keyPath, "keyPath");

    boolean result = false;
    Regor regor = null;
    Key regKey = null;
    try
    {
      regor = new Regor();
      regKey = regor.createKey(rootKey, keyPath);
      // A null key from createKey counts as failure.
      result = regKey != null;

    }
    catch(RegistryErrorException e)
    {
      LOG.warn("Error accessing Windows registry", e);
    }
    finally
    {
      closeKey(regor, regKey);
    }
    return result;

  }

  /**
   * Sets the given value to the specified key.  The <b>data</b> parameter will be the type used in the registry. If the <b>data</b> parameter is of type {@link  String}
   * then a REG_SZ key will be set.  If the parameter is integer, a REG_DWORD key will be used.
   *
   * @param rootKey   The root key. rootKey cannot be null. See {@link at.jta.RegistryKey} class for some parameters that can be used.
   * @param keyPath   The full registry path including any sub keys. The key must already exist. Cannot be <code>null</code> or empty String.
   * @param valueName The name of the value to set. Cannot be <code>null</code> or empty String.
   * @param data      The value to use. Cannot be <code>null</code>.
   * @return <code>true</code> if the key was saved successfully otherwise <code>false</code> if not.
   * @throws IllegalArgumentException if rootKey is null.
   * @throws IllegalArgumentException if keyPath is null or empty String.
   * @throws IllegalArgumentException if valueName is null or empty String.
   * @throws IllegalArgumentException if data is null.
   * @throws IllegalArgumentException if data is of an unknown type.
   */
  public static boolean setKeyValue(Key rootKey, String keyPath, String valueName, Object data)
  {
    verifyNotNull(rootKey, "rootKey");
    verifyNotNullAndNotEmptyString(keyPath, "keyPath");
    verifyNotNullAndNotEmptyString(valueName, "valueName");
    verifyNotNull(data, "data");

    boolean saved = false;
    Regor regor = null;
    Key regKey = null;
    try
    {
      regor = new Regor();
      regKey = regor.openKey(rootKey, keyPath);
      // A missing key leaves saved false; this method does not create the key.
      if(regKey != null)
      {
        if(data instanceof String)
        {
          // A saveValue result of 0 counts as saved.
          saved = regor.saveValue(regKey, valueName, String.valueOf(data)) == 0;
        }
        else if(data instanceof Integer)
        {
          // The integer is passed as hex text, so 255 becomes "ff".
          regor.saveDword(regKey, valueName, Integer.toHexString((Integer)data));
          // Counts as saved whenever saveDword returns without throwing.
          saved = true;
        }
        else
        {
          // This is not a RegistryErrorException, so it reaches the caller; the finally block
          // still closes the key.
          throw new IllegalArgumentException("Cannot set unknown value type: " + data.getClass());
        }
      }
    }
    catch(RegistryErrorException e)
    {
      LOG.warn("Error accessing Windows registry", e);
    }
    finally
    {
      closeKey(regor, regKey);
    }
    return saved;
  }


  /**
   * Reads a string value from the registry. If the key does not exist, null will be returned.
   *
   * @param rootKey   The root key to search within. rootKey cannot be null. See {@link at.jta.RegistryKey} class for some parameters that can be used.
   * @param keyPath   The full registry path including any needed sub keys. Cannot be <code>null</code> or empty String.
   * @param valueName The name of the value to retrieve. Cannot be <code>null</code> or empty String.
   * @return String value of the registry key, or null if the key does not exist.
   * @throws IllegalArgumentException if rootKey is null.
   * @throws IllegalArgumentException if keyPath is null or empty String.
   * @throws IllegalArgumentException if valueName is null or empty String.
   */
  public static String readStringKeyValue(Key rootKey, String keyPath, String valueName)
  {
    verifyNotNull(rootKey, "rootKey");
    verifyNotNullAndNotEmptyString(keyPath, "keyPath");
    verifyNotNullAndNotEmptyString(valueName, "valueName");

    String value = null;
    Regor regor = null;
    Key regKey = null;
    try
    {
      regor = new Regor();
      regKey = regor.openKey(rootKey, keyPath);
      if(regKey != null)
      {
        // Stays null when the key is missing or a registry error occurs.
        value = regor.readValueAsString(regKey, valueName);
      }
    }
    catch(RegistryErrorException e)
    {
      LOG.warn("Error accessing Windows registry", e);
    }
    finally
    {
      closeKey(regor, regKey);
    }
    return value;
  }

  /**
   * Deletes a key. This method does not recurse.
   *
   * @param rootKey The root key to search within. rootKey cannot be null. See {@link at.jta.RegistryKey} class for some parameters that can be used.
   * @param keyPath The full registry path including any needed sub key. Cannot be <code>null</code> or empty String.
   * @return <code>true</code> if the key was deleted successfully otherwise <code>false</code> if not.
   * @throws IllegalArgumentException if rootKey is null.
   * @throws IllegalArgumentException if keyPath is null or empty String.
   */
  public static boolean deleteKey(Key rootKey, String keyPath)
  {
    verifyNotNull(rootKey, "rootKey");
    verifyNotNullAndNotEmptyString(keyPath, "keyPath");

    boolean deleted = false;
    Key regKey = null;
    try
    {
      // A delKey result of 0 counts as deleted. No key is opened here, so nothing needs closing.
      deleted = new Regor().delKey(rootKey, keyPath) == 0;
    }
    catch(RegistryErrorException e)
    {
      LOG.warn("Error accessing Windows registry", e);
    }
    return deleted;
  }

  private static void verifyNotNull(Object obj, String name)
  {
    if(obj == null)
    {
      throw new IllegalArgumentException(name + " cannot be null");
    }
  }

  private static void verifyNotNullAndNotEmptyString(String obj, String name)
  {
    verifyNotNull(obj, name);
    // Only the empty string is rejected; whitespace-only values pass.
    if(obj.length() <= 0)
    {
      throw new IllegalArgumentException(name + " cannot be empty String");
    }
  }

  private static void closeKey(Regor regor, Key regKey)
  {
    // Either argument is null when opening failed, and then nothing is closed. Close errors are
    // logged rather than thrown, so they never replace the method's result.
    if(regor != null && regKey != null)
    {
      try
      {
        regor.closeKey(regKey);
      }
      catch(RegistryErrorException e)
      {
        LOG.warn("Error closing Windows registry key", e);
      }
    }

  }

}
