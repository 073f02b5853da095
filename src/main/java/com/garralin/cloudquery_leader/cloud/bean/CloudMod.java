package com.garralin.cloudquery_leader.cloud.bean;

/**
 * Where a cloud query was made: the cloud list (Normal, the default 0 of BaseCloudService.mod),
 * a gallery/task plot (Gallery) or an industry mission (Wy). The value is stored in the "mod" column.
 */
public enum CloudMod {
	Normal(0),
	Gallery(1),
	Wy(2);

	private final int value;

	CloudMod(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** The mode stored under this value; an unknown value reads as Normal. */
	public static CloudMod valueOf(int value) {
		for (CloudMod mod : values()) {
			if (mod.value == value) {
				return mod;
			}
		}
		return Normal;
	}
}
