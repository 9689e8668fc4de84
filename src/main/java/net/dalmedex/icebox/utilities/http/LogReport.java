/*
 * Uploads named text values and files as one multipart POST to a fixed path on the configured
 * host, with upload progress measured against the combined size of the files. add stores both
 * kinds in one map, so a later add under the same name replaces the earlier value of either kind.
 * getRequest turns strings into text parts and files into binary parts.
 */
package net.dalmedex.icebox.utilities.http;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;

public class LogReport extends AbstractHttpHandler {

	private static final String MIMETYPE_OCTET_STREAM = "application/octet-stream";
	
	private final String url;
	private final Map<String, Object> parameters;
	
	private int totalData;
	
	public LogReport(String url, String host, int port, int timeout) {
		super(host, port, timeout);
		this.parameters = new HashMap<String, Object>();
		this.url = url;
		this.totalData = 0;
	}

	public void add(String param, String value) {
		parameters.put(param, value);
	}

	public void add(String param, File file) {
		parameters.put(param, file);
	}
	
	private BasicNameValuePair[] getStringParameters() {
		List<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();
		// HashMap iteration order is unspecified, so the order of parts in the body is not fixed.
		for (String param : parameters.keySet()) {
			Object value = parameters.get(param);
			if (value instanceof String) {
				values.add(new BasicNameValuePair(param, (String)value));
			}
		}
		
		return values.toArray(new BasicNameValuePair[0]);
	}
	
	@Override
	protected HttpUriRequest getRequest() throws IOException {
		HttpPost post = getMultipartRequest(url, getStringParameters());				
		MultipartEntity mpe = (MultipartEntity)post.getEntity();
		
		for (String param : parameters.keySet()) {

			Object value = parameters.get(param);
			
			if (value instanceof File) {
				File file = (File)value;
				// Any unreadable file stops the request from being built, with an IOException,
				// before anything is sent.
				if (file.canRead()) {
					// Only file sizes count toward the progress total; text parts do not.
					totalData += file.length();
					mpe.addPart(param, new FileBody(file, MIMETYPE_OCTET_STREAM));
				} else {
					throw new IOException("Cannot read file " + file.getAbsolutePath());
				}
			}
		
		}
		
		return post;
	}

	/**
	 * The response body is ignored, so success rests only on the status check in the base class.
	 */
	@Override
	protected void handleResponse(HttpResponse response) throws IOException {
		
	}

	@Override
	protected int getTotalData() {
		return totalData;
	}
}
