/*
 * Cursor over class files: call moveNext, read current while it returns true, then close.
 */
package net.dalmedex.icecore.plugin.resource;

import java.io.DataInputStream;
import java.io.IOException;

public interface ResourceIterator
{
    String CLASSFILE_EXTENSION = ".class";

    boolean moveNext() throws IOException;

    DataInputStream current() throws IOException;

    void close();
}
