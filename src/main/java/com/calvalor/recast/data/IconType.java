package com.calvalor.recast.data;

public enum IconType {

	SUN("sun"),
	MOON("moon"),
	WINDCONDITION("wind");

	private final String name;

	IconType(String name) {
		this.name = name;
	}

	public static IconType fromName(String name) {
		IconType[] types = IconType.values();
		for (int i = 0; i < types.length; i++) {
			if (types[i].name.equalsIgnoreCase(name)) {
				return types[i];
			}
		}
		return SUN;
	}

	@Override
	public final String toString() {
		return this.name;
	}
}
