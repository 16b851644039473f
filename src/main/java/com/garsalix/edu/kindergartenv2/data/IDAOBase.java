package com.garsalix.edu.kindergartenv2.data;

import android.database.Cursor;

import java.io.Serializable;
import java.util.List;

/**
 * Generic data-access contract for entity type T whose primary key type PK must be Serializable.
 * Every operation declares Exception, so callers must handle failures.
 */
public interface IDAOBase<T, PK extends Serializable>{
	/****表名字映射关系表xml文件***/
	public static final String TABLE_NAME_MAP = "TABLE_NAME_MAP.xml";
	/****主键自动增长****/
	public static final String TABLE_PRIMARYKEY_AUTOINCREAMENT = "primaryKeyAutoIncreament";
	/****数据库中主键的字段名称****/
	public static final String TABLE_PRIMARYKEY_NAME = "primaryKeyName";
	
	/****
	 * 添加一个实体T
	 * @param entity
	 * @throws Exception
	 */
	boolean save(T entity) throws Exception;
	
	/****
	 * 添加实体集合List<T>
	 * @param entityLst
	 * @throws Exception
	 */
	boolean save(List<T> entityLst) throws Exception;
	
	/****
	 * 修改一个实体T
	 * @param entity
	 * @throws Exception
	 */
	public void update(T entity) throws Exception;
	
	/****
	 * 修改实体集合List<T>
	 * @param entityLst
	 * @throws Exception
	 */
	public void update(List<T> entityLst) throws Exception;
	
	/****
	 * 删除一个实体T
	 * @param entity
	 * @throws Exception
	 */
	public void remove(T entity) throws Exception;
	
	/****
	 * 删除一个实体T
	 * @param ID
	 * @throws Exception
	 */
	public void remove(PK... ID) throws Exception ;
	
	/****执行原始SQL语句****/
	public void execSql(String sql) throws Exception;
	
	/**************SQLLiteDB.query*begin************/
	Cursor query(boolean distinct, String table,String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) throws Exception;
	/**
	 * Mirrors the SQLiteDatabase.query argument order without distinct and limit. Selection may
	 * hold ? placeholders, filled in order from selectionArgs.
	 */
	Cursor query(String table,String[] columns, String selection, String[] selectionArgs, String groupBy,String having, String orderBy) throws Exception;
	/**
	 * Same as the overload above, plus limit, given as text in the form SQLite accepts for its
	 * LIMIT clause.
	 */
	Cursor query(String table,String[] columns, String selection, String[] selectionArgs, String groupBy,String having, String orderBy, String limit) throws Exception;
	/**************SQLLiteDB.query*end************/
	
	/****
	 * 一条SQL语句查询
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	Cursor findRecord(String sql) throws Exception;
	
	/****-
	 * 根据SQL语句查询
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	List<T> find(String sql) throws Exception;
	
	/****
	 * 根据SQL语句查询
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	T findSingle(String sql) throws Exception;
	
	/****
	 * 根据ID查询单个实体
	 * @param ID
	 * @return
	 * @throws Exception
	 */
	T findSingleByID(PK ID) throws Exception;
	
	/****
	 * 根据ID查询多个实体
	 * @param IDFields
	 * @return
	 * @throws Exception
	 */
	List<T> find(PK... IDFields) throws Exception;

	/****
	 * 删除全部记录
	 * @throws Exception
	 */
	public void removeAll() throws Exception;



}
