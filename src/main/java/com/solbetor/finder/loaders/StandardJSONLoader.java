package com.solbetor.finder.loaders;

import JSONSerializer.JSONSerializer.JSONReader;
import JSONSerializer.JSONSerializer.JSONSerializable;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.R;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.application.SFHttpManager;
import com.solbetor.finder.entities.configuration.OpenStoreVersion;
import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.interfaces.LocationHolder;
import com.solbetor.finder.objects.ReinitReloader;
import com.solbetor.finder.objects.request.StandardRequestObject;
import com.solbetor.finder.objects.response.StandardResponseEntry;
import com.solbetor.finder.screens.InitScreen;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.utils.HttpRequest;
import com.solbetor.finder.utils.JSONLoadable;
import com.solbetor.finder.utils.LogUtils;
import com.solbetor.finder.utils.VerifyFields;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for requests that fetch JSON on a background thread and fill the response object.
 * Subclasses supply the URL and finish(); a response with error code 5 triggers a session reinit
 * and a reload instead of finish.
 */
public abstract class StandardJSONLoader extends JSONReader implements ReinitReloader, SFHttpManager.HttpManagerListener {
	protected Context context;
	protected JSONLoadable loadable;
	private HttpRequest httpRequest;
	protected String conString;
	private String postString;
	protected GBPreferenceManager prefs;
	private boolean strictHttpsRequest = true;
	private boolean isValid = true;
	protected String errorMessage;
	private int reinitNumber = 0;
	
	/**
	 * Only this constructor creates prefs; the other two leave it null.
	 */
	protected StandardJSONLoader(JSONSerializable response, Context context) {
		super(response);
		this.context = context;
		this.prefs = new GBPreferenceManager(context);
	}
	
	protected StandardJSONLoader(JSONSerializable response, JSONLoadable request, Context context) {
		super(response);
		this.context = context;
		loadable = request;
	}
	
	protected StandardJSONLoader(JSONLoadable request, Context context) {
		super(null);
		this.context = context;
		loadable = request;
	}
	
	public void start() {
		isValid = true;
		SFHttpManager.getInstance().getHttpRequest(this);
	}
	
	@Override
	public void httpRequestReady(HttpRequest httpRequest) {
		this.httpRequest = httpRequest;
		// A new thread runs each request. Looper.prepare is called once per fresh thread, so code
		// that needs a Looper on this thread can run.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				runThis();
			}
		}.start();
	}
	
	protected void runThis() {
		InputStream is = getInputStream();
		
		// With no response object there is nothing to parse, so finish runs straight away.
		if(responseObject == null) {
			done();
			conString = null;
			postString = null;
			return;
		} else {
			boolean reinited = deserialize(is);
			
			// After a reinit, finish is held back and context is kept, because reinitReload will
			// rerun the whole request with the same context.
			if(!reinited) {
				done();
				context = null;
			}
			
			conString = null;
			postString = null;
		}
	}
	
	/**
	 * Returns null when there is no URL, the loadable is invalid or the connection fails. An
	 * IOException is kept in errorMessage instead of being thrown.
	 */
	private InputStream getInputStream() {
		try {
			conString = generateUrlString(context);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		postString = generatePostString(context);
				
		InputStream is = null;
		// runThis finishes the request once it gets no stream.
		if(conString == null) {
			return null;
		}
		if(postString != null)
			LogUtils.e("ppc",postString);
			
		try {
			URL myURL = null;
				if(!VerifyFields.isNull(conString) && (loadable == null || loadable.isValid())) {
					
					// A post body selects a POST through HttpRequest, carrying the device metadata
					// from getRequest. Without one, a plain GET is sent.
					if(postString != null) {
						httpRequest = new HttpRequest(context, strictHttpsRequest );
						is = httpRequest.sendISPost(conString, postString, context, getRequest());
					} else {
						myURL = new URL(conString);
						HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
						is = conn.getInputStream();
					}
					
				}
			} catch (IOException e) {
				errorMessage = e.toString();
			}
		
		return is;
	}
	
	protected String generatePostString(Context context) {
		return loadable == null ? null : loadable.getPostString();
	}
	
	private boolean deserialize(InputStream is) {
		try {
			InputStreamReader reader = new InputStreamReader(is);
			
			// Gson reads the whole body into a map. A null stream or bad JSON is caught here,
			// leaving the response object's values unset, but the error code is still checked below.
			Map<String, Object> map = new Gson().fromJson(reader, new TypeToken<HashMap<String, Object>>(){}.getType());
			
			responseObject.useValues(map, context);
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
		catch(JsonSyntaxException e) {
			e.printStackTrace();
		}
		
		boolean reinited = false;
		
		// Error code 5 means the session has to be reinitialised
		if(this.responseObject != null && responseObject instanceof StandardResponseEntry) {
			if(((StandardResponseEntry)responseObject).getErrorCode() == REINIT_CODE) {
				// Only InitScreen and StandardActivity contexts handle a reinit. For any other
				// context, reinited stays false and finish runs as usual.
				if(context instanceof InitScreen) {
					((InitScreen) context).reloadError();
					
					reinited = true;
				} else if(context instanceof StandardActivity) {
					((StandardActivity) context).runReinit(this);
					
					if(loadable instanceof StandardRequestObject)
						((StandardRequestObject)loadable).resetTime();
					
					reinited = true;
				}
			}
		}
		return reinited;
	}
	
	@Override
	public void reinitReload() {
		// Counts reloads so callers can tell the attempts apart. Each reload starts over from
		// SFHttpManager.
		reinitNumber++;
		start();
	}
	
	protected void setStrictHttpsRequest(boolean value) {
		strictHttpsRequest = value;
	}
	
	@Override
	public int getReinitNumber() {
		return reinitNumber;
	}
	
	public void cancelRequest() {
		// Only stops finish from running. The request itself still completes.
		isValid = false;
	}
	
	public void done() {
		if(isValid)
			finish();
	}
	
	public JSONSerializable getResponseObject() {
		return responseObject;
	}
	
	protected abstract void finish();
	
	private BaseRequest getRequest() {
		GBApplication application = GBApplication.getInstance();
		BaseRequest request = new BaseRequest();
		request.setDeviceId(application.getGlobalVars().getDeviceID(context));
		request.setGasNetworkId(application.getAppSettings().getNetworkId());
		request.setDeviceTypeId(context.getString(R.string.device_type));
		if(context instanceof LocationHolder) {
			Location loc = ((LocationHolder)context).getLocation();
			if(loc != null) {
				request.setDeviceLatitude(loc.getLatitude());
				request.setDeviceLongitude(loc.getLongitude());
			}
		}
		// Device time as milliseconds since the epoch, in string form.
		request.setDeviceTime(String.valueOf(new Date().getTime()));
		request.setOpenStoreVersion(getOpenStoreVersion());
	
		return request;
	}
	
	private OpenStoreVersion getOpenStoreVersion() {
		return new OpenStoreVersion(GBApplication.getInstance().getAppSettings().getAppVersion());
	}
	
	
	protected abstract String generateUrlString(Context context) throws UnsupportedEncodingException;
	
	private static final int REINIT_CODE = 5;
}
