/*
 * Callbacks for a pre-order walk over types, options and light-weight types, each receiving its
 * depth.
 */
package net.lanmerex.icelib.main;

public interface TypeTreeVisitor
{
    public void visitTypeObject(TypeObject type, int depth);
    public void visitOptionObject(OptionObject option, int depth);
    public void visitLightWeightTypeObject(LightWeightTypeObject lwe, int depth);
}
