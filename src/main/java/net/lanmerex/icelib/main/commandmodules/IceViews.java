/*
 * Enumerates five view kinds (2D, 3D, sheet, CAD, quote) nested in an interface; each constant
 * overrides getName with its display label.
 */
package net.lanmerex.icelib.main.commandmodules;

public interface IceViews {
    
    public static enum ICE_VIEW {
	
	ICE_2D_VIEW {
		@Override
		public String getName() {
			return "ICE 2D View";
		}
	},
	
	ICE_3D_VIEW {
		@Override
		public String getName() {
			return "ICE 3D View";
		}
	},
	
	ICE_SHEET_VIEW {
		@Override
		public String getName() {
			return "ICE Sheet View";
		}	
	},
	
	ICE_CAD_VIEW {
		@Override
		public String getName() {
			return "ICE CAD View";
		}	
	},
	ICE_QUOTE_VIEW {
	    @Override
	    public String getName() {
	        return "ICE Quote View";
	    }
	};
	
	/**
	 * Abstract, so every constant, including any added later, must supply its own label.
	 */
	public abstract String getName();
    }
}
