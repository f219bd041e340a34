/*
 * Receives a track info lookup result for one item. It closes dialog 3, copies the result into the
 * activity's trackInfo fields, and then opens dialog 2 to show them.
 */
package com.mivorio.dev315366.app310068;

final class Radio47884TrackInfoListener implements TrackInfoListener {

    final Radio47884 radio;
    final AudioItem item;
    
    Radio47884TrackInfoListener(Radio47884 ptr, AudioItem audioitem) {
        radio = ptr;
        item = audioitem;
    }
    
    @Override
    public void onTrackInfo(TrackInfo trackinfo) {
        radio.removeDialog(3);
        // infoTask and pendingItem are both cleared before showDialog(2), which runs last, after
        // every field is set.
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with only the title and description filled.
        if (trackinfo != null) {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Emptied so that stream details from an earlier metadata result do not appear with this
        // item.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Resetting the offset to 0 makes the scroll runnable open the new info at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingItem = null;
        radio.showDialog(2);
    }

}
