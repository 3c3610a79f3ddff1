/*
 * Shows one exchange-rate record from a local InfoCurrencyDatabase and refreshes it from the
 * server when the currency image is long-pressed. onCreate opens the store, binds the text views
 * and calls displayRates, which loads the record into static fields on InfoCurrencyDatabase and
 * copies them to the screen. fetchCurrencies posts the tour code and, on success, replaces the
 * stored rows before redisplaying. The store must be open before either path runs.
 */
package com.talleno.micevacation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import app.vacation.db.ApiUrls;
import app.vacation.db.InfoCurrencyDatabase;
import app.vacation.db.JsonParamsRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled") public class CurrencyDetail extends Activity {
	
	public Context context;
	/**
	 * Opened once in initStore; both fetching and displaying go through this instance.
	 */
	public InfoCurrencyDatabase store;
	public ImageView currencyImage;
	public TextView dateText,countryText,leftValueText,rightValueText,leftText,rightText;
	
	//------------STORE
	public void initStore() {		
		store=new InfoCurrencyDatabase(this);
		store.open();				
	}
	
	public void setupLayout() {
		
	}
	
	public void fetchCurrencies(){
		
		// Shown while the request is in flight and hidden in both the success and the error
		// listener.
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("Please Wait");
		progressDialog.setMessage("Loading Currency..");
		progressDialog.show();
		
		Map<String, String> params = new HashMap<String, String>();	
		// The tour code picks which tour's rates come back; because the request is POST, it
		// travels as a form parameter through getParams.
		params.put("tourcode", MainActivity.tourCode);
		JsonParamsRequest jsObjRequest = new JsonParamsRequest(Request.Method.POST,ApiUrls.currencyUrl,
		 params,	
		 new Response.Listener<JSONObject>() {
			 				@Override
							public void onResponse(JSONObject response) {
								progressDialog.hide();
								// A missing key or a wrong type in any element throws and is
								// caught silently: rows inserted before that element stay stored,
								// and the display is not refreshed.
								try {
									int success = response.getInt("success");									
									if(success==1){
										// Stored rows are cleared only after the server reports
										// success, so an error response or a network failure
										// leaves the previous rates available.
										store.clearCurrency();
										JSONArray jsonarray = response.getJSONArray("currency");
										for (int i=0;i<jsonarray.length();i++) {
											JSONObject json_obj = jsonarray.getJSONObject(i);
											store.insertCurrency(json_obj.getString("id"), json_obj.getString("date"), json_obj.getString("place"), 
													json_obj.getString("fromcurr"), json_obj.getString("tocurr"), json_obj.getString("fromval"), 
													json_obj.getString("toval"));
										}
										
										// Re-reads the store so the screen shows the rows just
										// inserted.
										refreshDisplay(CurrencyDetail.this);	
									}else if(success==0){
										Toast.makeText(context, "Unable to retrieve current currency. Please try again",Toast.LENGTH_SHORT).show();
									}									
								}catch (Exception e) {
									
								}
							}
						}, new Response.ErrorListener() {	        
						@Override
						public void onErrorResponse(com.android.volley.VolleyError error) {
							progressDialog.hide();		        	
						}	
						}) {};	
						Volley.newRequestQueue(context).add(jsObjRequest);
						}
	
	public void displayRates() {
		
		// Fills the static InfoCurrencyDatabase fields that the lines below copy into the views.
		store.loadCurrency();
		
		// If a view is not bound yet, setText throws and the catch leaves the screen as it was;
		// onCreate calls this only after all views are found.
		try{
			
			dateText.setText(InfoCurrencyDatabase.date);
	        countryText.setText(InfoCurrencyDatabase.place);
	        leftText.setText(InfoCurrencyDatabase.fromCurrency);
	        rightText.setText(InfoCurrencyDatabase.toCurrency);
	        leftValueText.setText(InfoCurrencyDatabase.fromValue);
	        rightValueText.setText(InfoCurrencyDatabase.toValue);
			
		}catch(Exception e){
			
		}		
				
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		context = this;
		
		// requestFeature has to come before setContentView, or Android throws; the getActionBar
		// calls below depend on this feature.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);		
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);	        
	    getActionBar().setIcon(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent))); 
	    getActionBar().setTitle(MainActivity.titlePrefix + "CURRENCY");	    
	    getActionBar().show();
		setContentView(R.layout.activity_currency);
		
		
		initStore();
		setupLayout();
		
		currencyImage=(ImageView)findViewById(R.id.imageView_currency);
		// A long press fetches only when MainActivity reports a network. Returning false leaves
		// the event unconsumed.
		currencyImage.setOnLongClickListener (new View.OnLongClickListener() {

	        
			@Override
			public boolean onLongClick(View v) {

				if(MainActivity.isNetworkAvailable(context)){
	            	fetchCurrencies();
	            }
				return false;
			}
			
		});
		
		dateText=(TextView)findViewById(R.id.textView_date);
		countryText=(TextView)findViewById(R.id.textView_country);
		leftText=(TextView)findViewById(R.id.textView_left);
		rightText=(TextView)findViewById(R.id.textView_right);
		leftValueText=(TextView)findViewById(R.id.textView_valueleft);
		rightValueText=(TextView)findViewById(R.id.textView_valueright);
		
		displayRates();
		
		
	}
	
	/**
	 * Static entry point the anonymous response listener uses to reach displayRates on this
	 * activity.
	 */
	public static void refreshDisplay(CurrencyDetail activity) {
		activity.displayRates();		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	// app icon in action bar clicked; go back
	        	onBackPressed();
	            break;
	    }
	    // Returns true for every item, so no selection is passed on to the superclass.
	    return true;
	}	 
	 
}
