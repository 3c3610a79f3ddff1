/*
 * Shows a pull-to-refresh list of general info entries for the current tour. On create, the list
 * is filled from the local InfoCurrencyDatabase through loadFromDatabase. When the device is
 * online, a pull waits one second in RefreshTask, then refreshList empties the list and loadInfo
 * posts the tour code to the info endpoint. A reply with success 1 replaces the stored rows and
 * adds them to items, success 0 shows an empty-state message, and a network error falls back to
 * the stored rows. showList builds a new adapter over items each time and makes the list visible
 * after a one-second delay.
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

import androidx.core.content.ContextCompat;

import app.vacation.db.ApiUrls;
import app.vacation.db.InfoAdapter;
import app.vacation.db.InfoCurrencyDatabase;
import app.vacation.db.JsonParamsRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Info extends Activity {
	
	/**
	 * Set to this activity in onCreate; the dialog, toasts, request queue and adapter are all
	 * built with it.
	 */
	public Context context;
	
	public PullToRefreshListView listView; 
	/**
	 * Rows for the adapter, each a map from column name to string. loadFromDatabase replaces this
	 * list object, while loadInfo adds to whatever list is current, so refreshList has to clear it
	 * before a reload.
	 */
	public ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	public InfoAdapter adapter;
	
	public InfoCurrencyDatabase database;
	public ProgressBar progressBar;
	public TextView emptyText;

	public ProgressBar loadMoreProgress;
	public TextView loadingText;
	
	public Handler handler = new Handler();
    /**
     * Calls loadInfo only when the network is available; it can be posted on handler.
     */
    public Runnable reloadIfOnline = new Runnable() {
        public void run() {
            if (MainActivity.isNetworkAvailable(context)) {
            	loadInfo();
            }
        }
    };

	/**
	 * Has to run after listView is found in onCreate, because it attaches the refresh listener and
	 * registers the inner ListView for a context menu.
	 */
	public void setupList() {
		// The last-updated label gets the current date and time in abbreviated form. Offline, a
		// toast is shown, the refresh ends and the list keeps its current content.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils
						.formatDateTime(context, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// RefreshTask sleeps off the main thread and then calls refreshList on it.
				if (MainActivity.isNetworkAvailable(context)) {
					new RefreshTask().execute();
				} else {
					Toast.makeText(context, "Internet connection is required!",
							Toast.LENGTH_SHORT).show();
					refreshView.onRefreshComplete();
				}
			}
		});

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {

			}
		});
		registerForContextMenu(listView.getRefreshableView());
	}
	
	/**
	 * Has to be called before loadFromDatabase or loadInfo, because both read or write the open
	 * database; onCreate calls it just before loadFromDatabase.
	 */
	public final void initDatabase() {
		database = new InfoCurrencyDatabase(this);
		database.open();
	}
	
	public void readExtras() {
		Bundle extras = getIntent().getExtras();
	}

	/**
	 * Does nothing when offline. loadInfo only queues the request, so the pull indicator ends
	 * before the reply arrives, and the progress dialog covers the wait.
	 */
	public void refreshList() {
		if (MainActivity.isNetworkAvailable(context)) {
			listView.setAdapter(null);
			items.clear();
			
			loadInfo();
			
			listView.onRefreshComplete();
		}
	}
	
	/**
	 * Shows a progress dialog and sends the tour code as the "tourcode" POST parameter. Volley
	 * delivers the JSON reply or the error to the listeners below on the main thread.
	 */
	public void loadInfo() {
		final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Please Wait");
        progressDialog.setMessage("Loading Info..");
        progressDialog.show();
        
		Map<String, String> params = new HashMap<String, String>(); 
    	params.put("tourcode", MainActivity.tourCode); 
            
        JsonParamsRequest jsonRequest = new JsonParamsRequest(Request.Method.POST, ApiUrls.infoUrl, params, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                progressDialog.hide();
                try {
                    // Each array element becomes one row with seven string fields in items and the
                    // same seven values in the database. For example, an "info" array of 3 objects
                    // adds 3 rows and makes 3 inserts.
                    if (response.getInt("success") == 1) {
                    	// Because the clear comes before the loop, stored rows are replaced rather
                    	// than merged. If an element fails to parse, the catch ends the loop, only
                    	// the rows inserted before it remain stored, and showList is not reached.
                    	database.clearInfo();
                    	
                    	JSONArray jsonArray = response.getJSONArray("info");
                        for (int i = 0; i < jsonArray.length(); i++) {
                        	HashMap<String, String> r = new HashMap<String, String>();
                        	JSONObject ob = jsonArray.getJSONObject(i);
                        	// getString throws when a key is absent, which sends control to the
                        	// catch below.
                        	r.put("id", ob.getString("id"));
                        	r.put("title", ob.getString("title"));
                        	r.put("desc", ob.getString("desc"));
                        	r.put("image1", ob.getString("image1"));
                        	r.put("image2", ob.getString("image2"));
                        	r.put("image3", ob.getString("image3"));
                        	r.put("sort", ob.getString("sort"));
                            items.add(r);
                            
                            database.insertInfo(
                            ob.getString("id"), 
                            ob.getString("title"),
                            ob.getString("desc"), 
                            ob.getString("image1"), 
                            ob.getString("image2"),
                            ob.getString("image3"),
                            ob.getString("sort"));
                        }
                        showList();
                    	
                    } else if (response.getInt("success") == 0) {
                    	progressBar.setVisibility(View.INVISIBLE);
    					emptyText.setText("Opps we're sorry \nThere's currently no promotions available for your search \n\nWe constantly add new promotions \nDo check back later");
    					emptyText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                // refreshList cleared the list, so the stored rows are shown again.
                loadFromDatabase();
            }
        }) {};
        // Each call creates a new request queue for its one request.
        Volley.newRequestQueue(context).add(jsonRequest);
	}
	
	/**
	 * Replaces items with the stored rows, then moves the first row titled CURRENCY to the end
	 * before showing the list.
	 */
	public void loadFromDatabase() {
		items = database.getInfoList();
		
		// Move the CURRENCY entry to the end, keeping only its id and title
		for (int i=0; i<items.size(); i++) {
			// The match is exact and case-sensitive, and each row needs a non-null title. For
			// example, titles [CURRENCY, VISA, WEATHER] become [VISA, WEATHER, CURRENCY], and the
			// moved row keeps only id and title. The break means a second CURRENCY row stays where
			// it is.
			if (items.get(i).get("title").equals("CURRENCY")) {
				HashMap<String, String> r = new HashMap<String, String>();
				String vId = items.get(i).get("id");
				String vTitle = items.get(i).get("title");
				
				r.put("id", vId);
				r.put("title", vTitle);
				
				// Removing before adding keeps the list size the same, and the loop stops right
				// after.
				items.remove(i);
				items.add(r);
				break;
			}
		}

		showList();
	}

	/**
	 * A new adapter over the current items is built on every call, so the list object swapped in
	 * by loadFromDatabase is picked up. Failures here are caught and ignored.
	 */
	public void showList() {
		try {
    		progressBar.setVisibility(View.INVISIBLE);
    		emptyText.setVisibility(View.INVISIBLE);
    		adapter = new InfoAdapter(context, items);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            loadMoreProgress.setVisibility(View.GONE);
        	loadingText.setVisibility(View.GONE);
            
			// The list was hidden in onCreate and appears one second after the adapter is set.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.setVisibility(View.VISIBLE);
				}
			}, 1000);
    	} catch (Exception e) {
    		
    	}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		readExtras();
		
		// Android requires window features to be requested before setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
		getActionBar().setTitle(MainActivity.titlePrefix + "GENERAL INFO");
		getActionBar().show();
		
		setContentView(R.layout.activity_info);
		
		listView = (PullToRefreshListView) findViewById(R.id.list_info);
		// Stays invisible until the delayed runnable in showList shows it.
		listView.setVisibility(View.INVISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_pro);
		emptyText = (TextView) findViewById(R.id.TextView_empty);
		
		loadMoreProgress = (ProgressBar) findViewById(R.id.progressBar_loadmore);
		loadMoreProgress.setVisibility(View.GONE);
		loadingText = (TextView) findViewById(R.id.textView_loading);
		loadingText.setVisibility(View.GONE);
		
		// The views are looked up first, because setupList and loadFromDatabase use them.
		setupList();
		initDatabase();
		loadFromDatabase();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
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
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up button acts like Back, and any other item goes to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * doInBackground runs off the main thread and onPostExecute runs on it, so refreshList can
	 * touch views.
	 */
	public class RefreshTask extends AsyncTask<Void, Void, Void> {
		@Override
		public Void doInBackground(Void... arg0) {
			try {
				// An interruption is ignored, and the task still goes on to refresh.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			refreshList();
			super.onPostExecute(result);
		}
	}
}
