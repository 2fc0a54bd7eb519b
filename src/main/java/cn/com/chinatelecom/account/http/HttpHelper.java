/*
 * Sends HTTP and HTTPS requests over HttpURLConnection, optionally on a given Android Network, and
 * turns each outcome into a result object plus entries in the report kept for the request's reqId.
 * request picks requestHttps or requestHttp by the URL's scheme. Both set the common headers,
 * write a POST body or just connect, then do one of three things: read a 200 body, follow a 302 by
 * calling request again for up to 10 hops, or record an error code. postInternal is a separate
 * POST-only path that also sends stored cookies and parses response headers through parseResponse,
 * which saves the protocol flag, log levels and selected Set-Cookie values. getCookie reads those
 * saved cookies back, and bindRouteToHost adds a mobile route on pre-Lollipop devices. The shared
 * state is the static timeout and the preference keys "cookies" and "key_g_p_a".
 */
package cn.com.chinatelecom.account.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import cn.com.chinatelecom.account.lib.app.utils.DebugUtil;
import cn.com.chinatelecom.account.lib.app.utils.DeviceInfoUtil;
import cn.com.chinatelecom.account.lib.app.utils.ErrorMessages;
import cn.com.chinatelecom.account.lib.app.utils.ExceptionUtil;
import cn.com.chinatelecom.account.lib.app.utils.NetworkUtils;
import cn.com.chinatelecom.account.lib.app.utils.StreamUtil;
import cn.com.chinatelecom.account.lib.base.manager.HostUtil;
import cn.com.chinatelecom.account.crypto.DateParser;
import cn.com.chinatelecom.account.sdk.model.response.ResponseInfo;
import cn.com.chinatelecom.account.report.ReportManager;
import cn.com.chinatelecom.account.resource.SpUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpHelper {

	/**
	 * Used as both the connect and the read timeout on every connection, 5 * 1000 = 5000 ms; it is
	 * static, so changing it affects all callers at once.
	 */
	private static int timeoutMillis = 5 * 1000;

	/**
	 * A case-sensitive prefix test, so a URL starting with "HTTPS" goes to the plain requestHttp
	 * path.
	 */
	private static boolean isHttps(String reqUrl) {
		return reqUrl.startsWith("https");
	}

	/**
	 * Performs one hop of an HTTPS request. redirectCount is 0 on the first call, and postOrGet is
	 * REQ_GET or REQ_POST. bindNetwork enables both host-to-IP substitution and opening the
	 * connection on the given network. noFallback suppresses the ipRequestFailed flag. On a 200
	 * the result has code 0 and the body; otherwise result holds an ErrorMessages string and the
	 * report for reqId gets the matching code.
	 */
	public static HttpResponse requestHttps(Context context, String reqUrl, Map<String, String> extraHeaders, String body, Network network, int redirectCount, String reqId, int postOrGet, boolean bindNetwork, String operType, boolean noFallback) {
		// Declared outside the try because the catch blocks read it to decide whether to set
		// ipRequestFailed.
		boolean bindIP = false;
		HttpResponse ret = new HttpResponse();
		try {
			URL url;
			String newReqUrl = reqUrl;
			// A null ip means the URL keeps its host name.
			String ip = IpResolver.getIp();
			boolean connectOnLine = NetworkUtils.isOnline(context);
			if (bindNetwork && ip != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				bindIP = true;
				newReqUrl = reqUrl.replace(NetworkUtils.getHost(), ip);
			}
			// Runs only on redirect hops, while NetworkUtils reports not online, on API levels
			// below 21; it asks for a route to the target host before connecting.
			if (redirectCount > 0 && !connectOnLine && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				bindRouteToHost(context, newReqUrl);
			}
			url = new URL(newReqUrl);
			HttpsURLConnection conn;
			// When bindNetwork is set on API 21+, network is dereferenced here, so callers must
			// pass a non-null one in that case.
			if (bindNetwork && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				conn = (HttpsURLConnection) network.openConnection(url);
			} else {
				conn = (HttpsURLConnection) url.openConnection();
			}

			conn.setRequestProperty("accept", "*/*");
			// The URL now names an IP, so the Host header puts back the original name, and
			// applySsl hands that name to the verifier and socket factory for this connection.
			if (bindIP) {
				conn.addRequestProperty("Host", NetworkUtils.getHost());
				applySsl(conn, NetworkUtils.getHost());
			}
			// Caller headers are applied after "accept" and can replace it; the addRequestProperty
			// calls below append values rather than replacing them.
			addHeaders(conn, extraHeaders);
			if (postOrGet == REQ_GET) {
				conn.setRequestMethod("GET");
			} else {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setDoInput(true);
			}
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);
			conn.setUseCaches(false);
			conn.addRequestProperty("Accept-Charset", "UTF-8");

			conn.addRequestProperty(RESPONSE_REQUEST_HEADER_REQID, reqId);
			String deviceId = DeviceInfoUtil.getLogDeviceId(context);
			conn.addRequestProperty(RESPONSE_REQUEST_HEADER_DEVICEID, deviceId);
			// In this state redirects are not followed automatically, so a 302 reaches the branch
			// below, where the next hop can run bindRouteToHost first.
			if (!connectOnLine && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				conn.setInstanceFollowRedirects(false);
			}
			addGuidHeader(conn, context);
			// A body is written only for REQ_POST with a non-empty body. GET or an empty POST just
			// connects, and writing to getOutputStream connects implicitly.
			if (postOrGet != REQ_POST || TextUtils.isEmpty(body)) {
				conn.connect();
			} else {
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
				// The body is sent as UTF-8 bytes, and close finishes the request before
				// getResponseCode reads the reply.
				out.write(body.getBytes("UTF-8"));
				out.flush();
				out.close();
			}

			// getResponseCode blocks for the reply; timeouts and connection failures surface here
			// or earlier as IOException subclasses and land in the catch blocks.
			int responseCode = conn.getResponseCode();
			ResponseInfo responseInfo = null;
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// Headers are parsed before the body is read. gatewayAuth and protocol are copied
				// over, and the trace info is attached to the report for reqId.
				responseInfo = ResponseParser.parse(context, conn);
				ret.code = 0;
				ret.result = StreamUtil.readString(conn.getInputStream());
				if (responseInfo != null) {
					ret.gatewayAuth = responseInfo.gatewayAuth;
					ret.protocol = responseInfo.protocol;
					ReportManager.getReport(reqId).setTraceInfo(responseInfo.traceInfo);
				}
			} else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				// Hops are counted from 0, so up to 10 follow-ups run; a 302 arriving at
				// redirectCount 10 ends with code 80001.
				if (redirectCount < 10) {
					String location = conn.getHeaderField("Location");
					responseInfo = ResponseParser.parseRedirect(conn);
					ReportManager.getReport(reqId).setTraceInfo(responseInfo.traceInfo);
					// The next hop uses GET unless parseRedirect reports a postFlag that is
					// neither empty nor "0"; e.g. "1" makes it a POST. That hop sends no extra
					// headers and no body, with bindNetwork and noFallback both false.
					int newPostOrGet = REQ_GET;
					if (!TextUtils.isEmpty(responseInfo.postFlag) && !responseInfo.postFlag.equals("0")) {
						newPostOrGet = REQ_POST;
					}
					// The nested hop's HttpResponse, including any error, is returned as is, so
					// the caller sees only the final hop.
					return request(context, location, null, null, network, redirectCount + 1, reqId, newPostOrGet, false, operType, false);
				} else {
					ret.result = ErrorMessages.build(80001, "请求网络异常-Redirect more than 10 times");
					ReportManager.getReport(reqId).appendError("Redirect more than 10 timesresultCode:80001").setResultCode(80001).setMessage("请求网络异常-Redirect more than 10 times");
				}
			} else {
				// Any status other than 200 or 302 becomes code 80002, and the status and request
				// body go into the report.
				ret.result = ErrorMessages.build(80002, "响应码错误");
				ReportManager.getReport(reqId).appendError("sendPreLoginRequest response code ：" + responseCode).setResultCode(80002).setMessage("响应码错误").setRequestBody(body);
			}
		} catch (SocketTimeoutException ste) {
			ste.printStackTrace();
			if (!noFallback && bindIP) {
				ret.ipRequestFailed = true;
			}
			ret.result = ErrorMessages.build(80005, "Socket超时异常-" + operType + "-" + ste.getMessage());
			ReportManager.getReport(reqId).appendError("resultCode:80005 doPost SocketTimeoutException -- " + ste.getMessage()).setResultCode(80005).setMessage("Socket超时异常").setRequestBody(body);
		} catch (UnknownHostException uhe) {
			uhe.printStackTrace();
			if (!noFallback && bindIP) {
				ret.ipRequestFailed = true;
			}
			ret.result = ErrorMessages.build(80006, "域名解析异常-" + operType + "-" + uhe.getMessage());
			ReportManager.getReport(reqId).appendError("resultCode:80006doPost UnknownHostException -- " + uhe.getMessage()).setResultCode(80006).setMessage("域名解析异常").setRequestBody(body);
		} catch (IOException ioe) {
			if (!noFallback && bindIP) {
				ret.ipRequestFailed = true;
			}
			ioe.printStackTrace();
			ret.result = ErrorMessages.build(80007, "IO异常-" + operType + "-" + ioe.getMessage());
			ReportManager.getReport(reqId).appendError("resultCode:80007doPost IOException -- " + ioe.getMessage()).setResultCode(80007).setMessage("IO异常").setRequestBody(body);
		} catch (Throwable t) {
			if (!noFallback && bindIP) {
				ret.ipRequestFailed = true;
			}
			t.printStackTrace();
			ret.result = ErrorMessages.build(80001, "请求网络异常-" + operType + "-" + t.toString());
			ReportManager.getReport(reqId).appendError("resultCode:80001doPost Throwable -- " + t.getMessage()).setResultCode(80001).setMessage("请求网络异常").setRequestBody(body);
		}
		return ret;
	}

	/**
	 * Dispatches on the scheme prefix. The plain-HTTP branch takes neither bindNetwork nor
	 * noFallback, so redirects landing on http never do IP substitution.
	 */
	public static HttpResponse request(Context context, String reqUrl, Map<String, String> extraHeaders, String body, Network network, int redirectCount, String reqId, int postOrGet, boolean bindNetwork, String operType, boolean noFallback) {
		if (isHttps(reqUrl)) {
			return requestHttps(context, reqUrl, extraHeaders, body, network, redirectCount, reqId, postOrGet, bindNetwork, operType, noFallback);
		} else {
			return requestHttp(context, reqUrl, extraHeaders, body, network, redirectCount, reqId, postOrGet, operType);
		}
	}

	/**
	 * The plain-HTTP counterpart of requestHttps, with no IP substitution and no SSL setup. It
	 * opens on network whenever network is non-null on API 21+, with no flag needed. Every success
	 * or status branch returns directly; the final return is reached only after a catch.
	 */
	public static HttpResponse requestHttp(Context context, String reqUrl, Map<String, String> extraHeaders, String body, Network network, int redirectCount, String reqId, int postOrGet, String operType) {
		HttpResponse ret = new HttpResponse();
		try {
			boolean connectOnLine = NetworkUtils.isOnline(context);
			if (redirectCount > 0 && !connectOnLine && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				bindRouteToHost(context, reqUrl);
			}
			URL url = new URL(reqUrl);
			HttpURLConnection conn;
			if (network != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				conn = (HttpURLConnection) network.openConnection(url);
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			conn.setRequestProperty("accept", "*/*");
			addHeaders(conn, extraHeaders);
			if (postOrGet == REQ_GET) {
				conn.setRequestMethod("GET");
			} else {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setDoInput(true);
			}
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);
			conn.setUseCaches(false);
			conn.addRequestProperty("Accept-Charset", "UTF-8");

			conn.addRequestProperty(RESPONSE_REQUEST_HEADER_REQID, reqId);
			String deviceId = DeviceInfoUtil.getLogDeviceId(context);
			conn.addRequestProperty(RESPONSE_REQUEST_HEADER_DEVICEID, deviceId);
			if (!connectOnLine && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				conn.setInstanceFollowRedirects(false);
			}
			addGuidHeader(conn, context);
			if (postOrGet != REQ_POST || TextUtils.isEmpty(body)) {
				conn.connect();
			} else {
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
				out.write(body.getBytes("UTF-8"));
				out.flush();
				out.close();
			}

			int responseCode = conn.getResponseCode();
			ResponseInfo responseInfo = null;
			if (responseCode == HttpURLConnection.HTTP_OK) {
				responseInfo = ResponseParser.parse(context, conn);
				ret.code = 0;
				ret.result = StreamUtil.readString(conn.getInputStream());
				if (responseInfo != null) {
					ret.gatewayAuth = responseInfo.gatewayAuth;
					ret.protocol = responseInfo.protocol;
					ReportManager.getReport(reqId).setTraceInfo(responseInfo.traceInfo);
				}
				return ret;
			} else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				if (redirectCount < 10) {
					String location = conn.getHeaderField("Location");
					responseInfo = ResponseParser.parseRedirect(conn);
					ReportManager.getReport(reqId).setTraceInfo(responseInfo.traceInfo);
					int newPostOrGet = REQ_GET;
					if (!TextUtils.isEmpty(responseInfo.postFlag) && !responseInfo.postFlag.equals("0")) {
						newPostOrGet = REQ_POST;
					}
					// Going back through request lets a 302 from http to an https Location
					// continue in requestHttps, with bindNetwork false.
					return request(context, location, null, null, network, redirectCount + 1, reqId, newPostOrGet, false, operType, false);
				} else {
					ret.result = ErrorMessages.build(80001, "请求网络异常-Redirect more than 10 times");
					ReportManager.getReport(reqId).appendError("Redirect more than 10 timesresultCode:80001").setResultCode(80001).setMessage("请求网络异常-Redirect more than 10 times");
					return ret;
				}
			} else {
				ret.result = ErrorMessages.build(80002, "响应码错误");
				ReportManager.getReport(reqId).appendError("sendPreLoginRequest response code ：" + responseCode).setResultCode(80002).setMessage("响应码错误").setRequestBody(body);
				return ret;
			}
		} catch (SocketTimeoutException ste) {
			ste.printStackTrace();
			ret.result = ErrorMessages.build(80005, "Socket超时异常-" + operType + "-" + ste.getMessage());
			ReportManager.getReport(reqId).appendError("resultCode:80005 doPost SocketTimeoutException -- " + ste.getMessage()).setResultCode(80005).setMessage("Socket超时异常").setRequestBody(body);
		} catch (UnknownHostException uhe) {
			uhe.printStackTrace();

			ret.result = ErrorMessages.build(80006, "域名解析异常-" + operType + "-" + uhe.getMessage());
			ReportManager.getReport(reqId).appendError("resultCode:80006doPost UnknownHostException -- " + uhe.getMessage()).setResultCode(80006).setMessage("域名解析异常").setRequestBody(body);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			ret.result = ErrorMessages.build(80007, "IO异常-" + operType + "-" + ioe.getMessage());
			ReportManager.getReport(reqId).appendError("resultCode:80007doPost IOException -- " + ioe.getMessage()).setResultCode(80007).setMessage("IO异常").setRequestBody(body);
		} catch (Throwable t) {
			t.printStackTrace();
			ret.result = ErrorMessages.build(80001, "请求网络异常-" + operType + "-" + t.toString());
			ReportManager.getReport(reqId).appendError("resultCode:80001doPost Throwable -- " + t.getMessage()).setResultCode(80001).setMessage("请求网络异常").setRequestBody(body);
		}
		return ret;
	}

	/**
	 * Entry point for a non-prelogin POST starting at hop 0 with an empty reqId, so its report
	 * entries are filed under "".
	 */
	public static HttpPostResult post(Context context, String reqUrl, Map<String, String> extraHeaders, String body, Network network) {
		return postInternal(context, reqUrl, extraHeaders, body, network, false, 0, "");
	}

	/**
	 * POST-only variant that returns the raw status, body and errorInfo in HttpPostResult instead
	 * of coded result strings. isPreLogin decides whether stored cookies are sent and which
	 * response headers parseResponse reads. Redirect hops re-enter this method as POSTs with no
	 * extra headers and no body, so they only connect.
	 */
	public static HttpPostResult postInternal(Context context, String reqUrl, Map<String, String> extraHeaders, String body, Network network, boolean isPreLogin, int redirectCount, String reqId) {
		HttpPostResult ret = new HttpPostResult();
		try {
			boolean connectOnLine = NetworkUtils.isOnline(context);
			if (redirectCount > 0 && !connectOnLine && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				bindRouteToHost(context, reqUrl);
			}
			URL url = new URL(reqUrl);
			HttpURLConnection conn;
			if (network != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				conn = (HttpURLConnection) network.openConnection(url);
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			conn.setRequestProperty("accept", "*/*");
			addHeaders(conn, extraHeaders);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);
			conn.setUseCaches(false);
			conn.addRequestProperty("Accept-Charset", "UTF-8");
			conn.addRequestProperty(RESPONSE_REQUEST_HEADER_REQID, reqId);
			String deviceId = DeviceInfoUtil.getLogDeviceId(context);
			conn.addRequestProperty(RESPONSE_REQUEST_HEADER_DEVICEID, deviceId);
			if (!connectOnLine && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				conn.setInstanceFollowRedirects(false);
			}
			addGuidHeader(conn, context);
			// Non-prelogin requests attach the cookie string that parseResponse saved, but only
			// when getCookie returns it as still valid; prelogin requests send no cookie.
			if (!isPreLogin) {
				String cookie = getCookie(context, reqUrl);
				if (!TextUtils.isEmpty(cookie) && cookie.length() > 0) {
					conn.setRequestProperty("Cookie", cookie);
				}
			}
			if (!TextUtils.isEmpty(body)) {
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
				out.write(body.getBytes(DEFAULT_CHARSET));
				out.flush();
				out.close();
			} else {
				conn.connect();
			}
			// The status is kept even when it is not 200, in which case body stays unset and only
			// the report records the failure.
			ret.responseCode = conn.getResponseCode();

			ResponseInfo responseInfo = null;
			if (ret.responseCode == HttpURLConnection.HTTP_OK) {
				// Uses this class's parseResponse rather than ResponseParser, so cookies, protocol
				// and log level are saved as a side effect.
				responseInfo = parseResponse(context, conn, isPreLogin);
				ret.body = StreamUtil.readString(conn.getInputStream());
				if (responseInfo != null) {
					ret.gatewayAuth = responseInfo.gatewayAuth;
					ret.protocol = responseInfo.protocol;
				}
			} else if (ret.responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				// The same 10-hop limit as the request paths; past it, the result carries only the
				// 302 status.
				if (redirectCount < 10) {
					final String newUrl = conn.getHeaderField("Location");
					return postInternal(context, newUrl, null, null, network, isPreLogin, redirectCount + 1, reqId);
				} else {
					ReportManager.getReport(reqId).appendError("Redirect more than 10 timesresultCode:80001").setResultCode(80001).setMessage("请求网络异常-Redirect more than 10 times");
				}
			} else {
				ReportManager.getReport(reqId).appendError("doPost Http response code ：" + ret.responseCode + "resultCode:" + 80002).setResultCode(80002).setMessage("响应码错误-response code : " + ret.responseCode).setRequestBody(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret.errorInfo = ExceptionUtil.describe(e);
			ret.gatewayAuth = "";
			ret.protocol = "";
			if (e instanceof SocketTimeoutException) {
				ReportManager.getReport(reqId).appendError("resultCode:80005 doPost SocketTimeoutException -- " + e.getMessage()).setResultCode(80005).setMessage("Socket超时异常").setRequestBody(body);
			} else if (e instanceof UnknownHostException) {
				ReportManager.getReport(reqId).appendError("resultCode:80006doPost UnknownHostException -- " + e.getMessage()).setResultCode(80006).setMessage("域名解析异常").setRequestBody(body);
			} else if (e instanceof IOException) {
				ReportManager.getReport(reqId).appendError("resultCode:80007doPost IOException -- " + e.getMessage()).setResultCode(80007).setMessage("IO异常").setRequestBody(body);
			} else {
				ReportManager.getReport(reqId).appendError("resultCode:80001doPost Throwable -- " + e.getMessage()).setResultCode(80001).setMessage("请求网络异常").setRequestBody(body);
			}
		}
		return ret;
	}

	/**
	 * Both setters are per-connection, so other connections keep their default verifier and socket
	 * factory.
	 */
	private static void applySsl(HttpsURLConnection conn, String host) {
		conn.setHostnameVerifier(new SniHostnameVerifier(host));
		conn.setSSLSocketFactory(new PinnedSocketFactory(host));
	}

	/**
	 * Always returns a non-null ResponseInfo, with unset fields left at their defaults. For
	 * prelogin responses it also reads the protocol header and Log-Level values. For every
	 * response, Set-Cookie headers containing GRAYNUMBER are joined with "; " and saved; e.g.
	 * headers "GRAYNUMBER=a; path=/" and "GRAYNUMBER=b" save "GRAYNUMBER=a; path=/; GRAYNUMBER=b".
	 */
	static ResponseInfo parseResponse(Context context, HttpURLConnection conn, boolean isPreLogin) {
		ResponseInfo responseInfo = new ResponseInfo();
		Map<String, List<String>> headers = conn.getHeaderFields();
		if (isPreLogin) {
			try {
				List<String> protocols = headers.get("p");
				if (protocols != null && !protocols.isEmpty()) {
					String p = protocols.get(0);
					// Only the exact lowercase values match, so "HTTPS" is ignored; a match is
					// saved as 1 for https and 0 for http.
					if ("http".equals(p) || "https".equals(p)) {
						responseInfo.protocol = p;
						boolean isHttps = p.equalsIgnoreCase("https");
						saveProtocol(context, isHttps ? 1 : 0);
					}
				}
			} catch (Exception e) {
				if (DebugUtil.debugMode) {
					e.printStackTrace();
				}
			}
			List<String> logLevels = headers.get("Log-Level");
			if (logLevels != null && !logLevels.isEmpty()) {
				// Every non-empty value is passed on in header order.
				for (int i = 0; i < logLevels.size(); i++) {
					String logLevel = logLevels.get(i);
					if (!TextUtils.isEmpty(logLevel)) {
						ReportManager.saveLogLevel(context, logLevel);
					}
				}
			}
		}
		try {
			List<String> setCookies = headers.get("Set-Cookie");
			if (setCookies != null && !setCookies.isEmpty()) {
				Iterator<String> iterator = setCookies.iterator();
				StringBuffer buffer = new StringBuffer();
				String cookie;
				while (iterator.hasNext()) {
					cookie = iterator.next();
					// Each Set-Cookie containing gw_auth overwrites gatewayAuth, so the last such
					// header wins.
					if (isPreLogin && !TextUtils.isEmpty(cookie) && cookie.contains("gw_auth")) {
						String gatewayInfo = extractCookieValue(cookie, "gw_auth");
						responseInfo.gatewayAuth = gatewayInfo;
					}
					if (!TextUtils.isEmpty(cookie) && cookie.contains("GRAYNUMBER")) {
						//灰度号码提取cookie
						if (buffer.length() > 0) {
							buffer.append("; ");
						}
						buffer.append(cookie);
					}
				}
				// The stored value is replaced only when at least one GRAYNUMBER cookie was seen;
				// otherwise the earlier saved cookies stay.
				if (!TextUtils.isEmpty(buffer.toString())) {
					SpUtils.putString(context, "cookies", buffer.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseInfo;
	}

	/**
	 * Stores 1 for https or 0 for http under "key_g_p_a"; a failure is printed and ignored.
	 */
	public static void saveProtocol(Context context, int isHttps) {
		try {
			SpUtils.putInt(context, "key_g_p_a", isHttps);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Defaults to 1, so "https" is returned before any saveProtocol call. Any stored value other
	 * than 1 yields "http", and "" comes back only if reading throws.
	 */
	public static String getProtocol(Context context) {
		String protocol = "";
		try {
			int isHttps = SpUtils.getInt(context, "key_g_p_a", 1);
			protocol = (isHttps == 1 ? "https" : "http");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return protocol;
	}

	/**
	 * Runs after addHeaders and uses setRequestProperty, so it replaces any caller-supplied
	 * "guid"; nothing is set when context is null.
	 */
	private static void addGuidHeader(HttpURLConnection connection, Context context) {
		if (connection != null && context != null) {
			try {
				String guid = DeviceInfoUtil.getUserGUID(context);
				connection.setRequestProperty("guid", guid);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * setRequestProperty replaces any earlier value for the same key; a null or empty map adds
	 * nothing.
	 */
	private static void addHeaders(HttpURLConnection conn, Map<String, String> extraHeaders) {
		if (extraHeaders != null && !extraHeaders.isEmpty()) {
			Iterator<Map.Entry<String, String>> entries = extraHeaders.entrySet().iterator();
			Map.Entry<String, String> entry;
			while (entries.hasNext()) {
				entry = entries.next();
				String key = entry.getKey();
				String value = entry.getValue();
				conn.setRequestProperty(key, value);
			}
		}
	}

	// Returns the stored cookies if their domain matches the url and they have not expired.
	private static String getCookie(Context context, String url) {
		// The stored string is split on ";" and each segment on "=". A segment whose name contains
		// "domain" and whose value is absent from url returns "" at once. An "expires" segment in
		// the future makes the whole stored string the result, and one in the past deletes it.
		// With no expires segment the result is "". Any exception also yields "".
		try {
			String cookies = SpUtils.getString(context, "cookies", "");
			if (TextUtils.isEmpty(cookies) || TextUtils.isEmpty(url)) {
				return "";
			}
			String valid = "";
			String[] parts = cookies.split(";");
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].length() > 0) {
					String[] pair = parts[i].split("=");
					if (pair[0].contains("domain")) {
						if (!url.contains(pair[1])) {
							return "";
						}
					}
					if (pair[0].contains("expires")) {
						Date date = DateParser.parse(pair[1]);
						if (date != null && date.after(new Date())) {
							valid = cookies;
						}
						if (date != null && date.before(new Date())) {
							SpUtils.remove(context, "cookies");
						}
					}
				}
			}
			return valid;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * Returns the text between the first and second "=" of the first ";"-segment containing key;
	 * e.g. "gw_auth=abc; Path=/" with key gw_auth gives "abc". It returns "" when no segment
	 * matches, or when the matching segment has no "=" and the lookup throws.
	 */
	private static String extractCookieValue(String responseCookie, String key) {
		try {
			String[] cookies = responseCookie.split(";");
			for (int i = 0; i < cookies.length; i++) {
				if (cookies[i].contains(key)) {
					return cookies[i].split("=")[1];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Requests a route to the url's host over the high-priority mobile network, via reflection.
	 */
	public static void bindRouteToHost(Context context, String url) {
		// An empty url skips the lookup and the route request.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Acts only while the high-priority mobile network is CONNECTED. The host is resolved
			// to a packed int and passed to requestRouteToHost through reflection. Any Throwable,
			// such as a missing method, is printed and swallowed, so the request goes ahead
			// without the route.
			NetworkInfo.State state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState();
			if (state.compareTo(NetworkInfo.State.CONNECTED) == 0) {
				int targetAddress = HostUtil.toInt(HostUtil.resolveHost(url));
				Class<?> clazz = Class.forName("android.net.ConnectivityManager");
				Method method = clazz.getMethod("requestRouteToHost", int.class, int.class);
				method.invoke(connectivityManager, ConnectivityManager.TYPE_MOBILE_HIPRI, targetAddress);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * In the request paths any postOrGet other than REQ_GET is sent as POST, but a body is written
	 * only when it equals REQ_POST; e.g. 2 sends a bodiless POST.
	 */
	static final int REQ_GET = 0;
	static final int REQ_POST = 1;

	/**
	 * Names of the request headers that carry the reqId and the log device id on every connection.
	 */
	private static final String RESPONSE_REQUEST_HEADER_REQID = "reqId";
	private static final String RESPONSE_REQUEST_HEADER_DEVICEID = "deviceId";

	private static final String DEFAULT_CHARSET = "UTF-8";

}
