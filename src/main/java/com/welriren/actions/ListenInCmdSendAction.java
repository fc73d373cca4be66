/*
 * Sends a listen-in command for a vehicle picked from the alarm message list. run checks that the
 * cached selection's first element is a TermMsg whose data type is the alarm label. It then builds
 * a Term from it, asks the user for a phone number and passes both to the communication layer's
 * shared TermMonitor. Success or the exception message is reported in a dialog.
 */
package com.welriren.actions;

import com.jcomm.JCommException;
import com.jcomm.JCommManager;
import com.jcomm.msg.TermMsg;
import com.jcomm.termmgr.TermMonitor;
import com.jcomm.termmgr.vo.Term;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ListenInCmdSendAction implements IViewActionDelegate{

	private IViewPart viewPart = null;
	private ISelection selection = null;
	private TermMonitor termMonitor = null;
	
	public void init(IViewPart viewpart) {
		this.viewPart = viewpart;
		termMonitor = JCommManager.getInstance().getTermMonitor();
	}

	public void run(IAction action) {
	    IStructuredSelection sels = (IStructuredSelection)selection;
		
		if (null == sels || sels.isEmpty()) {
            MessageDialog.openInformation(null, "警告", "请从报警信息列表中选择要监听的车辆!");
            return;
        }	 
		// Only the first selected element is used; any further ones are ignored.
		Object obj = sels.getFirstElement();
		if (!(obj instanceof TermMsg)) {
			MessageDialog.openInformation(null, "警告", "请从报警信息列表中选择要监听的车辆!");
			return;
		}
		TermMsg msg = (TermMsg)obj;
		if (!msg.getDataType().equals("报警")) {
			MessageDialog.openInformation(null, "警告", "请从报警信息列表中选择要监听的车辆!");
			return;
		}
		
		Term term = new Term();
		term.termNum = msg.getTermNum();
		term.cardNum = msg.getTermNum();
		term.termType = msg.getTermType(); 
		// Cancelling the dialog returns quietly, while an empty entry gets a warning instead.
		InputDialog simDialog = new InputDialog(null, "监听", "请输入电话号码:", "", null);
		if (simDialog.open() != InputDialog.OK)
			return;
		String simNum = simDialog.getValue();
		if (simNum == null || simNum.equals("")){
			MessageDialog.openInformation(null, "警告", "请输入用于监听的固话号码或手机号码!");
			return;
		}
		
		//下发监听指令
		try {
			termMonitor.listenIn(term, simNum);
		} catch (JCommException e) {
			e.printStackTrace();
			MessageDialog.openInformation(null, "警告", e.getMessage());
			return;
		}
        MessageDialog.openInformation(null, "监听", msg.getVehicleNum() + "监听指令发送准备完毕!");
	}

	public void selectionChanged(IAction action, ISelection sel) {
		selection = sel;
	}
	
}
