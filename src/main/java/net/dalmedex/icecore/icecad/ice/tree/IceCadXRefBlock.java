/*
 * Marks a block as an external reference. It is built from a container and a name, reports its
 * type as "XREF_BLK", and always opts into metric conversion.
 */
package net.dalmedex.icecore.icecad.ice.tree;

/*
 * External Reference (XRef) block 
 */
public class IceCadXRefBlock extends AbstractIceCadBlock {

  public static final String TYPE = "XREF_BLK";

  public IceCadXRefBlock(IceCadNodeContainer container, String name) {
    super(container, name);
  }

  public String getType() {
    return (TYPE);
  }

  @Override
  public boolean shouldDoMetricConversion() {
    return true;
  }
}
