/*
 * Maps the COMPANY table to Company objects. Reads go through query and toCompanys; writes bind
 * Company getters in exactly the order of the placeholders. The company number is the key for
 * lookup, update and delete. updateCompany sets neither PARENTCOMPANY_NUM nor COMPANY_NUM, so an
 * update never moves a company to another parent.
 */
package com.welriren.model.impl;

import com.welriren.facades.ICompanyMgr;
import com.welriren.vo.Company;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 公司管理(表COMPANY)
 */
public class CompanyMgrImpl extends BaseMgr implements ICompanyMgr {

	/**
	 * 所有公司, 顶级公司(上级编号'0')在前
	 */
	public Company[] getCompanys() throws SQLException {
		// Sorts by parent number and then by own number, so companies under the same parent end up
		// next to each other.
		return toCompanys(query("SELECT * FROM COMPANY ORDER BY PARENTCOMPANY_NUM, COMPANY_NUM", new Object[0]));
	}

	public Company getCompany(String companyNum) throws SQLException {
		Company[] companys = toCompanys(query("SELECT * FROM COMPANY WHERE COMPANY_NUM=?", new Object[] { companyNum }));
		// Returns null when nothing matches; if several rows share the number, the first one wins.
		return companys.length == 0 ? null : companys[0];
	}

	public void addCompany(Company c) throws SQLException {
		// COMPANY_NUM is the tenth column here and the tenth value in the array; both lists must
		// stay aligned.
		update("INSERT INTO COMPANY (NAME,MANAGER,TEL,FAX,POSTALCODE,LINKMAN,LINKMAN_TEL,LINKMAN_FAX,EMAIL,COMPANY_NUM,ADDRESS,PARENTCOMPANY_NUM) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { c.getName(), c.getManager(), c.getTel(), c.getFax(), c.getPostalcode(), c.getLinkman(),
						c.getLinkmanTel(), c.getLinkmanFax(), c.getEmail(), c.getCompanyNum(), c.getAddress(), c.getParentCompanyNum() });
	}

	public void deleteCompany(Company c) throws SQLException {
		update("DELETE FROM COMPANY WHERE COMPANY_NUM=?", new Object[] { c.getCompanyNum() });
	}

	public void updateCompany(Company c) throws SQLException {
		// The company number is the last value and binds the WHERE clause.
		update("UPDATE COMPANY SET NAME=?,MANAGER=?,TEL=?,FAX=?,POSTALCODE=?,LINKMAN=?,LINKMAN_TEL=?,LINKMAN_FAX=?,EMAIL=?,ADDRESS=? WHERE COMPANY_NUM=?",
				new Object[] { c.getName(), c.getManager(), c.getTel(), c.getFax(), c.getPostalcode(), c.getLinkman(),
						c.getLinkmanTel(), c.getLinkmanFax(), c.getEmail(), c.getAddress(), c.getCompanyNum() });
	}

	private Company[] toCompanys(List rows) {
		Company[] companys = new Company[rows.size()];
		for (int i = 0; i < companys.length; i++) {
			Map row = (Map) rows.get(i);
			Company c = new Company();
			// str turns NULL columns into "", so no string field of the result is ever null.
			c.setCompanyNum(str(row, "COMPANY_NUM"));
			c.setParentCompanyNum(str(row, "PARENTCOMPANY_NUM"));
			c.setName(str(row, "NAME"));
			c.setManager(str(row, "MANAGER"));
			c.setTel(str(row, "TEL"));
			c.setFax(str(row, "FAX"));
			c.setPostalcode(str(row, "POSTALCODE"));
			c.setLinkman(str(row, "LINKMAN"));
			c.setLinkmanTel(str(row, "LINKMAN_TEL"));
			c.setLinkmanFax(str(row, "LINKMAN_FAX"));
			c.setEmail(str(row, "EMAIL"));
			c.setAddress(str(row, "ADDRESS"));
			companys[i] = c;
		}
		return companys;
	}
}
