/*
 * Fixed holder of a source's name, address and enabled flag; only the address has a getter.
 */
package com.tornelin.qualevel.mixare.data;

/**
 * A named address that marker data is downloaded from.
 */
public class DataSource {
	private String name;
	private String url;
	private boolean enabled;

	public DataSource(String name, String url, boolean enabled) {
		this.name = name;
		this.url = url;
		this.enabled = enabled;
	}

	public String getUrl() {
		return url;
	}
}
