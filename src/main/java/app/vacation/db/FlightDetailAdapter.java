/*
 * Fills a flight schedule table from string maps, one row per entry, with striped colours. getView
 * takes a recycled row's holder from its tag or inflates a new row. It copies the map's "dest",
 * "flightno", "etd", "etda" and "duration" values into text views and rewrites the "date" value
 * from year-month-day into day and short month. Even and odd positions swap two grey shades
 * between the row background and its five column views, so neighbouring rows alternate.
 */
package app.vacation.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talleno.micevacation.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class FlightDetailAdapter  extends BaseAdapter {
	public LayoutInflater inflater ;
	public ArrayList<HashMap<String,String>> items;
	public HashMap<String, String> selected = new HashMap<String,String>();
	public Context context;
	public FlightDetailAdapter(Context context, ArrayList<HashMap<String,String>> items) {
		this.context = context;
		this.items = items;
	}
    public int getCount() {
		return items.size();
	}
	public Object getItem(int position) {
		return items.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Reassigned on every getView, so it holds only the holder of the row bound most recently.
	 */
	public FlightDetailViewHolder holder = null;
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        if(convertView == null){
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	vi = inflater.inflate(R.layout.row_flight_detail, parent, false);
        	holder = new FlightDetailViewHolder();
        	// The five column views are kept as plain views, since the only thing done to them is
        	// setting their background colour below.
        	holder.column1=vi.findViewById(R.id.v1);
        	holder.column2=vi.findViewById(R.id.v2);
        	holder.column3=vi.findViewById(R.id.v3);
        	holder.column4=vi.findViewById(R.id.v4);
        	holder.column5=vi.findViewById(R.id.v5);
        	holder.dateView = (TextView) vi.findViewById(R.id.TextView_date);
        	holder.destView = (TextView) vi.findViewById(R.id.TextView_location);
        	holder.flightView = (TextView) vi.findViewById(R.id.TextView_flight);
        	holder.etdView = (TextView) vi.findViewById(R.id.TextView_etd);
        	holder.etaView = (TextView) vi.findViewById(R.id.TextView_eta);
        	holder.durationView = (TextView) vi.findViewById(R.id.TextView_time);
            vi.setTag(holder);
        }
        else{
        	holder=(FlightDetailViewHolder)vi.getTag();
        }
        selected = items.get(position);
        // Every map needs a "date" key, because the value is dereferenced by the empty check
        // before anything else.
        String dates = selected.get("date");
        // An empty date skips formatting and blanks the date text, which a reused row still holds.
        if(!dates.equals("")){
        	// Locale.US keeps both the parse pattern and the month name written later independent
        	// of the device language.
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	    	Date dateDate = null;
	    	try {
	    		dateDate = sdf.parse(dates);
	    	} catch (ParseException e) {
	    		e.printStackTrace();
	    	}
	    	// Reuses the same formatter with a new pattern, so a year-month-day value comes out as
	    	// a two-digit day followed by the abbreviated month name.
	    	sdf.applyPattern("dd MMM");
	    	String formattedDate = sdf.format(dateDate);
	    	holder.dateView.setText(formattedDate);
        } else {
        	holder.dateView.setText("");
        }
        holder.destView.setText(selected.get("dest"));
        holder.flightView.setText(selected.get("flightno"));
        holder.etdView.setText(selected.get("etd"));
        holder.etaView.setText(selected.get("etda"));
        holder.durationView.setText(selected.get("duration"));
        // Position is never negative, so the remainder is 0 or 1 and one branch always runs. Both
        // branches set all six backgrounds, so a recycled row from the other parity is fully
        // recoloured. For example, position 2 gets the dark row with light columns, and position 3
        // gets the reverse.
        if(position%2==0){
        	vi.setBackgroundColor(Color.parseColor("#7E7E7E"));
        	holder.column1.setBackgroundColor(Color.parseColor("#D3D3D3"));
        	holder.column2.setBackgroundColor(Color.parseColor("#D3D3D3"));
        	holder.column3.setBackgroundColor(Color.parseColor("#D3D3D3"));
        	holder.column4.setBackgroundColor(Color.parseColor("#D3D3D3"));
        	holder.column5.setBackgroundColor(Color.parseColor("#D3D3D3"));
        }
        else if(position%2==1){
        	vi.setBackgroundColor(Color.parseColor("#D3D3D3"));
        	holder.column1.setBackgroundColor(Color.parseColor("#7E7E7E"));
        	holder.column2.setBackgroundColor(Color.parseColor("#7E7E7E"));
        	holder.column3.setBackgroundColor(Color.parseColor("#7E7E7E"));
        	holder.column4.setBackgroundColor(Color.parseColor("#7E7E7E"));
        	holder.column5.setBackgroundColor(Color.parseColor("#7E7E7E"));
        }
        vi.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	
            }
        });
        return vi;
	}

	public static class FlightDetailViewHolder {
		public View column1;
		public View column2;
		public View column3;
		public View column4;
		public View column5;
		public TextView dateView;
		public TextView destView;
		public TextView flightView;
		public TextView etdView;
		public TextView etaView;
		public TextView durationView;
	}
}
