/*
 * ORMLite entity for one diary entry, stored in the DiaryModel table. It holds a timestamp,
 * appearance settings (skin, text size, text colour, font), weather, HTML content, address, a
 * soft-delete flag and an optional category. DiaryServer copies these fields to and from cloud
 * AVObjects of the same class name. It finds local rows by objectId or _id, which this class
 * inherits along with hasUpLoaded.
 */
package com.dramevik.diary.module.diary;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavatra.base.db.BaseOrmModel;

/**
 * 
 * 日志实体类
 * 
 */
@DatabaseTable(tableName = "DiaryModel")
public class DiaryModel extends BaseOrmModel{

	/**
	 * Epoch milliseconds. The constructor sets it to creation time, and a download overwrites it
	 * with the server value.
	 */
	@DatabaseField(columnName = "time")
	public long time;
	@DatabaseField(columnName = "skin")
	public int skin;
	@DatabaseField(columnName = "textSize")
	public int textSize=16;
	@DatabaseField(columnName = "textColor")
	public int textColor=0xff767676;
	@DatabaseField(columnName = "weather")
	public String weather="";

	@DatabaseField(columnName = "content")
	public String content;
	@DatabaseField(columnName = "address")
	public String address;
	
	@DatabaseField(columnName = "font")
	public int font;
	
	/**
	 * 0 marks a live entry. Deleting sets the server copy to 1, and downloads fetch only rows with
	 * 0.
	 */
	@DatabaseField(columnName= "delete")
	public int delete=0;
	/**
	 * Nullable link to a category row; foreignAutoRefresh loads the category together with the
	 * diary.
	 */
	@DatabaseField(columnName="category",foreign=true,canBeNull=true,foreignAutoRefresh=true)
	public DiaryCategoryModel category;

	/**
	 * Reassigns the same defaults as the field initializers, so a new model's time is the moment
	 * it was built.
	 */
	public DiaryModel() {
		super();
		this.time = System.currentTimeMillis();
		this.skin = 0;
		this.textSize = 16;
		this.weather = "";
		this.textColor = 0xff767676;
		this.font = 0;
		this.delete = 0;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getSkin() {
		return skin;
	}

	public void setSkin(int skin) {
		this.skin = skin;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getFont() {
		return font;
	}

	public void setFont(int font) {
		this.font = font;
	}

	public int getDelete() {
		return delete;
	}

	public void setDelete(int delete) {
		this.delete = delete;
	}

	public DiaryCategoryModel getCategory() {
		return category;
	}

	public void setCategory(DiaryCategoryModel category) {
		this.category = category;
	}


}
