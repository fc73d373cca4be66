/*
 * Builds one embedded Derby database per JVM for the model tests and offers small JDBC helpers
 * over it. build() makes an empty temporary directory, points derby.system.home at it, runs
 * MntDBBuilder with its console output discarded, and registers a shutdown hook that stops Derby
 * and deletes the directory. The static built flag makes later calls return at once. exec,
 * tableExists and addVehicle all reach the database gisdb under that home, so build() must run
 * before them and before anything starts Derby through FacadeLocator.
 */
package com.welriren.model.impl;

import com.welriren.facades.FacadeLocator;
import com.welriren.vo.Vehicle;
import com.welriren.vo.VehicleDriver;
import com.welriren.vo.VehicleTerm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 测试用数据库: 每个JVM一次, 在临时目录中由MntDBBuilder建库; 退出时删除
 */
public class GisDbFixture {

	public static final String SEED_TEAM = "1168315298290";

	/**
	 * Read and written only inside the synchronized build(); it is set last, so a build that
	 * throws is attempted again on the next call.
	 */
	private static boolean built = false;

	public static synchronized void build() throws Exception {
		if (built) {
			return;
		}
		// createTempFile reserves a unique name; deleting that file and making a directory in its
		// place leaves an empty directory of that name.
		final File home = File.createTempFile("gisdb", "");
		home.delete();
		home.mkdir();
		// This must come before the first Derby connection, because Derby reads its home only when
		// it boots.
		System.setProperty("derby.system.home", home.getPath());
		PrintStream out = System.out;
		PrintStream err = System.err;
		// MntDBBuilder's output goes into a buffer that is thrown away, and stderr is pointed at
		// the same stream; the finally block restores both even when the build throws.
		System.setOut(new PrintStream(new ByteArrayOutputStream()));
		System.setErr(System.out);
		try {
			MntDBBuilder.main(new String[0]);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		if (!new File(home, "gisdb").isDirectory()) // Derby took its home when it started: FacadeLocator used before build()
			throw new IllegalStateException("Derby started before derby.system.home was set; see derby.log in the working directory");
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					// A connection URL with no database name and shutdown=true stops the whole
					// Derby system, which releases the files before they are deleted.
					DriverManager.getConnection("jdbc:derby:;shutdown=true");
				} catch (SQLException e) {
					// 关闭Derby时总是抛出XJ015
				}
				delete(home);
			}
		});
		built = true;
	}

	/**
	 * Deletes depth first, because File.delete fails on a directory that is not empty; listFiles
	 * returns null for a plain file, which ends the recursion.
	 */
	private static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}

	public static void exec(String sql) throws SQLException {
		Connection con = DriverManager.getConnection("jdbc:derby:gisdb");
		try {
			con.createStatement().execute(sql);
		} finally {
			con.close();
		}
	}

	public static boolean tableExists(String name) throws SQLException {
		Connection con = DriverManager.getConnection("jdbc:derby:gisdb");
		try {
			// Derby stores unquoted table names in upper case in SYS.SYSTABLES, so "vm_晋V0001" is
			// looked up as "VM_晋V0001".
			ResultSet rs = con.createStatement().executeQuery("SELECT * FROM SYS.SYSTABLES WHERE TABLENAME='" + name.toUpperCase() + "'");
			return rs.next();
		} finally {
			con.close();
		}
	}

	/**
	 * 新车辆(带一个司机和终端), 如VehicleEditor.doSave保存新车那样保存
	 */
	public static Vehicle addVehicle(String teamNum, String vehicleNum, String sim) throws SQLException {
		Vehicle vehicle = new Vehicle();
		vehicle.setVehicleTeamNum(teamNum);
		vehicle.setVehicleNum(vehicleNum);
		VehicleDriver driver = new VehicleDriver();
		// The driver's own vehicle number is a fixed text; addDriver is given the real vehicle
		// number as a separate argument.
		driver.setVehicleNum("某车号");
		driver.setDriverName("老李");
		driver.setIsPrimo("主驾");
		// VehicleMgrTest expects this flag to read FALSE after the save.
		driver.set("isNew", true);
		vehicle.setDrivers(new VehicleDriver[] { driver });
		VehicleTerm term = new VehicleTerm();
		term.setSimNum(sim);
		term.setTermNum(sim);
		vehicle.setTerm(term);

		// The vehicle is saved first, then its driver under its vehicle number, then the terminal
		// once it carries that number.
		FacadeLocator facade = FacadeLocator.getInstance();
		facade.getVehicleMgr().addVehicle(vehicle);
		facade.getVehicleDriverMgr().addDriver(vehicle.getVehicleNum(), driver);
		term.setVehicleNum(vehicle.getVehicleNum());
		facade.getTermMgr().addTerm(term);
		return vehicle;
	}
}
