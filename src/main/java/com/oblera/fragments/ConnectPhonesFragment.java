/*
 * Collects two phone numbers, checks them locally, and then takes the user through a chain of
 * server calls: validate the pair, and in add-device mode also add the device and fetch entities,
 * before handing the numbers to the host activity through FragmentCallback.onNext. Each server
 * result handler treats HTTP 403 as an expired session. It logs in again with the cached user name
 * and password, saves the new session id as the token, and repeats the same request. If no
 * credentials are cached it signs the user out to StartActivity. The progressDialog field and the
 * wego/parent/changeOccured change-tracking state are shared by every handler and by the leave
 * checks.
 */
package com.oblera.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblera.App;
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
import com.oblera.model.Entity;
import com.oblera.model.User;
import com.oblera.model.response.CreateAccountResponse;
import com.oblera.model.response.EntitiesResponse;
import com.oblera.model.response.LoginResponse;
import com.oblera.model.response.Response;
import com.oblera.networking.WebService;
import com.oblera.networking.WebService.LoginHandler;
import com.oblera.ui.BaseHeader;
import com.oblera.utils.Fonts;
import com.priroro.oblera.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fragment passes itself as the WebService handler, so validation, add-device and entity
 * results all come back into its own handle methods.
 */
public class ConnectPhonesFragment extends Fragment implements BaseHeaderListener, OnClickListener, WebService.ValidateRegistrationHandler, WebService.AddDeviceHandler, WebService.GetEntitiesHandler {

	private Button connect_phones_btn;
	private BaseHeader bh;
	private FragmentCallback fragmentCallback;
	private EditText wego_nmb_value, parent_nmb_value;
	private TextView wego_nmb_lbl, parent_nmb_lbl, phones_label, wego_info, parent_info;
	/**
	 * Only the leave checks set this to true, and it goes back to false only after numbers are
	 * handed on. Once it is set, choosing No in the discard dialog leaves it true, so the next
	 * leave prompts again.
	 */
	private boolean changeOccured = false;
	/**
	 * These hold the numbers last passed to onNext. Until the first success they are empty, so on
	 * a first leave any non-empty number in the wego field counts as a change.
	 */
	String wego = "", parent = "";
	private User user;
	/**
	 * At most one progress dialog is tracked at a time. It is built lazily when shown and nulled
	 * when dismissed.
	 */
	private ProgressDialog progressDialog;
	/**
	 * This flag selects the add-device path after validation and decides whether the header gets a
	 * back-button image.
	 */
	private boolean isAddDevice = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The current user is read once here. It is used to prefill the parent field and in the
		// leave checks.
		user = ((App) getActivity().getApplication()).getCurrentUser();
		// A fragment built without arguments, rather than through newInstance, keeps isAddDevice
		// false.
		if(getArguments() != null) {
			isAddDevice = getArguments().getBoolean("isAddDevice");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.connect_phones_layout, container, false);
		// initUI must run before setFonts, because setFonts styles the views that initUI looks up.
		// initUI also relies on the user field being loaded in onCreate.
		initUI(view);
		initHeader(view);
		setFonts();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement FragmentCallback, the error is only logged and
			// fragmentCallback stays null. Every later onBack and onNext call goes through this
			// field.
			fragmentCallback = (FragmentCallback) activity;
		} catch (Exception e) {
			Log.info(getClass().getName(), "onAttach", e.getMessage());
		}
	}

	/**
	 * The flag is stored under the "isAddDevice" key, which onCreate reads back.
	 */
	public static ConnectPhonesFragment newInstance(boolean isAddDevice) {
		ConnectPhonesFragment frag = new ConnectPhonesFragment();
		Bundle args = new Bundle();
		args.putBoolean("isAddDevice", isAddDevice);
		frag.setArguments(args);
		return frag;
	}

	private void initUI(View v) {
		connect_phones_btn = (Button) v.findViewById(R.id.connect_phone_btn);
		connect_phones_btn.setOnClickListener(this);
		
		wego_nmb_value = (EditText) v.findViewById(R.id.required_value);
		parent_nmb_value = (EditText) v.findViewById(R.id.parent_value);
		
		wego_nmb_lbl = (TextView) v.findViewById(R.id.wego_txt);
		parent_nmb_lbl = (TextView) v.findViewById(R.id.parent_txt);
		
		phones_label = (TextView) v.findViewById(R.id.phones_label);
		wego_info = (TextView) v.findViewById(R.id.wego_info);
		parent_info = (TextView) v.findViewById(R.id.parent_info);
		
		// setting parent's phone number
		if (user != null && user.getCellPhone() != null && !user.getCellPhone().equalsIgnoreCase(" ") && !user.getCellPhone().equalsIgnoreCase("")) {
			parent_nmb_value.setText(user.getCellPhone());
			parent_nmb_value.setSelection(parent_nmb_value.length());
		}
	}

	public void initHeader(View v) {
		bh = (BaseHeader) v.findViewById(R.id.header);
		bh.setHeaderTitle(getString(R.string.connect_phones_header_text));
		// Only add-device mode gets the back-button image, but the click listener is set in both
		// modes.
		if (isAddDevice) {
			bh.setHeaderLeftButton(getActivity().getResources().getDrawable(R.drawable.back_button));
		}
		bh.setClickListener(this);
	}
	
	public void setFonts() {
		Fonts.setArialBold(getActivity(), connect_phones_btn);
		Fonts.setArialRegular(getActivity(), wego_nmb_value);
		Fonts.setArialRegular(getActivity(), wego_nmb_lbl);
		Fonts.setArialRegular(getActivity(), parent_nmb_value);
		Fonts.setArialRegular(getActivity(), parent_nmb_lbl);
		Fonts.setArialRegular(getActivity(), phones_label);
		Fonts.setArialRegular(getActivity(), parent_info);
		Fonts.setArialRegular(getActivity(), wego_info);
	}

	/**
	 * The right header button has no action on this screen.
	 */
	@Override
	public void onButtonRightClick(View v) {

	}

	/**
	 * The parent number counts as changed only when the user has a stored cell phone, numbers have
	 * already been passed on (parent is non-empty), and the field now differs. The comparisons
	 * ignore case, which for digit strings is the same as plain equality.
	 */
	@Override
	public void onButtonLeftClick(View v) {
		// check if any phone number is changed and display appropriate discard dialog
		if (user != null && user.getCellPhone() != null && !user.getCellPhone().equalsIgnoreCase(" ") && !user.getCellPhone().equalsIgnoreCase("") 
				&& !parent.equalsIgnoreCase("") && !parent.equalsIgnoreCase(parent_nmb_value.getText().toString())) {
			changeOccured = true;
		}
		// The wego field is compared with the last number passed on. Before any success that value
		// is "", so a field holding "5551234567" counts as a change.
		if (!wego_nmb_value.getText().toString().equalsIgnoreCase(wego)) {
			changeOccured = true;
		}
		if (changeOccured) {
			// Yes leaves through onBack and drops the edits. No only closes the dialog and keeps
			// the user on this screen.
			DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false, new SaveChanges() {
				
				@Override
				public void onDialogYesPressed(TextView yes) {
					fragmentCallback.onBack(ConnectPhonesFragment.this);
				}
				
				@Override
				public void onDialogNoPressed(TextView cancel) {
				
				}
			}, getResources().getString(R.string.save_cngs_title), getResources().getString(R.string.save_cngs_text),false);
			dialog.show();
		} else {
			fragmentCallback.onBack(ConnectPhonesFragment.this);
		}
	}

	/**
	 * The checks run in a fixed order: a blank field shows a toast, then each number must be
	 * digits only, then both must be exactly 10 characters. For example, "555123456" passes the
	 * digit check but has length 9, so the numbers_error dialog appears and no request is sent.
	 */
	@Override
	public void onClick(View v) {
		// check if data from Edit Texts are ok. If not, show appropriate Error dialog
		if (!validateFieldsError()) {
			if (!validateNumber(wego_nmb_value.getText().toString())) {
				ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), getString(R.string.invalid_phone), true, null);
				ed.show();
			} else if (!validateNumber(parent_nmb_value.getText().toString())) {
				ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), getString(R.string.invalid_phone), true, null);
				ed.show();
			} else if (wego_nmb_value.getText().toString().length() == 10 && parent_nmb_value.getText().toString().length() == 10) {
				showProgressDialog();
				// The result arrives in handleValidateRegistrationResponse, and the progress
				// dialog shown just before stays up until then.
				WebService.executeValidateRegistration(wego_nmb_value.getText().toString(), parent_nmb_value.getText().toString(), this);
			} else {
				ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), getString(R.string.numbers_error), true, null);
				ed.show();	
			}
		}
	}

	@Override
	public void handleValidateRegistrationResponse(Response result) {
		// The dialog is dismissed before the isAdded check, so it closes even when the screen has
		// been left.
		dismisProgressDailog();
		// The user may have left the screen while the request ran; a detached screen shows nothing.
		if (!isAdded())
			return;
		
		// if validate phone number failed
		if (result == null) {
			ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.connect_phones_error), getString(R.string.conn_pns_error), true, null);
			ed.show();
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);
			ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.connect_phones_error), message, true, result.getErrorCode());
			ed.show();
		} else if(result.getStatusCode() != 200) {
			// A 403 is treated as an expired session. The handler logs in again, stores
			// result.getSession().getId() as the token, and re-sends the validation with whatever
			// the fields hold at that moment.
			if(result.getStatusCode() == 403) {
				// With no cached user name or password, the user is cleared, the logged-in flag is
				// set to false, StartActivity is opened and this activity is finished.
				if(DataCache.getUserName(getActivity()) != null && DataCache.getPassword(getActivity()) != null) {
					showProgressDialog();
					WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new LoginHandler() {
						@Override
						public void handleLoginResponse(LoginResponse result) {
							dismisProgressDailog();
							if (!isAdded())
								return;
							if(result == null) {
								// Every failed re-login outcome goes to TryAgainLoginValidate,
								// which offers another login or a sign-out.
								TryAgainLoginValidate(getString(R.string.login_error));
							} else if (result.isNoConnection()) {
								String message = getString(R.string.internet_connection_problem);
								TryAgainLoginValidate(message);
							} else if (result.getStatusCode() != 200) {
								String message = getString(R.string.login_error);
								TryAgainLoginValidate(message);
							} else {
								DataCache.saveToken(getActivity(), result.getSession().getId());
								showProgressDialog();
								WebService.executeValidateRegistration(wego_nmb_value.getText().toString(), parent_nmb_value.getText().toString(), ConnectPhonesFragment.this);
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
				String message = getString(R.string.conn_pns_error);
				ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.connect_phones_error), message, true, result.getErrorCode());
				ed.show();
			}
		} else {
			// numbers validated: add the device, or pass the numbers on to the next step
			if(isAddDevice) {
				showProgressDialog();
				WebService.executeAddDevice(wego_nmb_value.getText().toString(), DataCache.getUserName(getActivity()), DataCache.getToken(getActivity()), ConnectPhonesFragment.this);
			} else {
				// The numbers passed on are recorded and changeOccured is cleared, so a later
				// leave with unchanged fields goes straight to onBack without a prompt.
				String[] wegoparent = { wego_nmb_value.getText().toString(), parent_nmb_value.getText().toString() };
				wego = wegoparent[0];
				parent = wegoparent[1];
				changeOccured = false;
				fragmentCallback.onNext(this, wegoparent);
				// The result is never null in this branch, so the log always records
				// result.getResponse().
				Log.info(getClass().getSimpleName(), "handleValidateRegistrationResponse", ((result != null) ? result.getResponse() : "response NULL"));
			}
		}
	}

	public void showProgressDialog() {
		// An existing dialog is reused, so calling this twice shows one dialog, not two.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity(), true);
		}
		progressDialog.show();
	}

	public void dismisProgressDailog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field means the next show builds a new dialog. Each response handler
			// calls this method first.
			progressDialog = null;
		}
	}

	/**
	 * Returns true when a field is blank after trimming, so "   " counts as empty. The wego field
	 * is checked first, and only one toast appears even if both fields are blank.
	 */
	private boolean validateFieldsError() {
		boolean status = false;
		// if empty WeGo Phone #
		if (wego_nmb_value.getText().toString().trim().length() == 0) {
			Toast.makeText(getActivity().getApplicationContext(), getString(R.string.wego_phone_number_empty), Toast.LENGTH_SHORT).show();
			status = true;
		}
		// if empty Parent's Phone #
		else if (parent_nmb_value.getText().toString().trim().length() == 0) {
			Toast.makeText(getActivity().getApplicationContext(), getString(R.string.parent_phone_number_empty), Toast.LENGTH_SHORT).show();
			status = true;
		} 
		return status;
	}

	/**
	 * Returns the line-1 number that TelephonyManager reports, or null when the telephony service
	 * is not available.
	 */
	private String readPhoneNumber() {
		TelephonyManager tMgr =(TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		if(tMgr == null) {
			return null;
		}
		return tMgr.getLine1Number();
	}

	/**
	 * Makes the same leave decision as onButtonLeftClick: prompt to discard when either number
	 * differs from what was passed on, otherwise call onBack directly.
	 */
	public void checkForChanges() {
		// check if user changed any phone number, if so check if he wants to save those changes
		if(user != null && user.getCellPhone() != null && !user.getCellPhone().equalsIgnoreCase(" ") && !user.getCellPhone().equalsIgnoreCase("")&& !parent.equalsIgnoreCase("") && !parent.equalsIgnoreCase(parent_nmb_value.getText().toString())) {
			changeOccured = true;
		}
		if (!wego_nmb_value.getText().toString().equalsIgnoreCase(wego)) {
			changeOccured = true;
		}
		if(changeOccured) {
			DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false, new SaveChanges() {
				
				@Override
				public void onDialogYesPressed(TextView yes) {
					fragmentCallback.onBack(ConnectPhonesFragment.this);
				}
				
				@Override
				public void onDialogNoPressed(TextView cancel) {
				}
			}, getResources().getString(R.string.save_cngs_title), getResources().getString(R.string.save_cngs_text), false);
			dialog.show();
		} else {
			fragmentCallback.onBack(ConnectPhonesFragment.this);
		}
	}
	
	/**
	 * Accepts one or more ASCII digits and nothing else. "" fails, "+15551234567" fails, and
	 * leading zeros pass. Length is not checked here; onClick checks for exactly 10 separately.
	 */
	public boolean validateNumber(final String number){
		boolean isValid = false;
	    Pattern pattern = Pattern.compile("^[0-9]+$",Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(number);
	    if (matcher.matches()){
	        isValid = true;
	    }
	    return isValid;
	}

	@Override
	public void handleAddDeviceResponse(CreateAccountResponse result) {
		dismisProgressDailog();
		if (!isAdded())
			return;
		// A null response, a lost connection and any error other than 403 all lead to
		// showTryAgainDialog. Its Yes choice re-sends the add-device request.
		if (result == null) {
			String message = getString(R.string.eula_error);
			showTryAgainDialog(message);
		} else if (result.isNoConnection()){
			String message = getString(R.string.internet_connection_problem);
			showTryAgainDialog(message);
		} else if (result.getStatusCode() != 200) {
			// On a 403 the handler logs in again and repeats the add-device call. Login failures
			// go to TryAgainLoginAdd.
			if(result.getStatusCode() == 403) {
				if(DataCache.getUserName(getActivity()) != null && DataCache.getPassword(getActivity()) != null) {
					showProgressDialog();
					WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new LoginHandler() {
						@Override
						public void handleLoginResponse(LoginResponse result) {
							dismisProgressDailog();
							if (!isAdded())
								return;
							if(result == null) {
								TryAgainLoginAdd(getString(R.string.login_error));
							} else if (result.isNoConnection()) {
								String message = getString(R.string.internet_connection_problem);
								TryAgainLoginAdd(message);
							} else if (result.getStatusCode() != 200) {
								String message = getString(R.string.login_error);
								TryAgainLoginAdd(message);
							} else {
								DataCache.saveToken(getActivity(), result.getSession().getId());
								showProgressDialog();
								WebService.executeAddDevice(wego_nmb_value.getText().toString(), DataCache.getUserName(getActivity()), DataCache.getToken(getActivity()), ConnectPhonesFragment.this);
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
			((App) getActivity().getApplication()).setDeviceId(wego_nmb_value.getText().toString());
			showProgressDialog();
			WebService.executeGetEntities(DataCache.getToken(getActivity()), this);
		}
	}
	
	/**
	 * Yes re-sends the add-device request using the current wego field and the stored token. No
	 * only closes the dialog and leaves the screen as it is.
	 */
	public void showTryAgainDialog(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				WebService.executeAddDevice(wego_nmb_value.getText().toString(), DataCache.getUserName(getActivity()), DataCache.getToken(getActivity()), ConnectPhonesFragment.this);
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
			}
		}, getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Yes retries the login, and any failure calls this method again with a new message, so the
	 * user can keep retrying until login works. A successful login re-sends the validation. No
	 * signs the user out to StartActivity.
	 */
	public void TryAgainLoginValidate(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new LoginHandler() {
					@Override
					public void handleLoginResponse(LoginResponse result) {
						dismisProgressDailog();
						if (!isAdded())
							return;
						if(result == null) {
							TryAgainLoginValidate(getString(R.string.login_error));
						} else if (result.isNoConnection()) {
							String message = getString(R.string.internet_connection_problem);
							TryAgainLoginValidate(message);
						} else if (result.getStatusCode() != 200) {
							String message = getString(R.string.login_error);
							TryAgainLoginValidate(message);
						} else {
							DataCache.saveToken(getActivity(), result.getSession().getId());
							showProgressDialog();
							WebService.executeValidateRegistration(wego_nmb_value.getText().toString(), parent_nmb_value.getText().toString(), ConnectPhonesFragment.this);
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
	 * Follows the same retry loop as TryAgainLoginValidate, but a successful login repeats the
	 * add-device request instead of the validation.
	 */
	public void TryAgainLoginAdd(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new LoginHandler() {
					@Override
					public void handleLoginResponse(LoginResponse result) {
						dismisProgressDailog();
						if (!isAdded())
							return;
						if(result == null) {
							TryAgainLoginAdd(getString(R.string.login_error));
						} else if (result.isNoConnection()) {
							String message = getString(R.string.internet_connection_problem);
							TryAgainLoginAdd(message);
						} else if (result.getStatusCode() != 200) {
							String message = getString(R.string.login_error);
							TryAgainLoginAdd(message);
						} else {
							DataCache.saveToken(getActivity(), result.getSession().getId());
							showProgressDialog();
							WebService.executeAddDevice(wego_nmb_value.getText().toString(), DataCache.getUserName(getActivity()), DataCache.getToken(getActivity()), ConnectPhonesFragment.this);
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

	@Override
	public void handleGetEntitiesResponse(EntitiesResponse result) {
		dismisProgressDailog();
		if (!isAdded())
			return;
		if(result == null) {
			GetTryAgainEntitiesDialog(getString(R.string.general_error_longer));
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);
			GetTryAgainEntitiesDialog(message);
		} else if (result.getStatusCode() != 200) {
			String message = getString(R.string.general_error_longer);
			// The general message is prepared before the status check but is used only for codes
			// other than 403.
			if(result.getStatusCode() == 403) {
				if(DataCache.getUserName(getActivity()) != null && DataCache.getPassword(getActivity()) != null) {
					showProgressDialog();
					WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new LoginHandler() {
						@Override
						public void handleLoginResponse(LoginResponse result) {
							dismisProgressDailog();
							if (!isAdded())
								return;
							if(result == null) {
								TryAgainLoginEntities(getString(R.string.login_error));
							} else if (result.isNoConnection()) {
								String message = getString(R.string.internet_connection_problem);
								TryAgainLoginEntities(message);
							} else if (result.getStatusCode() != 200) {
								String message = getString(R.string.login_error);
								TryAgainLoginEntities(message);
							} else {
								DataCache.saveToken(getActivity(), result.getSession().getId());
								showProgressDialog();
								WebService.executeGetEntities(DataCache.getToken(getActivity()), ConnectPhonesFragment.this);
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
				GetTryAgainEntitiesDialog(message);
			}
		} else {
			ArrayList<Entity> entities = result.getEntities();
			((App) getActivity().getApplication()).setEntities(entities);
			// The hand-off matches the non-add-device path of validation: record the numbers,
			// clear changeOccured, then call onNext with the same pair.
			String[] wegoparent = { wego_nmb_value.getText().toString(), parent_nmb_value.getText().toString() };
			wego = wegoparent[0];
			parent = wegoparent[1];
			changeOccured = false;
			fragmentCallback.onNext(this, wegoparent);
			Log.info(getClass().getSimpleName(), "handleValidateRegistrationResponse", ((result != null) ? result.getResponse() : "response NULL"));
		}
	}
	
	/**
	 * Same retry loop as the other login dialogs. A successful login fetches the entities again
	 * with the new token.
	 */
	public void TryAgainLoginEntities(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new LoginHandler() {
					@Override
					public void handleLoginResponse(LoginResponse result) {
						dismisProgressDailog();
						if (!isAdded())
							return;
						if(result == null) {
							TryAgainLoginEntities(getString(R.string.login_error));
						} else if (result.isNoConnection()) {
							String message = getString(R.string.internet_connection_problem);
							TryAgainLoginEntities(message);
						} else if (result.getStatusCode() != 200) {
							String message = getString(R.string.login_error);
							TryAgainLoginEntities(message);
						} else {
							DataCache.saveToken(getActivity(), result.getSession().getId());
							showProgressDialog();
							WebService.executeGetEntities(DataCache.getToken(getActivity()), ConnectPhonesFragment.this);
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
	 * Yes fetches the entities again with the stored token. No leaves through onBack with no
	 * discard prompt, whereas the login retry dialogs sign the user out on No.
	 */
	public void GetTryAgainEntitiesDialog(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				WebService.executeGetEntities(DataCache.getToken(getActivity()), ConnectPhonesFragment.this);
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				fragmentCallback.onBack(ConnectPhonesFragment.this);
			}
		}, getString(R.string.error), msg, true);
		dialog.show();
	}

}
