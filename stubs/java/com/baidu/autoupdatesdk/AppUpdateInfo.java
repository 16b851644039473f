package com.baidu.autoupdatesdk;

/** Stand-in for the Baidu auto-update SDK: never handed out (there is never an update). */
public class AppUpdateInfo {
}
