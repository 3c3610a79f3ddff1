/*
 * Lists hotels for the current tour. On start it shows rows cached in HotelDatabase. On each
 * pull-to-refresh it posts the tour code to the hotel API, replaces the cached rows with the
 * response and redraws the list. Control runs from the refresh listener through RefreshTask, which
 * waits a second off the main thread, to reloadData and then fetchHotels. The Volley callbacks of
 * fetchHotels run on the main thread and call showList or loadFromDatabase. hotelItems is the
 * shared state: fetchHotels appends to it, reloadData clears it, and loadFromDatabase swaps in a
 * new list.
 */
package com.talleno.micevacation;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import app.vacation.db.ApiUrls;
import app.vacation.db.HotelAdapter;
import app.vacation.db.HotelDatabase;
import app.vacation.db.JsonParamsRequest;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Hotel extends Activity {

	// Activity context
	public Context context;

	// UI Components
	public PullToRefreshListView listView;
	public TextView emptyText, loadingText;
	public ProgressBar progressBar, loadMoreBar;

	// Hotel data store Database
	public HotelDatabase database;
	
	// Data Retrieve parameter
	public String pageIndex = "0", minPrice = "0.0", maxPrice = "0.0";

	// Hotel Adapter
	public HotelAdapter adapter;
	/**
	 * List backing the adapter. showList builds a fresh adapter over whatever list this field
	 * points to at that time.
	 */
	public ArrayList<HashMap<String, String>> hotelItems = new ArrayList<HashMap<String, String>>();

	// Handler and task for loading data
	public Handler handler = new Handler();
	/**
	 * Calls fetchHotels only when MainActivity reports a network, and does nothing otherwise.
	 */
	public Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			if (MainActivity.isNetworkAvailable(context)) {
				fetchHotels();
			}
		}
	};
	
	// Creating all UI components
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initializing class variables
		this.context = this;
		this.readExtras();

		// Enable the action bar with a home button
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Set ActionBar title and icon
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
		actionBar.setTitle(MainActivity.titlePrefix + "HOTEL");
		actionBar.show();

		setContentView(R.layout.activity_hotel);

		// Linking UI components with XML elements
		this.listView = (PullToRefreshListView) findViewById(R.id.list_hotel);
		// The list starts invisible. showList reveals it one second after setting its adapter.
		this.listView.setVisibility(View.INVISIBLE);
		
		this.progressBar = (ProgressBar) findViewById(R.id.progressBar_pro);
		this.emptyText = (TextView) findViewById(R.id.TextView_empty);
		
		this.loadMoreBar = (ProgressBar) findViewById(R.id.progressBar_loadmore);
		// The load-more bar and loading text start gone, and showList hides them again on every
		// redraw.
		this.loadMoreBar.setVisibility(View.GONE);
		this.loadingText = (TextView) findViewById(R.id.textView_loading);
		// The database must be open before the cached rows are loaded below, so that the screen
		// has content before any server fetch.
		this.loadingText.setVisibility(View.GONE);
		
		// Set list view refresh and last item listeners
		setupListeners();
		
		// Create Database for storing data
        initDatabase();
        
        // Calling loadFromDatabase() for displaying data from database till fetching next data
        this.loadFromDatabase();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items other than home get the default handling. Home goes back and is reported as
		// handled.
		if (item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		onBackPressed();
		return true;
	}

	/**
	 * Async task for loading data with AsyncTask
	 */
	public class RefreshTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Sleeps one second on a background thread, so the pull indicator stays visible before the
		 * reload. An interrupt only ends the wait early.
		 */
		@Override
		public Void doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ignored) {}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// onPostExecute runs on the main thread, which reloadData needs because it touches
			// views.
			reloadData();
			super.onPostExecute(result);
		}
	}
	
	/**
	 *  Reading intent extra data from previous activity
	 */
	public void readExtras() {
	    // The extras bundle is fetched and discarded. This screen takes no values from the intent.
	    getIntent().getExtras();
	}
	
	/**
	 *  Reload data by async task
	 */
	public void reloadData() {
		// Without a network nothing is cleared, so the current rows stay on screen.
		if(MainActivity.isNetworkAvailable(this.context)) {
			listView.setAdapter(null);
			this.hotelItems.clear();
			this.fetchHotels();
			// The pull indicator closes as soon as the request is queued, not when the response
			// arrives, because fetchHotels only adds the request to a Volley queue.
			this.listView.onRefreshComplete();
		}
	}
	
	/**
	 *  Initializing the database for offline storage of data
	 */
	public final void initDatabase() {
		this.database = new HotelDatabase(this);
		this.database.open();
	}
	
	/**
	 *  Parse json data received from server and storing that data into database and displaying that to user
	 */
	public void fetchHotels() {
		// A progress dialog is shown until either Volley callback hides it.
		final ProgressDialog dialog = new ProgressDialog(this.context);  
		dialog.setTitle("Please Wait");  
		dialog.setMessage("Loading Hotel..");  
		dialog.show();
		
		Map<String, String> params = new HashMap<String, String>();
		// The server selects hotels by the shared MainActivity.tourCode, sent under the "tourcode"
		// key.
		params.put("tourcode", MainActivity.tourCode);
       
		JsonParamsRequest jsonObjectRequest = new JsonParamsRequest(Request.Method.POST, ApiUrls.hotelUrl,
			params,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					dialog.hide();
					try {
						// A value of 1 means the response carries a "hotel" array and 0 means
						// there are no matches. Any other value leaves the screen unchanged.
						int success = response.getInt("success");
						if(success == 1) {
							// Cached rows are cleared before inserting, so the table ends up
							// holding exactly this response. If parsing fails midway, the table
							// keeps only the rows inserted so far.
							database.clearHotels();
							
							JSONArray hotelArray = response.getJSONArray("hotel");
							for(int i = 0; i < hotelArray.length(); i++) {
								HashMap<String, String> item = new HashMap<String, String>();
								
								// getString throws when a key is missing, which jumps to the catch
								// and ends the loop. A hotel without "image3", for example, stops
								// the import at that item and skips showList.
								JSONObject jsonobject = hotelArray.getJSONObject(i);
								item.put("id", jsonobject.getString("id"));
								item.put("title", jsonobject.getString("title"));
								item.put("desc", jsonobject.getString("desc"));
								item.put("image1", jsonobject.getString("image1"));
								item.put("image2", jsonobject.getString("image2"));
								item.put("image3", jsonobject.getString("image3"));
								item.put("sort", jsonobject.getString("sort"));
									
								// Appended to the existing list, so the fetched rows replace what
								// is on screen only when the list was cleared first, as reloadData
								// does.
								hotelItems.add(item);
									
								// Storing hotel into database
								database.insertHotel(jsonobject.getString("id"),
										jsonobject.getString("title"), jsonobject.getString("desc"),
										jsonobject.getString("image1"), jsonobject.getString("image2"),
										jsonobject.getString("image3"), jsonobject.getString("sort"));
							}

							// Runs once after all rows are added, building the adapter over the
							// filled list.
							showList();
						}
						else if(success == 0) {
							// With no hotels the spinner is hidden and a message takes the list's
							// place. The list and the cached table are left untouched.
							progressBar.setVisibility(View.INVISIBLE);
							emptyText.setText("Opps we're sorry \nThere's currently no promotions available for your search \n\n" +
									"We constantly add new promotions \nDo check back later");
							emptyText.setVisibility(View.VISIBLE);
						}
					}
					catch (Exception e) {}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// hide is called on both paths, so the dialog never stays over the screen
					// after a response.
					dialog.hide();
					// reloadData cleared the list, so the stored rows are shown again.
					loadFromDatabase();
				}
			}) {};
		
		// Call to library for requesting api
		Volley.newRequestQueue(context).add(jsonObjectRequest);
	}
	
	/**
	 * Loading data stored in database
	 */
	public void loadFromDatabase() {
		// get the hotel list from database
		this.hotelItems = this.database.getHotelList();
		// Replaces hotelItems with the database list instead of filling it, so the earlier list
		// object is dropped.
		showList();
	}
	
	/**
	 * Show data in list
	 */
	public void showList() {
		try {
			// Hides both the spinner and the empty message, even when the list has no rows.
			progressBar.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.INVISIBLE);
			adapter = new HotelAdapter(context, hotelItems);
			listView.setAdapter(adapter);
			// The adapter is new, so this call only triggers a redraw.
			adapter.notifyDataSetChanged();
			
			// Hiding load more bar and loading text
			loadMoreBar.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			
			// Show list after 1 second
			new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() { 
	                // The list becomes visible one second after the adapter is set, via a new
	                // main-thread Handler.
	                listView.setVisibility(View.VISIBLE);
	            } 
	        }, 1000);
		}
		catch (Exception ignored) {}
	}
	public void setupListeners() {
		// On Refresh Listener
		this.listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last-updated label shows the abbreviated date and time at which the pull
				// started.
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// Do work to refresh the list here.
				if(MainActivity.isNetworkAvailable(context)) {
					// RefreshTask keeps the pull indicator open for its one-second wait before
					// reloadData runs.
					new RefreshTask().execute();
				}
				else {
					Toast.makeText(context, "Internet connection is required!", Toast.LENGTH_SHORT).show();
					// Without a network the indicator is closed at once, so the list does not stay
					// in its refreshing state.
					refreshView.onRefreshComplete();
				}
			}
		});
		
		// On Last Item Listener
        this.listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});
		
        // enable context menu
        registerForContextMenu(this.listView.getRefreshableView());
	}
}
