/*
 * Integer codes for the kind of a synced item: unknown, folder, generic file, and specific file
 * kinds such as photo, audio, video, voice, document and text.
 */
package com.garsalix.edu.kindergartenv2.util;

public class SyncFile {

    /**
     * The codes run from 0 to 8 without gaps.
     */
    public final static int TYPE_UNKNOW = 0;
    public final static int TYPE_FOLDER = 1;
    public final static int TYPE_FILE = 2;
    /**
     * 文件为图片
     */
    public final static int TYPE_FILE_PHOTO = 3;

    /**
     * 文件为音频
     */
    public final static int TYPE_FILE_AUDIO = 4;

    /**
     * 文件为视频
     */
    public final static int TYPE_FILE_VIDEO = 5;

    /**
     * 文件为语音
     */
    public final static int TYPE_FILE_VOICE = 6;


    public final static int TYPE_FILE_DOC = 7;

    public final static int TYPE_FILE_TXT = 8;

}
