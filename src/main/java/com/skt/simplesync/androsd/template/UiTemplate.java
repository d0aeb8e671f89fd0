package com.skt.simplesync.androsd.template;

import android.content.Context;

import com.skt.simplesync.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The web service's page template (res/raw/uitemplate), read once when the service starts; its
 * ${content} mark takes the text of a page.
 */
public class UiTemplate {
	private static String sTemplate = "${content}";

	public UiTemplate(Context context) {
		InputStream in = context.getResources().openRawResource(R.raw.uitemplate);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			sTemplate = out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException ignore) {
			}
		}
	}

	public static String getPage(String content) {
		return sTemplate.replace("${content}", content);
	}
}
