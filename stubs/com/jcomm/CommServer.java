// Stand-in for the terminal-communication server that ran inside JBoss and for the GPS terminals (neither available).
// Terminal reports are the lines appended to a feed file (system property jcomm.feed, default feed.txt in the data
// folder derby.system.home, else the working directory), one report a line:
//     termNum|dataType|gpsTime|lon|lat|speed|direction|text
// Each report is written to the database as the server wrote it and put into the message pool (c) that MsgDispatcher
// reads. Commands are written to CMD_HISTORY and as lines to outbox.txt beside the feed (those to GSM terminals are
// counted as short messages of the centre, SIM vmc0000001); terminals never answer
// on their own: an answer is a line someone puts in the feed.
package com.jcomm;

import com.jcomm.msg.TermMsg;
import com.jcomm.termmgr.TermController;
import com.jcomm.termmgr.TermMonitor;
import com.jcomm.termmgr.TermQuery;
import com.jcomm.termmgr.vo.AlarmOption;
import com.jcomm.termmgr.vo.Region;
import com.jcomm.termmgr.vo.RegionAlarmOption;
import com.jcomm.termmgr.vo.Term;
import com.jcomm.termmgr.vo.TermType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.jboss.logging.Logger;

public class CommServer implements TermMonitor, TermController, TermQuery, Runnable {

	private static final Logger logger = Logger.getLogger(CommServer.class);
	private static final CommServer instance = new CommServer();
	private static final String DATA_TYPES = "|定位|补发|报警|短信|系统消息|";

	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
	private File feed = null;
	private long feedPos = 0;
	private Thread reader = null;
	private Connection conn = null;

	private CommServer() {
		timeFormat.setLenient(false);
	}

	public static CommServer getInstance() {
		return instance;
	}

	/** Starts reading the feed from its present end; again (from where it stopped) if the reader died. */
	public synchronized void start() {
		if (reader != null && reader.isAlive())
			return;
		if (reader == null)
			feedPos = feed().length();
		reader = new Thread(this, "终端数据接收");
		reader.setDaemon(true);
		reader.start();
		logger.info("终端通信服务已启动, 数据文件: " + feed());
	}

	public void run() {
		while (true) {
			try {
				readFeed();
			} catch (IOException e) {
				logger.error("读取终端数据文件失败: " + feed, e);
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private synchronized File feed() {
		if (feed == null) {
			String home = System.getProperty("derby.system.home", System.getProperty("user.dir"));
			feed = new File(System.getProperty("jcomm.feed", new File(home, "feed.txt").getPath())).getAbsoluteFile();
		}
		return feed;
	}

	/** Hands every complete line appended since the last call to receive. */
	private void readFeed() throws IOException {
		long length = feed().length();
		if (length < feedPos)
			feedPos = 0; // the feed was replaced
		if (length == feedPos)
			return;
		RandomAccessFile in = new RandomAccessFile(feed, "r");
		byte[] buf = new byte[(int)(length - feedPos)];
		try {
			in.seek(feedPos);
			in.readFully(buf);
		} finally {
			in.close();
		}
		int begin = 0;
		for (int i = 0; i < buf.length; i++) {
			if (buf[i] == '\n') {
				String line = new String(buf, begin, i - begin, "UTF-8").trim();
				if (line.length() > 0)
					receive(line, i - begin);
				begin = i + 1;
			}
		}
		feedPos += begin;
	}

	/** One terminal report of the given size in bytes. */
	synchronized void receive(String line, int bytes) {
		String[] f = line.split("\\|", 8);
		try {
			if (f.length < 7 || DATA_TYPES.indexOf("|" + f[1] + "|") < 0)
				throw new IllegalArgumentException("格式不符");
			Timestamp gpsTime = new Timestamp(timeFormat.parse(f[2]).getTime());
			Double lon = Double.valueOf(f[3]);
			Double lat = Double.valueOf(f[4]);
			Double speed = Double.valueOf(f[5]);
			Double direction = Double.valueOf(f[6]);
			String text = f.length > 7 ? f[7] : "";
			String[] t = lookup(f[0]);
			if (t == null) {
				logger.warn("未登记的终端号码 " + f[0] + ", 丢弃: " + line);
				return;
			}
			Timestamp now = new Timestamp(System.currentTimeMillis());
			try {
				update("INSERT INTO vm_" + t[0] + " (LOC_DATE, LONGITUDE, LATITUDE, SPEED, DIRECTION, MSGTYPE, TEXT,"
						+ " POSITION_DATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] { gpsTime, lon, lat, speed, direction, f[1], cut(text, 200), now });
			} catch (SQLException e) {
				if (!"23505".equals(e.getSQLState()))
					throw e;
				logger.info("该时间的报告已保存过: " + line);
			}
			if (f[1].equals("定位") || f[1].equals("补发")) {
				// a re-sent (补发) fix only moves the vehicle when it is newer than the last known one
				Object[] args = { lon, lat, speed, direction, gpsTime, now, t[0], gpsTime };
				update("UPDATE VEHICLE_STATUS SET LONGITUDE = ?, LATITUDE = ?, SPEED = ?, DIRECTION = ?, LASTTIME = ?,"
						+ " POSITION_DATE = ?, ISONLINE = 1 WHERE VEHICLE_NUM = ?"
						+ (f[1].equals("补发") ? " AND (LASTTIME IS NULL OR LASTTIME < ?)" : ""),
						f[1].equals("补发") ? args : Arrays.copyOf(args, 7));
			}
			// GPRS terminals are charged by the byte, SMS (GSM) terminals by the message
			String flowCount = count(t[1], "GPRS".equals(t[3]) ? bytes : 1, t[2], t[3], now);
			c.new_().put(new TermMsg(t[6], t[2], t[0], t[5], f[1], timeFormat.format(gpsTime), lon.doubleValue(),
					lat.doubleValue(), speed.doubleValue(), direction.doubleValue(), text, flowCount));
		} catch (Exception e) {
			logger.warn("终端数据无效或无法保存, 丢弃: " + line, e);
		}
	}

	/** Adds n to the month's traffic of the SIM card in Term_Flow_Count and answers the month's total. */
	private String count(String sim, int n, String termType, String style, Timestamp now) throws SQLException {
		String month = monthFormat.format(now);
		if (update("UPDATE Term_Flow_Count SET flow_count = COALESCE(flow_count, 0) + ? WHERE sim_num = ?"
				+ " AND flow_month = ?", new Object[] { Integer.valueOf(n), sim, month }) == 0)
			update("INSERT INTO Term_Flow_Count (sim_num, flow_month, flow_count, terminal_type, connection_name)"
					+ " VALUES (?, ?, ?, ?, ?)", new Object[] { sim, month, Integer.valueOf(n), cut(termType, 10), cut(style, 10) });
		return row("SELECT flow_count FROM Term_Flow_Count WHERE sim_num = ? AND flow_month = ?",
				new Object[] { sim, month })[0];
	}

	/**
	 * The terminal's vehicle: {VEHICLE_NUM, SIM_NUM, GPSTERM_TYPE, TERM_STYLE, VEHICLETEAM_NUM, team NAME, TERM_NUM},
	 * or null when TERM_CONF does not know the terminal number.
	 */
	private String[] lookup(String termNum) throws SQLException {
		return row("SELECT t.VEHICLE_NUM, t.SIM_NUM, t.GPSTERM_TYPE, t.TERM_STYLE, v.VEHICLETEAM_NUM,"
				+ " COALESCE(m.NAME, ''), t.TERM_NUM FROM TERM_CONF t JOIN VEHICLE v ON v.VEHICLE_NUM = t.VEHICLE_NUM"
				+ " LEFT JOIN VEHICLETEAM m ON m.VEHICLETEAM_NUM = v.VEHICLETEAM_NUM WHERE t.TERM_NUM = ?",
				new Object[] { termNum });
	}

	private Connection connection() throws SQLException {
		if (conn == null || conn.isClosed()) {
			try {
				Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
			} catch (ClassNotFoundException e) {
				throw new SQLException("找不到Derby驱动: " + e.getMessage());
			}
			conn = DriverManager.getConnection("jdbc:derby:gisdb");
		}
		return conn;
	}

	private PreparedStatement prepare(String sql, Object[] args) throws SQLException {
		PreparedStatement ps = connection().prepareStatement(sql);
		for (int i = 0; i < args.length; i++)
			ps.setObject(i + 1, args[i]);
		return ps;
	}

	private int update(String sql, Object[] args) throws SQLException {
		PreparedStatement ps = prepare(sql, args);
		try {
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/** The first row of the query as strings, or null when there is none. */
	private String[] row(String sql, Object[] args) throws SQLException {
		PreparedStatement ps = prepare(sql, args);
		try {
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			String[] row = new String[rs.getMetaData().getColumnCount()];
			for (int i = 0; i < row.length; i++)
				row[i] = rs.getString(i + 1);
			return row;
		} finally {
			ps.close();
		}
	}

	private static String cut(String s, int max) {
		return s == null || s.length() <= max ? s : s.substring(0, max);
	}

	// ---- commands: resolved against TERM_CONF, recorded in CMD_HISTORY and the outbox ----

	private synchronized String[][] resolve(Term[] terms) throws JCommException {
		String[][] resolved = new String[terms.length][];
		for (int i = 0; i < terms.length; i++) {
			try {
				resolved[i] = lookup(terms[i].termNum);
			} catch (SQLException e) {
				throw new JCommException("查询终端失败: " + e.getMessage());
			}
			if (resolved[i] == null)
				throw new JCommException("终端号码 " + terms[i].termNum + " 未登记, 指令无法下发");
		}
		return resolved;
	}

	private synchronized void record(String[] t, String cmd, String param1, String param2) throws JCommException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		try {
			update("INSERT INTO CMD_HISTORY (CMD, NUM, CMD_DATE, VEHICLE_NUM, PARAM1, PARAM2) VALUES (?, ?, ?, ?, ?, ?)",
					new Object[] { cmd, t[6], now, t[0], cut(param1, 14), cut(param2, 120) });
			// a command to a GSM terminal is a short message sent by the centre's own modem (SIM vmc0000001)
			if ("GSM".equals(t[3]))
				count("vmc0000001", 1, "VMC", "GSM", now);
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(feed().getParentFile(), "outbox.txt"),
					true), "UTF-8");
			try {
				out.write(timeFormat.format(now) + "|" + t[6] + "|" + t[1] + "|" + t[2] + "|" + cmd + "|"
						+ (param1 == null ? "" : param1) + "|" + (param2 == null ? "" : param2) + "\n");
			} finally {
				out.close();
			}
		} catch (Exception e) {
			throw new JCommException("指令下发失败: " + e.getMessage());
		}
	}

	private void send(Term[] terms, String cmd, String param1, String param2) throws JCommException {
		String[][] resolved = resolve(terms);
		for (int i = 0; i < resolved.length; i++)
			record(resolved[i], cmd, param1, param2);
	}

	public void locate(Term[] terms) throws JCommException {
		send(terms, "LOCATE", null, null);
	}

	public void dispatchMsg(Term[] terms, short[] msgIds, String text) throws JCommException {
		String[][] resolved = resolve(terms);
		for (int i = 0; i < resolved.length; i++)
			record(resolved[i], "SENDMSG", String.valueOf(msgIds[i]), text);
	}

	public void disableVehicle(Term term) throws JCommException {
		send(new Term[] { term }, "OILKILL", null, null);
	}

	public void listenIn(Term term, String phone) throws JCommException {
		send(new Term[] { term }, "LISTEN", phone, null);
	}

	public void setAlarmOption(Term[] terms, AlarmOption option) throws JCommException {
		send(terms, "ALARMOPT", String.valueOf(option.value()), null);
	}

	public void setCenterNumber(Term[] terms, String[] centerNums) throws JCommException {
		StringBuffer nums = new StringBuffer();
		for (int i = 0; i < centerNums.length; i++)
			nums.append(i == 0 ? "" : ",").append(centerNums[i]);
		send(terms, "CENTERNUM", null, nums.toString());
	}

	public void track(Term[] terms, int intervalSeconds) throws JCommException {
		send(terms, "TRACK", String.valueOf(intervalSeconds), null);
	}

	public void setSpeedLimit(Term[] terms, short kmh) throws JCommException {
		send(terms, "SPEEDLIMIT", String.valueOf(kmh), null);
	}

	public void setAlarmRegion(Term term, Region[] regions, RegionAlarmOption option) throws JCommException {
		StringBuffer rects = new StringBuffer();
		for (int i = 0; i < regions.length; i++)
			rects.append(i == 0 ? "" : ";").append(regions[i].east).append(',').append(regions[i].west).append(',')
					.append(regions[i].north).append(',').append(regions[i].south);
		send(new Term[] { term }, "REGION", String.valueOf(option.value()), rects.toString());
	}

	public TermType[] supportTermTypes() {
		TermType gprs = new TermType();
		gprs.termType = "WDAVLS50A";
		gprs.commuType = "GPRS";
		TermType gsm = new TermType();
		gsm.termType = "WDAVLS80B";
		gsm.commuType = "GSM";
		return new TermType[] { gprs, gsm };
	}
}
