/*
 * Serializable pair of a group id and a group name held in public fields.
 */
package cn.dorneza.all.model;

import java.io.Serializable;

/**
 * @function : 发表选择群体
 */
public class PubGroupBean implements Serializable {
	public String GroupId;
	public String GroupName;
}
