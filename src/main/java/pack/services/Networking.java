/*
 * Wraps Apache HttpClient for form and JSON POST, PUT, DELETE, GET and login requests. Every call
 * builds its own client, sets JSON headers plus the stored token under the header name
 * "Autentication", and runs the request synchronously. Each call stores the response's StatusLine
 * in mStatusLine. The String-returning methods depend on this, since callers read the status
 * afterwards through getStatusLine. Only getHttpResponseAsString uses the configurable timeout;
 * Authentificate has its own fixed limit and the others set none.
 */
package pack.services;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Networking {
	/**
	 * Sent as the "Autentication" header on every request except Authentificate. It is null with
	 * the no-argument constructor.
	 */
	private String Token;
	/**
	 * Status of the most recent request made through this instance. Each call overwrites it.
	 */
	private StatusLine mStatusLine;
	/**
	 * Header names and values added to GET and login requests.
	 */
	public static final String APK_VERSION="ApkVersion";
	public static final String APK_VERSION_CODE="1.19";
	public static final String APP_NAME="AppName";
	public static final String APP_NAME_VALUE="velneRia";
	//default connection timeout 2 minutes
	private int NetworkingTimeOut=1200*100;
	/**
	 * Construct class without authentication token
	 */
	public Networking(){
		Token = null;
	}
	/**
	 * Construct class whith Token authentication
	 * @param Token
	 */
	public Networking(String Token){
		this.Token = Token;
	}
	/**
	 * Construc class with connection timeout and authentication token
	 * @param Token Authentication value
	 * @param TimeOut connection timeout default is 2 minutes
	 */
	public Networking(String Token,int TimeOut){
		// TimeOut is in milliseconds and is applied only in getHttpResponseAsString, to both
		// connect and read.
		this.NetworkingTimeOut = TimeOut;
		this.Token = Token;
	}
	/**
	 * Get the StatusLine
	 * @return
	 */
	public StatusLine getStatusLine(){
		// Null until a request completes. After that it reflects whichever call finished last.
		return mStatusLine;
	}
	/**
	 * Send post request
	 * @param baseUrl http string request
	 * @param postData all parameter to send 
	 * @return StatusLine
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public StatusLine PostData(String baseUrl,List<BasicNameValuePair> postData) throws ClientProtocolException, IOException{ 
		// A fresh client with default parameters; no timeout is set.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(baseUrl);
		//headers
		httppost.setHeader("Accept","application/json");
		httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
		httppost.setHeader("Autentication", Token);
		// Form-encodes the pairs as name=value&name=value.
		httppost.setEntity(new UrlEncodedFormEntity(postData));
		HttpResponse response = httpclient.execute(httppost);
		// Only the status is kept; the response body is never read.
		mStatusLine = response.getStatusLine(); 
		// Each call owns its client, so shutting down its connection manager closes that call's
		// connections.
		httpclient.getConnectionManager().shutdown();
		return response.getStatusLine();
	}
	/**
	 * Send DELETE Request
	 * @param baseUrl
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public StatusLine DeleteData(String baseUrl) throws ClientProtocolException, IOException{
		HttpClient httpclient = new DefaultHttpClient();
		HttpDelete httpdelete = new HttpDelete(baseUrl);
		httpdelete.setHeader("Accept","application/json");
		// DELETE carries no body, yet a JSON content type is still sent.
		httpdelete.setHeader("Content-type", "application/json");
		httpdelete.setHeader("Autentication", Token);
		HttpResponse response = httpclient.execute(httpdelete);
		mStatusLine = response.getStatusLine();
		httpclient.getConnectionManager().shutdown();
		return response.getStatusLine();
	}
	/**
	 * Send Post Request
	 * @param path Path of post request
	 * @param postData Data to send
	 * @return StatusLine
	 * @throws Exception
	 */
	public StatusLine PostData(String path, String postData) throws Exception {

		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httpost = new HttpPost(path);
		// The body is encoded as UTF-8 and declared as JSON.
		StringEntity se = new StringEntity(postData,"UTF-8");
		httpost.setEntity(se);
		httpost.setHeader("Accept","application/json");
		httpost.setHeader("Content-type", "application/json");
		httpost.setHeader("Autentication", Token);
		httpost.setHeader("Accept-Encoding", "gzip"); 
		httpost.setHeader("Cache-Control", "no-cache"); 
		HttpResponse response = httpclient.execute(httpost);
		mStatusLine = response.getStatusLine();
		httpclient.getConnectionManager().shutdown();
		return response.getStatusLine();
	}
	/**
	 * Send Put Request
	 * @param path Path of put request
	 * @param putData Data to send
	 * @return StatusLine
	 * @throws Exception
	 */
	public StatusLine PutData(String path, String putData) throws Exception {

		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPut httpput = new HttpPut(path);
		// A null putData sends a PUT with no body.
		if(putData!=null){
			StringEntity se = new StringEntity(putData,"UTF-8");
			httpput.setEntity(se);
		}
		httpput.setHeader("Accept","application/json");
		httpput.setHeader("Accept-Encoding", "gzip"); 
		httpput.setHeader("Cache-Control", "no-cache"); 
		// setHeader replaces the earlier Accept value, so only one Accept header is sent.
		httpput.setHeader("Accept","application/json");
		httpput.setHeader("Content-type", "application/json");
		httpput.setHeader("Autentication",Token);
		HttpResponse response = httpclient.execute(httpput);
		mStatusLine = response.getStatusLine();
		httpclient.getConnectionManager().shutdown();
		return response.getStatusLine();
	}
	/**
	 * Get Http Response not listed in array
	 * @param url url to get response
	 * @return String result as string not in array
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String getHttpResponseAsJSON(String url) throws ClientProtocolException, IOException{
		String Res = null;
		// Any exception propagates, so the wrapping below happens only for a received body.
		Res = getHttpResponseAsString(url);
		// Wraps the raw body under a "root" key so that an array can be parsed as a JSONObject.
		// Example: [1,2] becomes {"root":[1,2]}. An empty body gives {"root":}, which a JSON
		// parser rejects.
		return "{\"root\":" + Res + "}";
	}
	/**
	 * Get Http Response
	 * @param url url to get response
	 * @return String
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String getHttpResponseAsString(String url) throws ClientProtocolException, IOException{
		HttpParams httpParameters = new BasicHttpParams();
		// Connect and read timeouts share NetworkingTimeOut, which defaults to 120000 ms.
		HttpConnectionParams.setConnectionTimeout(httpParameters, NetworkingTimeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, NetworkingTimeOut);
		DefaultHttpClient mHttpClient = new DefaultHttpClient(httpParameters);
		HttpGet mHttpGet = new HttpGet(url);
		mHttpGet.setHeader("Accept-Encoding", "gzip"); 
		mHttpGet.setHeader("Cache-Control", "no-cache");
		mHttpGet.setHeader("Accept","application/json");
		mHttpGet.setHeader("Content-type", "application/json");
		mHttpGet.setHeader("Autentication", Token);
		// The version and app name headers go with the token on every GET.
		mHttpGet.setHeader(APK_VERSION, APK_VERSION_CODE);
		mHttpGet.setHeader(APP_NAME, APP_NAME_VALUE);
		HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
		// The body is returned whatever the status, so a caller must check getStatusLine to tell
		// an error body from data.
		String Res = EntityUtils.toString(mHttpResponse.getEntity());
		mStatusLine = mHttpResponse.getStatusLine(); 
		return Res;
	}
	/**
	 * return authentication token
	 * @param url url to check if authentication success
	 * @param username username token
	 * @param password password token
	 * @return String json token 
	 * @throws Exception
	 */
	public String Authentificate(String url,String username,String password) throws Exception{
		// Capacity 2 matches the two form fields.
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		HttpParams httpParameters = new BasicHttpParams();
		// A fixed 12000 ms, or 12 seconds, for both connect and read, separate from
		// NetworkingTimeOut.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 12000);
		HttpConnectionParams.setSoTimeout(httpParameters, 12000);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(url);		
		// No token header is sent, since login is what produces the token.
		httppost.setHeader(APK_VERSION, APK_VERSION_CODE);
		httppost.setHeader(APP_NAME, APP_NAME_VALUE);
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		HttpResponse response = httpclient.execute(httppost);
		mStatusLine = response.getStatusLine(); 
		String responseBody;
		// Only status 200 returns the body. Any other status, such as 401, returns null, and the
		// status stays readable through getStatusLine.
		if (mStatusLine.getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			responseBody = EntityUtils.toString(entity);
		}
		else
			responseBody= null;
		// Shut down only after the body has been read, because shutting down closes the
		// connection.
		httpclient.getConnectionManager().shutdown();
		return responseBody;
	}
}
