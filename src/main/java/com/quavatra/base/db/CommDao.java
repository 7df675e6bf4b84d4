/*
 * Opens one ORMLite helper over a single database file and hands out a DAO per model class. Every
 * method goes through getDao, which creates a class's table the first time that class is used in
 * the process. The query and delete builders come back unfinished for callers to complete.
 * Insert-or-update finds an existing row by matching column values.
 */
package com.quavatra.base.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quavatra.base.BaseApplication;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All models live in one SQLite database; a model's table is created the first time it is used.
 * Query failures are printed and give null (lists) or 0 (counts).
 */
public class CommDao {

    private static final String DATABASE_NAME = "quavatra.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Built on the first getDao call and kept for the life of the process. Its onCreate and
     * onUpgrade are empty because getDao creates the tables.
     */
    private static OrmLiteSqliteOpenHelper helper;
    /**
     * Classes whose table has been ensured in this process, so createTableIfNotExists runs once
     * per class. It is only touched inside the synchronized getDao.
     */
    private static final Set<Class<?>> createdTables = new HashSet<>();

    /**
     * Synchronized so two threads can't both build the helper or both add a class. An SQLException
     * here is rethrown unchecked rather than printed, so even queryAll and queryCount throw if
     * table creation fails.
     */
    private static synchronized <T, ID> Dao<T, ID> getDao(Class<?> clazz) {
        try {
            if (helper == null) {
                helper = new OrmLiteSqliteOpenHelper(BaseApplication.applicationContext, DATABASE_NAME, null, DATABASE_VERSION) {
                    @Override
                    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
                    }
                };
            }
            ConnectionSource source = helper.getConnectionSource();
            if (!createdTables.contains(clazz)) {
                TableUtils.createTableIfNotExists(source, clazz);
                createdTables.add(clazz);
            }
            return DaoManager.createDao(source, (Class<T>) clazz);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The caller adds its own where clauses to the returned builder and runs the query.
     */
    public static <T, ID> QueryBuilder<T, ID> queryWhere(Class<? extends T> clazz) {
        return CommDao.<T, ID>getDao(clazz).queryBuilder();
    }

    public static <T, ID> DeleteBuilder<T, ID> deleteBuilder(Class<? extends T> clazz) {
        return CommDao.<T, ID>getDao(clazz).deleteBuilder();
    }

    public static <T> List<T> queryAll(Class<T> clazz) {
        try {
            return CommDao.<T, Object>getDao(clazz).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A failure also returns 0, the same as an empty table.
     */
    public static long queryCount(Class<?> clazz) {
        try {
            return getDao(clazz).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static void createModel(BaseOrmModel model) {
        try {
            CommDao.<BaseOrmModel, Object>getDao(model.getClass()).create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the row whose columns equal every entry of conditions, else inserts the model.
     */
    public static void createOrUpdateModel(BaseOrmModel model, Map<String, Object> conditions) {
        createOrUpdateByKeys(model, conditions);
    }

    /**
     * Updates the row whose columns equal every entry of keys (taking over its _id), else inserts
     * the model.
     */
    public static void createOrUpdateByKeys(BaseOrmModel model, Map<String, Object> keys) {
        try {
            Dao<BaseOrmModel, Object> dao = getDao(model.getClass());
            Where<BaseOrmModel, Object> where = dao.queryBuilder().where();
            int count = 0;
            for (Map.Entry<String, Object> entry : keys.entrySet()) {
                where.eq(entry.getKey(), new SelectArg(entry.getValue()));
                count++;
            }
            // where.and(count) joins the last count clauses with AND. For example, keys {objectId,
            // delete} add two eq clauses, then and(2); a single clause needs no join.
            if (count > 1) {
                where.and(count);
            }
            // An empty key map skips the lookup and always inserts. When several rows match, only
            // the first is updated.
            BaseOrmModel old = count > 0 ? where.queryForFirst() : null;
            if (old != null) {
                // Taking over the found row's _id makes update write to that row, since ORMLite
                // updates by id.
                model._id = old._id;
                dao.update(model);
            } else {
                dao.create(model);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * ORMLite deletes by id, so only the row with this model's _id is removed.
     */
    public static void deleteModel(BaseOrmModel model) {
        try {
            CommDao.<BaseOrmModel, Object>getDao(model.getClass()).delete(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
