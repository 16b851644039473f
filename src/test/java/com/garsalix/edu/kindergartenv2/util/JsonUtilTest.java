/*
 * Checks that JsonUtil.parseObject binds a JSON object into a generic list wrapper when given its
 * full generic type, and parses text that is a bare array into a fastjson JSONArray.
 */
package com.garsalix.edu.kindergartenv2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;

import org.junit.Test;

import cn.dorneza.all.model.IListEntity;
import cn.dorneza.all.model.WeiboBean;

public class JsonUtilTest {

	@Test
	public void listResponseBindsTypedItems() {
		String json = "{\"State\":true,\"Count\":7,\"List\":[{\"ID\":\"w1\",\"Content\":\"hi\",\"SmallImgPath\":[\"qiniu_a.jpg\"]}]}";
		// The anonymous TypeReference subclass carries the full type IListEntity<WeiboBean>, which
		// is what lets the List items bind as WeiboBean.
		IListEntity<WeiboBean> list = JsonUtil.parseObject(json, new TypeReference<IListEntity<WeiboBean>>() {}.getType());
		assertTrue(list.getState());
		assertEquals(7, list.getCount());
		WeiboBean w = list.getList().get(0);
		assertEquals("w1", w.getID());
		assertEquals("qiniu_a.jpg", w.getSmallImgPath().get(0));
	}

	@Test
	public void bareArrayParsesAsJsonArray() {
		JSONArray groups = JsonUtil.parseObject("[{\"GroupId\":\"g1\",\"GroupName\":\"n\"}]", JSONArray.class);
		assertEquals("g1", groups.getJSONObject(0).getString("GroupId"));
	}
}
