/*
 * Wraps one Apache HttpClient with a single cookie store and a shared context, so cookies set by
 * one response are sent on later calls to execute. Timeouts live in an immutable RequestConfig
 * that each setter replaces with a modified copy. createHttpUriRequest attaches the config current
 * at that moment to each new request, and execute publishes a config into the shared context
 * before sending. toByteArrayStream drains a response body into memory, and close releases the
 * client.
 */
package oblafen.framework.support;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;

import oblafen.framework.config.GlobalProperties;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.Configurable;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientSupport {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger (HttpClientSupport.class);

	/**
	 * HttpContext
	 */
	private final HttpContext httpContext;

	/**
	 * CloseableHttpClient
	 */
	private final CloseableHttpClient httpClient;

	/**
	 * CookieStore
	 */
	private final CookieStore cookieStore;

	/**
	 * RequestConfig
	 */
	private RequestConfig requestConfig = null;
	
	/**
	 * 생성자 - CloseableHttpClient, BasicHttpContext, BasicCookieStore 생성.
	 */
	public HttpClientSupport () {
		
		httpClient = HttpClientBuilder.create ().build ();
		cookieStore = new BasicCookieStore ();
		httpContext = new BasicHttpContext ();
		// Registering the store in the context is what keeps cookies across requests; calls to
		// execute all pass this same context.
		httpContext.setAttribute (HttpClientContext.COOKIE_STORE, cookieStore);
	}

	/**
	 * HttpClient 리턴.
	 * @return
	 */
	public HttpClient getHttpClient () {
		return httpClient;
	}
	
	/**
	 * CloseableHttpClient 닫기.
	 */
	public void close () {
		OblafenAppSupport.closeObject (httpClient);
	}
	
	/**
	 * CookieStore 리턴.
	 * @return
	 */
	public CookieStore getCookieStore () {
		return cookieStore;
	}
	
	/**
	 * HttpContext 리턴.
	 * @return
	 */
	public HttpContext getHttpContext () {
		return httpContext;
	}
	
	/**
	 * 현재 생성되어 있는 RequestConfig 리턴.
	 * @return
	 */
	public RequestConfig getRequestConfig () {
		return requestConfig;
	}

	/**
	 * 기본 RequestConfig.Builder 리턴.<br/>
	 * 지정된 타입의 기본 설정으로 생성한다.<br/>
	 * 이미 생성 되어있는 RequestConfig가 있다면 복사본을 만들어서 처리한다.<br/>
	 * @return
	 */
	private RequestConfig.Builder requestConfigBuilder () {
		// Copying keeps earlier settings, so setConnectTimeout(5000) followed by
		// setReadTimeout(10000) leaves both values in place instead of only the last.
		return (requestConfig != null ? RequestConfig.copy (requestConfig) : RequestConfig.custom ()); 
	}
	
	/**
	 * Timeout 설정.<br/>
	 * @param timeout
	 */
	public void setDefaultTimeout (int timeout) {
		// All three timeouts get the same value in milliseconds; ConfigurationSupport passes
		// seconds times 1000, so its default of 30 becomes 30000.
		requestConfig = requestConfigBuilder ().setConnectionRequestTimeout (timeout).setConnectTimeout (timeout).setSocketTimeout (timeout).build ();
	}

	/**
	 * Timeout 설정.<br/>
	 * @param timeout
	 */
	public void setConnectTimeout (int timeout) {
		requestConfig = requestConfigBuilder ().setConnectTimeout (timeout).build ();
	}

	/**
	 * Timeout 설정.<br/>
	 * @param timeout
	 */
	public void setConnectionRequestTimeout (int timeout) {
		requestConfig = requestConfigBuilder ().setConnectionRequestTimeout (timeout).build ();
	}

	/**
	 * Timeout 설정.<br/>
	 * @param timeout
	 */
	public void setReadTimeout (int timeout) {
		requestConfig = requestConfigBuilder ().setSocketTimeout (timeout).build ();
	}
	
	
	/**
	 * HttpRequestBase 생성.<br/>
	 * @param httpMethod
	 * @param url
	 * @return
	 */
	public HttpRequestBase createHttpUriRequest (String httpMethod, String url) {
		URI uri = null;

		try {
			// A string that cannot be parsed as a URI becomes an IllegalArgumentException whose
			// message includes the url.
			uri = new URI (url);
		}
		catch (Exception e) {
			throw new IllegalArgumentException ("Invalid url: " + url);
		}
		
		return createHttpUriRequest (httpMethod, uri);
	}
	
	/**
	 * HttpRequestBase 생성.<br/>
	 * @param httpMethod
	 * @param uri
	 * @return
	 */
	public HttpRequestBase createHttpUriRequest (String httpMethod, URI uri) {
		HttpRequestBase result = null;

		// Upper-casing makes the method name case-insensitive, so "get" and "GET" both build an
		// HttpGet.
		switch (httpMethod.toUpperCase ()) {
			case "POST" :
				result = new HttpPost (uri);
				break;

			case "GET" :
				result = new HttpGet (uri);
				break;
				
			case "HEAD" :
				result = new HttpHead (uri);
				break;
				
			case "PUT" :
				result = new HttpPut (uri);
				break;
				
			case "PATCH" :
				result = new HttpPatch (uri);
				break;
				
			case "DELETE" :
				result = new HttpDelete (uri);
				break;
				
			case "OPTIONS" :
				result = new HttpOptions (uri);
				break;
				
			case "TRACE" :
				result = new HttpTrace (uri);
				break;
				
			default:
				throw new IllegalArgumentException ("Invalid HTTP method: " + httpMethod);
			
		}

		// The request keeps the config current at creation; a later timeout setter replaces the
		// field but not configs already attached. This stays null if no setter has been called.
		result.setConfig (requestConfig);
		
		return result;
	}

	/**
	 * CloseableHttpResponse 생성.<br/>
	 * @param request 
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public CloseableHttpResponse execute (HttpRequestBase request) throws ClientProtocolException, IOException {
		// On the first call the context has no config, so the request's own config is stored, or
		// the current one when the request has none. On later calls the context is switched to the
		// current config whenever a setter has replaced it. For example, a first request carrying
		// config A stores A; after setReadTimeout produces B, the next call stores B.
		RequestConfig config = (RequestConfig)httpContext.getAttribute (HttpClientContext.REQUEST_CONFIG);
		
		if ( config == null ) {
			if (request instanceof Configurable) {
				config = request.getConfig ();
			}
			
			if (config == null) {
				config = requestConfig;
			}
			
			httpContext.setAttribute (HttpClientContext.REQUEST_CONFIG, config);
		}
		else if ( config != requestConfig ) {
			httpContext.setAttribute (HttpClientContext.REQUEST_CONFIG, requestConfig);
		}

		return httpClient.execute (request, httpContext);
	}
	
	/**
	 * BufferedInputStream 을 ByteArrayOutputStream으로 변환.<br/>
	 * ※ 자원을 닫지 않음.
	 * @param content
	 * @return
	 * @throws UnsupportedOperationException
	 * @throws IOException
	 */
	public ByteArrayOutputStream toByteArrayStream (BufferedInputStream content) throws UnsupportedOperationException, IOException {
		ByteArrayOutputStream result = new ByteArrayOutputStream ();
		// The chunk size comes from the SOCKET_BUFFER_SIZE global property, 8192 bytes when unset.
		int bufferSize = GlobalProperties.getInteger ("SOCKET_BUFFER_SIZE", 8192);
		byte[] readBytes = new byte[bufferSize];
		
		int readLength;
		// read returns -1 only at end of stream, so this blocks until the sender finishes or the
		// stream fails.
		while ((readLength = content.read (readBytes, 0, bufferSize)) != -1) {
			result.write (readBytes, 0, readLength);
		}
		
		return result;
	}
}
