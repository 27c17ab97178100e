/*
 * Holds one tracking query result. The constructor fixes state, status, condition, ischeck, com
 * and nu, and none of them has a setter. message and data can be set later and stay null until
 * then. The list is held by reference, so changes made by the caller to the list show through
 * getData.
 */
package kd.occ.ocbase.common.pojo;

import java.util.List;

/**
 * 快递100查询结果
 */
public class KD100QueryResult {

	private int state;
	private int status;
	private String condition;
	private int ischeck;
	private String com;
	private String nu;
	private String message;
	/**
	 * Null until setData is called; an empty list and an unset list are not treated the same.
	 */
	private List<KD100QueryData> data;

	public KD100QueryResult(int state, int status, String condition, int ischeck, String com, String nu) {
		this.state = state;
		this.status = status;
		this.condition = condition;
		this.ischeck = ischeck;
		this.com = com;
		this.nu = nu;
	}

	public int getState() {
		return state;
	}

	public int getStatus() {
		return status;
	}

	public String getCondition() {
		return condition;
	}

	public int getIscheck() {
		return ischeck;
	}

	public String getCom() {
		return com;
	}

	public String getNu() {
		return nu;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<KD100QueryData> getData() {
		return data;
	}

	public void setData(List<KD100QueryData> data) {
		this.data = data;
	}

}
