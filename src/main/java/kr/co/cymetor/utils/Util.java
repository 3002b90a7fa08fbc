package kr.co.cymetor.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public final class Util {

	public static final int		SEED_OPERATION_NUM	= 5;
	/**
	 * 8 date digits plus a 0 terminator.
	 */
	public static final int		DATE_LENGTH			= 9;
	public static final byte	PADDING				= ' ';

    /*************************************************************************************
	* @return int
	* @brief  byte 배열의 값을 int 값으로 바꾼다. index=0을 LSB로 생각한다.
	*   	  주의: byte 배열의 범위를 체크하지 않으므로 사용주의!!!
	* @param byte pSource[]		byte 배열
	* @param int nLoc 			byte 배열에서 시작 index
	* @param int size 			변환할 byte 수
	*************************************************************************************/
	public static int BytesToInt(byte pSource[], int nLoc, int size) {
		int result = 0;

		for (int i = 0; i < size; i++) {
			// The 0xff mask stops sign extension of negative bytes. {0x34, 0x12} with size 2 gives
			// 0x1234.
			result |= ((pSource[nLoc + i] & 0xff) << (8 * i));
		}
		return result;
	}

	/*************************************************************************************
	* @return int
	* @brief  byte 배열의 값을 int 값으로 바꾼다. index=0을 MSB로 생각한다.
	*         주의: byte 배열의 범위를 체크하지 않으므로 사용주의!!!
	* @param byte pSource[]		byte 배열
	* @param int nLoc 			byte 배열에서 시작 index
	* @param int size 			변환할 byte 수
	*************************************************************************************/
	public static int BytesToIntByBidEndian(byte pSource[], int nLoc, int size) {
		int result = 0;

		for (int i = 0; i < size; i++) {
			// The first byte is most significant, so {0x12, 0x34} gives 0x1234.
			result |= ((pSource[nLoc + i] & 0xff) << (8 * (size - i - 1)));
		}
		return result;
	}

	/**
	 * Leading zeros are dropped before parsing, so "0042" gives 42. Non-numeric or blank input
	 * gives 0.
	 */
	public static int IntFromBytes(byte[] szData, int nLoc, int nLen) {
		byte[] szNum = new byte[nLen + 1];

		int nNumLen = STRNCPYWithIgnoreZeroChar(szNum, 0, szData, nLoc, nLen,
		                                        false);
		String strNum = new String(szNum, 0, nNumLen);

		int nValue = 0;
		try {
			nValue = Integer.parseInt(strNum);
		} catch (NumberFormatException nfe) {
			nValue = 0;
		}
		return nValue;
	}

	public static long LongFromBytes(byte[] szData, int nLoc, int nLen) {
		byte[] szNum = new byte[nLen + 1];

		int nNumLen = STRNCPYWithIgnoreZeroChar(szNum, 0, szData, nLoc, nLen,
		                                        false);
		String strNum = new String(szNum, 0, nNumLen);

		long nValue = 0;
		try {
			nValue = Long.parseLong(strNum);
		} catch (NumberFormatException nfe) {
			nValue = 0;
		}
		return nValue;
	}

	/*************************************************************************************
	* @return long
	* @brief  byte 배열의 값을 long 값으로 바꾼다. index=0을 LSB로 생각한다.
	*         주의: byte 배열의 범위를 체크하지 않으므로 사용주의!!!
	* @param byte pSource[]		byte 배열
	* @param int nLoc 			byte 배열에서 시작 index
	* @param int size 			변환할 byte 수
	*************************************************************************************/
	public static long BytesToLong(byte pSource[], int nLoc, int size) {
		long result = 0;

		for (int i = 0; i < size; i++) {
			// The cast to long comes before the shift so shifts up to 56 bits keep their bytes.
			result |= (long) (pSource[nLoc + i] & 0xff) << (8 * i);
		}

		return result;
	}

	/*************************************************************************************
	* @return void
	* @brief  정수를 byte 배열 값으로 바꾼다. index=0을 LSB로 생각한다.
	*         주의: int의 size만큼 최대 4를 넘으면 안된다.
	* @param byte bytesValue[]	byte 배열
	* @param int nOffset 		byte 배열에서 시작 index
	* @param int nSize 			변환할 byte 수
	* @param int nValue 		변환할 값
	*************************************************************************************/
	public static void IntToBytes(byte bytesValue[], int nOffset, int nSize,
	                              int nValue) {
		for (int i = 0; i < nSize; i++) {
			// The unsigned shift fills the high bits with zeros, so nSize below 4 keeps only the
			// low bytes.
			bytesValue[nOffset + i] = (byte) (nValue >>> (8 * i));
		}
	}

	/*************************************************************************************
	* @return byte[]
	* @brief  정수를 byte 배열 값으로 바꾼다. index=0을 LSB로 생각한다.
	*         주의: int의 size만큼 최대 4를 넘으면 안된다.
	* @param int nSize 			변환할 byte 수
	* @param int nValue 		변환할 값
	*************************************************************************************/
	public static byte[] IntToBytes(int nSize, int nValue) {
		byte bytesValue[] = new byte[nSize];

		for (int i = 0; i < nSize; i++) {
			bytesValue[i] = (byte) (nValue >>> (8 * i));
		}
		return bytesValue;
	}

	/*************************************************************************************
	* @return byte[]
	* @brief  정수를 byte 배열 값으로 바꾼다. index=0을 MSB로 생각한다.
	*         주의: int의 size만큼 최대 4를 넘으면 안된다.
	* @param byte bytesValue[]	byte 배열
	* @param int nOffset 		byte 배열에서 시작 index
	* @param int nSize 			변환할 byte 수
	* @param int nValue 		변환할 값
	*************************************************************************************/
	public static byte[] IntToBytesByBidEndian(byte bytesValue[], int nOffset,
	                                           int nSize, int nValue) {
		for (int i = 0; i < nSize; i++) {
			bytesValue[nOffset + i] = (byte) (nValue >>> (8 * (nSize - i - 1)));
		}

		return bytesValue;
	}

	public static byte[] NumToBytes(int v) {
		String temp = String.valueOf(v);
		return temp.getBytes();
	}

	/*************************************************************************************
	* @return void
	* @brief  정수를 (아스키)문자열 값으로 바꾼다.
	* @param byte bytesDest[]	byte 배열
	* @param int nDestLoc 		byte 배열의 시작 index
	* @param int nValue 		변환할 값
	*************************************************************************************/
	public static void NumToBytes(byte[] bytesDest, int nDestLoc, int nValue) {
		// Writes the decimal digits plus a 0 terminator.
		String strValue = String.valueOf(nValue);
		STRCPY(bytesDest, nDestLoc, strValue);
	}

	/** @return int
	 * @brief  문자열 (아스키)값을 정수로 바꾼다.
	 * @param String szText */
	public static int ATOI(String szText) {
		return (ATOI(szText.getBytes()));
	}

	public static int ATOI(byte[] szText) {
		return ATOI(szText, 0, szText.length);
	}

	/** @return int
	 * @brief  문자열 (아스키)값을 정수로 바꾼다.
	 * @param szText
	 * @param nOffset
	 * @param nSize 문자열 길이 */
	public static int ATOI(byte[] szText, int nOffset, int nSize) {
		if (nSize == -1) nSize = Util.STRLEN(szText, nOffset);

		byte[] pTemp = new byte[nSize + 1];
		IgnoreRightSpace(pTemp, 0, szText, nOffset, nSize);

		pTemp = RemoveChar(pTemp, ',');
		pTemp = ReplaceChar(pTemp, 0, STRLEN(pTemp), (byte) '.', (byte) 0,
		                    null);

		if (Util.STRLEN(pTemp) == 0) return 0;

		int nValue = 0;
		try {
			nValue = Integer.parseInt(MakeString(pTemp, 0));
		} catch (NumberFormatException nfe) {
			nValue = 0;
		}

		return (nValue);
	}

	/** @return long
	 * @brief  문자열 (아스키)값을 정수로 바꾼다.
	 * @param String szText */
	public static long ATOL(String szText) {
		return (ATOL(szText.getBytes()));
	}

	public static long ATOL(byte[] szText) {
		return ATOL(szText, 0, szText.length);
	}

	/** @return long
	 * @brief  문자열 (아스키)값을 정수로 바꾼다.
	 * @param szText
	 * @param nOffset
	 * @param nSize 문자열 길이 */
	public static long ATOL(byte[] szText, int nOffset, int nSize) {
		if (nSize == -1) nSize = Util.STRLEN(szText, nOffset);

		long nValue = 0;
		try {
			nValue = Long.parseLong(new String(szText, nOffset, nSize).trim());
		} catch (NumberFormatException nfe) {
			nValue = 0;
		}

		return (nValue);
	}

	/**
	 * The copy is capped at szSrc.length counted from index 0, not from nSrcLoc. A null source
	 * copies nothing and returns 0.
	 */
	public static int BYTENCPY(byte[] szDest, int nDestLoc, byte[] szSrc,
	                           int nSrcLoc, int nLen) {
		if (szSrc == null) return 0;

		nLen = Math.min(szSrc.length, nLen);
		System.arraycopy(szSrc, nSrcLoc, szDest, nDestLoc, nLen);
		return nLen;
	}

	public static int SHORTNCPY(short[] szDest, int nDestLoc, short[] szSrc,
	                            int nSrcLoc, int nLen) {
		nLen = Math.min(szSrc.length, nLen);

		for (int nI = 0; nI < nLen; nI++)
			szDest[nDestLoc + nI] = szSrc[nSrcLoc + nI];

		return nLen;
	}

	/** @brief 널 문자를 만날때까지 copy
	 * @param byte[] szDest
	 * @param nDestLoc
	 * @param byte[] szSrc
	 * @param nSrcLoc
	 * @return len */
	public static int STRCPY(byte[] szDest, int nDestLoc, byte[] szSrc,
	                         int nSrcLoc) {
		int nLen = STRLEN(szSrc, nSrcLoc);
		nLen = Math.min(szDest.length - 1, nLen);
		if (nLen != 0) System.arraycopy(szSrc, nSrcLoc, szDest, nDestLoc, nLen);
		szDest[nDestLoc + nLen] = 0;
		return nLen;
	}

	public static int STRCPY(byte[] szDest, int nDestLoc, String szSrc) {
		return STRCPY(szDest, nDestLoc, szSrc.getBytes(), 0);
	}

	public static int STRCPY(byte[] szDest, String szSrc) {
		return STRCPY(szDest, 0, szSrc.getBytes(), 0);
	}

	public static int STRCPY(byte[] szDest, byte[] szSrc) {
		return STRCPY(szDest, 0, szSrc, 0);
	}

	/**
	 * Stops at the source's 0 byte or nLen and writes no terminator.
	 */
	public static int STRNCPY(byte[] szDest, int nDestLoc, byte[] szSrc,
	                          int nSrcLoc, int nLen) {
		nLen = Math.min(STRLEN(szSrc, nSrcLoc), nLen);
		if (nLen == 0) return nLen;

		System.arraycopy(szSrc, nSrcLoc, szDest, nDestLoc, nLen);
		return nLen;
	}

	/**
	 * Appends at the destination's first 0 byte and returns the total length, not just the
	 * appended count.
	 */
	public static int STRCAT(byte[] szDest, byte[] szSrc, int nSrcLoc) {
		int nLen = STRLEN(szDest);
		nLen += STRCPY(szDest, nLen, szSrc, nSrcLoc);
		return nLen;
	}

	public static int STRCAT(byte[] szDest, int nDestLoc, byte[] szSrc,
	                         int nSrcLoc) {
		int nLen = STRLEN(szDest, nDestLoc);
		nLen += STRCPY(szDest, nDestLoc + nLen, szSrc, nSrcLoc);
		return nLen;
	}

	/**
	 * Unlike the byte[] overloads, returns only the number of bytes appended.
	 */
	public static int STRCAT(byte[] szDest, int nDestLoc, String szSrc) {
		return STRCPY(szDest, nDestLoc + STRLEN(szDest, nDestLoc),
		              AsciiGetBytes(szSrc), 0);
	}

	public static int STRCAT(byte[] szDest, String szSrc) {
		return STRCPY(szDest, STRLEN(szDest, 0), szSrc.getBytes(), 0);
	}

	/**
	 * Copies up to the source terminator or nLen, then pads with spaces to nLen, so "AB" with nLen
	 * 5 becomes "AB   " and returns 5. If the copied bytes exactly fill szDest from nDestLoc, no
	 * padding is written and the copied count is returned.
	 */
	public static int STRNCPYToSpace(byte[] szDest, int nDestLoc,
	                                 byte[] szSrc, int nSrcLoc, int nLen) {
		int nMinLen = Math.min(STRLEN(szSrc, nSrcLoc), nLen);
		nMinLen = Math.min(nLen, nMinLen);

		System.arraycopy(szSrc, nSrcLoc, szDest, nDestLoc, nMinLen);

		if (nMinLen == szDest.length - nDestLoc) return nMinLen;

		/*
		 * nI 부터는 PADDING (" ")
		 */
		for (int nI = nMinLen; nI < nLen; nI++) {
			szDest[nDestLoc + nI] = PADDING;
		}
		return nLen;
	}

	/** @brief szDest에 Zero를 추가해준다.
	 * @param szDest(121 -> szDest : 000000000000000000000000000121)
	 * @return Void */
	public static void STRNCPYToZero(byte[] szDest, int nDestLoc,
	                                 byte[] szSrc, int nSrcLoc, int nLen) {
		// Left-pads with '0', so "121" with nLen 6 becomes "000121". The source length must not
		// exceed nLen. No terminator is written.
		int nSrcLen = STRLEN(szSrc, nSrcLoc);
		int nZeroCnt = nLen - nSrcLen;

		MEMSET(szDest, nDestLoc, (byte) '0', nZeroCnt);
		System.arraycopy(szSrc, nSrcLoc, szDest, nDestLoc + nZeroCnt,
		                 nSrcLen);
	}

	public static void RightAlignedNumericString(byte[] szDest,
	                                             int nDestLoc, int nNum, int nLen) {
		Util.STRNCPYToZero(szDest, nDestLoc,
		                   AsciiGetBytes(Integer.toString(nNum)), 0,
		                   nLen);
	}

	public static void MEMSET(byte[] szDest, int nDestLoc, byte byteValue,
	                          int nLen) {
		int nCnt = nDestLoc + nLen;

		for (int nI = nDestLoc; nI < nCnt; nI++)
			szDest[nI] = byteValue;
	}

	/**
	 * Returns -1 when the first differing byte of bytesMem1 is greater and 1 when it is smaller.
	 * Bytes compare signed, so 0x80..0xFF sort below ASCII.
	 */
	public static int MEMCMP(byte[] bytesMem1, int nMemLoc1, byte[] bytesMem2,
	                         int nMemLoc2, int nLen) {
		int nI;

		for (nI = 0; nI < nLen; nI++) {
			if (bytesMem1[nMemLoc1] != bytesMem2[nMemLoc2]) {
				if (bytesMem1[nMemLoc1] > bytesMem2[nMemLoc2]) return (-1);
				return (1);
			}
			nMemLoc1++;
			nMemLoc2++;
		}
		return (0);
	}

	public static int MEMCPY(byte[] szDest, int nDestLoc, byte[] szSrc,
	                         int nSrcLoc, int nLen) {
		System.arraycopy(szSrc, nSrcLoc, szDest, nDestLoc, nLen);
		return (nLen);
	}

	/**
	 * Same sign convention as MEMCMP: -1 when szSrc1 is greater. When one string is a prefix of
	 * the other, the longer one counts as greater and gives -1.
	 */
	public static int STRCMP(byte[] szSrc1, byte[] szSrc2) {
		int nLen1 = STRLEN(szSrc1);
		int nLen2 = STRLEN(szSrc2);
		int nLen = Math.min(nLen1, nLen2);

		int nI;
		for (nI = 0; nI < nLen; nI++) {
			if (szSrc1[nI] != szSrc2[nI]) {
				if (szSrc1[nI] > szSrc2[nI]) return (-1);
				return (1);
			}
		}

		if (nLen1 > nLen2) return (-1);
		if (nLen1 < nLen2) return (1);
		return (0);
	}

	public static int STRCMP(byte[] szSrc1, int nLoc1, byte[] szSrc2,
	                         int nLoc2) {
		int nLen1 = STRLEN(szSrc1, nLoc1);
		int nLen2 = STRLEN(szSrc2, nLoc2);
		int nLen = Math.min(nLen1, nLen2);

		int nI;
		for (nI = 0; nI < nLen; nI++) {
			if (szSrc1[nLoc1] != szSrc2[nLoc2]) {
				if (szSrc1[nLoc1] > szSrc2[nLoc2]) return (-1);
				return (1);
			}
			nLoc1++;
			nLoc2++;
		}

		if (nLen1 > nLen2) return (-1);
		if (nLen1 < nLen2) return (1);
		return (0);
	}

	/**
	 * Returns false when the strings are equal and true when they differ.
	 */
	public static boolean STRCMP(String strSrc1, String strSrc2) {
		int ret = strSrc1.compareTo(strSrc2);

		if (ret == 0) return false;
		else return true;
	}

	/**
	 * Here -1 means szSrc1 is smaller. If both strings are equal over the first nLen bytes, the
	 * result is 0. Otherwise lengths decide, so "AB" vs "ABC" with nLen 5 gives -1.
	 */
	public static int STRNCMP(byte[] szSrc1, int nLoc1, byte[] szSrc2,
	                          int nLoc2, int nLen) {
		int nLenKeep = nLen;

		int nLen1 = STRLEN(szSrc1, nLoc1);
		int nLen2 = STRLEN(szSrc2, nLoc2);
		nLen = Math.min(Math.min(nLen1, nLen2), nLen);

		int nI;
		for (nI = 0; nI < nLen; nI++) {
			if (szSrc1[nLoc1] != szSrc2[nLoc2]) {
				if (szSrc1[nLoc1] < szSrc2[nLoc2]) return (-1);
				return (1);
			}
			nLoc1++;
			nLoc2++;
		}

		if (nLenKeep <= nLen) return (0);
		if (nLen1 < nLen2) return (-1);
		if (nLen1 > nLen2) return (1);
		return (0);
	}

	/** @return nLoc부터 널 문자(0) 전까지의 문자열 길이를 반환
	 * @param byte[] szText : source string,
	 * @param nLoc : 시작 위치 */
	public static int STRLEN(byte[] szText, int nLoc) {
		if (szText == null) return 0;

		int nI;
		int nLen = szText.length - nLoc;
		for (nI = 0; nI < nLen; nI++) {
			if (szText[nLoc + nI] == 0) break;
		}
		return (nI);
	}

	public static int STRLEN(byte[] szText) {
		return STRLEN(szText, 0);
	}

	public static int STRLEN(String strText) {
		return STRLEN(strText.getBytes(), 0);
	}

	/**
	 * Keeps only the low 8 bits of each char, so text outside Latin-1 loses its high bits.
	 */
	public static byte[] AsciiGetBytes(String buf) {
		int size = buf.length();
		byte[] bytebuf = new byte[size];

		for (int i = 0; i < size; i++)
			bytebuf[i] = (byte) buf.charAt(i);

		return bytebuf;
	}

	/** @return 좌우 공백을 무시한 문자열을 반환
	 * @param String : source string, size
	 * @param String : destination string
	 * @return nLen */
	public static int IgnoreSpace(byte[] szDest, int nDestLoc, byte[] szSrc,
	                              int nSrcLoc, int nLen) {
		byte[] pszBuff = new byte[nLen + 1];

		nLen = IgnoreRightSpace(pszBuff, 0, szSrc, nSrcLoc, nLen);
		nLen = IgnoreLeftSpace(szDest, nDestLoc, pszBuff, 0, nLen);
		pszBuff = null;

		return (nLen);
	}

	/** @return 오른쪽 공백을 무시한 문자열을 반환
	 * @param byte[] *szSrc : source string, int nLen : size <br>
	 *        byte[] *szDest : destination string
	 * @return int nLen */
	public static int IgnoreRightSpace(byte[] szDest, int nDestLoc,
	                                   byte[] szSrc, int nSrcLoc, int nLen) {
		nLen = STRNCPYWithIgnoreSpace(szDest, nDestLoc, szSrc, nSrcLoc,
		                              nLen);
		szDest[nDestLoc + nLen] = 0;

		return (nLen);
	}

	/** @return 왼쪽 공백을 무시한 문자열을 반환
	 * @param byte[] *szSrc : source string, int nLen : size <br>
	 *        byte[] *szDest : destination string
	 * @return int nLen */
	public static int IgnoreLeftSpace(byte[] szDest, int nDestLoc,
	                                  byte[] szSrc, int nSrcLoc, int nLen) {
		while (szSrc[nSrcLoc] == PADDING && nLen > 0) {
			nSrcLoc++;
			nLen--;
		}

		STRNCPY(szDest, nDestLoc, szSrc, nSrcLoc, nLen);
		szDest[nDestLoc + nLen] = 0;

		return (nLen);
	}

	/** @return 오른쪽 공백을 무시한 문자열을 반환
	 * @param byte[] *szSrc : source string, int nLen : size <br>
	 *        byte[] *szDest : destination string
	 * @return int nLen */
	public static int STRNCPYWithIgnoreSpace(byte[] szDest, int nDestLoc,
	                                         byte[] szSrc, int nSrcLoc, int nLen) {
		byte[] szBuff = new byte[nLen + 1];
		nLen = STRNCPY(szBuff, 0, szSrc, nSrcLoc, nLen);
		nLen = TrimRight(szBuff, 0, ' ', nLen);

		STRNCPY(szDest, nDestLoc, szBuff, 0, nLen);
		szBuff = null;

		return nLen;
	}

	/**
	 * nLen -1 means "up to the terminator". Trailing cDelimiter and 0 bytes are overwritten with 0
	 * in place: "AB  " with nLen 4 becomes "AB" and returns 2, while an all-delimiter run returns
	 * 0.
	 */
	public static int TrimRight(byte[] szText, int nStartLoc,
	                            char cDelimiter, int nLen) {
		if (nLen == 0) return 0;
		if (nLen == -1) {
			nLen = STRLEN(szText, nStartLoc);
			if (nLen == 0) return 0;
			else nLen--;
		} else nLen--;

		int nIdx;
		for (int nI = nLen; nI >= 0; nI--) {
			nIdx = nStartLoc + nI;
			if ((szText[nIdx] == cDelimiter) || (szText[nIdx] == 0)) szText[nIdx] = 0;
			else break;
		}

		if (szText[nStartLoc + nLen] != 0) return nLen + 1;

		return STRLEN(szText, nStartLoc);
	}

	/** @return 왼쪽의 '0' 문자를 무시한 문자열을 반환
	 * @param byte[] *szSrc : source string, int nLen : size <br>
	 *        byte[] *szDest : destination string
	 * @desc nLen이 음수이면 szSrc의 널문자 전까지를 사용한다. bCommaValue이면
	 *       정수부에 쉼표를 넣어서 szDest의 처음부터 카피
	 * @return int nLen */
	public static int STRNCPYWithIgnoreZeroChar(byte[] szDest,
	                                            int nDestLoc, byte[] szSrc, int nSrcLoc, int nLen,
	                                            boolean bCommaValue) {
		int nDotLoc = -1; // 소숫점 시작 위치,
		int nLenDot = 0; // 소숫점 길이

		if (nLen < 0) nLen = STRLEN(szSrc, nSrcLoc);

		int nLimitLoc = nSrcLoc + nLen;

		/* 왼쪽 0 무시 */
		while (nLen > 0 && szSrc[nSrcLoc] == '0') {
			nSrcLoc++;
			nLen--;
		}

		/* 소숫점 유효성 검사 */
		if (bCommaValue == true && nSrcLoc < nLimitLoc) {
			if ((szSrc[nSrcLoc] == '.')) {
				nDotLoc = nSrcLoc;
				nLenDot = nLimitLoc - nDotLoc;
			} else {
				for (int nI = nSrcLoc; nI < nLimitLoc; nI++) {
					if (szSrc[nI] == '.') {
						nDotLoc = nI;
						nLenDot = nLimitLoc - nDotLoc;
						break;
					}
				}
			}
		}

		// Keeps one '0' when every digit was a zero or the value starts with '.', so "000" becomes
		// "0" and "00.5" becomes "0.5". The nLen test runs first so the read below it stays inside
		// the stripped range.
		if (nLen == 0 || szSrc[nSrcLoc] == '.') {
			nSrcLoc--;
			nLen++;
		}

		if (bCommaValue == true) {
			byte[] szBuff = new byte[nLen + 1];
			// With commas on, only the integer part is grouped and the fraction is appended
			// unchanged. "001234.50" becomes "1,234.50" and returns 8.
			if (nDotLoc != -1) nLen -= nLenDot;
			System.arraycopy(szSrc, nSrcLoc, szBuff, 0, nLen);
			szBuff[nLen] = 0;

			String strCommaValue = MakeCommaValueFromBytes(szBuff, 0);
			if (nDotLoc != -1) strCommaValue += new String(szSrc, nDotLoc,
			                                               nLenDot);

			nLen = BYTENCPY(szDest, 0, AsciiGetBytes(strCommaValue),
			                0, strCommaValue.length());
		}
		else System.arraycopy(szSrc, nSrcLoc, szDest, nDestLoc, nLen);

		return nLen;
	}

    /*************************************************************************************
	* @return String (szSrc가 null이면 null)
	* @brief  널 문자 전까지의 byte 배열을 문자열로 만들어서 리턴함
	* @param szSrc byte[] 원본 데이터
	*************************************************************************************/
	public static String MakeString(byte[] szSrc) {
		if (szSrc == null) return null;
		else return MakeKSC5601String(szSrc, 0, STRLEN(szSrc, 0));
	}

	public static String MakeString(byte[] szSrc, int nLoc) {
		if (szSrc == null) return null;
		else return MakeKSC5601String(szSrc, nLoc, STRLEN(szSrc, nLoc));
	}

	/**
	 * Bytes >= 0x80 start a two-byte character. If the last one would be cut at nLimit, nLen drops
	 * by one so half a character is never decoded: {0xB0, 0xA1, 0xB0} with nLen 3 decodes only 2
	 * bytes.
	 */
	public static String MakeKSC5601String(byte[] szSrc, int nLoc, int nLen) {
		int nLimit = nLoc + nLen;
		int nI;

		for (nI = nLoc; nI < nLimit;)
			if ((szSrc[nI] & 0x00FF) < 0x80) nI++;
			else nI += 2;

		// 2bytes까지만 가능함
		if (nI > nLimit) nLen--;

		return new String(szSrc, nLoc, nLen, Charset.forName("euc-kr"));
	}

	public static byte[] RemoveChar(byte[] szInValue, char cRemove) {
		return RemoveChar(szInValue, 0, cRemove);
	}

	public static byte[] RemoveChar(byte[] szInValue, int nLoc, char cRemove) {
		int nLen = STRLEN(szInValue, nLoc);
		byte[] szOutValue = new byte[nLen + 1];

		int nCurrPos = 0;
		for (int i = 0; i < nLen; i++) {
			if (szInValue[nLoc + i] != (byte) cRemove) szOutValue[nCurrPos++] = szInValue[nLoc + i];
		}
		szOutValue[nCurrPos] = 0;

		return szOutValue;
	}

	/**
	 * Works on a copy, so pszSrc is unchanged. When pCnt is given, pCnt[0] receives the
	 * replacement count as a short.
	 */
	public static byte[] ReplaceChar(byte[] pszSrc, int nOffset, int nSize,
	                                 byte cOrg, byte cRep, short[] pCnt) {
		short nItemCnt = 0;
		byte[] pszNew = CloneBytes(pszSrc, nOffset, nSize);

		for (int i = 0; i < nSize; i++) {
			if (pszNew[i] == cOrg) {
				pszNew[i] = cRep;
				nItemCnt++;
			}
		}

		if (pCnt != null) pCnt[0] = nItemCnt;

		return pszNew;
	}

	/**
	 * Example: "1234567" gives nLen 7, nComma 2, nCnt 9. The loop writes "567" at 6 and "234" at
	 * 2, with commas at 5 and 1. The final copy puts the single leading "1" at 0, giving
	 * "1,234,567". A leading '-' or '+' is skipped for counting and written back at index 0, so
	 * "-1234" becomes "-1,234".
	 */
	public static String MakeCommaValueFromBytes(byte[] szInValue, int nInLoc) {
		int nInValueLoc = nInLoc;

        /* '-' 부호처리 */
		byte cTemp = szInValue[nInValueLoc];
		if ((szInValue[nInValueLoc] == '-') || (szInValue[nInValueLoc] == '+')) nInValueLoc++;

		int nLen = STRLEN(szInValue, nInValueLoc);
		int nComma = nLen / 3;
		// A length that is a multiple of 3 needs one comma fewer, so "123456" gets one comma, not
		// two.
		if (nLen % 3 == 0 && nComma > 0) nComma--;

		int nCnt = nLen + nComma;
		// The sign slot is detected by comparing the byte after the sign with the first byte. They
		// differ only when a sign was skipped.
		if (szInValue[nInValueLoc] != szInValue[nInLoc]) nCnt++;

		byte[] szOutValue = new byte[nCnt];

		for (int i = 0; i < nComma; i++) {
			int nLoc = nCnt - (i + 1) * 3 - i;
			System.arraycopy(szInValue, nInValueLoc + nLen - (i + 1) * 3,
			                 szOutValue, nLoc, 3);
			szOutValue[nLoc - 1] = ',';
		}

		System.arraycopy(szInValue, nInValueLoc, szOutValue, nCnt
		        - (nLen + nComma), nLen - nComma * 3);

        /* '-' 부호처리 */
		if (nInValueLoc != nInLoc) szOutValue[0] = cTemp;

		return new String(szOutValue);
	}

	public static String MakeCommaValueFromStr(String str) {
		return MakeCommaValueFromBytes(AsciiGetBytes(str), 0);
	}

	public static String MakeCommaValueFromNum(int nValue) {
		return MakeCommaValueFromBytes(AsciiGetBytes(String.valueOf(nValue)), 0);
	}

	public static String MakeCommaValueFromlong(long nValue) {
		return MakeCommaValueFromBytes(AsciiGetBytes(String.valueOf(nValue)), 0);
	}

	/**
	 * An empty array returns null, not an empty copy.
	 */
	public static final byte[] CloneBytesArray(byte[] bytesSrc) {
		int nLen = bytesSrc.length;

		if (nLen == 0) return null;

		byte[] bytesNew = new byte[nLen];
		System.arraycopy(bytesSrc, 0, bytesNew, 0, nLen);
		return bytesNew;
	}

	public static final byte[] CloneBytes(byte[] bytesSrc, int nLoc, int nSize) {
		byte[] bytesNew = new byte[nSize];

		System.arraycopy(bytesSrc, nLoc, bytesNew, 0, nSize);

		return bytesNew;
	}

	/**
	 * Copies min(nSize, nNewSize) elements from nLoc. A null source yields a zero-filled array of
	 * nNewSize.
	 */
	public static final byte[] ReallocBytes(byte[] bytesSrc, int nLoc, int nSize,
	                                        int nNewSize) {
		byte[] bytesNew = new byte[nNewSize];

		if (bytesSrc != null) {
			nSize = Math.min(nSize, nNewSize);
			System.arraycopy(bytesSrc, nLoc, bytesNew, 0, nSize);
		}
		return bytesNew;
	}

	public static final int[] ReallocIntArray(int[] arrSrc, int nLoc, int nSize,
	                                          int nNewSize) {
		int[] arrNew = new int[nNewSize];

		if (arrSrc != null) {
			nSize = Math.min(nSize, nNewSize);
			System.arraycopy(arrSrc, nLoc, arrNew, 0, nSize);
		}

		return arrNew;
	}

	public static final Object[] ReallocObjects(Object[] objectsSrc,
	                                            int nLoc, int nSize, int nNewSize) {
		Object[] objectsNew = new Object[nNewSize];

		if (objectsSrc != null) {
			nSize = Math.min(nSize, nNewSize);
			System.arraycopy(objectsSrc, nLoc, objectsNew, 0, nSize);
		}
		return objectsNew;
	}

	public static byte[] STRDUP(byte[] pszSrc) {
		if (pszSrc == null) return null;

		int nLen = STRLEN(pszSrc, 0);
		byte[] pszTar = new byte[nLen + 1];

		System.arraycopy(pszSrc, 0, pszTar, 0, nLen);
		pszTar[nLen] = 0;

		return pszTar;
	}

	// UnPacking 데이터를 Packing 한다.
	// pDest 패킹된 데이터
	// nDestOffset 패킹된 데이터의 시작 위치
	// pSrc 패킹할 원본데이터
	// nSrcOffset 원본데이터의 시작 위치
	// nPackedSize 패킹된 데이터의 크기
	public static boolean PackData(byte[] pDest, int nDestOffset,
	                               byte[] pSrc, int nSrcOffset, int nPackedSize) {
		int cHigh;
		int cLow;

		int nLast = nDestOffset + nPackedSize;
		int i = nSrcOffset;
		int j = nDestOffset;
		for (; j < nLast; j++) {
			// High Byte
			cHigh = BytesToInt(pSrc, i, 1);
			if (cHigh >= 'A' && cHigh <= 'Z') cHigh = cHigh - 'A' + 10;
			else if (cHigh >= 'a' && cHigh <= 'z') cHigh = cHigh - 'a' + 10;
			else cHigh -= '0';

			// Low Byte
			cLow = BytesToInt(pSrc, i + 1, 1);
			if (cLow >= 'A' && cLow <= 'Z') cLow = cLow - 'A' + 10;
			else if (cLow >= 'a' && cLow <= 'z') cLow = cLow - 'a' + 10;
			else cLow -= '0';

			pDest[j] = (byte) ((cHigh << 4) | cLow);

			i += 2;
		}

		return true;
	}

	// Packing 된 데이터를 UnPacking 한다.
	// pDest 언패킹된 데이터
	// nDestLoc 언패킹된 데이터의 시작 위치
	// pSrc 언패킹할 원본데이터
	// nOffset 원본데이터의 시작 위치
	// nPackedSize 언패킹하고자 하는 pSrc의 데이터의 크기
	public static void UnPackData(byte[] pDest, int nDestLoc, byte[] pSrc,
	                              int nOffset, int nPackedSize) {
		byte c1, c2;

		int nLast = nOffset + nPackedSize;

		for (; nOffset < nLast; nOffset++) {
			// A byte promotes to a sign-extended int before >>>, and the 0x0F mask keeps only the
			// high nibble, so 0xF3 still gives 0xF.
			c1 = (byte) ((pSrc[nOffset] >>> 4) & 0x0F);
			c2 = (byte) (pSrc[nOffset] & 0x0F);

			// Writes lowercase hex, two bytes per source byte, so pDest needs 2 * nPackedSize
			// bytes; 0x1F becomes "1f".
			c1 = (byte) ((c1 > 9) ? ('a' + (c1 - 10)) : ('0' + c1));
			c2 = (byte) ((c2 > 9) ? ('a' + (c2 - 10)) : ('0' + c2));

			pDest[nDestLoc] = (byte) (c1);
			pDest[nDestLoc + 1] = (byte) (c2);

			nDestLoc += 2;
		}
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * hex string을 byte배열로 반환한다.
	 * 
	 * @param hex
	 * @return
	 */
	public static byte[] HexToBytes(String hex) {
		if (Util.isEmpty(hex)) return null;

		// An odd length drops the final character, so "0a1" gives {0x0A}. Non-hex pairs throw
		// NumberFormatException, and null or "" returns null.
		byte[] ba = new byte[hex.length() / 2];
		for (int i = 0; i < ba.length; i++) {
			ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2),
			                                16);
		}
		return ba;
	}

    /*************************************************************************************
	* @return void
	* @brief  패킷 덤프함수
	* @param String strWhere
	* @param byte byteBuf[]
	* @param int nSize
	*************************************************************************************/
	public static final void DumpPacket(String strWhere, byte byteBuf[],
	                                    int nSize) {
		DumpPacket(strWhere, byteBuf, 0, nSize);
	}

	public static final void DumpPacket(String strWhere, byte byteBuf[],
	                                    int nLoc, int nSize) {
		String strHexaBuf = "";
		byte szAsciBuf[] = new byte[17];
		StringBuffer strIndex;
		int i, j;

		// From here nSize is the end index, not the byte count.
		nSize += nLoc;
		LOG.info(strWhere + "()=================================" +
		         " ,size={ [" + nSize + "]");

		for (i = nLoc; i < nSize; i += 16) {
			String strTemp;
			for (j = i; j < i + 16; j++) {
				if (j < nSize) {
					strTemp = Integer.toHexString(0xFF & byteBuf[j]);
					if (strTemp.length() < 2) strTemp = "0" + strTemp;
				}
				else strTemp = "  ";

				strHexaBuf += strTemp;

				if (j % 2 != 0) strHexaBuf += ' ';
			}
			strHexaBuf += "   |";

			MEMSET(szAsciBuf, 0, (byte) ' ', szAsciBuf.length);

			// STRNCPY stops at the first 0 byte, so the ASCII column stays blank from there. The
			// buffer was pre-filled with spaces for that reason.
			if (i + 16 < nSize) STRNCPY(szAsciBuf, 0, byteBuf, i, 16);
			else STRNCPY(szAsciBuf, 0, byteBuf, i, nSize - i);

			for (j = 0; j < 16; j++)
				if (printableOrZero(Util.BytesToInt(szAsciBuf, j, 1)) == 0) {
					szAsciBuf[j] = '.';
				}

			// The row offset is printed as 8 hex digits relative to nLoc.
			strIndex = new StringBuffer("00000000");
			strTemp = Integer.toHexString(i - nLoc);
			int nLenIndex = strIndex.length();
			int nLenOffset = strTemp.length();
			for (j = 1; j <= nLenOffset; j++) {
				strIndex.setCharAt(nLenIndex - j, strTemp.charAt(nLenOffset
				        - j));
			}

			String strBuf = strIndex.toString();
			strBuf += "  ";

			strBuf += strHexaBuf;
			strBuf += new String(szAsciBuf);
			LOG.info(strBuf);

			strHexaBuf = "";
		}

		LOG.info(" ================================= }" + strWhere +
		         "() end!");
	}

	/** @desc DumpPacket() 에서 사용. 제어문자나 '%'이면 0, 아니면 n을 그대로 반환
	 * @param n 문자 값 */
	private static int printableOrZero(int n) {
		if (n < ' ') { return 0; }
		if (n == '%') { return 0; }
		return n;
	}

	/** @desc PIN 번호가 적합한지 반환
	 * @param char[] pPIN : PIN number
	 * @return */
	public static boolean IsPINSuitable(byte[] pPIN) {
		short nLen = (short) STRLEN(pPIN);
		short i = 0;

		/**
		 * 1. 모든자리 같은 값 불가능
		 */
		char cSeedChar = (char) pPIN[0];
		boolean bIsFlag = false;
		for (int j = 1; j < nLen; j++) {
			if (cSeedChar != (char) pPIN[j]) {
				bIsFlag = true;
				break;
			}
		}

		if (bIsFlag == false) return false;

		/**
		 * 2. 순서대로 증가(3456) or 감소(5432) 불가능
		 */
		short nDist;
		bIsFlag = false;
		for (i = 0; i < nLen - 1; i++) {
			nDist = (short) (pPIN[0] - pPIN[i + 1]);
			if (nDist != i + 1 && nDist != -(i + 1)) {
				bIsFlag = true;
				break;
			}
		}

		if (bIsFlag == false) return false;

		return true;
	}

	/**
	 * @desc int -> byte[4] : 빅엔디안 형식으로 바꿔줌(binary형을 바꾸지는 않음)
	 * @return byte[4]
	 */
	public static byte[] intToByteArray(int integer) {
		ByteBuffer buff = ByteBuffer.allocate(4);

		buff.putInt(integer);

		buff.order(ByteOrder.BIG_ENDIAN);
		return buff.array();
	}

	/**
	 * @desc byte[] -> int : 빅 엔디안으로 변환
	 * @return int
	 */
	public static int byteArrayToInt(byte[] bytes) {
		int size = 4;
		ByteBuffer buff = ByteBuffer.allocate(size);

		// 4개 메워주기위해서
		byte[] newBytes = new byte[size];
		for (int i = 0; i < size; i++) {
			if (i + bytes.length < size) newBytes[i] = 0x00;
			else newBytes[i] = bytes[i + bytes.length - size];
		}

		buff = ByteBuffer.wrap(newBytes);

		buff.order(ByteOrder.BIG_ENDIAN);
		return buff.getInt();
	}

	/**
	 * @desc 2000년 기준으로 계산한 현재 시각(초)
	 * @return time
	 */
	public static int getTime() {
		Calendar calendar = Calendar.getInstance();
		int y4 = calendar.get(Calendar.YEAR);
		int m2 = calendar.get(Calendar.MONTH) + 1;
		int d2 = calendar.get(Calendar.DATE);
		int hh = calendar.get(Calendar.HOUR_OF_DAY);
		int mm = calendar.get(Calendar.MINUTE);
		int ss = calendar.get(Calendar.SECOND);
		return ((y4 - 2000) * 31536000) + ((m2 - 1) * 2592000)
		        + ((d2 - 1) * 86400) + (hh * 3600) + (mm * 60) + ss;
	}

	public static void getCurrentDate(byte[] pszDate) {
		getCurrentDate(pszDate, 0);
	}

	public static void getCurrentDate(byte[] pszDate, int nLoc) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		writeCurrentDateYmd(cal, pszDate, nLoc);
	}

	/**
	 * Writes 8 ASCII digits as yyyyMMdd, then a 0 terminator at nLoc + 8. pszDate needs
	 * DATE_LENGTH (9) bytes from nLoc, assuming a 4-digit year.
	 */
	private static void writeCurrentDateYmd(Calendar cal, byte[] pszDate,
	                                        int nLoc) {
		StringBuffer sb = new StringBuffer(14);

		int nTemp = cal.get(Calendar.YEAR);
		sb.append(nTemp);

		nTemp = (cal.get(Calendar.MONTH) + 1);
		if (nTemp < 10) sb.append('0');
		sb.append(nTemp);

		nTemp = cal.get(Calendar.DAY_OF_MONTH);
		if (nTemp < 10) sb.append('0');
		sb.append(nTemp);

		BYTENCPY(pszDate, nLoc, sb.toString().getBytes(), 0, 8);
		pszDate[nLoc + DATE_LENGTH - 1] = 0;
	}

	public static void getDate(long nTime, byte[] pszDate) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());

		Date date = new Date(nTime);
		cal.setTime(date);

		writeCurrentDateYmd(cal, pszDate, 0);
	}

	/**
	 * Returns epoch milliseconds, not seconds. The time zone does not change Date.getTime().
	 */
	public static long GET_SECONDS() {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());

		Date date = cal.getTime();
		return (date.getTime());
	}

	public static long TIME_DAY(int day) {
		// Multiplying in long keeps 30 days (2592000000 ms) from overflowing int.
		return day * 24L * 60L * 60L * 1000L;
	}

	public static long TIME_HOUR(int hour) {
		return hour * 60L * 60L * 1000L;
	}

	/**
	 * @DESC EUC-KR로 인코딩된 데이터를 UTF-8로 변환한 String형으로 return해준다.
	 * @param byte[] src 데이터
	 * @param int srart 시작위치
	 * @param int length 길이
	 * @return 문자열
	 */

	public static final String newStringUTF8(byte[] src, int srart, int length) {
		String str = null;

		// Decodes as EUC-KR, then re-encodes as UTF-8 and decodes with the platform default
		// charset. The result matches the EUC-KR text only when that default is UTF-8. Leading and
		// trailing whitespace is trimmed.
		try {
			str = new String(new String(src, srart, length, "euc-kr")
			        .getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return str.trim();
	}

	/**
	 * @return
	 * @DESC 정수형 문자들의 배열을 integer형으로 return해준다. 숫자가 아니면 0
	 */
	public static final int encodingUTF8andInteger(byte[] src, int srart,
	                                               int length) throws Exception {
		// A '-' sign makes isDigit false, so negatives give 0. Digit strings beyond int range
		// throw NumberFormatException from parseInt, which is not caught.
		String str = new String(src, srart, length).trim();

		int num = 0;
		if (isDigit(str)) {
			num = Integer.parseInt(str);
		}

		return num;
	}

	/**
	 * @DESC 문자열을 왼쪽정렬로 배열에 복사
	 * @param src
	 *            문자열
	 * @param dst
	 *            복사할 대상 배열
	 * @param offset
	 *            복사할 위치
	 * @param length
	 *            복사할 길이
	 * @return 복사한 길이
	 * @throws UnsupportedEncodingException
	 */
	public static final int byteArrayToEuckrWithSpace(String src,
	                                                  byte[] dst, int offset, int length)
	        throws UnsupportedEncodingException {
		if (length == 0 || src == null) return 0;
		byte[] temp = src.getBytes("euc-kr");
		// Pads the destination with spaces up to length. The return value is length even when
		// fewer source bytes exist.
		STRNCPYToSpace(dst, offset, temp, 0, length);
		return length;
	}

	/**
	 * @DESC 문자열이 숫자인지 검사해준다.
	 * @param String
	 *            str입력값
	 * @return boolean 숫자여부
	 */
	public static boolean isDigit(String str) {

		char c[] = str.toCharArray();

		if (str.equals("")) return false;

		for (int i = 0; i < c.length; i++) {
			if (Character.isDigit(c[i])) {
			} else return false;
		}
		return true;
	}

	/**
	 * @return 현재 월에서 _subtraction 개월 전의 YYYYMM
	 */
	public static String getYearMonthDay(int _subtraction) {

		int nYear;
		int nMonth;
		int nRun = 0;

		nYear = ATOI(getYearMonthDay("yyyy"));
		nMonth = getDateType(1);
		boolean isRun = true;
		// Steps back one month per pass, wrapping from 1 to 12 and decrementing the year. Month 2
		// minus 3 gives month 11 of the previous year, returned as yyyyMM.
		while (isRun) {
			if (nRun >= _subtraction) {
				break;
			}
			if (nMonth > 1) nMonth--;
			else {
				nMonth = 12;
				nYear--;
			}

			nRun++;
		}

		String strCheckDate = null;
		strCheckDate = Integer.toString(nYear);

		if (nMonth < 10) {
			strCheckDate += "0";
		}
		strCheckDate += Integer.toString(nMonth);

		return strCheckDate;
	}

	/**
	 * @param _strType
	 *            SimpleDateFormat 형식 (ex. yyyyMMdd, HHmmss, yyyyMM ...)
	 * @return
	 */
	public static String getYearMonthDay(String _strType) {

		String strCheckDate = null;
		SimpleDateFormat formatter = new SimpleDateFormat(_strType);

		Date currentTime = new Date();
		strCheckDate = formatter.format(currentTime);
		return strCheckDate;
	}

	/**
	 * @return 0:년(끝 두자리), 1:월, 2:일
	 */
	public static int getDateType(int nType) {

		int nData = 0;
		String strCheckDate = null;
		strCheckDate = getYearMonthDay("yyyyMMdd");

		if (strCheckDate != null) {
			byte pData[] = new byte[2];
			MEMSET(pData, 0, (byte) ' ', 2);
			// Offsets into "yyyyMMdd": nType 0 reads chars 2-3 (the year's last two digits), 1
			// reads the month, 2 reads the day. "03" parses as 3.
			System.arraycopy(strCheckDate.getBytes(), (nType * 2) + 2,
			                 pData, 0, 2);
			nData = Util.ATOI(pData);
		}

		return nData;
	}

	/**
	 * 거래금액을 원화표시로 바꾸는 함수
	 * 
	 * @param mMoney
	 *            거래 금액
	 * @return String 원화표시로된 거래금액
	 */
	public static String getMoneyString(int mMoney) {

		return getMoneyString(mMoney, "거래금액 ");
	}

	public static String getMoneyString(int mMoney, String strHeaderData) {

		return getMoneyString(mMoney, strHeaderData, " 원");
	}

	public static String getMoneyString(int mMoney, String strHeaderData,
	                                    String strFooterData) {

		StringBuffer sb = new StringBuffer();
		double num = mMoney;
		// Groups thousands, so 1234567 becomes header + "1,234,567" + footer. The grouping symbol
		// follows the default locale.
		DecimalFormat df = new DecimalFormat("#,##0");
		sb.append(strHeaderData);
		sb.append(df.format(num));
		sb.append(strFooterData);

		return sb.toString();
	}

	/**
	 * 바이트 배열로 만들어 준다.
	 * 
	 * @param szData
	 *            문자열
	 * @param nSize
	 *            길이
	 * @throws IOException
	 */
	public static byte[] getByteString(String szData, int nSize)
	        throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = null;

		// Truncation and padding count chars, not bytes. When the default charset encodes a char
		// as several bytes, the result is longer than nSize. nSize <= 0 returns null.
		if (nSize <= 0) return buff;
		int nLen = (szData == null) ? 0 : szData.length();
		if (nLen > nSize) {
			nLen = nSize;
			szData = szData.substring(0, nLen);
		}

		if (szData != null) {
			baos.write(szData.getBytes());
		}
		for (; nLen < nSize; nLen++) {
			baos.write(0);
		}

		buff = baos.toByteArray();
		baos.close();

		return buff;
	}

	/**
	 * 실제 길이를 얻어 오는 메소드 EUC-KR(두글자)
	 */
	public static int getByteStringLen(byte[] strData) {
		return getByteStringLen(new String(strData));
	}

	public static int getByteStringLen(String strData) {
		int strLen = 0;
		for (int i = 0; i < strData.length(); i++) {
			char c = strData.charAt(i);
			// Hangul syllables U+AC00 to U+D7A3 count as 2 and everything else as 1.
			if (c >= 0xAC00 && 0xD7A3 >= c) { // 한글은 두글자 처리함
				strLen += 2;
			}
			else strLen++;
		}
		return strLen;
	}

	/**
	 * 문자열을 byte 크기로 계산하는함수. (영문, 숫자, 기호(2바이트 제외) : 1byte , 한글 : 2byte))
	 * 
	 * @param String
	 *            str : 문자열
	 * @return int byte 크기
	 */
	public static final int getByteSizeToComplex(String str) {
		int en = 0;
		int ko = 0;
		int etc = 0;

		char[] string = str.toCharArray();

		for (int i = 0; i < string.length; i++) {
			if (string[i] >= 'A' && string[i] <= 'z') en++;

			else if (string[i] >= 0xAC00 && string[i] <= 0xD7A3) ko += 2;

			else etc++;
		}

		return en + ko + etc;
	}

	/**
	 * 바이트 배열의 값을 HexString으로 반환한다.
	 * 
	 * @param b
	 * @return String
	 */
	public static String getHexString(byte[] b) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Put 256 here so that leading zeroes are preserved
			// because we'll drop the leading "1"
			// The range 256-511 do not have leading zeroes
			// in their hex representation
			result.append(Integer.toString((b[i] & 0xFF) + 256, 16)
			                      .substring(1));
		}

		return result.toString();
	}

	/**
	 * byte에 대한 각 단위를 hex String으로 반환
	 * 
	 * @param b
	 * @return
	 */
	public static String getHexChar(byte b) {
		return Integer.toString((b & 0xFF) + 256, 16).substring(1);
	}

	/**
	 * @desc 8자리 난수를 생성하여 반환한다.
	 * @return 8자리 난수
	 */
	public static String getRandom() {
		Random r = new Random();
		String randomNum = r.nextInt(100000000) + "";

		// Left-pads with zeros to 8 digits, so 42 becomes "00000042". The range is 0 to 99999999.
		if (randomNum.length() != 8) {
			int addNum = 8 - randomNum.length();
			if (addNum > 0) {
				for (int i = 0; i < addNum; i++)
					randomNum = "0" + randomNum;
			}
		}

		return randomNum;
	}

	public static byte[] makeHashMD5(String input) {
		byte[] md5encrypt = null;

		if (Util.isEmpty(input)) return null;

		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(input.getBytes());
			md5encrypt = md5.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return md5encrypt;
	}

	public static byte[] makeHashMD5(byte[] input) {
		byte[] md5encrypt = null;

		if (input == null || input.length == 0) return null;

		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(input);
			md5encrypt = md5.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return md5encrypt;
	}

	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
			        .digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	public static String byteArrayToHexString(byte[] b) {
		String result = "";

		for (int i = 0; i < b.length; i++) {
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}
}; /////////////// End of library utility class
