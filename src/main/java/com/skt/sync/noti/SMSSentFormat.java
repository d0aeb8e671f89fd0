package com.skt.sync.noti;

/**
 * SMS Push Notification format
 *
 */
public class SMSSentFormat {
	private String msg="";
	
	/**
	 * 생성자
	 * formatting을 만들어 낸다.
	 * 
	 * @param phoneNo
	 * @param message
	 */
	public SMSSentFormat(String phoneNo, String etag, String result, String message){
		makeMsg(phoneNo,etag,result,message);
	}
	
	/**
	 * 만들어진 formatting을 반환한다.
	 * 
	 * @return
	 */
	public String getSMSSentFormat(){
		return msg;
	}
	
	/**
	 * formatting을 만들어 내는 부분
	 * 
	 * @param phoneNo
	 * @param message
	 */
	private void makeMsg(String phoneNo, String etag, String result, String message){
		// Built once, in the constructor, so getSMSSentFormat needs no further work.
		msg = "<?xml version='1.0' encoding='utf-8'?>\n";
		msg += "<S:notify xmlns:S='SYNC:'>\n";
		
		msg += "<S:smssent>\n";
		msg += "<S:phone>"+escapeXml(phoneNo)+"</S:phone>\n";
		// Failure notifications pass a null etag and message, so those elements are left out. Only
		// phone and result are always present.
		if (etag != null) {
			msg += "<S:etag>"+escapeXml(etag)+"</S:etag>\n";
		}
		// result is escaped like the phone, and a null would appear as "null".
		msg += "<S:result>"+escapeXml(result)+"</S:result>\n";
		if (message != null) {
			// The CDATA split keeps a "]]>" inside the body from closing the section early.
			msg += "<S:message><![CDATA["+escapeCdata(message)+"]]></S:message>\n";
		}
		msg += "</S:smssent>\n";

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
		// Null passes through unchanged. The caller's string concatenation then writes "null".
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
