/*
 * Lists promotions for the current tour in a pull-to-refresh list backed by a local PromoDatabase
 * cache. At start the cached rows are read and shown at once. A pull, when online, runs
 * RefreshTask, which waits one second and then calls refreshList to clear the list and call
 * fetchNews. fetchNews POSTs MainActivity.tourCode to ApiUrls.newsUrl. On success 1 it rebuilds
 * the cache from the response and redraws through updateView; on a request error it redraws from
 * the cache. newsItems is the list that loadNews replaces, fetchNews appends to and updateView
 * shows.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import app.vacation.db.PromoDatabase;
import app.vacation.db.PromoAdapter;
import app.vacation.db.ApiUrls;
import app.vacation.db.JsonParamsRequest;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Promo extends Activity {

	public Context context;
	/**
	 * Rows the list shows; fetchNews builds each with keys id, title, desc, image1, image2 and
	 * image3.
	 */
	public ArrayList<HashMap<String, String>> newsItems = new ArrayList<HashMap<String, String>>();
	public PullToRefreshListView listView;
	public PromoAdapter adapter;
	public PromoDatabase database;
	public TextView emptyText;
	public ProgressBar progressBar, loadMoreProgress;
	public TextView loadingText;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		readExtras();

		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
		getActionBar().setTitle(MainActivity.titlePrefix + "MICE PROMO");
		getActionBar().show();

		setContentView(R.layout.activity_promo);

		listView = (PullToRefreshListView) findViewById(R.id.list_promo);
		// Kept hidden until updateView reveals it one second after binding.
		listView.setVisibility(View.INVISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_pro);
		emptyText = (TextView) findViewById(R.id.TextView_empty);
		
		loadMoreProgress = (ProgressBar) findViewById(R.id.progressBar_loadmore);
		loadMoreProgress.setVisibility(View.GONE);
		loadingText = (TextView) findViewById(R.id.textView_loading);
		loadingText.setVisibility(View.GONE);
		
		// initDatabase must open the database before loadNews reads the cached list.
		setupListeners();
		initDatabase();
		loadNews();
	
		
	}

	public void setupListeners(){
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The current date and time, abbreviated, become the pull header's last-updated
				// text.
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Refreshes only with a network connection.
				if (MainActivity.isNetworkAvailable(context))
					new RefreshTask().execute();
				else {
					Toast.makeText(context, "Internet connection is required!", Toast.LENGTH_SHORT).show();
					// No RefreshTask runs here, so the pull indicator must be closed directly.
					refreshView.onRefreshComplete();
				}
					
			}
		});
	
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}
		});
		
		// The context menu attaches to the inner ListView that the pull-to-refresh view wraps.
		registerForContextMenu(listView.getRefreshableView());
	}
	
	public final void initDatabase(){
		database = new PromoDatabase(context);
		database.open();
		
	}
	
	public Handler handler = new Handler();
	/**
	 * When run, it fetches fresh promos only if a network connection is available.
	 */
	public Runnable reloadRunnable = new Runnable() {

		@Override
		public void run() {
			if (MainActivity.isNetworkAvailable(context)){
				fetchNews();
			}
		}
	};

	
	public void readExtras() {
		getIntent().getExtras();
	}

	/**
	 * Runs on the UI thread from RefreshTask. The adapter is detached and newsItems emptied first,
	 * so rows that fetchNews appends do not pile onto old ones. fetchNews only queues the request,
	 * so the pull indicator closes before the response arrives.
	 */
	public void refreshList() {
		if (MainActivity.isNetworkAvailable(context)){
			listView.setAdapter(null);
			newsItems.clear();
			fetchNews();
			
			listView.onRefreshComplete();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Sleeps one second off the main thread; onPostExecute then runs refreshList back on the UI
	 * thread.
	 */
	public class RefreshTask extends AsyncTask<Void, Void, Void> {
		@Override
		public Void doInBackground(Void... params) {
			try {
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

	public void fetchNews(){
		// Both the response and error callbacks hide this dialog.
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle("Please Wait");
		dialog.setMessage("Loading Promo..");
		dialog.show();
		
		// POST the tour code and load the promo list from the response
		Map<String, String> params = new HashMap<String, String>();
		params.put("tourcode", MainActivity.tourCode);

		JsonParamsRequest jsObjRequest = new JsonParamsRequest(Request.Method.POST, ApiUrls.newsUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dialog.hide();
				
				try {
					// A missing success key or any other JSON error falls into the empty catch
					// below, so the view is left as it was at that point.
					int success = response.getInt("success");
					
					if (success == 1){		
						// The cache is emptied before the loop, so after success it is rebuilt
						// from this response alone, in array order.
						database.clearPromo();
						
						JSONArray newsArr = response.getJSONArray("news");
						for (int i = 0; i < newsArr.length(); i++) {
							HashMap<String, String> newsObj = new HashMap<String, String>();
							JSONObject jsObj = newsArr.getJSONObject(i);

							newsObj.put("id", jsObj.getString("id"));
							newsObj.put("title", jsObj.getString("title"));
							newsObj.put("desc", jsObj.getString("desc"));
							newsObj.put("image1", jsObj.getString("image1"));
							newsObj.put("image2", jsObj.getString("image2"));
							newsObj.put("image3", jsObj.getString("image3"));

							// The same values go to the in-memory row and to the cache, so
							// loadNews later shows what was last fetched.
							newsItems.add(newsObj);
							
							//Save to database
							database.insertPromo(
									jsObj.getString("id"), 
									jsObj.getString("title"),
									jsObj.getString("desc"),
									jsObj.getString("image1"),
									jsObj.getString("image2"),
									jsObj.getString("image3"));
							
						}
						
						updateView();
					}else if (success == 0){
						// success 0 hides the spinner and the empty message and leaves the list
						// unchanged; other values do nothing.
						progressBar.setVisibility(View.INVISIBLE);
						emptyText.setVisibility(View.INVISIBLE);
				
					}
					
					
				} catch (Exception e2) {
					
				}
				
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				// On a request error the cache stays unchanged and, as refreshList cleared the list,
				// is shown again.
				dialog.hide();
				loadNews();
			}
		}) {
		};

		// Add the request to the RequestQueue.
		Volley.newRequestQueue(context).add(jsObjRequest);
	}
	
	/**
	 * Replaces newsItems with the rows the cache returns, then redraws.
	 */
	public void loadNews(){
		newsItems = database.getPromoList();
		
		updateView();
	}

	/**
	 * Redraws from newsItems. It hides the main spinner and shows the empty message only for an
	 * empty list. It then binds a new PromoAdapter, hides the load-more views and shows the list
	 * one second later. Exceptions are swallowed.
	 */
	public void updateView(){
		try {
			progressBar.setVisibility(View.INVISIBLE);

			if (newsItems.size() > 0)
				emptyText.setVisibility(View.INVISIBLE);
			else{
				emptyText.setText("No news is currently available. \nPlease check again later.");
				emptyText.setVisibility(View.VISIBLE);
			}
			adapter = new PromoAdapter(Promo.this, newsItems);

			listView.setAdapter(adapter);

			adapter.notifyDataSetChanged();

			loadMoreProgress.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					listView.setVisibility(View.VISIBLE);
				}
			}, 1000);

		} catch (Exception e) {

		}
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
	

	/**
	 * Home acts as Back; other items get the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
