/*
 * Defines the fixed set of widget grid sizes and two full-screen modes, each with a short text
 * label that toString returns and fromString maps back to its constant.
 */
package com.calvalor.recast.data;

public enum WidgetLayout {	L1x1("1x1"),
    L1x4("1x4"),
    L2x2("2x2"),
    L3x2("3x2"),
    L4x1("4x1"),
    L4x2("4x2"),
    L4x4("4x4"),
    L5x1("5x1"),
    L5x2("5x2"),
    FULL_PORTRAIT("full_port"),
    FULL_LANDSCAPE("full_land");

	private final String label;

	private WidgetLayout(final String label) {
		this.label = label;
	}

	@Override
	public final String toString() {
		return label;
	}

	/**
	 * Matches labels exactly and case-sensitively, and any unknown label falls back to L4x2, so
	 * "4X2" or "full" both give L4x2. val must not be null.
	 */
	public static WidgetLayout fromString(String val) {
		return val.equals("1x1") ? L1x1 : val.equals("1x4") ? L1x4 : val.equals("2x2") ? L2x2 :
				val.equals("3x2") ? L3x2 : val.equals("4x1") ? L4x1 :
				val.equals("4x2") ? L4x2 : val.equals("4x4") ? L4x4 : val.equals("5x1") ? L5x1 :
				val.equals("5x2") ? L5x2 : val.equals("full_port") ? FULL_PORTRAIT :
				val.equals("full_land") ? FULL_LANDSCAPE : L4x2;
	}

	public static boolean isFullScreen(WidgetLayout lay) {
		return lay == FULL_LANDSCAPE || lay == FULL_PORTRAIT;
	}
}
