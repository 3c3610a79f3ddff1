package app.vacation.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talleno.micevacation.R;
import com.talleno.micevacation.TouchImageView;

import java.util.ArrayList;

/**
 * Pager adapter over Base64-encoded image strings, with one page per string in list order.
 */
public class SlidingImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter{
	
	public Context context;
    public ArrayList<String> images = new ArrayList<String>();
    public LayoutInflater inflater;
    public TouchImageView pageImage;

    /**
     * Keeps the given list itself, not a copy, so later changes to that list change the count getCount()
     * reports.
     */
    public SlidingImagePagerAdapter(Context context,ArrayList<String> images) {
        this.context = context;
        this.images=images;
       
    }

  

    // number of pages
    @Override
    public int getCount() {
        return images.size();
    }

    // whether the page view belongs to the given key object
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    // builds the page for the given position
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout, container, false);
        // pageImage always refers to the image view of the most recently built page, which need
        // not be the page on screen.
        pageImage = (TouchImageView) imageLayout
                .findViewById(R.id.image);
		// Any exception while decoding leaves the image unset, but the page is still added and
		// returned.
		try{
			String encodedImage  = images.get(position);
			byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
			
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString,0, decodedString.length);
            pageImage.setImageBitmap(bitmap);
		}catch(Exception e){
			
		}
        // Index 0 puts the new page first among the container's children. The returned view is the
        // key that isViewFromObject() compares against.
        container.addView(imageLayout, 0);

        return imageLayout;
    }

    // removes the page view
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

  

	// no state to save
	@Override
	public Parcelable saveState() {
		return null;
	}

	// nothing to restore
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}
}
