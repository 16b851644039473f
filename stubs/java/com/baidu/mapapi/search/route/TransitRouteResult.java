package com.baidu.mapapi.search.route;

/** Stand-in for the Baidu route search SDK: never delivered (only driving routes are searched). */
public class TransitRouteResult {
}
