/*
 * Shows a one-page tutorial pager with a button that opens the login screen. onCreate stores the
 * activity in context, inflates the layout, then calls setupViews, which builds the fragment list,
 * hands it to the ViewPager through SectionsPagerAdapter, hides the title strip and attaches the
 * click listener. The listener reads the context field, so setupViews has to run after onCreate
 * assigns it.
 */
package com.talleno.micevacation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentActivity;

import app.vacation.db.SectionsPagerAdapter;
import app.vacation.db.TutorialPage1Fragment;

import java.util.List;
import java.util.Vector;

@SuppressLint("ClickableViewAccessibility")
public class Tutorial_Main extends FragmentActivity
{
    public Context context;
    public ViewPager viewPager;
    public Button loginButton;
    public SectionsPagerAdapter pagerAdapter;
    public PagerTitleStrip titleStrip;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;

        super.setContentView(R.layout.activity_tutorial__main);
        setupViews();
    }

    public final void setupViews()
    {
        List<Fragment> fragments = new Vector<Fragment>();
        // The list holds exactly one page, created from its class name through
        // Fragment.instantiate.
        fragments.add(Fragment.instantiate(this, TutorialPage1Fragment.class.getName()));

        pagerAdapter = new SectionsPagerAdapter(super.getSupportFragmentManager(), fragments);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);

        titleStrip = (PagerTitleStrip) findViewById(R.id.pager_title_strip);
        // GONE removes the strip from layout entirely, so it takes no space above the pages.
        titleStrip.setVisibility(View.GONE);

        loginButton = (Button)findViewById(R.id.button_login);
        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // This activity is not finished here, so it stays on the back stack beneath the
                // login screen.
                Intent intent =  new Intent(context, Login.class);
                startActivity(intent);
            }
        });
    }
}
