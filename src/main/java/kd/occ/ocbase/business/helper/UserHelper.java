package kd.occ.ocbase.business.helper;

import com.alibaba.fastjson.JSONObject;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.occ.ocbase.common.pojo.dto.member.user.AddAddressDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.BindMobileDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.ChangeMobileDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.DeleteAddressByIdDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.GetChannelConsultantDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.LoginByIdentifierAndPwdDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.LoginByMobileDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.LoginByWechatDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.QueryAddressByIdDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.QueryAddressListDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.QueryDefaultAddressDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.QueryUserByConditionDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.QueryUserByIdDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.QueryUserEnableByIdsDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.QueryUserIdByConditionDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.QueryWechatOpenIdDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.QueryWechatUserByIdDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.RegisterByMobileDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.RegisterByPOSDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.RegisterByWechatDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.UpdateAddressDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.UpdateUserByIdDTO;
import kd.sdk.annotation.SdkDeprecated;

public class UserHelper {

	private static final String CLOUD_NAME = "";
	private static final String PROJECT_NAME = "";
	private static final String SERVICE_NAME = "UserService";

	/**
	 * 手机号注册
	 * @param dto 注册-入参DTO
	 * @return JSONObject 用户信息
	 */
	public static JSONObject registerByMobile(RegisterByMobileDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"registerByMobile",new Object[]{dto});
	}


	/**
	 * POS机取卡号注册
	 * @param dto POS机取卡号注册-入参DTO
	 * @return JSONObject 用户信息
	 */
	public static JSONObject registerByPOS(RegisterByPOSDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"registerByPOS",new Object[]{dto});
	}


	/**
	 * 微信注册
	 * @param dto 微信注册-入参DTO
	 * @return JSONObject 用户信息
	 */
	public static JSONObject registerByWechat(RegisterByWechatDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"registerByWechat",new Object[]{dto});
	}


	/**
	 * 验证码登录
	 * @param dto 登录-入参DTO
	 * @return JSONObject 用户信息
	 */
	public static JSONObject loginByMobile(LoginByMobileDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"loginByMobile",new Object[]{dto});
	}


	/**
	 * 密码登录
	 * @param dto 密码登录-入参DTO
	 * @return JSONObject 用户信息
	 */
	public static JSONObject loginByIdentifierAndPwd(LoginByIdentifierAndPwdDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"loginByIdentifierAndPwd",new Object[]{dto});
	}



	/**
	 * 通过微信登录
	 * @param dto 通过微信登录-入参DTO
	 * @return JSONObject 用户信息
	 */
	public static JSONObject loginByWechat(LoginByWechatDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"loginByWechat",new Object[]{dto});
	}


	/**
	 * 查询用户
	 * @param dto 查询用户-入参DTO
	 * @return JSONObject 用户信息
	 */
	@SdkDeprecated
	public static JSONObject queryUserById(QueryUserByIdDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"queryUserById",new Object[]{dto});
	}


	/**
	 * 修改用户
	 * @param dto 修改用户-入参DTO
	 * @return JSONObject 用户信息
	 */
	@SdkDeprecated
	public static JSONObject updateUserById(UpdateUserByIdDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"updateUserById",new Object[]{dto});
	}


	/**
	 * 绑定手机号
	 * @param dto 绑定手机号-入参DTO
	 * @return JSONObject 用户信息
	 */
	public static JSONObject bindMobile(BindMobileDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"bindMobile",new Object[]{dto});
	}


	/**
	 * 更换手机号
	 * @param dto 更换手机号-入参DTO
	 * @return JSONObject 用户信息
	 */
	public static JSONObject changeMobile(ChangeMobileDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"changeMobile",new Object[]{dto});
	}


	/**
	 * 添加地址
	 * @param dto 添加地址-入参DTO
	 * @return JSONObject 地址信息
	 */
	public static JSONObject addAddress(AddAddressDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"addAddress",new Object[]{dto});
	}


	/**
	 * 修改地址
	 * @param dto 修改地址-入参DTO
	 * @return JSONObject 地址信息
	 */
	public static JSONObject updateAddress(UpdateAddressDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"updateAddress",new Object[]{dto});
	}


	/**
	 * 查询地址List
	 * @param dto 查询地址List-入参DTO
	 * @return JSONObject 地址信息
	 */
	public static JSONObject queryAddressList(QueryAddressListDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"queryAddressList",new Object[]{dto});
	}


	/**
	 * 查询用户默认地址
	 * @param dto 查询默认地址-入参DTO
	 * @return JSONObject 地址信息
	 */
	public static JSONObject queryDefaultAddressByUserId(QueryDefaultAddressDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"queryDefaultAddressByUserId",new Object[]{dto});
	}


	/**
	 * 删除地址
	 * @param dto 删除地址-入参DTO
	 * @return JSONObject 地址信息
	 */
	public static JSONObject deleteAddressById(DeleteAddressByIdDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"deleteAddressById",new Object[]{dto});
	}


	/**
	 * 查询用户List
	 * @param dto 查询用户List-入参DTO
	 * @return JSONObject 用户信息
	 */
	public static JSONObject queryUserByCondition(QueryUserByConditionDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"queryUserByCondition",new Object[]{dto});
	}


	/**
	 * 会员国籍集合
	 * @return JSONObject 会员国籍集合
	 */
	public static JSONObject queryNationalityList() {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"queryNationalityList",new Object[]{});
	}


	/**
	 * 会员职业集合
	 * @return JSONObject 会员职业集合
	 */
	public static JSONObject queryOccupationList() {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"queryOccupationList",new Object[]{});
	}


	/**
	 * 会员学历集合
	 * @return JSONObject 会员学历集合
	 */
	public static JSONObject queryEducationList() {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"queryEducationList",new Object[]{});
	}


	/**
	 * 会员月收入年收入集合
	 * @return JSONObject 会员月收入年收入集合
	 */
	public static JSONObject queryMonthlyIncomeList() {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"queryMonthlyIncomeList",new Object[]{});
	}


	/**
	 * 会员类型集合
	 * @return JSONObject 会员类型集合
	 */
	public static JSONObject queryVipTypeList() {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"queryVipTypeList",new Object[]{});
	}


	/**
	 * 会员地址类型集合
	 * @return JSONObject 会员地址类型集合
	 */
	public static JSONObject queryAddressTypeList() {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"queryAddressTypeList",new Object[]{});
	}


	/**
	 * 会员纪念日类型集合
	 * @return JSONObject 会员纪念日类型集合
	 */
	public static JSONObject queryAnniversaryTypeList() {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"queryAnniversaryTypeList",new Object[]{});
	}


	/**
	 * 会员证件类型集合
	 * @return JSONObject 会员证件类型集合
	 */
	public static JSONObject queryIDCardTypeList() {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"queryIDCardTypeList",new Object[]{});
	}


	/**
	 * 查询地址详情
	 * @param dto 查询地址详情-入参DTO
	 * @return JSONObject 地址信息
	 */
	public static JSONObject queryAddressById(QueryAddressByIdDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"queryAddressById",new Object[]{dto});
	}


	/**
	 * 查询微信用户信息
	 * @param dto 查询微信用户信息-入参DTO
	 * @return JSONObject 微信用户信息集合
	 */
	public static JSONObject queryWechatUserById(QueryWechatUserByIdDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"queryWechatUserById",new Object[]{dto});
	}


	/**
	 * 查询用户在微信中的OpenId
	 * @param dto 查询用户在微信中的OpenId信息-入参DTO
	 * @return JSONObject OpenId信息
	 */
	public static JSONObject queryWechatOpenId(QueryWechatOpenIdDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"queryWechatOpenId",new Object[]{dto});
	}


	/**
	 * 查询用户ID列表
	 * @param dto 查询用户ID列表-入参DTO
	 * @return JSONObject 用户信息
	 */
	public static JSONObject queryUserIdByCondition(QueryUserIdByConditionDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"queryUserIdByCondition",new Object[]{dto});
	}


	/**
	 * 查询启用状态用户ID列表
	 * @param dto 查询启用状态用户ID列表-入参DTO
	 * @return JSONObject 用户ID信息集合
	 */
	public static JSONObject queryUserEnableByIds(QueryUserEnableByIdsDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"queryUserEnableByIds",new Object[]{dto});
	}


	/**
	 * 获取渠道顾问列表
	 * @param dto 获取渠道顾问列表-入参DTO
	 * @return JSONObject 渠道顾问列表信息
	 */
	public static JSONObject getChannelConsultant(GetChannelConsultantDTO dto) {
		return (JSONObject) DispatchServiceHelper.invokeBizService(CLOUD_NAME,PROJECT_NAME,SERVICE_NAME,"getChannelConsultant",new Object[]{dto});
	}


}
