/*
 * Hook AqClient runs on each non-null parsed result before delivery.
 */
package com.garsalix.edu.kindergartenv2.http;

public interface IMyTransformer<T> {
    public void transform(T result);
}
