/*
 * Shows a pull-to-refresh list of itinerary entries, with the same flow as the info list: stored
 * rows from ItineraryDatabase on create, and a network reload posting the tour code when the user
 * pulls while online. Each entry in the reply has a nested "itinerarydetail" array. Each detail
 * becomes one database row that combines the parent's id, title and desc with the detail's own
 * title, time, desc and image. items gets one row per parent entry, and detailItems gets one map
 * per detail. A network error shows the stored rows again.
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
import app.vacation.db.ItineraryAdapter;
import app.vacation.db.ItineraryDatabase;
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

public class Itinerary extends Activity {

	public Context context;

	public PullToRefreshListView listView;
	public ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	/**
	 * Gets one map per detail element, holding the parent's id, title and desc. refreshList does
	 * not clear it, so it grows with each successful reply.
	 */
	public ArrayList<HashMap<String, String>> detailItems = new ArrayList<HashMap<String, String>>();
	public ItineraryAdapter adapter;

	public ItineraryDatabase database;
	public ProgressBar progressBar;
	public TextView emptyText;

	public ProgressBar loadMoreProgress;
	public TextView loadingText;

	public Handler handler = new Handler();
	/**
	 * Calls loadItinerary only when the network is available; it can be posted on handler.
	 */
	public Runnable reloadIfOnline = new Runnable() {
		public void run() {
			if (MainActivity.isNetworkAvailable(context)) {
				loadItinerary();
			}
		}
	};

	/**
	 * Has to run after listView is found, because it attaches the refresh listener and registers
	 * the inner ListView for a context menu.
	 */
	public void setupList() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils
						.formatDateTime(context, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Online, RefreshTask sleeps for a second and then calls refreshList on the main
				// thread.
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
	 * Has to be opened before loadFromDatabase or loadItinerary use it.
	 */
	public final void initDatabase() {
		database = new ItineraryDatabase(this);
		database.open();
	}

	public void readExtras() {
		Bundle extras = getIntent().getExtras();
	}

	/**
	 * Does nothing when offline. loadItinerary only queues the request, so the pull indicator ends
	 * before the reply arrives.
	 */
	public void refreshList() {
		if (MainActivity.isNetworkAvailable(context)) {
			listView.setAdapter(null);
			items.clear();

			loadItinerary();

			listView.onRefreshComplete();
		}
	}

	/**
	 * Shows a progress dialog, posts the tour code to the itinerary endpoint and handles the reply
	 * on the main thread.
	 */
	public void loadItinerary() {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("Please Wait");
		progressDialog.setMessage("Loading Itinerary..");
		progressDialog.show();

		Map<String, String> params = new HashMap<String, String>();
		params.put("tourcode", MainActivity.tourCode);

		JsonParamsRequest jsonRequest = new JsonParamsRequest(
				Request.Method.POST, ApiUrls.itineraryUrl, params,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						progressDialog.hide();
						try {
							// For example, a reply with 2 entries holding 3 and 2 details adds 2
							// rows to items, 5 maps to detailItems and 5 database rows.
							if (response.getInt("success") == 1) {
								// Because the clear comes before the loop, stored rows are
								// replaced. If parsing fails partway, the rows already inserted
								// remain and showList is skipped.
								database.clearItinerary();

								JSONArray jsonArray = response
										.getJSONArray("itinerary");
								for (int i = 0; i < jsonArray.length(); i++) {
									HashMap<String, String> r = new HashMap<String, String>();
									JSONObject ob = jsonArray.getJSONObject(i);
									r.put("id", ob.getString("id"));
									r.put("title", ob.getString("title"));
									r.put("desc", ob.getString("desc"));
									items.add(r);

									// getJSONArray throws when "itinerarydetail" is absent, which
									// ends the whole loop through the catch.
									JSONArray jsonArrayDetail = ob
											.getJSONArray("itinerarydetail");
									for (int x = 0; x < jsonArrayDetail.length(); x++) {
										HashMap<String, String> d = new HashMap<String, String>();
										JSONObject obDetail = jsonArrayDetail
												.getJSONObject(x);

										d.put("id", ob.getString("id"));
										d.put("title", ob.getString("title"));
										d.put("desc", ob.getString("desc"));
										detailItems.add(d);

										// The arguments are the parent id, title and desc, an
										// empty string, then the detail title, time, desc and
										// image, and a final empty string. An entry with an empty
										// detail array gets no database row.
										database.insertItinerary(ob
												.getString("id"), ob
												.getString("title"), ob
												.getString("desc"), "",
												obDetail.getString("detailtitle"),
												obDetail.getString("time"),
												obDetail.getString("desc"),
												obDetail.getString("image"), "");
									}
								}
								showList();
							} else if (response.getInt("success") == 0) {
								progressBar.setVisibility(View.INVISIBLE);
								emptyText
										.setText("");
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
		Volley.newRequestQueue(context).add(jsonRequest);
	}

	/**
	 * The stored list is shown as returned, with no reordering, unlike the info list.
	 */
	public void loadFromDatabase() {
		items = database.getItineraryList();
		
		showList();
	}

	/**
	 * Builds a new adapter over the current items each call and shows the list one second later.
	 * Failures here are caught and ignored.
	 */
	public void showList() {
		try {
			progressBar.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.INVISIBLE);
			adapter = new ItineraryAdapter(context, items);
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
		} catch (Exception e) {

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		readExtras();

		// Window features have to be requested before setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(
				new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
		getActionBar().setTitle(MainActivity.titlePrefix + "ITINERARY");
		getActionBar().show();

		setContentView(R.layout.activity_itinerary);

		listView = (PullToRefreshListView) findViewById(R.id.list_itinerary);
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
	 * Sleeps one second off the main thread, then runs refreshList on the main thread in
	 * onPostExecute.
	 */
	public class RefreshTask extends AsyncTask<Void, Void, Void> {
		@Override
		public Void doInBackground(Void... arg0) {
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
}
