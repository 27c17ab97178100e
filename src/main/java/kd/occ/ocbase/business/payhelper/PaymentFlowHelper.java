/*
 * Records payment and refund flows as rows of the ocdbd_paymentflow entity and keeps the refunded
 * and written-off amounts on receipt flows current. A ticket-return payment result becomes a list
 * of JSON parameter objects, and the DynamicObject overload turns each object into a
 * PaymentRecord. saveAllPaymentFlow flattens each record into a field map, logs it and inserts a
 * row. For a successful refund it then adds the amount to the matching receipt flows, either one
 * flow by ID or spread over the receipt flows of the source bill. The query methods read
 * successful flows of a bill through one shared field list.
 */
package kd.occ.ocbase.business.payhelper;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.occ.ocbase.common.pay.payment.vo.PaymentRecord;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.sdk.annotation.SdkDeprecated;

/**
 * Holds no instance state; every member is static, and the receipt and refund records meet only
 * through the stored entity rows.
 */
@SdkDeprecated
public class PaymentFlowHelper {
    /**
     * Receives one info line per saved flow with every field value, plus a line for each
     * refund-matching decision.
     */
    private static Log logger=LogFactory.getLog(PaymentFlowHelper.class);
    /**
     * Entity that every insert, load and update here targets; each F_ constant below names one of
     * its fields.
     */
    private static final String P_name="ocdbd_paymentflow";
    //业务组织
    private static final String F_saleorg="saleorg";
    //来源渠道
    private static final String F_branch="branch";
    //来源单据ID
    private static final String F_billid="billid";
    //来源单据编码
    private static final String F_billno="billno";
    //源单ID
    private static final String F_sourceBillid="sourcebillid";
    //收款方式
    private static final String F_settlement="settlement";
    //支付网关类型
    private static final String F_paywaytype="paywaytype";
    //收款金额
    private static final String F_settleamount="settleamount";
    //收应收冲账金额
    private static final String F_reccreditamount="reccreditamount";
    //退款总金额
    private static final String F_refundamount="refundamount";
    //全额退款
    private static final String F_isallrefund="isallrefund";
    //银行卡号
    private static final String F_cardno="cardno";
    //应收客户ID
    private static final String F_creditaccountid="creditaccountid";
    //支付订单号
    private static final String F_orderno="orderno";
    //第三方支付流水号
    private static final String F_tradereference="tradereference";
    //收款币别
    private static final String F_currency="currency";
    //支付时间
    private static final String F_paytime="paytime";
    //错误信息
    private static final String F_errormsg="errormsg";
    //1.收款流水信息，0.退款流水
    private static final String F_payoption="payoption";
    //收款状态
    private static final String F_paystatus="paystatus";
    //创建时间
    private static final String F_createtime="createtime";
    //修改时间
    private static final String F_modifytime="modifytime";
    //支付平台返回的原始参数
    private static final String F_interfacedata="interfacedata";
	/**
	 * Keys of the JSON parameter objects read by the DynamicObject overload of
	 * afterPayTicketSuccess; "payWayType", "salebranchid" and "cardNo" are read as literal keys
	 * alongside these.
	 */
	public static final String AMOUNT= "amount";
	public static final String PAYWAY= "payWay";
	public static final String BANKEXCHANGENO= "bankExchangeNo";
	public static final String ORDERNO= "orderNo";
	/**
	 * buildPaySuccessParam loads these entities with literal names that hold the same values.
	 */
	public static final String OCDBD_PAYMODE = "ocdbd_paymode";
	public static final String OCDBD_PAYWAYTYPE = "ocdbd_paywaytype";

	/** 
	* <pre>
	* 退货单
	* 支付成功后：保存流水   
	* </pre>
	**/
    public static void afterPayTicketSuccess(Object billId, BigDecimal totalrealamount, String outTradeNo, String TradeNo, long storeId, long payWayId ){
    	
    	// Gets an empty list when outTradeNo fails the isNotNull check, in which case the overload
    	// below saves no flow at all.
    	List<JSONObject> param = buildPaySuccessParam( totalrealamount,  outTradeNo,  TradeNo,  storeId, payWayId ) ;
    	
    	 // The bill's entity name is what makes the overload derive pay status from its salestatus
    	 // field.
    	 DynamicObject ticketOrder =BusinessDataServiceHelper.loadSingle(billId, "ocgcm_ticketsreturn");
    	 
    	 // Option "0" sends every record through the refund path of saveAllPaymentFlow, so a
    	 // successful one reduces the refundable amount of matching receipt flows.
    	 afterPayTicketSuccess(ticketOrder, param, "0");
    }
    
    /**
     * Returns a list of at most one parameter object, carrying the amount, both trade numbers, the
     * loaded pay-way records and the store ID.
     */
    private static List<JSONObject> buildPaySuccessParam(BigDecimal totalrealamount, String outTradeNo, String TradeNo, long storeId, long payWayId){
    	
    	List<JSONObject> result=new ArrayList<JSONObject>(10);
    	// Returns before any database load, so a missing trade number costs no lookups.
    	if(StringUtils.isNotNull(outTradeNo) == false){		
			return result;
		}
		    	
	    	DynamicObject payWay = BusinessDataServiceHelper.loadSingle(payWayId, "ocdbd_paymode");		
	    	// Loads one fixed gateway-type record by a constant ID, so every parameter object
	    	// built here carries the same type.
	    	DynamicObject payWayType = BusinessDataServiceHelper.loadSingle(960797054941170688L, "ocdbd_paywaytype") ;
			
	    	JSONObject params=new JSONObject();
			params.put( AMOUNT, totalrealamount);
			params.put( PAYWAY, payWay); 
			params.put( ORDERNO, outTradeNo);
			params.put( BANKEXCHANGENO, TradeNo);
			params.put( "payWayType", payWayType);
			// The store ID goes under "salebranchid"; the overload loads the channel and its sales
			// org only when it is positive.
			params.put("salebranchid", storeId);
			
			result.add(params);
		
    	return result;
    }
    
    
    // 结算支付成功后，保存流水
	public static void afterPayTicketSuccess(DynamicObject dataEntity, List<JSONObject> paramsList,String payoption) {
		
		// Taken once before the loop, so all records saved by one call share the same pay time.
		Date paytime = TimeServiceHelper.now();
		// A null or empty list saves nothing and returns quietly.
		if(CollectionUtils.isEmpty(paramsList) == false) {
			for(JSONObject params : paramsList) {
				PaymentRecord payRecord = new PaymentRecord();
				// The cast needs the bill's primary key to be a Long; any other key type fails
				// here.
				payRecord.setBillId((Long)dataEntity.getPkValue());
				payRecord.setBillNo(dataEntity.getString("billno"));
				// Each parameter key is optional; an absent key leaves that record field at
				// whatever PaymentRecord holds by default.
				if(params.containsKey(ORDERNO)) {
					payRecord.setOrderNo(params.getString(ORDERNO));
				}
				if(params.containsKey(BANKEXCHANGENO)) {
					payRecord.setBankExchangeNo(params.getString(BANKEXCHANGENO));
				}
				if(params.containsKey(PAYWAY)) {
					DynamicObject payWay = params.getObject(PAYWAY, DynamicObject.class);					
					payRecord.setPayWay(payWay);					
				}
				if(params.containsKey("payWayType")) {
					DynamicObject payWayType = params.getObject("payWayType", DynamicObject.class);					
					payRecord.setPayWayType(payWayType);					
				}
				
				if(params.containsKey("salebranchid")) {
					long storeId = params.getLong("salebranchid");
					// A zero or negative store ID leaves both branch and sales org unset on the
					// record.
					if(storeId>0) {
						payRecord.setBranch(BusinessDataServiceHelper.loadSingle(storeId, "ocdbd_channel"));						
						// The channel is loaded a second time with only the saleorg field so that
						// its sales org can be read off it.
						DynamicObject branch =BusinessDataServiceHelper.loadSingle(storeId, "ocdbd_channel", F_saleorg);
						DynamicObject saleOrginfo=DynamicObjectUtils.getDynamicObject(branch,F_saleorg);
						payRecord.setSaleorg(saleOrginfo);
					}
				}
												
				if(params.containsKey(AMOUNT)) {
					BigDecimal payAmount = params.getBigDecimal(AMOUNT);
					payRecord.setAmount(payAmount);					
				}
				if(params.containsKey("cardNo")) {
					payRecord.setCardNo(params.getString("cardNo"));					
				}
				
				// Currency always comes from the bill's settlecurrencyid, never from the parameter
				// object.
				DynamicObject payCurrency = dataEntity.getDynamicObject("settlecurrencyid");
	            payRecord.setPayCurrency(payCurrency);
				payRecord.setPaytime(paytime);
				
				// For a ticket return the status is "A" only when salestatus equals "S", else "B";
				// any other bill type is "A". Since saveAllPaymentFlow matches refunds only for
				// "A", a "B" flow is stored without touching any receipt flow.
				if(dataEntity .getDataEntityType().getName().equals("ocgcm_ticketsreturn")){						
					if(kd.bos.dataentity.utils.StringUtils.equals(DynamicObjectUtils.getString(dataEntity, "salestatus"), "S")){
						payRecord.setPayStatus("A");
					}else {
						payRecord.setPayStatus("B");
					}
				}else {
					payRecord.setPayStatus("A");
				}
		        		        
		        // Compared ignoring case; "1" stores a receipt flow and any other value a refund
		        // flow, so a null option throws here.
		        if(payoption.equalsIgnoreCase("1")) {
		           saveAllPaymentFlow(payRecord, "1", null);		            
		        }else {
		           saveAllPaymentFlow(payRecord, "0", null);
		        }		        				
			}
		}
		
	}
	
	/**
     *
     * 支付流水  entity  ocdbd_paymentflow
     * @param paymentRecord
     * @param payoption 支付选项：0：退款 1：收款
     * @param data 第三方支付返回的参数
     */
	public static void saveAllPaymentFlow(PaymentRecord paymentRecord,String payoption,Map<String,Object> data)
    {
		// Gathers each field name and value for a single info line, prefixed just before logging.
		StringBuilder logMsg=new StringBuilder();
		// Keys are the entity field names that insertPaymentFlow reads back; no refundamount entry
		// is put, so the insert passes null for that field.
		Map<String,Object> paymentMap=new HashMap<String, Object>(30);
        //业务组织
		paymentMap.put(F_saleorg,paymentRecord.getSaleorg());
		// The log shows only the number of each referenced record, not the whole object.
		logMsg.append("saleorg:").append(DynamicObjectUtils.getString(paymentRecord.getSaleorg(), "number"));
		//来源渠道
		paymentMap.put(F_branch,paymentRecord.getBranch());
		logMsg.append("branch:").append(DynamicObjectUtils.getString(paymentRecord.getBranch(), "number"));
		//来源单据ID
		paymentMap.put(F_billid,paymentRecord.getBillId());
		logMsg.append("billid:").append(paymentRecord.getBillId());
		//来源单据编码
		paymentMap.put(F_billno,paymentRecord.getBillNo());
		logMsg.append("billno:").append(paymentRecord.getBillNo());
		//源单ID
		paymentMap.put(F_sourceBillid,paymentRecord.getSourcebillId());
		logMsg.append("sourcebillid:").append(paymentRecord.getSourcebillId());
		//收款方式
		paymentMap.put(F_settlement,paymentRecord.getPayWay());
		logMsg.append("settlement:").append(DynamicObjectUtils.getString(paymentRecord.getPayWay(), "number"));
		//支付网关类型
		paymentMap.put(F_paywaytype,paymentRecord.getPayWayType());
		logMsg.append("paywaytype:").append(DynamicObjectUtils.getString(paymentRecord.getPayWayType(), "number"));
		
		// 结算时，结算金额
		paymentMap.put(F_settleamount,paymentRecord.getAmount());
		logMsg.append("settleamount:").append(paymentRecord.getAmount());
		//应收客户ID
		paymentMap.put(F_creditaccountid,paymentRecord.getCreditAccountId());
		logMsg.append("creditaccountid:").append(paymentRecord.getCreditAccountId());
		//收款币别
		paymentMap.put(F_currency,paymentRecord.getPayCurrency());
		logMsg.append("currency:").append(DynamicObjectUtils.getString(paymentRecord.getPayCurrency(), "number"));
		
		//银行卡号
		paymentMap.put(F_cardno,paymentRecord.getCardNo());
		logMsg.append("cardno:").append(paymentRecord.getCardNo());
		
		// 支付流水订单号
		paymentMap.put(F_orderno,paymentRecord.getOrderNo());
		logMsg.append("orderno:").append(paymentRecord.getOrderNo());
		//第三方支付流水号
		paymentMap.put(F_tradereference,paymentRecord.getBankExchangeNo());
		logMsg.append("tradereference:").append(paymentRecord.getBankExchangeNo());
		//支付时间
		paymentMap.put(F_paytime,paymentRecord.getPaytime());
		logMsg.append("paytime:").append(paymentRecord.getPaytime());
		// 支付选项  0 退款 1 支付
		paymentMap.put(F_payoption,payoption);
		logMsg.append("payoption:").append(payoption);
		//错误信息
		paymentMap.put(F_errormsg,paymentRecord.getErrorMsg());
		logMsg.append("errormsg:").append(paymentRecord.getErrorMsg());
		// Read once because the status is both stored and used to decide on refund matching below.
		String payStatus = paymentRecord.getPayStatus();
		//收款状态
		paymentMap.put(F_paystatus,payStatus);
		logMsg.append("paystatus:").append(payStatus);
		//存放第三方支付返回的参数
		paymentMap.put(F_interfacedata,data);
		logMsg.append("interfacedata:").append(data);
		logMsg.insert(0, "saveAllPaymentFlow:paymentMap:");
		logger.info(logMsg.toString());
		// The refund matching below runs whatever this insert returns.
		insertPaymentFlow(paymentMap);
		// Only refund flows (option not "1") with status "A" update receipt flows; receipts and
		// unsuccessful refunds end after the insert.
		if (!payoption.equalsIgnoreCase("1")) {
			if(kd.bos.dataentity.utils.StringUtils.equals(payStatus, "A")){//支付成功
				// A positive payflowId updates exactly that receipt flow; otherwise a positive
				// source bill ID spreads the refund over that bill's receipt flows; otherwise the
				// refund is only logged.
				long payflowId = paymentRecord.getPayFlowId();
				long sourceBillId = paymentRecord.getSourcebillId();
				logger.info(String.format("saveAllPaymentFlow:payflowId:%d sourceBillId:%d",payflowId,sourceBillId));
				if(payflowId>0){
					//收款流水ID
					updatePaymentFlow(payflowId, paymentRecord.getAmount());
				}else if(sourceBillId>0){
					//按源单更新收款流水的退款信息
					StringBuilder logRetMsg=new StringBuilder();
					// updatePaymentFlow(Map) reads only sourceBillId, payWayId and amount; orderNo
					// and cardNo appear here and in the log but are not used to pick flows.
					Map<String,Object> flowFilterMap=new HashMap<String,Object>();
					flowFilterMap.put("sourceBillId", sourceBillId);
					logRetMsg.append("sourceBillId:").append(sourceBillId);
					// Receipt flows are matched on their settlement ID being equal to this pay-way
					// primary key.
					long payWayId = DynamicObjectUtils.getPkValue(paymentRecord.getPayWay());
					flowFilterMap.put("payWayId", payWayId);
					logRetMsg.append("payWayId:").append(payWayId);
					flowFilterMap.put("orderNo", paymentRecord.getOrderNo());
					logRetMsg.append("orderNo:").append(paymentRecord.getOrderNo());
					flowFilterMap.put("cardNo", paymentRecord.getCardNo());
					logRetMsg.append("cardNo:").append(paymentRecord.getCardNo());
					flowFilterMap.put("amount", paymentRecord.getAmount());
					logRetMsg.append("amount:").append(paymentRecord.getAmount());
					logRetMsg.insert(0, "saveAllPaymentFlow:flowFilterMap:");
					logger.info(logRetMsg.toString());
					updatePaymentFlow(flowFilterMap);
				}else{
					logger.info(String.format("saveAllPaymentFlow:%d退款未更新源单支付流水:", paymentRecord.getBillId()));
				}
			}
		}
		
	}

	
	/**
	 * Returns true when the save hands back at least one result, false for a null or empty map,
	 * which creates no row.
	 */
	public static boolean insertPaymentFlow(Map<String, Object> param)
	{
		if(!CollectionUtils.isEmpty(param)){
			DynamicObject data = BusinessDataServiceHelper.newDynamicObject(P_name);
			
			data.set(F_saleorg,param.get(F_saleorg));
			data.set(F_branch,param.get(F_branch));
			data.set(F_billid,param.get(F_billid));
			data.set(F_billno,param.get(F_billno));
			data.set(F_sourceBillid,param.get(F_sourceBillid));
			data.set(F_settlement,param.get(F_settlement));
			data.set(F_paywaytype,param.get(F_paywaytype));
			data.set(F_settleamount,param.get(F_settleamount));
			data.set(F_refundamount,param.get(F_refundamount));
			data.set(F_orderno,param.get(F_orderno));
			data.set(F_cardno,param.get(F_cardno));
			data.set(F_creditaccountid,param.get(F_creditaccountid));
			// 第三方交易流水号
			data.set(F_tradereference,param.get(F_tradereference));
			data.set(F_currency,param.get(F_currency));
			data.set(F_payoption,param.get(F_payoption));
			data.set(F_paystatus,param.get(F_paystatus));
			data.set(F_paytime,param.get(F_paytime));
			data.set(F_errormsg,param.get(F_errormsg));
			// Create time is stamped here rather than taken from the map; modify time is left
			// unset on insert.
			data.set(F_createtime,TimeServiceHelper.now());
			data.set(F_interfacedata,param.get(F_interfacedata));
							
			Object[] result=SaveServiceHelper.save(new DynamicObject[]{data});
			
			
			if(0<result.length)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 更新收款流水表的已收应收金额
	 * @param creditAccountId
	 * @param sourceBillId
	 * @param amount
	 */
	public static void updateRecCreditAmount(Long creditAccountId, Long sourceBillId, BigDecimal amount)
	{
		// Both IDs must be positive, otherwise the method logs and throws before any load.
		if(sourceBillId > 0 && creditAccountId > 0)
		{
			String selectProperties = "creditaccountid,reccreditamount,settleamount,refundamount,isallrefund,modifytime";
			// The sourceBillId argument is matched against the flow's billid field, not its
			// sourcebillid.
			QFilter qFilter = new QFilter(F_billid,"=",sourceBillId);
			qFilter = qFilter.and(F_creditaccountid,"=",creditAccountId);
			qFilter = qFilter.and(F_paystatus,"=","A");//收款状态
			qFilter = qFilter.and(F_payoption,"=","1");
			
			// Picks the paid receipt flow ("1") of the bill for this credit account, and throws if
			// there is none.
			DynamicObject data = BusinessDataServiceHelper.loadSingle(P_name, selectProperties,qFilter.toArray());
			if(data == null)
			{
				logger.info("更新支付流水表失败:billId=" + qFilter.toString());
				throw new KDBizException(ResManager.loadKDString("更新支付流水表已收应收账款失败，支付流水已不存在！",
						"PaymentFlowHelper_3", "occ-ocbase-business"));
			}
			//本次应收冲账金额
			BigDecimal recCreditAmount = data.getBigDecimal(F_reccreditamount).add(amount);
			
			// The given amount is added to the stored write-off total, e.g. 30 stored plus 20
			// gives 50; a negative amount lowers it.
			data.set(F_reccreditamount,recCreditAmount);
			data.set(F_modifytime,TimeServiceHelper.now());
			SaveServiceHelper.update(data);
		}
		else
		{
			// The message template takes the credit account ID first and the bill ID second.
			String errmsg = String.format(ResManager.loadKDString("更新支付流水表已收应收账款失败:creditAccountId=%1$d billId=%2$d",
					"PaymentFlowHelper_4", "occ-ocbase-business"), creditAccountId, sourceBillId);
			logger.info(errmsg);
			throw new KDBizException(errmsg);
		}
	}
	
	/**
	 * 根据来源单据id获取支付流水
	 * @param billId
	 * @return
	 */
	public static DynamicObject[] getRedRefundFlow(Object billId)
	{
		// Returns successful receipt flows of the bill whose isallrefund is still "0", that is,
		// those with something left to refund.
		QFilter qFilter = new QFilter(F_billid,"=",billId);
		qFilter = qFilter.and(F_paystatus,"=","A");//收款状态
		qFilter = qFilter.and(F_payoption,"=","1");//收款流水
		qFilter = qFilter.and(F_isallrefund,"=","0");//未全额退款
		return BusinessDataServiceHelper.load(P_name,getSelectFilds(), qFilter.toArray());
	}
	/**
	 * 根据来源单据id获取支付流水
	 * @param billIds
	 * @return
	 */
	public static DynamicObject[] getRedRefundFlowByIds(Set<Long> billIds)
	{
		// Same filter as getRedRefundFlow, but the "in" condition matches any bill ID in the set.
		QFilter qFilter = new QFilter(F_billid,"in",billIds);
		qFilter = qFilter.and(F_paystatus,"=","A");//收款状态
		qFilter = qFilter.and(F_payoption,"=","1");//收款流水
		qFilter = qFilter.and(F_isallrefund,"=","0");//未全额退款
		return BusinessDataServiceHelper.load(P_name,getSelectFilds(), qFilter.toArray());
	}
	
	/**
	 * 获取来源单据所有支付流水
	 * @param id
	 * @return
	 */
	public static DynamicObject[] getAllPaymentFlow(Object id)
	{
		// Unlike the two methods above, this does not filter on option or isallrefund, so it
		// returns both receipt and refund flows with status "A".
		QFilter qFilter = new QFilter(F_billid,"=",id);
		qFilter = qFilter.and(F_paystatus,"=","A");//收款状态
		return BusinessDataServiceHelper.load(P_name,getSelectFilds(), qFilter.toArray());
	}
	
	/**
	 * 获取字段
	 * @return
	 */
	private static String getSelectFilds(){
		// Shared by the three query methods; it includes id and reccreditamount but not paystatus
		// or sourcebillid.
		String selectFilds="id,"+F_billid+","+F_settlement+","+F_paywaytype+","+F_settleamount+","+F_refundamount+","+F_orderno+","
				+F_paytime+","+F_currency+","+F_payoption+","+F_isallrefund+","+F_cardno+","+F_creditaccountid+","+F_reccreditamount+","+F_tradereference;
		return selectFilds;
	}
	/**
	 * 更新支付流水表
	 * @param flowId
	 * @param amount
	 */
	public static void updatePaymentFlow(Object flowId,BigDecimal amount)
	{
		// Loads only the fields this method reads or writes, so only those are changed by the
		// update.
		DynamicObject data = BusinessDataServiceHelper.loadSingle(flowId,P_name,F_settleamount+","+F_refundamount+","+F_isallrefund+","+F_modifytime);
		if(data == null)
		{
			logger.info("更新支付流水表失败:flowId=" + flowId);
			throw new KDBizException(ResManager.loadKDString("更新支付流水表失败，支付流水已不存在！",
					"PaymentFlowHelper_1", "occ-ocbase-business"));
		}
		// Refunds are stored as negative sums, so a negative amount grows the refund: settled 100,
		// stored -60, amount -40 gives -100, whose absolute value 100 reaches 100 and marks the
		// flow fully refunded. The flag is only ever set to "1", never cleared.
		BigDecimal refundAmount = data.getBigDecimal(F_refundamount).add(amount);
		BigDecimal settleAmount = data.getBigDecimal(F_settleamount);
		if(refundAmount.abs().compareTo(settleAmount) >= 0)
		{
			//全额退款
			data.set(F_isallrefund, "1");
		}
		data.set(F_refundamount, refundAmount);
		data.set(F_modifytime, TimeServiceHelper.now());
		SaveServiceHelper.update(data);
	}
	
	/**
     * 更新支付流水
     *
     */
    public static void updatePaymentFlow(Map<String,Object> flowFilterMap){
		// The cast needs the map to hold a Long, which saveAllPaymentFlow supplies from
		// DynamicObjectUtils.getPkValue.
		long payWayId = (long) flowFilterMap.get("payWayId");
		BigDecimal amount = (BigDecimal) flowFilterMap.get("amount");
		String selectProperties = "id,settlement,settleamount,refundamount,isallrefund";
		// Selects by bill, status and receipt option only; the pay-way match happens flow by flow
		// in the loop.
		QFilter qFilter = new QFilter(F_billid,"=",flowFilterMap.get("sourceBillId"));
		qFilter = qFilter.and(F_paystatus,"=","A");//收款状态
		qFilter = qFilter.and(F_payoption,"=","1");
		DynamicObject[] datas = BusinessDataServiceHelper.load(P_name,selectProperties,qFilter.toArray());
		if(datas == null || datas.length == 0)
        {
            // Unlike the flow-ID overload, a missing receipt flow is only logged and no exception
            // is raised.
            logger.info(flowFilterMap.get("sourceBillId")+"：源单ID更新支付流水表失败，支付流水不存在！：");
        } else {
			//需退款金额，按收款流水依次分摊
			BigDecimal needRefundAmount = amount.abs();
			for(DynamicObject data:datas){
				DynamicObject settlement = data.getDynamicObject("settlement");
				long settlementId = settlement.getLong("id");
				// Flows of another settlement, or any flow reached after the refund is used up,
				// keep their values.
				if(settlementId == payWayId && needRefundAmount.compareTo(BigDecimal.ZERO) > 0){
					//收款金额(为正)
					BigDecimal settleamount = data.getBigDecimal(F_settleamount);
					//已退款金额(为负要转为正)
					BigDecimal refundamount = data.getBigDecimal(F_refundamount).abs();
					//可退款金额
					BigDecimal canRefundAmount = settleamount.subtract(refundamount);
					//可退款金额大于0
					if(canRefundAmount.compareTo(BigDecimal.ZERO) > 0){
						// Refunds fill flows in load order: needing 150 against flows with 100 and
						// 80 refundable sets the first to -100 and fully refunded, leaving 50,
						// then the second gets 50 more as a partial refund.
						if(needRefundAmount.compareTo(canRefundAmount) > 0){
							needRefundAmount = needRefundAmount.subtract(canRefundAmount);
							data.set(F_refundamount, refundamount.add(canRefundAmount).negate());
							data.set(F_isallrefund, "1");
						}else if(needRefundAmount.compareTo(canRefundAmount) == 0){
							data.set(F_refundamount, refundamount.add(needRefundAmount).negate());
							data.set(F_isallrefund, "1");
							needRefundAmount = BigDecimal.ZERO;
						}else{
							data.set(F_refundamount, refundamount.add(needRefundAmount).negate());
							needRefundAmount = BigDecimal.ZERO;
						}
					}
				}
			}
			// Saves every loaded flow, including ones left unchanged; any amount still unallocated
			// after the last flow is not stored anywhere.
			SaveServiceHelper.update(datas);
		}
	}


}
