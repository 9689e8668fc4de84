package net.lanmerex.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Class to handle the opening of a web document from a given URL and provide
 * some data like its content and MIME type, if known.
 */
public final class WebFile {

  //Instance variables ---------------------------------------------------------
  /**HTTP headers */
  private Map<String,List<String>> responseHeader = null;
  
  /** URL after any redirects */
  private URL responseURL = null;

  /** HTTP response code */
  private int responseCode = -1;

  /** Type of document available in the HTTP response. */
  private String MIMEtype = null;

  /**
   * Charset of the response document, if known.
   */
  private String charset = null;
  
  /** Reference to the HTTP response. */
   private Object content = null;
   
   
   	private static final String LICENSING_SERVER = "http://localhost:4637/";
  	private static final String LICENSING_PAGE = "http://192.168.17.163:8098/StartUsingFloating.aspx?";

   	public static String getNewKey( String licenseeName,
   			String licenseeEmail,
   			String company,
   			String version, 
   			String requestId,
   			String macAddress){
   		String params = "";
   		
   		params += getHttpParameter(RequestID, requestId);
   		params += getHttpParameter(LicenseeName, licenseeName);
   		params += getHttpParameter(LicenseeEmail, licenseeEmail);
   		params += getHttpParameter(Company, company);
   		params += getHttpParameter(Version, version);
   		params += getHttpParameter(MacAddress, macAddress);

   		String result = WebFile.getHtmlPage(LICENSING_PAGE+params).trim();
   		return result;
   		
   	}

	public static boolean hasInternetConnection() {
		try {
			final URL url = new URL(LICENSING_PAGE);
			final URLConnection conn = url.openConnection();
			if (!(conn instanceof HttpURLConnection))
				throw new IllegalArgumentException("URL protocol must be HTTP.");
			final HttpURLConnection hc = (HttpURLConnection) conn;
			hc.setConnectTimeout(10000); // 10 seconds
			hc.setReadTimeout(10000); // 10 seconds
			hc.setInstanceFollowRedirects(true);
			hc.setRequestProperty("User-agent", "spider");
			hc.connect();
			hc.disconnect();
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}

	}
   	
   	public static String getHttpParameter (String name, String value){
   		return "&"+name+"="+URLEncoder.encode(value);
   	}


   	public static String getHtmlPage (String address){
   		String result = "";
   		try {
   			final WebFile wf = new WebFile(address);
   			final String type = wf.getMIMEType();
   			final Object data = wf.getContent();
   			if ("text/html".equals(type) && data instanceof String)
   				result = (String) data;
   		} catch (MalformedURLException e) {
   			e.printStackTrace();
   		} catch (IOException e) {
   			e.printStackTrace();
   		}
   		return result;
   	}
   	
   	public void test(){
   		
   	}
   	
   	public static final String RequestID = "RequestID";
   	public static final String LicenseeName = "LicenseeName";
   	public static final String LicenseeEmail = "LicenseeEmail";
   	public static final String Version = "Version";
   	public static final String Company = "Company";
   	public static final String MacAddress = "MacAddress";
   //Constructors ---------------------------------------------------------------
  public WebFile (String address) throws MalformedURLException, IOException {
    final URL url = new URL(address);
    final URLConnection conn = url.openConnection();
    
    if (!(conn instanceof HttpURLConnection))
      throw new IllegalArgumentException("URL protocol must be HTTP.");
    final HttpURLConnection hc = (HttpURLConnection)conn;
    hc.setConnectTimeout(10000); // 10 seconds
    hc.setReadTimeout(10000); // 10 seconds
    hc.setInstanceFollowRedirects(true);
    hc.setRequestProperty("User-agent", "spider");
    hc.connect();

    responseHeader=hc.getHeaderFields();
    responseCode = hc.getResponseCode();
    responseURL = hc.getURL();
    
    final int len = hc.getContentLength();
    String cType = hc.getContentType();
    if (cType != null){
    	final String[] values = cType.split(";");
    	MIMEtype = values[0].trim();
    	for(int i = 1; i < values.length && charset == null; i++){
    		final String s = values[i].trim();
    		final int pos = s.toLowerCase().indexOf("charset=");
    		if (pos != -1)
    			charset = s.substring(pos+8);
    	}
    }
    InputStream raw = hc.getErrorStream();
    if (raw != null)
    	content = readStream(len, raw);
    else{
    	if((content = hc.getContent()) != null && content instanceof InputStream)
    		content = readStream(len, (InputStream) content);
    }
    hc.disconnect();
  }
	
  //Private instance methods ---------------------------------------------------
	private Object readStream(int length, InputStream is) throws IOException{
		final int bufSize = Math.max(1024, Math.max(length,is.available()));
		int read = 0;
		byte[] buf = new byte[bufSize];
		byte[] one = null;
		while ((read = is.read(buf)) != -1){
			if (one == null){
				// keep only the bytes actually read
				one = new byte[read];
				System.arraycopy(buf,0,one,0,read);
			}else{
				final byte[] tmp = new byte[one.length+read];
				System.arraycopy(one,0,tmp,0,one.length);
				System.arraycopy(buf,0,tmp,one.length,read);
				one = tmp;
			}
		}
		if (charset == null) return one;
		try{
			String result = new String(one, charset);
			return result;
		}catch(UnsupportedEncodingException x){
			return one;		
		}
	}
  
  //Property accessor methods --------------------------------------------------
  /**
   * Return the content of this file: a String when the charset is known, otherwise
   * the raw bytes or the object returned by the connection.
   * 
   * @return The documents content.
   */
  public Object getContent () {
    return content;
  }

  /**
   * Return the HTTP response code received from the load request or -1 when the data
   * has not downloaded yet.
   * 
   * @return The HTTP response code from the load request.
   */
  public int getResponseCode(){
    return responseCode;
  }

  /**
   * The HTTP header fields received from the document request or null when the data
   * has not downloaded yet.
   * 
   * @return A Map of the HTTP header fields from the load request.
   */
  public Map<String,List<String>> getHeaderFields(){
    return responseHeader;
  }

  /**
   * The URL used to fetch your content, including any redirects addressed.
   * 
   * @return The URL used to download the contents from.
   */
  public URL getURL(){
    return responseURL;
  }

  /**
   * Return the MIME type of the data returned from this requested content.
   * 
   * @return The MIME type of the loadeed data.
   */
  public String getMIMEType () {
    return MIMEtype;
  }
}
