/*
 * Carries one FileInfo whose thumbnail should load, and whether it is a video; isVideo defaults to
 * false.
 */
package com.obrono.gallery.Entity;

public class LoadThumbEvent {

	public FileInfo fileInfo;
	public boolean isVideo = false;

	public LoadThumbEvent(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}

	public LoadThumbEvent(FileInfo fileInfo, boolean isVideo) {
		this.isVideo = isVideo;
		this.fileInfo = fileInfo;
	}
}
