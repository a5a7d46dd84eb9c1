/*
 * Guesses whether a string holds Korean text that was decoded as a Latin charset, by re-encoding
 * it between every ordered pair of the listed charsets and counting pairs whose result length
 * changes.
 */
package com.valriza.watchdog.mail;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

class EncodingDetector {
	
	private static ArrayList CHARSETS = new ArrayList();

	static {
		CHARSETS.add(CharsetCode.CODE_UTF_8);
		CHARSETS.add(CharsetCode.CODE_EUC_KR);
		CHARSETS.add(CharsetCode.CODE_8859_1);
		CHARSETS.add(CharsetCode.CODE_KSC5601);
	}


	/**
	 * Returns null for null or empty input; otherwise the constant name "CODE_UTF_8" unless the
	 * 8859_1 check below selects "CODE_EUC_KR".
	 */
	public String detectEncoding(String paramString) {
		String charset = null;

		if (paramString == null || paramString.equals("")) {
			charset = null;
			Log.e("EncodingDetector", "paramString is empty.");
		} else {
			charset = "CODE_UTF_8";

			int cnt = 0;	//iso8859-1(korean)
			for (CharsetCode c1 : (ArrayList<CharsetCode>)CHARSETS) {
				for (CharsetCode c2 : (ArrayList<CharsetCode>)CHARSETS) {
					if (!c1.equals(c2)) {
						String str2 = convert(paramString, c1, c2);
						if (str2.length() == paramString.length())
							Log.d("EncodingDetector", "Length equal true  FROM=" + c1 + ", TO=" + c2 + ", " + paramString + " -> " + str2);
						else {
							// Only conversions starting from 8859_1 are counted, and there are
							// three other charsets, so cnt reaches 3 only when every such
							// conversion changes the length.
							if (c1.matchesName("8859_1") && !c2.matchesName("8859_1"))
								cnt++;
							Log.d("EncodingDetector", "Length equal false  FROM=" + c1 + ", TO=" + c2 + ", " + paramString + " -> " + str2);
						}
					}
				}//for (c2)
				if (cnt >= 3) {
					charset = "CODE_EUC_KR";
				}
			}
		}

		return charset;
	}

	/**
	 * Returns the empty string when the input is empty or when either charset name is not
	 * supported.
	 */
	public String convert(String paramString, CharsetCode from, CharsetCode to)	{
		String str = "";

		if (paramString.equals(""))	{
			str = "";
		} else	{
			try	{
				str = new String(paramString.getBytes(from.toString()), to.toString());
			} catch (UnsupportedEncodingException e)	{
				System.out.println("UnsupportedEncodingException!");
			}
		}
		return str;
	}
}
