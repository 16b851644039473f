/*
 * Generic list response holding a count and a list of T. setList turns fastjson JSONObject
 * elements into T, reading T from the subclass's declared supertype (MsgBean for MsgListEntity);
 * any other elements are taken as the list itself.
 */
package cn.dorneza.all.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class IListEntity<T> extends HttpStatus {
	private int Count;
	private List<T> List = new ArrayList<T>();

	public int getCount() {
		return Count;
	}

	public void setCount(int count) {
		Count = count;
	}

	// 用反射获取泛型类型
	private Type getIAqCallBackType(Class<?> c) {
		Type t = c.getGenericSuperclass();
		return ((ParameterizedType) t).getActualTypeArguments()[0];
	}

	public List<T> getList() {
		return List;
	}

	@SuppressWarnings("unchecked")
	public void setList(List<T> StrList) {
		try {
			if (StrList != null && StrList.size() > 0) {
				// Only the first element is checked; converted items are appended to the existing
				// list, and null or empty input changes nothing.
				if (StrList.get(0) instanceof JSONObject) {
					Type t = getIAqCallBackType(getClass());
					for (T jsobj : StrList) {
						JSONObject js = (JSONObject) jsobj;
						T obj = JSON.parseObject(js.toJSONString(), t);
						List.add(obj);
					}
				} else {
					List = StrList;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
