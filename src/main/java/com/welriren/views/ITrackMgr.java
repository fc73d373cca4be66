package com.welriren.views;

/**
 *  车辆轨迹管理接口
 *
 */
public	interface	ITrackMgr	{

	/**
	 * 查询车辆轨迹
	 */
	public void queryVehicleTrack();
	
	/**
	 * 画车辆轨迹
	 */
	public void drawTrack();

	/**
	 * 播放车辆轨迹
	 */
	public void playBackTrack();

	/**
	 * 清空轨迹
	 */
	public void clearTrack();
}
