package com.mivorio.dev315366.app310068;

/**
 * Opens dialog 2 with only the item's title and rating. Every other field is cleared so nothing
 * from an earlier item remains.
 */
final class ShowInfoRunnable implements Runnable {

    final Radio47884 radio;
    final AudioItem item;
    
    ShowInfoRunnable(Radio47884 ptr, AudioItem audioitem) {
        radio = ptr;
        item = audioitem;
    }
    
    @Override
    public void run() {
        radio.removeDialog(3);
        radio.disableViews();
        radio.cancelUiTimers();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoRating = item.getRating();
        radio.setRating();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

}
