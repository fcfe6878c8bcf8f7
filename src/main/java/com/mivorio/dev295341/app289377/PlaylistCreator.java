/*
 * Parcelable creator that rebuilds a Playlist from a Parcel, passing a byte 0 as the second
 * argument, and allocates Playlist arrays.
 */
package com.mivorio.dev295341.app289377;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new Playlist(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Playlist[size];
    }
}
