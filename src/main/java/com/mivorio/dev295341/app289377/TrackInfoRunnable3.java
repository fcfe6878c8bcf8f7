package com.mivorio.dev295341.app289377;

final class TrackInfoRunnable3 implements Runnable {
    final Radio61989 radio;
    final AudioItem track;
    final ShoutcastInfo metadata;

    @Override
    public final void run()
    {
        // Dialog 3 goes before dialog 2 is shown, matching the other track info paths.
        radio.removeDialog(3);
        Radio61989.access$3000(radio, track, metadata);
        Radio61989.access$4400(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // access$3900 on the track URL only chooses the analytics label; the dialog opens either
        // way.
        if(Radio61989.access$3900(radio, track.getUrl()))
            Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
        else
            Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
    }

    TrackInfoRunnable3(Radio61989 radio61989, AudioItem audioitem, ShoutcastInfo shoutcastinfo)
    {
        radio = radio61989;
        track = audioitem;
        metadata = shoutcastinfo;
    }
}
