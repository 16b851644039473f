/*
 * Maps entity objects of a generic type T to rows of one SQLite table by reflection. It builds
 * insert, update, delete and select SQL text from T's declared fields and from table and key names
 * held in fields that subclasses can change. The constructor reads T from the subclass's generic
 * superclass and opens the shared DBHelper singleton, and the later methods depend on both. Writes
 * go through execSql and queries through DBHelper.query, and cursorToT turns query cursors back
 * into entities by matching column names to field names. Values are embedded in the SQL as quoted
 * literals made by toSqlLiteral.
 */
package com.garsalix.edu.kindergartenv2.data;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.garsalix.edu.kindergartenv2.ShareApp;
import com.garsalix.edu.kindergartenv2.util.TimeUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 抽象数据库DAO类，封装逻辑<br>
 * 提供接口方法操作
 * 
 */
public class DBDAOImpl<T, PK extends Serializable> implements IDAOBase<T, PK> {

	/** 保存实体类的Class对象 */
	private Class<?> clazz = null;
	/** 保存数据库表名 */
	protected String tableName = "table_AppMsg";
	/** 保存主键字段名称 */
	protected String primaryKeyName = "PKID";
	/** 保存自动增量标识 */
	protected String primaryKeyAutoIncreament = "true";

	/**
	 * Static, so every DAO instance shares the helper stored by the last constructor call;
	 * DBHelper.open hands back the same singleton each time.
	 */
	protected static DBHelper dbhelper;
	
	/**
	 * 默认构造方法，这里解析泛型实体类的Class对象，用以实体属性的遍历查找等重要逻辑
	 */
	public DBDAOImpl() {
		try {
			// 通过反射获取定义DBDAOImpl继承类时传递的第一个参数的Class对象，<T, PK>
			Type type = getClass().getGenericSuperclass();
			// The cast succeeds only when the runtime class is a subclass that declares concrete
			// type arguments, as in class X extends DBDAOImpl<Msg, Integer>. Otherwise the
			// exception is printed, clazz stays null, and this call does not open the helper.
			ParameterizedType parameterizedType = (ParameterizedType) type;
			// 获取泛型参数数组
			Type[] types = parameterizedType.getActualTypeArguments();
			if (types.length != 0) {
				// 获取泛型参数数组中的第一个参数，即T
				clazz = (Class<?>) types[0];
			}
			
			dbhelper = DBHelper.open(ShareApp.getInstance());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加数据操作
	 * @param entity 添加的实体类数据
	 * @throws Exception
	 * @return true添加成功 false添加失败
	 */
	public synchronized boolean save(T entity) throws Exception {
		// The SQL is declared outside the try so that a failure reports the generated statement as
		// the exception message instead of the cause.
		String localSql = "";
		try {
			// 生成添加到数据库记录的SQL语句
			localSql = getSaveSql(entity);
			// 执行SQL语句
			execSql(localSql);
			return true;
		} catch (Exception e) {
			throw new Exception(localSql);
		}
	}

	/**
	 * 批量添加数据操作
	 * @throws Exception
	 * @return true添加成功 false添加失败
	 */
	public boolean save(List<T> entities) throws Exception {
		try {
			// Each entity is executed as its own insert with no enclosing transaction, so rows
			// executed before a failing entity remain.
			for (T entity : entities) {
				String localSql = getSaveSql(entity);
				execSql(localSql);
			}
			return true;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 删除对象(根据传入的实体对象，定位主键值，"delete from 表明 where ID=entity.get"+主键名称);
	 * 
	 * @param entity
	 * @throws Exception
	 */
	public void remove(T entity) throws Exception {
		if (entity == null) {
			throw new Exception("空实体引用");
		}
		try {
			// 生成删除记录语句
			String localSql = getDeleteSql(entity);
			// 执行删除记录
			execSql(localSql);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 删除一个或多个对象(根据传入的多个主键Id，转化为SQL语句进行删除，"delete from 表名 where ID in (id1,id2,id3...)")
	 * 
	 * @param pks
	 * @throws Exception
	 */
	public void remove(PK... pks) throws Exception {
		if (pks == null || pks.length == 0) {
			throw new Exception("主键列表为空，批量删除失败");
		}
		// Keys are joined as quoted literals, e.g. 3 and 7 give "'3','7',", and the trailing comma
		// is cut to leave "'3','7'".
		String ids = "";
		for (PK id : pks) {
			ids += toSqlLiteral(id) + ",";
		}
		ids = ids.substring(0, ids.lastIndexOf(","));
		String sql = "delete from " + tableName + " where " + primaryKeyName
				+ " in  (" + ids + ")";
		execSql(sql);
	}

	/**
	 * 空实现
	 */
	public void removeAll() {
	}

	/**
	 * 更新对象记录，"update 表明 set 属性名称=属性值 where 主键名称=获取主键的值"
	 * 
	 * @param entity
	 * @throws Exception
	 */
	public void update(T entity) throws Exception {
		if (entity == null) {
			throw new Exception("更新实体为空");
		}
		try {
			// 生成更新数据语句
			String localSql = getUpdateSql(entity);
			// 执行数据库更新
			execSql(localSql);	
		} catch (Exception e) {
			throw new Exception("更新实体失败");
		}
	}

	/**
	 * 空实现
	 * 
	 * @param entities
	 */
	public void update(List<T> entities) {
	}

	/**
	 * 根据主键值查找单个实例对象；
	 * 
	 * @param pk
	 *            主键
	 * @throws Exception
	 */
	public T findSingleByID(PK pk) throws Exception {
		// The key is quoted by toSqlLiteral, so a key 5 with the default key name gives "... where
		// PKID ='5'".
		String sql = "select * from " + tableName + " where " + primaryKeyName
				+ " =" + toSqlLiteral(pk);
		try {
			// cursorToT yields null when there are no rows, so this returns the first match or
			// null.
			List<T> objs = cursorToT(dbhelper.query(sql));
			if (objs==null || objs.size()==0) {
				return null;
			}
			return objs.get(0);
		} catch (Exception e) {
			throw new Exception(sql);
		}
	}

	/**
	 * 执行查询，获取查询结果集到Cursor数据库游标对象中，根据Cursor游标对象读取结果集中所有数据<br>
	 */
	public synchronized T findSingle(String sql) throws Exception {
		// Blank or null SQL returns null without querying; any query or mapping failure is
		// rethrown as an Exception with no message.
		if (sql == null || "".equals(sql.trim())) {
			return null;
		}
		T object = null;
		try {
			List<T> objs = cursorToT(dbhelper.query(sql));
			if (objs!=null && objs.size()!=0) {
				object = objs.get(0);
			}
		} catch (Exception e) {
			throw new Exception();
		}
		return object;
	}

	/**
	 * 执行查询，获取查询结果集到Cursor数据库游标对象中，根据Cursor游标对象读取结果集中所有数据<br>
	 * 
	 * @throws Exception
	 * @return List<T> null无结果集
	 */
	public List<T> find(PK... pks) throws Exception {
		List<T> entities = null;
		// getIds quotes and joins the keys, so keys 1 and 2 give "in ('1','2')"; the list follows
		// the order in which the cursor returns rows.
		try {
			// 生成查询语句
			String exeSql = "select * from " + tableName + " where "
					+ primaryKeyName + " in (" + getIds(pks) + ")";
			// 执行SQL语句
			entities = cursorToT(dbhelper.query(exeSql));
		} catch (Exception e) {
			throw new Exception();
		}
		return entities;
	}

	/**
	 * 执行传入的sql命令，获取数据记录集合，用以特殊查询语句查询使用
	 * 
	 * @param sql
	 * @return
	 */
	public List<T> find(String sql) throws Exception {
		if (sql == null || "".equals(sql.trim())) {
			return null;
		}
		List<T> entities = null;
		Cursor cur = null;
		try {
			// 执行SQL语句，构造查询Cursor结果集
			cur = dbhelper.query(sql);
			// 操作Cursor结果集，使用Java反射技术获取查询到的数据记录映射到的实体对象
			// 实现读取结果集中数据记录到实体对象功能
			entities = cursorToT(cur);
		} catch (Exception e) {
			throw new Exception(sql);
		} finally {
			// cursorToT returns early without closing a cursor that has no rows, so this close
			// releases it in that case.
			if (cur != null) {
				cur.close();
			}
		}
		return entities;
	}

	/**
	 * The cursor is returned open and the caller owns it and must close it; a helper exception is
	 * rethrown wrapped, with the original as its cause.
	 */
	public Cursor findRecord(String sql) throws Exception {
		try {
			return dbhelper.query(sql);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return dbhelper.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy);
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return null;
	}

	public Cursor query(boolean distinct, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		return null;
	}

	/**
	 * 执行传入的sql命令
	 * 
	 * @param sql
	 */
	public void execSql(String sql) {
		// The helper's boolean result is not passed on, and errors raised while executing are
		// caught and printed inside DBHelper.
		dbhelper.execSQL(sql);
	}

	/**
	 * 返回指定实体对象的删除语句
	 * 
	 * @param entity
	 *            实体对象
	 * @throws Exception
	 */
	public final String getDeleteSql(T entity) throws Exception {
		// A null key value becomes "=NULL"; in SQL a comparison with NULL is never true, so such a
		// statement matches no row.
		Object value = getPrimaryKeyValue(entity);
		String condition = value == null ? "=NULL" : "=" + toSqlLiteral(value);
		String strSql = "delete from " + tableName + " where "
				+ primaryKeyName + condition;
		return strSql;
	}

	/**
	 * 返回指定实体对象的存储语句
	 * 
	 * @param entity
	 *            实体对象
	 * @throws Exception
	 */
	public final String getSaveSql(T entity) throws Exception {
		if (entity == null) {
			throw new Exception("保存的实体为NULL");
		}
		String schema = "insert into " + tableName + "(";
		String values = "values (";
		// 注意：父类继承与子类时不会继承父类中定义的字段，继承只是得到了子类可以操作父类的引用。
		Field[] fields = clazz.getDeclaredFields();// 获取声明的属性，包括私有的
		if (fields == null || fields.length == 0) {
			throw new Exception("解析实体异常");
		}

		for (Field field : fields) {
			field.setAccessible(true);
			// Only fields whose type passes isBasicType become columns; lists, nested objects and
			// similar fields are left out of the insert.
			if (isBasicType(field)) {
				String fieldName = field.getName();
				// With auto-increment on, the key field, matched ignoring case, is skipped so that
				// the database assigns the key.
				if ("true".equalsIgnoreCase(primaryKeyAutoIncreament)
						&& fieldName.equalsIgnoreCase(primaryKeyName)) {
					continue;
				} else {
					// 获取属性值
					Object value = field.get(entity);
					// Dates become text through TimeUtil.formatDate before quoting; cursorToT
					// reads them back with TimeUtil.parseDate.
					if (field.getType() == Date.class) {
						if (value != null) {
							// 如果为日期类型，则调用日期format方法
							value = TimeUtil.formatDate((Date) value);
						}
					}
					schema += fieldName + ", ";
					values += value == null ? "NULL," : toSqlLiteral(value) + ",";
				}
			}
		}
		// Example: with fields PKID, name "a" and age 3 and auto-increment on, the strings "insert
		// into table_AppMsg(name, age, " and "values ('a','3'," are each cut at their last comma,
		// giving "insert into table_AppMsg(name, age) values ('a','3')". If no field qualifies
		// there is no comma, so lastIndexOf gives -1 and substring throws.
		schema = schema.substring(0, schema.lastIndexOf(",")) + ") ";
		values = values.substring(0, values.lastIndexOf(",")) + ")";
		schema += values;
		return schema;
	}

	/**
	 * 返回指定实体对象的更新语句
	 * 
	 * @param entity
	 *            实体对象
	 * @throws Exception
	 */
	public final String getUpdateSql(T entity) throws Exception {
		if (entity == null) {
			throw new Exception("更新的实体为NULL");
		}
		String strSql = "update " + tableName + " set ";
		// 注意：父类继承与子类时不会继承父类中定义的字段，继承只是得到了子类可以操作父类的引用。
		Field[] fields = clazz.getDeclaredFields();// 获取声明的属性，包括私有的
		if (fields == null || fields.length == 0) {
			throw new Exception("解析实体异常");
		}
		for (Field field : fields) {
			field.setAccessible(true);
			// The key field is left out of SET and is used only in the WHERE clause. Date values
			// here are quoted from String.valueOf and do not pass through TimeUtil.
			if (isBasicType(field) == false || isPrimaryKey(field) == true) {
				continue;
			}
			String fieldName = field.getName();
			// 获取属性值
			Object value = field.get(entity);
			strSql += fieldName + (value == null ? "=NULL," : "=" + toSqlLiteral(value) + ",");
		}
		// Drops the trailing comma. For example, name "a" with key 7 gives "update table_AppMsg
		// set name='a' where PKID ='7'".
		strSql = strSql.substring(0, strSql.lastIndexOf(","));
		strSql += " where " + primaryKeyName + " ="
				+ toSqlLiteral(getPrimaryKeyValue(entity));
		return strSql;
	}

	/**
	 * 依据指定表名和指定实体对象，获取更新字段为数组updateFields元素值的更新语句
	 * 
	 * @param entity
	 *            实体对象
	 * @param tblName
	 *            数据库表名
	 * @param updateFields
	 *            更新的字段名称数组
	 * @throws Exception
	 */
	public final String getUpdateSql(T entity, String tblName,
			String[] updateFields) throws Exception {
		if (entity == null) {
			throw new Exception("更新的实体为NULL");
		}
		// 数据库表名称 (for this statement only; the DAO keeps its own table)
		String strSql = "update " + tblName + " set ";
		// 注意：父类继承与子类时不会继承父类中定义的字段，继承只是得到了子类可以操作父类的引用。
		Field[] fields = clazz.getDeclaredFields();// 获取声明的属性，包括私有的

		if (fields == null || fields.length == 0) {
			throw new Exception("解析实体异常");
		}

		// The outer loop over updateFields sets the column order in SET. Names are matched
		// ignoring case, a name that matches no basic non-key field adds nothing, and a name
		// listed twice is assigned twice.
		for (String updateField : updateFields) {
			for (Field field : fields) {
				field.setAccessible(true);
				String fieldName = field.getName();
				if (isBasicType(field) == false
						|| isPrimaryKey(field) == true
						|| !updateField.equalsIgnoreCase(fieldName)) {
					continue;
				}
				// 获取属性值
				Object value = field.get(entity);
				strSql += fieldName
						+ (value == null ? "=NULL," : "=" + toSqlLiteral(value) + ",");
			}
		}
		strSql = strSql.substring(0, strSql.lastIndexOf(","));
		strSql += " where " + primaryKeyName + " ="
				+ toSqlLiteral(getPrimaryKeyValue(entity));
		return strSql;
	}

	/**
	 * 根据实体对象获取主键的值
	 * 
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	public Object getPrimaryKeyValue(T entity) throws Exception {
		Object value = null;
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			String fieldName = field.getName();
			// The first declared field whose name equals primaryKeyName, ignoring case, supplies
			// the value; if no field matches, null is returned.
			if (primaryKeyName.equalsIgnoreCase(fieldName)) {
				try {
					value = field.get(entity);
				} catch (Exception ex) {
					throw new Exception("主键值为NULL");
				}
				break;
			}
		}
		return value;
	}

	/**
	 * 判断是否为基础类型
	 * 
	 * @param field
	 * @return
	 */
	private boolean isBasicType(Field field) {
		boolean res = false;
		if (field == null) {
			return res;
		}
		Class<?> clazz = field.getType();
		// Accepts String, Date, and the primitive and boxed forms of int, short, long, float,
		// double, char and boolean; byte and other types are excluded.
		if (clazz == String.class || clazz == Integer.TYPE
				|| clazz == Float.TYPE || clazz == Boolean.TYPE
				|| clazz == Integer.class || clazz == java.util.Date.class
				|| clazz == Character.TYPE || clazz == Character.class
				|| clazz == Short.TYPE || clazz == Short.class
				|| clazz == Float.class || clazz == Long.TYPE
				|| clazz == Long.class || clazz == Boolean.class
				|| clazz == Double.TYPE || clazz == Double.class) {
			res = true;
		}
		return res;
	}

	/**
	 * 将值转换为带引号的SQL字符串常量
	 * 
	 * @param value
	 * @return
	 */
	private static String toSqlLiteral(Object value) {
		// String.valueOf followed by sqlEscapeString wraps the text in single quotes and doubles
		// any inner quote, so it's becomes 'it''s' and 12 becomes '12'. A null would become the
		// text 'null', which is why callers test for null first and write a bare NULL.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * 是否主键
	 * 
	 * @param field
	 * @return
	 */
	private boolean isPrimaryKey(Field field) {
		if (field == null) {
			return false;
		}
		String fieldName = field.getName();
		return fieldName.equalsIgnoreCase(primaryKeyName) ? true : false;
	}

	/**
	 * 将PK主键数组内元素链接成以英文逗号相隔的String字符串，作为数据库in查询语句的参数使用<br>
	 * 
	 * @param pks
	 *            主键Id数组
	 * @return String 英文逗号相隔的String字符串
	 */
	private String getIds(PK[] pks) {
		String ids = "";
		// A null or empty array gives an empty string.
		if (pks == null || pks.length == 0) {
			return ids;
		}
		// 拼接主键相连的字符串
		for (PK id : pks) {
			ids += toSqlLiteral(id) + ",";
		}
		ids = ids.substring(0, ids.lastIndexOf(","));
		return ids;
	}

	/**
	 * 将数据库查询结果集游标对象转换为实体对象<br>
	 * 
	 * @param cursor
	 * @return entitys集合 null表示没有数据
	 */
	private List<T> cursorToT(Cursor cursor) {
		String key_tmp = null;//定义遍历游标的中间量
		List<T> entitys = null;
		// A null cursor or one with no rows gives null, not an empty list, which is why callers
		// test for both.
		if (cursor == null || cursor.getCount()==0) {
			return entitys;
		}
		entitys = new LinkedList<T>();
		Field[] fields = clazz.getDeclaredFields();//获取对应的实体类的字段
		try {
			T object = null;
			while (cursor.moveToNext()) {
				// Each row needs a new instance from T's no-argument constructor; if that fails,
				// the outer catch returns the rows built so far.
				object = (T) clazz.newInstance();
				for (Field field : fields) {
					try {
						field.setAccessible(true);
						String fieldName = field.getName();
						key_tmp = fieldName;
						// A column is found by the field's exact name, and every value is first
						// read as text and then converted below according to the field's declared
						// type.
						int index = cursor.getColumnIndex(fieldName);
						Object tmpVal = cursor.getString(index);
						Class type = field.getType();
						if("InpatientID".equals(fieldName)){
							System.out.println();
						}
						// A SQL NULL is kept as null for boxed types and replaced by a default for
						// primitives. For example, "42" in an int field gives 42, and NULL gives 0
						// for int but null for Integer.
						if (type == float.class || type == Float.class) {//翻译浮点型对象型
							if (tmpVal != null) {
								tmpVal = Float.parseFloat(tmpVal + "");
							} else if (type == Float.class) {
								tmpVal = null;
							} else {
								tmpVal = 0d;
							}
						} else if (type == int.class || type == Integer.class) {//整型对象型
							if (tmpVal != null) {
								tmpVal = Integer.parseInt(tmpVal + "");
							} else if (type == Integer.class) {
								tmpVal = null;
							} else {
								tmpVal = 0;
							}
						} else if (type == short.class || type == Short.class) {//短整型对象型
							if (tmpVal != null) {
								tmpVal = Short.parseShort(tmpVal + "");
							} else if (type == Short.class) {
								tmpVal = null;
							} else {
								tmpVal = 0d;
							}
						} else if (type == Date.class) {//时间翻译
							// Dates are parsed with TimeUtil.parseDate, the counterpart of the
							// formatDate call in getSaveSql.
							tmpVal = tmpVal==null ? null : TimeUtil
									.parseDate(tmpVal + "");
						} else if (type == boolean.class || type == Boolean.class) {//布尔型翻译
							if (tmpVal != null) {
								tmpVal = Boolean.parseBoolean(tmpVal + "");
							} else if (type == Boolean.class) {
								tmpVal = null;
							} else {
								tmpVal = false;
							}
						} else if (type == long.class || type == Long.class) {//长整型翻译
							if (tmpVal != null) {
								tmpVal = Long.parseLong(tmpVal + "");
							} else if (type == Long.class) {
								tmpVal = null;
							} else {
								tmpVal = 0;
							}
						} else if (type == double.class || type == Double.class) {//双精度型
							if (tmpVal != null) {
								tmpVal = Double.parseDouble(tmpVal + "");
							} else if (type == Double.class) {
								tmpVal = null;
							} else {
								tmpVal = 0d;
							}
						}
						field.set(object, tmpVal);
					} catch (Exception e) {
						Log.i("DBDAOImpl", "出错列名："+key_tmp);
						e.printStackTrace();
						continue;
					}
				}
				entitys.add(object);
			}
		} catch (Exception e) {
			return entitys;
		} finally {
			// The cursor is closed here on every path after the empty check, so callers receive
			// only entities and never an open cursor.
			if (cursor != null)
				cursor.close();
		}
		return entitys;
	}
}
