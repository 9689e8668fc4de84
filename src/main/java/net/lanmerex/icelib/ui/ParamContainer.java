/*
 * Collects classes and values in two separate lists, in the order they are added, and returns each
 * list as an array. Nothing checks that the two lists stay the same length.
 */
package net.lanmerex.icelib.ui;

import java.util.LinkedList;
import java.util.List;

public class ParamContainer {

    public List<Class> classes = new LinkedList<Class>();
    public List<Object> values = new LinkedList<Object>();

    public void addClasses(final Class... classVars) {
        for (Class c : classVars){
            classes.add(c);
        }
    }

    public void addValues(final Object... theValues) {
        for (Object o : theValues){
            values.add(o);
        }
    }

    public Class[] getClasses() {
        return classes.toArray(new Class[0]);
    }

    public Object[] getValues() {
        return values.toArray(new Object[0]);
    }
}
