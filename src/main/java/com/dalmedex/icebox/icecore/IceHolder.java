/*
 * Declares a typed holder contract: a setter and a getter for T.
 */
package com.dalmedex.icebox.icecore;

public interface IceHolder<T> {
    public void set(T obj);
    public T get();
}
