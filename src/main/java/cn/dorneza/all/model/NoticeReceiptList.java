/*
 * List of NoticeReceiptBean entries with two extra counts, UnReceiptedCount and NeedReceiptCount,
 * held independently of the list size and of each other.
 */
package cn.dorneza.all.model;

public class NoticeReceiptList extends IListEntity<NoticeReceiptBean> {
	private int UnReceiptedCount;
	private int NeedReceiptCount;

	public int getUnReceiptedCount() {
		return UnReceiptedCount;
	}

	public void setUnReceiptedCount(int unReceiptedCount) {
		UnReceiptedCount = unReceiptedCount;
	}

	public int getNeedReceiptCount() {
		return NeedReceiptCount;
	}

	public void setNeedReceiptCount(int needReceiptCount) {
		NeedReceiptCount = needReceiptCount;
	}

}
