/*
 * Binds promotion maps to rows that show a title and open a promotion detail screen on tap.
 * getView inflates a new row and holder only when no view is offered for reuse; otherwise it takes
 * the holder back from the view's tag. It then fills the title and description. Each row's click
 * listener sends the map's "id" and "title" to the detail screen as intent extras.
 */
package app.vacation.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talleno.micevacation.PromoDetail;
import com.talleno.micevacation.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("DefaultLocale")
public class PromoAdapter  extends BaseAdapter {
	public LayoutInflater inflater ;
	public ArrayList<HashMap<String,String>> items;
	public HashMap<String, String> selected = new HashMap<String,String>();
	public Context context;
	public PromoAdapter(Context context, ArrayList<HashMap<String,String>> items) {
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
	public PromoViewHolder holder = null;
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        if(convertView == null){
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	vi = inflater.inflate(R.layout.row_promo, parent, false);
        	holder = new PromoViewHolder();
            holder.title = (TextView) vi.findViewById(R.id.textView_promo);
            holder.description = (TextView) vi.findViewById(R.id.textView_pdesc);
            vi.setTag(holder);
        }
        else{
        	holder=(PromoViewHolder)vi.getTag();
        }
        selected = items.get(position);
        holder.title.setText(selected.get("title"));
        // The "desc" value is parsed as HTML into styled text. The next line then sets the view to
        // GONE on every bind, so only the title is visible.
        holder.description.setText(Html.fromHtml(selected.get("desc")));
        holder.description.setVisibility(View.GONE);
        vi.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Looks the map up again through the captured position, because the selected field
            	// holds whichever row was bound last when the click arrives.
            	selected = items.get(position);
            	Intent intent = new Intent(context, PromoDetail.class);
            	intent.putExtra("id", selected.get("id"));
            	intent.putExtra("title", selected.get("title"));
            	context.startActivity(intent);
            }
        });
        return vi;
	}
	public static class PromoViewHolder {
		public TextView description;
		public TextView title;
	}
}
