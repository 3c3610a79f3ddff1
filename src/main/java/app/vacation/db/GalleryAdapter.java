/*
 * Shows one image per string in an array, decoding each string from Base64 to bytes and then to a
 * bitmap. getView reuses the holder stored in a recycled view's tag or inflates a new row. Each
 * bind gives the row its own listener object holding that position. A tap hands that position to
 * the hosting gallery activity's openImage.
 */
package app.vacation.db;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talleno.micevacation.ProductGallery;
import com.talleno.micevacation.R;

@SuppressLint("InflateParams")
public class GalleryAdapter  extends BaseAdapter implements OnClickListener{
	/**
	 * Static, so all instances share the inflater set by whichever adapter was constructed last.
	 */
	public static LayoutInflater inflater=null;
	public Activity activity;
	public String [] urls;
	public GalleryAdapter (Activity activityin, String[] urlsin) {
		activity = activityin;
		urls = urlsin;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public int getCount() {
		return urls.length;
	}
	/**
	 * Returns the position itself rather than the string, so callers that need the data must index
	 * into urls.
	 */
	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
        GalleryViewHolder holder;
        if(convertView==null){
            vi = inflater.inflate(R.layout.row_gallery, null);
            holder=new GalleryViewHolder();
	        holder.image=(ImageView)vi.findViewById(R.id.image);
	        vi.setTag(holder);
        }
        else 
            holder=(GalleryViewHolder)vi.getTag();
	    ImageView productImageView = holder.image;
	    try {
	    	byte[] imageByteArray = Base64.decode(urls[position], Base64.DEFAULT);
			Bitmap product = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
			productImageView.setImageBitmap(product);
		} catch (Exception e) {

		}
	    // A new listener on every bind replaces the old one, so a recycled view reports the
	    // position it currently shows.
	    vi.setOnClickListener(new PositionClickListener(position));
        return vi;
	}
	public static class GalleryViewHolder{
        public ImageView image;
    }
	public class PositionClickListener implements OnClickListener{
		public int position;
		public PositionClickListener(int positionin){
			this.position=positionin;
		}
		/**
		 * The cast requires the activity given to the constructor to be the product gallery
		 * screen; any other activity fails here with a ClassCastException when tapped.
		 */
		@Override
		public void onClick(View v) {
			((ProductGallery)activity).openImage(position);
		}
	}
	public void onClick(View v) {}
}
