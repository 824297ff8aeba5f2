/*
 * Parcelable crash record with id, exception name, message, stack, package name and time.
 * writeToParcel writes the five strings and then the long, and the Parcel constructor must read
 * them back in that same order; FileCrachInfo appends a path after them. Records compare by time
 * alone.
 */
package com.dratania.ofa.clog.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 崩溃日志
 */
public class CrachInfo implements Parcelable, Comparable<CrachInfo> {
	/**
	 * Set to the log file's name by the file dispatcher.
	 */
	private String id;
	private String exceptionName;
	private String message;
	private String stack;
	private String packname;
	/**
	 * Milliseconds, stamped by the file-name generator; used for ordering and for time-window
	 * queries.
	 */
	private long time;

	public CrachInfo() {
	}
	
	/**
	 * Copy constructor; a null source leaves the strings null and time 0.
	 */
	public CrachInfo(CrachInfo another) {
		if (another != null) {
			this.id = another.getId();
			this.exceptionName = another.getExceptionName();
			this.message = another.getMessage();
			this.stack = another.getStack();
			this.packname = another.getPackname();
			this.time = another.getTime();
		}
	}
	
	/**
	 * A null parcel leaves every field at its default.
	 */
	public CrachInfo(Parcel in){
		if (in != null) {
			id = in.readString();
			exceptionName = in.readString();
			message = in.readString();
			stack = in.readString();
			packname = in.readString();
			time = in.readLong();
		}
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExceptionName() {
		return exceptionName;
	}

	public void setExceptionName(String exceptionName) {
		this.exceptionName = exceptionName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStack() {
		return stack;
	}

	public void setStack(String stack) {
		this.stack = stack;
	}

	public String getPackname() {
		return packname;
	}

	public void setPackname(String packname) {
		this.packname = packname;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(exceptionName);
		dest.writeString(message);
		dest.writeString(stack);
		dest.writeString(packname);
		dest.writeLong(time);
	}

	public static final Parcelable.Creator<CrachInfo> CREATOR = new Parcelable.Creator<CrachInfo>(){

		@Override
		public CrachInfo createFromParcel(Parcel source) {
			return new CrachInfo(source);
		}

		@Override
		public CrachInfo[] newArray(int size) {
			return new CrachInfo[size];
		}
	};
	
	@Override
	public String toString() {
		// The exception name is labelled classType, the same key the JSON transformer uses.
		return "CrachLogInfo [id=" + id + ", classType=" + exceptionName
				+ ", message=" + message + ", stack=" + stack + ", packname="
				+ packname + ", time=" + time + "]";
	}
	
	@Override
	public int compareTo(CrachInfo another) {
		// A null argument counts as smaller. Otherwise, times 100 and 200 give -1, and equal times
		// give 0 even when the other fields differ.
		return another == null ? 1 : time == another.getTime() ? 0 : time > another.getTime()? 1 : -1;
	}
	
}
