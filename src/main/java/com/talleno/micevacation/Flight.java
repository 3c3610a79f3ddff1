/*
 * Lists a tour's flights in a pull-to-refresh list, first from the local FlightDatabase and then
 * from the server on a pull. onCreate binds the views, registers listeners, opens the store and
 * shows the stored flights. A pull starts RefreshTask, which waits a second and calls
 * reloadFlights; that empties the list and calls fetchFlights. On success, fetchFlights replaces
 * the stored rows and fills the shared flights list; on a network error it shows the stored rows
 * instead. The flights list and the adapter are shared state that every showFlights call rebuilds.
 */
package com.talleno.micevacation;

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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import app.vacation.db.ApiUrls;
import app.vacation.db.FlightAdapter;
import app.vacation.db.FlightDatabase;
import app.vacation.db.JsonParamsRequest;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Flight extends Activity {
	
	public Context context;	
	public PullToRefreshListView listView;	
	public FlightAdapter adapter;
	/**
	 * Rows the adapter shows, each a map of id, title, desc and sort. fetchFlights appends to this
	 * list, while loadFlightsFromStore replaces it with a new list object.
	 */
	public ArrayList<HashMap<String, String>> flights = new ArrayList<HashMap<String, String>>();
	public ProgressBar loadMoreProgress,progressBar;
	public TextView loadingText,emptyText;
	//----- connection refresher------
	public Handler handler=new Handler();	
	/**
	 * Calls fetchFlights only when a network is present, so running it offline does nothing.
	 */
	public Runnable connectionRefresher = new Runnable() {
		@Override
		public void run() {
					
				if(MainActivity.isNetworkAvailable(context)){					
						fetchFlights();							
				}	
		}
	};
	//------------STORE
	public FlightDatabase store;
		
	public void initStore() {		
		store=new FlightDatabase(this);
		store.open();				
	}
	
	public void readExtras() {
		getIntent().getExtras();
	}
	
	/**
	 * Offline, nothing changes and the current list stays. Clearing matters because fetchFlights
	 * appends; without it every refresh would repeat the old rows. onRefreshComplete runs at once,
	 * before the asynchronous response, so the pull indicator closes while the progress dialog is
	 * still up.
	 */
	public void reloadFlights() {
			
		if(MainActivity.isNetworkAvailable(context)){
			// Detaches the old adapter before its backing list is cleared under it.
			listView.setAdapter(null);
			flights.clear();	
			fetchFlights();
			listView.onRefreshComplete();	
		}
	}
	
	public void fetchFlights(){
		
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("Please Wait");
		progressDialog.setMessage("Loading Flight..");
		progressDialog.show();
		
		Map<String, String> params = new HashMap<String, String>();	
		// Sent as a POST form parameter through getParams; it selects the tour whose flights are
		// returned.
		params.put("tourcode", MainActivity.tourCode);
		JsonParamsRequest jsObjRequest = new JsonParamsRequest(Request.Method.POST,ApiUrls.flightUrl,
		 params,	
		 new Response.Listener<JSONObject>() {
			 				@Override
							public void onResponse(JSONObject response) {
								progressDialog.hide();
								try {
									int success = response.getInt("success");									
									if(success==1){
										// Stored flights are replaced only when success is 1. The
										// image1 to image3 fields go into the store only, not into
										// the list rows.
										store.clearFlights();
										JSONArray jsonarray = response.getJSONArray("flight");
										for (int i=0;i<jsonarray.length();i++) {
											HashMap<String, String> map = new HashMap<String, String>();
											JSONObject json_obj = jsonarray.getJSONObject(i);
											map.put("id", json_obj.getString("id"));
											map.put("title", json_obj.getString("title"));
											map.put("desc", json_obj.getString("desc"));
											map.put("sort", json_obj.getString("sort"));	
											// Each row joins the list before its store insert. If
											// a later element lacks a key, the loop stops: earlier
											// rows stay in both places and showFlights is skipped.
											flights.add(map);
											store.insertFlight(json_obj.getString("id"), json_obj.getString("title"), json_obj.getString("desc"), json_obj.getString("image1"), json_obj.getString("image2"), json_obj.getString("image3"), json_obj.getString("sort"));						 
																				           													
										}
										
										showFlights();	
									}else if(success==0){
										// When success is 0, the spinner is hidden and the
										// empty-state text view is shown, while the list stays
										// invisible.
										progressBar.setVisibility(View.INVISIBLE);
										emptyText.setText("");
										emptyText.setVisibility(View.VISIBLE);	
									}									
								}catch (Exception e) {
									
								}
							}
						}, new Response.ErrorListener() {	        
						@Override
						public void onErrorResponse(com.android.volley.VolleyError error) {
							progressDialog.hide();	
							// reloadFlights cleared the list, so the stored rows are shown again.
							loadFlightsFromStore();
						}	
						}) {};	
						Volley.newRequestQueue(context).add(jsObjRequest);
	}
	
	public void loadFlightsFromStore(){
		// Assigns a new list object, so the current adapter keeps the old one until showFlights
		// builds a fresh adapter.
		flights=store.getFlightList();
		showFlights();
	}
	
	/**
	 * Creates a new FlightAdapter over the current flights list on every call, so it must run
	 * after flights is filled or reassigned. The list starts INVISIBLE in onCreate and appears one
	 * second after this call through a fresh Handler.
	 */
	public void showFlights(){
		try{
			progressBar.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.INVISIBLE);	
			adapter = new FlightAdapter(context, flights);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();	
			loadMoreProgress.setVisibility(View.GONE);
	        loadingText.setVisibility(View.GONE);
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.setVisibility(View.VISIBLE);
				}
			}, 1000);
		}catch (Exception e) {
		}	

	}
	
	public void setupListeners() {
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {	
        	@Override
        	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        			// Abbreviated date and time of this pull, shown as the last-updated label in
        			// the pull header.
        			String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        			// Do work to refresh the list here.
        			if(MainActivity.isNetworkAvailable(context)){
        				// RefreshTask waits in the background and then calls reloadFlights on the
        				// main thread, where touching views is allowed.
        				new RefreshTask().execute(); 
        			}else{
        				Toast.makeText(context, "Internet connection is required!", Toast.LENGTH_SHORT).show();
        				// Offline, the refresh state has to be closed here, because no reload will
        				// close it.
        				refreshView.onRefreshComplete();
        			}		
        	}
        });
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {	
        	@Override
        	public void onLastItemVisible() {
        		
        	}	
        });
		// The context menu is registered on the inner ListView, not on the pull-to-refresh
		// wrapper.
		registerForContextMenu(listView.getRefreshableView());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		readExtras();
				
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);		
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	    getActionBar().setTitle(MainActivity.titlePrefix + "FLIGHT");
	    getActionBar().setIcon(new ColorDrawable(androidx.core.content.ContextCompat.getColor(context, android.R.color.transparent)));
	    getActionBar().show();
		setContentView(R.layout.activity_flight);		
		
		listView=(PullToRefreshListView)findViewById(R.id.list_flight);
		listView.setVisibility(View.INVISIBLE);

		progressBar=(ProgressBar)findViewById(R.id.progressBar_pro);
		emptyText=(TextView)findViewById(R.id.TextView_empty);
		
		loadMoreProgress=(ProgressBar)findViewById(R.id.progressBar_loadmore);
		loadMoreProgress.setVisibility(View.GONE); 
		loadingText=(TextView)findViewById(R.id.textView_loading);
		loadingText.setVisibility(View.GONE);
				
		setupListeners();
		// The store must be open before loadFlightsFromStore reads it, and the views found above
		// must exist before showFlights touches them.
		initStore();
		loadFlightsFromStore();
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
		// Handle item selection
    	switch (item.getItemId()) {
	        case android.R.id.home:	 
	        	onBackPressed();
	            // Home is consumed here; any other item goes to the superclass.
	            return true;	         
	    }
	    return super.onOptionsItemSelected(item);
	}
		 
    /**
     * doInBackground sleeps for 1000 ms off the main thread, then onPostExecute runs reloadFlights
     * back on the main thread.
     */
    public class RefreshTask extends AsyncTask<Void, Void, Void> {
		@Override
            public Void doInBackground(Void... params) {
                    // Simulates a background job.
                    try {
                            Thread.sleep(1000);
                    } catch (InterruptedException e) {}
                    return null;
            }

            @Override
            public void onPostExecute(Void result) {	
                    reloadFlights();
                    super.onPostExecute(result);
            }
	}
    
}
