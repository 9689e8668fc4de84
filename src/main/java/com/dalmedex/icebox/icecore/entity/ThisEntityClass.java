package com.dalmedex.icebox.icecore.entity;

/**
 * Create an anonymous subclass of this inside an entity class to obtain that entity class: new ThisEntityClass() { }.get().
 *
 */
public class ThisEntityClass {

    public Class<? extends IceEntity> get() {
        // The enclosing class of the anonymous subclass is the class that wrote "new
        // ThisEntityClass() { }". A plain instance has none and gives null.
        Class<?> metaclass = this.getClass().getEnclosingClass();
        if(metaclass == null) throw new IllegalArgumentException("This must be called like this: new ThisEntityClass() { }.get().\nDid you forget the { } part?");
        // Rejects enclosing classes that do not implement IceEntity.
        if(!IceEntity.class.isAssignableFrom(metaclass)) throw new IllegalArgumentException("The class must implement IceEntity.");
        @SuppressWarnings("unchecked")
        Class<? extends IceEntity> retval = (Class<? extends IceEntity>) metaclass;
        return retval;
    }

}
