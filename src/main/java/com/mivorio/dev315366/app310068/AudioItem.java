package com.mivorio.dev315366.app310068;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a playlist: its address (a URL, or an asset name under the playlist's folder),
 * title, description, kind, and the artist, album and year when the source names them. The
 * address is also the entry's key in the offline cache.
 */
public class AudioItem implements Parcelable {
	private final String uri;
	private final String title;
	private final String description;
	private final TrackType type;
	private final String artist;
	private final String album;
	private final String year;

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(),
					TrackType.valueOf(in.readString()), in.readString(), in.readString(),
					in.readString());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	public AudioItem(String uri, String title, String description, TrackType type) {
		this(uri, title, description, type, null, null, null);
	}

	public AudioItem(String uri, String title, String description, TrackType type,
			String artist, String album, String year) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type != null ? type : TrackType.FILE;
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	/**
	 * An item with no address, for comparisons where no track is current.
	 */
	public static AudioItem empty() {
		return new AudioItem("", "", "", TrackType.FILE);
	}

	/**
	 * Null-safe equality: two nulls are the same item.
	 */
	public static boolean isSameItem(AudioItem a, AudioItem b) {
		return a == null ? b == null : a.equals(b);
	}

	public boolean isSameItem(AudioItem other) {
		return equals(other);
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public TrackType getType() {
		return type;
	}

	/**
	 * True when the address names a file in the app's assets rather than a URL.
	 */
	public boolean isAsset() {
		return uri != null && !uri.contains("://");
	}

	/**
	 * True when the address is a URL the offline cache can fetch.
	 */
	public boolean isDownloadable() {
		return uri != null && !isAsset();
	}

	/**
	 * True for live streams, whose address is shown and shared along with the title.
	 */
	public boolean showsUri() {
		return type.isLiveStream();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AudioItem)) {
			return false;
		}
		AudioItem other = (AudioItem) o;
		return same(uri, other.uri) && same(title, other.title)
				&& same(description, other.description) && type == other.type;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		int hash = HashCodes.hash(17, uri);
		hash = HashCodes.hash(hash, title);
		hash = HashCodes.hash(hash, description);
		return HashCodes.hash(hash, type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(type.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}
}
