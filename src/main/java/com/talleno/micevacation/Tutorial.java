/*
 * Shows a three-page swipeable tutorial and a login button that fades in. onCreate requests the
 * action bar before the layout is set, as window features require. setupPages builds the three
 * fragments, hands them to a SectionsPagerAdapter over the support fragment manager and hides the
 * pager's title strip. It also wires the button to open Login.
 */
package com.talleno.micevacation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.vacation.db.TutorialPage4Fragment;
import app.vacation.db.TutorialPage5Fragment;
import app.vacation.db.TutorialPage6Fragment;
import app.vacation.db.SectionsPagerAdapter;

import java.util.List;
import java.util.Vector;

@SuppressLint("ClickableViewAccessibility")
public class Tutorial extends FragmentActivity {

	public Context context;
	public ViewPager viewPager;
	public SectionsPagerAdapter pagerAdapter;
	public PagerTitleStrip titleStrip;
	public Button loginButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
		getActionBar().setTitle(MainActivity.titlePrefix + "TUTORIAL");

		getActionBar().show();

		super.setContentView(R.layout.activity_tutorial__main);

		setupPages();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	public final void setupPages() {
		//Initialize pager
		List<Fragment> fragments = new Vector<Fragment>();

		fragments.add(Fragment.instantiate(context, TutorialPage4Fragment.class.getName()));
		fragments.add(Fragment.instantiate(context, TutorialPage5Fragment.class.getName()));
		fragments.add(Fragment.instantiate(context, TutorialPage6Fragment.class.getName()));

		// The support fragment manager is needed because these are androidx fragments inside a
		// FragmentActivity.
		pagerAdapter = new SectionsPagerAdapter(super.getSupportFragmentManager(), fragments);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(pagerAdapter);

		titleStrip = (PagerTitleStrip) findViewById(R.id.pager_title_strip);
		// With the title strip gone, no page titles are shown above the pager.
		titleStrip.setVisibility(View.GONE);

		loginButton = (Button) findViewById(R.id.button_login);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login opens on top; this activity is not finished, so Back returns to the
				// tutorial.
				Intent intent = new Intent(context, Login.class);
				startActivity(intent);
			}
		});
		// The button starts at alpha 0. Over 1000 ms the animation raises alpha to 1 and moves it
		// 170 px up from its layout position. It is made visible first, or the fade would not show.
		loginButton.setVisibility(View.VISIBLE);
		loginButton.setAlpha(0);
		loginButton.animate()
		.translationY(-170)
		.alpha(1f)
		.setDuration(1000)
		.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
	}
	
}
