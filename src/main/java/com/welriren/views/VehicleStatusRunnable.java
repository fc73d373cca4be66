/*
 * Queries each plate in a list in order and writes each status into a caller-supplied array at the
 * same index, then marks the manager's data as loaded.
 */
package com.welriren.views;

import com.welriren.facades.FacadeLocator;
import com.welriren.facades.IVehicleQuery;
import com.welriren.vo.VehicleStatus;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * 按车牌号列表查询车辆状态的带进度任务
 * 
 */
final class VehicleStatusRunnable implements IRunnableWithProgress {
	/**
	 * 创建此任务的车辆跟踪管理对象
	 */
	final MntTargetView.VehicleTargetManager manager;
	/**
	 * 要查询的车牌列表
	 */
	private final String[] plates;
	/**
	 * 查到的车辆信息列表，一个车牌对应一个车辆信息
	 */
	private final VehicleStatus[] statuses;
	
	/**
	 * 构造函数

	 * @param m	车辆跟踪管理对象
	 * @param ss 要查询的车牌列表
	 * @param status 存放查询结果的数组
	 */
	VehicleStatusRunnable(MntTargetView.VehicleTargetManager m, String[] ss, VehicleStatus[] status) {
		manager = m;
		plates = ss;
		// Only the array reference is kept, so results go straight into the caller's array, which
		// must be at least as long as plates.
		statuses = status;
	}
	
	/**
	 * 查询各车牌对应的车辆状态
	 * @see IRunnableWithProgress#run(IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		manager.dataLoaded = false;
		try
		{
				IVehicleQuery query = FacadeLocator.getInstance().getVehicleQuery();
				String s = manager.monthFormat.format(new Date());
				//依次查询直到把要查的全查出来
				for(int i = 0; i < plates.length; ++i) {
					statuses[i] = query.getVehicleStatus(plates[i], s);
				}
				//标记数据已加载
				manager.dataLoaded = true;
		}
		catch (SQLException e) {
			// Failure stops the loop: with three plates and an error on the second, only
			// statuses[0] is filled and dataLoaded stays false.
			e.printStackTrace();
		}
	}

}
