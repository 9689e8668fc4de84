/*
 * Runs one HTTP request on a SwingWorker background thread and reports upload progress. A subclass
 * builds the request, usually with getMultipartRequest or getPostRequest, and consumes the
 * response. doInBackground executes the request, rejects any status but 200, hands the response to
 * the subclass, and then shuts down the client. Multipart bodies are written through a counting
 * stream that turns bytes sent against getTotalData into a progress value from 0 to 99, and 100 is
 * set once the request ends, whether it succeeded or threw.
 */
package net.dalmedex.icebox.utilities.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingWorker;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

public abstract class AbstractHttpHandler extends SwingWorker<Boolean, File> {

	private static final String HTTP_SCHEME = "http";
	private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
		
	private final String host;
	private final int port;
	private final HttpClient client;
	
	private int totalDataSent;
	private int currentProgress;
	
	public AbstractHttpHandler(String host, int port, int timeout) {
		this.host = host;
		this.port = port;
		this.client = new DefaultHttpClient();
		// The timeout is the socket read timeout in milliseconds and applies to every request this
		// client sends.
		HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
		this.totalDataSent = 0;
		this.currentProgress = 0;
	}
	
	protected abstract HttpUriRequest getRequest() throws IOException;
	protected abstract void handleResponse(HttpResponse response) throws IOException;
	protected abstract int getTotalData();
		
	/**
	 * Only 200 passes. Any other code, including other 2xx codes, throws an IOException whose
	 * message starts with the code.
	 */
	protected final void checkStausCode(int statusCode) throws IOException {
		switch (statusCode) {
			case HttpStatus.SC_OK: return;
			case HttpStatus.SC_BAD_REQUEST: throw new IOException("400: Bad request");
			case HttpStatus.SC_FORBIDDEN: throw new IOException("403: Forbidden");
			case HttpStatus.SC_NOT_FOUND: throw new IOException("404: Page not found");
			case HttpStatus.SC_INTERNAL_SERVER_ERROR: throw new IOException("500: Internal error");
			default: throw new IOException(statusCode + ": Unknown error");
		}
        
	}
	
	protected URI buildURI(String path, List<NameValuePair> params) throws URISyntaxException {
		// A null parameter list gives a URI with no query part.
		String query = params != null ? URLEncodedUtils.format(params, HTTP.UTF_8) : null;
		return new URI(HTTP_SCHEME, null, host, port, path, query, null);
	}
	
	@Override
	protected Boolean doInBackground() throws Exception {

		currentProgress = 0;
		
		try {
			HttpResponse response = client.execute(getRequest());
	        checkStausCode(response.getStatusLine().getStatusCode());
	        handleResponse(response);
	        closeAllConnections();
		} finally {
			// Set in finally so that listeners see completion whether the request succeeded or
			// threw.
			setProgress(100);
		}
		
		return true;
	}
	
	protected void closeAllConnections() {
		client.getConnectionManager().shutdown();
	}

	protected final HttpPost getPostRequest(String path, NameValuePair...parameters) throws IOException {
		
		try {
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			for (NameValuePair p : parameters) {
				params.add(p);
			}
			
			URI uri = buildURI(path, null);
			HttpPost post = new HttpPost(uri);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, UTF8_CHARSET.name());
			post.setEntity(entity);
			return post;
		} catch(URISyntaxException e) {
			throw new IOException(e.getMessage());
		}
	}
	
	protected final HttpPost getMultipartRequest(String path, NameValuePair...parameters) throws IOException {
		
		try {
			URI uri = buildURI(path, null);
			HttpPost post = new HttpPost(uri);
			// With Expect: 100-continue turned off, the client sends the body at once instead of
			// waiting for an interim reply from the server.
			post.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
						
			MultipartEntity entity = new MultipartEntity() {
				public void writeTo(OutputStream out) throws IOException { 
					// Wrapping the stream here routes every body byte through
					// MonitoredOutputStream, because only write(int) is overridden and the array
					// writes of OutputStream fall back to it.
					super.writeTo(new MonitoredOutputStream(out)); 
				}
			};
			
			for (NameValuePair p : parameters) {
				entity.addPart(p.getName(), new StringBody(p.getValue(), UTF8_CHARSET));
			}
			
			post.setEntity(entity);
			
			return post;
		} catch(URISyntaxException e) {
			throw new IOException(e.getMessage());
		}
	}
	
	private class MonitoredOutputStream extends OutputStream {

		private final OutputStream out;
		
		public MonitoredOutputStream(OutputStream out) {
			this.out = out;
		}
		
		public void write(int b) throws IOException {
			
			totalDataSent++;
			
			// Float division avoids integer truncation, so 250 bytes of 1000 give 25. With a zero
			// total the result saturates to Integer.MAX_VALUE and is filtered out below.
			int currentPercent = (int)((float)totalDataSent/getTotalData()*100);
			
			// Only rising values below 100 are reported. This keeps setProgress inside its 0 to
			// 100 range and leaves 100 to doInBackground, so bytes beyond the total cannot push
			// progress past 99.
			if (currentPercent >=0 && currentPercent < 100 && currentPercent > currentProgress) {
				currentProgress = currentPercent;
				AbstractHttpHandler.this.setProgress(currentProgress);
			}
			
			out.write(b);
		}  
	}
}
