/*
 * Launcher list activity that shows the station class names from STATIONS and starts the activity
 * whose class name matches the tapped row.
 */
package com.mivorio.dev295341.app289377;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The launcher: lists the stations and opens the chosen one. Each station's Up button leads here.
 */
public class StationList extends SherlockListActivity {

	/**
	 * Each entry is both the row label and the simple class name of an activity in this package,
	 * so renaming a screen class means changing its entry here.
	 */
	static final String[] STATIONS = {
		"Radio156386",
		"Radio156387",
		"Radio156391",
		"Radio156392",
		"Radio156393",
		"Radio156394",
		"Radio41994",
		"Radio42000",
		"Radio42004",
		"Radio61979",
		"Radio61981",
		"Radio61982",
		"Radio61983",
		"Radio61984",
		"Radio61985",
		"Radio61986",
		"Radio61987",
		"Radio61988",
		"Radio61989",
		"Radio61990",
		"Radio61991",
		"Radio61992",
		"Radio61994",
		"Radio61995",
		"Radio61996",
		"Radio61997",
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, STATIONS));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row position indexes STATIONS directly because the adapter wraps that same array;
		// row 0 starts getPackageName() + ".Radio156386".
		startActivity(new Intent().setClassName(this, getPackageName() + "." + STATIONS[position]));
	}
}
