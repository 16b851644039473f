/*
 * Holds the app's custom permission name for Mi push delivery as a string constant.
 */
package com.garsalix.edu.kindergartenv2;

public final class Manifest {
    public static final class permission {
        /**
         * 自定义权限
         */
        public static final String MIPUSH_RECEIVE = "com.garsalix.edu.kindergartenv2.permission.MIPUSH_RECEIVE";
    }
}
