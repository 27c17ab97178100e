/*
 * Binds the bill algorithm to a form view: values are read and written through the view's data
 * model on the itementry rows, and after a field change the matching recalculations run and the
 * changed rows and header totals are refreshed on screen. Several steps are overridden to add
 * sale-order-specific calculations after the base ones.
 */
package kd.occ.ocbase.business.billalgorithm;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.occ.ocbase.business.helper.BillViewHelper;
import kd.occ.ocbase.business.helper.MetaDataHelper;

/**
 * B2B订单表单算法
 *
 * 改动字段触发对应的算法
 *
 */
public class B2BOrderAlgorithmForForm extends AbstractBillAlgorithm {
  private IFormView view;
  private IDataModel model;

  /**
   * 构造器
   * 
   * @param view 表单视图
   */
  public B2BOrderAlgorithmForForm(IFormView view) {
    // The model must be set before initPrecision, which reads the settlement currency through
    // getValue and so through the model.
    this.view = view;
    this.model = view.getModel();
    this.initPrecision();
  }

  /*
   * 合计字段赋值(以下计算之后执行)
   * 
   */
  @Override
  public void calTotalFields() {
    calSaleOrderTotalFields();
  }

  /*
   * 计算金额、税额后再计算折前金额
   */
  @Override
  protected void calEntryAmountAndTax(int rowIndex) {
    // The pre-discount amount is computed only after the base step has produced the amount and
    // tax.
    super.calEntryAmountAndTax(rowIndex);
    calSaleOrderBeforeTaxAmount(rowIndex);
  }
  
  /*
   * 计算折扣额
   */
  @Override
  protected void calDiscountAmount(int rowIndex) {
    // Replaces the base discount calculation entirely with the sale order version.
    calSaleOrderDiscountAmount(rowIndex);
  }
  
  /*
   * 计算实际含税单价后再计算标准价金额
   */
  @Override
  protected void calBillActualTaxPrice(int rowIndex) {
    // The standard amount follows the actual tax price computed by the base step.
    super.calBillActualTaxPrice(rowIndex);
    calSaleOrderStandardAmount(rowIndex);
  }
  
  /**
   * 实际含税金额=含税金额-关闭含税金额
   */
  @Override
  protected void calSaleOrderActualTaxAmount(int rowIndex) {
    // Example: tax amount 100 with 30 closed gives an actual tax amount of 70; missing values
    // count as 0.
    BigDecimal taxAmount = getNullToZero("taxamount", rowIndex);
    BigDecimal closeTaxAmount = getNullToZero("closetaxamount", rowIndex);
    setValue("actualtaxamount", taxAmount.subtract(closeTaxAmount), rowIndex);
  }
  

  /**
   * 字段改动后重新计算
   * @param e  属性改变事件
   */
  public void calByChange(PropertyChangedArgs  e) {
    // An entry field triggers row calculations for each changed row; otherwise a header field
    // triggers whole-bill calculations.
    String fieldName = e.getProperty().getName();
    ChangeData[] valueSet = e.getChangeSet();
    if(MetaDataHelper.isExistField(model, "itementry", fieldName)){
      // 分录
      for (int i = 0; i < valueSet.length; i++) {
        int rowIndex = valueSet[i].getRowIndex();

        model.beginInit();
        boolean hasCal = calByEntryChange(fieldName, rowIndex);
        model.endInit();
        // The view is refreshed only when a calculation ran; the entry path also refreshes the
        // actual tax amount total, which the header path does not.
        if (hasCal) {
          this.calTotalFields();
          BillViewHelper.updateViewRow(view, rowIndex, "itementry");
          BillViewHelper.updateView(view, "sumtaxamount", "sumamount", "sumtax",
              "sumlocaltaxamount", "sumlocalamount", "sumlocaltax", "sumactualtaxamount");
        }
      }
    }else if(MetaDataHelper.isExistField(model, fieldName)){
      // The header calculation runs once per change-set entry, each time with the same field name.
      for (int i = 0; i < valueSet.length; i++) {
        model.beginInit();
        boolean hasCal = calByChange(fieldName);
        model.endInit();
        if (hasCal) {
          // 刷新分录所有行
         int entrySize = getEntrySize();
          for(int j=0; j<entrySize;j++){
            BillViewHelper.updateViewRow(view, j, "itementry");
          }          
          this.calTotalFields();
          BillViewHelper.updateView(view, "sumtaxamount", "sumamount", "sumtax",
              "sumlocaltaxamount", "sumlocalamount", "sumlocaltax");
        }
      }
     
    }  
  }
  
  /**
   * Overload for direct calls on one row; unlike the event version it refreshes only the totals
   * and not the changed row.
   */
  public void calByChange(String fieldName,int rowIndex) {
    if(MetaDataHelper.isExistField(model, "itementry", fieldName)){
      // 分录
      model.beginInit();
      boolean hasCal = calByEntryChange(fieldName, rowIndex);
      model.endInit();
      if (hasCal) {
        this.calTotalFields();
        BillViewHelper.updateView(view, "sumtaxamount", "sumamount", "sumtax",
            "sumlocaltaxamount", "sumlocalamount", "sumlocaltax");
      }
    }else if(MetaDataHelper.isExistField(model, fieldName)){
      model.beginInit();
      boolean hasCal = calByChange(fieldName);
      model.endInit();
      if (hasCal) {
        this.calTotalFields();
        BillViewHelper.updateView(view, "sumtaxamount", "sumamount", "sumtax",
            "sumlocaltaxamount", "sumlocalamount", "sumlocaltax");
      }
    }  
  }

  @Override
  protected void setValue(String key, Object value) {
    model.setValue(key, value);
  }

  @Override
  protected void setValue(String key, Object value, int rowIndex) {
    model.setValue(key, value, rowIndex);
  }

  @Override
  protected Object getValue(String key) {
    // A field absent from the form metadata returns null instead of failing, and the entry version
    // below does the same.
    if(MetaDataHelper.isExistField(model, key)){
      return model.getValue(key);
    }
    return null;
  }

  @Override
  protected Object getValue(String key, int rowIndex) {
    if(MetaDataHelper.isExistField(model, "itementry", key)){
      return model.getValue(key, rowIndex);
    }
    return null;
  }
  
  @Override
  protected int getEntrySize() {
    return model.getEntryRowCount("itementry");
  }

  @Override
  protected DynamicObjectCollection getEntryDynColl() {
    return model.getEntryEntity("itementry");
  }
  
  @Override
  protected DynamicObject getRowInfo(int rowIndex) {
    return model.getEntryRowEntity("itementry", rowIndex);
  }
  
  /**
   * Receipt rows come from a separate entry, recentryentity.
   */
  @Override
  protected DynamicObjectCollection getRecEntryDynColl(){
    return model.getEntryEntity("recentryentity");
  }
}
