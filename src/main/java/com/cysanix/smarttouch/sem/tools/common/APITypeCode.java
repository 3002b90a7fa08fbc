/*
 * Enumerates the remote API calls the library can make, each tied to a component id string, a
 * method name string and an async flag. Constants that share a component id, such as all STD_TRP
 * entries, form one group, and callers read the pair through getCompId and getMethodName. The
 * two-argument constructor marks a call async; only entries that pass false, such as getBalance or
 * getCreditCards, are synchronous.
 */
package com.cysanix.smarttouch.sem.tools.common;

public enum APITypeCode {
	
	
	
	



	/**
	 * Placeholder entry whose component id and method name are both the literal NONE.
	 */
	NONE("NONE", "NONE"),
	
	NRMS_GET_PACKAGE_ALL_RIGHT(
			"NRMS", 
			"GetPackageAllRight"),
	
	
	APPLET_INFO_GET_APPLET_INFO(
			"APPLET_INFO", 
			"getAppletInfo"),
	APPLET_INFO_GET_APPLET_LIFE_CYCLE(
			"APPLET_INFO", 
			"getAppletLifeCycle"),				
	APPLET_INFO_GET_APPLET_VERSION(
			"APPLET_INFO", 
			"getAppletVersion"),
	APPLET_INFO_GET_APPLET_CAP_VERSION(
			"APPLET_INFO", 
			"getAppletCapVersion"),
	
	APPLET_PERSO_GET_INSTALLABLE_YN(
			"APPLET_PERSO", 
			"getInstallableYn"),
	APPLET_PERSO_GET_FIRST_PERSO_STATUS(
			"APPLET_PERSO", 
			"getFirstPersoStatus"),
	APPLET_PERSO_REQUEST_ISSUE_APPLET(
			"APPLET_PERSO", 
			"requestIssueApplet"),				
	APPLET_PERSO_REQUEST_DELETE_APPLET(
			"APPLET_PERSO", 
			"requestDeleteApplet"),
	APPLET_PERSO_POST_SECOND_PERSO_RESULT(
			"APPLET_PERSO", 
			"postSecondPersoResult"),
	
	MGR_APPLET_REQUEST_LOCK_APPLET(
			"MGR_APPLET", 
			"requestLockApplet"),
	MGR_APPLET_REQUEST_UNLOCK_APPLET(
			"MGR_APPLET", 
			"requestUnLockApplet"),				
	/**
	 * Still defined and usable, so existing references compile, but with a deprecation warning.
	 */
	@Deprecated
	MGR_APPLET_REQUEST_ENABLE_APPLET(
			"MGR_APPLET", 
			"requestEnableApplet"), 
	MGR_APPLET_REQUEST_BLOCKING_APPLET(
			"MGR_APPLET", 
			"requestBlockingApplet"),    
	
	MGR_USIM_GET_USIM_INFO(
			"MGR_USIM", 
			"getUsimInfo"),
	MGR_USIM_GET_APPLET_LIST_BY_ALL(
			"MGR_USIM", 
			"getAppletListByAll"),
	
	MGR_CERTI_USIM_GET_ICCID(
			"MGR_CERTI_USIM",
			"getICCID"),
	MGR_CERTI_USIM_GET_IMSI(
			"MGR_CERTI_USIM",
			"getIMSI"),
	
	STD_CPN_REQUEST_DELETE_COUPON(
			"STD_CPN", 
			"requestDeleteCoupon"),
			
	STD_CPN_REQUEST_ISSUE_COUPON(
			"STD_CPN", 
			"requestIssueCoupon"), 
			
	/**
	 * The third argument false selects the three-argument constructor; the same holds for every
	 * entry below that ends in false.
	 */
	STD_CPN_GET_COUPONS_INFO_BY_PARTNER(
			"STD_CPN", 
			"getCouponsInfoByPartner", false), 

	STD_CPN_GET_COUPONS_INFO_BY_PARTNER_AFFILIATE(
			"STD_CPN", 
			"getCouponsInfoByPartnerAffiliate", false), 				
			
	STD_CRD_GET_CREDIT_CARDS(
			"STD_CRD", 
			"getCreditCards", false),
			
	STD_CRD_GET_MAIN_CARD(
			"STD_CRD", 
			"getMainCard", false),
			
	STD_CRD_SET_MAIN_CARD(
			"STD_CRD", 
			"setMainCard", false),
			
	STD_CRD_REQUEST_SET_PPSE(
			"STD_CRD", 
			"requestSetPPSE"),

	STD_CRD_GET_CREDIT_CARD_LIST(
			"STD_CRD", 
			"getCreditCardList"),


	STD_MBT_GET_MEMBERSHIP_BY_ALL(
			"STD_MBT",
			"getMembershipByAll", false),
			
	STD_MBT_GET_COUPON_BY_ALL(
			"STD_MBT",
			"getCouponByAll", false),
			
	STD_MBT_GET_TICKET_BY_ALL(
			"STD_MBT",
			"getTicketByAll", false),

	STD_RYT_REQUEST_ISSUE_ROYALTY(
			"STD_RYT",
			"requestIssueRoyalty"),
			
	STD_RYT_REQUEST_DELETE_ROYALTY(
			"STD_RYT",
			"requestDeleteRoyalty"),
			
	STD_RYT_GET_ROYALTY_BY_NUN(
			"STD_RYT",
			"getRoyaltyByNum", false),

	STD_TKT_REQUEST_ISSUE_TICKET(
			"STD_TKT",
			"requestIssueTicket"),
			
	STD_TKT_REQUEST_DELETE_TICKET(
			"STD_TKT",
			"requestDeleteTicket"),    		
			
	STD_TKT_GET_TICKET(
			"STD_TKT",
			"getTicket", false),


	STD_CRD_REQUEST_ISSUE_MOBILE_CARD(
			"STD_CRD",
			"requestIssueMCard"),
	

	STD_TRP_GET_BALANCE(
			"STD_TRP",
			"getBalance",false),
			
	STD_TRP_GET_TRANSITPASS_YN(
			"STD_TRP",
			"getTranitpassYn",false ),
	
	STD_TRP_REQUEST_TRANSPORTATION_ENABLE(
			"STD_TRP",
			"reqeustTransportationEnable"),			
			
	STD_TRP_REQUEST_LOCK_TMONEY(
			"STD_TRP",
			"requestLockTmoney"),
			
	STD_TRP_REQUEST_LOCK_CASHBEE(
			"STD_TRP",
			"requestLockCashbee"),
			
	STD_TRP_REQUEST_IS_TRANS_ISSUED(
			"STD_TRP",
			"requestIsTransIssued"),

	STD_TRP_REQUEST_ISSUE_TRANSPORTATION(
			"STD_TRP",
			"requestIssueTransportation"),
	STD_TRP_REQUEST_LOCK_TRANSPORTATION(
			"STD_TRP",
			"requestLockTransportation"),
	STD_TRP_REQUEST_ENABLE_TRANSPORTATION(
			"STD_TRP",
			"requestEnableTransportation"),
	STD_TRP_REQUEST_DELETE_POST_PAY(
			"STD_TRP",
			"requestDeletePostPay"),
	STD_TRP_REQUEST_SET_CONFIGDF(
			"STD_TRP",
			"requestSetConfigDF"),
	STD_TRP_REQUEST_TRANSPORTATION_LIST(
			"STD_TRP",
			"requestTransportationList"),
	
	NFC_AUTH_AUTH_NFC_YN(
			"NFC_AUTH", 
			"authNfcYn"),
	/**
	 * This entry and the next share both component id and method name and differ only in the
	 * constant itself, so a lookup by that pair cannot tell them apart.
	 */
	NFC_AUTH_CARRIER_API_YN(
			"NFC_AUTH",
			"checkCarrierApi"),
	NFC_AUTH_CARRIER_API_NFC_YN(
			"NFC_AUTH",
			"checkCarrierApi"),
	
	TELCO_AUTH_AUTH_TELCO_USER(
			"TELCO_AUTH",
			"authTelcoUser"),

	MGR_PUSH_APPLET_SET_ACCESS_RULE_ARAM(
			"MGR_PUSH_APPLET",
			"setAccessRuleAram"),

	
	/**
	 * The lone semicolon ends the constant list so that fields and constructors can follow; new
	 * entries go above it.
	 */
	;

	private String compId;
	private String methodName;
	/**
	 * True unless the three-argument constructor was given false.
	 */
	private boolean async;
	
	/**
	 * Used by entries with no explicit flag, which are treated as asynchronous.
	 */
	APITypeCode(String compId, String methodName) {
		this.compId = compId;
		this.methodName = methodName;
		this.async  = true;
	}
	
	/**
	 * Used by entries that pass the flag explicitly; every such entry in this list passes false.
	 */
	APITypeCode(String compId, String methodName, boolean async) {
		this.compId = compId;
		this.methodName = methodName;
		this.async  = async;
	}

	/**
	 * Component id shared by every constant of one group, for example STD_CRD.
	 */
	public String getCompId() {
		return compId;
	}

	/**
	 * Method name sent alongside the component id; it is not unique across constants, as the
	 * NFC_AUTH pair shows.
	 */
	public String getMethodName() {
		return methodName;
	}
	
	public boolean isAsync() {
		return async;
	}

}
