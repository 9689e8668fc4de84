/*
 * Extends HashMap so that each mutating call first asks saveForUndo to register an UndoHashMap
 * around this map while it still holds its old entries, then performs the change.
 * UndoManager.isUndoAllowed, given the turn of the last snapshot, decides whether that snapshot is
 * taken, and the current turn is then remembered. When console debugging is on, the map's entries
 * are traced before and after a change. putWithoutUndo lets subclasses change an entry with no
 * undo record.
 */
package net.lanmerex.icelib.undo.iceobjects;

import java.util.HashMap;
import java.util.Map;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.undo.Turn;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoHashMap;
import net.lanmerex.icelib.undo.UndoManager;

import org.apache.log4j.Logger;

/**
 * @see net.lanmerex.icelib.undo.UndoHashMap
 */
@SuppressWarnings("rawtypes")
public class HashMapWithUndo<K,V> extends HashMap<K,V> {

    private static Logger logger = Logger.getLogger(HashMapWithUndo.class);

    private String debugName;

    private Turn lastSavedTurn = null;

    private boolean printMap = false;

    public HashMapWithUndo(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public HashMapWithUndo(int initialCapacity) {
        super(initialCapacity);
    }

    public HashMapWithUndo() {
        super();
    }

    /**
     * Copying entries through this constructor records no undo entry.
     */
    public HashMapWithUndo(Map m) {
        super(m);
    }

    public String getDebugName() {
        return this.debugName;
    }

    public void setDebugName(String debugName) {
        this.debugName = debugName;
    }

    public void setHashMap(HashMap newMap) {
        // Replacing a map with itself would clear it before copying and leave it empty, so that
        // case returns early.
        if( this == newMap )
            return;
        this.saveForUndo();

        super.clear();

        super.putAll(newMap);

        this.printValue("newValue");
    }

    private void saveForUndo() {
        if(UndoManager.isUndoAllowed(this.lastSavedTurn) ) {

            if(UndoManager.printDebugToConsole) {
                // printValue resets printMap to false after each call, so setting it again after
                // the "OldValue" dump lets the "newValue" dump that follows the change print too.
                printMap = true;
                this.printValue("OldValue");
                printMap = true;
            } else {
                printMap = false;
            }

            new UndoHashMap(this);

            this.lastSavedTurn = TurnManager.getInstance().getCurrentTurn();

        }

    }

    private void printValue(String label) {
        if(UndoManager.printDebugToConsole && printMap ) {
            logger.trace(IceBoxApp.getLogTimeStamp() + getDebugInformation());
            logger.trace("\t\t" + label);

            Object key = null;
            Object val = null;
            for( Object keyObj : this.keySet() ) {
                key = keyObj;
                val = this.get(key);
                logger.trace("\t\t K: " + key + "; V: " + val);
            }
        }

        // Reset after every call, so entries are dumped only right after a snapshot turned the
        // flag on.
        printMap = false;
    }

    /////////////////////////////
    /// OVERRIDEN METHODS ///
    ////////////////////////////
    @Override
    public void clear() {
        // Clearing an empty map records nothing.
        if(!this.isEmpty())
            this.saveForUndo();

        super.clear();

        this.printValue("newValue");
    }


    @Override
    public V put(K key, V value) {
        // Compares by reference, so replacing a value with an equal but distinct object still
        // records an entry, and so does storing null under a key whose value is null or absent.
        if(this.get(key) == null || this.get(key) != value)
            this.saveForUndo();

        V out = super.put(key, value);

        this.printValue("newValue");

        return out;
    }

    /**
     * Skips both the undo snapshot and the debug dump; AttributeHashMapWithUndo uses it to refill
     * or reclaim attributes.
     */
    protected Object putWithoutUndo(K key, V value) {
        return super.put(key, value);
    }

    @Override
    public void putAll(Map newMap) {
        if( !this.toString().equals(newMap) )
            this.saveForUndo();

        super.putAll(newMap);

        this.printValue("newValue");
    }

    @Override
    public V remove(Object key) {
        // Recorded even when the key is absent and nothing is removed.
        this.saveForUndo();

        Object out = super.remove(key);

        this.printValue("newValue");

        return (V) out;
    }

    public String getDebugInformation() {
        // HashMap's hashCode is computed from the entries, so this number changes whenever the
        // map's contents change.
        return this.debugName + " ; [Ptr @" + hashCode() + "]";
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public void cleanup() {
        this.lastSavedTurn = null;
    }

}
