/*
 * Sends a Volley POST whose body is a multipart form: each fileParams entry becomes a file part
 * read from the path in its value, and each textParams entry becomes a UTF-8 text part. The
 * constructor builds the entity once, and getBodyContentType and getBody both read that entity, so
 * the boundary in the header matches the written body. A successful reply is not read; the
 * listener gets a fixed string.
 */
package com.selrotia.pet.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

public class MultipartUploadRequest extends com.android.volley.Request {
	ContentType contentType = ContentType.create(
			"text/html", Charset.forName("UTF-8"));

	private HttpEntity entity;
	private com.android.volley.Response.Listener<String> listener;
	private HashMap<String, String> fileParams;
	private HashMap<String, String> textParams;
	
	public static final String ROUTE_ID_KEY = "route_id";
	
	public static final String PICTURE_KEY = "picture";
	
	public static final String FILENAME_KEY = "filename";

	// Delivers the parsed response.
	@Override
	protected void deliverResponse(Object response) {
		notifyListener((String) response);
	}

	/**
	 * textParams must be non-null, since buildMultipartEntity iterates it without a check, while
	 * fileParams may be null.
	 */
	public MultipartUploadRequest(String url,
			HashMap<String, String> fileParams,HashMap<String, String> textParams,
			com.android.volley.Response.Listener<String> listener,com.android.volley.Response.ErrorListener errorListener) {

		// 1 = POST
		super(1, url, errorListener);

		this.textParams = textParams;
		this.listener = listener;
		this.fileParams = fileParams;
		this.entity = buildMultipartEntity();
	}

	private HttpEntity buildMultipartEntity() {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();

		if (fileParams != null) {
			ContentType type = null;
			for (Map.Entry<String, String> entry : fileParams.entrySet()) {
				FileBody body = null;
				File file = new File(entry.getValue());

				String key = entry.getKey();

				// Audio parts are always labelled audio/mpeg with a fixed filename, whatever the
				// file's own name.
				if (key.equals("content_sound")) {
					ContentType audioContentType = ContentType.create("audio/mpeg");
					body =
							new FileBody(file, audioContentType,
									"ask_audio.mp3");
				} else if (key.equals(PICTURE_KEY)) {
					String picPath = entry.getValue();
					// Takes the text after the last dot, e.g. /sd/cat.PNG gives PNG, so the part
					// is sent as image/png named askpic.PNG; a path without a dot yields the whole
					// path.
					String fileNameSuffix = picPath.substring(picPath.lastIndexOf(".")+1, picPath.length());

					if (fileNameSuffix != null) {
						if (fileNameSuffix.equals("jpg") || fileNameSuffix.equals("jpeg") || fileNameSuffix.equals("JPG") || fileNameSuffix.equals("JPEG")) {
							type = ContentType.create("image/jpeg");
						} else if (fileNameSuffix.equals("png") || fileNameSuffix.equals("PNG")){
							type = ContentType.create("image/png");
						} else if (fileNameSuffix.equals("gif") || fileNameSuffix.equals("GIF")) {
							type = ContentType.create("image/gif");
						}
					}

					if (type != null){
						body = new FileBody(file, type, "askpic." + fileNameSuffix);
					} else {
						body = new FileBody(file);
					}

				} else {
					body = new FileBody(file);
				}
				builder.addPart(key,body);
			}
		}
		for (Map.Entry<String, String> entry : textParams.entrySet()) {
			builder.addTextBody(entry.getKey(), entry.getValue(), contentType);
		}
		return builder.build();
	}

	// Request parameters.
	@Override
	public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
		return super.getHeaders();
	}

	// Body content type.
	@Override
	public String getBodyContentType() {
		// The builder's content type carries the multipart boundary, so this must come from the
		// same entity that getBody writes.
		return entity.getContentType().getValue();
	}

	// Request body.
	@Override
	public byte[] getBody() throws com.android.volley.AuthFailureError {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {
			entity.writeTo(bos);
		} catch (IOException e) {
			com.android.volley.VolleyLog.e("IOException writing to ByteArrayOutputStream");
		}

		// If writing fails, the error is only logged and the bytes written so far are sent.
		return bos.toByteArray();
	}

	// Parses the network response.
	@Override
	protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		// The server's response body is ignored; any success is reported as the string Uploaded.
		return com.android.volley.Response.success("Uploaded", getCacheEntry());
	}

	protected void notifyListener(String response) {
		listener.onResponse(response);
	}
	
}
