/*
 * Contract for entities that host hanging children. Children are added by type, by type with a
 * lightweight clone, or as an entity, and removed by type or class. Hosts also expose their
 * dimensions, option and solution.
 */
package net.lanmerex.icelib.main;

public interface HangableHostInterface {

    public void addHangingEntity(TypeObject type);
    public void addHangingEntity(TypeObject type, LightWeightTypeObject clone);
    public void addHangingEntity(EntityObject entity);
    public void removeHangingEntity(TypeObject type);
    public void removeHangingEntity( Class<? extends EntityObject> childClass );
    public void createNewAttribute(String name, String value);

    public float getXDimension();
    public float  getYDimension();
    public float  getZDimension();
    public OptionObject getCurrentOption();
    public Solution getSolution();
}
