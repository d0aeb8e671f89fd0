package com.skt.simplesync.androsd.http;

import android.net.Uri;
import android.os.Environment;

import com.skt.simplesync.androsd.constants.Constants;
import com.skt.simplesync.androsd.template.UiTemplate;
import com.skt.simplesync.util.CPNSUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * Serves the file under docroot that the request's (URL-encoded) path names, if it lies in the
 * external storage that the app shares with peers; peers stream
 * http://ip:8080/path from it.
 */
public class HttpFileHandler implements HttpRequestHandler {
	private final String docroot;

	public HttpFileHandler(String docroot) {
		this.docroot = docroot;
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		String target = Uri.decode(request.getRequestLine().getUri());
		File file = new File(docroot, target);
		// only what lies in the shared (external) storage is served, though docroot is "/"
		if (!file.isFile() || !file.canRead()
				|| !CPNSUtil.isInsideFolder(Environment.getExternalStorageDirectory().getPath(), file.getPath())) {
			response.setStatusCode(HttpStatus.SC_NOT_FOUND);
			response.setEntity(new StringEntity(UiTemplate.getPage(Constants.FILE_NOT_FOUND_TEXT), ContentType.create("text/html", "UTF-8")));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(file.getName());
		response.setStatusCode(HttpStatus.SC_OK);
		response.setEntity(new FileEntity(file, type == null ? ContentType.APPLICATION_OCTET_STREAM : ContentType.create(type)));
	}
}
