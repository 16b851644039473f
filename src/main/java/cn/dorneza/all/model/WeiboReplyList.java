/*
 * Pairs a list of post replies, inherited from IListEntity as WeiboReplyBean items, with the post
 * itself in MicroBlog.
 */
package cn.dorneza.all.model;

/**
 * 微博评论列表
 */
public class WeiboReplyList extends IListEntity<WeiboReplyBean>{

    private WeiboBean MicroBlog ;

    public WeiboBean getMicroBlog() {
        return MicroBlog;
    }

    public void setMicroBlog(WeiboBean bean) {
        MicroBlog = bean;
    }
}
