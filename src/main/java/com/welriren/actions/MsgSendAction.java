/*
 * Sends a text message typed by the user to the terminals behind the vehicles selected in a
 * workbench view. init fetches the shared terminal monitor, and selectionChanged stores the latest
 * selection. When the action fires, run checks the selection and prompts for the text. It then
 * turns each selected row into a Term and passes all of them with the text in one dispatchMsg
 * call. A dialog reports the outcome. The workbench must call init before run, since only init
 * sets the monitor.
 */
package com.welriren.actions;

import com.jcomm.JCommException;
import com.jcomm.JCommManager;
import com.jcomm.msg.TermMsg;
import com.jcomm.termmgr.TermMonitor;
import com.jcomm.termmgr.vo.Term;
import com.welriren.vo.VehicleStatus;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class MsgSendAction implements IViewActionDelegate{

	private IViewPart viewPart = null;
	private ISelection selection = null;
	private TermMonitor termMonitor = null;
	public void init(IViewPart viewPart) {
		this.viewPart = viewPart;
		termMonitor = JCommManager.getInstance().getTermMonitor();
	}

	public void run(IAction action) {
		IStructuredSelection sels = (IStructuredSelection)selection;
		
		if (null == sels || sels.isEmpty()) {
            MessageDialog.openInformation(null, "警告", "请从车辆列表中选择要发送信息的车辆!");
            return;
        }	
		// The dialog starts empty and has no validator; pressing cancel returns before any
		// terminal is touched.
		InputDialog medDialog = new InputDialog(null, "消息发送", "请输入消息:", "", null);
		if (medDialog.open() != InputDialog.OK)
			return;
		String medContent = medDialog.getValue();
		// Blank text is rejected after the dialog closes, so an empty message is never dispatched.
		if (medContent == null || medContent.equals("")){
			MessageDialog.openInformation(null, "警告", "请输入要发送的消息内容!");
			return;
		}
		Iterator it = sels.iterator();
		ArrayList termList = new ArrayList();
		// Only the first vehicle number is kept, because it is shown only in the single-target
		// confirmation.
		String vehicleNum = null;
		// Any element of another type ends run at once, so nothing is sent, even for rows already
		// collected.
		while(it.hasNext()) {
			Object obj = it.next();
			Term term = new Term();
			if (obj instanceof VehicleStatus) {
				VehicleStatus targetInfo = (VehicleStatus)obj;
				term.termNum = targetInfo.getTermNum();
				term.cardNum = targetInfo.getSimNum();
				term.termType = targetInfo.getGpsTermType();
				if (vehicleNum == null)
					vehicleNum = targetInfo.getVehicleNum();			    
			}
			else if (obj instanceof TermMsg) {
		    	TermMsg msg = (TermMsg)obj;
				// Message rows have no separate SIM number, so the terminal number fills both the
				// terminal and card fields.
				term.termNum = msg.getTermNum();
				term.cardNum = msg.getTermNum();
				term.termType = msg.getTermType(); 
				if (vehicleNum == null)
					vehicleNum = msg.getVehicleNum();					
			}
			else return;
			termList.add(term);
		}
		if (0 == termList.size()) 
			return;
		Term[] terms = new Term[termList.size()];
		termList.toArray(terms);
		try {
			// The second argument is a new array the length of terms, so every entry is zero; for
			// example, two targets pass {0, 0}.
			termMonitor.dispatchMsg(terms, new short[terms.length], medContent);
		} catch (JCommException e) {
		    e.printStackTrace();
			MessageDialog.openInformation(null, "警告", e.getMessage());
			return;
		}
		// One target names its vehicle in the confirmation; more targets report only the count.
		if (terms.length == 1)
		    MessageDialog.openInformation(null, "消息发送", vehicleNum + "消息发送指令发送准备完毕!");
		else
			MessageDialog.openInformation(null, "消息发送", terms.length + "条消息发送准备完毕!");
	}

	public void selectionChanged(IAction action, ISelection sel) {
		this.selection = sel;
	}

}
