/*
 * Mutable pair of a data source and a query string that DownloadManager appends to the source URL.
 */
package com.tornelin.qualevel.mixare.download;

import com.tornelin.qualevel.mixare.data.DataSource;

/**
 * One download: the data source and the query appended to its address.
 */
public class DownloadRequest {
	private DataSource dataSource;
	/**
	 * Empty by default, so a request with no params fetches the bare source URL.
	 */
	private String params = "";

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
