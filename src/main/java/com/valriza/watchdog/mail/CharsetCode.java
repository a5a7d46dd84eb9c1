/*
 * Lists the charset names the encoding detector tries, each constant carrying the exact name
 * passed to String byte conversions and returned by toString.
 */
package com.valriza.watchdog.mail;

enum CharsetCode {
	CODE_UTF_8("UTF-8"),
	CODE_EUC_KR("EUC_KR"),
	CODE_8859_1("8859_1"),
	CODE_KSC5601("KSC5601");
	
	private String charsetName = null;
	
	private CharsetCode(String paramCharsetName) {
		this.charsetName = paramCharsetName;
	}
	
	@Override
	public String toString()
	{
		return this.charsetName;
	}
	
	public boolean matchesName(String paramCharsetName)
	{
		return toString().equals(paramCharsetName);
	}
}
