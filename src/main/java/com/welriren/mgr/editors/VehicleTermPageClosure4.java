/*
 * Selection handler that sends a control-center number to one terminal. The term type and number
 * come from VehicleTermPage._access$8(page), and setCenterNumber is called on
 * VehicleTermPage._access$9(page). It shows a warning on CommuException, otherwise an information
 * message.
 */
package com.welriren.mgr.editors;

import com.commu.CommuException;
import com.commu.termmanage.vo.TerminalData;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class VehicleTermPageClosure4 extends SelectionAdapter {
	final VehicleTermPage page;
	VehicleTermPageClosure4(VehicleTermPage page) {
		this.page = page;
	}
	public void widgetSelected(SelectionEvent e) {
		TerminalData td = new TerminalData();
		td.termType = VehicleTermPage._access$8(page).getTermType();
		td.termNum = VehicleTermPage._access$8(page).getTermNum();
		try {
			// The single center number is wrapped in a one-element array, matching the one-element
			// terminal array.
			VehicleTermPage._access$9(page).setCenterNumber(new TerminalData[] { td },
					new String[] { VehicleTermPage._access$8(page).getCtrlCenterNum() });
		} catch (CommuException ex) {
			ex.printStackTrace();
			MessageDialog.openWarning(null, "警告", "指令发送失败!");
			return;
		}

		MessageDialog.openInformation(null, "信息", "下发指令就绪!");
	}
}
