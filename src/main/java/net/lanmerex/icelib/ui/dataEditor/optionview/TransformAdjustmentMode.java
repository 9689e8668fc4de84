/*
 * Names the four transform kinds an option can carry; each constant returns the attribute key that
 * TransformAdjustmentActions passes to getAttributeObject to find the attribute a keystroke
 * adjusts.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview;

public interface TransformAdjustmentMode {

	public static enum TRANSFORM_TYPE {

		ASE_TRANSFORM {
			public String getAttributeKey() {
				return "ASE_Transform";
			}
		},

		SVG_PLAN_TRANSFORM {
			public String getAttributeKey() {
				return "SVG_Transform";
			}
		},

		SVG_ELEVATION_TRANSFORM {
			public String getAttributeKey() {
				return "SVG_Elevation_Transform";
			}
		},

		CAD_TRANSFORM {
			public String getAttributeKey() {
				return "CAD_Transform";
			}
		};

		public abstract String getAttributeKey();

	}

}
