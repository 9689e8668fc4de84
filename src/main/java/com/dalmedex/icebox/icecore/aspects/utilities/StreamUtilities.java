/*
 * Wraps an Iterator as a sequential Stream of unknown size with no declared characteristics; the
 * stream consumes the iterator, so it can be traversed once.
 */
package com.dalmedex.icebox.icecore.aspects.utilities;

import java.util.Iterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class StreamUtilities {
  public static <T> Stream<T> getStreamFromIterator(Iterator<T> iterator) {
    return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, 0), false);
  }
}
