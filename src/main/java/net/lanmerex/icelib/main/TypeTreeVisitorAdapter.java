/*
 * No-op TypeTreeVisitor, so a visitor can subclass it and override only the callbacks it needs.
 */
package net.lanmerex.icelib.main;

public class TypeTreeVisitorAdapter implements TypeTreeVisitor
{
    public TypeTreeVisitorAdapter() {}
    public void visitTypeObject(TypeObject type, int depth){}
    public void visitOptionObject(OptionObject option, int depth){}
    public void visitLightWeightTypeObject(LightWeightTypeObject lwto, int height){}
}
