/*
 * Persists the logged-in user's session and small app settings in two stores: one
 * SharedPreferences file for string and boolean keys, and private app files for whole objects. An
 * object file whose name starts with "new_" is written and read as UTF-8 JSON, and any other name
 * uses Java serialization, so the name alone picks the format. The login record is cached in a
 * static field that getLoginInfo fills lazily from disk and saveLoginInfo replaces. Every user,
 * user ID, class and company lookup goes through that cache. On the first load, an older
 * serialized "user.ini" record is migrated into the JSON file "new_user.ini" and then deleted.
 */
package com.garsalix.edu.kindergartenv2.comm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import cn.dorneza.all.model.LoginInfo;
import cn.dorneza.all.model.LoginInfo_New;
import cn.dorneza.all.model.TeachClass;
import cn.dorneza.all.model.UserBean_New;

import com.alibaba.fastjson.TypeReference;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.FileUtils;
import com.garsalix.edu.kindergartenv2.util.JsonUtil;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.List;

@SuppressLint("InlinedApi")
public class LocalCookie {

    private static final String CURRENT_CLASS_ID = "_class_id";
	/**
	 * Lazily resolved directory paths; they stay empty until the matching getter runs.
	 */
	static String STORAGE_PATH_FILES;
	static String STORAGE_PATH_PHOTO;
	private static final String STUDENT_ID = "_student_id";
	private static final String School_ID = "_School_id";

	/**
	 * Cached login record; null means not yet loaded or cleared, and the next getLoginInfo reads
	 * the disk again.
	 */
	static LoginInfo_New mLoginfo ;

	/**
	 * Resolves the directory once, but retries on each call for as long as the result is empty.
	 */
	public static String getStoragePathPhoto() {
		if (StringUtil.isEmpty(STORAGE_PATH_PHOTO)) {
			STORAGE_PATH_PHOTO = AppUtil.getExternalStorage("PICTURES");
		}
		return STORAGE_PATH_PHOTO;
	}

	public static String getStoragePathFiles() {
		if (StringUtil.isEmpty(STORAGE_PATH_FILES)) {
			STORAGE_PATH_FILES = AppUtil.getExternalStorage("FILES");
		}
		return STORAGE_PATH_FILES;
	}

	/**
	 * Plain concatenation: no separator is inserted between the base directory and filePath.
	 */
	public static String getLocalPath(String filePath) {
		return getStoragePathFiles() + filePath;
	}

	/**
	 * sp里记录的companyid
	 */
	public static String getCompanyID() {
		// Fallback order: the stored cookie, then the login record's company ID, which is copied
		// into the cookie so later calls stop at the first step, then the companyid string
		// resource.
		String cid = getCookie(School_ID);
		if (StringUtil.isEmpty(cid)) {
			LoginInfo_New UserEntity = getLoginInfo();
			if (UserEntity != null
					&& !StringUtil.isEmpty(UserEntity.getCompanyID())) {
				cid = UserEntity.getCompanyID();
				setCompanyID(cid);
			} else {
				cid = StringUtil.getString(R.string.companyid);
			}
		}
		return cid;
	}

	public static void setCompanyID(String CompanyID) {
		setCookie(School_ID, CompanyID);
	}

	/**
	 * A null key is ignored and gives false. commit() writes synchronously and blocks the caller,
	 * and a null value removes the key under the Editor contract.
	 */
	public static boolean setCookie(String key, String value) {
		boolean re = false;
		if (key != null) {
			SharedPreferences mPreference = AppUtil.getAppContext()
					.getSharedPreferences(Constants.COOKIE_FILE,
							Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor edit = mPreference.edit();
			edit.putString(key, value);
			edit.commit();
			re = true;
		}
		return re;
	}

	/**
	 * Returns "" both for a null key and for a missing entry, so callers cannot tell an absent
	 * value from a stored empty one.
	 */
	public static String getCookie(String key) {
		String result = "";
		if (key != null) {
			SharedPreferences mPreference = AppUtil.getAppContext()
					.getSharedPreferences(Constants.COOKIE_FILE,
							Context.MODE_MULTI_PROCESS);
			result = mPreference.getString(key, "");
		}
		return result;
	}

	public static boolean setCookieB(String key, boolean value) {
		boolean re = false;
		if (key != null) {
			SharedPreferences mPreference = AppUtil.getAppContext()
					.getSharedPreferences(Constants.COOKIE_FILE,
							Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor edit = mPreference.edit();
			edit.putBoolean(key, value);
			edit.commit();
			re = true;
		}
		return re;
	}

	/**
	 * Returns false for a null key and for a missing entry alike.
	 */
	public static boolean getCookieB(String key) {
		boolean result = false;
		if (key != null) {
			SharedPreferences mPreference = AppUtil.getAppContext()
					.getSharedPreferences(Constants.COOKIE_FILE,
							Context.MODE_MULTI_PROCESS);
			result = mPreference.getBoolean(key, false);
		}
		return result;
	}
	
	/**
	 * True only when a login record exists and carries user info; may trigger the disk load and
	 * migration in getLoginInfo.
	 */
	public static boolean isLoginAuth() {
		return getUser() != null;
	}

	/**
	 * The name lacks the "new_" prefix, so the phone string is stored with Java serialization.
	 */
	public static boolean setLoginPhone(String UserPhone) {
		return saveObject(UserPhone, "LoginPhone.dat");
	}

	@SuppressWarnings("unchecked")
	public static String getLoginPhone() {
		return getObject("LoginPhone.dat", null);
	}

	public static boolean enableMsgCenter(boolean enable) {
		return saveObject(enable, "MsgCenter.ini");
	}

	/**
	 * Treated as enabled when the file is missing; a file that fails to read is deleted by
	 * getObject, so later calls also yield true.
	 */
	public static boolean isMsgCenterEnabled() {
		Object o = getObject("MsgCenter.ini", null);
		return o != null ? (Boolean) o : true;
	}

	/**
	 * The cache is cleared first, so a null entity empties it and deletes new_user.ini through
	 * saveObject(null). A non-null entity always overwrites the company cookie with its own
	 * company ID. It is cached before the file write, so the cache holds it even if that write
	 * fails.
	 */
	public static boolean saveLoginInfo(LoginInfo_New entity) {
		mLoginfo = null;
		if (entity != null) {
			setCompanyID(entity.getCompanyID());
			UserBean_New u = entity.getUserInfo();
			if (u != null && !StringUtil.isEmpty(u.getLoginName())) {
				setLoginPhone(u.getLoginName());
			}

			mLoginfo = entity;

		} else {
			LogUtil.i("==============>LocalCookie saveLoginInfo:==============>null");
		}
		return saveObject(entity, "new_user.ini");
	}
	/**
	 * Drops only the in-memory cache; the file stays, so the next getLoginInfo reloads the same
	 * record.
	 */
	public static void ClearLoginInfo() {
		mLoginfo = null;
	}

	public static LoginInfo_New getLoginInfo() {
		if (mLoginfo == null) {
			LoginInfo tempuser = getObject("user.ini", null);
			if (tempuser == null) {
				mLoginfo = getObject("new_user.ini", LoginInfo_New.class);
			} else {
				// Migration path: reset LastPostTime to 0L, delete user.ini, then convert the old
				// record through a JSON round trip into LoginInfo_New.
				saveObject(0L, "LastPostTime");
				saveObject(null, "user.ini");
				mLoginfo = JsonUtil.parseObject(
						JsonUtil.toJSONString(tempuser), LoginInfo_New.class);

				// Re-saving writes the company and phone cookies and the JSON file new_user.ini,
				// so the old file is never read again.
				if (mLoginfo != null)
					saveLoginInfo(mLoginfo);
			}
		}
		return mLoginfo;
	}

	/**
	 * A null entity deletes the file and returns whether the delete succeeded. Otherwise the
	 * result is true only when the write did not throw. For example, saveObject(info,
	 * "new_user.ini") stores JSON text, while saveObject(info, "user.ini") needs a Serializable
	 * object.
	 */
	public static <T> boolean saveObject(T entity, String txtName) {
		boolean res = false;
		if (entity == null) {
			res = AppUtil.getAppContext().deleteFile(txtName);
		} else {
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			try {
				fos = AppUtil.getAppContext().openFileOutput(txtName, Context.MODE_MULTI_PROCESS);
				if (txtName.startsWith("new_")) {
					String json = JsonUtil.toJSONString(entity);
					fos.write(json.getBytes("UTF-8"));
				} else {
					oos = new ObjectOutputStream(fos);
					oos.writeObject(entity);
				}

				res = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null)
						fos.close();
					if (oos != null)
						oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	@SuppressWarnings("unchecked")
	public static <T> T getObject(String txtName, Type clz) {
		Object result = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			File fpath = AppUtil.getAppContext().getFileStreamPath(txtName);
			// A missing file simply gives null without touching the disk.
			if (fpath.exists()) {
				if (txtName.startsWith("new_")) {
					byte[] bt = FileUtils.FileToByte(fpath);
					String strjson = new String(bt, "UTF-8");
					result = JsonUtil.parseObject(strjson, clz);
				} else {
					fis = new FileInputStream(fpath);
					if (fis != null) {
						ois = new ObjectInputStream(fis);
						result = ois.readObject();
					}
				}
			}
		} catch (Exception e) {
			// Any read or parse failure deletes the file and returns null, so a corrupt file is
			// discarded rather than retried.
			AppUtil.getAppContext().deleteFile(txtName);
			e.printStackTrace();
		} finally {
			try {
				if (ois != null)
					ois.close();
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return (T) result;
	}

	/**
	 * Stores the JSON text as a String object, so a non-"new_" name serializes that String. A null
	 * entity stores "" instead of deleting the file.
	 */
	public static boolean saveObjectExt(Object entity, String txtName) {
		String json = "";
		if (entity != null) {
			json = JsonUtil.toJSONString(entity);
		}
		return saveObject(json, txtName);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getObjectExt(String txtName, TypeReference<T> clz) {
		Object result = null;
		try {
			// Reading with String.class matches what saveObjectExt wrote; an empty or missing file
			// gives null, and a parse failure deletes the file.
			String json = getObject(txtName, String.class);
			if (!StringUtil.isEmpty(json)) {
				result = JsonUtil.parseObject(json, clz);
			}
		} catch (Exception e) {
			e.printStackTrace();
			saveObject(null, txtName);
		}
		return (T) result;
	}

	@SuppressWarnings("unchecked")
	public static <T> T getObjectExt(String txtName, Class<T> clz) {
		Object result = null;
		try {
			String json = getObject(txtName, String.class);
			if (!StringUtil.isEmpty(json)) {
				result = JsonUtil.parseObject(json, clz);
			}
		} catch (Exception e) {
			e.printStackTrace();
			saveObject(null, txtName);
		}
		return (T) result;
	}

	public static String getUserID() {
		String userid = "";
		UserBean_New bean = getUser();
		if (bean != null) {
			userid = bean.getUserID();
		}
		return userid;
	}

	/**
	 * Removes every hyphen, e.g. "a1-b2-c3" becomes "a1b2c3"; an empty or null ID is returned
	 * unchanged.
	 */
	public static String getShortUserID() {
		String userid = getUserID();
		if (!StringUtil.isEmpty(userid)) {
			userid = userid.replace("-", "");
		}
		return userid;
	}

	public static UserBean_New getUser() {
		UserBean_New bean = null;
		LoginInfo_New entity = getLoginInfo();
		if (entity != null) {
			bean = entity.getUserInfo();
		}

		return bean;
	}

	/**
	 * Looks for the stored class ID among the user's classes. When nothing matches, it falls back
	 * to the first class and stores that ID. Example: stored "7" with classes [A id 3, B id 5]
	 * returns A's name and sets the class ID to "3". A null first entry leaves "".
	 */
	public static String getClassName() {
		String name = "";
		UserBean_New bean = getUser();
		if (bean != null) {
			String id = getClassId();
			List<TeachClass> list = bean.getOwnerClass();
			if (list != null && list.size() > 0) {
				if (!StringUtil.isEmpty(id)) {
					for (TeachClass teachClass : list) {
						if (teachClass != null) {
							if (id.equals(teachClass.getClassID())) {
								name = teachClass.getClassName();
								break;
							}
						}
					}

				}
				if (StringUtil.isEmpty(name)) {
					if (list.get(0) != null) {
						TeachClass tc = list.get(0);
						name = tc.getClassName();
						setClassId(tc.getClassID());
					}
				}
			}
		}
		return name;
	}

	/**
	 * Returns false when no class ID is stored, and bean is dereferenced only when one is stored.
	 */
	public static boolean isSameClass(UserBean_New bean) {
		boolean result = false;
		String myClsId = getClassId();

		if (!StringUtil.isEmpty(myClsId)) {
			List<TeachClass> list = bean.getOwnerClass();
			if (list != null && list.size() > 0) {
				for (TeachClass teachClass : list) {
					if (teachClass != null) {
						if (myClsId.equals(teachClass.getClassID())) {
							result = true;
							break;
						}
					}
				}
			}
		}

		return result;
	}

	public static void setClassId(String classid) {
		setCookie(CURRENT_CLASS_ID, classid);
	}

	public static String getClassId() {
		return getCookie(CURRENT_CLASS_ID);
	}

	/*
	 * 标记App已经启动过
	 */
	public static void setFirstStart() {
		// Any non-empty string marks the flag; the file is Java-serialized because its name lacks
		// the "new_" prefix.
		saveObject("isFirstStart", "FirstStart.ini");
	}

	/*
	 * 是否第一次运行App，是则返回true
	 */
	public static boolean getFirstStart() {
		// A missing or unreadable file gives null, which counts as a first start.
		String content = getObject("FirstStart.ini", null);

		return StringUtil.isEmpty(content);
	}

}
