/*
 * Wraps each endpoint of a remote tracking service in a static helper that starts an AsyncTask.
 * The background half fills a URL template from the shared base URL, sends it through one of two
 * private transport methods (GET or POST), and usually wraps the returned Response in a typed
 * response object. The main-thread half hands the result to a single-method callback interface
 * declared next to each helper. The two transport methods share the connectivity check, the
 * session header, the ErrorCode header lookup and the line-by-line body reading, and they report
 * no-connection and I/O failure inside the Response instead of throwing. The base URL is a static
 * mutable field that the constructor overwrites from UrlSettings, so a WebService must be
 * constructed with a Context before the helpers run if the configured address is to be used.
 */
package com.oblera.networking;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.oblera.model.DeviceSchedule;
import com.oblera.model.DeviceSetting;
import com.oblera.model.Notification;
import com.oblera.model.WhiteListDC;
import com.oblera.model.request.AddDeviceRequest;
import com.oblera.model.request.ChangePasswordRequest;
import com.oblera.model.request.ContactWhiteListRequest;
import com.oblera.model.request.CreateAccountRequest;
import com.oblera.model.request.DeviceScheduleRequest;
import com.oblera.model.request.DeviceSettingsRequest;
import com.oblera.model.request.LoginRequest;
import com.oblera.model.request.NotificationRequest;
import com.oblera.model.request.ResetPasswordRequest;
import com.oblera.model.request.UpdateUserRequest;
import com.oblera.model.response.CarrierResponse;
import com.oblera.model.response.ContactWhiteListResponse;
import com.oblera.model.response.CountriesResponse;
import com.oblera.model.response.CreateAccountResponse;
import com.oblera.model.response.CurrentLocationResponse;
import com.oblera.model.response.DeviceActionResponse;
import com.oblera.model.response.DeviceScheduleResponse;
import com.oblera.model.response.DeviceSettingsResponse;
import com.oblera.model.response.EntitiesResponse;
import com.oblera.model.response.EntityResponse;
import com.oblera.model.response.EulaResponse;
import com.oblera.model.response.LocationResponse;
import com.oblera.model.response.LocationTrackingResponse;
import com.oblera.model.response.LocationsResponse;
import com.oblera.model.response.LoginResponse;
import com.oblera.model.response.NotificationResponse;
import com.oblera.model.response.ProcessDeviceActionResponse;
import com.oblera.model.response.Response;
import com.oblera.model.response.SecurityCodeResponse;
import com.oblera.model.response.TimezonesResponse;
import com.oblera.utils.OnlineResolver;
import com.oblera.utils.UrlSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebService {

	/**
	 * Not final, because the constructor replaces it. getBaseUrl reads it when each task's
	 * doInBackground runs, not when the helper is called, so a change made in between also affects
	 * tasks already queued. Every path below starts with a slash and is appended directly, so this
	 * value must not end with one.
	 */
	public static String URL_BASE = "https://tracker-service.example/ObleRaServices";
	/**
	 * Paths appended to URL_BASE. Segments in braces are placeholders that each helper fills with
	 * String.replace, which replaces every occurrence; a placeholder that no replace call matches
	 * stays in the URL as literal text. METHOD_LAST_KNOWN_LOCATION ends in "maxpoints=" so that
	 * its value can be concatenated instead of replaced.
	 */
	public static final String METHOD_LOGIN = "/AuthService.svc/Login";
	public static final String METHOD_LOGOUT = "/AuthService.svc/Logout";
	public static final String METHOD_RESET_PASSWORD = "/AuthService.svc/ResetPassword";
	public static final String METHOD_CREATE_ACCOUNT = "/AccountService.svc/Users/User/Account";
	public static final String METHOD_VALIDATE_REGISTRATION = "/ValidationService.svc/Devices/Device/{obleRaDeviceID}/Validation/{accountPrimaryPhoneNumber}";
	public static final String METHOD_REQUEST_ENTITIES = "/EntityService.svc/Entities";
	public static final String METHOD_REQUEST_ENTITY = "/EntityService.svc/Entities/Entity/{entityId}";
	public static final String METHOD_LAST_KNOWN_LOCATION = "/EntityService.svc/Entities/Entity/{entityId}/Location?maxpoints=";
	public static final String METHOD_LOCATION_HISTORY = "/EntityService.svc/Entities/Entity/{entityId}/TrackingLocations?startDate={startDate}&endDate={endDate}";
	public static final String METHOD_CURRENT_LOCATION = "/EntityService.svc/Entities/Entity/{entityId}/RequestLocation";
	public static final String METHOD_CHECK_CURRENT_LOCATION = "/EntityService.svc/Entities/Entity/{entityId}/Location?commandId={commandId}&locationTime={lastLocationTime}";	
	public static final String METHOD_GET_EULA = "/UserService.svc/Users/User/{userId}/Eula";
	public static final String METHOD_UPADTE_USER_EULA = "/UserService.svc/Users/User/{userId}/Eula/{companyEULAId}";
	public static final String METHOD_UPDATE_USER = "/UserService.svc/Users/User/{userId}";
	public static final String METHOD_CHANGE_PASSWORD = "/UserService.svc/Users/User/{userId}/password";
	public static final String METHOD_ADD_DEVICE = "/UserService.svc/Users/User/Account";
	public static final String METHOD_COMPLETE_GUIDED_SETUP = "/UserService.svc/Users/User/{userId}/GuidedSetupComplete";
	public static final String METHOD_GET_NOTIFICATIONS = "/UserService.svc/Users/User/{userId}/Entity/{entityId}/Notifications";
	public static final String METHOD_CONTACT_WHITE_LIST = "/DeviceService.svc/Devices/Device/{deviceId}/Whitelist";
	public static final String METHOD_RESET_CONTACT_WHITE_LIST = "/DeviceService.svc/Devices/Device/{deviceId}/Whitelist/Reset";
	public static final String METHOD_DEVICE_SETTINGS = "/DeviceService.svc/Devices/Device/{deviceId}/DeviceSettings";
	public static final String METHOD_DEVICE_SCHEDULE = "/DeviceService.svc/Devices/Device/{deviceId}/Schedules";
	public static final String METHOD_RESET_DEVICE_SCHEDULE = "/DeviceService.svc/Devices/Device/{deviceId}/Schedules/Reset";
	public static final String METHOD_GET_DEVICE_ACTION = "/DeviceService.svc/Devices/Device/{deviceId}/Actions/Status";
	public static final String METHOD_PROCESS_DEVICE_ACTION = "/DeviceService.svc/Devices/Device//{deviceId}/Action/{actionType}";
	public static final String METHOD_GET_DEVICE_SCHEDULE = "/DeviceService.svc/Devices/Device/{deviceId}/Schedules/{scheduleType}";
	public static final String METHOD_GET_DEVICE_SECURITY_CODE = "/DeviceService.svc/Devices/Device/{deviceId}/SecurityCode";
	public static final String METHOD_SET_DEVICE_SECURITY_CODE = "/DeviceService.svc/Devices/Device/{deviceId}/SecurityCode/{newSecurityCode}";
	public static final String METHOD_GET_TIMEZONES = "/TimeZoneService.svc/TimeZones";
	public static final String METHOD_GET_COUNTRIES = "/TimeZoneService.svc/Countries";
	public static final String METHOD_GET_CURRENT_USER_TIMEZONE = "/TimeZoneService.svc/TimeZones/TimeZone/CurrentUser";
	public static final String METHOD_REQUEST_LOCATION_TRACKING = "/EntityService.svc/Entities/Entity/{entityId}/RequestTracking";
	public static final String METHOD_STOP_LOCATION_TRACKING = "/EntityService.svc/Entities/Entity/{entityId}/StopTracking/{sessionId}";
	public static final String METHOD_GET_CARRIERS = "/SettingsService.svc/Carriers";

	/**
	 * Name of the request header that carries the session id. Both transport methods add it only
	 * when sid is non-null, so login, password reset and registration validation, which pass null,
	 * go out without it.
	 */
	public static final String PRIRORO_SID = "omnilinksid";
	public static final String CONTENT_TYPE = "Content-Type";
	/**
	 * Used as the Content-Type on every request. POST appends a UTF-8 charset parameter to it; GET
	 * sends it bare as a request header even though no GET here carries a body.
	 */
	public static final String APPLICATION_JSON = "text/json";

	/**
	 * Every helper calls this inside doInBackground, so the URL reflects the most recent
	 * constructor call at the moment the background work starts.
	 */
	public static String getBaseUrl() {
		return URL_BASE;
	}
	
	/**
	 * Its only effect is to overwrite the static base URL for the whole process; the instance
	 * holds no state and every helper is static. Constructing one with a Context is therefore
	 * enough, and any later construction changes the address for all requests that start
	 * afterwards.
	 */
	public WebService(Context context) {
		URL_BASE = UrlSettings.getUrl(context);
	}

	/**
	 * Sends a GET with the optional session header and returns a Response holding the status line,
	 * the trimmed ErrorCode header and the body text. When OnlineResolver reports no connection it
	 * sends nothing and returns a Response with only noConnection set. Encoding, protocol and I/O
	 * exceptions are caught and stored with setException. Runtime exceptions are not caught: for
	 * example, a URL containing a raw space makes the HttpGet constructor throw
	 * IllegalArgumentException, which escapes to the calling task's outer catch, so the handler
	 * then receives null.
	 */
	private static Response executeRequestGET(String webUrl, String sid) {

		Response response = null;

		// The connectivity check runs before any client is created, so an offline call costs
		// nothing beyond this check.
		if (OnlineResolver.getInstanse().isOnline()) {
			try {
				Log.i("REQUEST URL", webUrl);

				// Created before anything that can throw IOException, so the catch blocks always
				// have an object to record the exception on.
				response = new Response();

				// A new client is created for every call; nothing is shared or pooled between
				// requests.
				HttpClient httpclient = new DefaultHttpClient();

				HttpGet request = new HttpGet(webUrl);

				request.setHeader(CONTENT_TYPE, APPLICATION_JSON);

				if (sid != null)
					request.setHeader(PRIRORO_SID, sid);

				HttpResponse httpresponse = httpclient.execute(request);
				
				response.setStatusMessage(httpresponse.getStatusLine().getReasonPhrase());
				
				response.setStatusCode(httpresponse.getStatusLine().getStatusCode());
				
				// Header names become map keys exactly as received, so the lookup below is
				// case-sensitive, and when a name repeats the last value wins.
				HashMap<String, String> headerMap = new HashMap<String, String>();
				
				Header[] headers = httpresponse.getAllHeaders();
				Header header;
				for (int i = 0; i < headers.length; i++) {
					header = headers[i];
					System.out.println("Key : " + header.getName()
							+ " ,Value : " + header.getValue());
					headerMap.put(header.getName(), header.getValue());
				}
				
				// For example, a header "ErrorCode:  42 " gives the error code "42". With no such
				// header the code is set to null explicitly, which lets a caller holding the raw
				// Response tell a server-reported error code apart from a bare HTTP status.
				String error_code = headerMap.get("ErrorCode");
				if(error_code != null) {
					response.setErrorCode(error_code.trim());
				} else {
					response.setErrorCode(null);
				}

				// The whole body is read into memory. Each line gets "\n" appended, so a body
				// "[1,2]" without a trailing newline becomes "[1,2]\n" (6 characters, the length
				// that is logged), and "\r\n" line endings come out as "\n".
				InputStream is = httpresponse.getEntity().getContent();

				// The reader uses the platform default charset, whereas POST bodies are encoded
				// explicitly as UTF-8.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				String r = sb.toString();
				Log.i("RESPONSE", "length: " + r.length());

				response.setResponse(r);

			} catch (UnsupportedEncodingException e) {
				// Status and headers are stored before the body is read, so if reading fails
				// partway the caller still receives the status code together with the recorded
				// exception; the body text then stays unset.
				e.printStackTrace();
				response.setException(e);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				response.setException(e);
			} catch (IOException e) {
				e.printStackTrace();
				response.setException(e);
			}
		} else {    //  NO INTERNET CONNECTION
			// Status code, message, body and exception are all left unset on this path, so a
			// caller has to check isNoConnection before relying on them.
			response = new Response();
			response.setNoConnection(true);
		}

		return response;
	}

	/**
	 * Follows the same contract as the GET helper but can send a string body, uses an
	 * AndroidHttpClient that the finally block closes, and catches every Exception, so any failure
	 * in the online branch is recorded in the Response instead of escaping. A null request
	 * attaches no entity at all. An empty string attaches an empty UTF-8 entity that still
	 * declares the content type; the bodiless action endpoints call it that way.
	 */
	private static Response executeRequestPOST(String url, String request, String sid) {

		Response response = null;

		if (OnlineResolver.getInstanse().isOnline()) {
			Log.i("URL", url);

			response = new Response();

			if (request != null) {
				// Request bodies can carry passwords, so only their size is logged
				Log.i("REQUEST", "length: " + request.length());
			}

			InputStream inputStream = null;
			// Created outside the try so that the finally block can close it on every path,
			// including when execute throws.
			final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
			try {
				HttpPost httpPost = new HttpPost(url);

				if (sid != null)
					httpPost.setHeader(PRIRORO_SID, sid);

				if (request != null) {
					// The body is encoded as UTF-8 and the same charset is declared in the content
					// type, so non-ASCII text in names or passwords is sent in the encoding the
					// header states.
					StringEntity se = new StringEntity(request, "UTF-8");

					se.setContentType(new BasicHeader(CONTENT_TYPE,
							APPLICATION_JSON + "; charset=UTF-8"));

					httpPost.setEntity(se);
				}

				HttpResponse httpresponse = client.execute(httpPost);

				response.setStatusMessage(httpresponse.getStatusLine()
						.getReasonPhrase());

				response.setStatusCode(httpresponse.getStatusLine().getStatusCode());
				
				// Header handling matches the GET helper: exact-name lookup, the last duplicate
				// wins, and the value is trimmed.
				HashMap<String, String> headerMap = new HashMap<String, String>();
				
				Header[] headers = httpresponse.getAllHeaders();
				Header header;
				for (int i = 0; i < headers.length; i++) {
					header = headers[i];
					System.out.println("Key : " + header.getName()
							+ " ,Value : " + header.getValue());
					headerMap.put(header.getName(), header.getValue());
				}
				
				String error_code = headerMap.get("ErrorCode");
				if(error_code != null) {
					response.setErrorCode(error_code.trim());
				} else {
					response.setErrorCode(null);
				}

				// Keeping the stream in a variable declared outside the try lets the finally block close it
				// even when reading fails partway.
				inputStream = httpresponse.getEntity().getContent();
				
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				String r = sb.toString();

				Log.i("RESPONSE", "length: " + r.length());

				response.setResponse(r);

			} catch (Exception e) {
				// This catch is broader than the GET helper's. For example, a placeholder value
				// containing a space makes the HttpPost constructor reject the URL with
				// IllegalArgumentException, and here that too is recorded on the Response, so the
				// calling task still gets a non-null result.
				e.printStackTrace();
				response.setException(e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
						// A failure while closing replaces any exception recorded earlier; body
						// text that was already stored is kept.
						e.printStackTrace();
						response.setException(e);
					}
				}
				// Each call creates its own AndroidHttpClient and closes it here, whether or not
				// the request succeeded.
				client.close();
			}
		} else {  //  NO INTERNET CONNECTION
			// Same offline result as the GET helper. The client is created only inside the online
			// branch, so this path allocates none.
			response = new Response();
			response.setNoConnection(true);
		}

		return response;
	}

	/**
	 * Posts a LoginRequest body to the login path with a null sid, so no session header is sent.
	 * The other typed helpers repeat this pattern. The reply is parsed as a JSON object, falling
	 * back to a typed object built from null. The transport Response's exception, raw text, status
	 * and noConnection flag are then copied onto the typed result. Any exception outside the parse
	 * makes the task return null. The handler runs on the main thread with that result.
	 */
	public static AsyncTask<Void, Void, LoginResponse> executeLogin(
			final String username, final String password,
			final LoginHandler handler) {
		AsyncTask<Void, Void, LoginResponse> task = new AsyncTask<Void, Void, LoginResponse>() {
			@Override
			protected LoginResponse doInBackground(Void... params) {
				LoginResponse loginResponse = null;
				try {
					LoginRequest request = new LoginRequest(username, password);

					String url = getBaseUrl() + METHOD_LOGIN;

					Response response = executeRequestPOST(url,
							request.getRequest(), null);

					// This guards the copy steps. Both transport helpers create a Response on
					// every path they return from, so a null here would come only from a change to
					// them.
					if (response != null) {
						// A body that is not a JSON object makes the JSON constructor throw; this
						// includes the absent body of an offline call or the empty text of a
						// failed one. The catch then builds LoginResponse(null) so that the
						// handler still gets an object carrying the transport details.
						try {
							loginResponse = new LoginResponse(new JSONObject(
									response.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							loginResponse = new LoginResponse(null);
						}
						// The copying happens after the parse attempt, so even a result built from
						// null carries the status, exception and noConnection flag; that is how a
						// handler can tell "offline" from "unparseable reply". The ErrorCode value
						// is not among the copied fields, so only helpers that pass the raw
						// Response expose it.
						loginResponse.setException(response.geteException());
						loginResponse.setResponse(response.getResponse());

						loginResponse.setStatusMessage(response.getStatusMessage());
						loginResponse.setStatusCode(response.getStatusCode());
						loginResponse.setNoConnection(response.isNoConnection());

					}
				} catch (Exception e) {
					// Reached for failures outside the inner parse, such as building the request
					// body or a null value passed to String.replace in other helpers. The task
					// then returns null, so every handler in this class must accept a null
					// argument.
					Log.e("Exception", e.toString());
					loginResponse = null;
				}
				return loginResponse;
			}

			@Override
			protected void onPostExecute(LoginResponse result) {
				// onPostExecute runs on the main thread, so a handler can update views directly.
				// The handler is called without a null check, so passing null fails here, after
				// the request has already been sent.
				handler.handleLoginResponse(result);
			}
		};
		// AsyncTask requires the task to be created and started on the main thread, which makes
		// the same requirement hold for every helper in this class. The started task is returned,
		// so the caller can cancel it; a cancelled task does not call onPostExecute, so the
		// handler is then not invoked.
		task.execute();
		return task;
	}

	public interface LoginHandler {
		public void handleLoginResponse(LoginResponse response);
	}
	
	/**
	 * Sends a GET to the entities path with the session header and expects a JSON array at the top
	 * level. A reply shaped as an object, such as an error document, falls back to
	 * EntitiesResponse(null) while the status is still copied, as in executeLogin.
	 */
	public static AsyncTask<Void, Void, EntitiesResponse> executeGetEntities(
			final String sid, final GetEntitiesHandler handler) {
		AsyncTask<Void, Void, EntitiesResponse> task = new AsyncTask<Void, Void, EntitiesResponse>() {
			@Override
			protected EntitiesResponse doInBackground(Void... params) {
				EntitiesResponse entitiesResponse = null;
				try {
					String url = getBaseUrl() + METHOD_REQUEST_ENTITIES;

					Response response = executeRequestGET(url, sid);

					if (response != null) {
						try {
							entitiesResponse = new EntitiesResponse(
									new JSONArray(response.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							entitiesResponse = new EntitiesResponse(null);
						}
						entitiesResponse.setException(response.geteException());
						entitiesResponse.setResponse(response.getResponse());

						entitiesResponse.setStatusMessage(response.getStatusMessage());
						entitiesResponse.setStatusCode(response.getStatusCode());
						entitiesResponse.setNoConnection(response.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					entitiesResponse = null;
				}
				return entitiesResponse;
			}

			@Override
			protected void onPostExecute(EntitiesResponse result) {
				handler.handleGetEntitiesResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface GetEntitiesHandler {
		public void handleGetEntitiesResponse(EntitiesResponse response);
	}
	
	/**
	 * Fills {entityId} and expects a single JSON object. String.replace throws on a null entityId;
	 * that exception lands in the outer catch, and the handler receives null.
	 */
	public static AsyncTask<Void, Void, EntityResponse> executeGetEntity(
			final String sid, final String entityId,
			final GetEntityHandler handler) {
		AsyncTask<Void, Void, EntityResponse> task = new AsyncTask<Void, Void, EntityResponse>() {
			@Override
			protected EntityResponse doInBackground(Void... params) {
				EntityResponse entityResponse = null;
				try {
					String url = getBaseUrl() + METHOD_REQUEST_ENTITY;
					url = url.replace("{entityId}", entityId);

					Response response = executeRequestGET(url, sid);

					if (response != null) {
						try {
							entityResponse = new EntityResponse(
									new JSONObject(response.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							entityResponse = new EntityResponse(null);
						}
						entityResponse.setException(response.geteException());
						entityResponse.setResponse(response.getResponse());

						entityResponse.setStatusMessage(response.getStatusMessage());
						entityResponse.setStatusCode(response.getStatusCode());
						entityResponse.setNoConnection(response.isNoConnection());

					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					entityResponse = null;
				}
				return entityResponse;
			}

			@Override
			protected void onPostExecute(EntityResponse result) {
				handler.handleGetEntityResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface GetEntityHandler {
		public void handleGetEntityResponse(EntityResponse response);
	}

	/**
	 * maxpoints is concatenated after the trailing "maxpoints=", so "5" produces
	 * "...Location?maxpoints=5" and a null value produces the text "maxpoints=null". Neither
	 * entityId nor maxpoints is URL-encoded. The reply is parsed as a JSON array.
	 */
	public static AsyncTask<Void, Void, LocationsResponse> executeGetLastKnownLocation(
			final String sid, final String entityId, final String maxpoints,
			final GetLastKnownLocationHandler handler) {
		AsyncTask<Void, Void, LocationsResponse> task = new AsyncTask<Void, Void, LocationsResponse>() {
			@Override
			protected LocationsResponse doInBackground(Void... params) {
				LocationsResponse locationsResponse = null;
				try {
					String url = getBaseUrl() + METHOD_LAST_KNOWN_LOCATION;
					url = url.replace("{entityId}", entityId);
					url = url + maxpoints;

					Response response = executeRequestGET(url, sid);

					if (response != null) {
						try {
							locationsResponse = new LocationsResponse(new JSONArray(response.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							locationsResponse = new LocationsResponse(null);
						}
						locationsResponse.setException(response.geteException());
						locationsResponse.setResponse(response.getResponse());
	
						locationsResponse.setStatusMessage(response.getStatusMessage());
						locationsResponse.setStatusCode(response.getStatusCode());
						locationsResponse.setNoConnection(response.isNoConnection());
	
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					locationsResponse = null;
				}
				return locationsResponse;
			}

			@Override
			protected void onPostExecute(LocationsResponse result) {
				handler.handleLastKnownLocationsResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface GetLastKnownLocationHandler {
		public void handleLastKnownLocationsResponse(
				LocationsResponse response);
	}
	
	/**
	 * Builds the tracking-locations query from entityId and the two date strings and expects a
	 * JSON array back. Parsing and copying follow executeLogin.
	 */
	public static AsyncTask<Void, Void, LocationsResponse> executeLocationHistory(
			final String sid, final String entityId, 
			final int maxPoint, final String startDate, final String endDate, 
			final boolean groupPoints, final GetLocationHistoryHandler handler) {
		AsyncTask<Void, Void, LocationsResponse> task = new AsyncTask<Void, Void, LocationsResponse>() {
			@Override
			protected LocationsResponse doInBackground(Void... params) {
				LocationsResponse locationHistoryResponse = null;
				try {
					// Spaces are escaped by hand because the GET helper's HttpGet rejects a URL
					// containing a raw space, which would make this task deliver null. "10:30 AM"
					// becomes "10:30%20AM". Other characters pass through unchanged, unlike
					// executeCheckCurrentLocation, which fully URL-encodes its time value.
					String reqStartDate = startDate.replaceAll(" ", "%20");
					String reqEndDate = endDate.replaceAll(" ", "%20");
					
					String groupPointsVal = groupPoints ? "1" : "0";  
					
					String url = getBaseUrl() + METHOD_LOCATION_HISTORY;
					url = url.replace("{entityId}", entityId);
					url = url.replace("StartDate", startDate);
					url = url.replace("EndDate", endDate);
					url = url.replace("{maxpoint}", Integer.toString(maxPoint));
					url = url.replace("{groupPoints}", groupPointsVal);
					// The escaped values are the ones substituted for the {startDate} and
					// {endDate} placeholders of METHOD_LOCATION_HISTORY.
					url = url.replace("{startDate}", reqStartDate);
					url = url.replace("{endDate}", reqEndDate);

					Response response = executeRequestGET(url, sid);

					if (response != null) {
						try {
							locationHistoryResponse = new LocationsResponse(new JSONArray(response.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							locationHistoryResponse = new LocationsResponse(null);
						}
						locationHistoryResponse.setException(response.geteException());
						locationHistoryResponse.setResponse(response.getResponse());

						locationHistoryResponse.setStatusMessage(response.getStatusMessage());
						locationHistoryResponse.setStatusCode(response.getStatusCode());
						locationHistoryResponse.setNoConnection(response.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					locationHistoryResponse = null;
				}
				return locationHistoryResponse;
			}

			@Override
			protected void onPostExecute(LocationsResponse result) {
				handler.handleLocationHistoryResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface GetLocationHistoryHandler {
		public void handleLocationHistoryResponse(LocationsResponse response);
	}
	
	/**
	 * Sends a GET to the RequestLocation path for one entity and parses the reply as a JSON object
	 * into CurrentLocationResponse. The fallback and copy steps are the same as in executeLogin.
	 */
	public static AsyncTask<Void, Void, CurrentLocationResponse> executeCurrentLocation(
			final String sid, final String entityId, 
			final CurrentLocationHandler handler) {
		AsyncTask<Void, Void, CurrentLocationResponse> task = new AsyncTask<Void, Void, CurrentLocationResponse>() {
			
			@Override
			protected CurrentLocationResponse doInBackground(Void... params) {
				CurrentLocationResponse locationResponse = null;
				try {
					String url = getBaseUrl() + METHOD_CURRENT_LOCATION;
					url = url.replace("{entityId}", entityId);

					Response response = executeRequestGET(url, sid);

					if (response != null) {
						try {
						locationResponse = new CurrentLocationResponse(new JSONObject(
								response.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							locationResponse = new CurrentLocationResponse(null);
						}
						locationResponse.setException(response.geteException());
						locationResponse.setResponse(response.getResponse());
	
						locationResponse.setStatusMessage(response.getStatusMessage());
						locationResponse.setStatusCode(response.getStatusCode());
						locationResponse.setNoConnection(response.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					locationResponse = null;
				}
				return locationResponse;
			}

			@Override
			protected void onPostExecute(CurrentLocationResponse result) {
				handler.handleCurrentLocationResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface CurrentLocationHandler {
		public void handleCurrentLocationResponse(CurrentLocationResponse response);
	}	

	public interface LocationHandler {
		public void handleLocationResponse(LocationResponse response);
	}
	
	/**
	 * Polls the Location path with a command id and a last location time, and parses the reply as
	 * a JSON array of locations, unlike executeCurrentLocation, which expects an object. entityId
	 * and commandId are inserted unencoded.
	 */
	public static AsyncTask<Void, Void, LocationsResponse> executeCheckCurrentLocation(
			final String sid, final String entityId, final String commandId, final String lastLocationTime,
			final CheckCurrentLocationHandler handler) {
		AsyncTask<Void, Void, LocationsResponse> task = new AsyncTask<Void, Void, LocationsResponse>() {
			
			@Override
			protected LocationsResponse doInBackground(Void... params) {
				LocationsResponse locationResponse = null;
				try {
					String url = getBaseUrl() + METHOD_CHECK_CURRENT_LOCATION;
					url = url.replace("{entityId}", entityId);
					url = url.replace("{commandId}", commandId);
					// URLEncoder applies form encoding, so "10:30 AM" becomes "10%3A30+AM". The
					// charset name given is valid, so the encoding step is not what throws here; a
					// null lastLocationTime, however, throws and sends the handler null.
					url = url.replace("{lastLocationTime}", URLEncoder.encode(lastLocationTime, "utf-8"));

					Response response = executeRequestGET(url, sid);

					if (response != null) {
						try {
							locationResponse = new LocationsResponse(new JSONArray(response.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							locationResponse = new LocationsResponse(null);
						}
						locationResponse.setException(response.geteException());
						locationResponse.setResponse(response.getResponse());
	
						locationResponse.setStatusMessage(response.getStatusMessage());
						locationResponse.setStatusCode(response.getStatusCode());
						locationResponse.setNoConnection(response.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					locationResponse = null;
				}
				return locationResponse;
			}

			@Override
			protected void onPostExecute(LocationsResponse result) {
				handler.handleCheckCurrentLocationResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface CheckCurrentLocationHandler {
		public void handleCheckCurrentLocationResponse(LocationsResponse response);
	}
	
	/**
	 * POSTs a CreateAccountRequest built from username, password, deviceId and cellphone, and
	 * sends the session header only if sid is non-null. The reply is parsed as a JSON object into
	 * CreateAccountResponse.
	 */
	public static AsyncTask<Void, Void, CreateAccountResponse> executeCreateAccount(
			final String username, final String password,
			final String deviceId, final String cellphone, final String sid,
			final CreateAccountHandler handler) {
		AsyncTask<Void, Void, CreateAccountResponse> task = new AsyncTask<Void, Void, CreateAccountResponse>() {
			@Override
			protected CreateAccountResponse doInBackground(Void... params) {
				CreateAccountResponse createAccountResponse = null;
				try {
					CreateAccountRequest request = new CreateAccountRequest(
							username, password, deviceId, cellphone);

					String url = getBaseUrl() + METHOD_CREATE_ACCOUNT;

					Response response = executeRequestPOST(url,
							request.getRequest(), sid);

					if (response != null) {
						try {
							createAccountResponse = new CreateAccountResponse(new JSONObject(response.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							createAccountResponse = new CreateAccountResponse(null);
						}
						createAccountResponse.setException(response.geteException());
						createAccountResponse.setResponse(response.getResponse());
											
						createAccountResponse.setStatusMessage(response.getStatusMessage());
						createAccountResponse.setStatusCode(response.getStatusCode());
						createAccountResponse.setNoConnection(response.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					createAccountResponse = null;
				}
				return createAccountResponse;
			}

			@Override
			protected void onPostExecute(CreateAccountResponse result) {
				handler.handleCreateAccoountResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface CreateAccountHandler {
		public void handleCreateAccoountResponse(CreateAccountResponse response);
	}
	
	/**
	 * POSTs an AddDeviceRequest to the user service's account path and reuses
	 * CreateAccountResponse for the reply. The request constructor takes loginId first and
	 * deviceId second, the reverse of this method's parameter order.
	 */
	public static AsyncTask<Void, Void, CreateAccountResponse> executeAddDevice(
			final String deviceId, final String loginId, final String sid, final AddDeviceHandler handler) {
		AsyncTask<Void, Void, CreateAccountResponse> task = new AsyncTask<Void, Void, CreateAccountResponse>() {
			@Override
			protected CreateAccountResponse doInBackground(Void... params) {
				CreateAccountResponse response = null;
				try {
					// The argument order here follows AddDeviceRequest's constructor, not the
					// order in which this method receives the values.
					AddDeviceRequest request = new AddDeviceRequest(loginId, deviceId);

					String url = getBaseUrl() + METHOD_ADD_DEVICE;

					Response urlResponse = executeRequestPOST(url, request.getRequest(), sid);

					if (urlResponse != null) {
						try {
							response = new CreateAccountResponse(new JSONObject(urlResponse.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							response = new CreateAccountResponse(null);
						}
						response.setException(urlResponse.geteException());
						response.setResponse(urlResponse.getResponse());
						
						response.setStatusMessage(urlResponse.getStatusMessage());
						response.setStatusCode(urlResponse.getStatusCode());
						response.setNoConnection(urlResponse.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(CreateAccountResponse result) {
				handler.handleAddDeviceResponse(result);
			}
		};
		task.execute();
		return task;
	}
	
	public interface AddDeviceHandler {
		public void handleAddDeviceResponse(CreateAccountResponse response);
	}
	
	/**
	 * Fills {userId}, sends a GET with the session header, and parses the reply as a JSON object
	 * into EulaResponse.
	 */
	public static AsyncTask<Void, Void, EulaResponse> executeGetEula(
			final String userId, final String sid, final GetEulaHandler handler) {
		AsyncTask<Void, Void, EulaResponse> task = new AsyncTask<Void, Void, EulaResponse>() {
			
			@Override
			protected EulaResponse doInBackground(Void... params) {
				EulaResponse response = null;
				try {
					String url = getBaseUrl() + METHOD_GET_EULA;
					url = url.replace("{userId}", userId);

					Response urlResponse = executeRequestGET(url, sid);

					if (urlResponse != null) {
						try {
							response = new EulaResponse(new JSONObject(urlResponse.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							response = new EulaResponse(null);
						}
						response.setException(urlResponse.geteException());
						response.setResponse(urlResponse.getResponse());
						
						response.setStatusMessage(urlResponse.getStatusMessage());
						response.setStatusCode(urlResponse.getStatusCode());
						response.setNoConnection(urlResponse.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(EulaResponse result) {
				handler.handleGetEulaResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface GetEulaHandler {
		public void handleGetEulaResponse(EulaResponse response);
	}
	
	/**
	 * POSTs the whitelist serialized by ContactWhiteListRequest to the same path that
	 * executeGetWhiteList reads with GET; only the HTTP method separates replacing the list from
	 * fetching it. The reply is parsed as a JSON array.
	 */
	public static AsyncTask<Void, Void, ContactWhiteListResponse> executeSetWhiteList(
			final ArrayList<WhiteListDC> whiteList, final String deviceId,
			final String sid, final ContactWhiteListHandler handler) {
		
		AsyncTask<Void, Void, ContactWhiteListResponse> task = new AsyncTask<Void, Void, ContactWhiteListResponse>() {
			
			@Override
			protected ContactWhiteListResponse doInBackground(Void... params) {
				ContactWhiteListResponse whiteListResponse = null;
				try {
					ContactWhiteListRequest request = new ContactWhiteListRequest(whiteList);

					String url = getBaseUrl() + METHOD_CONTACT_WHITE_LIST;
					url = url.replace("{deviceId}", deviceId);

					Response urlResponse = executeRequestPOST(url, request.getRequest(), sid);

					if (urlResponse != null) {
						try {
							whiteListResponse = new ContactWhiteListResponse(new JSONArray(urlResponse.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							whiteListResponse = new ContactWhiteListResponse(null);
						}
						whiteListResponse.setException(urlResponse.geteException());
						whiteListResponse.setResponse(urlResponse.getResponse());
												
						whiteListResponse.setStatusMessage(urlResponse.getStatusMessage());
						whiteListResponse.setStatusCode(urlResponse.getStatusCode());
						whiteListResponse.setNoConnection(urlResponse.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					whiteListResponse = null;
				}
				return whiteListResponse;
			}

			@Override
			protected void onPostExecute(ContactWhiteListResponse result) {
				handler.handleContactWhiteListResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface ContactWhiteListHandler {
		public void handleContactWhiteListResponse(ContactWhiteListResponse response);
	}
	
	/**
	 * Reads the device whitelist with a GET on the path that executeSetWhiteList posts to, and
	 * parses the reply as a JSON array.
	 */
	public static AsyncTask<Void, Void, ContactWhiteListResponse> executeGetWhiteList(final String deviceId, 
			final String sid, final GetContactWhiteListHandler handler) {
		
		AsyncTask<Void, Void, ContactWhiteListResponse> task = new AsyncTask<Void, Void, ContactWhiteListResponse>() {
			
			@Override
			protected ContactWhiteListResponse doInBackground(Void... params) {
				ContactWhiteListResponse whiteListResponse = null;
				try {

					String url = getBaseUrl() + METHOD_CONTACT_WHITE_LIST;
					url = url.replace("{deviceId}", deviceId);

					Response urlResponse = executeRequestGET(url, sid);

					if (urlResponse != null) {
						try {
							whiteListResponse = new ContactWhiteListResponse(new JSONArray(urlResponse.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							whiteListResponse = new ContactWhiteListResponse(null);
						}
						whiteListResponse.setException(urlResponse.geteException());
						whiteListResponse.setResponse(urlResponse.getResponse());	

						whiteListResponse.setStatusMessage(urlResponse.getStatusMessage());
						whiteListResponse.setStatusCode(urlResponse.getStatusCode());
						whiteListResponse.setNoConnection(urlResponse.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					whiteListResponse = null;
				}
				return whiteListResponse;
			}

			@Override
			protected void onPostExecute(ContactWhiteListResponse result) {
				handler.handleGetContactWhiteListResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface GetContactWhiteListHandler {
		public void handleGetContactWhiteListResponse(ContactWhiteListResponse response);
	}	
	
	/**
	 * POSTs the settings list, serialized by DeviceSettingsRequest, to the device settings path.
	 * executeGetDeviceSettings reads the same path with GET. The reply is parsed as a JSON array.
	 */
	public static AsyncTask<Void, Void, DeviceSettingsResponse> executeSetDeviceSettings(
			final ArrayList<DeviceSetting> deviceSettings, final String deviceId,
			final String sid, final SetDeviceSettingsHandler handler) {
		
		AsyncTask<Void, Void, DeviceSettingsResponse> task = new AsyncTask<Void, Void, DeviceSettingsResponse>() {
		
			@Override
			protected DeviceSettingsResponse doInBackground(Void... params) {
				DeviceSettingsResponse response = null;
				try {
					DeviceSettingsRequest request = new DeviceSettingsRequest(deviceSettings);

					String url = getBaseUrl() + METHOD_DEVICE_SETTINGS;
					url = url.replace("{deviceId}", deviceId);

					Response urlResponse = executeRequestPOST(url, request.getRequest(), sid);

					if (urlResponse != null) {
						try {
							response = new DeviceSettingsResponse(new JSONArray(urlResponse.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							response = new DeviceSettingsResponse(null);
						}
						response.setException(urlResponse.geteException());
						response.setResponse(urlResponse.getResponse());
						
						response.setStatusMessage(urlResponse.getStatusMessage());
						response.setStatusCode(urlResponse.getStatusCode());
						response.setNoConnection(urlResponse.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(DeviceSettingsResponse result) {
				handler.handleSetDeviceSettingsResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface SetDeviceSettingsHandler {
		public void handleSetDeviceSettingsResponse(DeviceSettingsResponse response);
	}
	
	/**
	 * The GET counterpart of executeSetDeviceSettings; it parses the reply as a JSON array into
	 * DeviceSettingsResponse.
	 */
	public static AsyncTask<Void, Void, DeviceSettingsResponse> executeGetDeviceSettings(final String deviceId,	final String sid, 
			final DeviceSettingsHandler handler) {
		
		AsyncTask<Void, Void, DeviceSettingsResponse> task = new AsyncTask<Void, Void, DeviceSettingsResponse>() {
		
			@Override
			protected DeviceSettingsResponse doInBackground(Void... params) {
				DeviceSettingsResponse response = null;
				try {

					String url = getBaseUrl() + METHOD_DEVICE_SETTINGS;
					url = url.replace("{deviceId}", deviceId);

					Response urlResponse = executeRequestGET(url, sid);

					if (urlResponse != null) {
						try {
							response = new DeviceSettingsResponse(new JSONArray(urlResponse.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							response = new DeviceSettingsResponse(null);
						}
						response.setException(urlResponse.geteException());
						response.setResponse(urlResponse.getResponse());
					
						response.setStatusMessage(urlResponse.getStatusMessage());
						response.setStatusCode(urlResponse.getStatusCode());
						response.setNoConnection(urlResponse.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(DeviceSettingsResponse result) {
				handler.handleDeviceSettingsResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface DeviceSettingsHandler {
		public void handleDeviceSettingsResponse(DeviceSettingsResponse response);
	}
	
	/**
	 * POSTs the schedule list to the schedules path, then parses the reply as a JSON array into
	 * DeviceScheduleResponse.
	 */
	public static AsyncTask<Void, Void, DeviceScheduleResponse> executeSetDeviceSchedule(
			final ArrayList<DeviceSchedule> deviceSchedule, final String deviceId, final String sid,
			final DeviceScheduleHandler handler) {
		
		AsyncTask<Void, Void, DeviceScheduleResponse> task = new AsyncTask<Void, Void, DeviceScheduleResponse>() {
			
			@Override
			protected DeviceScheduleResponse doInBackground(Void... params) {
				DeviceScheduleResponse response = null;
				try {
					
					DeviceScheduleRequest request = new DeviceScheduleRequest(deviceSchedule);

					String url = getBaseUrl() + METHOD_DEVICE_SCHEDULE;
					url = url.replace("{deviceId}", deviceId);

					// The body comes from getScheduleRequest rather than getRequest, which is what
					// the other request classes here supply; executeResetSchedule uses the same
					// accessor.
					Response urlResponse = executeRequestPOST(url, request.getScheduleRequest(), sid);

					if (urlResponse != null) {
						try {
							response = new DeviceScheduleResponse(new JSONArray(urlResponse.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							response = new DeviceScheduleResponse(null);
						}
						response.setException(urlResponse.geteException());
						response.setResponse(urlResponse.getResponse());
						
						response.setStatusMessage(urlResponse.getStatusMessage());
						response.setStatusCode(urlResponse.getStatusCode());
						response.setNoConnection(urlResponse.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(DeviceScheduleResponse result) {
				handler.handleDeviceScheduleResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface DeviceScheduleHandler {
		public void handleDeviceScheduleResponse(DeviceScheduleResponse response);
	}
	
	/**
	 * Reads one schedule type for a device and parses the reply as a JSON array.
	 */
	public static AsyncTask<Void, Void, DeviceScheduleResponse> executeGetDeviceSchedule(final String deviceId, final String scheduleTypeId,
			final String sid, final GetDeviceScheduleHandler handler) {
		AsyncTask<Void, Void, DeviceScheduleResponse> task = new AsyncTask<Void, Void, DeviceScheduleResponse>() {
			
			@Override
			protected DeviceScheduleResponse doInBackground(Void... params) {
				DeviceScheduleResponse response = null;
				try {
				
					String url = getBaseUrl() + METHOD_GET_DEVICE_SCHEDULE;
					// {scheduleType} is replaced first, then {deviceId}. Both values are placed
					// into the path unencoded, and a null for either one throws into the outer
					// catch.
					url = url.replace("{scheduleType}", scheduleTypeId).replace("{deviceId}", deviceId);

					Response urlResponse = executeRequestGET(url, sid);

					if (urlResponse != null) {
						try {
							response = new DeviceScheduleResponse(new JSONArray(urlResponse.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							response = new DeviceScheduleResponse(null);
						}
						response.setException(urlResponse.geteException());
						response.setResponse(urlResponse.getResponse());
						
						response.setStatusMessage(urlResponse.getStatusMessage());
						response.setStatusCode(urlResponse.getStatusCode());
						response.setNoConnection(urlResponse.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(DeviceScheduleResponse result) {
				handler.handleGetDeviceScheduleResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface GetDeviceScheduleHandler {
		public void handleGetDeviceScheduleResponse(DeviceScheduleResponse response);
	}	

	/**
	 * Checks a device id against a phone number. Both go into the path unencoded, no session
	 * header is sent, and the body is an empty string, so an empty entity is posted. The handler
	 * gets the transport Response itself, unparsed, including its error code and noConnection
	 * flag.
	 */
	public static AsyncTask<Void, Void, Response> executeValidateRegistration(
			final String obleRaDeviceID, final String accountPrimaryPhoneNumber,
			final ValidateRegistrationHandler handler) {
		
		AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
			
			@Override
			protected Response doInBackground(Void... params) {
				Response response = null;
				try {
				
					String url = getBaseUrl() + METHOD_VALIDATE_REGISTRATION;
					url = url.replace("{obleRaDeviceID}", obleRaDeviceID);
					url = url.replace("{accountPrimaryPhoneNumber}", accountPrimaryPhoneNumber);

					response = executeRequestPOST(url, "", null);
					
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(Response result) {
				handler.handleValidateRegistrationResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface ValidateRegistrationHandler {
		public void handleValidateRegistrationResponse(Response response);
	}		
	
	/**
	 * Triggers a device action by POSTing an empty body to a path built from deviceId and
	 * actionTypeId. The reply is parsed as a JSON object. Here sid is the last parameter, after
	 * the handler, unlike most helpers in this class.
	 */
	public static AsyncTask<Void, Void, ProcessDeviceActionResponse> executeProcessDeviceAction(
			final String deviceId, final String actionTypeId,
			final ProcessDeviceActionHandler handler, String sid) {
		AsyncTask<Void, Void, ProcessDeviceActionResponse> task = new AsyncTask<Void, Void, ProcessDeviceActionResponse>() {
			
			@Override
			protected ProcessDeviceActionResponse doInBackground(Void... params) {
				ProcessDeviceActionResponse response = null;
				try {
				
					String url = getBaseUrl() + METHOD_PROCESS_DEVICE_ACTION;
					url = url.replace("{deviceId}", deviceId).replace("{actionType}",
							actionTypeId);

					Response urlResponse = executeRequestPOST(url, "", sid);

					if (urlResponse != null) {
						try {
							response = new ProcessDeviceActionResponse(new JSONObject(urlResponse.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							response = new ProcessDeviceActionResponse(null);
						}
						response.setException(urlResponse.geteException());
						response.setResponse(urlResponse.getResponse());
					
						response.setStatusMessage(urlResponse.getStatusMessage());
						response.setStatusCode(urlResponse.getStatusCode());
						response.setNoConnection(urlResponse.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(ProcessDeviceActionResponse result) {
				handler.handleProcessDeviceActionResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface ProcessDeviceActionHandler {
		public void handleProcessDeviceActionResponse(ProcessDeviceActionResponse response);
	}
	
	/**
	 * POSTs a whitelist to the whitelist Reset path and parses the reply as a JSON array. As in
	 * executeProcessDeviceAction, sid comes after the handler.
	 */
	public static AsyncTask<Void, Void, ContactWhiteListResponse> executeResetContactWhiteList(
			final ArrayList<WhiteListDC> whiteList, final String deviceId,
			final ResetWhiteListHandler handler, String sid) {
		
		AsyncTask<Void, Void, ContactWhiteListResponse> task = new AsyncTask<Void, Void, ContactWhiteListResponse>() {
			
			@Override
			protected ContactWhiteListResponse doInBackground(Void... params) {
				ContactWhiteListResponse response = null;
				try {
					ContactWhiteListRequest request = new ContactWhiteListRequest(whiteList);

					String url = getBaseUrl() + METHOD_RESET_CONTACT_WHITE_LIST;
					url = url.replace("{deviceId}", deviceId);

					Response urlResponse = executeRequestPOST(url,request.getRequest(), sid);

					if (urlResponse != null) {
						try {
							response = new ContactWhiteListResponse(
									new JSONArray(urlResponse.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							response = new ContactWhiteListResponse(null);
						}
						response.setException(urlResponse.geteException());
						response.setResponse(urlResponse.getResponse());
						
						response.setStatusMessage(urlResponse.getStatusMessage());
						response.setStatusCode(urlResponse.getStatusCode());
						response.setNoConnection(urlResponse.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(ContactWhiteListResponse result) {
				handler.handleResetWhiteListResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface ResetWhiteListHandler {
		public void handleResetWhiteListResponse(ContactWhiteListResponse response);
	}	

	/**
	 * POSTs a schedule list to the schedules Reset path and delivers a DeviceScheduleResponse
	 * through the base Response type, so the handler sees a plain Response. The parameter order is
	 * deviceId, handler, sid, then the list.
	 */
	public static AsyncTask<Void, Void, Response> executeResetSchedule(
			final String deviceId, final ResetScheduleHandler handler,
			String sid, final ArrayList<DeviceSchedule> schedule) {
		
		AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
			
			@Override
			protected Response doInBackground(Void... params) {
				DeviceScheduleResponse response = null;
				try {
					DeviceScheduleRequest request = new DeviceScheduleRequest(schedule);

					String url = getBaseUrl() + METHOD_RESET_DEVICE_SCHEDULE;
					url = url.replace("{deviceId}", deviceId);

					Response urlResponse = executeRequestPOST(url, request.getScheduleRequest(), sid);

					if (urlResponse != null) {
						try {
							// The typed result starts from an empty array. The raw server
							// text is kept through setResponse.
							response = new DeviceScheduleResponse(
									new JSONArray());
						} catch (Exception e) {
							e.printStackTrace();
							response = new DeviceScheduleResponse(null);
						}
						response.setException(urlResponse.geteException());
						response.setResponse(urlResponse.getResponse());
										
						response.setStatusMessage(urlResponse.getStatusMessage());
						response.setStatusCode(urlResponse.getStatusCode());
						response.setNoConnection(urlResponse.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(Response result) {
				handler.handleResetScheduleResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface ResetScheduleHandler {
		public void handleResetScheduleResponse(Response response);
	}	
	
	/**
	 * Reads the action status list for a device with a GET and parses the reply as a JSON array
	 * into DeviceActionResponse.
	 */
	public static AsyncTask<Void, Void, DeviceActionResponse> executeGetDeviceAction(
			final String deviceId, final String sid, final GetDeviceActionHandler handler) {
		AsyncTask<Void, Void, DeviceActionResponse> task = new AsyncTask<Void, Void, DeviceActionResponse>() {
				
			@Override
			protected DeviceActionResponse doInBackground(Void... params) {
				DeviceActionResponse response = null;
				try {
					
					String url = getBaseUrl() + METHOD_GET_DEVICE_ACTION;
					url = url.replace("{deviceId}", deviceId);

					Response urlResponse = executeRequestGET(url, sid);

					if (urlResponse != null) {
						try {
							response = new DeviceActionResponse(new JSONArray(urlResponse.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							response = new DeviceActionResponse(null);
						}
						response.setException(urlResponse.geteException());
						response.setResponse(urlResponse.getResponse());
						
						response.setStatusMessage(urlResponse.getStatusMessage());
						response.setStatusCode(urlResponse.getStatusCode());
						response.setNoConnection(urlResponse.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(DeviceActionResponse result) {
				handler.handleGetDeviceActionResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface GetDeviceActionHandler {
		public void handleGetDeviceActionResponse(DeviceActionResponse response);
	}	
	
	/**
	 * Records a user's acceptance of a EULA. Both ids go into the path, the body is empty, and the
	 * handler receives the raw transport Response with no parsing.
	 */
	public static AsyncTask<Void, Void, Response> executeUpdateEula(
			final String userId, final String companyEulaId, final String sid,
			final UpdateUserEulaHandler handler) {
		AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
			
			@Override
			protected Response doInBackground(Void... params) {
				Response response = null;
				try {
					
					String url = getBaseUrl() + METHOD_UPADTE_USER_EULA;
					url = url.replace("{userId}", userId).replace(
							"{companyEULAId}", companyEulaId);

					response = executeRequestPOST(url, "", sid);
						
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(Response result) {
				handler.handleUpdateUserEulaResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface UpdateUserEulaHandler {
		public void handleUpdateUserEulaResponse(Response response);
	}	
	
	/**
	 * The new code travels in the URL path, not in a body, and is inserted unencoded, so it must
	 * not contain characters that carry meaning in a path, such as '/' or a space. The handler
	 * receives the raw transport Response.
	 */
	public static AsyncTask<Void, Void, Response> executeSetDeviceSecurityCode(
			final String deviceId, final String newSecurityCode,
			final String sid, final SetDeviceSecurityCodeHandler handler) {
		AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
			
			@Override
			protected Response doInBackground(Void... params) {
				Response response = null;
				try {
					
					String url = getBaseUrl() + METHOD_SET_DEVICE_SECURITY_CODE;
					url = url.replace("{deviceId}", deviceId).replace("{newSecurityCode}",
							newSecurityCode);

					response = executeRequestPOST(url, "", sid);
				
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(Response result) {
				handler.handleSetDeviceSecurityCodeResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface SetDeviceSecurityCodeHandler {
		public void handleSetDeviceSecurityCodeResponse(Response response);
	}	
	
	/**
	 * Fetches the full timezone list with a GET and parses it as a JSON array into
	 * TimezonesResponse.
	 */
	public static AsyncTask<Void, Void, TimezonesResponse> executeGetTimezones(
			final String sid, final GetTimezonesHandler handler) {
		
		AsyncTask<Void, Void, TimezonesResponse> task = new AsyncTask<Void, Void, TimezonesResponse>() {
			
			@Override
			protected TimezonesResponse doInBackground(Void... params) {
				TimezonesResponse timezonesResponse = null;
				try {
				
					String url = getBaseUrl() + METHOD_GET_TIMEZONES;

					Response response = executeRequestGET(url, sid);

					if (response != null) {
						try {
							timezonesResponse = new TimezonesResponse(
									new JSONArray(response.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							timezonesResponse = new TimezonesResponse(null);
						}
						timezonesResponse.setException(response.geteException());
						timezonesResponse.setResponse(response.getResponse());
						
						timezonesResponse.setStatusMessage(response.getStatusMessage());
						timezonesResponse.setStatusCode(response.getStatusCode());
						timezonesResponse.setNoConnection(response.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					timezonesResponse = null;
				}
				return timezonesResponse;
			}

			@Override
			protected void onPostExecute(TimezonesResponse result) {
				handler.handleGetTimezonesResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface GetTimezonesHandler {
		public void handleGetTimezonesResponse(TimezonesResponse response);
	}	
	
	/**
	 * The path contains no user id; the only caller-specific input sent is the session header. The
	 * reply is parsed as a JSON array into the same TimezonesResponse type that
	 * executeGetTimezones uses.
	 */
	public static AsyncTask<Void, Void, TimezonesResponse> executeGetCurrentUserTimezone(
			final String sid, final GetCurrentUserTimezoneHandler handler) {
		
		AsyncTask<Void, Void, TimezonesResponse> task = new AsyncTask<Void, Void, TimezonesResponse>() {
			
			@Override
			protected TimezonesResponse doInBackground(Void... params) {
				TimezonesResponse currentUserTimezoneResponse = null;
				try {
					String url = getBaseUrl() + METHOD_GET_CURRENT_USER_TIMEZONE;

					Response response = executeRequestGET(url, sid);

					if (response != null) {
						try {
							currentUserTimezoneResponse = new TimezonesResponse(
									new JSONArray(response.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							currentUserTimezoneResponse = new TimezonesResponse(null);
						}
						currentUserTimezoneResponse.setException(response.geteException());
						currentUserTimezoneResponse.setResponse(response.getResponse());
						
						currentUserTimezoneResponse.setStatusMessage(response.getStatusMessage());
						currentUserTimezoneResponse.setStatusCode(response.getStatusCode());
						currentUserTimezoneResponse.setNoConnection(response.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					currentUserTimezoneResponse = null;
				}
				return currentUserTimezoneResponse;
			}

			@Override
			protected void onPostExecute(TimezonesResponse result) {
				handler.handleGetCurrentUserTimezoneResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface GetCurrentUserTimezoneHandler {
		public void handleGetCurrentUserTimezoneResponse(TimezonesResponse response);
	}	
	
	/**
	 * Fetches the country list with a GET and parses it as a JSON array into CountriesResponse.
	 */
	public static AsyncTask<Void, Void, CountriesResponse> executeGetCountries(
			final String sid, final GetCountriesHandler handler) {
		
		AsyncTask<Void, Void, CountriesResponse> task = new AsyncTask<Void, Void, CountriesResponse>() {
			
			@Override
			protected CountriesResponse doInBackground(Void... params) {
				CountriesResponse countriesResponse = null;
				try {
					String url = getBaseUrl() + METHOD_GET_COUNTRIES;

					Response response = executeRequestGET(url, sid);

					if (response != null) {
						try {
							countriesResponse = new CountriesResponse(
									new JSONArray(response.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							countriesResponse = new CountriesResponse(null);
						}
						countriesResponse.setException(response.geteException());
						countriesResponse.setResponse(response.getResponse());
						
						countriesResponse.setStatusMessage(response.getStatusMessage());
						countriesResponse.setStatusCode(response.getStatusCode());
						countriesResponse.setNoConnection(response.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					countriesResponse = null;
				}
				return countriesResponse;
			}

			@Override
			protected void onPostExecute(CountriesResponse result) {
				handler.handleGetCountriesResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface GetCountriesHandler {
		public void handleGetCountriesResponse(CountriesResponse response);
	}	

	/**
	 * Starts tracking with a GET on the RequestTracking path, not a POST, and parses the reply as
	 * a JSON object into LocationTrackingResponse. executeStopLocationTracking ends a session by
	 * its sessionId.
	 */
	public static AsyncTask<Void, Void, LocationTrackingResponse> executeRequestLocationTracking(
			final String sid, final String entityId, final GetLocationTrackingHandler handler) {
		AsyncTask<Void, Void, LocationTrackingResponse> task = new AsyncTask<Void, Void, LocationTrackingResponse>() {
		
			@Override
			protected LocationTrackingResponse doInBackground(Void... params) {
				LocationTrackingResponse locationResponse = null;
				try {
				
					String url = getBaseUrl() + METHOD_REQUEST_LOCATION_TRACKING;
					url = url.replace("{entityId}", entityId);

					Response response = executeRequestGET(url, sid);

					if (response != null) {
						try {
							locationResponse = new LocationTrackingResponse(
									new JSONObject(response.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							locationResponse = new LocationTrackingResponse(null);
						}
						locationResponse.setException(response
								.geteException());
						locationResponse.setResponse(response.getResponse());
						
						locationResponse.setStatusMessage(response.getStatusMessage());
						locationResponse.setStatusCode(response.getStatusCode());
						locationResponse.setNoConnection(response.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					locationResponse = null;
				}
				return locationResponse;
			}

			@Override
			protected void onPostExecute(LocationTrackingResponse result) {
				handler.handleLocationTrackingResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface GetLocationTrackingHandler {
		public void handleLocationTrackingResponse(LocationTrackingResponse response);
	}

	/**
	 * Ends a tracking session with a POST on a path built from entityId and sessionId. The body is
	 * null, so no entity and no body content type are sent. The handler receives the raw transport
	 * Response.
	 */
	public static AsyncTask<Void, Void, Response> executeStopLocationTracking(
			final String sid, final String entityId, final String sessionId,
			final StopLocationTrackingHandler handler) {
		
		AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
			
			@Override
			protected Response doInBackground(Void... params) {
				Response response = null;
				try {
					String url = getBaseUrl() + METHOD_STOP_LOCATION_TRACKING;
					url = url.replace("{entityId}", entityId).replace(
							"{sessionId}", sessionId);

					response = executeRequestPOST(url, null, sid);					
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(Response result) {
				handler.handleStopLocationTrackingResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface StopLocationTrackingHandler {
		public void handleStopLocationTrackingResponse(Response response);
	}
	
	/**
	 * Id is used twice: inside the UpdateUserRequest body and to fill {userId} in the path.
	 * TimeZoneId is an int and is passed into the request as is. The handler receives the raw
	 * transport Response, so it can read the error code.
	 */
	public static AsyncTask<Void, Void, Response> executeUpdateUser(final String Id, final String FirstName,	final String LastName,
			final String Email, final String CellPhone, final String carrierId, final int TimeZoneId, final String sid, final UpdateUserHandler handler) {
		AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
			
			@Override
			protected Response doInBackground(Void... params) {
				Response response = null;
				try {

					UpdateUserRequest request = new UpdateUserRequest(Id,
							FirstName, LastName, Email, CellPhone, carrierId, TimeZoneId);

					String url = getBaseUrl() + METHOD_UPDATE_USER;
					url = url.replace("{userId}", Id);

					response = executeRequestPOST(url, request.getRequest(),
							sid);

				} catch (Exception e) {
					Log.e("Exception", e.toString());
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(Response result) {
				handler.handleUpdateUserResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface UpdateUserHandler {
		public void handleUpdateUserResponse(Response response);
	}

	/**
	 * The old and new passwords travel only in the POST body, and userId only in the path. The
	 * handler receives the raw transport Response.
	 */
	public static AsyncTask<Void, Void, Response> executeChangePassword(final String userId, final String oldPassword,
			final String newPassword, final String sid,	final ChangePasswordHandler handler) {
		AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
			
			@Override
			protected Response doInBackground(Void... params) {
				Response response = null;
				try {

					ChangePasswordRequest request = new ChangePasswordRequest(
							oldPassword, newPassword);

					String url = getBaseUrl() + METHOD_CHANGE_PASSWORD;
					url = url.replace("{userId}", userId);

					response = executeRequestPOST(url, request.getRequest(),
							sid);

				} catch (Exception e) {
					Log.e("Exception", e.toString());
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(Response result) {
				handler.handleChangePasswordResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface ChangePasswordHandler {
		public void handleChangePasswordResponse(Response response);
	}	
	
	/**
	 * POSTs with a null body, so neither an entity nor its content type is sent, and only the path
	 * and the session header identify the call. The handler receives the raw transport Response.
	 */
	public static AsyncTask<Void, Void, Response> executeCompleteGuidedSetup(final String sid, final String userId, final CompleteGuidedSetupHandler handler) {
		AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
			
			@Override
			protected Response doInBackground(Void... params) {
				Response response = null;
				try {

					String url = getBaseUrl() + METHOD_COMPLETE_GUIDED_SETUP;
					url = url.replace("{userId}", userId);

					response = executeRequestPOST(url, null, sid);

				} catch (Exception e) {
					Log.e("Exception", e.toString());
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(Response result) {
				handler.handleCompleteGuidedSetupResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface CompleteGuidedSetupHandler {
		public void handleCompleteGuidedSetupResponse(Response response);
	}

	/**
	 * Fills both {userId} and {entityId}, sends a GET, and parses the reply as a JSON array into
	 * NotificationResponse.
	 */
	public static AsyncTask<Void, Void, NotificationResponse> executeGetNotifications(final String sid,
			final String userId, final String EntityID, final GetNotificationsHandler handler) {
		AsyncTask<Void, Void, NotificationResponse> task = new AsyncTask<Void, Void, NotificationResponse>() {
			
			@Override
			protected NotificationResponse doInBackground(Void... params) {
				NotificationResponse notif_response = null;
				try {

					String url = getBaseUrl() + METHOD_GET_NOTIFICATIONS;
					url = url.replace("{userId}", userId).replace("{entityId}",
							EntityID);

					Response response = executeRequestGET(url, sid);

					if (response != null) {
						try {
							notif_response = new NotificationResponse(
									new JSONArray(response.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							notif_response = new NotificationResponse(null);
						}
						notif_response.setException(response.geteException());
						notif_response.setResponse(response.getResponse());
						
						notif_response.setStatusMessage(response.getStatusMessage());
						notif_response.setStatusCode(response.getStatusCode());
						notif_response.setNoConnection(response.isNoConnection());
						
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					notif_response = null;
				}
				return notif_response;
			}

			@Override
			protected void onPostExecute(NotificationResponse result) {
				handler.handleGetNotificationsResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface GetNotificationsHandler {
		public void handleGetNotificationsResponse(NotificationResponse response);
	}

	/**
	 * POSTs the serialized notification list to the same path that executeGetNotifications reads
	 * with GET, and parses the reply as a JSON array just as the read does.
	 */
	public static AsyncTask<Void, Void, NotificationResponse> executeUpdateNotifications(final String sid,
			final String userId, final String EntityID,
			final ArrayList<Notification> notifications,
			final UpdateNotificationsHandler handler) {
		AsyncTask<Void, Void, NotificationResponse> task = new AsyncTask<Void, Void, NotificationResponse>() {
			
			@Override
			protected NotificationResponse doInBackground(Void... params) {
				NotificationResponse notif_response = null;
				try {
					NotificationRequest notifrequest = new NotificationRequest(
							notifications);
					
					String url = getBaseUrl() + METHOD_GET_NOTIFICATIONS;
					url = url.replace("{userId}", userId).replace("{entityId}",
							EntityID);

					Response response = executeRequestPOST(url,
							notifrequest.getRequest(), sid);

					if (response != null) {
						try {
							notif_response = new NotificationResponse(
									new JSONArray(response.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							notif_response = new NotificationResponse(null);
						}
						notif_response.setException(response.geteException());
						notif_response.setResponse(response.getResponse());
						
						notif_response.setStatusMessage(response.getStatusMessage());
						notif_response.setStatusCode(response.getStatusCode());
						notif_response.setNoConnection(response.isNoConnection());
						
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					notif_response = null;
				}
				return notif_response;
			}

			@Override
			protected void onPostExecute(NotificationResponse result) {
				handler.handleUpdateNotificationsResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface UpdateNotificationsHandler {
		public void handleUpdateNotificationsResponse(NotificationResponse response);
	}
	
	/**
	 * Sends the reset request without a session header; the login id is the only input and travels
	 * in the body. The handler receives the raw transport Response.
	 */
	public static AsyncTask<Void, Void, Response> executeResetPassword(final String loginId, final ResetPasswordHandler handler) {
		AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
			
			@Override
			protected Response doInBackground(Void... params) {
				Response response = null;
				try {
					ResetPasswordRequest request = new ResetPasswordRequest(loginId);

					String url = getBaseUrl() + METHOD_RESET_PASSWORD;

					response = executeRequestPOST(url, request.getRequest(), null);

				} catch (Exception e) {
					Log.e("Exception", e.toString());
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(Response result) {
				handler.handleResetPasswordResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface ResetPasswordHandler {
		public void handleResetPasswordResponse(Response response);
	}
	
	/**
	 * Reads the device security code with a GET. Unlike the other typed helpers, this one hands
	 * the raw body text to the SecurityCodeResponse constructor instead of a parsed JSON value, so
	 * any parsing happens inside that class. If the constructor throws, the same fallback to a
	 * null-built object applies.
	 */
	public static AsyncTask<Void, Void, SecurityCodeResponse> executeGetSecurityCode(final String sid, final String deviceId, final GetSecurityCodeHandler handler) {
		AsyncTask<Void, Void, SecurityCodeResponse> task = new AsyncTask<Void, Void, SecurityCodeResponse>() {
			
			@Override
			protected SecurityCodeResponse doInBackground(Void... params) {
				SecurityCodeResponse secCodeResponse = null;
				try {

					String url = getBaseUrl() + METHOD_GET_DEVICE_SECURITY_CODE;
					url = url.replace("{deviceId}", deviceId);

					Response response = executeRequestGET(url, sid);

					if (response != null) {
						try {
							secCodeResponse = new SecurityCodeResponse(
									response.getResponse());
						} catch (Exception e) {
							e.printStackTrace();
							secCodeResponse = new SecurityCodeResponse(null);
						}
						secCodeResponse.setException(response.geteException());
						secCodeResponse.setResponse(response.getResponse());
						
						secCodeResponse.setStatusMessage(response.getStatusMessage());
						secCodeResponse.setStatusCode(response.getStatusCode());
						secCodeResponse.setNoConnection(response.isNoConnection());
						
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					secCodeResponse = null;
				}
				return secCodeResponse;
			}

			@Override
			protected void onPostExecute(SecurityCodeResponse result) {
				handler.handleGetSecurityCodeResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface GetSecurityCodeHandler {
		public void handleGetSecurityCodeResponse(SecurityCodeResponse response);
	}

	/**
	 * Fetches the carrier list with a GET and parses it as a JSON array into CarrierResponse, then
	 * copies the transport fields as in executeLogin.
	 */
	public static AsyncTask<Void, Void, CarrierResponse> executeGetCarriers(final String sid, final GetCarrierHandler handler) {
		AsyncTask<Void, Void, CarrierResponse> task = new AsyncTask<Void, Void, CarrierResponse>() {
		
			@Override
			protected CarrierResponse doInBackground(Void... params) {
				CarrierResponse carrierResponse = null;
				try {
				
					String url = getBaseUrl() + METHOD_GET_CARRIERS;

					Response response = executeRequestGET(url, sid);

					if (response != null) {
						try {
							carrierResponse = new CarrierResponse(
									new JSONArray(response.getResponse()));
						} catch (Exception e) {
							e.printStackTrace();
							carrierResponse = new CarrierResponse(null);
						}
						carrierResponse.setException(response.geteException());
						carrierResponse.setResponse(response.getResponse());
						
						carrierResponse.setStatusMessage(response.getStatusMessage());
						carrierResponse.setStatusCode(response.getStatusCode());
						carrierResponse.setNoConnection(response.isNoConnection());
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					carrierResponse = null;
				}
				return carrierResponse;
			}

			@Override
			protected void onPostExecute(CarrierResponse result) {
				handler.handleGetCarrierResponse(result);
			}
		};
		task.execute();
		return task;
	}

	public interface GetCarrierHandler {
		public void handleGetCarrierResponse(CarrierResponse response);
	}	
	
}
