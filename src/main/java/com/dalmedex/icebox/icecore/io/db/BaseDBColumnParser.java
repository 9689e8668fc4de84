package com.dalmedex.icebox.icecore.io.db;

/**
 * Base implementation of the {@link DBColumnParser}.
 * Currently this is same as {@link DBColumnParser}.
 *
 * @param <T> - The type of the Java object that this parser knows how to parse.
 */
public abstract class BaseDBColumnParser<T> implements DBColumnParser<T> {

}
