/*
 * Shows one entity's positions on a Google map and runs three server flows for it: a
 * last-known-location load started from onCreate, a Find flow that requests a new position and
 * then polls for it on checkTimer, and a Follow flow that starts tracking and polls the tracked
 * history on timer. Replies come back through the handle... callbacks, which fill the shared
 * locations list that initilizeMap draws, start or stop a poll, or open an error dialog. A 403
 * reply triggers a re-login with the stored user name and password and then repeats the same
 * request, or signs the user out when either is missing. The two timers and the two AsyncTask
 * fields, processing and checkprocessing, are the shared state that the back and menu handlers
 * test and that onCancel and onDestroy tear down.
 */
package com.oblera.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblera.App;
import com.oblera.StartActivity;
import com.oblera.cache.DataCache;
import com.oblera.dialogs.DiscardChangesCallbackClass.SaveChanges;
import com.oblera.dialogs.DiscardChangesDialog;
import com.oblera.dialogs.ErrorDialog;
import com.oblera.dialogs.ErrorDialogWithHandler;
import com.oblera.dialogs.InfoDialog;
import com.oblera.dialogs.ProgressDialog;
import com.oblera.dialogs.TryAgainDialog;
import com.oblera.inteface.BaseHeaderListener;
import com.oblera.inteface.FragmentCallback;
import com.oblera.inteface.OnSideMenuCallback;
import com.oblera.log.Log;
import com.oblera.model.CurrentLocation;
import com.oblera.model.Entity;
import com.oblera.model.Location;
import com.oblera.model.LocationTracking;
import com.oblera.model.User;
import com.oblera.model.response.CurrentLocationResponse;
import com.oblera.model.response.LocationTrackingResponse;
import com.oblera.model.response.LocationsResponse;
import com.oblera.model.response.LoginResponse;
import com.oblera.model.response.Response;
import com.oblera.networking.WebService;
import com.oblera.networking.WebService.LoginHandler;
import com.oblera.ui.BaseHeader;
import com.oblera.utils.Constants;
import com.oblera.utils.Fonts;
import com.oblera.utils.MapWrapperLayout;
import com.oblera.utils.OnInfoWindowElemTouchListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.priroro.oblera.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The fragment implements every WebService reply interface it uses, so it passes itself as the
 * handler of each request, and it also takes the header's button clicks and the search manager's
 * cancel event.
 */
public class MapFragment extends Fragment implements BaseHeaderListener,
		WebService.CurrentLocationHandler, WebService.CheckCurrentLocationHandler,
		WebService.GetLastKnownLocationHandler, WebService.GetLocationTrackingHandler,
		WebService.StopLocationTrackingHandler, WebService.GetLocationHistoryHandler,
		SearchManager.OnCancelListener {

	private BaseHeader bh;
	private MapWrapperLayout mapWrapperLayout;
	private GoogleMap googleMap;
	private TextView find_btn, follow_btn;
	private View v;
	private ProgressDialog progressDialog;
	/**
	 * Each timer is non-null only while its poll runs: checkTimer for the Find poll and timer for
	 * the Follow history poll. The cancel methods set them back to null, and the back, menu and
	 * hardware-back handlers use that null test to decide whether to ask before leaving.
	 */
	private Timer checkTimer, timer;
	/**
	 * processing holds the last-known, tracking start and stop, history and matching re-login
	 * requests; checkprocessing holds the current-location, check and matching re-login requests.
	 * Each field keeps only the latest task, so a cancel reaches just that one.
	 */
	private AsyncTask<?, ?, ?> processing, checkprocessing;
	private String entityId;
	/**
	 * Shared list that the reply handlers fill and initilizeMap draws; it is created in onCreate,
	 * and only when arguments are present.
	 */
	private ArrayList<Location> locations;
	/**
	 * Reply to the Find request; its entity id, id and last location time are the parameters of
	 * every check sent by the poll.
	 */
	private CurrentLocation currentLocation;
	/**
	 * True from a successful tracking start until a successful stop; the history timer task reads
	 * it on each tick and cancels itself once it is false.
	 */
	private boolean is_follow = false;
	/**
	 * Counts Find attempts: the Find click sets it to 0, a successful Find reply raises it to 1,
	 * and each empty check or re-login raises it by one more.
	 */
	private int counterCheck = 0;
	/**
	 * Set by the back-button dialogs so that a successful stop reply also closes the fragment; the
	 * stop handler clears it again when it does so.
	 */
	boolean isHistoryStoppedInsideDialog = false;
	/**
	 * Session returned by the tracking start; its session id goes into every stop request and its
	 * start and end times bound each history request.
	 */
	private LocationTracking loc_tracking;
	private RelativeLayout progressLayout;
	private LinearLayout tab_sep;
	/**
	 * Signed-in user read in onCreate; its account type decides which buttons and which side-menu
	 * items appear.
	 */
	User user;
	private ImageView infoButton,help_icon;
	private TextView infoText;
	private TextView infoSnippet;
	/**
	 * One info-window view, inflated once in initUI and refilled for whichever marker is tapped.
	 */
	private ViewGroup infoWindow;
	private OnInfoWindowElemTouchListener infoButtonListener;
	public Marker marker;

	private OnSideMenuCallback sideMenuButtonCallback;
	private FragmentCallback fragmentCallback;

	/**
	 * Poll period in milliseconds for both timers, so 30000 means a request every 30 seconds.
	 */
	static final int UPDATE_INTERVAL = 30000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		user = ((App) getActivity().getApplication()).getCurrentUser();

		if (getArguments() != null) {
			entityId = getArguments().getString("entity_id");

			locations = new ArrayList<Location>();

			// The dialog is closed when the reply reaches handleLastKnownLocationsResponse.
			showProgressDialog();
			processing = WebService.executeGetLastKnownLocation(DataCache.getToken(getActivity()),
							  entityId, "1", this);
		}

	}

	/**
	 * Factory that stores the entity id under the "entity_id" key that onCreate reads back.
	 */
	public static MapFragment newInstance(String entity_id) {
		MapFragment frag = new MapFragment();

		Bundle args = new Bundle();
		args.putString("entity_id", entity_id);

		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// fragment callback
		try {
			fragmentCallback = (FragmentCallback) activity;
			sideMenuButtonCallback = (OnSideMenuCallback) activity;

		} catch (Exception e) {
			Log.info(getClass().getName(), "onAttach", e.getMessage());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (v != null) {
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null) {
				parent.removeView(v);
			}
		}
		try {
			v = inflater.inflate(R.layout.map_activity_layout, container, false);

			// initUI must run first: initHeader, the side menu and setFonts use the user and the
			// views that it looks up and the info window it inflates.
			initUI(v);
			initHeader(v);
			initSideMenu();

			setFonts();

		} catch (InflateException e) {
			e.printStackTrace();
		}

		return v;
	}

	/**
	 * Looks up the buttons and layouts, inflates the shared info window, wires the three click
	 * handlers, hides Follow for the plain user account type, and takes the map from the
	 * SupportMapFragment with id map.
	 */
	private void initUI(View v) {
		find_btn = (TextView) v.findViewById(R.id.find_btn);
		follow_btn = (TextView) v.findViewById(R.id.follow_btn);
		help_icon = (ImageView) v.findViewById(R.id.help_icon);
		
		// Inflated without a parent so it can be handed to the map as marker content instead of
		// being added to this layout.
		infoWindow = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.map_info_window, null);
		infoText = (TextView)infoWindow.findViewById(R.id.text);
		infoSnippet = (TextView)infoWindow.findViewById(R.id.snippet);
		infoButton = (ImageView)infoWindow.findViewById(R.id.button);

		mapWrapperLayout = (MapWrapperLayout) v.findViewById(R.id.map_layout);
		progressLayout = (RelativeLayout) v.findViewById(R.id.progressLayout);
		tab_sep = (LinearLayout) v.findViewById(R.id.tab_sep);
		
		help_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The help text joins the Find and Follow explanations with a blank line between
				// them.
				InfoDialog ed = new InfoDialog(getActivity(), false,
											   getString(R.string.info),getString(R.string.find_info) +"\n\n"+getString(R.string.follow_info), true);
				ed.show();
			}
		});

		find_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// googleMap can be null when the map is not ready, and then the click does
				// nothing.
				if (googleMap != null) {

					// Old markers and points are dropped so the map shows only what this Find
					// returns.
					locations.clear();
					googleMap.clear();
					// Each Find counts its own empty checks.
					counterCheck = 0;

					// Both buttons stay disabled until cancelCheckTimer turns them back on when
					// the poll ends, or until the request fails.
					follow_btn.setEnabled(false);
					find_btn.setEnabled(false);

					// The reply arrives in handleCurrentLocationResponse, which starts the check
					// poll on success.
					showProgressDialog();
					checkprocessing = WebService.executeCurrentLocation(DataCache.getToken(getActivity()),
										  entityId, MapFragment.this);
				}
			}
		});

		follow_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (googleMap != null) {
					// Find stays disabled while tracking is on; it is enabled again by a
					// successful stop reply, by cancelHistoryTimer when a history timer existed,
					// or by a failed start other than 403.
					find_btn.setEnabled(false);

					if (is_follow) {
						// The poll and any history request in flight are stopped before the stop
						// is sent, so processing holds the stop request when its reply arrives.
						cancelHistoryTimer();
						cancelHistoryProcessing();

						// loc_tracking is set by a successful start, which is also what set
						// is_follow, so the session id is available on this branch.
						showProgressDialog();
						// follow is on and here we stop timer
						processing = WebService.executeStopLocationTracking(
								DataCache.getToken(getActivity()), entityId,
								loc_tracking.getSessionId(), MapFragment.this);

					} else {
						// if follow is turned off
						showProgressDialog();

						// The reply arrives in handleLocationTrackingResponse, which starts the
						// history poll on success.
						processing = WebService.executeRequestLocationTracking(
								DataCache.getToken(getActivity()), entityId,
								MapFragment.this);
					}
				}
			}
		});

		// Show Hide UI if user mode
		if (user.getAccountType().equalsIgnoreCase(
				getString(R.string.acc_user))) {
			follow_btn.setVisibility(View.GONE);
			tab_sep.setVisibility(View.GONE);

			// With Follow and its separator gone, Find is given the full width and height of the
			// row.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			find_btn.setLayoutParams(lp);
		}

		// getMap returns null when the map is not ready, which is why the click handlers and
		// initilizeMap test googleMap first.
		googleMap = ((SupportMapFragment) getFragmentManager()
				.findFragmentById(R.id.map)).getMap();

		if (googleMap != null) {
			googleMap.getUiSettings().setZoomControlsEnabled(false);
		}
	}

	/**
	 * Sets the title and the back and side-menu icons; the header reports its clicks to
	 * onButtonLeftClick and onButtonRightClick.
	 */
	public void initHeader(View v) {
		bh = (BaseHeader) v.findViewById(R.id.header);
		bh.setHeaderTitle(getString(R.string.device_menu_find));
		bh.setHeaderLeftButton(getResources().getDrawable(R.drawable.back_button));
		bh.setHeaderRightButton(getResources().getDrawable(R.drawable.side_menu_icon));
		bh.setClickListener(this);
	}

	/**
	 * Rebuilds the side menu from scratch each time the view is created. The owner account type
	 * gets the add-phone item first, then every account gets account, password and sign-out in
	 * that order.
	 */
	public void initSideMenu() {
		if (sideMenuButtonCallback != null) {
			// Clear the old list and build new one
			sideMenuButtonCallback.clearItems();

			if (user.getAccountType().equalsIgnoreCase(
					getString(R.string.acc_own))) {
				sideMenuButtonCallback
						.onAddItem(Constants.SIDE_MENU_ADD_WEGO_PHONE);
			}

			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_MY_ACCOUNT);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_CHANGE_PASSWORD);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_SIGN_OUT);

		}
	}

	/**
	 * Redraws markers for the current locations list and fits the camera to them. With isHistory
	 * false each point gets the plain pin; with it true the list is first sorted oldest first and
	 * each pin gets its 1-based order drawn on it, the newest using a different image. This method
	 * only adds markers, so the Find click and the history reply clear the map before the list is
	 * replaced.
	 */
	private void initilizeMap(boolean isHistory) {
		if (googleMap != null) {	
			googleMap.setMyLocationEnabled(true);
		    // Starts from a fixed point at zoom 13; the bounds move at the end replaces this view
		    // whenever at least one location exists.
		    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22,22), 13));
		    
			// The wrapper gets 59 dp converted to pixels, for example 118 px at a density of 2.0.
			mapWrapperLayout.init(googleMap, getPixelsFromDp(getActivity(), 39 + 20));
						
			// Listener on the info window's button; a confirmed click opens directions to the
			// tapped marker's position through walkingClick.
			infoButtonListener = new OnInfoWindowElemTouchListener(infoButton, infoWindow,
					getResources().getDrawable(R.drawable.directions_black_icon), 
					getResources().getDrawable(R.drawable.directions_black_icon)) 
				{
					@Override
					protected void onClickConfirmed(View v, Marker marker) {
						walkingClick(marker.getPosition());
					}
				};
			
			infoWindow.setOnTouchListener(infoButtonListener);	
			
			// Returning null from getInfoWindow makes the map use getInfoContents inside its
			// default frame, and the one shared infoWindow is refilled with the marker's title and
			// snippet each time.
			googleMap.setInfoWindowAdapter(new InfoWindowAdapter() {
				
				@Override
				public View getInfoWindow(Marker marker) {
					return null;
				}
				
				@Override
				public View getInfoContents(Marker marker) {
					infoText.setText(marker.getTitle());
					infoSnippet.setText(marker.getSnippet());
					
					// The listener must know the shown marker so that onClickConfirmed gets that
					// marker's position.
					infoButtonListener.setMarker(marker);
					
					//  We must call this to set the current marker and infoWindow references
		            //  to the MapWrapperLayout
					mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
					
					return infoWindow;
				}
			});
			
			// Collects every drawn point so the camera can be fitted to all of them at the end.
			LatLngBounds.Builder builderOfBounds = new LatLngBounds.Builder();
			int pos = 0;
			String earlierDate = null;
			
			if(isHistory){
				// The fixes' times are on the 24-hour clock, such as 14:25:00.
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				
				// The start dates are logged under the BEFORE and AFTER tags around the sort.
				for(int i=0;i<locations.size();i++){
					android.util.Log.i("BEFORE", locations.get(i).getStartDate());
				}
				
				// Pairwise pass that moves the earlier of each pair of start dates to index i, so
				// the list ends oldest first. A pair whose dates do not both parse stays as it is.
				for(int i=0;i<locations.size()-1;i++){
					// Example with start dates 14:25, 14:59, 14:49: for i 0 neither j is earlier,
					// so nothing moves; for i 1 and j 2 the later index is earlier, so 14:59 and
					// 14:49 swap, giving 14:25, 14:49, 14:59. Index i is parsed again for each j,
					// so after a swap the next j is compared with the new entry at i.
					for(int j=i+1;j<locations.size();j++){
						Date d1 = null;
						Date d2 = null;
						// Both are reset for every pair, so a pair that fails to parse leaves pos
						// at i and causes no swap.
						earlierDate = null;
						pos = i;
						try{
							d1 = sdf.parse(locations.get(i).getStartDate());
							d2 = sdf.parse(locations.get(j).getStartDate());
							
							if(d1 != null && d2 != null && !d1.toString().equalsIgnoreCase("") && !d2.toString().equalsIgnoreCase("")){
								earlierDate = compareTwoDates(d1, d2);
							}
						}catch(ParseException pe){
							pe.printStackTrace();
						}
						
						if(earlierDate != null){
							// Dates are matched by their toString text; for equal dates the first
							// branch matches and pos stays i, so equal start dates keep their
							// order.
							if(d1.toString().equalsIgnoreCase(earlierDate)){
								pos = i;
							}else if(d2.toString().equalsIgnoreCase(earlierDate)){
								pos = j;
							}
						}
						
						if(pos != i){
							Location temp = locations.get(i);
							locations.set(i, locations.get(pos));
							locations.set(pos, temp);
						}
					}
					
				}
				
				for(int i=0;i<locations.size();i++){
					android.util.Log.i("AFTER", locations.get(i).getStartDate());
				}			
			}

		    // Coordinates are stored as strings and parsed here; Double.parseDouble throws for a
		    // null or non-numeric value.
		    for (int i = 0; i < locations.size(); i++) {
		    	
		    	LatLng latlng = new LatLng(
		    			Double.parseDouble(locations.get(i).getLatitude()),
		    			Double.parseDouble(locations.get(i).getLongitude()));
		    	
		    	
		    	// A null, empty or single-space street falls back to the unknown-address string as
		    	// the marker title.
		    	String markerData = locations.get(i).getAddress().getStreet1();
		    	
		    	if(markerData != null){
		    		if(markerData.equalsIgnoreCase("") || markerData.equalsIgnoreCase(" ")){
		    			markerData = getString(R.string.unknown_address);
		    		}
		    	}else{
		    		markerData = getString(R.string.unknown_address);
		    	}
		    	
		    	// Plain pins are anchored one third across from the left at their bottom edge, and
		    	// the snippet shows the start date.
		    	if(!isHistory){
			    	googleMap.addMarker(new MarkerOptions()
				     	.icon(BitmapDescriptorFactory
				     	.fromResource(R.drawable.map_pin))
				     	.anchor(1.0f / 3.0f, 1.0f)
				     	.title(markerData)
				     	.snippet(locations.get(i).getStartDate())
				     	.position(latlng));
			    }else{
			        Bitmap bmp;
			        
			    	// The last index, the newest after sorting, gets map_pin_empty and the earlier
			    	// ones map_pin_empty_red. A mutable ARGB_8888 copy is made because a Canvas
			    	// can only draw into a mutable bitmap.
			    	if(i == locations.size() - 1){
			    		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.map_pin_empty).copy(Bitmap.Config.ARGB_8888, true);
			    	}else{
			    		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.map_pin_empty_red).copy(Bitmap.Config.ARGB_8888, true);
			    	}
			    	
			        
			        Canvas canvas = new Canvas(bmp);
			        Paint paint = new Paint();
			        
			        paint.setTextSize(getResources().getDimension(R.dimen.pin_size));
			        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			        paint.setTextAlign(Paint.Align.CENTER);
			        paint.setColor(Color.WHITE);
			        
			        // Draws the 1-based order centred at half the bitmap width; the baseline sits
			        // half the text size below that point minus half the descent. Example: width
			        // 60, text size 20, descent 4 gives x 30 and y 30 + (10 - 2) = 38.
			        canvas.drawText(String.valueOf(i + 1), bmp.getWidth() / 2, bmp.getWidth() / 2 + (paint.getTextSize() / 2 - (Math.abs(paint.descent()) / 2)), paint);
			        	    
				    googleMap.addMarker(new MarkerOptions()
				     	.icon(BitmapDescriptorFactory
				     	.fromBitmap(bmp))
				     	.anchor(1.0f / 3.0f, 1.0f)
				     	.title(markerData)
				     	.snippet(locations.get(i).getStartDate())
				     	.position(latlng));
				 }
		    	
		    	// The same parsed position is added to the bounds so the later camera move covers
		    	// every marker.
		    	builderOfBounds.include(new LatLng(Double.parseDouble(locations.get(i).getLatitude()),
						   Double.parseDouble(locations.get(i).getLongitude())));
		    }		    
		    
		    // LatLngBounds.Builder.build throws when no point was included, so the camera is
		    // fitted only for a non-empty list, into a box of bounding_box_width by
		    // bounding_box_height pixels with no padding.
		    if(locations.size() > 0){
		    	LatLngBounds bounds = builderOfBounds.build();
		    	int width = (int) getResources().getDimension(R.dimen.bounding_box_width);
		    	int height = (int) getResources().getDimension(R.dimen.bounding_box_height);
		    	googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, 0));
		    }
		}
	}

	/**
	 * Returns the toString text of the earlier date, or of date1 when they are equal, and
	 * initilizeMap matches this text against each date's own toString. The three tests exclude
	 * each other, so one of them sets the result, and an exception such as a null argument yields
	 * null. Example: 14:25 and 14:59 on the same day give the 14:25 text.
	 */
	public String compareTwoDates(Date date1, Date date2) {

		String date = "";
		
		try{
			if(date1.after(date2))
			    date = date2.toString();
				
			if(date1.before(date2))
				date = date1.toString();
			
			if(date1.equals(date2))
				date = date1.toString();
			
		}catch(Exception ex){
			ex.printStackTrace();
			date = null;
		}
		
		return date;
	}

	/**
	 * Applies the regular Arial face to both buttons and the info window's two text views, so the
	 * views from initUI must exist.
	 */
	public void setFonts() {
		Fonts.setArialRegular(getActivity(), find_btn);
		Fonts.setArialRegular(getActivity(), follow_btn);
		Fonts.setArialRegular(getActivity(), infoText);
		Fonts.setArialRegular(getActivity(), infoSnippet);
	}

	@Override
	public void onButtonRightClick(View v) {
		// if a location check or a history update is running, ask before
		// stopping it

		if (checkTimer != null) {
			DiscardChangesDialog dialog = new DiscardChangesDialog(
					getActivity(), false, new SaveChanges() {

						@Override
						public void onDialogYesPressed(TextView yes) {
							cancelCheckTimer();
							cancelCheckProcessing();// stop the running request
							sideMenuButtonCallback.onShowHide();

						}

						@Override
						public void onDialogNoPressed(TextView cancel) {
							// do nothing

						}
					}, getResources().getString(R.string.save_cngs_title),
					getResources().getString(R.string.locationcheck_stop),
					false);
			dialog.show();
		} else if (timer != null) {
			DiscardChangesDialog dialog = new DiscardChangesDialog(
					getActivity(), false, new SaveChanges() {

						@Override
						public void onDialogYesPressed(TextView yes) {
							cancelHistoryTimer();
							cancelHistoryProcessing();// stop the running request

							// follow is on and here we stop timer
							showProgressDialog();
							// isHistoryStoppedInsideDialog stays false on this path, so the stop
							// reply does not close the fragment.
							processing = WebService.executeStopLocationTracking(
									DataCache.getToken(getActivity()), entityId,
									loc_tracking.getSessionId(), MapFragment.this);
							sideMenuButtonCallback.onShowHide();

						}

						@Override
						public void onDialogNoPressed(TextView cancel) {
							// do nothing

						}
					}, getResources().getString(R.string.save_cngs_title),
					getResources()
							.getString(R.string.locationhistory_stop), false);
			dialog.show();
		} else {
			sideMenuButtonCallback.onShowHide();
		}

	}

	@Override
	public void onButtonLeftClick(View v) {
		// if a location check or a history update is running, ask before
		// stopping it

		if (checkTimer != null) {
			DiscardChangesDialog dialog = new DiscardChangesDialog(
					getActivity(), false, new SaveChanges() {

						@Override
						public void onDialogYesPressed(TextView yes) {
							cancelCheckTimer();
							cancelCheckProcessing();// stop the running request
							fragmentCallback.onBack(MapFragment.this);
						}

						@Override
						public void onDialogNoPressed(TextView cancel) {
							// do nothing

						}
					}, getResources().getString(R.string.save_cngs_title),
					getResources().getString(R.string.locationcheck_stop),
					false);
			dialog.show();
		} else if (timer != null) {
			DiscardChangesDialog dialog = new DiscardChangesDialog(
					getActivity(), false, new SaveChanges() {

						@Override
						public void onDialogYesPressed(TextView yes) {
							// handleStopLocationTrackingResponse reads this flag; a failed stop
							// leaves the fragment open and the flag set.
							isHistoryStoppedInsideDialog = true;
							cancelHistoryTimer();
							cancelHistoryProcessing();// stop the running request

							// follow is on and here we stop timer
							showProgressDialog();
							processing = WebService.executeStopLocationTracking(
									DataCache.getToken(getActivity()), entityId,
									loc_tracking.getSessionId(), MapFragment.this);

						}

						@Override
						public void onDialogNoPressed(TextView cancel) {
							// do nothing

						}
					}, getResources().getString(R.string.save_cngs_title),
					getResources()
							.getString(R.string.locationhistory_stop), false);
			dialog.show();
		} else {
			fragmentCallback.onBack(this);
		}
	}

	@Override
	public void handleCurrentLocationResponse(CurrentLocationResponse result) {
		dismisProgressDailog();
		if (result == null) {
			follow_btn.setEnabled(true);
			find_btn.setEnabled(true);
			ErrorDialog ed = new ErrorDialog(getActivity(), false,
											 getString(R.string.error),
											 getString(R.string.general_error_longer), true, null);
			ed.show();
		} else if (result.isNoConnection()) {
			follow_btn.setEnabled(true);
			find_btn.setEnabled(true);
			String message = getString(R.string.internet_connection_problem);

			ErrorDialog ed = new ErrorDialog(getActivity(), false,
											 getString(R.string.error), message, true, result.getErrorCode());
			ed.show();
		} else if (result.getStatusCode() != 200) {
			if (result.getStatusCode() == 403) {
				if (DataCache.getUserName(getActivity()) != null
						&& DataCache.getPassword(getActivity()) != null) {

					showProgressDialog();
					// The login task goes into checkprocessing so that cancelCheckProcessing can
					// stop it as well.
					checkprocessing = WebService.executeLogin(DataCache.getUserName(getActivity()),
								DataCache.getPassword(getActivity()),
										new LoginHandler() {

											@Override
											public void handleLoginResponse(LoginResponse result) {

												dismisProgressDailog();
												if (result == null) {
													String message = getString(R.string.login_error);

													TryAgainLoginGetCurrent(message);
												} else if (result.isNoConnection()) {
													String message = getString(R.string.internet_connection_problem);
													TryAgainLoginGetCurrent(message);
												} else if (result.getStatusCode() != 200) {
													String message = getString(R.string.login_error);
													TryAgainLoginGetCurrent(message);
												} else {
													// Clear the list & map
													locations.clear();
													// Repeats the Find click's steps, clearing list and
													// map and disabling both buttons, before resending
													// with the new token.
													googleMap.clear();

													follow_btn.setEnabled(false);
													find_btn.setEnabled(false);

													// save the token
													DataCache.saveToken(
															getActivity(),
															result.getSession()
																	.getId());

													// start again the webservice
													showProgressDialog();
													checkprocessing = WebService.executeCurrentLocation(
															DataCache
																	.getToken(getActivity()),
															entityId, MapFragment.this);
												}
											}
										});
				} else {
					((App) getActivity().getApplication()).clearUser();

					// Without stored credentials the user is cleared, marked logged out and sent
					// to StartActivity, and the current activity is finished; the other handlers
					// use the same sign-out steps.
					DataCache.saveLoggedIn(getActivity(), false);

					Intent in = new Intent(getActivity(), StartActivity.class);
					getActivity().startActivity(in);
					getActivity().finish();
				}
			} else {
				follow_btn.setEnabled(true);
				find_btn.setEnabled(true);
				String message = getString(R.string.general_error_longer);

				ErrorDialog ed = new ErrorDialog(getActivity(), false,
												 getString(R.string.error), message, true, result.getErrorCode());
				ed.show();
			}
		} else {
			// currentLocation must be set before the poll starts, because the first timer tick
			// runs at once and reads it.
			currentLocation = result.getLocaiton();
			counterCheck = counterCheck + 1;
			progressLayout.setVisibility(View.VISIBLE);

			checkForLocationRepeadetly();
		}
	}

	@Override
	public void handleCheckCurrentLocationResponse(LocationsResponse result) {
		// dismisProgressDailog does nothing when no dialog is open, which is the normal case for a
		// poll tick.
		dismisProgressDailog();

		if (result == null) {// unexpected error
			cancelCheckTimer();
			cancelCheckProcessing();

			ErrorDialog ed = new ErrorDialog(getActivity(), false,
											 getString(R.string.error),
											 getString(R.string.general_error_longer), true, null);
			ed.show();
		} else if (result.isNoConnection()) {// connection problem
			cancelCheckTimer();
			cancelCheckProcessing();

			String message = getString(R.string.internet_connection_problem);

			ErrorDialog ed = new ErrorDialog(getActivity(), false,
											 getString(R.string.error), message, true, result.getErrorCode());
			ed.show();
		} else if (result.getStatusCode() != 200) {
			// checkForLocationRepeadetly does not cancel an earlier checkTimer, so the poll is
			// cancelled here before the re-login that ends by starting a new one.
			cancelCheckTimer();
			cancelCheckProcessing();

			if (result.getStatusCode() == 403) {
				if (DataCache.getUserName(getActivity()) != null
						&& DataCache.getPassword(getActivity()) != null) {
					showProgressDialog();
					checkprocessing = WebService.executeLogin(DataCache.getUserName(getActivity()),
								DataCache.getPassword(getActivity()),
										new LoginHandler() {

											@Override
											public void handleLoginResponse(LoginResponse result) {

												dismisProgressDailog();
												if (result == null) {
													String message = getString(R.string.login_error);
													TryAgainLoginCheck(message);
												} else if (result.isNoConnection()) {
													String message = getString(R.string.internet_connection_problem);

													TryAgainLoginCheck(message);
												} else if (result.getStatusCode() != 200) {
													String message = getString(R.string.login_error);
													TryAgainLoginCheck(message);
												} else {
													// save the token
													DataCache.saveToken(
															getActivity(),
															result.getSession()
																	.getId());

													// The successful re-login counts as one more attempt
													// before the new poll begins.
													counterCheck = counterCheck + 1;

													progressLayout
															.setVisibility(View.VISIBLE);
													checkForLocationRepeadetly();
												}

											}
										});
				} else {
					((App) getActivity().getApplication()).clearUser();

					DataCache.saveLoggedIn(getActivity(), false);

					Intent in = new Intent(getActivity(), StartActivity.class);
					getActivity().startActivity(in);
					getActivity().finish();
				}
			} else {
				String message = getString(R.string.general_error_longer);

				ErrorDialog ed = new ErrorDialog(getActivity(), false,
												 getString(R.string.error), message, true, result.getErrorCode());
				ed.show();
			}
		} else {
			ArrayList<Location> locs = result.getLocaiton();

			if (locs != null && locs.size() > 0) {
				locations.clear();

				for (Location loc : locs) {

					loc.setDeviceId(loc.getDeviceId());
					loc.setText(loc.getText());
					loc.setLatitude(loc.getLatitude());
					loc.setLongitude(loc.getLongitude());

					locations.add(loc);

					// save the data to App entity
					Entity entity = ((App) getActivity().getApplication())
							.getEntity(entityId);

					entity.setLocation(loc.getJson());
					((App) getActivity().getApplication()).setEntity(entity);
					initilizeMap(false);

					// The hit ends the poll, and cancelCheckTimer then re-enables both buttons and
					// hides the progress bar.
					cancelCheckTimer();
					cancelCheckProcessing();

					// it stops at the first marker from result ArrayList, if we need more markers
					// we need to continue here
					break;

				}
			} else {
				// Example: the Find reply leaves counterCheck at 1, empty replies raise it to 2
				// through 7, and the sixth empty reply, reaching 7, ends the poll.
				counterCheck = counterCheck + 1;

				// A run of empty replies is limited: once counterCheck goes past 6 the poll stops
				// with a message.
				if (counterCheck > 6) {
					// give up after repeated empty checks
					Toast.makeText(getActivity(), getString(R.string.check_error), Toast.LENGTH_LONG).show();

					cancelCheckTimer();
					cancelCheckProcessing();
				}

			}
		}
	}

	/**
	 * Reuses an open dialog, so two calls in a row show one dialog; dismisProgressDailog drops the
	 * reference so the next call builds a new one.
	 */
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity(), true);
		}
		progressDialog.show();
	}

	public void dismisProgressDailog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

	}

	@Override
	public void handleLastKnownLocationsResponse(LocationsResponse result) {
		dismisProgressDailog();

		if (googleMap != null) {
			if (result == null) {
				GetTryAgainDialog(getString(R.string.general_error_longer));
			} else if (result.isNoConnection()) {
				String message = getString(R.string.internet_connection_problem);
				GetTryAgainDialog(message);

			} else if (result.getStatusCode() == 200) {

				ArrayList<Location> locs = result.getLocaiton();

				// A 200 reply without a list of locations draws nothing.
				if (locs != null) {
					for (Location loc : locs) {
						loc.setDeviceId(loc.getDeviceId());
						loc.setText(loc.getText());
						loc.setLatitude(loc.getLatitude());
						loc.setLongitude(loc.getLongitude());

						locations.add(loc);

					}
				}

				// The map is drawn only when the reply had at least one location, which also keeps
				// initilizeMap from fitting empty bounds.
				if (locs != null && locs.size() > 0) {
					initilizeMap(false);
				}

			} else {
				if (result.getStatusCode() == 403) {
					if (DataCache.getUserName(getActivity()) != null
							&& DataCache.getPassword(getActivity()) != null) {
						showProgressDialog();
						processing = WebService.executeLogin(DataCache.getUserName(getActivity()),
									DataCache.getPassword(getActivity()),
											new LoginHandler() {

												@Override
												public void handleLoginResponse(LoginResponse result) {

													dismisProgressDailog();
													if (result == null) {
														String message = getString(R.string.login_error);
														TryAgainLoginLast(message);
													} else if (result.isNoConnection()) {
														String message = getString(R.string.internet_connection_problem);
														TryAgainLoginLast(message);
													} else if (result.getStatusCode() != 200) {
														String message = getString(R.string.login_error);
														TryAgainLoginLast(message);
													} else {
														// save the token
														DataCache.saveToken(
																getActivity(),
																result.getSession()
																		.getId());

														// start again the webservice with the new token
														showProgressDialog();
														processing = WebService.executeGetLastKnownLocation(
																DataCache
																		.getToken(getActivity()),
																entityId, "1",
																MapFragment.this);
													}
												}
											});
					} else {
						((App) getActivity().getApplication()).clearUser();
						DataCache.saveLoggedIn(getActivity(), false);

						Intent in = new Intent(getActivity(), StartActivity.class);
						getActivity().startActivity(in);
						getActivity().finish();
					}
				} else {
					String message = getString(R.string.general_error_longer);
					GetTryAgainDialog(message);
				}

			}
		}
	}

	/**
	 * Multiplies dp by the display density and rounds to nearest: 59 dp at density 1.5 gives
	 * (int)(88.5 + 0.5) = 89. Any exception, such as a null context, leaves the result at -1.
	 */
	public static int getPixelsFromDp(Context context, float dp) {
		int px=-1;
		try{
			final float scale = context.getResources().getDisplayMetrics().density;
			px = (int) (dp * scale + 0.5f);
		}catch(Exception ex){
		}
		
	    return px;
	}
	
	/**
	 * Opens directions to the tapped marker in the Google Maps activity, with an empty source
	 * address and the marker's latitude and longitude as destination. The GPS and network
	 * providers must both be on; if either is off the settings prompt appears instead.
	 */
	public void walkingClick(LatLng end){
		LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationAlertDialog();
		}else{
			
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
		               Uri.parse("http://maps.google.com/maps?saddr="+"" +
		               "&daddr="+end.latitude + "," + end.longitude + "&dirflg=d"));
			
		    // The component is set explicitly, so startActivity throws ActivityNotFoundException
		    // when that activity is not installed.
		    intent.setComponent(new ComponentName("com.google.android.apps.maps",
		            "com.google.android.maps.MapsActivity"));
		    startActivity(intent);
		}
	}
	
	/**
	 * Prompt shown when a location provider is off: OK opens the system location settings, Cancel
	 * just closes it, and touches outside do not close it.
	 */
	public void locationAlertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.location_not_active));
		builder.setMessage(getResources().getString(R.string.location_dialog));
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}});
		
			builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
				}});
			
		Dialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	@Override
	public void handleLocationTrackingResponse(LocationTrackingResponse result) {
		dismisProgressDailog();

		if (result == null) {// unexpected error
			find_btn.setEnabled(true);
			ErrorDialog ed = new ErrorDialog(getActivity(), false,
											 getString(R.string.error),
											 getString(R.string.history_error), true, null);
			ed.show();
		} else if (result.isNoConnection()) {// connection problem
			find_btn.setEnabled(true);

			String message = getString(R.string.internet_connection_problem);

			ErrorDialog ed = new ErrorDialog(getActivity(), false,
											 getString(R.string.error), message, true, result.getErrorCode());
			ed.show();
		} else if (result.getStatusCode() != 200) {

			if (result.getStatusCode() == 403) {
				if (DataCache.getUserName(getActivity()) != null
						&& DataCache.getPassword(getActivity()) != null) {
					showProgressDialog();
					processing = WebService.executeLogin(DataCache.getUserName(getActivity()),
								DataCache.getPassword(getActivity()),
										new LoginHandler() {

											@Override
											public void handleLoginResponse(LoginResponse result) {

												dismisProgressDailog();

												if (result == null) {
													String message = getString(R.string.login_error);
													TryAgainLoginStartTrack(message);
												} else if (result.isNoConnection()) {
													String message = getString(R.string.internet_connection_problem);

													TryAgainLoginStartTrack(message);
												} else if (result.getStatusCode() != 200) {
													String message = getString(R.string.login_error);
													TryAgainLoginStartTrack(message);
												} else {
													// save the token
													DataCache.saveToken(
															getActivity(),
															result.getSession()
																	.getId());

													// start again the webservice
													showProgressDialog();
													processing = WebService
															.executeRequestLocationTracking(
																	DataCache
																			.getToken(getActivity()),
																	entityId, MapFragment.this);
												}
											}
										});
				} else {
					((App) getActivity().getApplication()).clearUser();

					DataCache.saveLoggedIn(getActivity(), false);
					Intent in = new Intent(getActivity(), StartActivity.class);
					getActivity().startActivity(in);
					getActivity().finish();
				}
			} else {
				find_btn.setEnabled(true);
				String message = getString(R.string.history_error);

				ErrorDialog ed = new ErrorDialog(getActivity(), false,
												 getString(R.string.error), message, true, result.getErrorCode());
				ed.show();
			}
		} else {

			// loc_tracking must be stored before the poll starts, since the first tick runs at
			// once and reads its start and end times.
			loc_tracking = result.getLocationTracking();
			is_follow = true;
			follow_btn
					.setBackgroundResource(R.drawable.selected_tab_button);
			follow_btn
					.setText(getResources().getText(R.string.find_follow_off));

			updateHistoryRepeadetly();

		}
	}

	@Override
	public void handleStopLocationTrackingResponse(Response result) {
		dismisProgressDailog();

		if (result == null) {// unexpected error
			ErrorDialog ed = new ErrorDialog(getActivity(), false,
											 getString(R.string.error),
											 getString(R.string.general_error_longer), true, null);
			ed.show();
		} else if (result.isNoConnection()) {// connection problem

			String message = getString(R.string.internet_connection_problem);

			ErrorDialog ed = new ErrorDialog(getActivity(), false,
											 getString(R.string.error), message, true, result.getErrorCode());
			ed.show();
		} else if (result.getStatusCode() != 200) {

			if (result.getStatusCode() == 403) {
				if (DataCache.getUserName(getActivity()) != null
						&& DataCache.getPassword(getActivity()) != null) {
					showProgressDialog();
					processing = WebService.executeLogin(DataCache.getUserName(getActivity()),
								DataCache.getPassword(getActivity()),
										new LoginHandler() {

											@Override
											public void handleLoginResponse(LoginResponse result) {

												dismisProgressDailog();
												if (result == null) {
													String message = getString(R.string.login_error);
													TryAgainLoginStopTrack(message);
												} else if (result.isNoConnection()) {
													String message = getString(R.string.internet_connection_problem);
													TryAgainLoginStopTrack(message);
												} else if (result.getStatusCode() != 200) {
													String message = getString(R.string.login_error);
													TryAgainLoginStopTrack(message);
												} else {
													// save the token
													DataCache.saveToken(
															getActivity(),
															result.getSession()
																	.getId());

													// The timer and request are cancelled again before
													// the resent stop, so processing holds only the stop
													// request when its reply arrives.
													cancelHistoryTimer();
													cancelHistoryProcessing();

													showProgressDialog();
													processing = WebService
															.executeStopLocationTracking(
																	DataCache
																			.getToken(getActivity()),
																	entityId,
																	loc_tracking.getSessionId(),
																	MapFragment.this);
												}
											}
										});
				} else {
					((App) getActivity().getApplication()).clearUser();

					DataCache.saveLoggedIn(getActivity(), false);

					Intent in = new Intent(getActivity(), StartActivity.class);
					getActivity().startActivity(in);
					getActivity().finish();
				}
			} else {
				String message = getString(R.string.general_error_longer);

				ErrorDialog ed = new ErrorDialog(getActivity(), false,
												 getString(R.string.error), message, true, result.getErrorCode());
				ed.show();
			}

		} else {
			// disable follow
			is_follow = false;
			find_btn.setEnabled(true);
			// processing holds this stop request, so it is non-null here; the history request was
			// cancelled before the stop was sent.
			processing.cancel(true);

			follow_btn.setBackgroundResource(0);
			follow_btn.setBackgroundColor(Color.TRANSPARENT);
			follow_btn.setText(getResources().getText(R.string.find_follow_on));

			// Set only by the left-button and hardware-back dialogs; it is cleared before going
			// back so a later stop does not close the fragment again.
			if (isHistoryStoppedInsideDialog) {
				isHistoryStoppedInsideDialog = false;
				fragmentCallback.onBack(MapFragment.this);
			}
		}
	}

	@Override
	public void handleLocationHistoryResponse(LocationsResponse result) {
		dismisProgressDailog();

		if (result == null) {// unexpected error & history error

			// Stop the timer that triggers the history update
			cancelHistoryTimer();
			cancelHistoryProcessing();

			// Show error dialog
			String message = getString(R.string.history_error);

			ErrorDialogWithHandler ed = new ErrorDialogWithHandler(
					getActivity(), false, getString(R.string.error), message,
					new SaveChanges() {

						@Override
						public void onDialogYesPressed(TextView yes) {
							// Only the yes button contacts the server; with no, is_follow stays
							// true and the Follow button still offers to stop.
							progressLayout.setVisibility(View.GONE);

							// follow is on and here we stop service in
							// backend				
							showProgressDialog();
							processing = WebService.executeStopLocationTracking(
									DataCache.getToken(getActivity()), entityId,
									loc_tracking.getSessionId(), MapFragment.this);
						}

						@Override
						public void onDialogNoPressed(TextView cancel) {
							// do nothing

						}
					}, true);
			ed.show();

		} else if (result.isNoConnection()) {// connection problem
			// Stop the timer that triggers the history update
			cancelHistoryTimer();
			cancelHistoryProcessing();

			// Show error dialog
			String message = getString(R.string.internet_connection_problem);

			ErrorDialogWithHandler ed = new ErrorDialogWithHandler(
					getActivity(), false, getString(R.string.error), message,
					new SaveChanges() {

						@Override
						public void onDialogYesPressed(TextView yes) {
							progressLayout.setVisibility(View.GONE);

							// follow is on and here we stop service in
							// backend
							showProgressDialog();
							processing = WebService.executeStopLocationTracking(
									DataCache.getToken(getActivity()), entityId,
									loc_tracking.getSessionId(), MapFragment.this);
						}

						@Override
						public void onDialogNoPressed(TextView cancel) {
							// do nothing

						}
					}, true);
			ed.show();

		} else if (result.getStatusCode() != 200) {// update error
			String message = getString(R.string.history_error);
			
			// Stop the timer that triggers the history update
			cancelHistoryTimer();
			cancelHistoryProcessing();
			
			// The poll has already been stopped above, so a successful re-login restarts it
			// through updateHistoryRepeadetly with a new timer.
			if (result.getStatusCode() == 403) {
				if (DataCache.getUserName(getActivity()) != null
						&& DataCache.getPassword(getActivity()) != null) {
					showProgressDialog();
					processing = WebService.executeLogin(DataCache.getUserName(getActivity()),
								DataCache.getPassword(getActivity()),
										new LoginHandler() {

											@Override
											public void handleLoginResponse(LoginResponse result) {

												dismisProgressDailog();

												if (result == null) {
													String message = getString(R.string.login_error);
													TryAgainLoginHistory(message);
												} else if (result.isNoConnection()) {
													String message = getString(R.string.internet_connection_problem);
													TryAgainLoginHistory(message);
												} else if (result.getStatusCode() != 200) {
													String message = getString(R.string.login_error);
													TryAgainLoginHistory(message);
												} else {
													// save the token
													DataCache.saveToken(
															getActivity(),
															result.getSession()
																	.getId());

													// start again the webservice
													updateHistoryRepeadetly();
												}

											}
										});
				} else {
					((App) getActivity().getApplication()).clearUser();
					DataCache.saveLoggedIn(getActivity(), false);

					Intent in = new Intent(getActivity(), StartActivity.class);
					getActivity().startActivity(in);
					getActivity().finish();
				}
			} else {

				ErrorDialogWithHandler ed = new ErrorDialogWithHandler(
						getActivity(),
						false,
						getString(R.string.error),
						message,
						new SaveChanges() {

							@Override
							public void onDialogYesPressed(TextView yes) {
								progressLayout.setVisibility(View.GONE);
								cancelHistoryTimer();
								cancelHistoryProcessing();

								// follow is on and here we stop service in
								// backend
								showProgressDialog();
								processing = WebService.executeStopLocationTracking(
										DataCache.getToken(getActivity()),
										entityId, loc_tracking.getSessionId(),
										MapFragment.this);

							}

							@Override
							public void onDialogNoPressed(TextView cancel) {
								// do nothing
							}
						}, true);
				ed.show();
			}
		} else {
		
			ArrayList<Location> locs = result.getLocaiton();

			if (locs != null && locs.size() > 0) {
				// Map and list are cleared only when the reply has points, so each tick's drawing
				// comes from that reply alone.
				locations.clear();
				googleMap.clear();

				android.util.Log.i("LOCATION HISTORY", "LOCATION HISTORY UPDATE");

				for (Location loc : locs) {

					loc.setDeviceId(loc.getDeviceId());
					loc.setText(loc.getText());
					loc.setLatitude(loc.getLatitude());
					loc.setLongitude(loc.getLongitude());

					locations.add(loc);
				}
			}

			if (locs != null && locs.size() > 0) {
				initilizeMap(true);
				// The progress bar shown by updateHistoryRepeadetly is hidden once a reply with
				// points has been drawn.
				progressLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Starts the Find poll on a java.util.Timer thread: the first check runs at once and then
	 * every UPDATE_INTERVAL ms, sending currentLocation's entity id, id and last location time,
	 * with replies arriving in handleCheckCurrentLocationResponse. A new Timer replaces checkTimer
	 * without cancelling an earlier one.
	 */
	private void checkForLocationRepeadetly() {

		checkTimer = new Timer();
		checkTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				android.util.Log.i("CHECKTIMER STARTED", "CHEKTIMER STARTED");
				// runs every UPDATE_INTERVAL milliseconds
				checkprocessing = WebService.executeCheckCurrentLocation(
						DataCache.getToken(getActivity()),
						String.valueOf(currentLocation.getEntityId()), currentLocation.getId(),
						currentLocation.getLastLocationTime(),
						MapFragment.this);

			}
		}, 0, UPDATE_INTERVAL);
	}

	/**
	 * Shows the progress bar and starts the Follow poll: the first history request goes out at
	 * once and then every UPDATE_INTERVAL ms for the session's start to end range, replies
	 * arriving in handleLocationHistoryResponse. Once is_follow is false the next tick cancels the
	 * timer from inside its own task instead of sending a request.
	 */
	private void updateHistoryRepeadetly() {
		progressLayout.setVisibility(View.VISIBLE);

		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				if (is_follow) {
					android.util.Log.i("TIMER UPDATE HISTORY STARTED", "TIMER UPDATE HISTORY STARTED");
					// runs every UPDATE_INTERVAL milliseconds
					processing = WebService.executeLocationHistory(
							DataCache.getToken(getActivity()), entityId, 999,
							loc_tracking.getStartTime(), loc_tracking.getEndTime(),
							false, MapFragment.this);

				} else {
					android.util.Log.i("TIMER STOPPED", "TIMER UPDATE HISTORY STOPPED");
					timer.cancel();
				}

			}
		}, 0, UPDATE_INTERVAL);
	}

	@Override
	public void onCancel() {
		cancelHistoryProcessing();
		cancelHistoryTimer();

		cancelCheckTimer();
		cancelCheckProcessing();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		cancelHistoryProcessing();
		cancelHistoryTimer();

		cancelCheckTimer();
		cancelCheckProcessing();
	}

	/**
	 * Only when a Find poll exists does this cancel it, set checkTimer to null, re-enable both
	 * buttons and hide the progress bar; a second call does nothing. A request already sent still
	 * needs cancelCheckProcessing.
	 */
	public void cancelCheckTimer() {
		if (checkTimer != null) {
			checkTimer.cancel();
			checkTimer = null;

			follow_btn.setEnabled(true);
			find_btn.setEnabled(true);
			progressLayout.setVisibility(View.GONE);

			android.util.Log.d("STOP TIMER", "TIMER IS STOPPED");
		}
	}

	/**
	 * cancel(true) may interrupt the task's thread while it runs; the field keeps its reference
	 * afterwards.
	 */
	public void cancelCheckProcessing() {
		if (checkprocessing != null)
			checkprocessing.cancel(true);
	}

	/**
	 * Re-enables Find only when a history timer existed, but hides the progress bar on every call
	 * once the view has been created.
	 */
	public void cancelHistoryTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			find_btn.setEnabled(true);
		}
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Cancels whatever task processing last held, which can be a history, start, stop, last-known
	 * or login request.
	 */
	public void cancelHistoryProcessing() {
		if (processing != null)
			processing.cancel(true);
	}

	/**
	 * Retry prompt for the initial load: yes resends the last-known-location request with the
	 * current token, and no leaves the fragment through fragmentCallback.
	 */
	public void GetTryAgainDialog(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false,
				new SaveChanges() {

					@Override
					public void onDialogYesPressed(TextView yes) {

						showProgressDialog();
						processing = WebService.executeGetLastKnownLocation(
								DataCache.getToken(getActivity()), entityId, "1",
								MapFragment.this);

					}

					@Override
					public void onDialogNoPressed(TextView cancel) {

						fragmentCallback.onBack(MapFragment.this);

					}
				}, getString(R.string.error), msg, true);
		dialog.show();
	}

	/**
	 * Retry prompt after a failed re-login during the initial load. Yes logs in again with the
	 * stored credentials and on success saves the token and resends the last-known request; a
	 * further failure reopens this prompt. No signs the user out and returns to StartActivity. The
	 * other TryAgainLogin methods share this shape and differ in the request resent and the task
	 * field used.
	 */
	public void TryAgainLoginLast(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false,
				new SaveChanges() {

					@Override
					public void onDialogYesPressed(TextView yes) {
						showProgressDialog();
						processing = WebService.executeLogin(DataCache.getUserName(getActivity()),
									DataCache.getPassword(getActivity()),
											new LoginHandler() {

												@Override
												public void handleLoginResponse(LoginResponse result) {

													dismisProgressDailog();
													if (result == null) {
														String message = getString(R.string.login_error);
														TryAgainLoginLast(message);
													} else if (result.isNoConnection()) {
														String message = getString(R.string.internet_connection_problem);
														TryAgainLoginLast(message);
													} else if (result.getStatusCode() != 200) {
														String message = getString(R.string.login_error);
														TryAgainLoginLast(message);
													} else {
														// save the token
														DataCache.saveToken(
																getActivity(),
																result.getSession()
																		.getId());

														// start again the webservice
														showProgressDialog();
														processing = WebService.executeGetLastKnownLocation(
																DataCache
																		.getToken(getActivity()),
																entityId, "1",
																MapFragment.this);
														
													}
												}
											});

					}

					@Override
					public void onDialogNoPressed(TextView cancel) {

						((App) getActivity().getApplication())
								.clearUser();
						DataCache.saveLoggedIn(getActivity(), false);
						
						Intent in = new Intent(getActivity(),
								StartActivity.class);
						getActivity().startActivity(in);
						getActivity().finish();

					}
				}, getString(R.string.error), msg, true);
		dialog.show();
	}

	/**
	 * Same shape for the Find request; the login goes into checkprocessing, and on success list
	 * and map are cleared and both buttons disabled before the Find is resent.
	 */
	public void TryAgainLoginGetCurrent(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false,
				new SaveChanges() {

					@Override
					public void onDialogYesPressed(TextView yes) {
						showProgressDialog();
						checkprocessing = WebService.executeLogin(DataCache.getUserName(getActivity()),
									DataCache.getPassword(getActivity()),
											new LoginHandler() {

												@Override
												public void handleLoginResponse(LoginResponse result) {

													dismisProgressDailog();
													if (result == null) {
														String message = getString(R.string.login_error);
														TryAgainLoginGetCurrent(message);
													} else if (result.isNoConnection()) {
														String message = getString(R.string.internet_connection_problem);
														TryAgainLoginGetCurrent(message);
													} else if (result.getStatusCode() != 200) {
														String message = getString(R.string.login_error);
														TryAgainLoginGetCurrent(message);
													} else {
														// Clear the list & map
														locations.clear();
														googleMap.clear();

														follow_btn
																.setEnabled(false);
														find_btn
																.setEnabled(false);

														// save the token
														DataCache.saveToken(
																getActivity(),
																result.getSession()
																		.getId());

														// start again the webservice
														showProgressDialog();
														checkprocessing = WebService.executeCurrentLocation(
																DataCache
																		.getToken(getActivity()),
																entityId,
																MapFragment.this);
													}
												}
											});
					}

					@Override
					public void onDialogNoPressed(TextView cancel) {
						((App) getActivity().getApplication())
								.clearUser();
						DataCache.saveLoggedIn(getActivity(), false);
						Intent in = new Intent(getActivity(),
								StartActivity.class);
						getActivity().startActivity(in);
						getActivity().finish();

					}
				}, getString(R.string.error), msg, true);
		dialog.show();
	}

	/**
	 * Same shape for the check poll; success counts one more attempt and starts a new poll instead
	 * of resending a single request.
	 */
	public void TryAgainLoginCheck(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false,
				new SaveChanges() {

					@Override
					public void onDialogYesPressed(TextView yes) {
						showProgressDialog();
						checkprocessing = WebService.executeLogin(DataCache.getUserName(getActivity()),
									DataCache.getPassword(getActivity()),
											new LoginHandler() {

												@Override
												public void handleLoginResponse(LoginResponse result) {

													dismisProgressDailog();

													if (result == null) {
														String message = getString(R.string.login_error);
														TryAgainLoginCheck(message);
													} else if (result.isNoConnection()) {
														String message = getString(R.string.internet_connection_problem);
														TryAgainLoginCheck(message);
													} else if (result.getStatusCode() != 200) {
														String message = getString(R.string.login_error);
														TryAgainLoginCheck(message);
													} else {
														// save the token
														DataCache.saveToken(
																getActivity(),
																result.getSession()
																		.getId());

														counterCheck = counterCheck + 1;

														progressLayout
																.setVisibility(View.VISIBLE);
														checkForLocationRepeadetly();
													}

												}
											});
					}

					@Override
					public void onDialogNoPressed(TextView cancel) {
						((App) getActivity().getApplication())
								.clearUser();
						DataCache.saveLoggedIn(getActivity(), false);
						Intent in = new Intent(getActivity(),
								StartActivity.class);
						getActivity().startActivity(in);
						getActivity().finish();

					}
				}, getString(R.string.error), msg, true);
		dialog.show();
	}

	/**
	 * Same shape for the history poll; success restarts it with updateHistoryRepeadetly.
	 */
	public void TryAgainLoginHistory(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false,
				new SaveChanges() {

					@Override
					public void onDialogYesPressed(TextView yes) {
						showProgressDialog();
						processing = WebService.executeLogin(DataCache.getUserName(getActivity()),
									DataCache.getPassword(getActivity()),
											new LoginHandler() {

												@Override
												public void handleLoginResponse(LoginResponse result) {

													dismisProgressDailog();
													if (result == null) {
														String message = getString(R.string.login_error);
														TryAgainLoginHistory(message);
													} else if (result.isNoConnection()) {
														String message = getString(R.string.internet_connection_problem);
														TryAgainLoginHistory(message);
													} else if (result.getStatusCode() != 200) {
														String message = getString(R.string.login_error);
														TryAgainLoginHistory(message);
													} else {
														// save the token
														DataCache.saveToken(
																getActivity(),
																result.getSession()
																		.getId());

														// start again the webservice
														updateHistoryRepeadetly();
													}
												}
											});
					}

					@Override
					public void onDialogNoPressed(TextView cancel) {
						((App) getActivity().getApplication())
								.clearUser();
						DataCache.saveLoggedIn(getActivity(), false);
						Intent in = new Intent(getActivity(),
								StartActivity.class);
						getActivity().startActivity(in);
						getActivity().finish();

					}
				}, getString(R.string.error), msg, true);
		dialog.show();
	}

	/**
	 * Same shape for the tracking start; success resends the start request from the Follow button.
	 */
	public void TryAgainLoginStartTrack(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false,
				new SaveChanges() {

					@Override
					public void onDialogYesPressed(TextView yes) {
						showProgressDialog();
						processing = WebService.executeLogin(DataCache.getUserName(getActivity()),
									DataCache.getPassword(getActivity()),
											new LoginHandler() {

												@Override
												public void handleLoginResponse(LoginResponse result) {

													dismisProgressDailog();

													if (result == null) {
														String message = getString(R.string.login_error);
														TryAgainLoginStartTrack(message);
													} else if (result.isNoConnection()) {
														String message = getString(R.string.internet_connection_problem);
														TryAgainLoginStartTrack(message);
													} else if (result.getStatusCode() != 200) {
														String message = getString(R.string.login_error);
														TryAgainLoginStartTrack(message);
													} else {
														// save the token
														DataCache.saveToken(
																getActivity(),
																result.getSession()
																		.getId());

														showProgressDialog();
														processing = WebService.executeRequestLocationTracking(
																DataCache
																		.getToken(getActivity()),
																entityId,
																MapFragment.this);
													}
												}
											});
					}

					@Override
					public void onDialogNoPressed(TextView cancel) {
						((App) getActivity().getApplication())
								.clearUser();
						DataCache.saveLoggedIn(getActivity(), false);
						Intent in = new Intent(getActivity(),
								StartActivity.class);
						getActivity().startActivity(in);
						getActivity().finish();

					}
				}, getString(R.string.error), msg, true);
		dialog.show();
	}

	/**
	 * Same shape for the tracking stop; success cancels the history timer and request again before
	 * resending the stop.
	 */
	public void TryAgainLoginStopTrack(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false,
				new SaveChanges() {

					@Override
					public void onDialogYesPressed(TextView yes) {
						showProgressDialog();
						processing = WebService.executeLogin(DataCache.getUserName(getActivity()),
									DataCache.getPassword(getActivity()),
											new LoginHandler() {

												@Override
												public void handleLoginResponse(LoginResponse result) {

													dismisProgressDailog();

													if (result == null) {
														String message = getString(R.string.login_error);
														TryAgainLoginStopTrack(message);
													} else if (result.isNoConnection()) {
														String message = getString(R.string.internet_connection_problem);
														TryAgainLoginStopTrack(message);
													} else if (result.getStatusCode() != 200) {
														String message = getString(R.string.login_error);
														TryAgainLoginStopTrack(message);
													} else {
														// save the token
														DataCache.saveToken(
																getActivity(),
																result.getSession()
																		.getId());

														cancelHistoryTimer();
														cancelHistoryProcessing();

														showProgressDialog();
														processing = WebService
																.executeStopLocationTracking(
																		DataCache
																				.getToken(getActivity()),
																		entityId,
																		loc_tracking.getSessionId(),
																		MapFragment.this);
													}
												}
											});
					}

					@Override
					public void onDialogNoPressed(TextView cancel) {
						((App) getActivity().getApplication())
								.clearUser();
						DataCache.saveLoggedIn(getActivity(), false);
						Intent in = new Intent(getActivity(),
								StartActivity.class);
						getActivity().startActivity(in);
						getActivity().finish();

					}
				}, getString(R.string.error), msg, true);
		dialog.show();
	}

	/**
	 * Same behaviour as onButtonLeftClick, exposed as a public method: it leaves at once unless a
	 * poll runs, and with the Follow poll running it leaves only after the stop succeeds.
	 */
	public void checkHardwareBackClick() {
		// if a location check or a history update is running, ask before
		// stopping it

		if (checkTimer != null) {
			DiscardChangesDialog dialog = new DiscardChangesDialog(
					getActivity(), false, new SaveChanges() {

						@Override
						public void onDialogYesPressed(TextView yes) {
							cancelCheckTimer();
							cancelCheckProcessing();// stop the running request
							fragmentCallback.onBack(MapFragment.this);
						}

						@Override
						public void onDialogNoPressed(TextView cancel) {
							// do nothing

						}
					}, getResources().getString(R.string.save_cngs_title),
					getResources().getString(R.string.locationcheck_stop),
					false);
			dialog.show();
		} else if (timer != null) {
			DiscardChangesDialog dialog = new DiscardChangesDialog(
					getActivity(), false, new SaveChanges() {

						@Override
						public void onDialogYesPressed(TextView yes) {
							isHistoryStoppedInsideDialog = true;
							cancelHistoryTimer();
							cancelHistoryProcessing();// stop the running request

							// follow is on and here we stop timer
							showProgressDialog();
							processing = WebService.executeStopLocationTracking(
									DataCache.getToken(getActivity()), entityId,
									loc_tracking.getSessionId(), MapFragment.this);

						}

						@Override
						public void onDialogNoPressed(TextView cancel) {
							// do nothing

						}
					}, getResources().getString(R.string.save_cngs_title),
					getResources()
							.getString(R.string.locationhistory_stop), false);
			dialog.show();
		} else {
			fragmentCallback.onBack(MapFragment.this);
		}
	}
	
	/**
	 * Builds four sample locations with fixed start dates and coordinates, runs the same pairwise
	 * ordering as initilizeMap on them, logs the dates before and after, and returns the list.
	 */
	public ArrayList<Location> testLocationSort(){
		String earlierDate = null;
		int pos = 0;
		
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
	
		ArrayList<Location> locs = new ArrayList<Location>();
		
		// Each sample starts from an empty JSONObject and gets its start date and coordinates
		// through the setters.
		Location loc1 = new Location(new JSONObject());
		loc1.setStartDate("03/12/2014 14:25:00");
		loc1.setLatitude("34.0914176");
		loc1.setLongitude("-84.2520448");
		
		android.util.Log.i("BEFORE", loc1.getStartDate());
		
		Location loc2 = new Location(new JSONObject());
		loc2.setStartDate("03/12/2014 14:73:00");
		loc2.setLatitude("34.0914176");
		loc2.setLongitude("-84.2520448");
		android.util.Log.i("BEFORE", loc2.getStartDate());
		
		Location loc3 = new Location(new JSONObject());
		loc3.setStartDate("03/12/2014 14:59:00");
		loc3.setLatitude("34.0924176");
		loc3.setLongitude("-84.2520448");
		android.util.Log.i("BEFORE", loc3.getStartDate());
		
		Location loc4 = new Location(new JSONObject());
		loc4.setStartDate("03/12/2014 14:49:00");
		loc4.setLatitude("34.091337599999996");
		loc4.setLongitude("-84.2521792");
		
		android.util.Log.i("BEFORE", loc4.getStartDate());
		
		locs.add(loc1);
		locs.add(loc2);
		locs.add(loc3);
		locs.add(loc4);
		
		// Compares each later entry with the one at index i and swaps the two when the later one
		// holds the earlier date.
		for(int i=0; i<locs.size()-1;i++){
			for(int j=i+1;j<locs.size();j++){
				Date d1 = null;
				Date d2 = null;
				try{
					d1 = sdf.parse(locs.get(i).getStartDate());
					d2 = sdf.parse(locs.get(j).getStartDate());
					
					if(d1 != null && d2 != null && !d1.toString().equalsIgnoreCase("") && !d2.toString().equalsIgnoreCase("")){
						earlierDate = compareTwoDates(d1, d2);
					}
				}catch(ParseException pe){
					pe.printStackTrace();
				}
				
				if(earlierDate != null){
					if(d1.toString().equalsIgnoreCase(earlierDate)){
						pos = i;
					}else if(d2.toString().equalsIgnoreCase(earlierDate)){
						pos = j;
					}
				}
				
				if(pos != i){
					Location temp = locs.get(i);
					locs.set(i, locs.get(pos));
					locs.set(pos, temp);
				}
				
			}
		}
		
		for(int i=0; i<locs.size();i++){
			android.util.Log.i("AFTER", locs.get(i).getStartDate() );
		}
		
		return locs;
	}

}
