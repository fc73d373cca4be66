/*
 * Pairs a Feature with an action code, one of the five constants below, describing one edit.
 */
package com.galnovan.vo;

/***
 * 为Feature编辑封装的对象类
 */
public class EditFeatureWrapper{
	public final static int ADD_FEATURE = 0;//增加地形
	public final static int DELETE_FEATURE = 1;//删除地形
	public final static int UPDATE_FEATURE =2;//更改地形
	public final static int MOVE_FEATURE = 3;//移动地形
	public final static int UPDATE_FEATURE_LOC = 4;//更新定位信息
	public Feature feature = null;
	/**
	 * Holds an action code; nothing here checks that it is one of the constants.
	 */
	public int action;
}
