/*
 * Runs the same all-vehicle query as a transaction step, reaching the manager through its owning
 * task, and lets SQLException propagate to the caller.
 */
package com.welriren.views;

import com.welriren.facades.FacadeLocator;
import com.welriren.facades.IVehicleQuery;
import com.welriren.model.impl.TransactionWorker;

import java.sql.SQLException;
import java.util.Date;

/**
 * 一个事务(transaction)，用来获取所有的车辆信息
 * 
 */
final class AllVehicleStatusWorker implements TransactionWorker {
	/**
	 * 所属的查询任务
	 */
	final AllVehicleStatusRunnable runnable;
	
	/**
	 * 构造函数
	 * @param r 所属的查询任务
	 */
	AllVehicleStatusWorker(AllVehicleStatusRunnable r) {
		runnable = r;
	}
	
	/**
	 * 查询所有车辆状态，并将结果填充到车辆跟踪管理对象中
	 * @see TransactionWorker#run()
	 */
	public void run() throws SQLException  {
		// 查询车辆状态
		IVehicleQuery query = FacadeLocator.getInstance().getVehicleQuery();
		// Unlike the progress task, this never touches dataLoaded.
		String s = runnable.manager.monthFormat.format(new Date());
		//填充到管理对象的属性中
		runnable.manager.vehicles = query.getAllVehicleStatuses(s);
	}
}
