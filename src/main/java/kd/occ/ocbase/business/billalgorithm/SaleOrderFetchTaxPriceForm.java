/*
 * Adapts the abstract sale-order tax-price fetcher to an open form by routing every read and write
 * through the view's IDataModel. Entry fields live in "itementry". Reads return null for fields
 * the model lacks. The four-argument setValue writes first and, for taxprice or pricediscount,
 * then runs B2BOrderAlgorithmForForm on the same view.
 */
package kd.occ.ocbase.business.billalgorithm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.occ.ocbase.business.helper.MetaDataHelper;

public class SaleOrderFetchTaxPriceForm extends AbstractSaleOrderFetchTaxPrice
{
	private IDataModel model;
	
	private IFormView view;
	
	public SaleOrderFetchTaxPriceForm(IFormView view)
	{
		this.view = view;
		// The model is taken from the view once and reused by all accessors; the view is kept only
		// to build the recalculation algorithm.
		this.model = view.getModel();
		// 精度初始化
		this.initPrecision();
	}
	
	@Override
	protected void setValue(String key, Object value)
	{
		this.model.setValue(key, value);
	}
	
	@Override
	protected void setValue(String key, Object value, int rowIndex)
	{
		this.model.setValue(key, value, rowIndex);
	}
	
	@Override
	protected void setValue(String key, Object value, int rowIndex, boolean isCalculateAmt)
	{
		this.setValue(key, value, rowIndex);
		// 如果是含税单价或价格折扣字段，进行关联计算
		if (isCalculateAmt && ("taxprice".equals(key) || "pricediscount".equals(key)))
		{
			B2BOrderAlgorithmForForm orderAlgorithm = new B2BOrderAlgorithmForForm(view);
			orderAlgorithm.calByEntryChange(key, rowIndex);// 销售订单单据体字段发生改变
		}
	}
	
	@Override
	protected Object getValue(String key)
	{
		if (MetaDataHelper.isExistField(this.model, key))
		{
			return this.model.getValue(key);
		}
		else
		{
			return null;
		}
	}
	
	@Override
	protected Object getValue(String key, int rowIndex)
	{
		// The key is checked against the itementry entity, so a header field passed here gives
		// null.
		if (MetaDataHelper.isExistField(this.model, "itementry", key))
		{
			return this.model.getValue(key, rowIndex);
		}
		else
		{
			return null;
		}
	}
	
	@Override
	protected int getEntrySize()
	{
		return this.model.getEntryRowCount("itementry");
	}
	
	@Override
	protected DynamicObjectCollection getEntryDynColl()
	{
		return this.model.getEntryEntity("itementry");
	}
	
	@Override
	protected DynamicObject getRowInfo(int rowIndex)
	{
		// Unlike the bill-based variant, this does no null check on the entry collection, so
		// rowIndex must be a valid row.
		return this.model.getDataEntity(true).getDynamicObjectCollection("itementry")
			.get(rowIndex);
	}
	
	@Override
	protected DynamicObject getDataEntity()
	{
		return this.model.getDataEntity(true);
	}
	
}
