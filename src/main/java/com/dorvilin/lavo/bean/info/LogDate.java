/*
 * Adds a date string, a display flag and a tag to LogBean, built through either LogBean's
 * no-argument constructor or its int constructor.
 */
package com.dorvilin.lavo.bean.info;

public class LogDate extends LogBean {
	private String date;
	private boolean showDelete;//是日期还是删除按钮
	private String dateTag;//删除按钮的标志
	
	public LogDate() {
		super();
	}

	/**
	 * The parameters come as date, tag, flag, which is not field order, and the parent constructor
	 * receives 0.
	 */
	public LogDate(String date, String dateTag,boolean showDelete) {
		super(0);
		this.date = date;
		this.showDelete = showDelete;
		this.dateTag = dateTag;
	}
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}

	public boolean isShowDelete() {
		return showDelete;
	}

	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
	}

	public String getDateTag() {
		return dateTag;
	}

	public void setDateTag(String dateTag) {
		this.dateTag = dateTag;
	}

	@Override
	public String toString() {
		// Prints this class's own fields first, then the parent's toString after the closing
		// brace.
		return "LogDate{" +
				"date='" + date + '\'' +
				", showDelete=" + showDelete +
				", dateTag='" + dateTag + '\'' +
				"} "+super.toString();
	}
}
