/*
 * Runs reflection-mapped entities against SQLite. getInstance hands out one executor per database
 * name, executeQuery turns a Sql builder into entity objects, and the two write methods save
 * entities as an UPDATE-then-INSERT upsert keyed on the id column. Every data method first goes
 * through table(), which gets the Table description from TableFactory and runs its CREATE TABLE IF
 * NOT EXISTS the first time this executor meets that entity class. The public data methods are
 * synchronized on the executor, so calls on one instance never interleave their use of
 * createdTables or their statements.
 */
package com.gallalio.zuoke.wencheka.tools.db.library;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.gallalio.zuoke.wencheka.tools.db.library.database.DBHelper;
import com.gallalio.zuoke.wencheka.tools.db.library.sql.Sql;
import com.gallalio.zuoke.wencheka.tools.db.library.table.Column;
import com.gallalio.zuoke.wencheka.tools.db.library.table.Table;
import com.gallalio.zuoke.wencheka.tools.db.library.table.TableFactory;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs statements on one database file. One instance per database name (and application); each
 * entity's table is created on its first use.
 */
public class DBExecutor {

    /**
     * Executors keyed by database name; reads and writes happen only inside the static
     * synchronized getInstance.
     */
    private static final Map<String, DBExecutor> instances = new HashMap<String, DBExecutor>();

    private final Context context;
    private final DBHelper dbHelper;
    /**
     * Entity classes whose CREATE TABLE this executor has already run; a replacement executor
     * starts empty and simply re-issues the IF NOT EXISTS statement.
     */
    private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

    private DBExecutor(Context context, DBHelper dbHelper) {
        this.context = context;
        this.dbHelper = dbHelper;
    }

    /**
     * The application context is kept so the executor does not hold on to an activity. An existing
     * executor is reused only while its application context is the same object, and dbVersion is
     * read only when a new executor is built, so a later call with another version still gets the
     * old instance.
     */
    public static synchronized DBExecutor getInstance(Context context, String dbName, int dbVersion) {
        Context app = context.getApplicationContext();
        DBExecutor executor = instances.get(dbName);
        if (executor == null || executor.context != app) {
            executor = new DBExecutor(app, new Helper(app, dbName, dbVersion));
            instances.put(dbName, executor);
        }
        return executor;
    }

    private static class Helper extends SQLiteOpenHelper implements DBHelper {
        private final Context context;

        Helper(Context context, String name, int version) {
            super(context, name, null, version);
            this.context = context;
        }

        /**
         * Tables are created lazily by table() instead of here, and onUpgrade does nothing, so a
         * version change leaves existing tables and rows as they are.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public String getDatabasePath() {
            return context.getDatabasePath(getDatabaseName()).getPath();
        }

        /**
         * SQLiteOpenHelper opens the writable database on first use and returns the same open
         * database on later calls.
         */
        @Override
        public SQLiteDatabase getDatabase() {
            return getWritableDatabase();
        }
    }

    /**
     * Also called inside updateAllOrInsertById's transaction, so a first-time CREATE TABLE runs
     * within that transaction.
     */
    private Table table(Class<?> entityType) {
        Table table = TableFactory.getTable(entityType);
        if (!createdTables.contains(entityType)) {
            dbHelper.getDatabase().execSQL(table.getCreateSql());
            createdTables.add(entityType);
        }
        return table;
    }

    /**
     * Rows of the query's entity class; NULL cells leave the field at its default.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> executeQuery(Sql sql) {
        Table table = table(sql.getEntityType());
        List<Object> values = sql.getBindValues();
        // rawQuery takes only string arguments, so each bind value goes through String.valueOf,
        // e.g. the Integer 3 is bound as "3".
        String[] args = new String[values.size()];
        for (int i = 0; i < args.length; i++)
            args[i] = String.valueOf(values.get(i));
        List<T> list = new ArrayList<T>();
        Cursor cursor = dbHelper.getDatabase().rawQuery(sql.getSqlText(), args);
        try {
            while (cursor.moveToNext()) {
                Object entity = newEntity(table.getEntityType());
                for (Column column : table.getColumnMap().values()) {
                    // Columns are looked up by name in the result, so fields whose columns a
                    // narrowed select() left out keep the value newEntity's constructor call gave
                    // them.
                    int index = cursor.getColumnIndex(column.getColumnName());
                    if (index >= 0 && !cursor.isNull(index))
                        column.setValue(entity, cursor, index);
                }
                // Unchecked: the caller's T must be the entity class the Sql was built for.
                list.add((T) entity);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Updates every column of the row with the entity's id, or inserts the entity with that id.
     */
    public synchronized void updateOrInsertById(Object entity) {
        // Shares save() with the list version; the table is created first if this executor has not
        // used the class yet.
        save(dbHelper.getDatabase(), table(entity.getClass()), entity);
    }

    public synchronized void updateAllOrInsertById(List<?> entities) {
        SQLiteDatabase db = dbHelper.getDatabase();
        // All saves commit together; an exception from any save skips setTransactionSuccessful, so
        // endTransaction rolls every one of them back.
        db.beginTransaction();
        try {
            for (Object entity : entities)
                save(db, table(entity.getClass()), entity);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds both statements from one column list with the id column removed, so their
     * placeholders line up. For a table t with id column id and columns a, b this gives "UPDATE t
     * SET a = ?, b = ? WHERE id = ?" and "INSERT INTO t (id, a, b) VALUES (?, ?, ?)".
     */
    private static void save(SQLiteDatabase db, Table table, Object entity) {
        Column id = table.getId();
        List<Column> columns = new ArrayList<Column>(table.getColumnMap().values());
        columns.remove(id);

        StringBuilder update = new StringBuilder("UPDATE ").append(table.getTableName()).append(" SET ");
        StringBuilder insert = new StringBuilder("INSERT INTO ").append(table.getTableName())
                .append(" (").append(id.getColumnName());
        StringBuilder marks = new StringBuilder("?");
        for (int i = 0; i < columns.size(); i++) {
            String name = columns.get(i).getColumnName();
            update.append(i > 0 ? ", " : "").append(name).append(" = ?");
            insert.append(", ").append(name);
            marks.append(", ?");
        }
        update.append(" WHERE ").append(id.getColumnName()).append(" = ?");
        insert.append(") VALUES (").append(marks).append(')');

        // Read once and bound in both statements: last (position n + 1) in the UPDATE, first
        // (position 1) in the INSERT.
        Object idValue = id.getSqlValue(entity);
        SQLiteStatement statement = db.compileStatement(update.toString());
        int changed;
        try {
            for (int i = 0; i < columns.size(); i++)
                DatabaseUtils.bindObjectToProgram(statement, i + 1, columns.get(i).getSqlValue(entity));
            DatabaseUtils.bindObjectToProgram(statement, columns.size() + 1, idValue);
            changed = statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
        // A changed row means the id already existed; only when no row matched does the INSERT
        // run.
        if (changed > 0)
            return;
        statement = db.compileStatement(insert.toString());
        try {
            DatabaseUtils.bindObjectToProgram(statement, 1, idValue);
            for (int i = 0; i < columns.size(); i++)
                DatabaseUtils.bindObjectToProgram(statement, i + 2, columns.get(i).getSqlValue(entity));
            statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    /**
     * Entities need no no-arg constructor: the one with the fewest parameters is called with
     * default values, then the columns overwrite the fields.
     */
    private static Object newEntity(Class<?> type) {
        // The constructor with the fewest parameters wins; on a tie the first one returned by
        // getDeclaredConstructors is kept.
        Constructor<?> best = null;
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (best == null || constructor.getParameterTypes().length < best.getParameterTypes().length)
                best = constructor;
        }
        Class<?>[] params = best.getParameterTypes();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++)
            args[i] = params[i].isPrimitive() ? Array.get(Array.newInstance(params[i], 1), 0) : null;
        try {
            // Lets private constructors be called as well.
            best.setAccessible(true);
            return best.newInstance(args);
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + type.getName(), e);
        }
    }
}
