/*
 * Lets the user view and change a device's four-digit security code, shown as four single-digit
 * TextViews that up and down arrows step with wrap-around between 0 and 9. Outside registration it
 * fetches the current code, shows its digits, then fetches the device's actions, and checkStatus
 * enables or disables every control from the status it finds there. Saving rejects repeated or
 * sequential codes, sends the code, and on success either goes back or, in registration, passes
 * the device id and two values kept in the static regObject to the host's onNext. Any request
 * answered with 403 logs in again with cached credentials and repeats itself, or logs the user out
 * when none are cached.
 */
package com.oblera.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblera.App;
import com.oblera.StartActivity;
import com.oblera.cache.DataCache;
import com.oblera.dialogs.DiscardChangesCallbackClass;
import com.oblera.dialogs.DiscardChangesDialog;
import com.oblera.dialogs.ErrorDialog;
import com.oblera.dialogs.OnlyRetryDialog;
import com.oblera.dialogs.ProgressDialog;
import com.oblera.dialogs.RetryCallback;
import com.oblera.dialogs.TryAgainDialog;
import com.oblera.inteface.BaseHeaderListener;
import com.oblera.inteface.FragmentCallback;
import com.oblera.inteface.OnSideMenuCallback;
import com.oblera.log.Log;
import com.oblera.model.AllRequests;
import com.oblera.model.DeviceAction;
import com.oblera.model.Requests;
import com.oblera.model.response.DeviceActionResponse;
import com.oblera.model.response.LoginResponse;
import com.oblera.model.response.Response;
import com.oblera.model.response.SecurityCodeResponse;
import com.oblera.networking.WebService;
import com.oblera.ui.BaseHeader;
import com.oblera.utils.Constants;
import com.oblera.utils.Fonts;
import com.priroro.oblera.R;

import java.util.ArrayList;
import java.util.Iterator;

public class SecurityCodeFragment extends Fragment implements BaseHeaderListener, View.OnClickListener,
		WebService.SetDeviceSecurityCodeHandler, WebService.GetSecurityCodeHandler, WebService.GetDeviceActionHandler {

	/**
	 * Array given to newInstance: element 0 is the device id, and elements 1 and 2 are passed on
	 * to onNext after a registration save. Being static, it keeps the last array until another one
	 * replaces it, and a String argument to newInstance leaves it unchanged.
	 */
	private static Object regObject;

	/**
	 * Read from the "param_sec_code" argument. It decides whether the header shows the side-menu
	 * button, whether onResume presets 9999, which request initUI sends first, and whether a
	 * successful save goes forward or back.
	 */
	private boolean isRegistration = false;

	/**
	 * Set by every arrow tap and cleared only after a successful save or the registration 9999
	 * shortcut; while true, leaving the screen or opening the side menu first shows a
	 * discard-changes dialog.
	 */
	private boolean changeOccured = false;

	/**
	 * Host activity cast in onAttach; stays null if the activity does not implement
	 * FragmentCallback.
	 */
	private FragmentCallback fragmentCallback;

	/**
	 * Also cast in onAttach; initSideMenu skips all menu setup while this is null.
	 */
	private OnSideMenuCallback sideMenuButtonCallback;

	private BaseHeader bh;

	private Button btnSave;

	/**
	 * Each digit view must always hold exactly one decimal digit, because the click handlers and
	 * validateSecurityCode parse the texts with Integer.parseInt and Integer.valueOf.
	 */
	private TextView firstItem, secondItem, thirdItem, fourthItem, sec_info;

	private ImageView firtsItemUp, secondItemUp, thirdItemUp, fourthItemUp;

	private ImageView firtsItemDown, secondItemDown, thirdItemDown, fourthItemDown;

	private String deviceId;

	/**
	 * Raw code from the last successful fetch, kept so the side-menu discard path can put the
	 * fetched digits back.
	 */
	String secCode;

	/**
	 * Set only when the first device action contains a request of type "130".
	 */
	DeviceAction secCodeAction;

	/*
	 * response of get device action
	 */
	DeviceActionResponse deviceActionResponse;

	/**
	 * Shared by every request: shown before each call and dismissed at the top of each response
	 * handler.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Status string handed to checkStatus. Each successful device-action response resets it to "3"
	 * before evaluating, so the "55" written by showTryAgainDialog is overwritten by the next
	 * successful response.
	 */
	String actionStatus;

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are absent when the fragment is built without newInstance; then deviceId stays
		// null and isRegistration stays false.
		if (getArguments() != null) {
			deviceId = getArguments().getString("device_id");
			isRegistration = getArguments().getBoolean("param_sec_code");
		}

	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
	 * android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.security_code_layout, container, false);

		initUI(v);

		initHeader(v);

		initSideMenu();

		setFonts();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so in registration any digits stepped before a pause are reset to
		// 9999.
		if (isRegistration) {
			setRandomeCode();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the activity implements neither interface, the failure is only logged and both
		// callbacks stay null.
		try {
			fragmentCallback = (FragmentCallback) activity;
			sideMenuButtonCallback = (OnSideMenuCallback) activity;
		} catch (Exception e) {
			Log.info(getClass().getName(), "onAttach", e.getMessage());
		}
	}

	/**
	 * Accepts either a plain device-id String or an Object[] whose element 0 is the device id; the
	 * cast fails if that element is not a String. Any other type stores no "device_id", so
	 * deviceId ends up null in onCreate.
	 */
	public static SecurityCodeFragment newInstance(boolean isReg, Object device_id) {
		SecurityCodeFragment frag = new SecurityCodeFragment();
		Bundle args = new Bundle();
		if (device_id instanceof String) {
			args.putString("device_id", (String) device_id);
		} else if (device_id instanceof Object[]) {
			String id = ((String) ((Object[]) device_id)[0]).toString();
			// Stored in the static field rather than the Bundle, so onClick and
			// handleSetDeviceSecurityCodeResponse can read elements 1 and 2 later.
			regObject = device_id;
			args.putString("device_id", id);
		}
		args.putBoolean("param_sec_code", isReg);
		frag.setArguments(args);
		return frag;
	}

	private void initUI(View v) {

		btnSave = (Button) v.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);

		firtsItemUp = (ImageView) v.findViewById(R.id.firtsItemUp);
		firtsItemUp.setOnClickListener(this);
		firtsItemDown = (ImageView) v.findViewById(R.id.firtsItemDown);
		firtsItemDown.setOnClickListener(this);

		secondItemUp = (ImageView) v.findViewById(R.id.secondItemUp);
		secondItemUp.setOnClickListener(this);
		secondItemDown = (ImageView) v.findViewById(R.id.secondItemDown);
		secondItemDown.setOnClickListener(this);

		thirdItemUp = (ImageView) v.findViewById(R.id.thirdItemUp);
		thirdItemUp.setOnClickListener(this);
		thirdItemDown = (ImageView) v.findViewById(R.id.thirdItemDown);
		thirdItemDown.setOnClickListener(this);

		fourthItemUp = (ImageView) v.findViewById(R.id.fourthItemUp);
		fourthItemUp.setOnClickListener(this);
		fourthItemDown = (ImageView) v.findViewById(R.id.fourthItemDown);
		fourthItemDown.setOnClickListener(this);

		firstItem = (TextView) v.findViewById(R.id.firtsItem);
		secondItem = (TextView) v.findViewById(R.id.secondItem);
		thirdItem = (TextView) v.findViewById(R.id.thirdItem);
		fourthItem = (TextView) v.findViewById(R.id.fourthItem);
		sec_info = (TextView) v.findViewById(R.id.sec_info);

		// Outside registration the current code is fetched first; its success handler then chains
		// the device-action request.
		if (!isRegistration) {
			showProgressDialog();
			WebService.executeGetSecurityCode(DataCache.getToken(getActivity()), deviceId, this);
		} else {
			// In registration there is no code to fetch, so only the device action is checked;
			// without a regObject no request is sent and the controls keep their layout state.
			if (regObject != null) {
				showProgressDialog();
				WebService.executeGetDeviceAction(deviceId, DataCache.getToken(getActivity()), this);
			}

		}

	}

	public void initHeader(View v) {
		bh = (BaseHeader) v.findViewById(R.id.header);
		bh.setHeaderTitle(getString(R.string.security_code));
		bh.setHeaderLeftButton(getActivity().getResources().getDrawable(R.drawable.back_button));
		// The side-menu button is only added outside registration, so onButtonRightClick is only
		// reachable there.
		if (!isRegistration) {
			bh.setHeaderRightButton(getResources().getDrawable(R.drawable.side_menu_icon));
		}
		bh.setClickListener(this);
	}

	public void initSideMenu() {
		// Rebuilds the host's menu items each time the view is created; the first item is only
		// added when the user's account type matches the acc_own string, ignoring case.
		if (sideMenuButtonCallback != null) {
			sideMenuButtonCallback.clearItems();

			if (((App) getActivity().getApplication()).getCurrentUser().getAccountType()
					.equalsIgnoreCase(getString(R.string.acc_own)))
				sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_ADD_WEGO_PHONE);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_MY_ACCOUNT);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_CHANGE_PASSWORD);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_SIGN_OUT);
		}
	}

	public void setFonts() {
		Fonts.setArialBold(getActivity(), btnSave);
		Fonts.setArialRegular(getActivity(), firstItem);
		Fonts.setArialRegular(getActivity(), secondItem);
		Fonts.setArialRegular(getActivity(), thirdItem);
		Fonts.setArialRegular(getActivity(), fourthItem);
		Fonts.setArialRegular(getActivity(), sec_info);
	}

	@Override
	public void onButtonRightClick(View v) {
		// Only the opening of a hidden menu is guarded by the discard dialog; closing a visible
		// menu always toggles directly.
		if (!sideMenuButtonCallback.getSideMenu().isMenuVisible()) {

			if (changeOccured) {
				DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false,
						new DiscardChangesCallbackClass.SaveChanges() {

							@Override
							public void onDialogYesPressed(TextView yes) {
								// Puts back the digits at indexes 1 to 4 of the fetched code, so
								// "A1234BC" restores 1, 2, 3, 4; when nothing has been fetched,
								// or the code was not the seven characters the fetch shows, the
								// stepped digits stay as they are.
								if (secCode != null && secCode.length() == 7) {
									String first_digit = secCode.substring(1, 2);
									String second_digit = secCode.substring(2, 3);
									String third_digit = secCode.substring(3, 4);
									String fourth_digit = secCode.substring(4, 5);

									firstItem.setText(first_digit);
									secondItem.setText(second_digit);
									thirdItem.setText(third_digit);
									fourthItem.setText(fourth_digit);

								}
								sideMenuButtonCallback.onShowHide();
							}

							@Override
							public void onDialogNoPressed(TextView cancel) {
								// Do nothing in this situation.
							}
						}, getResources().getString(R.string.save_cngs_title),
						getResources().getString(R.string.save_cngs_text), false);

				dialog.show();
			} else {
				sideMenuButtonCallback.onShowHide();
			}
		} else {
			sideMenuButtonCallback.onShowHide();
		}
	}

	@Override
	public void onButtonLeftClick(View v) {
		// With pending changes, Yes in the dialog leaves without saving and No stays on the
		// screen; with none, it goes back immediately.
		if (changeOccured) {
			DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false,
					new DiscardChangesCallbackClass.SaveChanges() {

						@Override
						public void onDialogYesPressed(TextView yes) {
							fragmentCallback.onBack(SecurityCodeFragment.this);
						}

						@Override
						public void onDialogNoPressed(TextView cancel) {
							// Do nothing in this situation.
						}
					}, getResources().getString(R.string.save_cngs_title),
					getResources().getString(R.string.save_cngs_text), false);

			dialog.show();

		} else {
			fragmentCallback.onBack(this);
		}
	}

	/**
	 * Presets 9999, which onClick and showRetryDialog treat in registration as "keep the default"
	 * and skip the server call.
	 */
	public void setRandomeCode() {
		firstItem.setText("9");
		secondItem.setText("9");
		thirdItem.setText("9");
		fourthItem.setText("9");
	}

	/**
	 * Concatenates the four digit texts; the result is null unless exactly four characters come
	 * out, for example when a view holds two characters.
	 */
	private String getSecurityNumber() {
		String sn = firstItem.getText().toString() + secondItem.getText().toString() + thirdItem.getText().toString()
				+ fourthItem.getText().toString();
		if (sn == null || sn.length() != 4) {
			sn = null;
		}
		return sn;
	}

	@Override
	public void onClick(View v) {
		// Save: the four digits are parsed first, so a non-numeric digit text would throw here.
		if (v.getId() == btnSave.getId()) {
			int first = Integer.valueOf(firstItem.getText().toString());
			int second = Integer.valueOf(secondItem.getText().toString());
			int third = Integer.valueOf(thirdItem.getText().toString());
			int fourth = Integer.valueOf(fourthItem.getText().toString());
			// In registration an unchanged 9999 skips validation and the network call and moves
			// straight to the next step with deviceId and regObject elements 1 and 2.
			if (isRegistration && first == 9 && second == 9 && third == 9 && fourth == 9) {
				changeOccured = false;
				Object[] pom = {deviceId, (String) ((Object[]) regObject)[1], (String) ((Object[]) regObject)[2]};
				fragmentCallback.onNext(this, pom);
			} else {
				// validateSecurityCode returns true for a rejected pattern, so true shows the
				// passcode validation error and nothing is sent.
				if (validateSecurityCode()) {
					ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error),
							getString(R.string.passcode_validation), true, null);
					ed.show();
				} else {
					showProgressDialog();
					// The response arrives in handleSetDeviceSecurityCodeResponse.
					WebService.executeSetDeviceSecurityCode(deviceId, getSecurityNumber(),
							DataCache.getToken(getActivity()), this);
				}

			}

		} else if (v.getId() == firtsItemUp.getId()) {
			// Up arrow wraps 9 to 0: 9 + 1 = 10 is above 9, so 0 is shown; the down arrows wrap 0
			// to 9 the same way.
			int number = Integer.parseInt(firstItem.getText().toString()) + 1;
			if (number > 9) {
				number = 0;
			}
			firstItem.setText(Integer.toString(number));
			changeOccured = true;
		} else if (v.getId() == firtsItemDown.getId()) {
			int number = Integer.parseInt(firstItem.getText().toString()) - 1;
			if (number < 0) {
				number = 9;
			}
			firstItem.setText(Integer.toString(number));
			changeOccured = true;
		} else if (v.getId() == secondItemUp.getId()) {
			int number = Integer.parseInt(secondItem.getText().toString()) + 1;
			if (number > 9) {
				number = 0;
			}
			secondItem.setText(Integer.toString(number));
			changeOccured = true;

		} else if (v.getId() == secondItemDown.getId()) {
			int number = Integer.parseInt(secondItem.getText().toString()) - 1;
			if (number < 0) {
				number = 9;
			}
			secondItem.setText(Integer.toString(number));
			changeOccured = true;
		} else if (v.getId() == thirdItemUp.getId()) {
			int number = Integer.parseInt(thirdItem.getText().toString()) + 1;
			if (number > 9) {
				number = 0;
			}
			thirdItem.setText(Integer.toString(number));
			changeOccured = true;

		} else if (v.getId() == thirdItemDown.getId()) {
			int number = Integer.parseInt(thirdItem.getText().toString()) - 1;
			if (number < 0) {
				number = 9;
			}
			thirdItem.setText(Integer.toString(number));
			changeOccured = true;
		} else if (v.getId() == fourthItemUp.getId()) {
			int number = Integer.parseInt(fourthItem.getText().toString()) + 1;
			if (number > 9) {
				number = 0;
			}
			fourthItem.setText(Integer.toString(number));
			changeOccured = true;
		} else if (v.getId() == fourthItemDown.getId()) {
			int number = Integer.parseInt(fourthItem.getText().toString()) - 1;
			if (number < 0) {
				number = 9;
			}
			fourthItem.setText(Integer.toString(number));
			changeOccured = true;
		}

	}

	@Override
	public void handleSetDeviceSecurityCodeResponse(Response result) {
		// Every branch below first removes the spinner shown before the save request.
		dismisProgressDailog();
		// The user may have left the screen while the request ran; a detached screen shows nothing.
		if (!isAdded())
			return;
		if (result == null) {
			ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error),
					getString(R.string.general_error_longer), true, null);
			ed.show();
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);
			ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), message, true,
					result.getErrorCode());
			ed.show();
		} else if (result.getStatusCode() != 200) {

			// 403 is taken as an expired session: with a cached username and password the login is
			// repeated, the new session id saved as token, and the same save re-sent with
			// getSecurityNumber read again at that moment.
			if (result.getStatusCode() == 403) {
				if (DataCache.getUserName(getActivity()) != null && DataCache.getPassword(getActivity()) != null) {
					showProgressDialog();
					WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()),
							new WebService.LoginHandler() {

								@Override
								public void handleLoginResponse(LoginResponse result) {
									dismisProgressDailog();
									if (!isAdded())
										return;
									if (result == null) {
										// Failed re-login offers a retry of the login, or logout
										// when declined.
										TryAgainLoginSetCode(getString(R.string.login_error));
									} else if (result.isNoConnection()) {
										String message = getString(R.string.internet_connection_problem);
										TryAgainLoginSetCode(message);
									} else if (result.getStatusCode() != 200) {
										String message = getString(R.string.login_error);
										TryAgainLoginSetCode(message);
									} else {
										DataCache.saveToken(getActivity(), result.getSession().getId());
										showProgressDialog();
										WebService.executeSetDeviceSecurityCode(deviceId, getSecurityNumber(),
												DataCache.getToken(getActivity()), SecurityCodeFragment.this);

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
				// Any other non-200 status shows an error carrying the server's error code; the
				// digits and changeOccured are left as they were, so the user can save again.
				String message = getString(R.string.general_error_longer);
				ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), message, true,
						result.getErrorCode());
				ed.show();
			}

		} else {
			// Success clears the pending-change flag so leaving no longer asks to discard.
			changeOccured = false;
			if (isRegistration) {
				// Registration forwards deviceId and regObject elements 1 and 2; this cast needs
				// regObject to have been set by newInstance with an array.
				Object[] pom = {deviceId, (String) ((Object[]) regObject)[1], (String) ((Object[]) regObject)[2]};
				fragmentCallback.onNext(this, pom);
			} else {
				fragmentCallback.onBack(SecurityCodeFragment.this);
			}
		}

	}

	/**
	 * Reuses the existing dialog when one is already open, so two back-to-back calls show one
	 * spinner.
	 */
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity(), true);
		}
		progressDialog.show();
	}

	/**
	 * Nulls the field after dismissing, so the next showProgressDialog builds a fresh dialog.
	 */
	public void dismisProgressDailog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void handleGetSecurityCodeResponse(SecurityCodeResponse result) {
		dismisProgressDailog();
		if (!isAdded())
			return;
		if (result == null) {
			// Fetch failures use GetTryAgainDialog, whose No leaves the screen, since there is no
			// code to edit.
			GetTryAgainDialog(getString(R.string.general_error_longer));
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);
			GetTryAgainDialog(message);
		} else if (result.getStatusCode() != 200) {

			if (result.getStatusCode() == 403) {
				// Same 403 re-login flow as the save handler, but on success it repeats the code
				// fetch.
				if (DataCache.getUserName(getActivity()) != null && DataCache.getPassword(getActivity()) != null) {
					showProgressDialog();
					WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()),
							new WebService.LoginHandler() {

								@Override
								public void handleLoginResponse(LoginResponse result) {
									dismisProgressDailog();
									if (!isAdded())
										return;
									if (result == null) {
										TryAgainLoginGetCode(getString(R.string.login_error));
									} else if (result.isNoConnection()) {
										String message = getString(R.string.internet_connection_problem);
										TryAgainLoginGetCode(message);
									} else if (result.getStatusCode() != 200) {
										String message = getString(R.string.login_error);
										TryAgainLoginGetCode(message);
									} else {
										DataCache.saveToken(getActivity(), result.getSession().getId());
										showProgressDialog();
										WebService.executeGetSecurityCode(DataCache.getToken(getActivity()), deviceId,
												SecurityCodeFragment.this);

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
		} else {

			// Only a seven-character code is split into the digit views, taking indexes 1 to 4;
			// any other length leaves the current digits unchanged.
			secCode = result.getSecurityCode();
			if (secCode.length() == 7) {
				String first_digit = secCode.substring(1, 2);
				String second_digit = secCode.substring(2, 3);
				String third_digit = secCode.substring(3, 4);
				String fourth_digit = secCode.substring(4, 5);

				firstItem.setText(first_digit);
				secondItem.setText(second_digit);
				thirdItem.setText(third_digit);
				fourthItem.setText(fourth_digit);
			}
			// After the code is shown, the device-action request decides whether it may be edited.
			showProgressDialog();
			WebService.executeGetDeviceAction(deviceId, DataCache.getToken(getActivity()), this);
		}
	}

	/**
	 * Same discard check as the back button, exposed as a public method; Yes goes back without
	 * saving.
	 */
	public void checkForChanges() {
		if (changeOccured) {
			DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false,
					new DiscardChangesCallbackClass.SaveChanges() {

						@Override
						public void onDialogYesPressed(TextView yes) {
							fragmentCallback.onBack(SecurityCodeFragment.this);
						}

						@Override
						public void onDialogNoPressed(TextView cancel) {
							// Do nothing in this situation.
						}
					}, getResources().getString(R.string.save_cngs_title),
					getResources().getString(R.string.save_cngs_text), false);

			dialog.show();
		} else {
			fragmentCallback.onBack(this);
		}
	}

	/**
	 * Reports whether unsaved digit changes exist.
	 */
	public boolean getDiscardLabel() {
		return changeOccured;
	}

	@Override
	public void handleGetDeviceActionResponse(DeviceActionResponse response) {
		dismisProgressDailog();
		if (!isAdded())
			return;
		if (response == null) {
			// Device-action failures use showTryAgainDialog, whose No locks the controls instead
			// of leaving.
			String message = getString(R.string.eula_error);
			showTryAgainDialog(message);

		} else if (response.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);
			showTryAgainDialog(message);
		} else if (response.getStatusCode() != 200) {

			if (response.getStatusCode() == 403) {
				// 403 handling mirrors the other handlers, repeating the device-action request
				// after re-login.
				if (DataCache.getUserName(getActivity()) != null && DataCache.getPassword(getActivity()) != null) {
					showProgressDialog();
					WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()),
							new WebService.LoginHandler() {

								@Override
								public void handleLoginResponse(LoginResponse result) {
									dismisProgressDailog();
									if (!isAdded())
										return;
									if (result == null) {
										TryAgainLoginAction(getString(R.string.login_error));
									} else if (result.isNoConnection()) {
										String message = getString(R.string.internet_connection_problem);
										TryAgainLoginAction(message);
									} else if (result.getStatusCode() != 200) {
										String message = getString(R.string.login_error);
										TryAgainLoginAction(message);
									} else {
										DataCache.saveToken(getActivity(), result.getSession().getId());
										showProgressDialog();
										WebService.executeGetDeviceAction(deviceId, DataCache.getToken(getActivity()),
												SecurityCodeFragment.this);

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
				String message = getString(R.string.eula_error);
				showTryAgainDialog(message);
			}

		} else {
			deviceActionResponse = response;
			// Default when no matching request exists, so an empty action list or no "130" request
			// enables the controls.
			actionStatus = "3";

			// only the first device action is examined
			Iterator<DeviceAction> iterator = deviceActionResponse.getRequests().iterator();
			// Only the first device action is searched, and within it the first request of type
			// "130" decides the status.
			if (iterator.hasNext()) {
				DeviceAction deviceAction = iterator.next();
				AllRequests ar = deviceAction.getRequests();
				ArrayList<Requests> arrayReq = ar.getRequests();
				for (Requests req : arrayReq) {

					if (req.getActionRequestType().equalsIgnoreCase("130")) {
						secCodeAction = deviceAction;
						actionStatus = req.getStatus();
						// Normalises the server value, so null or an unknown status such as "7"
						// becomes "3".
						actionStatus = setDefaultActionStatus(req.getStatus());
						break;
					}
				}
			}
			// The value is always one of "1" to "6" here, so the parse cannot fail.
			checkStatus(Integer.valueOf(actionStatus));

		}

	}

	/**
	 * Returns true when the code is rejected: all four digits equal, strictly ascending by one, or
	 * strictly descending by one.
	 */
	public boolean validateSecurityCode() {
		boolean result = false;
		int first = Integer.valueOf(firstItem.getText().toString());
		int second = Integer.valueOf(secondItem.getText().toString());
		int third = Integer.valueOf(thirdItem.getText().toString());
		int fourth = Integer.valueOf(fourthItem.getText().toString());
		// Worked values: 5555 matches the first group, 1234 the second (1 = 2 - 1, 2 = 3 - 1, 3 =
		// 4 - 1), 4321 the third; 1235 and 9012 match none and return false.
		if ((first == Integer.valueOf(firstItem.getText().toString()))
				&& first == Integer.valueOf(secondItem.getText().toString())
				&& first == Integer.valueOf(thirdItem.getText().toString())
				&& first == Integer.valueOf(fourthItem.getText().toString()) || // step size = 0;
				(first == second - 1 && second == third - 1 && third == fourth - 1) || // step size = 1;
				(first == second + 1 && second == third + 1 && third == fourth + 1)) { // step size = -1;
			result = true;
		}
		return result;
	}

	public void checkStatus(int status) {
		// set defined status on all views
		switch (status) {
			case 1:
				btnSave.setEnabled(false);
				firtsItemUp.setEnabled(false);
				firtsItemDown.setEnabled(false);
				secondItemUp.setEnabled(false);
				secondItemDown.setEnabled(false);
				thirdItemUp.setEnabled(false);
				thirdItemDown.setEnabled(false);
				fourthItemUp.setEnabled(false);
				fourthItemDown.setEnabled(false);
				// Disabled look for the save button; case 3 restores the active background and
				// text colour.
				btnSave.setBackgroundResource(R.drawable.connect_phones_unactive_button);
				btnSave.setTextColor(getResources().getColor(R.color.disabled_button_color));
				ErrorDialog ed1 = new ErrorDialog(getActivity(), false, getString(R.string.notice),
						getString(R.string.sec_code_process_action), true, null);
				ed1.show();

				break;
			case 2:
				btnSave.setEnabled(false);
				firtsItemUp.setEnabled(false);
				firtsItemDown.setEnabled(false);
				secondItemUp.setEnabled(false);
				secondItemDown.setEnabled(false);
				thirdItemUp.setEnabled(false);
				thirdItemDown.setEnabled(false);
				fourthItemUp.setEnabled(false);
				fourthItemDown.setEnabled(false);
				btnSave.setBackgroundResource(R.drawable.connect_phones_unactive_button);
				btnSave.setTextColor(getResources().getColor(R.color.disabled_button_color));
				ErrorDialog ed2 = new ErrorDialog(getActivity(), false, getString(R.string.notice),
						getString(R.string.sec_code_process_action), true, null);
				ed2.show();

				break;
			case 3:
				btnSave.setEnabled(true);
				firtsItemUp.setEnabled(true);
				firtsItemDown.setEnabled(true);
				secondItemUp.setEnabled(true);
				secondItemDown.setEnabled(true);
				thirdItemUp.setEnabled(true);
				thirdItemDown.setEnabled(true);
				fourthItemUp.setEnabled(true);
				fourthItemDown.setEnabled(true);
				btnSave.setBackgroundResource(R.drawable.connect_phones_button);
				btnSave.setTextColor(getResources().getColor(R.color.allowed_contacts_button_add_text));
				break;
			case 4:
				btnSave.setEnabled(false);
				firtsItemUp.setEnabled(false);
				firtsItemDown.setEnabled(false);
				secondItemUp.setEnabled(false);
				secondItemDown.setEnabled(false);
				thirdItemUp.setEnabled(false);
				thirdItemDown.setEnabled(false);
				fourthItemUp.setEnabled(false);
				fourthItemDown.setEnabled(false);
				btnSave.setBackgroundResource(R.drawable.connect_phones_unactive_button);
				btnSave.setTextColor(getResources().getColor(R.color.disabled_button_color));
				showRetryDialog();
				break;
			case 5:
				btnSave.setEnabled(false);
				firtsItemUp.setEnabled(false);
				firtsItemDown.setEnabled(false);
				secondItemUp.setEnabled(false);
				secondItemDown.setEnabled(false);
				thirdItemUp.setEnabled(false);
				thirdItemDown.setEnabled(false);
				fourthItemUp.setEnabled(false);
				fourthItemDown.setEnabled(false);
				btnSave.setBackgroundResource(R.drawable.connect_phones_unactive_button);
				btnSave.setTextColor(getResources().getColor(R.color.disabled_button_color));
				showRetryDialog();
				break;
			case 6:
				btnSave.setEnabled(false);
				firtsItemUp.setEnabled(false);
				firtsItemDown.setEnabled(false);
				secondItemUp.setEnabled(false);
				secondItemDown.setEnabled(false);
				thirdItemUp.setEnabled(false);
				thirdItemDown.setEnabled(false);
				fourthItemUp.setEnabled(false);
				fourthItemDown.setEnabled(false);
				btnSave.setBackgroundResource(R.drawable.connect_phones_unactive_button);
				btnSave.setTextColor(getResources().getColor(R.color.disabled_button_color));
				showRetryDialog();
				break;
			case 55:
				btnSave.setEnabled(false);
				firtsItemUp.setEnabled(false);
				firtsItemDown.setEnabled(false);
				secondItemUp.setEnabled(false);
				secondItemDown.setEnabled(false);
				thirdItemUp.setEnabled(false);
				thirdItemDown.setEnabled(false);
				fourthItemUp.setEnabled(false);
				fourthItemDown.setEnabled(false);
				btnSave.setBackgroundResource(R.drawable.connect_phones_unactive_button);
				btnSave.setTextColor(getResources().getColor(R.color.disabled_button_color));
				String message = getString(R.string.eula_error);
				showTryAgainDialog(message);
				break;
		}
	}

	/**
	 * Its single button repeats onClick's save logic: the registration 9999 shortcut, validation,
	 * then the save request.
	 */
	public void showRetryDialog() {
		OnlyRetryDialog dialog = new OnlyRetryDialog(getActivity(), false, new RetryCallback.RetryCallbackInterface() {
			@Override
			public void onDialogYesPressed(TextView yes) {

				int first = Integer.valueOf(firstItem.getText().toString());
				int second = Integer.valueOf(secondItem.getText().toString());
				int third = Integer.valueOf(thirdItem.getText().toString());
				int fourth = Integer.valueOf(fourthItem.getText().toString());
				if (isRegistration && first == 9 && second == 9 && third == 9 && fourth == 9) {
					changeOccured = false;
					Object[] pom = {deviceId, (String) ((Object[]) regObject)[1],
							(String) ((Object[]) regObject)[2]};
					fragmentCallback.onNext(SecurityCodeFragment.this, pom);
				} else {
					if (validateSecurityCode()) {
						ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error),
								getString(R.string.passcode_validation), true, null);
						ed.show();
					} else {
						showProgressDialog();
						WebService.executeSetDeviceSecurityCode(deviceId, getSecurityNumber(),
								DataCache.getToken(getActivity()), SecurityCodeFragment.this);
					}
				}
			}
		}, getString(R.string.error), getString(R.string.schedule_process_seccode), true);
		dialog.show();
	}

	/**
	 * Yes re-requests the device actions; No locks all controls and marks the status "55" without
	 * leaving the screen.
	 */
	public void showTryAgainDialog(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges() {
			@Override
			public void onDialogYesPressed(TextView yes) {

				showProgressDialog();
				WebService.executeGetDeviceAction(deviceId, DataCache.getToken(getActivity()),
						SecurityCodeFragment.this);

			}

			@Override
			public void onDialogNoPressed(TextView cancel) {
				btnSave.setEnabled(false);
				firtsItemUp.setEnabled(false);
				firtsItemDown.setEnabled(false);
				secondItemUp.setEnabled(false);
				secondItemDown.setEnabled(false);
				thirdItemUp.setEnabled(false);
				thirdItemDown.setEnabled(false);
				fourthItemUp.setEnabled(false);
				fourthItemDown.setEnabled(false);
				actionStatus = "55";
			}
		}, getString(R.string.error), msg, true);
		dialog.show();
	}

	/**
	 * Yes re-fetches the code; No leaves the screen through onBack, even with unsaved changes.
	 */
	public void GetTryAgainDialog(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges() {
			@Override
			public void onDialogYesPressed(TextView yes) {

				showProgressDialog();
				WebService.executeGetSecurityCode(DataCache.getToken(getActivity()), deviceId, SecurityCodeFragment.this);

			}

			@Override
			public void onDialogNoPressed(TextView cancel) {

				fragmentCallback.onBack(SecurityCodeFragment.this);

			}
		}, getString(R.string.error), msg, true);
		dialog.show();
	}

	/**
	 * Repeats the login until it succeeds or the user declines; success saves the new token and
	 * re-sends the save. A failed attempt opens another instance of this same dialog.
	 */
	public void TryAgainLoginSetCode(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges() {
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()),
						new WebService.LoginHandler() {

							@Override
							public void handleLoginResponse(LoginResponse result) {
								dismisProgressDailog();
								if (!isAdded())
									return;
								if (result == null) {
									TryAgainLoginSetCode(getString(R.string.login_error));
								} else if (result.isNoConnection()) {
									String message = getString(R.string.internet_connection_problem);
									TryAgainLoginSetCode(message);
								} else if (result.getStatusCode() != 200) {
									String message = getString(R.string.login_error);
									TryAgainLoginSetCode(message);
								} else {
									DataCache.saveToken(getActivity(), result.getSession().getId());
									showProgressDialog();
									WebService.executeSetDeviceSecurityCode(deviceId, getSecurityNumber(),
											DataCache.getToken(getActivity()), SecurityCodeFragment.this);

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
	 * Same login-retry loop as TryAgainLoginSetCode, but success repeats the security-code fetch.
	 */
	public void TryAgainLoginGetCode(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges() {
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()),
						new WebService.LoginHandler() {

							@Override
							public void handleLoginResponse(LoginResponse result) {
								dismisProgressDailog();
								if (!isAdded())
									return;
								if (result == null) {
									TryAgainLoginGetCode(getString(R.string.login_error));
								} else if (result.isNoConnection()) {
									String message = getString(R.string.internet_connection_problem);
									TryAgainLoginGetCode(message);
								} else if (result.getStatusCode() != 200) {
									String message = getString(R.string.login_error);
									TryAgainLoginGetCode(message);
								} else {
									DataCache.saveToken(getActivity(), result.getSession().getId());
									showProgressDialog();
									WebService.executeGetSecurityCode(DataCache.getToken(getActivity()), deviceId,
											SecurityCodeFragment.this);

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
	 * Same login-retry loop again, ending in a repeated device-action request on success.
	 */
	public void TryAgainLoginAction(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges() {
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()),
						new WebService.LoginHandler() {

							@Override
							public void handleLoginResponse(LoginResponse result) {
								dismisProgressDailog();
								if (!isAdded())
									return;
								if (result == null) {
									TryAgainLoginAction(getString(R.string.login_error));
								} else if (result.isNoConnection()) {
									String message = getString(R.string.internet_connection_problem);
									TryAgainLoginAction(message);
								} else if (result.getStatusCode() != 200) {
									String message = getString(R.string.login_error);
									TryAgainLoginAction(message);
								} else {
									DataCache.saveToken(getActivity(), result.getSession().getId());
									showProgressDialog();
									WebService.executeGetDeviceAction(deviceId, DataCache.getToken(getActivity()),
											SecurityCodeFragment.this);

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
	 * Passes through "1" to "6" unchanged and maps null or anything else to "3"; "4" stays "4",
	 * while "55" or "0" become "3".
	 */
	public String setDefaultActionStatus(String status) {
		String defaultStatus = "3";
		if (status != null) {
			if (status.equalsIgnoreCase("1") || status.equalsIgnoreCase("3") || status.equalsIgnoreCase("5")
					|| status.equalsIgnoreCase("6") || status.equalsIgnoreCase("2") || status.equalsIgnoreCase("4")) {
				defaultStatus = status;
			}
		}
		return defaultStatus;

	}
}
