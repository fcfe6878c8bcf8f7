/*
 * Inflates the about layout and makes its about_link view clickable through an AboutLinkListener
 * built from this activity and the about_link_url string; openLink starts a view intent for any
 * URL string it is given.
 */
package com.mivorio.dev295341.app289377;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The About screen: the app name and a link to the app's store page, opened in a browser through
 * AboutLinkListener.
 */
public class About29893 extends SherlockActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView link = (TextView) findViewById(R.id.about_link);
		link.setOnClickListener(new AboutLinkListener(this, getString(R.string.about_link_url)));
	}

	/**
	 * Opens the address in whatever app views it, usually the browser.
	 */
	void openLink(String url)
	{
		// Uri.parse does not check the string, and startActivity throws ActivityNotFoundException
		// when no installed app handles the view intent.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
