/*
 * Two supply relations coded "A" and "B"; getValue and toString both return that code.
 */
package kd.occ.ocbase.common.enums.channel;

/**
 * 渠道供货关系
 */
public enum ChannelSupplyRelation {
	SUPPLY_ORG("A"), // 组织供货
	SUPPLY_CHANNEL("B"); // 渠道供货

	private final String value;

	ChannelSupplyRelation(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
