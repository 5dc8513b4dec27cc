/*
 * Describes one device as a row of the xUtils table DeviceInfo. Each field maps to the column
 * named in its @Column annotation, with _id as the id column, and plain getters and setters read
 * and write the fields. Being Serializable, a whole entry can also be passed around as one object.
 */
package com.rentalin.app.network.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "DeviceInfo")
public class DeviceInfo implements Serializable {
	@Column(name = "id", isId = true)
	int _id;
	@Column(name = "path")
	String path;
	@Column(name = "name")
	String name;
	@Column(name = "password")
	String password;
	@Column(name = "note")
	String note;
	@Column(name = "type")
	int type;
	@Column(name = "audio")
	boolean audio;
	/**
	 * VideoClass builds its per-device save folder from this value, as Picture/ plus filePath
	 * below the app's package path.
	 */
	@Column(name = "filePath")
	String filePath;
	@Column(name = "mirror")
	boolean mirror;

	public boolean isMirror() {
		return mirror;
	}

	public void setMirror(boolean mirror) {
		this.mirror = mirror;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isAudio() {
		return audio;
	}

	public void setAudio(boolean audio) {
		this.audio = audio;
	}

	public int get_id() {
		return _id;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public String getNote() {
		return note;
	}

	public int getType() {
		return type;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Prints every column, password included; mirror is wrapped in quotes even though it is a
		// boolean.
		return "DeviceInfo{" +
				"_id=" + _id +
				", path='" + path + '\'' +
				", name='" + name + '\'' +
				", password='" + password + '\'' +
				", note='" + note + '\'' +
				", type=" + type +
				", audio=" + audio +
				", filePath='" + filePath + '\'' +
				", mirror='" + mirror + '\'' +
				'}';
	}
}
