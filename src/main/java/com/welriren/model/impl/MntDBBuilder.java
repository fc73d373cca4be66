/*
 * Builds an embedded Derby database named gisdb, creating it if absent, by running a fixed list of
 * SQL statements in array order over one auto-committing connection. Each statement either creates
 * a table, adds a key or constraint, or inserts a seed row. A failing statement is printed and
 * skipped, so the rest still run. Parent tables are created, keyed and seeded before the tables
 * whose foreign keys reference them, so that order must be kept when entries are added or moved.
 */
package com.welriren.model.impl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Holds only static members and is run through main.
 */
public class MntDBBuilder {
    /**
     * Each entry is run on its own, so each must be a single statement. The inserts give no column
     * list, so their values must follow the column order of the matching CREATE TABLE. The seed
     * rows chain by number: the COMPANY and VEHICLETEAM rows both use 1168315298290, and the
     * VEHICLE row names that team, so each insert meets the foreign key added just before it. The
     * second TERM_CONF row passes NULL for the nullable VEHICLE_NUM, which the vehicle_key foreign
     * key does not check.
     */
    private static String[] statements = {
            "CREATE TABLE AUTH (\tUSERDESC varchar (60) ," +
            "\tPASSWORD varchar (33)  NOT NULL ," +
            "\tUSERNAME varchar (50)  NOT NULL ," +
            "\tISVALID varchar (1)  NOT NULL ," +
            "\tISADMIN varchar (1)  NOT NULL ," +
            "   acceptAlarm varchar (1) NOT NULL ," +
            "   acceptMsg varchar (1) NOT NULL ," +
            "   sim varchar(15) )",
            "insert into auth values('default admin user', 'admin', 'admin', 'Y', 'Y', 'N', 'N', '')",
    		"CREATE TABLE CMD_HISTORY (" +
    		"\tCMD varchar (12)  NOT NULL ," +
    		"\tNUM varchar (70)  NOT NULL ," +
    		"\tCMD_DATE timestamp NOT NULL ," +
    		"\tVEHICLE_NUM varchar (20)  NOT NULL ," +
    		"\tPARAM1 varchar (14) ," +
    		"\tPARAM2 varchar (120) ," +
    		"\tUSERNAME varchar (20)  )",

    		"CREATE TABLE COMPANY (" +
    		"\tNAME varchar (50) ," +
    		"\tMANAGER varchar (15) ," +
    		"\tTEL varchar (16) ," +
    		"\tFAX varchar (30) ," +
    		"\tPOSTALCODE varchar (10) ," +
    		"\tLINKMAN varchar (15) ," +
    		"\tLINKMAN_TEL varchar (30) ," +
    		"\tLINKMAN_FAX varchar (30) ," +
    		"\tEMAIL varchar (50) ," +
    		"\tCOMPANY_NUM varchar (70)  NOT NULL ," +
    		"\tADDRESS varchar (150) ," +
    		"\tPARENTCOMPANY_NUM varchar (70)  )",
            "alter table COMPANY add primary key (COMPANY_NUM)",
            "insert into company values('某运输公司', '张经理', '020-88888888', '020-88888888',"+
            "'200083', '小赵', '020-86666666', '020-86666666', '', '1168315298290', '南京某地', '0')",

    		"CREATE TABLE TERM_MSG_COUNT (" +
    		"\tSIM_NUM varchar (11)  NOT NULL ," +
    		"\tMSG_MONTH varchar (7)  NOT NULL ," +
    		"\tCONSUME_MSGS int ," +
    		"\tLAST_TIME timestamp )",

    		"CREATE TABLE Term_Flow_Count (" +
    		"\tsim_num varchar (11)  NOT NULL ," +
    		"\tflow_month varchar (7)  NOT NULL ," +
    		"\tflow_count int ," +
    		"\tterminal_type varchar (10) ," +
    		"\tconnection_name varchar (10)  )",

    		"CREATE TABLE VEHICLETEAM (" +
    		"\tNAME varchar (50) ," +
    		"\tCOMPANY_NUM varchar (70)  NOT NULL ," +
    		"\tTEL varchar (16) ," +
    		"\tTEL_EXTENSION varchar (10) ," +
    		"\tFAX varchar (30) ," +
    		"\tFAX_EXTENSION varchar (10) ," +
    		"\tLINKMAN varchar (15) ," +
    		"\tVEHICLETEAM_NUM varchar (70)  NOT NULL ," +
    		"\tLINKMAN_TEL varchar (16) ," +
    		"\tEMAIL varchar (50) ," +
    		"\tMANAGER varchar (15) ," +
    		"\tMANAGER_TEL varchar (16) ," +
    		"\tPOSTALCODE varchar (10) ," +
    		"\tADDRESS varchar (150) )",
            "alter table VEHICLETEAM add primary key (VEHICLETEAM_NUM)",
            "alter table VEHICLETEAM add constraint company_key foreign key (COMPANY_NUM) references COMPANY(COMPANY_NUM)",
            "insert into VEHICLETEAM values('车队A', '1168315298290', '020-88888888', '3215', '020-86666666', '3215',"+
            " '赵小姐', '1168315298290', '020-86666666', '', '', '', '', '南京某地')",

    		"CREATE TABLE VEHICLE (" +
    		"\tVEHICLETEAM_NUM varchar (70)  NOT NULL ," +
    		"\tTYPE varchar(20) ," +
    		"\tVEHICLE_NUM varchar (20)  NOT NULL ," +
    		"\tLENGTH decimal(12, 3) ," +
    		"\tWIDTH decimal(12, 3) ," +
    		"\tHIGH decimal(12, 3) ," +
    		"\tLENGTH_AVAIL decimal(12, 3) ," +
    		"\tLENGTH_UNIT varchar (3) ," +
    		"\tTON decimal(12, 3) ," +
    		"\tTON_AVAIL decimal(12, 3) ," +
    		"\tTON_UNIT varchar (3) ," +
    		"\tVOLUME_AVAIL decimal(12, 3) ," +
    		"\tVOLUME_UNIT varchar (3) ," +
    		"\tLICENSE varchar (12) ," +
    		"\tPASSPORT varchar (12) ," +
    		"\tBRIDGE_TYPE varchar(10) ," +
    		"\tOWNERSHIP varchar(10) ," +
    		"\tOWNER varchar (40) ," +
    		"\tTEL_OWNER varchar (20) )",
            "alter table VEHICLE add primary key (vehicle_num)",
            "alter table VEHICLE add constraint vehicleTeam_key foreign key (VEHICLETEAM_NUM) references VEHICLETEAM(VEHICLETEAM_NUM)",
            "insert into VEHICLE values('1168315298290', '解放', '晋A88886', 6.4, 2.8, 2.6, 6.0, '米', 3.2, 2.6,"+
            "  '吨', 5.8, '立方米', '', '', '双桥', '自有', '', '')",
    		"CREATE TABLE TERM_CONF (" +
    		"\tVEHICLE_NUM varchar (20)," +
    		"\tSIM_NUM varchar (11)  NOT NULL ," +
    		"\tGPSTERM_TYPE varchar (20)  NOT NULL ," +
    		"\tSMS_CENTER_NUM varchar (17) ," +
    		"\tCTRL_CENTER_NUM varchar (12) ," +
    		"\tSTATION_NUM varchar (12) ," +
    		"\tTIME_INTERVAL decimal(5, 0) ," +
    		"\tDISTANCE_INTERVAL decimal(5, 0) ," +
    		"\tSTOPTRACK decimal(1, 0) ," +
    		"\tSTOPVEHICLE decimal(1, 0) ," +
    		"\tSHORTMSG1 varchar (500) ," +
    		"\tSHORTMSG2 varchar (500) ," +
    		"\tSHORTMSG3 varchar (500) ," +
    		"\tSHORTMSG4 varchar (500) ," +
    		"\tSHORTMSG5 varchar (500) ," +
    		"\tSHORTMSG6 varchar (500) ," +
    		"\tPHONE_OPTION decimal(1, 0) ," +
    		"\tPHONE_NUMS varchar (150) ," +
    		"\tWARN_OPTION decimal(1, 0) ," +
    		"\tREGION_OPTION decimal(1, 0) ," +
    		"\tSPEED_LIMIT decimal(3, 0) ," +
    		"\tMONITOR_NUM varchar (30) ," +
    		"\tTERM_NUM varchar(70) NOT NULL ," +
    		"\tTERM_STYLE varchar (10)  NOT NULL ," +
    		"\tEAST decimal(10, 7) NOT NULL ," +
    		"\tWEST decimal(10, 7) NOT NULL ," +
    		"\tSOUTH decimal(10, 7) NOT NULL ," +
    		"\tNORTH decimal(10, 7) NOT NULL ," +
    		"\tMAXSPEEDTIME decimal(3, 0) NOT NULL)",
            "alter table term_conf add constraint vehicle_key foreign key (VEHICLE_NUM) references VEHICLE(VEHICLE_NUM)",
            "insert into TERM_CONF values('晋A88886', '13900000000', 'WDAVLS50A', '', '', '', 30, 500, 0, 0, '', '', '', '', '', '', 0, '', 0, 0, 80, '', '1168315298290','GPRS', 0.0, 0.0, 0.0, 0.0, 30)",
            "insert into TERM_CONF values(NULL, 'vmc0000001', 'VMC', '', '', '', 30, 500, 0, 0, '', '', '', '', '', '', 0, '', 0, 0, 80, '', 'vmc0000001', 'GSM', 0.0, 0.0, 0.0, 0.0, 30)",
    		"CREATE TABLE VEHICLE_DRIVER (" +
    		"\tDRIVER_NAME varchar (20)  NOT NULL ," +
    		"\tTEL varchar (20) ," +
    		"\tADDR varchar (35) ," +
    		"\tVEHICLE_NUM varchar (20)  NOT NULL ," +
    		"\tISPRIMO varchar (10)  NOT NULL ," +
    		"\tBIRTHDAY varchar(20) ," +
    		"\tFAMILY_NAME1 varchar (20) ," +
    		"\tFAMILY_NAME2 varchar (20) ," +
    		"\tFAMILY_NAME3 varchar (20) ," +
    		"\tFAMILY_TEL1 varchar (20) ," +
    		"\tFAMILY_TEL2 varchar (20) ," +
    		"\tFAMILY_TEL3 varchar (20) ," +
    		"\tFAMILY_BIRTHDAY1 varchar(20) ," +
    		"\tFAMILY_BIRTHDAY2 varchar(20) ," +
    		"\tFAMILY_BIRTHDAY3 varchar(20) ," +
    		"\tDRIVER_LICENCE_NUM varchar (50)  ) ",
            "insert into VEHICLE_DRIVER values('老张', '020-88888888', '', '晋A88886', '主驾', '1967-03-03 15:15:15', '', '', '', '', '', '',  '', '', '', '')",

    		"CREATE TABLE VEHICLE_STATUS (" +
    		"\tVEHICLETEAM_NUM varchar (70)  NOT NULL ," +
    		"\tVEHICLE_NUM varchar (20)  NOT NULL ," +
    		"\tVEHICLE_LOC varchar (80) ," +
    		"\tLASTTIME timestamp ," +
    		"\tLONGITUDE decimal(10, 7) NOT NULL ," +
    		"\tLATITUDE decimal(9, 7) NOT NULL ," +
    		"\tSPEED decimal(6, 2) ," +
    		"\tDIRECTION float ," +
    		"\tPOSITION_DATE timestamp," +
    		"\tisonline int )",
            "insert into VEHICLE_STATUS values('1168315298290', '晋A88886', '未知', '2007-01-03 15:15:15', 0, 0, 0, 0, '2007-01-03 15:15:15', 1)",

    		"CREATE TABLE vm_晋A88886 (" +
    		"\tLOC_DATE timestamp NOT NULL ," +
    		"\tLONGITUDE decimal(10, 7) ," +
    		"\tLATITUDE decimal(9, 7) ," +
    		"\tSPEED decimal(6, 2) ," +
    		"\tDIRECTION float ," +
    		"\tMSGTYPE varchar (20) ," +
    		"\tTEXT varchar (200) ," +
    		"\tPOSITION_DATE timestamp NOT NULL )",
            "alter table vm_晋A88886 add constraint locData_unique unique(loc_date)"
    };

	/**
	 * Tries every statement even after failures, so reaching the end does not mean all of them
	 * succeeded. Only exceptions from loading the driver, connecting or closing leave main.
	 */
	public static void main(String[] args) throws Exception {
		// Loads Derby's embedded driver so DriverManager can resolve the jdbc:derby URL. If the
		// Derby jar is missing, a ClassNotFoundException is thrown out of main.
		Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
        // With create=true, Derby creates the gisdb database if it does not exist and opens it
        // otherwise. The location is resolved against derby.system.home, which defaults to the
        // working directory.
        Connection connection = DriverManager.getConnection("jdbc:derby:gisdb;create=true" , "","");
        // Commits each statement as it executes, so tables and rows from earlier successes stay in
        // place when a later statement fails.
        connection.setAutoCommit(true);
		// On a rerun against an existing gisdb, each CREATE TABLE and constraint fails and is
		// skipped. Inserts into tables with no primary key, such as AUTH, then add another copy of
		// their row. A failed CREATE also makes the later inserts into that table fail.
		for(int i=0;i<statements.length;i++){
			try{
				// Printed before executing so a failing statement's SQL appears just ahead of its
				// stack trace.
				System.out.println(statements[i]);
			    PreparedStatement statement = connection.prepareStatement(statements[i]);
			    statement.execute();
			    statement.close();
			    // Printed only on success, so an index missing from the output marks a statement
			    // that failed.
			    System.out.println("i="+i);
			}catch(SQLException e){
			    // Swallows the error so the loop moves on to the next entry; the SQL is printed
			    // again after the trace.
			    e.printStackTrace();
			    System.out.println(statements[i]);
			}
		}
		// Reached after every entry has been tried, whatever their outcome.
		connection.close();
		// Printed however many statements failed; check the stack traces and any missing i= lines
		// to confirm the build.
		System.out.println("DB build OK!");
	}
}
