/*
 * Sends POST requests through an HTTP client pinned to the PINS hashes and returns the response
 * body as a stream. Each request carries a UTF-8 string body, an HMAC-SHA512 signature of that
 * same body, a gzip accept header, and a header built from the request's network id, store version
 * and device id. The HMAC key is the request token from the application's stored init response
 * plus DEVICE_SALT, or the salt alone before that response exists, so signatures change once the
 * init response is stored. The client and the user-agent string are built once in the constructor
 * and reused by every sendISPost call, which also replaces the httpPost field each time.
 */
package com.solbetor.finder.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.entities.queries.requests.BaseRequest;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.thoughtcrime.ssl.pinning.util.PinningHelper;

/**
 * The Class HttpRequest will perform all HTTP functionality.
 * 
 */
public class HttpRequest
{
	/**
	 * Constant string used by Operating System identification
	 */
	private static final String OPERATING_SYSTEM_LABEL = "Android ";

	/**
	 * Constant string used by Version identification
	 */
	private static final String VERSION_LABEL = "Version ";

	/**
	 * Constant string used by No Version identification
	 */
	private static final String NO_VERSION = "Version not available";

	/**
	 * Header that sendISPost fills with getMacHeader's Base64 HMAC of the same body string that is
	 * sent as the entity.
	 */
	public static final String HMAC_HEADER_NAME = "X-OpenStore-Auth";

    /**
     * Hashes handed to PinningHelper.getPinnedHttpClient, which builds the client that every
     * request of this instance goes through.
     */
    private static final String[] PINS = new String[]
            {
                    "9ccc6ac7820f0da26828372dd60445d2fc379be5",
                    "f973a9eef6f85c81e4bbbff5a35da436b0773b48",
                    "1139671d91f296c226a3afe1c4922c76bddb969d",
                    "9b0b4abc1232f6aa88c7ac615b0cadd945f358d7",
                    "423b11f8356c4b8ecc8eb1aa42460501761b7b1b",
                    "fa206c95d2c691bf9021cdb6763b993db3e32d61",
                    "a80ef1115d5c6203de7bd511bf0d6c7866b0e749",
                    "927125d7d0f3c3002dbcafc0000a617866859211",
                    "9c260a1d64d9ea86ed93568c95ce5cab5a06e479",
                    "608b20d69d9e128f3571182c0c002233deb5638f",
                    "aa18b488188b9845bae9f729e801cbcecabd8524",
                    "360717ba794ef8252403d0b994e76ff7782327c5",
                    "7f32a43180f7a49a57025c74a590ee2f40b3aa6d",
                    "f8e70b6185012ff29bef0d1a5c51ad9da825b528",
                    "8dd8b179258dd97e417e6a23b70e5780ac2e756b",
                    "f844dbc33e654b639fca448398f81d2e3335e689",
                    "c04990e5dcd50c98a955923e9e951f7ad07961b1"
            };

    /**
     * Appended to the request token to form the HMAC key, and used alone as the key while no init
     * response is stored.
     */
    private static final String DEVICE_SALT = "DEVICE_SALT_PLACEHOLDER";

	/**
	 * The post method.
	 */
	private HttpPost httpPost = null;

	/**
	 * The http client.
	 */
	private DefaultHttpClient httpClient;
	
	/**
	 * The userAgent.
	 */
	private String userAgent;

	/**
	 * Instantiates a new http request.
	 */
	public HttpRequest(Context context)
	{
		initialize(context, true);
	}

	/**
	 * Instantiates a new http request.
	 */
	public HttpRequest(Context context, boolean useStrictHttpsConnection)
	{
		initialize(context, useStrictHttpsConnection);
	}

	/**
	 * Initialize http variables.
	 */
	private void initialize(final Context context, final boolean useStrictHttpsConnection)
	{
		final HttpParams myParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(myParams, 0);
		HttpConnectionParams.setSoTimeout(myParams, 0);

        // The cast requires PinningHelper to return a DefaultHttpClient, otherwise construction
        // fails with ClassCastException; this one client is shared by all calls on this instance.
        httpClient = (DefaultHttpClient) PinningHelper.getPinnedHttpClient(context, PINS);

		setUserAgent(context);
	}

	private void setUserAgent(Context context)
	{
		// The string is the operating-system label, the package name, then the version label and
		// versionName, with no separator added after the package name.
		final StringBuilder sb = new StringBuilder().append(OPERATING_SYSTEM_LABEL).append(context.getPackageName());
		try
		{
			final PackageManager pm = context.getPackageManager();
			final PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			sb.append(VERSION_LABEL).append(pi.versionName);
		} 
        catch (PackageManager.NameNotFoundException e)
		{
			// When the package manager cannot find this package, a fixed "Version not available"
			// text takes the place of the version part.
			sb.append(NO_VERSION);
		}

		userAgent = sb.toString();
	}

	/**
	 * Send input stream post.
	 */
	public InputStream sendISPost(final String url, final String postDataString, final Context context, final BaseRequest request)
	{
		InputStream inputStream = null;

		// A null context or a url that VerifyFields.isNull rejects skips the request and returns
		// null, the same result a failed request gives.
		if (null != context && !VerifyFields.isNull(url))
		{
			// These parameters are set on the shared client on every call, so they stay set for
			// any later request made through it.
			httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
			httpClient.getParams().setParameter("HTTP_USER_AGENT", userAgent);

			httpPost = new HttpPost(url);
			// The body string is both the entity and the HMAC input, and both encode it as UTF-8,
			// so the signature covers exactly the bytes sent.
			httpPost.setEntity(getPostEntity(postDataString));
            httpPost.addHeader(HMAC_HEADER_NAME, getMacHeader(postDataString));
            httpPost.addHeader("Accept-Encoding", "gzip");
            // getOpenstoreHeader dereferences request, so request must be non-null whenever
            // context and url pass the check above.
            httpPost.addHeader("HTTP_X_OPENSTORE_APP", getOpenstoreHeader(request, context));

			try
			{
				HttpResponse res = null;

				// Executing HTTP post
				res = httpClient.execute(httpPost, new BasicHttpContext());
                // The caller owns the returned stream and must close it; closing the gzip wrapper
                // also closes the entity stream beneath it.
                HttpEntity responseEntity = res.getEntity();
				inputStream = responseEntity.getContent();

                // Check for gzip encoded response
                final Header contentEncoding = res.getFirstHeader("Content-Encoding");
                // Only a gzip Content-Encoding triggers decompression; the GZIPInputStream
                // constructor reads the gzip header at once, so a malformed body throws here and
                // ends as a null return.
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    inputStream = new GZIPInputStream(inputStream);
                }

			} catch (Exception e)
			{
				e.printStackTrace();
				// Any exception from execute, getContent or the gzip wrapper is printed and turned
				// into a null return.
				inputStream = null;
			} 
		}

		return inputStream;
	}

    private String getOpenstoreHeader(BaseRequest request, Context context)
    {
        StringBuilder result = new StringBuilder();
        String deviceId = GBApplication.getInstance().getGlobalVars().getDeviceID(context);
        // Produces networkId/version/deviceId, e.g. 12/3/abc for id 12, version 3 and device abc;
        // getOpenStoreVersion must not return null because toString is called on it.
        result.append(request.getGasNetworkId()).append("/").append(request.getOpenStoreVersion().toString()).append("/").append(deviceId);
        return result.toString();
    }

	/**
	 * Gets the post entity.
	 * 
	 * @param postData
	 *            the post data
	 * @return StringEntity
	 */
	private StringEntity getPostEntity(final String postData)
	{
		StringEntity entity = null;

		try
		{
			// If the charset is refused, the error is logged and null is returned, which
			// sendISPost then sets as the entity.
			entity = new StringEntity(postData, "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e)
		{
			LogUtils.e("Finder", "HttpUtils : UnsupportedEncodingException : " + e);
		}

		return entity;
	}

    public static String getMacHeader(String postData)
    {
        // HMAC-SHA512 gives a 64-byte digest.
        final String HMAC_SHA512_ALGORITHM = "HMACSHA512";
        String result = "";

        try {
            Mac mac = Mac.getInstance(HMAC_SHA512_ALGORITHM);
            // The key is rebuilt from getHmacKey on every call, so storing an init response
            // changes the key for all later calls.
            SecretKeySpec secret = new SecretKeySpec(getHmacKey().getBytes("UTF-8"), mac.getAlgorithm());
            mac.init(secret);
            byte[] digest = mac.doFinal(postData.getBytes("UTF-8"));
            result = Base64.encodeToString(digest, false);
        } catch(NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {}

        // If the algorithm, key or encoding is rejected, the exception is swallowed and the
        // initial value of result is returned; a null postData is not caught and throws.
        return result;
    }

    private static String getHmacKey()
    {
        String result;
        GBApplication app = GBApplication.getInstance();
        if(app.getGlobalVars().initResponse != null)
        {
            // The init response's payload and request token are read without null checks, so a
            // stored response lacking a payload throws here.
            result = app.getGlobalVars().initResponse.getPayload().getRequestToken() + DEVICE_SALT;
        } else {
            result = DEVICE_SALT;
        }

        return result;
    }

}
