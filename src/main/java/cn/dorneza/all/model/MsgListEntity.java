package cn.dorneza.all.model;

/**
 * @function : 消息实体
 */
public class MsgListEntity extends IListEntity<MsgBean> {
	/**
	 * Content type codes 1 to 4. Binding T to MsgBean also lets IListEntity resolve the element
	 * type by reflection.
	 */
	public static final int PRT_TEXT = 1;
	public static final int PRT_VOICE = 2;
	public static final int PRT_PHOTO = 3;
	public static final int PRT_LOCATION = 4;
}
