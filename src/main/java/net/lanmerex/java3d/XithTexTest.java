/*
 * Holds only an empty constructor, with no state or behavior.
 */
package net.lanmerex.java3d;

public class XithTexTest {
    public XithTexTest() {
    }
}
