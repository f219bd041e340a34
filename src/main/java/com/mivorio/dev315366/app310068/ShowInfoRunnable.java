package com.mivorio.dev315366.app310068;

/**
 * Opens dialog 2 with only the item's title and description. Every other field is cleared so nothing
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
        radio.infoTask = null;
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

}
