/*
 * Maps each bill status to its stored one-letter code, and toString returns that code rather than
 * the constant name.
 */
package kd.occ.ocbase.common.status;

/**
 * 单据状态
 */
public enum Status {
	SAVED("A"), // 暂存
	AUDITED("C"); // 已审核

	private final String value;

	Status(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
