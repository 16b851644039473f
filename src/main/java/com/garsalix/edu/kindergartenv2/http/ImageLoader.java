/*
 * Loads images into ImageViews with Picasso, scaling each to fit a maximum box without cropping.
 * String sources go through HttpUrl.getImgUrl, so relative names gain a host and Qiniu names gain
 * a size query. The placeholder and rotation come from static defaults shared by every loader.
 */
package com.garsalix.edu.kindergartenv2.http;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageLoader {
    /**
     * Static, so setLoadingImage on any instance changes the placeholder for all loaders and for
     * the static helpers.
     */
    static int defaultResid = R.drawable.img_loading_default;
    static int defaultDegrees = 0;
    Context m_context;
    int m_maxWidth = 2048;
    int m_maxHeight = 2048;

    /**
     * One size bounds both width and height.
     */
    public ImageLoader(Context context, int maxWidth) {
        init(context, maxWidth, maxWidth);
    }

    public ImageLoader(Context context, int maxWidth, int maxHeight) {
        init(context, maxWidth, maxHeight);
    }

    private void init(Context context, int maxWidth, int maxHeight) {
        m_context = context;
        m_maxWidth = maxWidth;
        m_maxHeight = maxHeight;
    }

    public void loadImage(String imgUrl, ImageView imageView) {
        loadImage(imgUrl, imageView, defaultResid, m_maxWidth, m_maxHeight);
    }

    public void loadImage(String imgUrl, ImageView imageView, int errorResid, int maxWidth, int maxHeight) {
        // An empty address shows the given resource at once instead of requesting anything;
        // otherwise errorResid serves as the placeholder while loading.
        if (StringUtil.isEmpty(imgUrl)) {
            loadImageView(m_context, errorResid, imageView);
        } else {
            String url = HttpUrl.getImgUrl(imgUrl, maxWidth, maxHeight);
            if (!StringUtil.isEmpty(url)) {
                Picasso.with(m_context).load(url).resize(maxWidth, maxHeight)
                        .centerInside()
                        .placeholder(errorResid).rotate(defaultDegrees)
                        .into(imageView);
            }
        }
    }

    public void loadImage(Uri uri, ImageView imageView) {
        Picasso.with(m_context).load(uri).resize(m_maxWidth, m_maxHeight)
                .centerInside()
                .rotate(defaultDegrees)
                .into(imageView);
    }

    public void loadImage(File file, ImageView imageView) {
        Picasso.with(m_context).load(file).resize(m_maxWidth, m_maxHeight)
                .centerInside()
                .rotate(defaultDegrees)
                .into(imageView);
    }


    /**
     * Resources are loaded at their own size, with no resize.
     */
    public void loadImage(int imageResid, ImageView imageView) {
        Picasso.with(m_context).load(imageResid).rotate(defaultDegrees)
                .into(imageView);
    }

    public void loadImage(String imgUrl, ImageView imageView, int errorResid) {
        loadImage(imgUrl, imageView, errorResid, m_maxWidth, m_maxHeight);
    }

    /**
     * The string goes to Picasso as it is, without HttpUrl, and no placeholder is set.
     */
    public void loadImageNoDefault(String imgUrl, ImageView imageView) {
        Picasso.with(m_context).load(imgUrl)
                .resize(m_maxWidth, m_maxHeight)
                .centerInside()
                .rotate(defaultDegrees)
                .into(imageView);
    }

    /**
     * maxSize bounds both sides; the static default rotation is not applied here.
     */
    public static void loadImageView(Context context, Uri uri, ImageView imageView, int maxSize) {
        Picasso.with(context).load(uri)
                .resize(maxSize, maxSize)
                .centerInside()
                .placeholder(defaultResid)
                .into(imageView);
    }

    public static void loadImageView(Context context, int imageResid, ImageView imageView) {
        Picasso.with(context).load(imageResid).rotate(defaultDegrees)
                .into(imageView);
    }

    public static void loadImageView(Context context, File file, ImageView imageView) {
        Picasso.with(context).load(file).rotate(defaultDegrees)
                .into(imageView);
    }

    public void setLoadingImage(int defaultResid) {
        ImageLoader.defaultResid = defaultResid;
    }
}
