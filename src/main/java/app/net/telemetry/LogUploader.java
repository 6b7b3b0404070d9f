/*
 * Sends a byte payload by HTTP POST to a list of URLs in turn and turns the first server reply
 * into a status code. upload drives the loop, postData builds one request with timeouts, two
 * headers and an optional proxy chosen by needsProxy, and parseResponse decodes the reply. When
 * the reply's result code is 1, parseResponse updates and saves the Store obtained at
 * construction. An optional UploadListener hears each attempt's start, end, failure and success.
 * Literal text such as header names, log messages and the proxy host is built by decodeString from
 * one shared character table.
 */
package app.net.telemetry;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.umeng.analytics.AnalyticsConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class LogUploader {
	private final int protocolVersion = 1;
	private Store store;

	private Context context;
	private String headerInfo;

	/**
	 * Built once per instance; paired with proxyPort in postData, and used only when needsProxy
	 * returns true for that request.
	 */
	private String proxyHost = decodeString(0, 10, 4453);
	private int proxyPort = 80;

	public LogUploader(Context ctx) {
		this.context = ctx;
		this.store = StoreFactory.getStore(ctx);

		// Computed once here and reused for every post, so a version or appkey change after
		// construction is not reflected in the header.
		this.headerInfo = buildHeaderInfo(ctx);
	}

	/**
	 * May stay null; each callback site checks for null first.
	 */
	private UploadListener listener;

	public void setListener(UploadListener l) {
		this.listener = l;
	}

	/**
	 * Results of upload: no server reply at all, reply with result code 1, or any other reply
	 * (including one that failed to decode).
	 */
	public static final int STATUS_NO_DATA = 1;
	public static final int STATUS_SENT = 2;
	public static final int STATUS_REJECTED = 3;


	/**
	 * Returns STATUS_NO_DATA when every URL fails or the list is empty; otherwise the first
	 * non-null body decides the status through parseResponse.
	 */
	public int upload(byte[] data) {
		byte[] rcv = null;

		// URLs are tried in list order, and the loop stops at the first reply. For example, with
		// three URLs where the second answers, the listener sees one failure, then one success,
		// and the third is not contacted.
		for (String url : com.umeng.analytics.a.f) {
			rcv = postData(data, url);

			if (null == rcv) {
				if (null != listener) {
					listener.onUploadFailed(); // Failed
				}
				continue;
			} else {
				if (null != listener) {
					listener.onUploadSucceeded(); // Succeeded
				}
				break;
			}
		}

		if (null == rcv) {
			return STATUS_NO_DATA;
		} else {
			return parseResponse(rcv);
		}
	}

	// Checks whether requests on the current non-wifi network go through the proxy
	private boolean needsProxy() {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();

		// If this permission is not granted, the method returns false without looking at
		// connectivity.
		int permission = pm.checkPermission(decodeString(29, 68, 2347),
				packageName);

		boolean ret = false;
		if (permission == PackageManager.PERMISSION_GRANTED) {
			try {
				ConnectivityManager conn = (ConnectivityManager) context
						.getSystemService(decodeString(68, 80, 4193));
				NetworkInfo activeNetworkInfo = conn.getActiveNetworkInfo();
				if (activeNetworkInfo != null) {
					int type = activeNetworkInfo.getType();
					if (type != ConnectivityManager.TYPE_WIFI) {
						String extraInfo = activeNetworkInfo.getExtraInfo();
						if (extraInfo != null) {
							// Only a non-wifi active network whose extra info exactly matches one
							// of three strings selects the proxy; a null extra info means no
							// proxy.
							if (extraInfo.equals(decodeString(80, 85, 4160))
									|| extraInfo.equals(decodeString(85, 90,
											8628))
									|| extraInfo.equals(decodeString(90, 96,
											3786))) {
								ret = true;
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure in the lookup is printed and treated as no proxy.
				e.printStackTrace();
			}
		}
		return ret;
	}

	private byte[] postData(byte[] data, String url) {
		String tag = decodeString(96, 109, 9004);

		HttpPost httpRequest = new HttpPost(url);
		BasicHttpParams httpParam = new BasicHttpParams();
		// The connection must open within 10 s and each socket read within 30 s, or an IOException
		// ends the attempt with null.
		HttpConnectionParams.setConnectionTimeout(httpParam, 10000); // 设置连接超时和
																		// Socket
																		// 超时
		HttpConnectionParams.setSoTimeout(httpParam, 30 * 1000);
		// A new client per call keeps a proxy set for one request from carrying over to the next
		// URL; it is shut down, closing its connections, when the call ends.
		HttpClient client = new DefaultHttpClient(httpParam);

		httpRequest.addHeader(decodeString(109, 120, 7666), headerInfo);
		httpRequest.addHeader(decodeString(120, 128, 6655),
				decodeString(128, 136, 9307));

		HttpResponse response;

		try {
			// Checked per request, so a network change between URLs in upload's loop can switch
			// the proxy on or off.
			if (needsProxy()) {
				HttpHost proxy = new HttpHost(proxyHost, proxyPort);

				client.getParams().setParameter(decodeString(136, 160, 5979),
						proxy);
			}
			// data must be non-null because its length is read here; passing that length lets the
			// client send a fixed content length.
			httpRequest.setEntity(new InputStreamEntity(
					new ByteArrayInputStream(data), data.length)); // 设置要提交的输入流

			if (null != listener) {
				listener.onRequestStart(); // Before post
			}

			// If execute throws, onRequestStart has fired but onRequestFinish does not.
			response = client.execute(httpRequest);

			if (null != listener) {
				listener.onRequestFinish(); // After post
			}

			int code = response.getStatusLine().getStatusCode();
			Logger.debug(tag, decodeString(160, 174, 1647) + code);
			// Any status other than 200 gives null, which upload treats as a failure and moves to
			// the next URL.
			if (code == HttpStatus.SC_OK) { // 返回200时
				Logger.debug(tag, decodeString(174, 190, 5705) + url);

				HttpEntity entity = response.getEntity();
				if (null != entity) {
					InputStream in = entity.getContent();
					try {
						// The body is read fully before the finally block shuts down the
						// connection manager, because the return value is computed first.
						return CodecUtils.readFully(in);
					} finally {
						CodecUtils.closeQuietly(in);
					}
				}
			}

			return null;
		} catch (ClientProtocolException e) {
			Logger.warn(tag, decodeString(225, 272, 2876), e);
		} catch (IOException e) {
			Logger.warn(tag, decodeString(190, 225, 3325), e);
		} finally {
			// Runs on every exit path, including returns and uncaught runtime exceptions, so each
			// call's client releases its connections.
			client.getConnectionManager().shutdown();
		}

		return null;
	}

	/**
	 * Produces a fixed prefix followed by a URL-encoded block of version name, version code,
	 * device model, OS release and a hash of the appkey, joined by two separators.
	 */
	private String buildHeaderInfo(Context context) {
		String sep = decodeString(17, 18, 3849);
		String outerSep = decodeString(23, 24, 2758);

		StringBuffer sb = new StringBuffer();
		sb.append(decodeString(10, 17, 9587)).append(sep);
		sb.append(decodeString(18, 23, 707)).append(outerSep);

		try {
			String info = DeviceInfo.getVersionName(context) + sep
					+ DeviceInfo.getVersionCode(context) + outerSep + Build.MODEL + sep
					+ Build.VERSION.RELEASE + outerSep
					+ CodecUtils.hash(AnalyticsConfig.getAppkey(context));
			// If any value lookup or the encoding throws, the error is printed and the header
			// keeps only the prefix.
			sb.append(URLEncoder.encode(info, decodeString(24, 29, 2334)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Decoding fills msg in place; the store is written only for result code 1, and decode or
	 * store errors are printed rather than thrown.
	 */
	private int parseResponse(byte[] response) {
		ResponseMessage msg = new ResponseMessage();
		ResponseDecoder decoder = new ResponseDecoder(
				new BinaryProtocol.Factory());
		try {
			decoder.decode(msg, response);
			
			if (msg.resultCode == 1) {
				store.update(msg.getData());
				store.save();
			}

			Logger.debug(decodeString(272, 285, 433), decodeString(285, 294, 5405)
					+ msg.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Read again after the try, so if decode threw before setting resultCode, the value
		// ResponseMessage starts with decides the status.
		if (msg.resultCode == 1) {
			return STATUS_SENT;
		} else {
			return STATUS_REJECTED;
		}
	}
	private static short[] encryptedChars={ 4436,4437,4427,4437,4427,4437,4427,4436,4434,4439,9522,9501,9495,9473,9500,9498,9495,3878,758,749,753,749,759,2790,2379,2378,2392,2355,2342,2378,2373,2383,2393,2372,2370,2383,2309,2395,2382,2393,2374,2370,2392,2392,2370,2372,2373,2309,2410,2408,2408,2414,2424,2424,2420,2405,2414,2431,2428,2404,2425,2400,2420,2424,2431,2410,2431,2414,4098,4110,4111,4111,4100,4098,4117,4104,4119,4104,4117,4120,4131,4141,4151,4129,4144,8583,8659,8643,8661,8644,3775,3748,3747,3773,3755,3770,9057,9027,9038,9039,9024,9029,9039,9031,9069,9035,9033,9026,9048,7594,7647,7591,7583,7575,7580,7573,7647,7585,7574,7577,6578,6540,6552,6610,6571,6534,6543,6554,9278,9269,9261,9278,9271,9268,9259,9278,5939,5935,5935,5931,6005,5929,5940,5934,5935,5950,6005,5951,5950,5949,5946,5934,5943,5935,6006,5931,5929,5940,5923,5922,1564,1563,1550,1563,1562,1564,1615,1548,1536,1547,1546,1615,1621,1615,5658,5676,5671,5693,5737,5668,5676,5690,5690,5672,5678,5676,5737,5693,5670,5737,3252,3250,3256,3205,3230,3224,3213,3209,3220,3218,3219,3281,3259,3228,3220,3217,3224,3225,3293,3209,3218,3293,3214,3224,3219,3225,3293,3216,3224,3214,3214,3228,3226,3224,3283,2943,2896,2901,2905,2898,2888,2924,2894,2899,2888,2899,2911,2899,2896,2937,2884,2911,2905,2892,2888,2901,2899,2898,2832,2938,2909,2901,2896,2905,2904,2844,2888,2899,2844,2895,2905,2898,2904,2844,2897,2905,2895,2895,2909,2907,2905,2834,508,478,467,466,477,472,466,474,496,470,468,479,453,5486,5496,5491,5497,5437,5489,5490,5498,5415 };
	/**
	 * Builds end - start characters, each the table entry at start + i XORed with key and cut to
	 * 16 bits. For example, (17, 18, key) gives a one-character string. A range past the table's
	 * end throws ArrayIndexOutOfBoundsException.
	 */
	private static String decodeString(int start,int end ,int key){
		char [] chars = new char[end-start];
		for (int i = 0; i < end-start; i++) {
			chars[i] = (char) (encryptedChars[start+i] ^ key);
		}
		return new String(chars);
	}
}
