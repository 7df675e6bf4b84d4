package com.dramevik.diary.module.diary;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavatra.base.db.BaseOrmModel;

/**
 * 
 * 日志分类实体类
 * 
 */
@DatabaseTable(tableName = "DiaryCategoryModel")
public class DiaryCategoryModel extends BaseOrmModel{

	@DatabaseField(columnName = "name")
	public String name;
	@DatabaseField(columnName = "color")
	public int color=0xffb2b2b2;
	/**
	 * Marks the current category; at most one row has it set.
	 */
	@DatabaseField(columnName = "select")
	public boolean select;
	/**
	 * Soft-delete flag, 1 once deleted on the server.
	 */
	@DatabaseField(columnName = "delete")
	public int delete=0;

}
