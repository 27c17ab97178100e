/*
 * Adapts the abstract sale-order tax-price fetcher to a bill held as a DynamicObject. Header
 * fields are read and written on the bill itself, and entry fields on rows of its "itementry"
 * collection. Reads return null for keys the metadata does not define. The four-argument setValue
 * writes first and, for taxprice or pricediscount, then runs B2BOrderAlgorithmForBotp over the
 * same bill.
 */
package kd.occ.ocbase.business.billalgorithm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.occ.ocbase.business.helper.MetaDataHelper;
import kd.occ.ocbase.common.util.CommonUtils;

public class SaleOrderFetchTaxPriceBotp extends AbstractSaleOrderFetchTaxPrice
{
	/**
	 * 当前单据
	 */
	private DynamicObject bill = null;
	
	public SaleOrderFetchTaxPriceBotp(DynamicObject bill)
	{
		// The bill is stored before initPrecision runs, so the overridden accessors already have a
		// bill if that call uses them.
		this.bill = bill;
		// 精度初始化
		this.initPrecision();
	}
	
	@Override
	protected void setValue(String key, Object value)
	{
		this.bill.set(key, value);
	}
	
	/**
	 * rowIndex is a position in itementry and must be within its size.
	 */
	@Override
	protected void setValue(String key, Object value, int rowIndex)
	{
		DynamicObjectCollection entrys = this.bill.getDynamicObjectCollection("itementry");
		DynamicObject row = entrys.get(rowIndex);
		row.set(key, value);
	}
	
	@Override
	protected void setValue(String key, Object value, int rowIndex, boolean isCalculateAmt)
	{
		// The value is written first so the recalculation below sees the new figure on that row;
		// other keys, or isCalculateAmt false, only write.
		this.setValue(key, value, rowIndex);
		// 如果关联改变字段进行计算
		if (isCalculateAmt && ("taxprice".equals(key) || "pricediscount".equals(key)))
		{
			// A new algorithm object is built on each call, always over the bill held here.
			B2BOrderAlgorithmForBotp orderAlgorithm = new B2BOrderAlgorithmForBotp(this.bill);
			orderAlgorithm.calByEntryChange(key, rowIndex);// 销售订单单据体字段发生改变
		}
	}
	
	@Override
	protected Object getValue(String key)
	{
		// An unknown key gives null instead of failing, so callers can probe optional fields.
		if (MetaDataHelper.isExistField(this.bill.getDataEntityType(), key))
		{
			return this.bill.get(key);
		}
		else
		{
			return null;
		}
	}
	
	@Override
	protected Object getValue(String key, int rowIndex)
	{
		DynamicObjectCollection entrys = this.bill.getDynamicObjectCollection("itementry");
		// The check uses the entry row type, so an unknown key gives null without touching
		// rowIndex, while a known key with an out-of-range rowIndex still reaches get.
		if (MetaDataHelper.isExistField(entrys.getDynamicObjectType(), key))
		{
			DynamicObject row = entrys.get(rowIndex);
			return row.get(key);
		}
		else
		{
			return null;
		}
	}
	
	@Override
	protected int getEntrySize()
	{
		DynamicObjectCollection entrys = this.bill.getDynamicObjectCollection("itementry");
		return entrys.size();
	}
	
	@Override
	protected DynamicObjectCollection getEntryDynColl()
	{
		return this.bill.getDynamicObjectCollection("itementry");
	}
	
	/**
	 * Gives null when itementry counts as null by CommonUtils.isNull; otherwise rowIndex must be a
	 * valid row position.
	 */
	@Override
	protected DynamicObject getRowInfo(int rowIndex)
	{
		DynamicObjectCollection entrys = this.bill.getDynamicObjectCollection("itementry");
		if (!CommonUtils.isNull(entrys))
		{
			return entrys.get(rowIndex);
		}
		else
		{
			return null;
		}
	}
	
	@Override
	protected DynamicObject getDataEntity()
	{
		return this.bill;
	}
	
}
