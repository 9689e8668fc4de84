// Stand-in for the apstex IFC toolbox (com.apstex.gm3d.core): a solid of a product.
package com.apstex.gm3d.core;

public class Solid
{
}
