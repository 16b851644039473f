/*
 * Resolves the web API and message server base addresses, lazily from stored config with built-in
 * fallbacks, and exposes public static endpoint strings built from them when the class loads.
 * getUrl and getImgUrl map a relative name onto the right host by its prefix. The two setters
 * replace a base address and then use reflection to rewrite the endpoint fields that were built
 * from the old one.
 */
package com.garsalix.edu.kindergartenv2.http;

import cn.dorneza.all.model.HttpConfig;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.util.StringUtil;

public class HttpUrl {
    public static final int PAGE_SIZE = 20;
    /**
     * Read from string resources when the class loads, so resources must be reachable by then.
     */
    private static String QiniuServerUrl = StringUtil.getString(R.string.host_qiniu);
    private static String QiniuChatServerUrl = StringUtil.getString(R.string.host_qiniuchat);
    /**
     * These empty initializers run before the endpoint fields further down, in textual order. The
     * first getter call from those fields then loads the config. Moving these lines below the
     * endpoint fields would reset the loaded values to empty.
     */
    private static String MsgServerUrl = "";
    private static String WebServerUrl = "";

    public static String getUrl(String subUrl) {
        String url;
        if (StringUtil.isEmpty(subUrl)) {
            url = getWebServerUrl();
        } else if (subUrl.startsWith("http://") || subUrl.startsWith("https://") || subUrl.startsWith("www.")) {
            //subUrl为过往服务器全路径则直接返回
            url = subUrl;
            if (subUrl.startsWith("www.")) {
                url = "http://" + subUrl;
            }
        } else if (subUrl.startsWith("qiniu_")) {
            //subUrl为七牛图片库则拼接七牛地址
            url = QiniuServerUrl + subUrl;
        } else if (subUrl.startsWith("chat_")) {
            //subUrl为聊天消息中七牛,直接添加地址头直接返回
            url = QiniuChatServerUrl + subUrl;
        } else {
            //否则，拼接subUrl
            url = getWebServerUrl() + subUrl;
        }

        return url;
    }

    /**
     * Only qiniu_ and chat_ names get the size query. For example, (qiniu_a.jpg, 200, 100) becomes
     * qiniu_a.jpg?imageView/2/w/200/h/100 before getUrl adds the Qiniu host; other names pass to
     * getUrl unchanged. An empty name returns an empty string.
     */
    public static String getImgUrl(String imgUrl, int imgWidth, int imgHeight) {
        String url = "";
        if (StringUtil.isEmpty(imgUrl)) {
            return "";
        }

        url = imgUrl;
        if (imgUrl != null && (imgUrl.startsWith("qiniu_") || imgUrl.startsWith("chat_"))) {
            url = String.format("%1$s?imageView/2/w/%2$d/h/%3$d", imgUrl, imgWidth, imgHeight);
        }
        url = getUrl(url);
        return url;
    }

    public static String getMsgServerUrl() {
        // Loads the config only while the value is empty; once a value or the fallback is stored,
        // later calls return it directly.
        if (StringUtil.isEmpty(MsgServerUrl)) {
            getServerUrl();
        }
        if (StringUtil.isEmpty(MsgServerUrl)) {
            MsgServerUrl = "http://203.0.113.10:30018/";
        }
        return MsgServerUrl;
    }

    public static void setMsgServerUrl(String msgServerUrl) {
        // The old base is read before assigning, and the getter is called again so that an empty
        // new value falls back to the built-in address before fields are rebased.
        String old = getMsgServerUrl();
        HttpUrl.MsgServerUrl = msgServerUrl;
        rebase(old, getMsgServerUrl(), "chat_", "push_");
    }

    /**
     * The endpoint fields are built once, when the class loads. This moves those whose names start
     * with one of the prefixes from the old server address to the new one.
     */
    private static void rebase(String oldUrl, String newUrl, String... prefixes) {
        for (java.lang.reflect.Field f : HttpUrl.class.getFields()) {
            for (String p : prefixes) {
                if (f.getName().startsWith(p)) {
                    try {
                        String v = (String) f.get(null);
                        if (v.startsWith(oldUrl)) {
                            f.set(null, newUrl + v.substring(oldUrl.length()));
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Built from the message server base, which ends in a slash by default, so these paths have no
     * leading slash; setMsgServerUrl rebases these chat_ and push_ fields.
     */
    public static String chat_SendMsg = getMsgServerUrl() + "sendMsg";
    public static String chat_DeleteMsg = getMsgServerUrl() + "deleteMsg";
    public static String chat_GetMsgList = getMsgServerUrl() + "msgList";
    public static String chat_GetConvList = getMsgServerUrl() + "convList";
    public static String push_SubTopics = getMsgServerUrl() + "push/subtopics";
    public static String push_UnSubscribe = getMsgServerUrl() + "push/unsubscribe";

    private static void getServerUrl() {
        // Moves config from the legacy key to the new one. A value under Config.dat is cleared
        // there and saved as new_Config.dat; otherwise new_Config.dat is read.
        HttpConfig cfg = LocalCookie.getObject("Config.dat", null);
        if (cfg == null) {
            cfg = LocalCookie.getObject("new_Config.dat", HttpConfig.class);
        } else {
            LocalCookie.saveObject(null, "Config.dat");
            LocalCookie.saveObject(cfg, "new_Config.dat");
        }

        // Both bases come from the config at once, whichever getter asked; empty values here still
        // get the getters' fallbacks.
        if (cfg != null) {
            MsgServerUrl = cfg.getMsgServerUrl();
            WebServerUrl = cfg.getWebServerUrl();
        }
    }

    public static String getWebServerUrl() {
        // Same lazy load and fallback as the message address; the default web base has no trailing
        // slash.
        if (StringUtil.isEmpty(WebServerUrl)) {
            getServerUrl();
        }
        if (StringUtil.isEmpty(WebServerUrl)) {
            WebServerUrl = "http://www.app-host.example:30005";
        }
        return WebServerUrl;
    }

    /**
     * Rebases only the new_ fields; chat_ and push_ fields follow the message server instead.
     */
    public static void setWebServerUrl(String webServerUrl) {
        String old = getWebServerUrl();
        HttpUrl.WebServerUrl = webServerUrl;
        rebase(old, getWebServerUrl(), "new_");
    }

    /**
     * Paths begin with a slash because the web base is joined without one.
     */
    public static String new_getVersion = getWebServerUrl() + "/Api/SysConfig/GetVersion";
    public static String new_getClassFilesList = getWebServerUrl() + "/Api/ClassFiles/GetClassFilesList";

    public static String new_getFeedBackList = getWebServerUrl() + "/Api/Feedback/GetFeedBackList";
    public static String new_createFeedBack = getWebServerUrl() + "/Api/Feedback/CreateFeedback";

    public static String new_getCourseList = getWebServerUrl() + "/Api/Course/GetCourseList";
    public static String new_getCourseDetail = getWebServerUrl() + "/Course/Details";
    public static String new_getCookBookList = getWebServerUrl() + "/Api/CookBook/GetCookBookList";
    public static String new_getCookBookDetail = getWebServerUrl() + "/CookBook/Details";
    public static String new_getCompany = getWebServerUrl() + "/Api/Company/GetCompany";

    public static String new_user_login = getWebServerUrl() + "/Api/User/Login";
    public static String new_user_logout = getWebServerUrl() + "/Api/User/LoginOut";
    public static String new_user_relogin = getWebServerUrl() + "/Api/User/ReLogin";
    public static String new_user_getinfo = getWebServerUrl() + "/Api/User/GetUserInfo";
    public static String new_user_updatehead = getWebServerUrl() + "/Api/User/UpdateUserHeaderImg";
    public static String new_user_updateBgImg = getWebServerUrl() + "/Api/User/UpdateFamilyInfo";
    public static String new_user_updateTeacher = getWebServerUrl() + "/Api/User/UpdateTeacherInfo";
    public static String new_user_updateStudent = getWebServerUrl() + "/Api/User/UpdateStudentInfo";
    public static String new_user_updatePassWord = getWebServerUrl() + "/Api/User/UpdatePassWord";
    public static String new_user_changeStudent = getWebServerUrl() + "/Api/User/ChangeDefaultStudent";
    public static String new_user_changeClass = getWebServerUrl() + "/Api/User/ChangeDefaultClass";
    public static String new_forget_getCode = getWebServerUrl() + "/Api/VCode/GetCode";
    public static String new_forget_checkCode = getWebServerUrl() + "/Api/VCode/CheckCode";
    public static String new_forget_resetpwd = getWebServerUrl() + "/Api/User/ResetPassWord";
    public static String new_user_getPubGroup = getWebServerUrl() + "/Api/User/GetPubGroup";
    public static String new_getBroadCastList = getWebServerUrl() + "/Api/BroadCast/GetBroadCastList";
    public static String new_getBroadCastReplyList = getWebServerUrl() + "/Api/BroadCast/GetBroadCastReplyList";
    public static String new_getBroadCastDetails = getWebServerUrl() + "/Api/BroadCast/GetBroadCastDetails";
    public static String new_createBroadCast = getWebServerUrl() + "/Api/BroadCast/NewCreateBroadCast";
    public static String new_replyBroadCast = getWebServerUrl() + "/Api/BroadCast/CreateBroadCastReply";
    public static String new_createReceipt = getWebServerUrl() + "/Api/BroadCast/CreateReceipt";
    public static String new_getReceiptList = getWebServerUrl() + "/Api/BroadCast/GetReceiptList";
    public static String new_getNotReceiptList = getWebServerUrl() + "/Api/BroadCast/GetNotReceiptList";


    public static String new_getMicroBlogList = getWebServerUrl() + "/Api/MicroBlog/GetMicroBlogList";
    public static String new_getMicroBlogReplyList = getWebServerUrl() + "/Api/MicroBlog/GetMicroBlogReplyList";
    public static String new_createTopic = getWebServerUrl() + "/Api/MicroBlog/CreateMicroBlog";
    public static String new_replyTopic = getWebServerUrl() + "/Api/MicroBlog/ReplyTopic";
    public static String new_replyToReply = getWebServerUrl() + "/Api/MicroBlog/ReplyToReply";
    public static String new_deleteTopic = getWebServerUrl() + "/Api/MicroBlog/DeleteMicroBlog";
    public static String new_deleteReply = getWebServerUrl() + "/Api/MicroBlog/DeleteReply";
    public static String new_collectMicroBlog = getWebServerUrl() + "/Api/MicroBlog/CollectMicroBlog";
    public static String new_cancleCollect = getWebServerUrl() + "/Api/MicroBlog/CancleCollect";

    public static String new_deleteSubReply = getWebServerUrl() + "/Api/MicroBlog/DeleteReplyReply";
    public static String new_likeMicroBlog = getWebServerUrl() + "/Api/MicroBlog/CreateMicroBlogPraise";
    public static String new_cancelLike = getWebServerUrl() + "/Api/MicroBlog/CancelMicroBlogPraise";
    public static String new_getBlogLikeList = getWebServerUrl() + "/Api/MicroBlog/GetMicroBlogPraiseList";
    public static String new_getClassTeacherAndParent = getWebServerUrl() + "/Api/User/GetClassTeacherAndParent";
    public static String new_getClassMember = getWebServerUrl() + "/Api/User/GetClassMember";
    public static String new_getCompanyTeacher = getWebServerUrl() + "/Api/User/GetCompanyTeacher";


    public static String new_getNewsType = getWebServerUrl() + "/Api/News/NewGetNewsType";
    public static String new_getNewsList = getWebServerUrl() + "/Api/News/GetNewsList";
    public static String new_getNewsDetail = getWebServerUrl() + "/News/Details";
    public static String new_getLastNews = getWebServerUrl() + "/Api/News/NewGetLastNews";
    public static String new_getRequestList = getWebServerUrl() + "/Api/LeaveRequst/GetRequestList";
    public static String new_getRequestDetail = getWebServerUrl() + "/LeaveRequst/Details";
    public static String new_RequestSign = getWebServerUrl() + "/Api/LeaveRequst/Sign";
    public static String new_RequestAudit = getWebServerUrl() + "/Api/LeaveRequst/Audit";
    public static String new_RequestDetele = getWebServerUrl() + "/Api/LeaveRequst/Detele";

    public static String new_getCardScanList = getWebServerUrl() + "/Api/Card/GetCardScanList";
    public static String new_postScanData = getWebServerUrl() + "/Api/Card/ScanData";

    /**
     * Fixed strings that no setter rebases; Download_Url is relative, unlike the two full
     * addresses above it.
     */
    public static String AppStore_Url = "http://www.app-host.example/Business/Sys/funGrid.aspx";
    public static String BaiduMap_Url = "http://www.app-host.example/baiduMap.html";
    public static String Download_Url = "/appinfo/download.html";

}
