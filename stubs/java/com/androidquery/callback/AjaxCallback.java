package com.androidquery.callback;

import com.androidquery.util.AQUtility;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the patched android-query AjaxCallback the app was written against; it takes the
 * place of the served 0.25.9 one and extends its AbstractAjaxCallback with two things:
 * cacheRemoveKey(List): the file-cache key is the URL plus the params without those keys (the
 * app's url + params.toString()), so another page or user never gets this one's cache; and the
 * type defaults to Object, so a call without type(...) is still sent (stock drops it when the
 * AQuery holds an Activity) and its transformer turns the response into the result, also when
 * the same callback is sent again.
 */
public class AjaxCallback<T> extends AbstractAjaxCallback<T, AjaxCallback<T>> {
    private Map<String, ?> mParams;
    private List<String> mRemoveKeys;
    private Transformer mTransformer;

    @SuppressWarnings("unchecked")
    public AjaxCallback() {
        type((Class<T>) (Class<?>) Object.class);
    }

    public AjaxCallback<T> cacheRemoveKey(List<String> keys) {
        mRemoveKeys = keys;
        return this;
    }

    /** Kept for a callback sent again (the app replays it after a re-login); stock clears it when done. */
    @Override
    public AjaxCallback<T> transformer(Transformer transformer) {
        mTransformer = transformer;
        return super.transformer(transformer);
    }

    @Override
    public void async(android.content.Context context) {
        super.transformer(mTransformer);
        super.async(context);
    }

    @Override
    public AjaxCallback<T> params(Map<String, ?> params) {
        mParams = params;
        return super.params(params);
    }

    /** 缓存键：url + 去掉 cacheRemoveKey 的参数（逐个 put，toString 次序与 app 自己算的一致） */
    private String cacheKey() {
        if (mParams == null)
            return getUrl();
        Map<String, Object> p = new HashMap<String, Object>();
        for (Map.Entry<String, ?> e : mParams.entrySet()) {
            if (mRemoveKeys == null || !mRemoveKeys.contains(e.getKey()))
                p.put(e.getKey(), e.getValue());
        }
        return getUrl() + p;
    }

    @Override
    protected File accessFile(File cacheDir, String url) {
        return super.accessFile(cacheDir, cacheKey());
    }

    @Override
    protected void filePut(String url, T object, File file, byte[] data) {
        super.filePut(url, object, AQUtility.getCacheFile(file.getParentFile(), cacheKey()), data);
    }
}
