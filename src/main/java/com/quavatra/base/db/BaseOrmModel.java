package com.quavatra.base.db;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Columns every stored model shares: the local row id, the id of its cloud copy and whether the
 * row has been uploaded since its last change.
 */
public class BaseOrmModel implements Serializable {

    @DatabaseField(generatedId = true, columnName = "_id")
    public int _id;

    @DatabaseField(columnName = "objectId")
    public String objectId;

    @DatabaseField(columnName = "hasUpLoaded")
    public boolean hasUpLoaded;
}
