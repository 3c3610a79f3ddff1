/*
 * Signs a user in with a tour code and password, checked by the server when online, or against the
 * values saved by an earlier successful sign-in when offline. onCreate builds the action bar and
 * form and wires both buttons. initState then loads three preference files and the first-launch
 * flag, and initAppDatabase opens the local database. On submit, empty fields give a toast, a
 * connection leads to login(), and a returning user who is offline is matched against saved prefs.
 * login() posts both values with Volley; after the success dialog's OK, the flag, credentials and
 * welcome row are stored and MainActivity opens in a fresh task.
 */
package com.talleno.micevacation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import app.vacation.db.ApiUrls;
import app.vacation.db.AppDatabase;
import app.vacation.db.JsonParamsRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class Login extends Activity {

  public Context context;
  public TextView titleText;
  public String tourName, customerName, tourMessage, imageUrl, tourDate, lastUpdate;
  public EditText emailInput, firstNameInput, lastNameInput, passwordInput, confirmPasswordInput;
  public Button submitButton, forgotButton;
  public boolean saveLogin;

  public SharedPreferences firstLaunchPrefs, userPrefs, loginPrefs;
  public SharedPreferences.Editor firstLaunchEditor, userEditor, loginEditor;
  /**
   * Set from the savefirstlaunch preference in initState; it becomes true only after a successful
   * server login has written that key.
   */
  public boolean hasLaunchedBefore = false; // default is false
  /**
   * Captured from the form on each submit and reused by login() for the request and by the success
   * dialog when saving prefs.
   */
  public String tourCode, password;

  public CheckBox rememberMeCheckBox;
  public AppDatabase appDatabase;

  /**
   * Static accessors that take the activity, so the anonymous listeners read its state through
   * Login.this.
   */
  public static boolean hasLaunchedBefore(Login pInstance) {
    return pInstance.hasLaunchedBefore;
  }

  public static SharedPreferences getUserPrefs(Login pInstance) {
    return pInstance.userPrefs;
  }

  public static SharedPreferences.Editor getFirstLaunchEditor(Login pInstance) {
    return pInstance.firstLaunchEditor;
  }

  public static SharedPreferences.Editor getUserEditor(Login pInstance) {
    return pInstance.userEditor;
  }

  public final Pattern EMAIL_PATTERN = Pattern.compile("[a-zA-Z0-9+._%-+]{1,256}@"
				          + "[a-zA-Z0-9][a-zA-Z0-9-]{0,64}"
				          + "(." + "[a-zA-Z0-9][a-zA-Z0-9-]{0,25}"
				          + ")+");

  /**
   * The success dialog's OK handler writes through appDatabase, so this must have run before a
   * response arrives; onCreate calls it last.
   */
  public final void initAppDatabase() {
		appDatabase = new AppDatabase(this);
		appDatabase.open();
	}

  public void initState() {
    forgotButton.setVisibility(View.GONE);

    // Three private preference files: the first-launch flag, the saved credentials with tour date,
    // and a saveLogin flag.
    firstLaunchPrefs = getSharedPreferences("firstlaunch", MODE_PRIVATE);
    firstLaunchEditor = firstLaunchPrefs.edit();
    // Defaults to false when the key is absent, as on a first install.
    hasLaunchedBefore = firstLaunchPrefs.getBoolean("savefirstlaunch", false);

    userPrefs = getSharedPreferences("userPrefs", MODE_PRIVATE);
    userEditor = userPrefs.edit();

    loginPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
    loginEditor = loginPrefs.edit();

    rememberMeCheckBox = (CheckBox) findViewById(R.id.checkboxRememberMe);
    rememberMeCheckBox.setVisibility(View.GONE);

    saveLogin = loginPrefs.getBoolean("saveLogin", false);

    // The offline notice is shown only to returning users; a first-time user who is offline learns
    // of it only on submit.
    if (!MainActivity.isNetworkAvailable(context) && hasLaunchedBefore)
    {
			DialogInterface.OnClickListener OK = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						break;
					}
				}
			};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("No Internet Connection!")
			.setMessage("You are currently not connected to the Internet. By clicking OK, you will still be able to access saved offline information of this app")
			.setPositiveButton("OK", OK).show();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;

    /** adding action bar and icon **/
    getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
    // The home button acts as up, and onOptionsItemSelected maps it to back.
    getActionBar().setHomeButtonEnabled(true);
    getActionBar().setDisplayHomeAsUpEnabled(true);
    getActionBar().setIcon(
				    new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
    getActionBar().setTitle(MainActivity.titlePrefix + "LOGIN");
    getActionBar().show();
    setContentView(R.layout.activity_login);

    titleText = (TextView) findViewById(R.id.textView_title);
    emailInput = (EditText) findViewById(R.id.editText_email);
    firstNameInput = (EditText) findViewById(R.id.editText_fname);
    lastNameInput = (EditText) findViewById(R.id.editText_lname);
    passwordInput = (EditText) findViewById(R.id.editText_pass);
    confirmPasswordInput = (EditText) findViewById(R.id.editText_cpass);

    // Registration-only fields in the layout are hidden, leaving the code and password inputs.
    firstNameInput.setVisibility(View.GONE);
    lastNameInput.setVisibility(View.GONE);
    confirmPasswordInput.setVisibility(View.GONE);

    forgotButton = (Button) findViewById(R.id.button_forgot);
    forgotButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          inputManager.hideSoftInputFromWindow(
						       getCurrentFocus().getWindowToken(),
						       InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
      }
    });

    submitButton = (Button) findViewById(R.id.button_submit);
    submitButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        try {
          // getCurrentFocus can return null when no view has focus; the exception is caught, so
          // the click still goes on to read the form.
          InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          inputManager.hideSoftInputFromWindow(
						       getCurrentFocus().getWindowToken(),
						       InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }

        // The input named emailInput holds the tour code.
        tourCode = emailInput.getText().toString();
        password = passwordInput.getText().toString();

        // Values are not trimmed, so a single space counts as filled in.
        if (tourCode.equals("") || password.equals(""))
        {
					Toast.makeText(context, "You'll need to complete the fields to login", Toast.LENGTH_SHORT).show();
				    			
        } else {
					// Returning user: online goes to the server, offline compares with the
					// tourcode and pass keys stored by the last successful login.
					if (hasLaunchedBefore(Login.this))
								    {
						/** User has logged in before, user prefs are available **/
						
						if (MainActivity.isNetworkAvailable(context)) {
							// Connectivity available: check with the server
							login();
							
								    	} else
											    	{
							// Offline: only allow the saved tourcode & password
							String savedTourcode = getUserPrefs(Login.this).getString("tourcode", "");
							// Both are read from userPrefs, which the success dialog fills after a
							// server login.
							String savedPass = getUserPrefs(Login.this).getString("pass", "");

							// Exact, case-sensitive match on both values; only then may the user
							// continue without a server check.
							if (tourCode.equals(savedTourcode) && password.equals(savedPass)) {
								DialogInterface.OnClickListener OK = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                dialog.dismiss();
                                                // MainActivity starts only after OK is tapped, so
                                                // cancelling the dialog another way keeps the user
                                                // on this screen.
                                                Intent i = new Intent(context, MainActivity.class);
                                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(i);
                                                break;
                                        }
                                    }
                                };

								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setTitle("OFFINE")
								.setMessage("Tourbook App is now running in offline mode")
								.setPositiveButton("OK", OK).show();

							} else {
								DialogInterface.OnClickListener OK = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                };

								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								// Typing different credentials offline cannot switch tours, since
								// new tour data needs the server.
								builder.setTitle("ALERT")
								.setMessage("Different tourcode or password detected. Tourbook App requires internet connection to download new data. Please try again")
								.setPositiveButton("OK", OK).show();
							}
						}
					} else if (MainActivity.isNetworkAvailable(context)) {
						login();
					} else {
						DialogInterface.OnClickListener OK = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };

						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("ALERT")
						.setMessage("Tourbook App requires internet connection to download new data. Please try again")
						.setPositiveButton("OK", OK).show();

					}
				}
      }
    });

    // Runs after the views are found, since it hides the forgot button and looks up the checkbox.
    initState();
    initAppDatabase();

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Returns true for every item, so no selection reaches the superclass.
    switch (item.getItemId()) {
    case android.R.id.home:
      onBackPressed();
      break;
    }

    return true;
  }

  public void login() {
    /** Show progress dialog **/
    final ProgressDialog progressDialog = new ProgressDialog(context);
    // The response and error listeners each hide it as their first step.
    progressDialog.setMessage("Logging In..");
    progressDialog.show();

    /** Initiating Volley Library request parameters **/
    Map<String, String> params = new HashMap<String, String>();
    // Passed to JsonParamsRequest under these two keys for a POST to loginUrl.
    params.put("tourcode", tourCode);
    params.put("password", password);

    /** Adding request to the volley library queue **/
    Volley.newRequestQueue(context).add(
				    new JsonParamsRequest(Request.Method.POST,
							    ApiUrls.loginUrl, params, new Response.Listener<JSONObject>() {

							      @Override
							      public void onResponse(JSONObject response) {
								/** hide progress dialog **/
								progressDialog.hide();

								try {
									// A missing key or a non-numeric success value throws
									// JSONException, which is caught below, so the user then sees
									// no dialog at all.
									int status = response.getInt("success");
									String message = response.getString("message");
									
									// Only status 1 counts as success; any other value shows the
									// server's message as a login error.
									if (status == 1) {
										
										// Kept in fields until OK is tapped, when they are written
										// to the welcome table.
										tourName = response.getString("tourname");
										customerName = response.getString("custname");
										tourMessage = response.getString("tourmessage");
										imageUrl = response.getString("image");
										tourDate = response.getString("tourdate");									
										lastUpdate = response.getString("lastupdate");

										DialogInterface.OnClickListener OK = new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												switch (which) {
												case DialogInterface.BUTTON_POSITIVE:
													/** After successful login **/
													dialog.dismiss();

													// The first-launch flag is written once; later
													// logins skip this.
													if (!hasLaunchedBefore(Login.this)) {
														getFirstLaunchEditor(Login.this)
																.putBoolean("savefirstlaunch",
																		true);
														getFirstLaunchEditor(Login.this)
																.apply();
													}

													// Editor.clear() is applied before the puts
													// regardless of call order, so older user keys are
													// dropped and only these four remain.
													getUserEditor(Login.this).clear();
													getUserEditor(Login.this).putBoolean("is_login", true);
													getUserEditor(Login.this).putString("tourcode",
															tourCode);
													getUserEditor(Login.this).putString("pass", password);
													getUserEditor(Login.this).putString("tourdate",
															tourDate);
													getUserEditor(Login.this).apply();

													// Old welcome data is deleted before this login's
													// values are inserted.
													appDatabase.deleteWelcome();
													appDatabase.insertWelcome(tourName, customerName,
															tourMessage, imageUrl, tourDate, lastUpdate);

													Intent i = new Intent(context, MainActivity.class);
													i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
															| Intent.FLAG_ACTIVITY_SINGLE_TOP);
													i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
															| Intent.FLAG_ACTIVITY_CLEAR_TASK);
													startActivity(i);
													break;

												}
											}
										};
										
										AlertDialog.Builder builder = new AlertDialog.Builder(
												context);
										// The server's message is shown as given, on both success
										// and failure.
										builder.setTitle("Login Successful").setMessage(message)
												.setPositiveButton("OK", OK)
												.show();
									} else
									{

										DialogInterface.OnClickListener OK = new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												switch (which) {
												case DialogInterface.BUTTON_POSITIVE:
													dialog.dismiss();
													
													break;
												}
											}
										};

										AlertDialog.Builder builder = new AlertDialog.Builder(
												context);
										builder.setTitle("Login Error").setMessage(message)
												.setPositiveButton("OK", OK)
												.show();

									}
								} catch (Exception e) {
								}
							      }
							    }, new Response.ErrorListener() {

							      @Override
							      public void onErrorResponse(com.android.volley.VolleyError error) {
								/** hide progress dialog **/
								progressDialog.hide();
							      }
							    }) {
					});
  }
}
