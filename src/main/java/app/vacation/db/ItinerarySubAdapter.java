/*
 * Binds itinerary entries to rows with a time, a title and an image loaded from the map's "image"
 * value. getView reuses a recycled row's holder from its tag or inflates a new row, then fills the
 * text views from "time" and "detailtitle". A tap opens the itinerary detail screen and passes the
 * entry's id, its "detailtitle" as the "title" extra, its "title" as the "date" extra, and the
 * image value.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.talleno.micevacation.ItineraryDetail;
import com.talleno.micevacation.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("DefaultLocale")
public class ItinerarySubAdapter  extends BaseAdapter {
	public LayoutInflater inflater ;
	public ArrayList<HashMap<String,String>> items;
	public HashMap<String, String> selected = new HashMap<String,String>();
	public Context context;
	public ItinerarySubAdapter(Context context, ArrayList<HashMap<String,String>> items) {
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
	public ItinerarySubViewHolder holder = null;
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        if(convertView == null){
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	vi = inflater.inflate(R.layout.row_itinerary_sub, parent, false);
        	holder = new ItinerarySubViewHolder();
            holder.image = (ImageView) vi.findViewById(R.id.ImageView_img);
            holder.timeView = (TextView) vi.findViewById(R.id.textView_time);
            holder.titleView = (TextView) vi.findViewById(R.id.textView_title);
            vi.setTag(holder);
        }
        else{
        	holder=(ItinerarySubViewHolder)vi.getTag();
        }
        selected = items.get(position);
        holder.timeView.setText(selected.get("time"));
        holder.titleView.setText(selected.get("detailtitle"));
        // Loads the row image with a placeholder through the bundled image library.
        com.bumptech.glide.Glide.with(context)
        .load(selected.get("image"))
        .centerCrop()
        .placeholder(R.drawable.placeholder)
        .crossFade()
        .into(holder.image);
        // Each bind also starts a new image load into the holder's view, so a recycled row shows
        // the placeholder until the image for its current position arrives.
        vi.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Refetched through the captured position, since the selected field may by now
            	// belong to another row.
            	selected = items.get(position);
            	Intent intent = new Intent(context, ItineraryDetail.class);
            	intent.putExtra("id", selected.get("id"));
            	// The extra keys are remapped: the map's "detailtitle" travels as "title", and its
            	// "title" travels as "date".
            	intent.putExtra("title", selected.get("detailtitle"));
            	intent.putExtra("date", selected.get("title"));
            	intent.putExtra("image", selected.get("image"));
            	context.startActivity(intent);
            }
        });
        return vi;
	}

	public static class ItinerarySubViewHolder {
		public TextView timeView;
		public TextView titleView;
		public ImageView image;
	}
}
