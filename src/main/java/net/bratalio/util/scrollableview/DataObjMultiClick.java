package net.bratalio.util.scrollableview;

/** One of several objects under a single tap: its index and what the tap hit. */
public class DataObjMultiClick {
	private final int qindex;
	private final ScrollInfo qinfo;

	public DataObjMultiClick(int qindex, ScrollInfo qinfo) {
		this.qindex = qindex;
		this.qinfo = qinfo;
	}

	public int getQindex() {
		return qindex;
	}

	public ScrollInfo getQinfo() {
		return qinfo;
	}
}
