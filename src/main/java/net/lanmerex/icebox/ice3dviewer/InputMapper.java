/*
 * Tracks the pressed state of registered integer codes in three groups: general inputs, keys and
 * mouse buttons. A code is tracked only after it is added; setters ignore unknown codes and
 * queries return false for them. Keys and mouse buttons also keep their previous state, so the
 * Once queries can detect a fresh press. That detection works only if advanceMaps runs once per
 * cycle, after the queries have been made.
 */
package net.lanmerex.icebox.ice3dviewer;

import java.util.Hashtable;
import java.util.Map;

public class InputMapper
{
    /* Input map */
    
    protected Map<Integer, Boolean> inputMap = new Hashtable<Integer, Boolean>();
    
    /* Keyboard map */
    
    protected Map<Integer, Boolean> keyMap = new Hashtable<Integer, Boolean>();
    protected Map<Integer, Boolean> previousKeyMap = new Hashtable<Integer, Boolean>();
    
    /* Mouse map */
    
    protected Map<Integer, Boolean> mouseMap = new Hashtable<Integer, Boolean>();
    protected Map<Integer, Boolean> previousMouseMap = new Hashtable<Integer, Boolean>();
    
    public static final float KEY_DELAY = 1.f / 4.f;
    
    float keyDelay = KEY_DELAY;
    
    public void addInputKey(int key)
    {
        inputMap.put(key,  false);
    }
    
    public void addKeyMapKey(int key)
    {
        keyMap.put(key,  false);
        // The previous entry is added together with the current one, so isKeyMapActiveOnce always
        // finds both.
        previousKeyMap.put(key, false);
    }
    
    public void addMouseMapKey(int key)
    {
        mouseMap.put(key,  false);
        previousMouseMap.put(key,  false);
    }
    
    public void setInputMap(int key, boolean value)
    {
        if (inputMap.containsKey(key)) inputMap.put(key, value);
    }
    
    public boolean isInputActive(int key)
    {
        if (!inputMap.containsKey(key)) return false;
        
        return (inputMap.get(key) == true);
    }
    
    public void clearInputMap()
    {
        for (Integer i : inputMap.keySet()) inputMap.put(i, false);
    }
    
    public void advanceMaps()
    {
        // Copying current into previous ends a fresh press: after setKeyMap(32, true),
        // isKeyMapActiveOnce(32) is true until this runs, then false while the key stays held.
        for (Integer i : keyMap.keySet()) previousKeyMap.put(i, keyMap.get(i));
        for (Integer i : mouseMap.keySet()) previousMouseMap.put(i, mouseMap.get(i));
    }
    
    public void setKeyMap(int key, boolean value)
    {
        if (keyMap.containsKey(key)) 
        {
            // The delay restarts whenever a key that was up is set, even when it is set to up
            // again.
            if (keyMap.get(key) == false)
            {
                keyDelay = KEY_DELAY;
            }
            
            keyMap.put(key, value);
        }
    }
    
    public boolean isKeyMapActive(int key)
    {
        if (!keyMap.containsKey(key)) return false;
        
        return (keyMap.get(key) == true);
    }
    
    public boolean isKeyMapActiveOnce(int key)
    {
        if (!keyMap.containsKey(key)) return false;
        
        if (keyMap.get(key) == true && previousKeyMap.get(key) == false) return true;
        
        return false;
    }
    
    /**
     * A fresh press counts at once; a held key counts only while keyDelay is at or below zero.
     */
    public boolean isKeyMapActiveDelay(int key)
    {
        if (isKeyMapActiveOnce(key)) return true;
        if (keyDelay <= 0.f)
        {
            if (isKeyMapActive(key)) return true;
        }
        
        return false;
    }
    
    public void setMouseMap(int key, boolean value)
    {
        if (mouseMap.containsKey(key)) mouseMap.put(key, value); 
    }
    
    public boolean isMouseMapActive(int key)
    {
        if (!mouseMap.containsKey(key)) return false;
        
        return (mouseMap.get(key) == true);
    }
    
    public boolean isMouseMapActiveOnce(int key)
    {
        if (!mouseMap.containsKey(key)) return false;
        
        if (mouseMap.get(key) == true && previousMouseMap.get(key) == false) return true;
        
        return false;
    }
}
