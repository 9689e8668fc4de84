/*
 * Contract for option views. The VIEW enum lists the view kinds, and each constant supplies a
 * display name and a panel name. Implementers must be able to refresh themselves and update their
 * transform actions.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview;

public interface OptionViewable {
	public static enum VIEW {
		OPTION_REGULAR {

			@Override
			public String getName() {
				return "Regular View";
			}

			@Override
			public String getPanelName() {
				return "OPTION_REGULAR_VIEW";
			}
		},
		OPTION_NAMEDPOINTS {

			@Override
			public String getName() {
				return "Named Points View";
			}

			@Override
			public String getPanelName() {
				return "NAMED_POINTS_VIEW";
			}
		},
		OPTION_TRIGGERS {

			@Override
			public String getName() {
				return "Triggers View";
			}

			@Override
			public String getPanelName() {
				return "TRIGGERS_VIEW";
			}
		}, 
		OPTION_FINISH {

			@Override
			public String getName() {
				return "Finish Mapping View";
			}

			@Override
			public String getPanelName() {
				return "FINISH_MAPPING_VIEW";
			}
		},
		OPTION_TRIGGERS2 {

			@Override
			public String getName() {
				return "Triggers View 2";
			}

			@Override
			public String getPanelName() {
				return "TRIGGERS_VIEW_2";
			}
		};
		

		/**
		 * Display text for the view; each constant returns a different string.
		 */
		public abstract String getName();

		/**
		 * Each constant returns its own identifier string, separate from the display name.
		 */
		public abstract String getPanelName();
	}

	public void updateTransformActions();

	public void refreshView();
}
