/*
 * Feeds a ListView from a Playlist that it holds by reference. getCount and getItem read that
 * playlist on every call, and getView fills a reused or newly inflated row from getItem.
 * setPlaylist swaps the reference and calls notifyDataSetChanged so the list asks for everything
 * again.
 */
package com.mivorio.dev295341.app289377;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * List adapter of a station screen: one row per item of the playlist, inflated from the screen's
 * audio_list_row_radioNNNNN layout, with the title in android.R.id.text1 and the description in
 * android.R.id.text2. The current track's row is marked activated.
 */
public class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int rowLayoutResId;
    private Playlist playlist;

    public PlaylistAdapter(Context ctx, Playlist playlist, int rowLayoutResId) {
        this.inflater = LayoutInflater.from(ctx);
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
    }

    /** Shows another playlist and redraws the list. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null playlist counts as empty, so the list shows no rows instead of failing.
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the item, and points at
        // another item after setPlaylist.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still carries the previous item's text and activated flag, which is why
        // every field below is set again, even to null.
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutResId, parent, false);
        AudioItem item = getItem(position);
        TextView titleView = (TextView) row.findViewById(android.R.id.text1);
        TextView descriptionView = (TextView) row.findViewById(android.R.id.text2);
        // The null checks let a row layout leave out text1 or text2.
        if (titleView != null) {
            titleView.setText(item != null ? item.getTitle() : null);
        }
        if (descriptionView != null) {
            descriptionView.setText(item != null ? item.getDescription() : null);
        }
        row.setActivated(playlist != null && playlist.isCurrentIndex(position));
        return row;
    }
}
