/*
 * Holds one tracking entry with time, ftime and context text. All three are kept as plain strings,
 * with no date parsing.
 */
package kd.occ.ocbase.common.pojo;

/**
 * 快递100物流轨迹
 */
public class KD100QueryData {

	private String time;
	private String ftime;
	private String context;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFtime() {
		return ftime;
	}

	public void setFtime(String ftime) {
		this.ftime = ftime;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

}
