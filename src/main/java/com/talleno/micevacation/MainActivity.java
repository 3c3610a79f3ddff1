/*
 * Runs the app's main menu: it wires buttons to the other screens, shows a countdown to the tour
 * date and downloads the tour's content into the local databases. onCreate sets context, opens the
 * database helpers in initTables, reads the tour code and date in loadTourPrefs, then calls
 * startCountdown and registerFcmToken, and this order matters because startCountdown reads
 * tourDate and syncStore. The download is a chain of Volley POSTs, each carrying the tour code.
 * Each successful response clears one local table, refills it and starts the next request, in the
 * order flight, itinerary, hotel, info, currency, promo, and the last one records the sync time.
 * The registration token is sent from a background task by registerDevice, which retries postForm
 * with growing pauses.
 */
package com.talleno.micevacation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.CursorWindow;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import app.vacation.db.FlightDatabase;
import app.vacation.db.InfoCurrencyDatabase;
import app.vacation.db.ItineraryDatabase;
import app.vacation.db.HotelDatabase;
import app.vacation.db.PromoDatabase;
import app.vacation.db.AppDatabase;
import app.vacation.db.ApiUrls;
import app.vacation.db.JsonParamsRequest;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity{

	/**
	 * Empty until getDeviceId runs; each call to getDeviceId overwrites it with the value it
	 * returns.
	 */
	public static String deviceId = "";
	/**
	 * True from onStart to onStop, so it is readable without an instance of this activity.
	 */
	public static boolean isVisible = false;
	/**
	 * Raised around each call that starts the next step of the sync chain.
	 */
	public static boolean isSyncing = false;
	public Context context;
	public Button welcomeButton;
	public Button flightButton;
	public Button itineraryButton;
	public Button hotelButton;
	public Button generalButton;
	public Button promoButton;
	public Button tutorialButton;
	public Button qrButton;
	public Button logoutButton;
	public Button timerButton;
	public CountDownTimer countDownTimer;
	/**
	 * Holds true for one second after the first back press; a second press inside that window
	 * closes the activity.
	 */
	public boolean exitPending = false;
	/**
	 * Read from the "tourcode" preference and posted with every sync request; empty if the
	 * preference was never written.
	 */
	public static String tourCode = "";
	/**
	 * Read from the "tourdate" preference; startCountdown parses it as yyyy-MM-dd.
	 */
	public static String tourDate = "";
	public SharedPreferences prefs;
	public static String titlePrefix = "   ";
	
	/**
	 * Holds the last-sync timestamps that startCountdown reads and updateLastSync writes; opened
	 * in initTables before either runs.
	 */
	public AppDatabase syncStore;
	public FlightDatabase flightTable;
	public ItineraryDatabase itineraryTable;
	public HotelDatabase hotelTable;
	public InfoCurrencyDatabase currencyInfoTable;
	public PromoDatabase promoTable;
	
	/**
	 * Prefers ANDROID_ID and falls back to the MAC address from the current Wi-Fi connection only
	 * when that is null or empty. An exception in the fallback is swallowed, so the null or empty
	 * value is returned as it was.
	 */
	public static String getDeviceId(Context context) {
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceId == null || deviceId.length() == 0) {
			try {
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				deviceId = wifi.getConnectionInfo().getMacAddress();
			} catch (Exception ex) {
			}
		}
		return deviceId;
	}		

	/**
	 * getActiveNetworkInfo returns null when there is no active network; the resulting
	 * NullPointerException is caught here, so the method returns false instead of crashing.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo networkInfo;
		try {
			networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			return networkInfo.isConnectedOrConnecting();  
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Needs context to be set already, which onCreate does first.
	 */
	public void loadTourPrefs(){				
		prefs = getSharedPreferences("userPrefs", MODE_PRIVATE);
		tourCode = prefs.getString("tourcode", "");
		tourDate = prefs.getString("tourdate", ""); 
		// Glide's clearDiskCache must not run on the main thread, so it runs on a separate thread
		// that nothing waits for.
		Thread thread = new Thread(new Runnable(){
        	@Override
            public void run() {
        		com.bumptech.glide.Glide.get(context).clearDiskCache();
            }
		});
		thread.start();				
	}	

	/**
	 * Sends params as a form body and succeeds only on HTTP 200. Keys and values are appended as
	 * given, so callers must pass values that are already form-safe. For example, {device_id=abc,
	 * gcm_regid=xyz} becomes "device_id=abc&gcm_regid=xyz", with pairs in the map's iteration
	 * order. A malformed URL becomes IllegalArgumentException, and any other status becomes
	 * IOException.
	 */
	public final void postForm(String urlString, Map<String, String> params) throws IOException, Exception {		
		URL url;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Invalid Url: " + urlString);
		}
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> param = iterator.next();
			bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
			// The separator is added only when another pair follows, so the body never ends in
			// '&'; an empty map gives an empty body.
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();
		// The byte array is built once so that its length can be declared before sending and the
		// same bytes can then be written.
		byte[] bytes = body.getBytes();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// The declared length must equal the bytes written exactly; the body is then streamed
			// without being buffered in memory.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// This call sends the request and waits for the reply. Any status other than 200,
			// including 201 or 204, is treated as a failure.
			int status = conn.getResponseCode();
			if (status != 200) {
				throw new IOException("Post failed with error code " + status);
			} 
		} finally {
			// The connection is released on success and on every exception path.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	/**
	 * Blocks the calling thread while it posts and sleeps, which is why it runs inside an
	 * AsyncTask. It makes up to five attempts. The pause starts at a random 2000 to 2999 ms and
	 * doubles after each IOException: a start of 2500 gives pauses of 2500, 5000, 10000 and 20000
	 * ms, so there are at most four pauses totalling 37500 ms. Any other exception is swallowed
	 * and the next attempt follows without a pause.
	 */
	public final void registerDevice(Context context, String deviceId, String regId) {
		long backoff = 2000 + new Random().nextInt(1000);
		int maxAttempts = 5;
		String serverUrl = ApiUrls.fcmCreateUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_id", deviceId);
		params.put("gcm_regid", regId);
		for (int i = 1; i <= maxAttempts; i++) {
			try {
				postForm(serverUrl, params);
				// The first attempt that gets a 200 ends the retries.
				break;
			} catch (IOException e) {
				if (i == maxAttempts) {
					break;
				}
				try {
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Restores the interrupt flag for the thread's owner and gives up without
					// further attempts.
					Thread.currentThread().interrupt();
					break;
				}
				backoff *= 2;
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Shows the number of days left and may start the sync chain. Both dates are cut to midnight,
	 * so countMillis is a whole number of days in most cases: a tour date three days ahead gives 3
	 * × 86,400,000 = 259,200,000 ms. The text uses the fixed start and end dates, so it stays "3
	 * DAYS" for the whole session. A zero or negative span makes CountDownTimer call onFinish at
	 * once.
	 */
	public void startCountdown(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
		boolean needUpdate = false;
		
		long now = System.currentTimeMillis();
        // Formatting the current time and parsing it back drops the time of day, which gives
        // today's local midnight.
        String todayStr = sdf.format(now); 
        
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
        // Both dates are parsed at local midnight. Across a summer-time change the span is an hour
        // off whole days, so formatDaysLeft counts calendar days instead.
        DateTime startDate = fmt.parseDateTime(todayStr);
        // tourDate must be in yyyy-MM-dd form; Joda's parseDateTime throws
        // IllegalArgumentException for any other form, including an empty string.
        DateTime endDate = fmt.parseDateTime(tourDate);
        long countMillis = endDate.getMillis() - startDate.getMillis();
        
		countDownTimer =
		        new CountDownTimer(countMillis, 1000) {
		            public void onTick(long millisUntilFinished) {
		            	timerButton.setText(formatDaysLeft(startDate, endDate)+" TO YOUR TRIP");
		            }
		 
		            public void onFinish() {
		            	timerButton.setText("Bon Voyage!");
		            }
		        }.start();
		String lastSyncTenant = syncStore.lookupLastUpdate("lastsynctenant", "");
		lastSyncTenant = syncStore.lookupValue("lastsynctenant", "");
		// Both timestamps are parsed below with the pattern yyyy-MM-dd HH:mm:ss, the same one
		// updateLastSync writes.
		String lastSyncGlobal = syncStore.getWelcomeUpdate();
		 
		SimpleDateFormat ldf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
		 
		Date ltenant = new Date();
		Date lglobal = new Date();
		try {						
			// If either string fails to parse, for example when nothing has been stored yet, the
			// ParseException skips straight to the catch and no sync runs.
			ltenant = ldf.parse(lastSyncTenant); 
			lglobal = ldf.parse(lastSyncGlobal); 
			if (lglobal.after(ltenant)) {
				// lglobal is after ltenant				
				needUpdate = true; 
			} else { 
				// lglobal is NOT after ltenant			
				needUpdate = true;  
			}
			
			if (needUpdate) {
				// When offline, the method returns before any request or sync flag is touched.
				if (!isNetworkAvailable(context)) { return; }
				isSyncing = true;
				// Only the flight request is queued here; each later step is started from the
				// previous step's success handler.
				syncFlight();
			}
			isSyncing = false;
		} catch (ParseException e) {
			e.printStackTrace();
		}				
	}
	/**
	 * Registering fcm token 
	 */
	public void registerFcmToken(){
		// getToken() hands back a Task: the token itself reaches the listener once Firebase has it.
		FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
		// An empty token is not sent.
		if (!token.isEmpty()){
			// The work runs off the main thread because registerDevice does network I/O and
			// sleeps, and network access on the main thread throws.
			new AsyncTask<Void, Void, String>(){																		
				@Override
				protected String doInBackground(Void... params) {
					registerDevice(context, getDeviceId(context), token);
			    	return "";
			 	}
				@Override
			    protected void onPostExecute(String result) {
				}			    				
			}.execute(null, null, null);		
		}
		});
	}	

	/** Update Last Sync date **/
	public void updateLastSync(){
		// The time is stored as yyyy-MM-dd HH:mm:ss, which is the format startCountdown parses,
		// together with the current tour code.
		long now = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
		String todayStr = sdf.format(new Date(now));	
		syncStore.updateAppData("lastsynctenant", todayStr, tourCode);
	}
	
	@Override
	public void onBackPressed() {
		  // DO DOUBLE PRESS TO EXIT
		  if (exitPending) {
		    super.finish();
		  }
		  else {
		    exitPending = true;
		    Toast.makeText(context, "Double press to exit Mice Vacations App", Toast.LENGTH_SHORT).show();
		    // The Handler is created on the main thread, so the reset runs on the same thread that
		    // reads exitPending.
		    Handler pendingHandler = new Handler();
		    pendingHandler.postDelayed(new Runnable() {
		      public void run() {
		        exitPending = false;
		      }
		    }, 1000);
		  }
		}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set first: the click listeners, loadTourPrefs and every sync method use this
		// field.
		context = this;		
		// A window feature must be requested before setContentView, so this call stays ahead of
		// the layout inflation below.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setTitle(titlePrefix + "MICE");
		getActionBar().show();
				
		// Manually Resize the cursor window size for max row on sqlite SimpleCursor Adapter 
		try {
		    // Reflection on a private platform field; if the field is absent or not accessible,
		    // the stack trace is printed and the default window size is kept.
		    Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
		    field.setAccessible(true);
		    field.set(null, 100 * 1024 * 1024); //the 100MB is the new size 
		} catch (Exception e) {
		    e.printStackTrace();
		}
		setContentView(R.layout.activity_main);
		
		// Each menu button below just opens its own screen with an explicit Intent; none of them
		// pass extras.
		welcomeButton = (Button) findViewById(R.id.Button_welcome);
		welcomeButton.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View view)
		  {
		    Intent intent = new Intent(context, Welcome.class);
		    startActivity(intent);
		  }

		});
		
		flightButton = (Button) findViewById(R.id.Button_flight);
		flightButton.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View view)
		  {
		    Intent intent = new Intent(context, Flight.class);
		    startActivity(intent);
		  }

		});
		
		itineraryButton = (Button) findViewById(R.id.Button_itinerary);
		itineraryButton.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View view)
		  {
		    Intent intent = new Intent(context, Itinerary.class);
		    startActivity(intent);
		  }

		});
		
		hotelButton = (Button) findViewById(R.id.Button_hotel);
		hotelButton.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View view)
		  {
		    Intent intent = new Intent(context, Hotel.class);
		    startActivity(intent);
		  }

		});
		
		generalButton = (Button) findViewById(R.id.Button_general);
		generalButton.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View view)
		  {
		    Intent intent = new Intent(context, Info.class);
		    startActivity(intent);
		  }

		});
		
		promoButton = (Button) findViewById(R.id.Button_promo);
		promoButton.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View view)
		  {
		    Intent intent = new Intent(context, Promo.class);
		    startActivity(intent);
		  }

		});
		
		tutorialButton = (Button) findViewById(R.id.Button_tutorial);
		tutorialButton.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View view)
		  {
		    Intent intent = new Intent(context, Tutorial.class);
		    startActivity(intent);
		  }

		});
		qrButton = (Button) findViewById(R.id.Button_qr); 
		qrButton.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View view)
		  {
		    Intent intent = new Intent(context, QR.class);
		    startActivity(intent);
		  }

		});
		
		logoutButton = (Button) findViewById(R.id.Button_logout);
		logoutButton.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View view)
		  {
			  	// OK closes this activity and opens Login; Cancel only dismisses the dialog.
			  	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
		    		      case DialogInterface.BUTTON_POSITIVE:
				        	dialog.dismiss();
				        	finish();
		    		    	Intent loginIntent = new Intent(context, Login.class);
				        	startActivity(loginIntent);
		    		        break;

		    		    case DialogInterface.BUTTON_NEGATIVE: 		    		    	
		    		        dialog.dismiss();
		    		        break;
						}
		    		}
			    };
		    		
		    	AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		    	alertbox.setTitle("LOGOUT").setMessage("Are you sure want to logout?").setPositiveButton("OK", dialogClickListener).setNegativeButton("Cancel", dialogClickListener).show();		    	
		  }

		});
		
		timerButton = (Button) findViewById(R.id.Button_timer);
		// The timer button only displays countdown text, so its click does nothing.
		timerButton.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View view)
		  		{} 
		});
		 		
		// The order is required: startCountdown reads syncStore, created by initTables, and
		// tourDate, loaded by loadTourPrefs.
		initTables();
		loadTourPrefs();
		// start countdown
		startCountdown();
		// Register FCM Token
		registerFcmToken();
	}

	@Override
	public void onDestroy() {
		super.onDestroy(); 
		// Stops the ticks from updating timerButton after the activity is gone.
		countDownTimer.cancel();
	}

	@Override
	public void onStart() {
		super.onStart();
		isVisible = true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		isVisible = false;
	}

	/**
	 * Queues the first request of the chain. Only a response with success equal to 1 replaces the
	 * flight rows and starts syncItinerary; any other value leaves the table as it was and ends
	 * the chain. A missing key or a wrong type throws after clearFlights, which leaves only the
	 * rows inserted so far and also ends the chain.
	 */
	public void syncFlight(){
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("Please Wait");
		progressDialog.setMessage("Loading Flight..");
		progressDialog.show();
		
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("tourcode", tourCode);
		
		JsonParamsRequest arrayReq = new JsonParamsRequest(Request.Method.POST, ApiUrls.flightUrl, postParams, 
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {					
					// The dialog is hidden on success and on error alike, so it never stays on
					// screen after the reply.
					progressDialog.hide();
					JSONObject jsonObj;					
					try {
						if (response.getInt("success") == 1){
							// clear sqlite
							flightTable.clearFlights();
							// Parsing JSON array response
							// converting json string to json array object
							JSONArray jsonArray = response.getJSONArray("flight"); 
							for(int i = 0; i < jsonArray.length(); i++) {    								
								// extract json object per array
								jsonObj = jsonArray.getJSONObject(i);
								// insert to sqlite								
								flightTable.insertFlight(jsonObj.getString("id"), jsonObj.getString("title"), jsonObj.getString("desc"), jsonObj.getString("image1"), jsonObj.getString("image2"), jsonObj.getString("image3"), jsonObj.getString("sort"));								
							} // end of for loop   																		    						
							isSyncing = true;
							syncItinerary();
							isSyncing = false;		    									
						} 
					} catch (Exception e) {
						// malformed responses are ignored
					}
				} // End on Response		 
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(com.android.volley.VolleyError error) {
					progressDialog.hide();
				}		
			}){
			};
			// Adding request to request queue						
			Volley.newRequestQueue(context).add(arrayReq);		
	}
	
	/**
	 * Stores the itinerary flattened, with one row per detail entry and the parent's id, title and
	 * desc repeated on each row. Two days with three and two details give five rows, and a day
	 * with an empty itinerarydetail array adds none. The fourth and ninth columns are always
	 * written as empty strings.
	 */
	public void syncItinerary(){
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("Please Wait");
		progressDialog.setMessage("Loading Itinerary..");
		progressDialog.show();
		 		
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("tourcode", tourCode);
		
		JsonParamsRequest arrayReq = new JsonParamsRequest(Request.Method.POST, ApiUrls.itineraryUrl, postParams, 
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {					
					progressDialog.hide();
					JSONObject jsonObj, jsonSubObj;					
					try {
						if (response.getInt("success") == 1){
							// clear sqlite
							itineraryTable.clearItinerary();
							// Parsing JSON array response
							// converting json string to json array object
							JSONArray jsonArray = response.getJSONArray("itinerary");
							JSONArray subArray;
							
							for(int i = 0; i < jsonArray.length(); i++) {    								
								// extract json object per array
								jsonObj = jsonArray.getJSONObject(i);
								subArray = jsonObj.getJSONArray("itinerarydetail");
								for(int j = 0; j < subArray.length(); j++) {
									jsonSubObj = subArray.getJSONObject(j);
									itineraryTable.insertItinerary(jsonObj.getString("id"), jsonObj.getString("title"), jsonObj.getString("desc"), "", jsonSubObj.getString("detailtitle"), jsonSubObj.getString("time"), jsonSubObj.getString("desc"), jsonSubObj.getString("image"), "");
								} 								
							} // end of for loop  								  									
							isSyncing = true;
							syncHotel();
							isSyncing = false;		    									
						} 
					} catch (Exception e) {
						// malformed responses are ignored
					}
				} // End on Response		 
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(com.android.volley.VolleyError error) {
					progressDialog.hide();
				}		
			}){
			};
			// Adding request to request queue						
			Volley.newRequestQueue(context).add(arrayReq);		
	}
	
	/**
	 * Same pattern as syncFlight for the hotel list; on success it moves on to syncInfo.
	 */
	public void syncHotel(){
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("Please Wait");
		progressDialog.setMessage("Loading Hotel..");
		progressDialog.show();
		
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("tourcode", tourCode);
		
		JsonParamsRequest arrayReq = new JsonParamsRequest(Request.Method.POST, ApiUrls.hotelUrl, postParams, 
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {					
					progressDialog.hide();
					JSONObject jsonObj;					
					try {
						if (response.getInt("success") == 1){
							// clear sqlite
							hotelTable.clearHotels();
							// Parsing JSON array response
							// converting json string to json array object
							JSONArray jsonArray = response.getJSONArray("hotel"); 
							for(int i = 0; i < jsonArray.length(); i++) {    								
								// extract json object per array
								jsonObj = jsonArray.getJSONObject(i);
								// insert to sqlite								
								hotelTable.insertHotel(jsonObj.getString("id"), jsonObj.getString("title"), jsonObj.getString("desc"), jsonObj.getString("image1"), jsonObj.getString("image2"), jsonObj.getString("image3"), jsonObj.getString("sort"));								
							} // end of for loop 
							isSyncing = true;
							syncInfo();
							isSyncing = false;		    									
						} 
					} catch (Exception e) {
						// malformed responses are ignored
					}
				} // End on Response		 
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(com.android.volley.VolleyError error) {
					progressDialog.hide();
				}		
			}){
			};
			// Adding request to request queue						
			Volley.newRequestQueue(context).add(arrayReq);		
	}
	
	/**
	 * Replaces only the info rows of the shared info and currency helper, then starts
	 * syncCurrency.
	 */
	public void syncInfo(){
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("Please Wait");
		progressDialog.setMessage("Loading Info..");
		progressDialog.show();
		
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("tourcode", tourCode);
		
		JsonParamsRequest arrayReq = new JsonParamsRequest(Request.Method.POST, ApiUrls.infoUrl, postParams, 
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {					
					progressDialog.hide();
					JSONObject jsonObj;					
					try {
						if (response.getInt("success") == 1){
							// clear sqlite
							currencyInfoTable.clearInfo();
							// Parsing JSON array response
							// converting json string to json array object
							JSONArray jsonArray = response.getJSONArray("info"); 
							for(int i = 0; i < jsonArray.length(); i++) {    								
								// extract json object per array
								jsonObj = jsonArray.getJSONObject(i);
								// insert to sqlite								
								currencyInfoTable.insertInfo(jsonObj.getString("id"), jsonObj.getString("title"), jsonObj.getString("desc"), jsonObj.getString("image1"), jsonObj.getString("image2"), jsonObj.getString("image3"), jsonObj.getString("sort"));								
							} // end of for loop 
							isSyncing = true;
							syncCurrency();
							isSyncing = false;		    									
						} 
					} catch (Exception e) {
						// malformed responses are ignored
					}
				} // End on Response		 
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(com.android.volley.VolleyError error) {
					progressDialog.hide();
				}		
			}){
			};
			// Adding request to request queue						
			Volley.newRequestQueue(context).add(arrayReq);		
	}
	
	/**
	 * Uses the same helper as syncInfo but clears and fills only the currency rows. Each row
	 * carries a date, a place, two currency codes and two values as strings.
	 */
	public void syncCurrency(){
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("Please Wait");
		progressDialog.setMessage("Loading Currency..");
		progressDialog.show();
		
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("tourcode", tourCode);
		
		JsonParamsRequest arrayReq = new JsonParamsRequest(Request.Method.POST, ApiUrls.currencyUrl, postParams, 
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {					
					progressDialog.hide();
					JSONObject jsonObj;					
					try {
						if (response.getInt("success") == 1){
							// clear sqlite
							currencyInfoTable.clearCurrency();
							// Parsing JSON array response
							// converting json string to json array object
							JSONArray jsonArray = response.getJSONArray("currency"); 
							for(int i = 0; i < jsonArray.length(); i++) {    								
								// extract json object per array
								jsonObj = jsonArray.getJSONObject(i);
								// insert to sqlite								
								currencyInfoTable.insertCurrency(jsonObj.getString("id"), jsonObj.getString("date"), jsonObj.getString("place"), jsonObj.getString("fromcurr"), jsonObj.getString("tocurr"), jsonObj.getString("fromval"), jsonObj.getString("toval"));								
							} // end of for loop							
							
							isSyncing = true;
							syncPromo();
							isSyncing = false;
						}
					} catch (Exception e) {
						// malformed responses are ignored
					}
				} // End on Response		 
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(com.android.volley.VolleyError error) {
					progressDialog.hide();
				}		
			}){
			};
			// Adding request to request queue						
			Volley.newRequestQueue(context).add(arrayReq);		
	}
	/** 
	 * Downloads the promos, then records the last sync time 
	 */
	public void syncPromo(){
		// Reads the "news" array from newsUrl into the promo table; unlike the earlier steps, rows
		// have no sort field.
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("Please Wait");
		progressDialog.setMessage("Loading Promo..");
		progressDialog.show();
		
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("tourcode", tourCode);
		
		JsonParamsRequest arrayReq = new JsonParamsRequest(Request.Method.POST, ApiUrls.newsUrl, postParams, 
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {					
					progressDialog.hide();
					JSONObject jsonObj;					
					try {
						if (response.getInt("success") == 1){ 							
							// clear sqlite
							promoTable.clearPromo();
							// Parsing JSON array response
							// converting json string to json array object
							JSONArray jsonArray = response.getJSONArray("news"); 
							for(int i = 0; i < jsonArray.length(); i++) {    								
								// extract json object per array
								jsonObj = jsonArray.getJSONObject(i);
								// insert to sqlite								
								promoTable.insertPromo(jsonObj.getString("id"), jsonObj.getString("title"), jsonObj.getString("desc"), jsonObj.getString("image1"), jsonObj.getString("image2"), jsonObj.getString("image3"));								
							} // end of for loop
							
							// record the last sync time
							updateLastSync();							
							
							// Shown only when every step in the chain has succeeded, because each
							// step starts the next one only on success.
							Toast.makeText(context, "Download completed", Toast.LENGTH_SHORT).show();
						} 
					} catch (Exception e) {
						// malformed responses are ignored
					}
				} // End on Response		 
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(com.android.volley.VolleyError error) {
					progressDialog.hide();
				}		
			}){
			};
			// Adding request to request queue						
			Volley.newRequestQueue(context).add(arrayReq);		
	}
	
	/**
	 * Opens each database helper once for the life of the activity; the sync methods and
	 * startCountdown rely on these fields being set.
	 */
	public final void initTables(){		
		syncStore = new AppDatabase(this);
		syncStore.open();		
		
		flightTable = new FlightDatabase(this);
		flightTable.open();
		
		itineraryTable = new ItineraryDatabase(this);
		itineraryTable.open();
		
		hotelTable = new HotelDatabase(this);
		hotelTable.open();
		
		currencyInfoTable = new InfoCurrencyDatabase(this);
		currencyInfoTable.open();
		
		promoTable = new PromoDatabase(this);
		promoTable.open();
	}
	
	/**
	 * Counts the calendar days between the two dates, so a summer-time change between them does not
	 * shorten it. Three days gives "3 DAYS". If the end is before the start,
	 * the count is negative. On an exception the result is the bare text "1".
	 */
	public String formatDaysLeft(DateTime startDate, DateTime endDate){
		String result = "1";
		try{
			// Joda counts whole days between the two dates, so an end equal to the start gives "0
			// DAYS".
			int daysLeft = Days.daysBetween(startDate, endDate).getDays(); 
			
			result = daysLeft + " DAYS";			
		} catch (Exception e){}
		return result;
	}

}
