/*
 * Describes one media file by path, title and type, with delstate starting false; toString shows
 * only the title.
 */
package com.rentalin.app.network.bean;

import java.io.Serializable;

public class MediasInfo implements Serializable{

	public String filepath;
	public String title;
	public int type;
	public boolean delstate=false;
	public MediasInfo(String filepath, String title, int type) {
		super();
		this.filepath = filepath;
		this.title = title;
		this.type = type;
	}
	@Override
	public String toString() {
		return "MediasInfo{" +
				", title='" + title + '\'' +
				'}';
	}
}
