/*
 * Estimates the memory footprint of an object graph by walking it with reflection and summing
 * fixed byte costs per value type. The static sizeof methods make a fresh instance per call, and
 * calcSize resets the walk state (stack of objects being sized, visit count, indent buffer,
 * status) before handing the root to size_arr or size_inst. size_inst guards against loops, depth
 * and visit count and handles collections and hash maps, size_inst_rec sums an object's fields,
 * size_prim prices a single value or recurses, and size_arr handles arrays. The result pairs the
 * byte total with a status telling whether the walk was cut short; with tracing on, every step is
 * logged as an indented tree.
 */
package net.dalmedex.icecore.basemodule.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.tree.TreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

import org.apache.log4j.Logger;

import sun.awt.image.JPEGImageDecoder;

public class SizeOf {
    private static Logger logger = Logger.getLogger(SizeOf.class);

    /**
     * Charged for each reference slot and for any object the walk stops at instead of descending
     * into.
     */
    private final int SZ_REF = 4;

    private boolean stackPrint = false;
    /**
     * Objects currently being sized, from the root down to the current one; used for loop
     * detection and the depth limit.
     */
    private Stack stack;
    /**
     * Holds the last cutoff reason set during a walk; once the visit limit is passed only
     * MAX_RECORDS can be set, since the visit count never drops.
     */
    private Status status = Status.NORMAL;
    /**
     * Counts size_inst calls over the whole walk, not the current depth.
     */
    private int recCount;
    
    /**
     * At most one decimal digit, so 1536 bytes prints as 1.5 KBytes.
     */
    private static DecimalFormat df2 = new DecimalFormat( "0.#" );

    public static int sizeof(boolean x) {
        return 1;
    }

    /**
     * The object is pushed before any checks and popped at the end, so every nested call made from
     * here sees it on the stack.
     */
    private int size_inst(Object o) {
        int sum = 0;
        recCount++;
        stack.push(o);
        
        if (stackPrint) {
            Iterator iter = stack.iterator();
            
            while (iter.hasNext()){
                Object obj = iter.next();
                logger.trace(obj.getClass().getSimpleName());
                if (iter.hasNext()) {
                    logger.trace(" - ");
                }
            }
            logger.trace("");
        }
        
        int recursionCount = 0;
        //Check for graph looping
        for (Object obj : stack){
            if (obj == o) {
                if (recursionCount++ > 1){
                    break;
                }
            }
        }
        
        // Check for Max Record Count/Graph Loop/Deep Stack    
        if (recCount > 5000) {
            if (stackPrint) {
                logger.trace(indent + "| " + bytesToString(SZ_REF) + " - Max Record Count Exceeded ---> "+o.getClass().getSimpleName());
            }
            status = Status.MAX_RECORDS ;
            sum += SZ_REF;
        } else if (recursionCount > 1) {
            if (stackPrint) {
                logger.trace(indent + "| " + bytesToString(SZ_REF) + " - Halting on Graph Loop  ---> "+o.getClass().getSimpleName());
            }
            sum += SZ_REF;
        } else if (stack.size() > 15){
            if (stackPrint) {
                logger.trace(indent + "| " + bytesToString(SZ_REF) + " - Halting on Deep Stack  ---> " + o.getClass().getSimpleName());
            }
            status = Status.DEEP_STACK;
            sum += SZ_REF;
        } else if (o instanceof Image) {
            // Routed to size_prim, which prices an image by its pixel count rather than its
            // fields.
            sum += size_prim(o, null);
        } else if (o instanceof Collection) {
            // The collection itself costs one reference and its own fields are not walked; only
            // its elements are priced.
            sum = SZ_REF;
            if (stackPrint) {
                indent.append("   ");
                logger.trace(indent+" /");
                logger.trace(indent+"| Collection: " + o.getClass().getSimpleName()+ ":");
                logger.trace(indent+"| -----------");
            }
            int entryCount = 0;
            String prefix;
            
            for (Object obj : (Collection) o) {
                
                prefix = "["+entryCount+++"]";
                
                sum += size_prim(obj, prefix);
            }
            if (stackPrint) {
                logger.trace(indent+"|");
                logger.trace(indent+"| " + bytesToString(sum) + " - " + o.getClass().toString());
                logger.trace(indent+" \\");
                indent.setLength(Math.max(indent.length() -3,0));
            }
        } else if (o instanceof HashMap) {
            HashMap map = (HashMap) o;
            
            if (stackPrint) {
                indent.append("   ");
                logger.trace(indent+" /");
                logger.trace(indent+"| " + map.size() + " HashMap Entries: "  + o.getClass().getSimpleName()+ ":");
                logger.trace(indent+"| -----------");
            }
            int entryCount = 0;
            String prefix;
            
            for (Object key : map.keySet()) {
                // Nothing is charged for the map itself; each key and value is priced separately,
                // and both share one index in the trace before it advances.
                Object obj = map.get(key);
                prefix = "["+entryCount+"]";
                sum += size_prim(key, prefix);
                prefix = "["+entryCount++ +"]";
                sum += size_prim(obj, prefix);
            }
            if (stackPrint) {
                logger.trace(indent+"|");
                logger.trace(indent+"| " + bytesToString(sum) + " - " + o.getClass().toString());
                logger.trace(indent+" \\");
                indent.setLength(Math.max(indent.length() -3,0));
            }
        } else {
            sum = size_inst_rec(o);
        }
        try {
            stack.pop();
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(SizeOf.java,200)[" + e.getClass() + "]: "
                    + e.getMessage());
            logger.error("Caught Exception: " + e + " at size_inst[SizeOf]", e);
        }
        return sum;
    }

    private StringBuffer indent;
    
    /**
     * Collects non-static fields declared on the class and each superclass, then every field,
     * static included, declared on the interfaces the object's own class lists directly, and sums
     * size_prim of each field's current value.
     */
    private int size_inst_rec(Object o) {
        
        if (stackPrint) {
            indent.append("   ");
            logger.trace(indent+" /");
            logger.trace(indent+"| " + o.getClass().getSimpleName()+ ":");
            logger.trace(indent+"| -----------");
        }
        
        int s = 0;
        Vector<Field> fieldV = new Vector<Field>();
        for (Class cl = o.getClass(); cl != null; cl = cl.getSuperclass()){
            {
                Field fields[] = cl.getDeclaredFields();
                for (int i = 0; i < fields.length; i++) { // iterate on field list
                    Field f = fields[i];
                    if (cl.isInterface() || (f.getModifiers() & Modifier.STATIC) == 0){
                        fieldV.add(f);
                    }
                }
            }
        }
        
        Class interfaces[] = o.getClass().getInterfaces();
        
        for (int i = 0; i < interfaces.length; i++) {
            for (Class cl = interfaces[i]; cl != null; cl = cl.getSuperclass()){
                {
                    Field fields[] = cl.getDeclaredFields();
                    for (int j = 0; j < fields.length; j++) { // iterate on field list
                        Field f = fields[j];
                        if (interfaces[i].isInterface() ||(f.getModifiers() & 
                                Modifier.STATIC) == 0){
                            fieldV.add(f);
                        }
                    }
                }
            }
        }
        
        String prefix;
        for (Field f : fieldV) { // iterate on field list
            try {
                f.setAccessible(true);
                prefix = f.getType().getSimpleName()+ " " + f.getName();
                // Field.get boxes primitive fields, so size_prim receives wrapper objects such as
                // Integer and prices them by their primitive width.
                s += size_prim(f.get(o), prefix);
            } catch (IllegalAccessException iae) {
                // An inaccessible field is logged and adds nothing, so the walk continues with the
                // remaining fields.
                logger.error("IllegalAccessException at size_inst_rec[SizeOf]: Attempted to access private field: " + f, iae);
            }
        }

        if (stackPrint) {
            logger.trace(indent + "|");
            logger.trace(indent + "| " + bytesToString(s) + " - " + o.getClass().toString());
            logger.trace(indent + " \\");
            indent.setLength(Math.max(indent.length() - 3, 0));
        }
        return s;
    }

    /**
     * Prices one value: null costs 0, boxed primitives their primitive width, strings 8 bytes per
     * char plus 12, images 4 bytes per pixel, a few math and lock types fixed amounts, and the
     * listed UI and model types one reference. Arrays and any other objects recurse. Example:
     * "abc" costs 3 * 8 + 12 = 36.
     */
    private int size_prim(Object o, String name) {
        int sum = 0;
        String value = "";
        if (stackPrint) {
            indent.append("   ");
        }
        if (o != null) {
            if (stackPrint) {
                value = " - Value: " + o;
            }
            Class clazz = o.getClass();
            if (clazz == boolean.class || clazz == Boolean.class) {
                sum = 1;
            } else if (clazz == byte.class || clazz == Byte.class) {
                sum = 1;
            } else if (clazz == char.class || clazz == Character.class) {
                sum = 2;
            } else if (clazz == short.class || clazz == Short.class) {
                sum = 2;
            } else if (clazz == int.class || clazz == Integer.class) {
                sum = 4;
            } else if (clazz == long.class || clazz == Long.class) {
                sum = 8;
            } else if (clazz == float.class || clazz == Float.class) {
                sum = 4;
            } else if (clazz == double.class || clazz == Double.class) {
                sum = 8;
            } else if (clazz == void.class || clazz == Void.class) {
                sum = 0;
            } else if (o instanceof Class) {
                sum = 24;
            } else if (o instanceof Image) {
                Image o2 = (Image) o;
                sum = o2.getWidth(null) * o2.getHeight(null) * 4;
                value = "";
            } else if(clazz == AffineTransform.class) {
                sum = 56;
                value = "";
            } else if(clazz == Point3f.class) {
                sum = 12;
                value = "";
            } else if(clazz == Matrix4f.class) {
                sum = 64;
                value = "";
            } else if (o instanceof String) {
                sum = ((String) o).length() * 8 + 12;
            } else if (o instanceof ReentrantReadWriteLock) {
                    sum = 12;
            } else if (o instanceof ReentrantReadWriteLock.ReadLock || o instanceof ReentrantReadWriteLock.WriteLock) {
                sum = SZ_REF;
            } else if (o instanceof TreeNode        ||
                       o instanceof Component       ||
                       o instanceof OptionObject    ||
                       o instanceof TypeObject      ||
                       o instanceof JPEGImageDecoder){
                if (stackPrint) {
                    logger.trace(indent + "| " + bytesToString(SZ_REF) + " - Halting on Object Pointer  ---> " + o.getClass().getSimpleName());
                }
                sum = SZ_REF;
            }else if (clazz.isArray()) {
                sum = size_arr(o);
            }else {
                sum = size_inst(o);
            }
        }
        // A null name suppresses the trace line, which is how array pricing avoids logging every
        // element price.
        if (stackPrint) {
            indent.setLength(Math.max(indent.length() - 3, 0));
            if (name != null){
                logger.trace(indent + "| " + bytesToString(sum) + " - " + name + value);
            }
        }
        return sum;
    }

    /**
     * Primitive arrays cost length times the price of element 0, e.g. an int[10] costs 10 * 4 =
     * 40, and an empty one costs 0. Object arrays cost SZ_REF per slot plus each non-null
     * element's size.
     */
    private int size_arr(Object array) {
        if (stackPrint) {
            indent.append("   ");
        }

        Class clazz = array.getClass();

        int s = 0;
        Class type = clazz.getComponentType();
        int len = Array.getLength(array);

        if (type.isPrimitive()) {
            s = len == 0 ? 0 : len * size_prim(Array.get(array, 0), null);
        } else {
            s = 0;
            Object v;
            for (int i = 0; i < len; i++) {
                s += SZ_REF;
                if ((v = Array.get(array, i)) != null) {
                    // Nested arrays recurse here without the stack checks, while other elements go
                    // straight to size_inst rather than size_prim, so strings and boxed values
                    // inside object arrays are sized through their fields instead of the fixed
                    // prices.
                    if (v.getClass().isArray()) {
                        s += size_arr(v);
                    } else {
                        s += size_inst(v);
                    }
                }
            }
        }
        if (stackPrint) {
            indent.setLength(Math.max(indent.length() - 3, 0));
            logger.trace(indent + "| " + bytesToString(s) + " - " + array.toString());
        }
        return s;
    }

    public static Size sizeof(Object o){
        return sizeof(o, false);
    }
    
    public static Size sizeof(Object o, boolean print)
    {
        return new SizeOf().calcSize(o, print);
    }
    
    /**
     * Resets every piece of walk state, so the stack, visit count and status of one call never
     * carry into another.
     */
    private Size calcSize(Object o, boolean print) {
        this.stackPrint = print;
        stack = new Stack();
        recCount = 0;
        indent = new StringBuffer("");
        status = Status.NORMAL;
        int s = 0;

        if (this.stackPrint) {
            indent.append("   ");
        }
        if (o != null) {
            if (o.getClass().isArray()) {
                s = size_arr(o);
            } else {
                s = size_inst(o);
            }
        }
        if (this.stackPrint) {
            indent.setLength(Math.max(indent.length() - 3, 0));
            logger.trace(indent + "| " + bytesToString(s) + " - " + String.valueOf(o));
            logger.trace(indent + "| STATUS: "+status);
        }
        
        // Size is a non-static inner class and needs an enclosing instance; this new SizeOf only
        // serves that purpose.
        SizeOf sizeOf = new SizeOf();
        Size size = sizeOf.new Size(s,status);
        size.size = s;
        size.status = status;
        
        return size;
    }

    private enum Status { NORMAL, MAX_RECORDS, DEEP_STACK};
    
    public final class Size {
        public int size;
        public Status status;
        
        public Size(int s, Status status) {
            size = s;
            this.status = status;
        }
    }
    
    public static String sizeofToString( Object o) {
        return size2String(sizeof(o));
    }
    /**
     * Appends the cutoff reason only when the walk stopped early, e.g. "1.5 KBytes - DEEP_STACK".
     */
    public static String size2String(Size size) {
        return bytesToString(size.size) + (size.status == Status.NORMAL? "": " - " + size.status);
    }
    
    /**
     * Thresholds are strict, so exactly 1024 prints as "1024 Bytes" and 1025 as "1 KBytes".
     */
    public static String bytesToString(int l) {
        if (l > 1048576) {
            return df2.format(l / (1024f * 1024f)) + " MBytes";
        } else  if (l > 1024) {
            return df2.format(l / 1024f) + " KBytes";
        } else {
            return df2.format(l) + " Bytes" ;
        }
    }

}
