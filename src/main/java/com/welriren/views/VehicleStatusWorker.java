/*
 * Runs the per-plate query as a transaction step, storing results in the manager's vehicles array
 * instead of the task's result array.
 */
package com.welriren.views;

import com.welriren.facades.FacadeLocator;
import com.welriren.facades.IVehicleQuery;
import com.welriren.model.impl.TransactionWorker;

import java.sql.SQLException;
import java.util.Date;

/**
 * 事务，查询车辆
 */
final class VehicleStatusWorker implements TransactionWorker {
	/**
	 * 所属的查询任务
	 */
	final VehicleStatusRunnable runnable;
	/**
	 * 要查询的车牌号列表
	 */
	private final String[] plates;
	
	/**
	 * 构造函数
	 * @param r 所属的查询任务
	 * @param ss 要查询车辆信息的车牌号列表
	 */
	VehicleStatusWorker(VehicleStatusRunnable r, String[] ss) {
		runnable = r;
		plates = ss;
	}
	
	/**
	 * 开始查询
	 */
	public void run() throws SQLException  {
		IVehicleQuery query = FacadeLocator.getInstance().getVehicleQuery();
		String s = runnable.manager.monthFormat.format(new Date());
		// Index i of plates maps to index i of vehicles, so vehicles must already exist and be at
		// least as long as plates; an SQLException stops the loop with earlier entries already
		// replaced.
		for(int i = 0; i < plates.length; ++i)
			//调用门面类查询具体车辆信息，查出来后填充到管理对象的车辆数组中
			runnable.manager.vehicles[i] = query.getVehicleStatus(plates[i], s);
	}
}
