package com.garsalix.edu.kindergartenv2.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 数据库操作类<br>
 * 
 */
public class DBHelper {
	/** TAG */
	private String TAG = "DBHelper";
	/**
	 * One instance per process; the Context passed on the first call is the one kept.
	 */
	private static DBHelper instance;
	private static SQLite sqlite;
	
	/**
	 * 获取单例
	 */
	public static synchronized DBHelper open(Context cxt){
		if(instance == null){
			instance = new DBHelper(cxt);
		}
		return instance;
	}

	private DBHelper(Context cxt) {
		if(sqlite==null){
			// Opens "share.db" at schema version 3. onCreate and onUpgrade are empty, so tables
			// come only from TableConfig.TableSqlList.
			sqlite = new SQLite(cxt, TableConfig.DATABASE_NAME, TableConfig.DATABASE_VERSION);
			// The statements run whenever the flag is false as the helper is built. Each should
			// tolerate an existing table, e.g. CREATE TABLE IF NOT EXISTS.
			if(!TableConfig.IsCreated){
				//执行建表操作
				String[] sqlArray = TableConfig.TableSqlList;
				for(String sql : sqlArray)
					sqlite.execSQL(sql);
				TableConfig.IsCreated = true;
			}
		}
	}
	
	/**
	 * 插入操作
	 * @param table
	 * @param values
	 * @return
	 */
	public boolean insertB(String table, ContentValues values) {  
        // True only when the row was inserted.
        return sqlite.insert(table, values);  
    }
	
	/**
	 * 插入操作
	 * @param table
	 * @param values
	 * @return
	 */
	public long insertL(String table, ContentValues values) {  
        // The new row id, or -1 when the insert failed.
        return sqlite.insert(table, null, values);  
    } 
	
	/**
	 * 更新操作
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public boolean update(String table, ContentValues values,
            String whereClause, String[] whereArgs) {  
        // True whenever no exception occurred, including when no row matched.
        return sqlite.update(table, values, whereClause, whereArgs);  
    }  
	
	/**
	 * 删除操作
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public boolean delete(String table, String whereClause,
            String[] whereArgs) {  
        // True whenever no exception occurred, even if nothing was deleted.
        return sqlite.delete(table, whereClause, whereArgs);  
    }  
	
	/**
	 * 执行一条数据库操作语句
	 */
	public boolean execSQL(String sql){
		return sqlite.execSQL(sql);
	}
	
	/**
	 * 给定一条查询语句，执行语句查询，然后返回
	 * @param sql
	 * @return
	 */
	public Cursor query(String sql) {  
        // May return null when the query throws; the caller owns and closes the cursor.
        return sqlite.query(sql);  
    }  
	
    /** 
     * Query the given SQL, returning a {@link Cursor} over the result set. 
     *  
     * @param sql 
     *            The SQL query statement. 
     * @param selecttionArgs 
     *            You may include ?s in selection, which will be replaced by 
     *            the values from selectionArgs, in order that they appear in 
     *            the selection. The values will be bound as Strings. 
     * @return A Cursor object, which is positioned before the first entry. Note that 
     * Cursors are not synchronized, see the documentation for more details. 
     * @see Cursor 
     */  
    public Cursor query(String sql, String[] selecttionArgs) {  
        return sqlite.query(sql, selecttionArgs);  
    }  
    /** 
     * Query the given table, returning a {@link Cursor} over the result set. 
     *  
     * @param table 
     *            The table name to compile the query against. 
     * @param columns 
     *            A list of which columns to return. Passing null will return 
     *            all columns, which is discouraged to prevent reading data from 
     *            storage that isn't going to be used. 
     * @param selection 
     *            A filter declaring which rows to return, formatted as an SQL 
     *            WHERE clause (excluding the WHERE itself). Passing null will 
     *            return all rows for the given table. 
     * @param selectionArgs 
     *            You may include ?s in selection, which will be replaced by 
     *            the values from selectionArgs, in order that they appear in 
     *            the selection. The values will be bound as Strings. 
     * @param groupBy 
     *            A filter declaring how to group rows, formatted as an SQL 
     *            GROUP BY clause (excluding the GROUP BY itself). Passing null 
     *            will cause the rows to not be grouped. 
     * @param having 
     *            A filter declare which row groups to include in the cursor, 
     *            if row grouping is being used, formatted as an SQL HAVING 
     *            clause (excluding the HAVING itself). Passing null will cause 
     *            all row groups to be included, and is required when row 
     *            grouping is not being used. 
     * @param sortOrder 
     *            How to order the rows, formatted as an SQL ORDER BY clause 
     *            (excluding the ORDER BY itself). Passing null will use the 
     *            default sort order, which may be unordered. 
     * @return A Cursor object, which is positioned before the first entry. Note that 
     * Cursors are not synchronized, see the documentation for more details. 
     * @see Cursor 
     */  
    public Cursor query(String table, String[] columns, String selection,  
            String[] selectionArgs, String groupBy, String having,  
            String sortOrder) {  
        return sqlite.query(table, columns, selection, selectionArgs, groupBy,  
                having, sortOrder);  
    }
	
	/**
	 * Reads share the read lock and writes take the exclusive write lock. The locks cover only the
	 * call itself, not later use of a returned cursor.
	 */
	private class SQLite extends SQLiteOpenHelper{

		private final Lock rLock;
		private final Lock wlock;
		
		public SQLite(Context context, String name, int version)
		{
			super(context, name, null, version);
			ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
			rLock = readWriteLock.readLock();
			wlock = readWriteLock.writeLock();
		}

		/**
		 * Left empty because the tables are created in the DBHelper constructor.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			
		}

		/**
		 * Raising the version number changes no tables.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
		
		 public long insert(String table, String nullColumnHack,  
		            ContentValues values) {  
		        // Stays -1 if insert throws. SQLiteDatabase.insert also returns -1 on failure.
		        long _id = -1;  
		        wlock.lock();  
		        try {  
		            _id = this.getWritableDatabase().insert(table, nullColumnHack,  
		                    values);  
		        } catch (Exception e) {  
		            Log.e(TAG, "insert Exception info: " + e.toString());  
		        } finally {  
		            // Unlocking in finally keeps a thrown exception from leaving the write lock
		            // held.
		            wlock.unlock();  
		        }  
		        return _id;  
		    }  
		 
		 public boolean insert(String table,  ContentValues values) {  
		        return insert(table, null, values) != -1;  
		    }  
		 
		    public boolean update(String table, ContentValues values,  
		            String whereClause, String[] whereArgs) {  
		        wlock.lock();  
		        boolean ok = false;  
		        try {  
		            this.getWritableDatabase().update(table, values, whereClause,  
		                    whereArgs);  
		            ok = true;  
		        } catch (Exception e) {  
		            Log.e(TAG, "update Exception info: " + e.toString());  
		        } finally {  
		            wlock.unlock();  
		        }  
		        return ok;  
		    }  
		    
		    public boolean delete(String table, String whereClause,  
		            String[] whereArgs) {  
		        wlock.lock();  
		        boolean ok = false;  
		        try {  
		            this.getWritableDatabase().delete(table, whereClause, whereArgs);  
		            ok = true;  
		        } catch (Exception e) {  
		            Log.e(TAG, "delete Exception info: " + e.toString());  
		        } finally {  
		            wlock.unlock();  
		        }  
		        return ok;  
		    }
		    
		    public boolean execSQL(String sql) {  
		        wlock.lock();  
		        boolean ok = false;  
		        try {  
		            this.getWritableDatabase().execSQL(sql);  
		            ok = true;  
		        } catch (Exception e) {  
		        	e.printStackTrace();
		        } finally {  
		            wlock.unlock();  
		        }  
		        return ok;  
		    }  
		    
		  
		    public Cursor query(String sql) {  
		        return query(sql, null);  
		    }  
		  
		    public Cursor query(String sql, String[] selecttionArgs) {  
		        rLock.lock();  
		        Cursor cursor = null;  
		        try {  
		            // Reads also open the writable database, the same connection the writes use.
		            cursor = this.getWritableDatabase().rawQuery(sql,  
		                    selecttionArgs);  
		        } catch (Exception e) {  
		        	e.printStackTrace();
		        } finally {  
		            // The lock is released here, while the caller steps through rows later outside
		            // the lock.
		            rLock.unlock();  
		        }  
		        return cursor;  
		    }  
		  
		    public Cursor query(String table, String[] columns, String selection,  
		            String[] selectionArgs, String groupBy, String having,  
		            String sortOrder) {  
		        rLock.lock();  
		        Cursor cursor = null;  
		        try {  
		            cursor = this.getWritableDatabase().query(table, columns,  
		                    selection, selectionArgs, groupBy, having, sortOrder);  
		        } catch (Exception e) {  
		        	e.printStackTrace();
		        } finally {  
		            rLock.unlock();  
		        }  
		        return cursor;  
		    }  
	}
}
