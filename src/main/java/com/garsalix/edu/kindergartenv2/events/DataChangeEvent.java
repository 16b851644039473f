/*
 * Pairs an HttpStatus result with an int target that the constructor sets.
 */
package com.garsalix.edu.kindergartenv2.events;

import cn.dorneza.all.model.HttpStatus;

public class DataChangeEvent {

    public int Target = -1;
    public HttpStatus Result;

    public DataChangeEvent(int target, HttpStatus bean) {
        Target = target;
        Result = bean;
    }
}
