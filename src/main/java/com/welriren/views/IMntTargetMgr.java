package com.welriren.views;

import com.welriren.vo.VehicleStatus;

/**
 * 车辆跟踪管理接口，所有能影响车辆跟踪视图的动作都由此接口提供
 * 
 */
public interface IMntTargetMgr {

	/**
	 * 获取所有车辆
	 */
	public void getAllMntTargets();

	/**
	 * 删除所有正在跟踪的车辆
	 */
	public void deleteAllMntTargets();

	/**
	 * 删除选定了正在跟踪的车辆
	 */
	public void deleteMntTargets(VehicleStatus[] vss);
	
	/**
	 * 根据输入的车牌号获取车辆
	 * @param vehicleNum
	 */
	public VehicleStatus  getVehicleStatus(String vehicleNum);

	/**
	 * 获取正在跟踪的车辆信息
	 */
	public VehicleStatus[] getTrackedVss();
	
	/**
	 * 设置需要跟踪的车辆信息，本函数将指定的车辆加入到车辆跟踪视图中
	 * @param vss
	 */
	public void setTrackedVss(VehicleStatus[] vss);

	/**
	 * 设置需要跟踪的车牌号
	 * @param vehicleNums
	 */
	public void setMntTargetNums(String[] vehicleNums);
	
	/**
	 * 刷新正在跟踪的车辆信息
	 */
	public void refreshTrackedVss();

	/**
	 * 将车辆信息显示到车辆跟踪视图中
	 * @param onlyTracked
	 */
	public void showTrackedVssInView(boolean onlyTracked);
}
