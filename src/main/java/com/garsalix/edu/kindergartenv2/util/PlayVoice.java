/*
 * Wraps one shared MediaPlayer in a lazily created singleton that plays voice clips from a path or
 * a raw resource. When a clip is tied to a tapped ImageView, that view's AnimationDrawable runs
 * while it plays. Every play call first runs stopPlaying, which resets the player so a new source
 * can be set, restores the previous image and clears the remembered path. The remembered path
 * turns a second tap on the same clip into a stop. The isPlaying overload lets a different view
 * take over the running animation.
 */
package com.garsalix.edu.kindergartenv2.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.garsalix.edu.kindergartenv2.ShareApp;

public class PlayVoice {
    private MediaPlayer mPlayer = null;
    /**
     * 上一次播放的语音,或正在播放的语音
     */
    String mLastVoicePath = "";
    /**
     * 上一次播放语音时,图片的原图片资源
     */
    int mLastResid = -1;
    /**
     * 语音播放动画
     */
    AnimationDrawable mVoiceAnimation;
    /**
     * 语音播放是点击的图片
     */
    ImageView mLastImage;

    private PlayVoice() {
        mPlayer = new MediaPlayer();
    }

    private static PlayVoice mInstance = null;

    public static PlayVoice getInstance() {
        if (mInstance == null) {
            mInstance = new PlayVoice();
        }
        return mInstance;
    }

    /**
     * Shared final step of every play call. It prepares synchronously and starts, returning false
     * when prepare or start throws, for example when setting the data source failed earlier.
     */
    boolean Playing() {
        try {
            if(mPlayer!=null) {
                AudioManager am = (AudioManager) ShareApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
                mPlayer.setVolume(am.getStreamVolume(AudioManager.STREAM_SYSTEM), am.getStreamVolume(AudioManager.STREAM_SYSTEM));
                mPlayer.prepare();
                mPlayer.start();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A failed setDataSource is only printed. The prepare that follows then fails, so the result
     * is false.
     */
    public boolean Playing(String voiceFile) {
        stopPlaying();
        try {
            mPlayer.setDataSource(voiceFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Playing();
    }

    public boolean Playing(String voiceFile, ImageView voiceImage, int resId) {
        // The path comparison ignores case. Playing the same clip again stops it and returns
        // false, which acts as a toggle.
        if (mLastVoicePath.equalsIgnoreCase(voiceFile)) {
            stopPlaying();
            return false;
        } else {
            stopPlaying();
            mLastResid = resId;
            mLastImage = voiceImage;
            mLastVoicePath = voiceFile;
            // The cast sits outside the try, so a drawable that is not an AnimationDrawable throws
            // ClassCastException to the caller.
            mVoiceAnimation = (AnimationDrawable) voiceImage.getDrawable();
            try {
                mPlayer.setDataSource(voiceFile);
                if(mPlayer!=null) {
                    // On natural completion the image and path are restored just as stopPlaying
                    // does, but the player is not reset here. The next play call resets it.
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (null != mVoiceAnimation) {
                                mVoiceAnimation.stop();
                                mVoiceAnimation = null;
                            }
                            if (null != mLastImage) {
                                if (-1 != mLastResid)
                                    mLastImage.setImageResource(mLastResid);
                                mLastImage = null;
                            }
                            mLastVoicePath = "";
                            mLastResid = -1;
                        }
                    });
                    // The animation starts only after playback has actually started, so a failed
                    // prepare leaves the image static.
                    if (Playing()) {
                        if (mVoiceAnimation != null) {
                            mVoiceAnimation.start();
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Playback failed: restore the image and forget the path, so the next tap tries again.
            stopPlaying();
        }
        return false;
    }

    /**
     * Plays a clip bundled as a raw resource. The file descriptor is needed because the resource
     * lives inside the package.
     */
    public boolean Playing(int resid) {
        stopPlaying();
        try {
            AssetFileDescriptor assetFd = ShareApp.getInstance().getResources().openRawResourceFd(resid);
            // 原始资源位于安装包内,需指定偏移和长度
            mPlayer.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
            assetFd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Playing();
    }

    /**
     * Stops only while playing, then always resets. The reset returns the player to the idle
     * state, which setDataSource requires.
     */
    public void stopPlaying() {
        if(mPlayer!=null){
            if(isPlaying())mPlayer.stop();
            mPlayer.reset();
        }

        if (null != mVoiceAnimation) {
            mVoiceAnimation.stop();
            mVoiceAnimation = null;
        }
        if (null != mLastImage) {
            if (-1 != mLastResid)
                mLastImage.setImageResource(mLastResid);
            mLastImage = null;
        }
        // These are cleared even when no image was attached, so the next call to the same path is
        // not treated as a repeat.
        mLastResid = -1;
        mLastVoicePath = "";
    }

    public boolean isPlaying() {
        return (mPlayer == null) ? false: mPlayer.isPlaying();
    }


    /**
     * 检测这个音频是否正在播放, 如果是,则在这个img上直接执行动画
     */
    public boolean isPlaying(ImageView img, String voiceFile, int animid) {
        // The check succeeds only while the same path (ignoring case) is playing and an animation
        // is active. The new view then gets animid as its drawable, and the animation restarts on
        // it.
        if (img != null && mPlayer != null && mPlayer.isPlaying() && mLastVoicePath != null && mLastVoicePath.equalsIgnoreCase(voiceFile)) {
            if (null != mVoiceAnimation) {
                img.setImageResource(animid);
                mVoiceAnimation = (AnimationDrawable) img.getDrawable();
                mLastImage = img;
                mVoiceAnimation.start();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 when there is no player. Otherwise it returns whatever MediaPlayer reports for
     * its current state.
     */
    public int getDuration() {
        return (mPlayer == null) ? -1 : mPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return (mPlayer == null) ? -1 : mPlayer.getCurrentPosition();
    }

}
