package oblafen.framework.support;

/**
 * 환경설정 관련 Support.<br/>
 * 
 *
 */
public class ConfigurationSupport {

	/**
	 * 기본 연결 URL : ""
	 */
	protected final String DEF_CONNETION_URL = "";

	/**
	 * 기본 연결 Timeout : 30초
	 */
	protected final int DEF_CONNECTION_TIMEOUT = 30;


	/**
	 * 연결 URL.
	 */
	private String connectionUrl = DEF_CONNETION_URL;

	/**
	 * 연결 Timeout.
	 */
	private int connectionTimeout = DEF_CONNECTION_TIMEOUT;


	/**
	 * HttpClient
	 */
	private final HttpClientSupport httpClient = new HttpClientSupport ();


	/**
	 * 생성자 - HttpClient 에 기본 연결 Timeout 설정.
	 */
	public ConfigurationSupport () {
		setConnectionTimeout (connectionTimeout);
	}

	/**
	 * @return the connectionUrl
	 */
	public String getConnectionUrl () {
		return connectionUrl;
	}

	/**
	 * @param connectionUrl the connectionUrl to set
	 */
	public void setConnectionUrl (String connectionUrl) {

		if (connectionUrl.endsWith ("/"))
			connectionUrl = connectionUrl.substring (0, connectionUrl.length ()-1);

		this.connectionUrl = connectionUrl;
	}

	/**
	 * @return the connectionTimeout
	 */
	public int getConnectionTimeout () {
		return connectionTimeout;
	}

	/**
	 * @param connectionTimeout the connectionTimeout to set
	 */
	public void setConnectionTimeout (int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
		// The timeout is stored in seconds, but the client takes milliseconds: 30 becomes 30000.
		httpClient.setDefaultTimeout (connectionTimeout * 1000);
	}

	
	/**
	 * HttpClient 리턴.
	 * @return
	 */
	public HttpClientSupport getHttpClient () {
		return httpClient;
	}
}
