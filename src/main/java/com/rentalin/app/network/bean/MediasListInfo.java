/*
 * Groups a list of MediasInfo under a time and a file name, through public fields with matching
 * getters and setters. toString prints the nested list through each MediasInfo's own toString, so
 * only titles appear.
 */
package com.rentalin.app.network.bean;

import java.util.List;

public class MediasListInfo {
	

	public String time;
	public String fileName;
	public List<MediasInfo> mediasInfo;
	
	public String getTime() {
		return time;
	}
	public String getFileName() {
		return fileName;
	}
	public List<MediasInfo> getMediasInfo() {
		return mediasInfo;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setMediasInfo(List<MediasInfo> mediasInfo) {
		this.mediasInfo = mediasInfo;
	}
	@Override
	public String toString() {
		return "MediasListInfo{" +
				"time='" + time + '\'' +
				", fileName='" + fileName + '\'' +
				", mediasInfo=" + mediasInfo +
				'}';
	}
}
