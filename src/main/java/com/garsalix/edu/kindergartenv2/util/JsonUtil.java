package com.garsalix.edu.kindergartenv2.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.lang.reflect.Type;

/**
 * fastjson helpers. A ParameterizedType such as IListEntity<WeiboBean> binds its element type, so
 * setList receives typed items.
 */
public class JsonUtil {

	public static <T> T parseObject(String json, Class<T> clz) {
		return JSON.parseObject(json, clz);
	}

	public static <T> T parseObject(String json, Type type) {
		return JSON.parseObject(json, type);
	}

	public static <T> T parseObject(String json, TypeReference<T> type) {
		return JSON.parseObject(json, type);
	}

	public static String toJSONString(Object obj) {
		return JSON.toJSONString(obj);
	}
}
