package com.dalmedex.icebox.icecore;

/**
 * A plain {@link IceHolder}: holds one value, null until set.
 */
public class Holder<T> implements IceHolder<T> {
    private T obj;

    @Override
    public void set(T obj) {
        this.obj = obj;
    }

    @Override
    public T get() {
        return obj;
    }
}
