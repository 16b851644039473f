/*
 * List of NewsTypeBean categories, converted through IListEntity, with a separate task count.
 */
package cn.dorneza.all.model;

/**
 * @function : 通知、任务头部
 */
public class NoticeHeadBean extends IListEntity<NewsTypeBean> {
	private int TaskCount;

	public int getTaskCount() {
		return TaskCount;
	}

	public void setTaskCount(int taskCount) {
		TaskCount = taskCount;
	}

}
