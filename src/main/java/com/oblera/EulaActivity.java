/*
 * Shows the consent text fetched from the server and records the user's acceptance. onCreate
 * starts the fetch. handleGetEulaResponse stores the form id and content in fields and renders
 * them in the WebView. agreeClick sends those fields back, and its handler moves on to
 * registration or the device list. Both handlers treat status 403 as an expired session: they log
 * in again with cached credentials, save the new token and repeat the same request, or clear the
 * user and return to the start screen when no credentials are cached. One progress dialog field is
 * shared by all requests and recreated after each dismissal.
 */
package com.oblera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblera.cache.DataCache;
import com.oblera.dialogs.DiscardChangesCallbackClass;
import com.oblera.dialogs.DiscardChangesDialog;
import com.oblera.dialogs.ErrorDialog;
import com.oblera.dialogs.ProgressDialog;
import com.oblera.dialogs.TryAgainDialog;
import com.oblera.model.Eula;
import com.oblera.model.User;
import com.oblera.model.response.EulaResponse;
import com.oblera.model.response.LoginResponse;
import com.oblera.model.response.Response;
import com.oblera.networking.WebService;
import com.oblera.ui.BaseHeader;
import com.oblera.utils.Fonts;
import com.oblera.utils.OnlineResolver;
import com.priroro.oblera.R;

public class EulaActivity extends Activity implements WebService.UpdateUserEulaHandler, WebService.GetEulaHandler {
	/**
	 * Keeps the Java default 0 until a successful fetch copies the current user's id here; the
	 * acceptance request sends this value.
	 */
	private long userId;
	/**
	 * Form id from the fetched eula; every acceptance request sends it, including the ones resent
	 * after a re-login.
	 */
	private int companyEULAId;
	private WebView webView;
	private static String EULA_TAG = "EULA_TAG";
	/**
	 * Raw HTML from the server; showEula wraps it in a font element and stores the wrapped string
	 * back here before loading it.
	 */
	private String eula_content;
	/**
	 * Non-null only between showProgressDialog and dismisProgressDailog; nulling it on dismissal
	 * makes the next show build a new dialog.
	 */
	private ProgressDialog progressDialog;
	private BaseHeader bh;
	private ProgressBar progressBar;
	private TextView warning_lbl;
	private Button agree_btn, disagree_btn;
	/**
	 * Chooses where acceptance leads: registration when true, the device list otherwise.
	 */
	private boolean isGuidedSetup;
	/**
	 * Taken from the application at creation; its id goes into every fetch, including retries.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eula_layout);
		OnlineResolver.init(this);
		// The fetch below calls getUserID on this object, so a current user must exist before this
		// activity starts.
		user = ((App) getApplication()).getCurrentUser();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Stays false when the extra is absent or the intent has no extras at all.
			isGuidedSetup = extras.getBoolean("guided_setup", false);
		}
		// Shown before the request so that the asynchronous handler has a dialog to dismiss.
		this.showProgressDialog();
		// The answer arrives asynchronously in handleGetEulaResponse through this activity's
		// handler interface.
		WebService.executeGetEula(String.valueOf(user.getUserID()), DataCache.getToken(this), this);
		// The View parameter is not read, so null is passed.
		initUI(null);
		initHeader();
		setFonts();
	}

	public void initUI(View v) {
		webView = (WebView) findViewById(R.id.web_view_eula);
		webView.setBackgroundColor(getResources().getColor(R.color.eula_webview_background));
		webView.setHorizontalScrollBarEnabled(false);
		// A single-column layout fits the text to the screen width, which goes with the disabled
		// horizontal scrollbar.
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The client only toggles progressBar around page loads; it does not change navigation.
		webView.setWebViewClient(new AppWebViewClients());
		agree_btn = (Button) findViewById(R.id.agree_btn);
		disagree_btn = (Button) findViewById(R.id.disagree_btn);
		warning_lbl = (TextView) findViewById(R.id.eula_warningTxt);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	public void initHeader() {
		bh = (BaseHeader) findViewById(R.id.header);
		bh.setHeaderTitle(getString(R.string.eula_title));
	}

	public void setFonts() {
		Fonts.setArialBold(this, agree_btn);
		Fonts.setArialBold(this, disagree_btn);
		Fonts.setArialRegular(this, warning_lbl);
	}

	/**
	 * Renders the fetched text, whether or not the launching intent carried extras.
	 */
	public void showEula() {
		try {
			if (eula_content != null) {
				// The font element lowers the text size of the whole document.
				eula_content = "<font + size=\"2\">" + eula_content + "</font>";
				// A null base URL loads the string as inline HTML. The load starts and finishes a
				// page in AppWebViewClients, which shows and then hides the spinner.
				webView.loadDataWithBaseURL(null, eula_content, "text/html", "utf-8", null);
			}
		} catch (NullPointerException e) {
			Log.e(EULA_TAG, e.toString());
		} catch (Exception e) {
			Log.e(EULA_TAG, e.toString());
		}
	}

	/**
	 * Sends the stored user id and form id with the cached token; the result comes to
	 * handleUpdateUserEulaResponse.
	 */
	public void agreeClick(View v) {
		showProgressDialog();
		WebService.executeUpdateEula(Long.toString(userId), Integer.toString(companyEULAId), DataCache.getToken(this), this);
	}

	/**
	 * Declining only asks for confirmation; nothing is sent to the server.
	 */
	public void disagreeClick(View v) {
		showDeclineDialog();
	}

	/**
	 * Reuses a dialog that is already open, so overlapping requests show just one.
	 */
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this, true);
		}
		progressDialog.show();
	}

	/**
	 * Does nothing when no dialog exists.
	 */
	public void dismisProgressDailog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Handles the acceptance result: a null result, no connection or a non-200 status leads to an
	 * error dialog or a re-login, and 200 moves on to the next screen.
	 */
	@Override
	public void handleUpdateUserEulaResponse(Response result) {
		// Dismissed first. The 403 branch opens a new one for its login request.
		dismisProgressDailog();
		if (result == null) {
			ErrorDialog ed = new ErrorDialog(EulaActivity.this, false, getString(R.string.error), getString(R.string.eula_error1), true, null);
			ed.show();
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);
			ErrorDialog ed = new ErrorDialog(EulaActivity.this, false, getString(R.string.error), message, true, result.getErrorCode());
			ed.show();
		} else if (result.getStatusCode() != 200) {
			// Only 403 starts a re-login; every other non-200 code falls through to the error
			// dialog below.
			if (result.getStatusCode() == 403) {
				// Session expired: log in again with the stored credentials and retry
				if (DataCache.getUserName(this) != null && DataCache.getPassword(this) != null) {
					this.showProgressDialog();
					// On success the new session id replaces the cached token and the acceptance
					// is sent again; any failure opens TryAgainLoginSet, which offers another
					// login.
					WebService.executeLogin(DataCache.getUserName(this), DataCache.getPassword(this), new WebService.LoginHandler() {
						
						@Override
						public void handleLoginResponse(LoginResponse result) {
							dismisProgressDailog();
							if (result == null) {
								TryAgainLoginSet(getString(R.string.login_error));
							} else if (result.isNoConnection()) {
								String message = getString(R.string.internet_connection_problem);
								TryAgainLoginSet(message);
							} else if (result.getStatusCode() != 200) {
								String message = getString(R.string.login_error);
								TryAgainLoginSet(message);
							}
							else{
								DataCache.saveToken(EulaActivity.this, result.getSession().getId());
								showProgressDialog();
								// Reads userId and companyEULAId when the login answers, so the
								// same pair is resent.
								WebService.executeUpdateEula(Long.toString(userId), Integer.toString(companyEULAId), DataCache.getToken(EulaActivity.this), EulaActivity.this);
					 	}
						}
					});
				
				}
				else
				{
					((App)getApplication()).clearUser();
					// Together with clearUser above, this resets the logged-in flag. finish()
					// removes this screen so back does not return to it.
					DataCache.saveLoggedIn(this, false);
					Intent in = new Intent(this, StartActivity.class);
					startActivity(in);
					finish();
				}
				// Keeps a 403 from also reaching the generic error dialog below.
				return;
			}
			String message = getString(R.string.general_error_longer);
			ErrorDialog ed = new ErrorDialog(EulaActivity.this, false, getString(R.string.error), getString(R.string.eula_error1), true, result.getErrorCode());
			ed.show();
		} else {
			// Both targets finish this activity, so back cannot return to the consent screen; only
			// registration gets the "my_account" extra.
			if (isGuidedSetup) {
				Intent intent = new Intent(this, RegistrationActivity.class);
				intent.putExtra("my_account", true);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(this, DevicesActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void handleGetEulaResponse(EulaResponse result) {
		dismisProgressDailog();
		if (result == null) {
			this.showTryAgainDialog(getString(R.string.eula_error));
		} else if (result.isNoConnection()) {
			this.showTryAgainDialog(getString(R.string.internet_connection_problem));
		} else if (result.getStatusCode() != 200) {
			if (result.getStatusCode() == 403) {
				// Session expired: log in again with the stored credentials and retry
				if (DataCache.getUserName(this) != null && DataCache.getPassword(this) != null) {
					this.showProgressDialog();
					WebService.executeLogin(DataCache.getUserName(this), DataCache.getPassword(this), new WebService.LoginHandler() {
						
						@Override
						public void handleLoginResponse(LoginResponse result) {
							dismisProgressDailog();
							if (result == null) {
								TryAgainLoginGet(getString(R.string.login_error));
							} else if (result.isNoConnection()) {
								String message = getString(R.string.internet_connection_problem);
								TryAgainLoginGet(message);
							} else if (result.getStatusCode() != 200) {
								String message = getString(R.string.login_error);
								TryAgainLoginGet(message);
							}
							else{
								DataCache.saveToken(EulaActivity.this, result.getSession().getId());
								showProgressDialog();
								// Reads the user field again, so it must still be set when the
								// login answers.
								WebService.executeGetEula(String.valueOf(user.getUserID()), DataCache.getToken(EulaActivity.this), EulaActivity.this);
					 	}
						}
					});
				
				}
				else
				{
					((App)getApplication()).clearUser();
					DataCache.saveLoggedIn(this, false);
					Intent in = new Intent(this, StartActivity.class);
					startActivity(in);
					finish();
				}
				return;
			}
			String message = getString(R.string.eula_error);
			this.showTryAgainDialog(message);
		} else {
			// When the user or the returned eula is null, the fields keep their earlier values.
			// showEula then renders the stored content, or nothing if none was stored.
			if (user != null) {
				userId = user.getUserID();
				Eula eula = result.getEula();
				if (eula != null) {
					// The form id is kept for agreeClick, and the eula is also set on the user
					// object.
					companyEULAId = eula.getCompanyConsentFormId();
					eula_content = eula.getConsentContent();
					user.setEula(eula);
				}
			}
			this.showEula();
		}
	}

	/**
	 * Yes repeats the fetch with whatever token is cached at that moment; No does nothing here, so
	 * the screen stays without content.
	 */
	public void showTryAgainDialog(String error) {
		TryAgainDialog dialog = new TryAgainDialog(EulaActivity.this, false, new DiscardChangesCallbackClass.SaveChanges() {

			@Override
			public void onDialogYesPressed(TextView yes) {
				EulaActivity.this.showProgressDialog();
				WebService.executeGetEula(String.valueOf(user.getUserID()), DataCache.getToken(EulaActivity.this),
						EulaActivity.this);
			}

			@Override
			public void onDialogNoPressed(TextView cancel) {
			}
		}, getString(R.string.error), error, true);
		dialog.show();
	}

	/**
	 * Confirming turns off auto login, opens the start screen and finishes this one; cancelling
	 * does nothing.
	 */
	public void showDeclineDialog() {
		DiscardChangesDialog dialog = new DiscardChangesDialog(EulaActivity.this, false, new DiscardChangesCallbackClass.SaveChanges() {
			@Override
			public void onDialogYesPressed(TextView yes) {
				DataCache.saveAutoLogin(EulaActivity.this, false);
				Intent i = new Intent(EulaActivity.this, StartActivity.class);
				startActivity(i);
				finish();
			}

			@Override
			public void onDialogNoPressed(TextView cancel) {
			}
		}, getString(R.string.save_cngs_title), getString(R.string.decline_eula), true);
		dialog.show();
	}
	
	/**
	 * Retry loop for a failed re-login during acceptance. Yes logs in again and, on success,
	 * resends the acceptance, while each failure reopens this dialog; No clears the user and goes
	 * to the start screen.
	 */
	public void TryAgainLoginSet(String msg)
	{
		TryAgainDialog dialog = new TryAgainDialog(EulaActivity.this, false, new DiscardChangesCallbackClass.SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
			    showProgressDialog();
				WebService.executeLogin(DataCache.getUserName(EulaActivity.this), DataCache.getPassword(EulaActivity.this), new WebService.LoginHandler() {
					
					@Override
					public void handleLoginResponse(LoginResponse result) {
						dismisProgressDailog();
						if (result == null) {
							TryAgainLoginSet(getString(R.string.login_error));
						} else if (result.isNoConnection()) {
							String message = getString(R.string.internet_connection_problem);
							TryAgainLoginSet(message);
						} else if (result.getStatusCode() != 200) {
							String message = getString(R.string.login_error);
							TryAgainLoginSet(message);
						}
						else{
							DataCache.saveToken(EulaActivity.this, result.getSession().getId());
							showProgressDialog();
							WebService.executeUpdateEula(Long.toString(userId), Integer.toString(companyEULAId), DataCache.getToken(EulaActivity.this), EulaActivity.this);
				 	}
					}
				});
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				((App)getApplication()).clearUser();
				DataCache.saveLoggedIn(EulaActivity.this, false);
				Intent in = new Intent(EulaActivity.this, StartActivity.class);
				startActivity(in);
				finish();
				
			}
		}, getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Same loop as TryAgainLoginSet, except that a successful login repeats the eula fetch instead
	 * of the acceptance.
	 */
	public void TryAgainLoginGet(String msg)
	{
		TryAgainDialog dialog = new TryAgainDialog(EulaActivity.this, false, new DiscardChangesCallbackClass.SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
			    showProgressDialog();
				WebService.executeLogin(DataCache.getUserName(EulaActivity.this), DataCache.getPassword(EulaActivity.this), new WebService.LoginHandler() {
					
					@Override
					public void handleLoginResponse(LoginResponse result) {
						dismisProgressDailog();
						if (result == null) {
							TryAgainLoginGet(getString(R.string.login_error));
						} else if (result.isNoConnection()) {
							String message = getString(R.string.internet_connection_problem);
							TryAgainLoginGet(message);
						} else if (result.getStatusCode() != 200) {
							String message = getString(R.string.login_error);
							TryAgainLoginGet(message);
						}
						else{
							DataCache.saveToken(EulaActivity.this, result.getSession().getId());
							showProgressDialog();
							WebService.executeGetEula(String.valueOf(user.getUserID()), DataCache.getToken(EulaActivity.this), EulaActivity.this);
				 	}
					}
				});
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				((App)getApplication()).clearUser();
				DataCache.saveLoggedIn(EulaActivity.this, false);
				Intent in = new Intent(EulaActivity.this, StartActivity.class);
				startActivity(in);
				finish();
				
			}
		}, getString(R.string.error), msg, true);
		dialog.show();
	}
	

	/**
	 * Back is intercepted: the activity only leaves after the user confirms.
	 */
	@Override
	public void onBackPressed() {
		backToLoginDialog();

	}

	public void backToLoginDialog() {
		// Has the same effect as the decline dialog, but shows a message for going back.
		DiscardChangesDialog dialog = new DiscardChangesDialog(EulaActivity.this, false, new DiscardChangesCallbackClass.SaveChanges() {
			@Override
			public void onDialogYesPressed(TextView yes) {
				DataCache.saveAutoLogin(EulaActivity.this, false);
				Intent i = new Intent(EulaActivity.this, StartActivity.class);
				startActivity(i);
				finish();
			}

			@Override
			public void onDialogNoPressed(TextView cancel) {
			}
		}, getString(R.string.save_cngs_title), getString(R.string.registration_back_msg), true);
		dialog.show();
	}

	/**
	 * Shows progressBar while the WebView loads a page and hides it when the load finishes or
	 * fails.
	 */
	public class AppWebViewClients extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Also hidden on error, so a failed load does not leave the spinner running.
			progressBar.setVisibility(View.GONE);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

	}
}
