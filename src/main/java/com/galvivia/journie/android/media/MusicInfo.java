/*
 * One music track: id, title, album, artist, duration and file path, fixed at construction; only
 * the title, album, artist and path have getters.
 */
package com.galvivia.journie.android.media;

public class MusicInfo {

	private int id;
	private String title;
	private String album;
	private String artist;
	private int duration;
	private String path;

	public MusicInfo(int id, String title, String album, String artist, int duration, String path) {
		super();
		this.id = id;
		this.title = title;
		this.album = album;
		this.artist = artist;
		this.duration = duration;
		this.path = path;
	}
	public String getTitle() {
		return title;
	}
	public String getAlbum() {
		return album;
	}
	public String getArtist() {
		return artist;
	}
	public String getPath() {
		return path;
	}
}
