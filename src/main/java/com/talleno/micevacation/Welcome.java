/*
 * Displays a welcome message as HTML, plus an optional image, both read from AppDatabase. onCreate
 * sets up the action bar, inflates the layout, opens the database through initLoader, configures
 * the WebView, then calls startLoader and showContent in that order. showContent reads the static
 * AppDatabase.welcomeMessage and welcomeImage fields, so it must follow loadWelcome. The more
 * button and the text view are hidden, and the button's listener only dismisses the soft keyboard.
 */
package com.talleno.micevacation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.vacation.db.AppDatabase;

@SuppressLint( "SetJavaScriptEnabled" )
public class Welcome extends Activity
{
    public Context context;
    public ScrollView scrollView;
    public TextView welcomeText;
    public ImageView imageView;
    public WebView webView;
    public Button moreButton;
    public AppDatabase loader;

    /**
     * loader stays null until this runs, so it must come before startLoader.
     */
    public final void initLoader() { loader = new AppDatabase( context ); loader.open(); }

    public final void startLoader() { loader.loadWelcome(); }

    public final void showContent()
    {
		try
        {
			// The message is treated as HTML: a fixed three-character sequence becomes a list-item
			// tag before the WebView gets it.
			String data = AppDatabase.welcomeMessage.replace( "\u00e2\u0080\u00a2", "<li>" );
            // Only on API 29 and above is &#39; swapped for &rsquo;.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) data = data.replaceAll( "&#39;", "&rsquo;" );
			// The string is rendered in place with a UTF-8 content type rather than fetched from a
			// URL.
			webView.loadData( data, "text/html; charset=utf-8", "UTF-8" );
			// An empty welcomeImage skips decoding and leaves the ImageView as the layout defines
			// it; otherwise the field is read as Base64 and decoded into a Bitmap. Any exception
			// in this block, including a null field, is swallowed by the catch below.
			if( !AppDatabase.welcomeImage.equals( "" ) )
			{
				byte[] imageAsBytes = Base64.decode( AppDatabase.welcomeImage, Base64.DEFAULT );
				Bitmap image = BitmapFactory.decodeByteArray( imageAsBytes, 0, imageAsBytes.length );
				imageView.setImageBitmap( image );
			}
			// Posting defers the scroll until after the pending layout pass, so the view returns
			// to the top once the new content has been measured.
			scrollView.post( new Runnable()
			{
				@Override
				public void run() { scrollView.smoothScrollTo( 0, 0 ); }
			} );
		}
		catch( Exception ex ) { }
    }

	@Override
    public void onCreate( Bundle savedInstanceState )
    {
		super.onCreate( savedInstanceState );
		context = this;
		// The window feature has to be requested before setContentView, which is why all action
		// bar setup comes ahead of inflating the layout.
		requestWindowFeature( Window.FEATURE_ACTION_BAR );
		getActionBar().setHomeButtonEnabled( true );
		getActionBar().setDisplayHomeAsUpEnabled( true );
		// A transparent drawable as icon leaves only the up arrow and title visible.
		getActionBar().setIcon( new ColorDrawable( ContextCompat.getColor( context, android.R.color.transparent ) ) );
		getActionBar().setTitle( MainActivity.titlePrefix + "WELCOME MESSAGE" );
		getActionBar().show();
		setContentView( R.layout.activity_welcome );
        initLoader();
        scrollView = (ScrollView)findViewById( R.id.sv );
		imageView = (ImageView)findViewById( R.id.imageView_welcome );
		welcomeText = (TextView)findViewById( R.id.textView_welcome );
		webView = (WebView)findViewById( R.id.WebView_welcome );
		webView.getSettings().setJavaScriptEnabled( true );
        webView.setWebChromeClient( new WebChromeClient() );
        webView.getSettings().setLoadWithOverviewMode( true );
        webView.getSettings().setBuiltInZoomControls( false );
        webView.getSettings().setDisplayZoomControls( false );
        webView.getSettings().setDefaultFontSize( 18 );
        webView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE );
        moreButton = (Button)findViewById( R.id.button_morephoto );
        moreButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // If no view has focus, getCurrentFocus returns null and the resulting exception
                // is ignored, so the tap simply does nothing.
                try { ( (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE ) ).
                    hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS ); } catch( Exception ex ) { }
            }
        });
		moreButton.setVisibility( View.GONE );
		welcomeText.setVisibility( View.GONE );
        startLoader();
        showContent();
    }

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// The up arrow behaves like the back button; every item returns true, marking the
		// selection handled.
		if( item.getItemId() == android.R.id.home ) onBackPressed();
		return true;
	}
}
