/*
 * Inflates the sixth tutorial page unattached and returns it for the fragment manager to place.
 * onCreateView stores the started image in a public field so other code can reach it afterwards;
 * until then the field is null.
 */
package app.vacation.db;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.talleno.micevacation.R;

public class TutorialPage6Fragment extends Fragment  {

	public ImageView startedImage;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout
		ViewGroup v = (ViewGroup)inflater.inflate(R.layout.activity_tutorial_t6, null);
		 
		 startedImage=(ImageView)v.findViewById(R.id.imageView_started);
		  
		 return v;
	}
}
