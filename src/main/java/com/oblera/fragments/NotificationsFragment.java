/*
 * Shows and edits the alert settings of one device for the current user. onCreate asks WebService
 * for the device's notifications, and the reply is sorted into display order and drawn as one
 * toggle row per known alert type. The save button sends the whole edited list back. The
 * notifications list is the working copy shared by the rows, the email/text tabs and the save
 * request, while savedNotifications holds copies of the last loaded or saved values, which a
 * discard restores. A 403 from either request logs in again with the cached credentials and
 * resends the same request once the new token is stored; with no cached credentials the user is
 * signed out to StartActivity.
 */
package com.oblera.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblera.App;
import com.oblera.StartActivity;
import com.oblera.cache.DataCache;
import com.oblera.dialogs.DiscardChangesCallbackClass;
import com.oblera.dialogs.DiscardChangesDialog;
import com.oblera.dialogs.ErrorDialog;
import com.oblera.dialogs.ProgressDialog;
import com.oblera.dialogs.TryAgainDialog;
import com.oblera.inteface.BaseHeaderListener;
import com.oblera.inteface.FragmentCallback;
import com.oblera.inteface.OnSideMenuCallback;
import com.oblera.log.Log;
import com.oblera.model.Entity;
import com.oblera.model.Notification;
import com.oblera.model.User;
import com.oblera.model.response.LoginResponse;
import com.oblera.model.response.NotificationResponse;
import com.oblera.networking.WebService;
import com.oblera.ui.BaseHeader;
import com.oblera.utils.Constants;
import com.oblera.utils.Fonts;
import com.priroro.oblera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the header, click and both request-handler interfaces itself, so every listener and
 * handler it registers points back at this instance.
 */
public class NotificationsFragment extends Fragment implements BaseHeaderListener,View.OnClickListener,WebService.GetNotificationsHandler,WebService.UpdateNotificationsHandler{

	private BaseHeader bh;
	Button save_btn;
	Button email_btn;
	Button text_btn;
	/**
	 * Selects which flag the rows display and which flag onCheckNotif writes: true for email,
	 * false for SMS.
	 */
	boolean isEmail = true;
	/**
	 * Reassigned from the system service each time a row is added; the inflater that onCreateView
	 * receives is a separate parameter.
	 */
	private LayoutInflater inflater;
	private LinearLayout notif_container;
	private User user;



	/**
	 * The device passed through newInstance; its id goes with every get and update request.
	 */
	private Entity entity;
	private FragmentCallback fragmentCallback;
	private OnSideMenuCallback sideMenuButtonCallback;
	/**
	 * The latest request started here; each new request replaces it, so onDestroy cancels only the
	 * most recent one.
	 */
	private AsyncTask<?, ?, ?> processing;
	private ProgressDialog progressDialog;
	/**
	 * Maps each row's alert type id, as a string, to its inflated row; a second entry with the
	 * same id replaces the first mapping, though both rows stay in the container.
	 */
	private HashMap<String,LinearLayout> notifs = new HashMap<String, LinearLayout>();
	/**
	 * Working list that the rows edit in place; each row's listener holds its position here, so
	 * the order must not change after rows are built.
	 */
	private ArrayList<Notification> notifications;
	private ArrayList<Notification> savedNotifications;
	/**
	 * Set by any toggle tap, even one that returns a flag to its old value, and cleared only by a
	 * successful save or a discard.
	 */
	private boolean changeOccured = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fetches as soon as the fragment is created so the reply can arrive while the view is
		// built; without arguments nothing is fetched and entity stays null.
		super.onCreate(savedInstanceState);
		user = ((App) getActivity().getApplication()).getCurrentUser();
		if (getArguments() != null){
			// Same key that newInstance stores under; a different key here would leave entity
			// null.
			entity = getArguments().getParcelable("device");
			showProgressDialog();
			processing = WebService.executeGetNotifications(DataCache.getToken(getActivity()), 
					String.valueOf(user.getUserID()),
					entity.getId(), this);
		}	
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		// initUI must run before setFonts, which styles the buttons it finds; initSideMenu can use
		// the callback because onAttach runs before this method.
		View view = inflater.inflate(R.layout.notifications_layout, container, false);
		initUI(view);
		initHeader(view);
		setFonts();
		initSideMenu();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts share one try, so if the activity lacks FragmentCallback neither field is
		// set, and if it lacks only OnSideMenuCallback that callback stays null; the failure is
		// only logged.
		try{
			fragmentCallback = (FragmentCallback) activity;
			sideMenuButtonCallback = (OnSideMenuCallback) activity;
		}catch(Exception ex){
			Log.info(getClass().getName(), "onAttach", ex.getMessage());
		}
	}

	public static NotificationsFragment newInstance(Entity obj) {
		// Stores the device under the "device" key that onCreate reads; a fragment made with the
		// bare constructor loads nothing.
		NotificationsFragment frag = new NotificationsFragment();
		Bundle args = new Bundle();
		args.putParcelable("device", obj);
		frag.setArguments(args);
		return frag;
	}

	public void initSideMenu(){
		// Rebuilds the menu from scratch: clearItems first so entries from earlier screens don't
		// remain, then the fixed items, with SIDE_MENU_ADD_WEGO_PHONE only when the account type
		// equals the acc_own string, ignoring case.
		if (sideMenuButtonCallback != null){
			sideMenuButtonCallback.clearItems();
			if (user.getAccountType().equalsIgnoreCase(getString(R.string.acc_own))) sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_ADD_WEGO_PHONE);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_MY_ACCOUNT);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_CHANGE_PASSWORD);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_SIGN_OUT);
		}
	}

	private void initUI(View v){
		save_btn = (Button) v.findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);

		email_btn = (Button) v.findViewById(R.id.email_btn);
		email_btn.setOnClickListener(this);

		text_btn = (Button) v.findViewById(R.id.text_btn);
		text_btn.setOnClickListener(this);

		notif_container = (LinearLayout) v.findViewById(R.id.notif_container);

		// When notifications is already set, for example after the view was rebuilt, rows are
		// drawn at once; otherwise handleGetNotificationsResponse fills the container later.
		if (notifications != null){
			notif_container.setVisibility(View.VISIBLE);
			// The new view opens on the email tab, so the rows show and keep the email setting.
			isEmail = true;
			for(int i=0;i<notifications.size();i++){
				int id = notifications.get(i).getAlertTypeId();
				boolean mail = notifications.get(i).getEmail();
				addNewNotification(isEmail,mail,i,id);
			}
		}
	}

	public void initHeader(View v){
		// Registers this fragment as the header's listener, so the left and right header buttons
		// reach onButtonLeftClick and onButtonRightClick.
		bh = (BaseHeader) v.findViewById(R.id.header);
		bh.setHeaderTitle(getString(R.string.notif_header_text));
		bh.setHeaderLeftButton(getActivity().getResources().getDrawable(R.drawable.back_button));
		bh.setHeaderRightButton(getActivity().getResources().getDrawable(R.drawable.side_menu_icon));
		bh.setClickListener(this);
	}

	public void setFonts(){
		Fonts.setArialBold(getActivity(), save_btn);
		Fonts.setArialBold(getActivity(), email_btn);
		Fonts.setArialBold(getActivity(), text_btn);
	}

	@Override
	public void onButtonRightClick(View v) {
		// Only opening the menu is guarded by the prompt; with the menu visible, the tap just
		// closes it.
		if (!sideMenuButtonCallback.getSideMenu().isMenuVisible()){
			if (changeOccured){
				DiscardChangesDialog dialog = new DiscardChangesDialog( getActivity(),  false,  
						new DiscardChangesCallbackClass.SaveChanges(){
					@Override
					public void onDialogYesPressed(TextView yes) {

						changeOccured = false;
						// Restores a fresh list of copies of the snapshot, so later edits do not
						// reach the snapshot and a second discard restores the server values again.
						notifications = new ArrayList<Notification>();
						for(int i=0;i<savedNotifications.size();i++){
							notifications.add(copyNotification(savedNotifications.get(i)));
						}
						// Old rows and map entries are dropped first, so the rebuilt rows don't
						// sit beside stale ones and notifs points only at new rows.
						notifs.clear();
						notif_container.removeAllViews();
						for(int i=0;i<notifications.size();i++){
							int id = notifications.get(i).getAlertTypeId();
							// Rows are drawn for the tab currently shown, so the restored values
							// appear without switching tabs.
							boolean mail = isEmail ? notifications.get(i).getEmail() : notifications.get(i).getSms();
							addNewNotification(isEmail,mail,i,id);
						}

						// The menu opens only after a discard; choosing no keeps the edits and
						// leaves the menu closed.
						sideMenuButtonCallback.onShowHide();
					}
					@Override
					public void onDialogNoPressed(TextView yes) {
					}
				},
				getResources().getString(R.string.save_cngs_title),
				getResources().getString(R.string.save_cngs_text),false);
				dialog.show();
			}
			else{
				sideMenuButtonCallback.onShowHide();
			}
		}
		else{
			sideMenuButtonCallback.onShowHide();
		}
	}

	@Override
	public void onButtonLeftClick(View v) {
		// Leaves through fragmentCallback.onBack, asking first when there are unsaved toggles;
		// confirming leaves without saving.
		if (changeOccured){
			DiscardChangesDialog dialog = new DiscardChangesDialog( getActivity(),  false,  
					new DiscardChangesCallbackClass.SaveChanges(){
				@Override
				public void onDialogYesPressed(TextView yes) {
					fragmentCallback.onBack(NotificationsFragment.this);
				}
				@Override
				public void onDialogNoPressed(TextView yes) {
				}
			},
			getResources().getString(R.string.save_cngs_title),
			getResources().getString(R.string.save_cngs_text),false);
			dialog.show();
		}
		else{
			fragmentCallback.onBack(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Saving sends the whole working list, unchanged entries included, and the reply comes
		// back to handleUpdateNotificationsResponse.
		if (v.getId() == save_btn.getId()){
			showProgressDialog();
			processing = WebService.executeUpdateNotifications(DataCache.getToken(getActivity()), 
					String.valueOf(user.getUserID()),
					entity.getId(),notifications, this);
		}
		else if(v.getId() == email_btn.getId()){
			// The tab handlers take a view but don't read it, so null is passed.
			emailClick(null);
		}
		else if (v.getId() == text_btn.getId()){
			textClick(null);
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Cancels any pending request, the login after a 403 included, so its handler does not
		// run once the fragment is gone. A paused screen keeps its request and gets the reply.
		if (processing != null){
			processing.cancel(true);
		}
	}

	public void showProgressDialog(){
		// Reuses the open dialog if one exists, so a second call doesn't stack dialogs.
		if (progressDialog == null){
			progressDialog = new ProgressDialog(getActivity(), true);
		}
		progressDialog.show();
	}

	public void dismisProgressDailog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			// Nulling the field after dismissing makes the next showProgressDialog build a fresh
			// dialog for the current activity.
			progressDialog = null;
		}
	}
	@Override
	public void handleUpdateNotificationsResponse(NotificationResponse result) {
		// Checks in order: null result, no connection, 403, any other non-200, then success; only
		// the 403 path starts a new request.
		dismisProgressDailog();
		if (result == null){
			ErrorDialog ed = new ErrorDialog(getActivity(), false, 
					getString(R.string.error), getString(R.string.general_error_longer), 
					true, null);
			ed.show();
		} 
		else if (result.isNoConnection()){

			String message = getString(R.string.internet_connection_problem);
			ErrorDialog ed = new ErrorDialog(getActivity(), false, 
					getString(R.string.error),  message,  true, result.getErrorCode());
			ed.show();
		}
		else if (result.getStatusCode() != 200){ 

			if (result.getStatusCode() == 403){

				// With cached username and password it logs in again and resends the same list;
				// without them the user is signed out.
				if (DataCache.getUserName(getActivity()) != null && DataCache.getPassword(getActivity()) != null){
					showProgressDialog();
					processing = WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new WebService.LoginHandler(){

						@Override
						public void handleLoginResponse(LoginResponse result) {
							dismisProgressDailog();
							if (result == null){
								// A failed relogin offers a retry through TryAgainLoginSetNotif,
								// which resends the update rather than refetching.
								TryAgainLoginSetNotif(getString(R.string.login_error));
							} 
							else if (result.isNoConnection()){
								String message = getString(R.string.internet_connection_problem);
								TryAgainLoginSetNotif(message);
							}	
							else if (result.getStatusCode() != 200){
								String message = getString(R.string.login_error);
								TryAgainLoginSetNotif(message);
							}
							else{
								// The new session id becomes the token that the retried update
								// reads from DataCache just below.
								DataCache.saveToken(getActivity(), result.getSession().getId());
								showProgressDialog();
								// processing is replaced, so onDestroy cancels the retried request.
								processing = WebService.executeUpdateNotifications(DataCache.getToken(getActivity()), 
										String.valueOf(user.getUserID()),
										entity.getId(),notifications, NotificationsFragment.this);
							}
						}
					});
				}
				else{
					((App) getActivity().getApplication()).clearUser();
					// Signing out clears the app's user and the logged-in flag before starting
					// StartActivity and finishing this activity.
					DataCache.saveLoggedIn(getActivity(), false);
					Intent in = new Intent(getActivity(), StartActivity.class);
					getActivity().startActivity(in);
					getActivity().finish();
				}
			}
			else{
				String message = getString(R.string.general_error_longer);
				ErrorDialog ed = new ErrorDialog(getActivity(), false, 
						getString(R.string.error),  message,  true, result.getErrorCode());
				ed.show();
			}
		}
		else{
			// Only a successful update clears the flag, so a failed save still prompts before
			// leaving the screen. The saved values become the snapshot that discarding restores.
			changeOccured = false;
			savedNotifications = new ArrayList<Notification>();
			for(int i=0;i<notifications.size();i++){
				savedNotifications.add(copyNotification(notifications.get(i)));
			}
			Toast.makeText(getActivity(), getString(R.string.update_success), Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * A field-by-field copy, so toggles on one list do not reach the other.
	 */
	private Notification copyNotification(Notification source) {
		// A field with no setter call here is not copied, so a field added to Notification must
		// also be set here to reach the snapshot and survive a discard.
		Notification notif = new Notification(new JSONObject());
		notif.setAlertDescription(source.getAlertDescription());
		notif.setAlertName(source.getAlertName());
		notif.setAlertTypeId(source.getAlertTypeId());
		notif.setEmail(source.getEmail());
		notif.setEventAlertType(source.getAlertType());
		notif.setFax(source.getFax());
		notif.setPager(source.getPager());
		notif.setSendImmediate(source.getSendImmediate());
		notif.setSms(source.getSms());
		notif.setSummary(source.getSummary());
		notif.setVoice(source.getVoice());
		return notif;
	}

	@Override
	public void handleGetNotificationsResponse(NotificationResponse result) {
		// Null and no-connection replies offer a retry through GetTryAgainDialog; a 200 loads the
		// list, a 403 logs in again and refetches, and other codes also offer a retry.
		dismisProgressDailog();
		if (result == null){
			GetTryAgainDialog(getString(R.string.general_error_longer));
		} 
		else if (result.isNoConnection()){
			String message = getString(R.string.internet_connection_problem);
			GetTryAgainDialog(message);
		}
		else {

			if (result.getStatusCode() == 200){
				// The response list itself becomes the working copy; sorting and toggles modify it
				// in place.
				notifications = result.getNotifications();
				savedNotifications = new ArrayList<Notification>();

				// Sorted before the snapshot is copied, so index i means the same entry in both
				// lists and a discard restores rows in display order.
				sortNotifications(notifications);

				for(int i=0;i<notifications.size();i++){
					savedNotifications.add(copyNotification(notifications.get(i)));
				}

				// The container is shown when there is at least one entry, even if every id is
				// unknown and no row is added.
				if (notifications.size() > 0)
					notif_container.setVisibility(View.VISIBLE);
				for(int i=0;i<notifications.size();i++){
					int id = notifications.get(i).getAlertTypeId();
					boolean mail = isEmail ? notifications.get(i).getEmail() : notifications.get(i).getSms();
					addNewNotification(isEmail,mail,i,id);
				}
			}
			else if (result.getStatusCode() == 403){
				// Same relogin path as the update handler, but a failed login leads to
				// TryAgainLoginGetNotif and success refetches instead of resaving.
				if (DataCache.getUserName(getActivity()) != null && DataCache.getPassword(getActivity()) != null){

					showProgressDialog();
					processing = WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), 
							new WebService.LoginHandler(){

						@Override
						public void handleLoginResponse(LoginResponse result) {
							dismisProgressDailog();
							if (result == null){
								TryAgainLoginGetNotif(getString(R.string.login_error));
							} 
							else if (result.isNoConnection()){
								String message = getString(R.string.internet_connection_problem);
								TryAgainLoginGetNotif(message);
							}	
							else if (result.getStatusCode() != 200){
								String message = getString(R.string.login_error);
								TryAgainLoginGetNotif(message);
							}
							else{
								DataCache.saveToken(getActivity(), result.getSession().getId());
								showProgressDialog();
								processing = WebService.executeGetNotifications(DataCache.getToken(getActivity()), 
										String.valueOf(user.getUserID()),
										entity.getId(), NotificationsFragment.this);
							}
						}
					});
				}
				else{
					((App) getActivity().getApplication()).clearUser();
					DataCache.saveLoggedIn(getActivity(), false);
					Intent in = new Intent(getActivity(), StartActivity.class);
					getActivity().startActivity(in);
					getActivity().finish();
				}
			}
			else{
				String message = getString(R.string.general_error_longer);
				GetTryAgainDialog(message);
			}
		}
	}

	public void emailClick(View v){
		// isEmail is set before the rows are redrawn because onCheckNotif writes the passed value
		// into whichever flag the field names; set afterwards, email values would be copied into
		// the SMS flags.
		isEmail = true;
		email_btn.setBackgroundResource(R.drawable.button_small_active);
		text_btn.setBackgroundResource(R.drawable.button_small_unactive);
		email_btn.setTextColor(getResources().getColor(R.color.notif_button_done_text));
		text_btn.setTextColor(Color.WHITE);
		// For each entry, finds its row by id and redraws it from the stored email flag. An entry
		// whose id has no row is skipped, and there are none before the list has loaded.
		for(int i=0;notifications != null && i<notifications.size();i++){
			// Redrawing writes the same stored value back, so the list is unchanged and
			// changeOccured stays as it was.
			boolean mail = notifications.get(i).getEmail();
			Iterator<Map.Entry<String, LinearLayout>> it = notifs.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, LinearLayout> pairs = it.next();
				System.out.println(pairs.getKey() + " = " + pairs.getValue());

				// Rows are found by a linear search over the map; with duplicate ids only the
				// mapped row, the last one added, is redrawn.
				if (String.valueOf(notifications.get(i).getAlertTypeId()).equalsIgnoreCase(pairs.getKey().toString())){
					LinearLayout layout = pairs.getValue();

					TextView notif_value = (TextView) layout.findViewById(R.id.notif_value);
					TextView notif_lbl = (TextView) layout.findViewById(R.id.notif_lbl);

					onCheckNotif(notif_value,notif_lbl,i,mail);

					break;
				}
			}
		}
	}

	public void textClick(View v){
		// Mirror of emailClick for the SMS flag; isEmail is cleared first for the same reason.
		isEmail = false;
		email_btn.setBackgroundResource(R.drawable.button_small_unactive);
		text_btn.setBackgroundResource(R.drawable.button_small_active);
		email_btn.setTextColor(Color.WHITE);
		text_btn.setTextColor(getResources().getColor(R.color.notif_button_done_text));
		for(int i=0;notifications != null && i<notifications.size();i++){
			boolean sms = notifications.get(i).getSms();
			Iterator<Map.Entry<String, LinearLayout>> it = notifs.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, LinearLayout> pairs = it.next();
				System.out.println(pairs.getKey() + " = " + pairs.getValue());

				if (String.valueOf(notifications.get(i).getAlertTypeId()).equalsIgnoreCase(pairs.getKey().toString())){
					LinearLayout layout = pairs.getValue();

					TextView notif_value = (TextView) layout.findViewById(R.id.notif_value);					
					TextView notif_lbl = (TextView) layout.findViewById(R.id.notif_lbl);

					onCheckNotif(notif_value,notif_lbl,i,sms);

					break;			
				}
			}
		}
	}

	public void addNewNotification(boolean isEmail,boolean on,final int index,int id){
		try{
			// Ids that checkForId rejects get no row, yet the rows after them keep their own
			// positions in notifications as index.
			if (checkForId(id)){

				inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.notification_view, null);

				final TextView notif_lbl = (TextView) view.findViewById(R.id.notif_lbl);
				final TextView notif_value = (TextView) view.findViewById(R.id.notif_value);

				Fonts.setArialRegular(getActivity(), notif_lbl);
				Fonts.setArialRegular(getActivity(), notif_value);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				lp.setMargins(0, 0, 0, 0);
				view.setLayoutParams(lp);
				// Registered by id so emailClick and textClick can find this row when the tab
				// changes.
				notifs.put(String.valueOf(id), view);




				// Draws the initial state; this also writes the same value back into
				// notifications.
				onCheckNotif(notif_value,notif_lbl,index,on);

				notif_container.addView(view);


				// The listener keeps this row's index, and the new state is the opposite of the
				// text shown: notif_on turns off and notif_off turns on; any other text changes
				// nothing but still sets changeOccured.
				notif_value.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						try{
							changeOccured = true;
							if (notif_value.getText().toString().equalsIgnoreCase(getResources().getString(R.string.notif_on))){

								onCheckNotif(notif_value,notif_lbl,index,false);
							}
							else if (notif_value.getText().toString().equalsIgnoreCase(getResources().getString(R.string.notif_off))){

								onCheckNotif(notif_value,notif_lbl,index,true);
							}
						}
						catch(Exception ex){
							android.util.Log.e("CLICK ERROR", ex.getMessage());
						}
					}
				});	
			}
		}
		catch(Exception ex){
			// A failure while building a row is logged and the method returns, keeping whatever
			// was already added.
			android.util.Log.e("SOME ADD ERROR", ex.getMessage());
		}	
	}

	public void onCheckNotif(TextView text,TextView lbl,int index,boolean value){
		// Draws the toggle off (text right, off background, white) or on (text left, on
		// background, resource colour), then stores value in the email or SMS flag of the entry at
		// index, chosen by the isEmail field.
		if (!value){
			text.setText(getResources().getString(R.string.notif_off));
			text.setGravity(Gravity.RIGHT | Gravity.CENTER);
			text.setBackgroundResource(R.drawable.off_toggle);	
			text.setTextColor(Color.WHITE);
		}
		else{
			text.setText(getResources().getString(R.string.notif_on));
			text.setGravity(Gravity.LEFT | Gravity.CENTER);
			text.setBackgroundResource(R.drawable.on_toggle);
			text.setTextColor(getResources().getColor(R.color.allowed_contact_det_container_value));
		}
		// Labels come from one string resource per known id; any other id leaves the label text as
		// inflated.
		switch(notifications.get(index).getAlertTypeId()){
		case 57:
			lbl.setText(getResources().getString(R.string.notif_57));
			break;
		case 110:
			lbl.setText(getResources().getString(R.string.notif_110));
			break;
		case 222:
			lbl.setText(getResources().getString(R.string.notif_222));
			break;
		case 228:
			lbl.setText(getResources().getString(R.string.notif_228));
			break;
		case 270:
			lbl.setText(getResources().getString(R.string.notif_270));
			break;
		case 271:
			lbl.setText(getResources().getString(R.string.notif_271));
			break;
		case 343:
			lbl.setText(getResources().getString(R.string.notif_343));
			break;
		case 405:
			lbl.setText(getResources().getString(R.string.notif_405));
			break;
		case 664:
			lbl.setText(getResources().getString(R.string.notif_664));
			break;
		default:
			break;
		}

		if (isEmail){
			Notification notif = notifications.get(index);
			notif.setEmail(value);
			// The set call stores the same object back; the flag change has already reached the
			// shared entry.
			notifications.set(index, notif);
		}
		else{
			Notification notif = notifications.get(index);
			notif.setSms(value);
			notifications.set(index, notif);
		}
	}

	public void checkForChanges() {
		// Same leave-with-prompt logic as onButtonLeftClick, callable without a view.
		if (changeOccured){
			DiscardChangesDialog dialog = new DiscardChangesDialog( getActivity(),  false,  
					new DiscardChangesCallbackClass.SaveChanges(){
				@Override
				public void onDialogYesPressed(TextView yes) {
					fragmentCallback.onBack(NotificationsFragment.this);
				}
				@Override
				public void onDialogNoPressed(TextView yes) {
				}
			},
			getResources().getString(R.string.save_cngs_title),
			getResources().getString(R.string.save_cngs_text),false);
			dialog.show();
		}
		else{
			fragmentCallback.onBack(this);
		}
	}

	public boolean checkForId(int id){
		// True for exactly the nine ids that have labels in onCheckNotif and positions in
		// sortNotifications; any other id is false and gets no row.
		boolean value = false;
		switch(id){
		case 57:
			value = true;
			break;
		case 110:
			value = true;
			break;
		case 222:
			value = true;
			break;
		case 228:
			value = true;
			break;
		case 270:
			value = true;
			break;
		case 271:
			value = true;
			break;
		case 343:
			value = true;
			break;
		case 405:
			value = true;
			break;
		case 664:
			value = true;
			break;
		default:
			value = false;
			break;
		}
		return value;
	}

	public void GetTryAgainDialog(String msg){
		// Yes refetches with the current token; no leaves the screen through onBack.
		TryAgainDialog dialog = new TryAgainDialog( getActivity(),  false,  
				new DiscardChangesCallbackClass.SaveChanges(){
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				processing = WebService.executeGetNotifications(DataCache.getToken(getActivity()), 
						String.valueOf(user.getUserID()),
						entity.getId(), NotificationsFragment.this);
			}
			@Override
			public void onDialogNoPressed(TextView yes) {
				fragmentCallback.onBack(NotificationsFragment.this);
			}
		},
		getString(R.string.error),
		msg,true);
		dialog.show();
	}

	public void TryAgainLoginGetNotif(String msg){
		// Yes logs in again with the cached credentials, and each failure reopens this dialog;
		// success stores the token and refetches. No signs the user out and returns to
		// StartActivity.
		TryAgainDialog dialog = new TryAgainDialog( getActivity(),  false,  
				new DiscardChangesCallbackClass.SaveChanges(){
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				processing = WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new WebService.LoginHandler(){

					@Override
					public void handleLoginResponse(LoginResponse result) {
						dismisProgressDailog();
						if (result == null){
							TryAgainLoginGetNotif(getString(R.string.login_error));
						} 
						else if (result.isNoConnection()){
							String message = getString(R.string.internet_connection_problem);
							TryAgainLoginGetNotif(message);
						}	
						else if (result.getStatusCode() != 200){
							String message = getString(R.string.login_error);
							TryAgainLoginGetNotif(message);
						}
						else{
							DataCache.saveToken(getActivity(), result.getSession().getId());
							showProgressDialog();
							processing = WebService.executeGetNotifications(DataCache.getToken(getActivity()), 
									String.valueOf(user.getUserID()),
									entity.getId(), NotificationsFragment.this);
						}
					}
				});
			}
			@Override
			public void onDialogNoPressed(TextView yes) {
				((App) getActivity().getApplication()).clearUser();
				DataCache.saveLoggedIn(getActivity(), false);
				Intent in = new Intent(getActivity(), StartActivity.class);
				getActivity().startActivity(in);
				getActivity().finish();
			}
		},
		getString(R.string.error),
		msg,true);
		dialog.show();
	}

	public void TryAgainLoginSetNotif(String msg){
		// Same as TryAgainLoginGetNotif, except that a successful login resends the current
		// working list instead of refetching.
		TryAgainDialog dialog = new TryAgainDialog( getActivity(),  false,  
				new DiscardChangesCallbackClass.SaveChanges(){
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				processing = WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new WebService.LoginHandler(){

					@Override
					public void handleLoginResponse(LoginResponse result) {
						dismisProgressDailog();
						if (result == null){
							TryAgainLoginSetNotif(getString(R.string.login_error));
						} 
						else if (result.isNoConnection()){
							String message = getString(R.string.internet_connection_problem);
							TryAgainLoginSetNotif(message);
						}	
						else if (result.getStatusCode() != 200){
							String message = getString(R.string.login_error);
							TryAgainLoginSetNotif(message);
						}
						else{
							DataCache.saveToken(getActivity(), result.getSession().getId());
							showProgressDialog();
							processing = WebService.executeUpdateNotifications(DataCache.getToken(getActivity()), 
									String.valueOf(user.getUserID()),
									entity.getId(),notifications, NotificationsFragment.this);
						}
					}
				});
			}
			@Override
			public void onDialogNoPressed(TextView yes) {
				((App) getActivity().getApplication()).clearUser();
				DataCache.saveLoggedIn(getActivity(), false);
				Intent in = new Intent(getActivity(), StartActivity.class);
				getActivity().startActivity(in);
				getActivity().finish();
			}
		},
		getString(R.string.error),
		msg,true);
		dialog.show();
	}

	// moves the known alert types into display order, one pass per type; 405 goes last
	public void sortNotifications(ArrayList<Notification> notifs){
		// first
		boolean notChanged = true;
		// Pass one: index marks the first known entry that is not 57, and 57 swaps into that slot,
		// or into slot 0 if none came before it. For [222, 110, 57], index is 0 at 222 and the
		// swap gives [57, 110, 222].
		int index = 0;
		for(int i=0;i<notifs.size();i++){
			if(checkForId(notifs.get(i).getAlertTypeId())){
				if (notifs.get(i).getAlertTypeId() == 57){
					Notification n = notifs.get(index);
					notifs.set(index, notifs.get(i));
					notifs.set(i, n);

					// Each pass moves only the first matching entry; later copies of the same id
					// stay where they are.
					break;
				}
				else{
					if (notChanged){
						index = i;
						notChanged = false;
					}
				}
			}
		}
		// second
		notChanged = true;
		// Later passes skip the types already placed when choosing the slot. For [57, 110, 222],
		// index becomes 1 at 110 and the swap gives [57, 222, 110].
		index = 0;
		for(int i=0;i<notifs.size();i++){
			if(checkForId(notifs.get(i).getAlertTypeId())){
				if (notifs.get(i).getAlertTypeId() == 222){
					// Zero here means either that no slot was found or that the slot is position
					// 0; in both cases the entry swaps with itself and stays put.
					if (index == 0)
						index = i;
					Notification n = notifs.get(index);
					notifs.set(index, notifs.get(i));
					notifs.set(i, n);

					break;
				}
				else{
					if (notChanged){
						if (notifs.get(i).getAlertTypeId() != 57){
							index = i;
							notChanged = false;
						}
					}
				}
			}
		}
		// third
		notChanged = true;
		// Places 228 after 57 and 222 the same way.
		index = 0;
		for(int i=0;i<notifs.size();i++){
			if(checkForId(notifs.get(i).getAlertTypeId())){
				if (notifs.get(i).getAlertTypeId() == 228){
					if (index == 0)
						index = i;
					Notification n = notifs.get(index);
					notifs.set(index, notifs.get(i));
					notifs.set(i, n);

					break;
				}
				else{
					if (notChanged){
						if (notifs.get(i).getAlertTypeId() != 57 && notifs.get(i).getAlertTypeId() != 222){
							index = i;
							notChanged = false;
						}
					}
				}
			}
		}
		// fourth
		notChanged = true;
		// Places 270, skipping the three types already placed.
		index = 0;
		for(int i=0;i<notifs.size();i++){
			if(checkForId(notifs.get(i).getAlertTypeId())){
				if (notifs.get(i).getAlertTypeId() == 270){
					if (index == 0)
						index = i;
					Notification n = notifs.get(index);
					notifs.set(index, notifs.get(i));
					notifs.set(i, n);

					break;
				}
				else{
					if (notChanged){
						if (notifs.get(i).getAlertTypeId() != 57 && notifs.get(i).getAlertTypeId() != 222 && notifs.get(i).getAlertTypeId() != 228){
							index = i;
							notChanged = false;
						}
					}
				}
			}
		}
		// fifth
		notChanged = true;
		// Places 271, skipping the four types already placed.
		index = 0;
		for(int i=0;i<notifs.size();i++){
			if(checkForId(notifs.get(i).getAlertTypeId())){
				if (notifs.get(i).getAlertTypeId() == 271){
					if (index == 0)
						index = i;
					Notification n = notifs.get(index);
					notifs.set(index, notifs.get(i));
					notifs.set(i, n);

					break;
				}
				else{
					if (notChanged){
						if (notifs.get(i).getAlertTypeId() != 57 && notifs.get(i).getAlertTypeId() != 222 && notifs.get(i).getAlertTypeId() != 228 && notifs.get(i).getAlertTypeId() != 270){
							index = i;
							notChanged = false;
						}
					}
				}
			}
		}
		// sixth
		notChanged = true;
		// Places 664 after the five types before it.
		index = 0;
		for(int i=0;i<notifs.size();i++){
			if(checkForId(notifs.get(i).getAlertTypeId())){
				if (notifs.get(i).getAlertTypeId() == 664){
					if (index == 0)
						index = i;
					Notification n = notifs.get(index);
					notifs.set(index, notifs.get(i));
					notifs.set(i, n);

					break;
				}
				else{
					if (notChanged){
						if (notifs.get(i).getAlertTypeId() != 57 && notifs.get(i).getAlertTypeId() != 222 && notifs.get(i).getAlertTypeId() != 228 && notifs.get(i).getAlertTypeId() != 270 && notifs.get(i).getAlertTypeId() != 271){
							index = i;
							notChanged = false;
						}
					}
				}
			}
		}
		// seventh
		notChanged = true;
		// Places 110 after the six types before it.
		index = 0;
		for(int i=0;i<notifs.size();i++){
			if(checkForId(notifs.get(i).getAlertTypeId())){
				if (notifs.get(i).getAlertTypeId() == 110){
					if (index == 0)
						index = i;
					Notification n = notifs.get(index);
					notifs.set(index, notifs.get(i));
					notifs.set(i, n);

					break;
				}
				else{
					if (notChanged){
						if (notifs.get(i).getAlertTypeId() != 57 && notifs.get(i).getAlertTypeId() != 222 && notifs.get(i).getAlertTypeId() != 228 && notifs.get(i).getAlertTypeId() != 270 && notifs.get(i).getAlertTypeId() != 271 && notifs.get(i).getAlertTypeId() != 664){
							index = i;
							notChanged = false;
						}
					}
				}
			}
		}
		// eighth
		notChanged = true;
		// Places 343 after the seven types before it, leaving 405 for the last pass.
		index = 0;
		for(int i=0;i<notifs.size();i++){
			if(checkForId(notifs.get(i).getAlertTypeId())){
				if (notifs.get(i).getAlertTypeId() == 343){
					if (index == 0)
						index = i;
					Notification n = notifs.get(index);
					notifs.set(index, notifs.get(i));
					notifs.set(i, n);

					break;
				}
				else{
					if (notChanged){
						if (notifs.get(i).getAlertTypeId() != 57 && notifs.get(i).getAlertTypeId() != 222 && notifs.get(i).getAlertTypeId() != 228 && notifs.get(i).getAlertTypeId() != 270 && notifs.get(i).getAlertTypeId() != 271 && notifs.get(i).getAlertTypeId() != 664 && notifs.get(i).getAlertTypeId() != 110){
							index = i;
							notChanged = false;
						}
					}
				}
			}
		}
		// ninth
		for(int i=0;i<notifs.size();i++){
			if(checkForId(notifs.get(i).getAlertTypeId())){
				if (notifs.get(i).getAlertTypeId() == 405){
					index = notifs.size() - 1;
					Notification n = notifs.get(index);
					notifs.set(index, notifs.get(i));
					notifs.set(i, n);

					break;
				}
			}
		}
	}
}
