/*
 * Lets the signed-in user edit their last name, email and cell phone, pick a time zone and a
 * carrier from lists sent by the server, and save the result through WebService. Creating the view
 * requests time zones. Only a successful time-zone response fills the spinner and the fields and
 * then requests carriers, and only a successful carrier response fills the carrier spinner. Save
 * checks the text fields and sends an update; a 403 on any request logs in again with cached
 * credentials and repeats that request, or returns to StartActivity when no credentials are
 * cached. The callbacks share the user object, one Settings instance, two id lists that map
 * spinner positions to ids, and the changeOccured flag used by the discard prompt on back.
 */
package com.oblera.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.oblera.App;
import com.oblera.DevicesActivity;
import com.oblera.StartActivity;
import com.oblera.cache.DataCache;
import com.oblera.dialogs.DiscardChangesCallbackClass.SaveChanges;
import com.oblera.dialogs.DiscardChangesDialog;
import com.oblera.dialogs.ErrorDialog;
import com.oblera.dialogs.ProgressDialog;
import com.oblera.dialogs.TryAgainDialog;
import com.oblera.inteface.BaseHeaderListener;
import com.oblera.inteface.FragmentCallback;
import com.oblera.log.Log;
import com.oblera.model.Carrier;
import com.oblera.model.Settings;
import com.oblera.model.TimeZone;
import com.oblera.model.User;
import com.oblera.model.response.CarrierResponse;
import com.oblera.model.response.LoginResponse;
import com.oblera.model.response.Response;
import com.oblera.model.response.TimezonesResponse;
import com.oblera.networking.WebService;
import com.oblera.networking.WebService.CompleteGuidedSetupHandler;
import com.oblera.networking.WebService.GetCarrierHandler;
import com.oblera.networking.WebService.GetTimezonesHandler;
import com.oblera.networking.WebService.LoginHandler;
import com.oblera.networking.WebService.UpdateUserHandler;
import com.oblera.ui.BaseHeader;
import com.oblera.utils.Fonts;
import com.priroro.oblera.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Serves as its own handler for the save button, the header, and the four WebService callbacks.
 * Each network callback first dismisses the shared progress dialog and returns early once the
 * fragment is no longer added. The update-user callback is the exception: it still stores a
 * successful save on the user.
 */
public class MyAccountFragment extends Fragment implements BaseHeaderListener,
		OnClickListener, UpdateUserHandler, GetTimezonesHandler,
		GetCarrierHandler, CompleteGuidedSetupHandler {

	private BaseHeader bh;
	private Button save_btn;
	private EditText lastName_value;
	private EditText mail_value;
	private EditText phone_value;
	private TextView timezone_value;
	private TextView carrier_value;
	private TextView lastName_lbl;
	private TextView mail_lbl;
	private TextView phone_lbl;
	private TextView timezone_lbl;
	private TextView carrier_lbl;
	private FragmentCallback fragmentCallback;
	/**
	 * Set when the time zone or carrier field is tapped, and during back handling when a text
	 * field differs from the stored user. It is cleared only after a successful update, so once
	 * set it stays set through later back presses that find no text difference.
	 */
	private boolean changeOccured = false;
	/**
	 * Created lazily by showProgressDialog and set back to null on dismiss. Calling show twice
	 * without a dismiss reuses the same dialog instead of stacking a second one.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Read from the "user_profile" argument. "my_account_registration" selects the registration
	 * title, the save-and-continue label and the onward step after saving;
	 * "my_account_applicaiton" only relabels the button. Any other value, or null, gets the
	 * settings title with a back button.
	 */
	private String myAccountFlow;
	private Spinner spinnerTimeZone;
	private Spinner spinnerCarrier;
	/**
	 * Time zone ids in the same order as the labels in the time-zone spinner adapter. A spinner
	 * position indexes its id here, and indexOf of an id gives the position to select.
	 */
	private ArrayList<Integer> spinnerTimeZoneSelectedPosition;
	/**
	 * Carrier ids, parsed to Integer, in the same order as the carrier names in the spinner
	 * adapter, so positions and ids convert both ways as for time zones.
	 */
	private ArrayList<Integer> spinnerCarrierSelectedPosition;
	private User user;
	Settings sett;
	/**
	 * True when some "name description" label does not fit the width of timezone_value. The shown
	 * text then drops everything up to and including the first space, so "GMT-5 Eastern" shows as
	 * "Eastern".
	 */
	boolean isTimezoneLarge = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The spinner listeners write the picked time zone and carrier ids into this object as
		// soon as an item is chosen, before any save is sent.
		user = ((App) getActivity().getApplication()).getCurrentUser();
		// Holds the time-zone and carrier lists that the responses pass to initTimeZones and
		// initCarrier, and answers the id-to-text lookups in updateUI and updateCarrier.
		sett = new Settings();

		// Arguments are absent when the fragment is built without newInstance; myAccountFlow then
		// stays null and the settings-style header is used.
		if (getArguments() != null) {
			myAccountFlow = getArguments().getString("user_profile");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personal_information_layout,
				container, false);

		// setFonts uses the views that initUI looks up, so initUI must run first. The time-zone
		// request starts only after the views exist, because its callback writes into them.
		initUI(view);
		initHeader(view);
		setFonts();
		showProgressDialog();
		// Starts the load chain: time zones first, then carriers once time zones succeed.
		WebService.executeGetTimezones(DataCache.getToken(getActivity()), this);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host activity that does not implement FragmentCallback leaves fragmentCallback null
		// after the cast failure is logged.
		try {
			fragmentCallback = (FragmentCallback) activity;
		} catch (Exception e) {
			Log.info(this.getClass().getName(), "onAttach", e.getMessage());
		}
	}

	/**
	 * Stores the flow string under "user_profile", which onCreate reads back into myAccountFlow.
	 */
	public static MyAccountFragment newInstance(String myAccountFlow,
			String deviceId) {
		MyAccountFragment frag = new MyAccountFragment();
		Bundle args = new Bundle();
		args.putString("user_profile", myAccountFlow);
		frag.setArguments(args);

		return frag;
	}

	private void initUI(View v) {
		save_btn = (Button) v.findViewById(R.id.my_account_btn);
		save_btn.setOnClickListener(this);

		// For any other flow the button keeps the text from the layout.
		if (myAccountFlow != null && myAccountFlow.equals("my_account_applicaiton"))
			save_btn.setText(getString(R.string.save));
		else if (myAccountFlow != null && myAccountFlow.equals("my_account_registration"))
			save_btn.setText(getString(R.string.save_and_continue));

		lastName_value = (EditText) v.findViewById(R.id.lastName_value);
		mail_value = (EditText) v.findViewById(R.id.mail_value);
		phone_value = (EditText) v.findViewById(R.id.phone_value);
		timezone_value = (TextView) v.findViewById(R.id.timezone_value);

		// Tapping the visible text opens the hidden spinner's picker. It counts as a change even
		// if the same item is picked again.
		timezone_value.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeOccured = true;
				spinnerTimeZone.performClick();
			}
		});

		carrier_value = (TextView) v.findViewById(R.id.carrier_value);

		carrier_value.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeOccured = true;
				spinnerCarrier.performClick();
			}
		});

		lastName_lbl = (TextView) v.findViewById(R.id.lastName_txt);
		mail_lbl = (TextView) v.findViewById(R.id.mail_txt);
		phone_lbl = (TextView) v.findViewById(R.id.phone_txt);
		timezone_lbl = (TextView) v.findViewById(R.id.timezone_txt);
		carrier_lbl = (TextView) v.findViewById(R.id.carrier_txt);

		// Both fields stay disabled until their list has loaded, so an empty picker cannot be
		// opened. The success branches of the time-zone and carrier callbacks enable them.
		carrier_value.setEnabled(false);
		timezone_value.setEnabled(false);

		spinnerTimeZone = (Spinner) v.findViewById(R.id.spinnerTimeZone);

		spinnerTimeZone
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int position, long arg3) {

						// The full "name description" label is set first. When labels are too wide
						// it is replaced by the part after the first space; a label without a
						// space keeps the full text set here.
						timezone_value.setText((String) arg0.getItemAtPosition(position));
						String originalText = (String) arg0.getItemAtPosition(position);

						if (isTimezoneLarge) {
							if (originalText != null
									&& !originalText.equalsIgnoreCase("")
									&& originalText.contains(" ")) {
								timezone_value.setText(originalText.substring(
										originalText.indexOf(" ") + 1,
										originalText.length()));
							}
						} else
							timezone_value.setText(originalText);

						// The bounds check skips positions beyond the id list. Within range,
						// position p maps to the p-th id, so position 2 stores the third id added
						// by addItemsOnSpinnerTimeZone.
						if (user != null
								&& spinnerTimeZoneSelectedPosition != null
								&& spinnerTimeZoneSelectedPosition.size() - 1 >= position) {
							user.setTimeZone(spinnerTimeZoneSelectedPosition
									.get(position));
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		// This call uses whatever Settings holds when the view is created. The time-zone response
		// calls it again with the loaded list.
		addItemsOnSpinnerTimeZone();

		spinnerCarrier = (Spinner) v.findViewById(R.id.spinnerCarrier);

		spinnerCarrier.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				carrier_value.setText((String) arg0
						.getItemAtPosition(position));

				// Carrier ids are kept as integers in the list and stored on the user as their
				// decimal string, so id 7 becomes "7".
				if (user != null && spinnerCarrierSelectedPosition != null
						&& spinnerCarrierSelectedPosition.size() - 1 >= position) {
					user.setCarrierId(String
							.valueOf(spinnerCarrierSelectedPosition
									.get(position)));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// As with time zones, the carrier response rebuilds this adapter once the carrier list
		// arrives.
		addItemsOnSpinnerCarrier();
	}

	/**
	 * The registration flow shows only a title. Every other flow also shows a back button, whose
	 * clicks arrive in onButtonLeftClick.
	 */
	public void initHeader(View v) {
		bh = (BaseHeader) v.findViewById(R.id.header);
		if (myAccountFlow != null && myAccountFlow.equals("my_account_registration"))
			bh.setHeaderTitle(getString(R.string.my_account_header_text));
		else {
			bh.setHeaderTitle(getString(R.string.my_account_header_text_settings));
			bh.setHeaderLeftButton(getActivity().getResources().getDrawable(R.drawable.back_button));
		}

		bh.setClickListener(this);
	}

	/**
	 * Gives the button the bold face and every label and value the regular face. It must run after
	 * initUI has assigned these fields.
	 */
	public void setFonts() {
		Fonts.setArialBold(getActivity(), save_btn);
		Fonts.setArialRegular(getActivity(), lastName_lbl);
		Fonts.setArialRegular(getActivity(), lastName_value);
		Fonts.setArialRegular(getActivity(), mail_lbl);
		Fonts.setArialRegular(getActivity(), mail_value);
		Fonts.setArialRegular(getActivity(), phone_lbl);
		Fonts.setArialRegular(getActivity(), phone_value);
		Fonts.setArialRegular(getActivity(), timezone_lbl);
		Fonts.setArialRegular(getActivity(), timezone_value);
		Fonts.setArialRegular(getActivity(), carrier_lbl);
		Fonts.setArialRegular(getActivity(), carrier_value);
	}

	/**
	 * The header's right button has no action on this screen.
	 */
	@Override
	public void onButtonRightClick(View v) {

	}

	/**
	 * Compares each text field with the stored user value, ignoring case and skipping stored
	 * values that are null or the text "null". For example, a stored "Smith" and a field showing
	 * "smith" count as unchanged. Any difference, or an earlier spinner tap, shows the discard
	 * dialog; otherwise the screen is left at once.
	 */
	@Override
	public void onButtonLeftClick(View v) {
		if (user != null) {
			if (user.getLastName() != null
					&& !user.getLastName().equalsIgnoreCase("null")
					&& !lastName_value.getText()
							.toString()
							.equalsIgnoreCase(
									user.getLastName())) {
				changeOccured = true;
			}
			if (user.getPrimaryEmail() != null
					&& !user.getPrimaryEmail().equalsIgnoreCase("null")
					&& !mail_value.getText()
							.toString()
							.equalsIgnoreCase(
									user.getPrimaryEmail())) {
				changeOccured = true;
			}
			if (user.getCellPhone() != null
					&& !user.getCellPhone().equalsIgnoreCase("null") &&
					!phone_value
							.getText()
							.toString()
							.equalsIgnoreCase(
									user.getCellPhone())) {
				changeOccured = true;
			}
		}

		// Yes in the dialog leaves without saving through fragmentCallback.onBack; the No handler
		// takes no action.
		if (changeOccured) {
			DiscardChangesDialog dialog = new DiscardChangesDialog(
					getActivity(), false,
					new SaveChanges() {

						@Override
						public void onDialogYesPressed(TextView yes) {
							fragmentCallback.onBack(MyAccountFragment.this);
						}

						@Override
						public void onDialogNoPressed(TextView cancel) {

						}
					}, getResources().getString(R.string.save_cngs_title),
					getResources().getString(R.string.save_cngs_text), false);
			dialog.show();
		} else {
			fragmentCallback.onBack(this);
		}
	}

	/**
	 * Checks run in order and stop at the first failure, so only one message shows: empty fields,
	 * email pattern, digits-only phone, name characters, a name over 50 characters, then a phone
	 * length other than 10. For example, phone "12345" passes the digit check but fails the length
	 * check.
	 */
	public void onClick(View v) {
		if (lastName_value.getText().toString().equalsIgnoreCase("")
				|| mail_value.getText().toString().equalsIgnoreCase("")
				|| phone_value.getText().toString().equalsIgnoreCase("")) {
			Toast.makeText(getActivity(),
					getActivity().getString(R.string.fill_fields),
					Toast.LENGTH_LONG).show();
		} else {
			if (!validateEmail(mail_value.getText().toString())) {
				ErrorDialog ed = new ErrorDialog(getActivity(), false,
						getString(R.string.error),
						getString(R.string.invalid_mail), true, null);
				ed.show();
			} else if (!validateNumber(phone_value.getText().toString())) {
				ErrorDialog ed = new ErrorDialog(getActivity(), false,
						getString(R.string.error),
						getString(R.string.invalid_phone), true, null);
				ed.show();
			} else if (!validateName(lastName_value.getText().toString())) {
				ErrorDialog ed = new ErrorDialog(getActivity(), false,
						getString(R.string.error),
						getString(R.string.invalid_name), true, null);
				ed.show();
			} else if (lastName_value.getText().toString().length() > 50) {
				ErrorDialog ed = new ErrorDialog(getActivity(), false,
						getString(R.string.error),
						getString(R.string.name_error), true, null);
				ed.show();
			} else if (phone_value.getText().toString().length() != 10) {
				ErrorDialog ed = new ErrorDialog(getActivity(), false,
						getString(R.string.error),
						getString(R.string.phone_error1), true, null);
				ed.show();
			} else {

				// Time zone and carrier come from the user object, where the spinner listeners
				// already stored them. The name, email and phone come straight from the fields.
				showProgressDialog();

				/**
				 * Update parent Method
				 */
				WebService.executeUpdateUser(Long.toString(user.getUserID()),
					user.getFirstName(),
					lastName_value.getText().toString(), 
					mail_value.getText().toString(), 
					phone_value.getText().toString(), 
					user.getCarrierId(), user.getTimeZone(), DataCache.getToken(getActivity()), this);
			}
		}
	}

	/**
	 * Errors show a dialog, and a 403 leads to a fresh login followed by a resend of the update
	 * with the current field values. On success the fields are copied onto the user and, in the
	 * registration flow, the screen moves to the next step.
	 */
	@Override
	public void handleUpdateUserResponse(Response result) {
		dismisProgressDailog();
		// The user may have left the screen while the request ran; a detached screen shows nothing,
		// but a saved change still reaches the stored user below.
		if (!isAdded() && (result == null || result.isNoConnection() || result.getStatusCode() != 200))
			return;
		if (result == null) {
			ErrorDialog ed = new ErrorDialog(getActivity(), false,
					getString(R.string.error),
					getString(R.string.general_error_longer), true, null);
			ed.show();
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);

			ErrorDialog ed = new ErrorDialog(getActivity(), false,
					getString(R.string.error), message, true,
					result.getErrorCode());
			ed.show();
		} else if (result.getStatusCode() != 200) {
			// On 403, a new login is tried only when both a user name and a password are cached.
			// Without them the user is cleared, marked logged out and sent to StartActivity, and
			// this activity is finished.
			if (result.getStatusCode() == 403) {
				if (DataCache.getUserName(getActivity()) != null
						&& DataCache.getPassword(getActivity()) != null) {
					showProgressDialog();
					WebService.executeLogin(DataCache.getUserName(getActivity()),
							DataCache.getPassword(getActivity()),
							new LoginHandler() {
								
								@Override
								public void handleLoginResponse(LoginResponse result) {
									dismisProgressDailog();
									// The login reply can arrive after the screen has gone; it
									// then stops before touching views or string resources.
									if (!isAdded())
										return;
									if (result == null) {
										String message = getString(R.string.login_error);
										TryAgainLoginUpdate(message);
									} else if (result.isNoConnection()) {
										String message = getString(R.string.internet_connection_problem);
										TryAgainLoginUpdate(message);
									} else if (result.getStatusCode() != 200) {
										String message = getString(R.string.login_error);
										TryAgainLoginUpdate(message);
									} else {
										// The new session id must replace the cached token before
										// the resent update reads it back through
										// DataCache.getToken.
										DataCache.saveToken(getActivity(), result.getSession().getId());
										showProgressDialog();
										
										/**
										 * Update parent Method
										 */
										WebService.executeUpdateUser(Long.toString(user.getUserID()),
												user.getFirstName(),
												lastName_value.getText().toString(), 
												mail_value.getText().toString(), 
												phone_value.getText().toString(), 
												user.getCarrierId(), user.getTimeZone(), DataCache.getToken(getActivity()), MyAccountFragment.this);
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
						getString(R.string.error), message, true,
						result.getErrorCode());
				ed.show();
			}
		} else {
			// Only the text fields are copied here; the time zone and carrier were set on the user
			// when they were picked.
			if (user != null) {
				user.setLastName(lastName_value.getText().toString());
				user.setCellPhone(phone_value.getText().toString());
				user.setPrimaryEmail(mail_value.getText().toString());
			}
			// The flag is cleared once saved, so the saved edits do not set off a discard prompt
			// later.
			changeOccured = false;
			if (!isAdded())
				return;

			// Only the registration flow continues after saving; the settings flow stays on
			// screen. A user whose account type matches R.string.acc_user, ignoring case,
			// completes guided setup on the server. Any other user is handed to the host with the
			// device id, last name and phone in a three-element array.
			if (myAccountFlow != null && myAccountFlow.equals("my_account_registration"))
				if (((App) getActivity().getApplication()).getCurrentUser()
						.getAccountType()
						.equalsIgnoreCase(getString(R.string.acc_user))) {
					showProgressDialog();
					WebService.executeCompleteGuidedSetup(
							DataCache.getToken(getActivity()),
							String.valueOf(user
									.getUserID()), this);
				} else {
					Object[] obj = new Object[3];
					obj[0] = ((App) getActivity().getApplication())
							.getCurrentDeviceId();
					obj[1] = lastName_value.getText().toString();
					obj[2] = phone_value.getText().toString();
					fragmentCallback.onNext(this, obj);
				}
		}
	}

	/**
	 * Reuses a dialog that already exists, so back-to-back calls show one dialog, and the next
	 * dismiss removes it.
	 */
	public void showProgressDialog() {
		if (progressDialog == null)
			progressDialog = new ProgressDialog(getActivity(), true);

		progressDialog.show();
	}

	/**
	 * Does nothing when no dialog exists, so every callback can call it first without tracking
	 * whether one was shown.
	 */
	public void dismisProgressDailog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Each label is built as name + " " + description and its id is recorded at the same index.
	 * Entries with a null name or description, or with both empty, are left out of both lists so
	 * the lists stay aligned. When Settings has no time-zone array, the spinner keeps its previous
	 * adapter.
	 */
	public void addItemsOnSpinnerTimeZone() {
		ArrayList<TimeZone> tzs = sett.getTimeZonesArray();
		if (tzs != null) {
			tzs.add(new TimeZone(new JSONObject()));
			List<String> list = new ArrayList<>();

			spinnerTimeZoneSelectedPosition = new ArrayList<>();

			for (TimeZone tz : tzs)
				if (tz.getName() != null && tz.getDescription() != null
						&& (!tz.getName().equalsIgnoreCase("") || !tz.getDescription().equalsIgnoreCase(""))) {
					spinnerTimeZoneSelectedPosition.add(tz.getId());
					list.add(tz.getName() + " " + tz.getDescription());
				}
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
					getActivity(), android.R.layout.simple_spinner_item, list);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerTimeZone.setAdapter(dataAdapter);
		}
	}

	/**
	 * Keeps non-null carriers whose id string is not empty, parsing each id to an integer at the
	 * same index as its name. An id that is not decimal digits makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public void addItemsOnSpinnerCarrier() {

		ArrayList<Carrier> crs = sett.getCarriersArray();
		if (crs != null) {
			crs.add(new Carrier(new JSONObject()));

			List<String> list = new ArrayList<>();
			spinnerCarrierSelectedPosition = new ArrayList<>();

			for (Carrier cr : crs)
				if (cr != null && !cr.getId().equalsIgnoreCase("")) {
					spinnerCarrierSelectedPosition.add(Integer
							.parseInt(cr.getId()));
					list.add(cr.getName());
				}
			ArrayAdapter<String> carrierAdapter = new ArrayAdapter<>(
					getActivity(), android.R.layout.simple_spinner_item, list);
			carrierAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerCarrier.setAdapter(carrierAdapter);
		}
	}

	/**
	 * Null, no-connection and other non-200, non-403 results offer a retry dialog whose No leaves
	 * the screen. A 403 logs in again and reloads time zones. On success the order matters:
	 * Settings is filled first, the width check and spinner build then read it, and updateUI
	 * selects the user's zone from the new id list before carriers are requested.
	 */
	@Override
	public void handleGetTimezonesResponse(TimezonesResponse result) {
		dismisProgressDailog();
		if (!isAdded())
			return;
		if (result == null) {
			GetTryAgainTimezoneDialog(getString(R.string.general_error_longer));
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);
			GetTryAgainTimezoneDialog(message);
		} else if (result.getStatusCode() != 200) {
			if (result.getStatusCode() == 403) {
				if (DataCache.getUserName(getActivity()) != null
						&& DataCache.getPassword(getActivity()) != null) {
					showProgressDialog();
					WebService.executeLogin(DataCache.getUserName(getActivity()),
							DataCache.getPassword(getActivity()),
							new LoginHandler() {
								
								@Override
								public void handleLoginResponse(LoginResponse result) {
									dismisProgressDailog();
									if (!isAdded())
										return;
									if (result == null) {
										String message = getString(R.string.login_error);
										TryAgainLoginTimezone(message);
									} else if (result.isNoConnection()) {
										String message = getString(R.string.internet_connection_problem);
										TryAgainLoginTimezone(message);
									} else if (result.getStatusCode() != 200) {
										String message = getString(R.string.login_error);
										TryAgainLoginTimezone(message);
									} else {
										DataCache.saveToken(getActivity(), result.getSession().getId());
										showProgressDialog();
										WebService.executeGetTimezones(DataCache.getToken(getActivity()), MyAccountFragment.this);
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
				GetTryAgainTimezoneDialog(message);
			}
		} else {
			timezone_value.setEnabled(true);
			sett.initTimeZones(result.getTimezones());
			// The check compares against the measured width of timezone_value. If that width is
			// still 0, every label counts as too large and the shortened form is used.
			isTimezoneLarge = setTimeZonesFormat(timezone_value);
			addItemsOnSpinnerTimeZone();
			updateUI(user);

			showProgressDialog();
			// Carriers are requested only after time zones succeed, so a carrier failure leaves
			// the time zones already shown.
			WebService.executeGetCarriers(DataCache.getToken(getActivity()),
					MyAccountFragment.this);
		}
	}

	/**
	 * Fills the text fields from the user, skipping null and literal "null" values. It then shows
	 * the user's time-zone text from Settings, shortened the same way as in the spinner listener,
	 * and selects its spinner position through the id list.
	 */
	private void updateUI(User user) {
		if (user != null) {
			if (user.getLastName() != null
					&& !user.getLastName().equalsIgnoreCase("null")) {
				lastName_value.setText(user.getLastName());
			}
			if (user.getPrimaryEmail() != null
					&& !user.getPrimaryEmail().equalsIgnoreCase("null")) {
				mail_value.setText(user.getPrimaryEmail());
			}
			if (user.getCellPhone() != null
					&& !user.getCellPhone().equalsIgnoreCase("null")) {
				phone_value.setText(user.getCellPhone());
			}

			String timezone = sett.getTimeZone(user.getTimeZone());
			if (timezone != null && !timezone.equalsIgnoreCase("null")) {
				if (isTimezoneLarge) {
					if (timezone != null
							&& !timezone.equalsIgnoreCase("")
							&& timezone.contains(" ")) {
						timezone_value.setText(timezone.substring(timezone
								.indexOf(" ") + 1, timezone.length()));
					}
				} else
					timezone_value.setText(timezone);

				// indexOf returns -1 when the user's time zone id is not among the listed ids.
				spinnerTimeZone.setSelection(spinnerTimeZoneSelectedPosition
						.indexOf(user.getTimeZone()));
			}
		}
	}

	/**
	 * Runs only after carriers load successfully, so the carrier list and id list are already
	 * filled. A user with no numeric carrier id (e.g. a new account) has no stored carrier to show.
	 */
	private void updateCarrier() {
		if (user.getCarrierId() == null || !user.getCarrierId().matches("\\d+"))
			return;
		String carrier = sett.getCarrier(Integer.parseInt(user.getCarrierId()));
		if (carrier != null && !carrier.equalsIgnoreCase("null")) {
			carrier_value.setText(carrier);
			// The position comes from the id list, as in updateUI, so it matches the adapter order
			// that addItemsOnSpinnerCarrier built.
			spinnerCarrier.setSelection(spinnerCarrierSelectedPosition
					.indexOf(Integer.parseInt(user.getCarrierId())));
		}
	}

	/**
	 * Reports only the flag; unlike checkForChanges, it does not compare the text fields first.
	 */
	public boolean isChangeOccured() {
		return changeOccured;
	}

	/**
	 * Runs the same comparison and dialog as onButtonLeftClick: it may set changeOccured, then
	 * either asks before discarding or calls onBack directly.
	 */
	public void checkForChanges() {
		if (user != null) {
			if (user.getLastName() != null
					&& !user.getLastName().equalsIgnoreCase("null")
					&& !lastName_value.getText()
							.toString()
							.equalsIgnoreCase(
									user.getLastName())) {
				changeOccured = true;
			}
			if (user.getPrimaryEmail() != null
					&& !user.getPrimaryEmail().equalsIgnoreCase("null")
					&& !mail_value.getText()
							.toString()
							.equalsIgnoreCase(
									user.getPrimaryEmail())) {
				changeOccured = true;
			}
			if (user.getCellPhone() != null
					&& !user.getCellPhone().equalsIgnoreCase("null")
					&& !phone_value
							.getText()
							.toString()
							.equalsIgnoreCase(
									user.getCellPhone())) {
				changeOccured = true;
			}
		}

		if (changeOccured) {
			DiscardChangesDialog dialog = new DiscardChangesDialog(
					getActivity(), false,
					new SaveChanges() {

						@Override
						public void onDialogYesPressed(TextView yes) {
							fragmentCallback.onBack(MyAccountFragment.this);
						}

						@Override
						public void onDialogNoPressed(TextView cancel) {

						}
					}, getResources().getString(R.string.save_cngs_title),
					getResources().getString(R.string.save_cngs_text), false);
			dialog.show();
		} else {
			fragmentCallback.onBack(this);
		}
	}

	/**
	 * Handles errors the same way as the time-zone response but retries carriers instead. On
	 * success it enables the carrier field and shows the user's stored carrier. updateCarrier must
	 * follow addItemsOnSpinnerCarrier because it looks up positions in the id list that method
	 * builds.
	 */
	@Override
	public void handleGetCarrierResponse(CarrierResponse result) {
		dismisProgressDailog();
		if (!isAdded())
			return;
		if (result == null) {
			GetTryAgainCarrierDialog(getString(R.string.general_error_longer));
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);
			GetTryAgainCarrierDialog(message);
		} else if (result.getStatusCode() != 200) {
			if (result.getStatusCode() == 403) {
				if (DataCache.getUserName(getActivity()) != null
						&& DataCache.getPassword(getActivity()) != null) {
					showProgressDialog();
					WebService.executeLogin(DataCache.getUserName(getActivity()),
							DataCache.getPassword(getActivity()),
							new LoginHandler() {
								
								@Override
								public void handleLoginResponse(LoginResponse result) {
									dismisProgressDailog();
									if (!isAdded())
										return;
									if (result == null) {
										String message = getString(R.string.login_error);
										TryAgainLoginCarrier(message);
									} else if (result.isNoConnection()) {
										String message = getString(R.string.internet_connection_problem);
										TryAgainLoginCarrier(message);
									} else if (result.getStatusCode() != 200) {
										String message = getString(R.string.login_error);
										TryAgainLoginCarrier(message);
									} else {
										DataCache.saveToken(getActivity(), result.getSession().getId());
										showProgressDialog();
										WebService.executeGetCarriers(DataCache.getToken(getActivity()), MyAccountFragment.this);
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

				GetTryAgainCarrierDialog(message);
			}
		} else {
			carrier_value.setEnabled(true);
			sett.initCarrier(result.getCarriers());
			addItemsOnSpinnerCarrier();
			updateCarrier();
		}
	}

	public boolean validateEmail(String email) {
		boolean valid = false;
		Pattern pattern;
		Matcher matcher;
		String EMAIL_PATTERN = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}";
		pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(email);
		if (matcher.matches())
			valid = true;

		return valid;
	}

	/**
	 * Accepts one or more ASCII digits and nothing else, so "+1 555" fails. Length is checked
	 * separately in onClick.
	 */
	public boolean validateNumber(String number) {
		boolean valid = false;
		Pattern pattern;
		Matcher matcher;
		String NUMBER_PATTERN = "^[0-9]+$";
		pattern = Pattern.compile(NUMBER_PATTERN, Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(number);
		if (matcher.matches())
			valid = true;

		return valid;
	}

	/**
	 * Allows letters, digits, space, period, apostrophe and hyphen, so "O'Neil-Smith" passes and
	 * "Ann!" fails. Because the pattern uses *, an empty name also matches; onClick rejects empty
	 * fields before this check runs.
	 */
	public boolean validateName(String name) {
		boolean valid = false;
		Pattern pattern;
		pattern = Pattern.compile("^[A-Z0-9a-z. '-]*$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(name);
		if (matcher.matches())
			valid = true;

		return valid;
	}

	/**
	 * Yes repeats the time-zone request with the cached token; No leaves the screen through
	 * onBack.
	 */
	public void GetTryAgainTimezoneDialog(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(
				getActivity(), false,
				new SaveChanges() {

					@Override
					public void onDialogYesPressed(TextView yes) {
						showProgressDialog();
						WebService.executeGetTimezones(
								DataCache.getToken(getActivity()),
								MyAccountFragment.this);
					}

					@Override
					public void onDialogNoPressed(TextView cancel) {
						fragmentCallback.onBack(MyAccountFragment.this);
					}
				}, getString(R.string.error),
				msg, true);
		dialog.show();
	}

	/**
	 * Yes repeats the carrier request with the cached token; No leaves the screen through onBack.
	 */
	public void GetTryAgainCarrierDialog(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(
				getActivity(), false,
				new SaveChanges() {

					@Override
					public void onDialogYesPressed(TextView yes) {
						showProgressDialog();
						WebService.executeGetCarriers(
								DataCache.getToken(getActivity()),
								MyAccountFragment.this);
					}

					@Override
					public void onDialogNoPressed(TextView cancel) {
						fragmentCallback.onBack(MyAccountFragment.this);
					}
				}, getString(R.string.error),
				msg, true);
		dialog.show();
	}

	/**
	 * Shown after a failed login during save. Yes retries the login and, if it succeeds, the
	 * update, and each new failure reopens this dialog. No clears the user, marks them logged out
	 * and returns to StartActivity.
	 */
	public void TryAgainLoginUpdate(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(
				getActivity(), false,
				new SaveChanges() {

					@Override
					public void onDialogYesPressed(TextView yes) {
						showProgressDialog();
						WebService.executeLogin(DataCache
										.getUserName(getActivity()),
								DataCache.getPassword(getActivity()),
								new LoginHandler() {
									
									@Override
									public void handleLoginResponse(LoginResponse result) {
										dismisProgressDailog();
										if (!isAdded())
											return;
										if (result == null) {
											String message = getString(R.string.login_error);
											TryAgainLoginUpdate(message);
										} else if (result.isNoConnection()) {
											String message = getString(R.string.internet_connection_problem);
											TryAgainLoginUpdate(message);
										} else if (result.getStatusCode() != 200) {
											String message = getString(R.string.login_error);
											TryAgainLoginUpdate(message);
										} else {
											DataCache.saveToken(
													getActivity(), result
															.getSession()
															.getId());
											showProgressDialog();
											
											/**
											 * Update parent Method
											 */
											WebService.executeUpdateUser(Long.toString(user.getUserID()),
													user.getFirstName(),
													lastName_value.getText().toString(), 
													mail_value.getText().toString(), 
													phone_value.getText().toString(), 
													user.getCarrierId(), user.getTimeZone(), DataCache.getToken(getActivity()), MyAccountFragment.this);
										}
									}
								});
					}

					@Override
					public void onDialogNoPressed(TextView cancel) {

						((App) getActivity().getApplication()).clearUser();
						DataCache.saveLoggedIn(getActivity(), false);
						Intent in = new Intent(getActivity(),
								StartActivity.class);
						getActivity().startActivity(in);
						getActivity().finish();
					}
				}, getString(R.string.error),
				msg, true);
		dialog.show();
	}

	/**
	 * Shown after a failed login during the time-zone load. Yes retries the login and then the
	 * time-zone request, reopening this dialog on failure. No logs the user out and returns to
	 * StartActivity.
	 */
	public void TryAgainLoginTimezone(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(
				getActivity(), false,
				new SaveChanges() {

					@Override
					public void onDialogYesPressed(TextView yes) {
						showProgressDialog();
						WebService.executeLogin(
								DataCache.getUserName(getActivity()),
								DataCache.getPassword(getActivity()),
								new LoginHandler() {
									
									@Override
									public void handleLoginResponse(LoginResponse result) {
										dismisProgressDailog();
										if (!isAdded())
											return;
										if (result == null) {
											String message = getString(R.string.login_error);
											TryAgainLoginTimezone(message);
										} else if (result.isNoConnection()) {
											String message = getString(R.string.internet_connection_problem);
											TryAgainLoginTimezone(message);
										} else if (result.getStatusCode() != 200) {
											String message = getString(R.string.login_error);
											TryAgainLoginTimezone(message);
										} else {
											DataCache.saveToken(getActivity(), result.getSession().getId());
											showProgressDialog();
											WebService.executeGetTimezones(DataCache.getToken(getActivity()), MyAccountFragment.this);
										}
									}
								});
					}

					@Override
					public void onDialogNoPressed(TextView cancel) {
						((App) getActivity().getApplication()).clearUser();
						DataCache.saveLoggedIn(getActivity(), false);
						Intent in = new Intent(getActivity(), StartActivity.class);
						getActivity().startActivity(in);
						getActivity().finish();
					}
				}, getString(R.string.error), msg, true);
		dialog.show();
	}

	/**
	 * Shown after a failed login during the carrier load. Yes retries the login and then the
	 * carrier request, reopening this dialog on failure. No logs the user out and returns to
	 * StartActivity.
	 */
	public void TryAgainLoginCarrier(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(
				getActivity(), false,
				new SaveChanges() {

					@Override
					public void onDialogYesPressed(TextView yes) {
						showProgressDialog();
						WebService.executeLogin(DataCache.getUserName(getActivity()),
							DataCache.getPassword(getActivity()),
							new LoginHandler() {
								
								@Override
								public void handleLoginResponse(LoginResponse result) {
									dismisProgressDailog();
									if (!isAdded())
										return;
									if (result == null) {
										String message = getString(R.string.login_error);
										TryAgainLoginCarrier(message);
									} else if (result.isNoConnection()) {
										String message = getString(R.string.internet_connection_problem);
										TryAgainLoginCarrier(message);
									} else if (result.getStatusCode() != 200) {
										String message = getString(R.string.login_error);
										TryAgainLoginCarrier(message);
									} else {
										DataCache.saveToken(getActivity(), result.getSession().getId());
										showProgressDialog();
										WebService.executeGetCarriers(DataCache.getToken(getActivity()), MyAccountFragment.this);
									}
								}
							});
					}

					@Override
					public void onDialogNoPressed(TextView cancel) {

						((App) getActivity().getApplication()).clearUser();
						DataCache.saveLoggedIn(getActivity(), false);
						Intent in = new Intent(getActivity(), StartActivity.class);
						getActivity().startActivity(in);
						getActivity().finish();
					}
				}, getString(R.string.error), msg, true);
		dialog.show();
	}

	/**
	 * Compares the pixel width the view's paint gives the text with the view's measured width, and
	 * an equal width counts as too large. For example, a 300 px label in a 300 px view returns
	 * true.
	 */
	private boolean isTooLarge(TextView textView, String newText) {
		float textWidth = textView.getPaint().measureText(newText);
		return (textWidth >= textView.getMeasuredWidth());
	}

	/**
	 * Returns at the first label that does not fit, and returns false when Settings has no
	 * time-zone list. Labels are built as in addItemsOnSpinnerTimeZone, but without its filter.
	 */
	public boolean setTimeZonesFormat(TextView text) {
		boolean isLarge = false;
		ArrayList<TimeZone> tzs = sett.getTimeZonesArray();

		if (tzs != null) {
			tzs.add(new TimeZone(new JSONObject()));
			List<String> list = new ArrayList<>();

			for (TimeZone tz : tzs) {
				if (isTooLarge(text, tz.getName() + " " + tz.getDescription())) {
					isLarge = true;
					break;
				}
			}
		}
		return isLarge;
	}

	/**
	 * Final step of the registration flow for accounts of type acc_user. Success opens
	 * DevicesActivity and finishes the host activity, so back does not return here. Errors show a
	 * dialog and keep the user on this screen, and a 403 logs in again and repeats the call.
	 */
	@Override
	public void handleCompleteGuidedSetupResponse(Response result) {
		dismisProgressDailog();
		if (!isAdded())
			return;
		if (result == null) {
			ErrorDialog ed = new ErrorDialog(getActivity(), false,
					getString(R.string.error),
					getString(R.string.general_error_longer), true, null);
			ed.show();
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);

			ErrorDialog ed = new ErrorDialog(getActivity(), false,
					getString(R.string.error), message, true,
					result.getErrorCode());
			ed.show();
		} else if (result.getStatusCode() != 200) {
			if (result.getStatusCode() == 403) {
				if (DataCache.getUserName(getActivity()) != null
						&& DataCache.getPassword(getActivity()) != null) {
					showProgressDialog();

					WebService.executeLogin(DataCache.getUserName(getActivity()),
							DataCache.getPassword(getActivity()),
							new LoginHandler() {
								
								@Override
								public void handleLoginResponse(LoginResponse result) {
									dismisProgressDailog();
									if (!isAdded())
										return;
									if (result == null) {
										String message = getString(R.string.login_error);
										TryAgainLoginComplete(message);
									} else if (result.isNoConnection()) {
										String message = getString(R.string.internet_connection_problem);
										TryAgainLoginComplete(message);
									} else if (result.getStatusCode() != 200) {
										String message = getString(R.string.login_error);
										TryAgainLoginComplete(message);
									} else {
										DataCache.saveToken(getActivity(), result.getSession().getId());
										showProgressDialog();
										WebService.executeCompleteGuidedSetup(DataCache.getToken(getActivity()),
											String.valueOf(user.getUserID()),
											MyAccountFragment.this);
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
						getString(R.string.error), message, true,
						result.getErrorCode());
				ed.show();
			}
		} else {
			// Uses the fragment's startActivity, which launches through the host activity, then
			// finishes that activity.
			Intent intent = new Intent(getActivity(), DevicesActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
	}

	/**
	 * Shown after a failed login while completing setup. Yes retries the login and then the
	 * completion request, reopening this dialog on failure. No logs the user out and returns to
	 * StartActivity.
	 */
	public void TryAgainLoginComplete(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false,
				new SaveChanges() {

					@Override
					public void onDialogYesPressed(TextView yes) {
						showProgressDialog();
						WebService.executeLogin(DataCache.getUserName(getActivity()),
								DataCache.getPassword(getActivity()),
								new LoginHandler() {
									
									@Override
									public void handleLoginResponse(LoginResponse result) {
										dismisProgressDailog();
										if (!isAdded())
											return;
										if (result == null) {
											String message = getString(R.string.login_error);
											TryAgainLoginComplete(message);
										} else if (result.isNoConnection()) {
											String message = getString(R.string.internet_connection_problem);
											TryAgainLoginComplete(message);
										} else if (result.getStatusCode() != 200) {
											String message = getString(R.string.login_error);
											TryAgainLoginComplete(message);
										} else {
											DataCache.saveToken(getActivity(), result.getSession().getId());
											showProgressDialog();
											WebService.executeCompleteGuidedSetup(
													DataCache.getToken(getActivity()),
													String.valueOf(user.getUserID()),
													MyAccountFragment.this);
										}
									}
								});
					}

					@Override
					public void onDialogNoPressed(TextView cancel) {

						((App) getActivity().getApplication()).clearUser();
						DataCache.saveLoggedIn(getActivity(), false);
						Intent in = new Intent(getActivity(), StartActivity.class);
						getActivity().startActivity(in);
						getActivity().finish();
					}
				}, getString(R.string.error), msg, true);
		dialog.show();
	}
}
