package com.baidu.mapapi.search.route;

/** Stand-in for the Baidu route search SDK: start and end of a driving search. */
public class DrivingRoutePlanOption {
	PlanNode from, to;

	public DrivingRoutePlanOption from(PlanNode node) {
		from = node;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode node) {
		to = node;
		return this;
	}
}
