/*
 * Loads the status of every vehicle into the shared tracking manager as a progress task, and sets
 * the manager's dataLoaded flag to true only when the query succeeds.
 */
package com.welriren.views;

import com.welriren.facades.FacadeLocator;
import com.welriren.facades.IVehicleQuery;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * 查询所有车辆状态的带进度任务
 * 
 */
final class AllVehicleStatusRunnable implements IRunnableWithProgress {
	/**
	 * 车辆跟踪管理对象，查询结果存放到其中
	 */
	final MntTargetView.VehicleTargetManager manager;
	
	/**
	 * 构造函数
	 * @param m 车辆跟踪管理对象
	 */
	AllVehicleStatusRunnable(MntTargetView.VehicleTargetManager m) {
		manager = m;
	}
	
	/**
	 * 查询所有车辆状态并更新vehicles的数据
	 * @see IRunnableWithProgress#run(IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Cleared first so that dataLoaded is never true while vehicles is being replaced or after
		// a failed query.
		manager.dataLoaded = false;
		try {
			// 查询车辆状态
			IVehicleQuery query = FacadeLocator.getInstance().getVehicleQuery();
			// The current date, formatted with the manager's monthFormat, is the second argument
			// of the query.
			String s = manager.monthFormat.format(new Date());
			//填充到管理对象的属性中
			manager.vehicles = query.getAllVehicleStatuses(s);
			manager.dataLoaded = true;
		} catch (SQLException e) {
			// The error is only printed: vehicles keeps its previous value and dataLoaded stays
			// false.
			e.printStackTrace();
		}
	}

}
