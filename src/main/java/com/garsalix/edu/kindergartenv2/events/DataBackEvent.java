/*
 * Carries a result of any type along with an int target.
 */
package com.garsalix.edu.kindergartenv2.events;

public class DataBackEvent<T> {

    public int Target;
    public T Result;

    public DataBackEvent(int target, T bean) {
        Target = target;
        Result = bean;
    }
}
