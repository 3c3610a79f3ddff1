/*
 * Binds a list of string maps to single-title rows and opens a flight detail screen when a row is
 * tapped. getView inflates a new row and holder only when no view is offered for reuse; otherwise
 * it takes the holder back from the view's tag. It then writes the map's "title" into the row.
 * Each row's click listener sends that map's "id" and "title" to the detail screen as intent
 * extras.
 */
package app.vacation.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talleno.micevacation.FlightDetail;
import com.talleno.micevacation.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("DefaultLocale")
public class FlightAdapter  extends BaseAdapter {
	public LayoutInflater inflater ;
	public ArrayList<HashMap<String,String>> items;
	public HashMap<String, String> selected = new HashMap<String,String>();
	public Context context;
	public FlightAdapter(Context context, ArrayList<HashMap<String,String>> items) {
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
	 * Shared by every call and replaced on each getView, so it only refers to the holder of the
	 * row bound most recently.
	 */
	public FlightViewHolder holder = null;
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        if(convertView == null){
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	vi = inflater.inflate(R.layout.row_flight, parent, false);
        	holder = new FlightViewHolder();
            holder.title = (TextView) vi.findViewById(R.id.textView_flight);
            vi.setTag(holder);
        }
        else{
        	holder=(FlightViewHolder)vi.getTag();
        }
        selected = items.get(position);
        holder.title.setText(selected.get("title"));
        vi.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Reads the map again through the captured position, because by click time the
            	// selected field holds whichever row getView bound last, not this one.
            	selected = items.get(position);
            	Intent intent = new Intent(context, FlightDetail.class);
            	intent.putExtra("id", selected.get("id"));
            	intent.putExtra("title", selected.get("title"));
            	context.startActivity(intent);
            }
        });
        return vi;
	}

	public static class FlightViewHolder {
		public TextView title;
	}
}
