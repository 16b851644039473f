package com.garsalix.edu.kindergartenv2.events;

import cn.dorneza.all.model.HttpStatus;

/**
 * Pairs an int target with an HttpStatus result. The constructor always overwrites the -1 default.
 */
public class DataChangeEvent {

    public int Target = -1;
    public HttpStatus Result2;

    public DataChangeEvent(int target, HttpStatus bean) {
        Target = target;
        Result2 = bean;
    }
}
