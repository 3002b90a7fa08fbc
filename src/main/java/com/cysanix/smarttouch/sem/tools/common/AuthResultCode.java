/*
 * Pairs authorization failure codes with their Korean-language messages as string constants: each
 * NAME_CODE constant holds the numeric code as text, and the NAME constant indented below it holds
 * the message. Codes are strings, so comparing them with a returned code needs equals rather than
 * ==.
 */
package com.cysanix.smarttouch.sem.tools.common;

public class AuthResultCode {
	/**
	 * Codes in the 700s and 900s cover subscriber and card checks.
	 */
	public static final String ERR_NOT_SKT_OR_MVNO_USER_CODE = "983";
		public static final String ERR_NOT_SKT_OR_MVNO_USER = "SKT 가입자 혹은 제휴된 MVNO 가입자가 아님";

	public static final String ERR_NOT_SUPPORTED_CARRIER_API_CARD_CODE = "994";
		public static final String ERR_NOT_SUPPORTED_CARRIER_API_CARD = "Carrier Api 미지원 카드";

	public static final String ERR_USER_NO_ICCID_INFO_CODE = "707";
		public static final String ERR_USER_NO_ICCID_INFO = "ICCID 정보 없음";

	/**
	 * The 1100 block covers carrier API support on the device: NFC, OS and agent version.
	 */
	public static final String ERR_CARRIER_API_UNSUPPORTED_NFC_CODE = "1100";
		public static final String ERR_CARRIER_API_UNSUPPORTED_NFC = "CarrierApi NFC 미지원 단말";

	public static final String ERR_CARRIER_API_UNSUPPORTED_OS_CODE = "1101";
		public static final String ERR_CARRIER_API_UNSUPPORTED_OS = "CarrierApi 미지원 OS";

	public static final String ERR_CARRIER_API_UNSUPPORTED_SEIOAGENT_VERSION_CODE = "1102";
		public static final String ERR_CARRIER_API_UNSUPPORTED_SEIOAGENT_VERSION = "CarrierApi 미지원 SEIOAgent 버전";

	/**
	 * The 1300 block covers multi-UICC checks, from service versions through active card, carrier
	 * match and permissions to OS.
	 */
	public static final String ERR_MULTI_UICC_UNSUPPORTED_SMARTCARDSVC_VERSION_CODE = "1300";
		public static final String ERR_MULTI_UICC_UNSUPPORTED_SMARTCARDSVC_VERSION = "Multi UICC 미지원 SmartcardService 버전";

	public static final String ERR_MULTI_UICC_UNSUPPORTED_SEIOAGENT_VERSION_CODE = "1301";
		public static final String ERR_MULTI_UICC_UNSUPPORTED_SEIOAGENT_VERSION = "Multi UICC 미지원 SEIOAgent 버전";

	public static final String ERR_NOT_ACTIVE_UICC_CODE = "1302";
		public static final String ERR_NOT_ACTIVE_UICC = "활성화 되지 않은 UICC";

	public static final String ERR_NOT_SKT_OR_MVNO_UICC_CODE = "1303";
		public static final String ERR_NOT_SKT_OR_MVNO_UICC = "SKT 혹은 제휴된 MVNO UICC가 아님";

	public static final String ERR_NOT_SKT_OR_MVNO_NOT_EXIST_CODE = "1304";
		public static final String ERR_NOT_SKT_OR_MVNO_NOT_EXIST = "SKT 혹은 제휴된 MVNO UICC가 존재하지 않음";

	public static final String ERR_NOT_PERMISSION_GRANTED_CODE = "1305";
		public static final String ERR_NOT_PERMISSION_GRANTED = "필요 권한이 승인 되지 않음";

	public static final String ERR_MULTI_UICC_UNSUPPORTED_OS_CODE = "1306";
		public static final String ERR_MULTI_UICC_UNSUPPORTED_OS = "Multi UICC 미지원 OS";
}
