/*
 * Declares the operations for listing, fetching by company number, adding, deleting and updating
 * companies, each able to throw SQLException.
 */
package com.welriren.facades;

import com.welriren.vo.Company;

import java.sql.SQLException;

public interface ICompanyMgr {
	public Company[] getCompanys() throws SQLException;
	public Company getCompany(String companyNum) throws SQLException;
	public void addCompany(Company company) throws SQLException;
	public void deleteCompany(Company company) throws SQLException;
	public void updateCompany(Company company) throws SQLException;
}
