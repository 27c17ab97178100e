/*
 * Carries the filters for a query of item promotion policies: a time window from beginTime to
 * endTime, id lists for items, sale channels, sale orgs and order channels, and a list of promLink
 * strings. Every property is a plain field with a getter and a setter. The setters keep the passed
 * list itself rather than a copy, and no field has a default, so an unset property reads as null.
 */
package kd.occ.ocbase.common.pojo;

import java.util.Date;
import java.util.List;

/**
 * 商品促销政策查询参数
 */
public class PromtionItemParamVO {

	private Date beginTime;
	private Date endTime;
	private List<Long> itemIdList;
	private List<String> promLink;
	private List<Long> saleChannelIdList;
	private List<Long> saleOrgIdList;
	private List<Long> orderChannelIdList;

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public List<Long> getItemIdList() {
		return itemIdList;
	}

	public void setItemIdList(List<Long> itemIdList) {
		this.itemIdList = itemIdList;
	}

	public List<String> getPromLink() {
		return promLink;
	}

	public void setPromLink(List<String> promLink) {
		this.promLink = promLink;
	}

	public List<Long> getSaleChannelIdList() {
		return saleChannelIdList;
	}

	public void setSaleChannelIdList(List<Long> saleChannelIdList) {
		this.saleChannelIdList = saleChannelIdList;
	}

	public List<Long> getSaleOrgIdList() {
		return saleOrgIdList;
	}

	public void setSaleOrgIdList(List<Long> saleOrgIdList) {
		this.saleOrgIdList = saleOrgIdList;
	}

	public List<Long> getOrderChannelIdList() {
		return orderChannelIdList;
	}

	public void setOrderChannelIdList(List<Long> orderChannelIdList) {
		this.orderChannelIdList = orderChannelIdList;
	}
}
