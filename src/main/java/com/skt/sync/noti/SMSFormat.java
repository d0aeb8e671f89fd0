package com.skt.sync.noti;

/**
 * SMS Push Notification format
 *
 */
public class SMSFormat {
	private String msg="";
	
	/**
	 * 생성자
	 * formatting을 만들어 낸다.
	 * 
	 * @param phoneNo
	 * @param message
	 */
	public SMSFormat(String phoneNo, String message){
		makeMsg(phoneNo,message);
	}
	
	/**
	 * 만들어진 formatting을 반환한다.
	 * 
	 * @return
	 */
	public String getSMSFormat(){
		return msg;
	}
	
	/**
	 * formatting을 만들어 내는 부분
	 * 
	 * @param phoneNo
	 * @param message
	 */
	private void makeMsg(String phoneNo, String message){
		// Built once, in the constructor. getSMSFormat always returns this same string.
		msg = "<?xml version='1.0' encoding='utf-8'?>\n";
		msg += "<S:notify xmlns:S='SYNC:'>\n";
		
		msg += "<S:sms>\n";
		// escapeXml returns null for a null number, and concatenation turns it into the text
		// "null".
		msg += "<S:phone>"+escapeXml(phoneNo)+"</S:phone>\n";
		// "]]>" is split across two CDATA sections. For example, "a]]>b" becomes
		// "a]]]]><![CDATA[>b", which parses back to "a]]>b".
		msg += "<S:message><![CDATA["+escapeCdata(message)+"]]></S:message>\n";
		msg += "</S:sms>\n";
		
		msg += "</S:notify>\n";
	}
	
	/**
	 * CDATA 안에서 "]]>"가 section을 닫지 않도록 나누어 준다.
	 */
	private static String escapeCdata(String text){
		return text == null ? null : text.replace("]]>", "]]]]><![CDATA[>");
	}
	
	/**
	 * element 내용에 들어갈 text의 XML 특수 문자를 entity로 바꾸어 준다.
	 */
	private static String escapeXml(String text){
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
}
