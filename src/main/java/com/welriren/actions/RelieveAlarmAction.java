/*
 * Relieves the alarm for one terminal chosen in the view's message list. run reads the selection
 * stored by selectionChanged and requires a TermMsg whose data type equals the alarm label. It
 * builds a Term from that message and asks the shared TermMonitor to set AlarmOption.RELIEVE. It
 * then deletes every message with that terminal number from the viewer's LinkedList input and
 * refreshes the viewer. init must run first, because it captures both the view and the monitor.
 */
package com.welriren.actions;

import com.jcomm.JCommException;
import com.jcomm.CommManager;
import com.jcomm.msg.TermMsg;
import com.jcomm.termmgr.TermMonitor;
import com.jcomm.termmgr.vo.AlarmOption;
import com.jcomm.termmgr.vo.Term;

import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class RelieveAlarmAction implements IViewActionDelegate {
	private ISelection selection = null;
	private TermMonitor termMonitor=null;
	private IViewPart  viewPart=null;
	public void init(IViewPart view) {
		viewPart=view;
		termMonitor=CommManager.getInstance().getTermMonitor();
	}

	public void run(IAction action) {
		IStructuredSelection selections = (IStructuredSelection) selection;
		if (selections == null || selections.isEmpty()) {
			MessageDialog
					.openInformation(null, "警告", "请从报警信息列表中选择要解除报警的车辆!");
			return;
		}
		Object selObj = selections.getFirstElement();
		if (!(selObj instanceof TermMsg)) {
			MessageDialog
					.openInformation(null, "警告", "请从报警信息列表中选择要解除报警的车辆!");
			return;
		}
		TermMsg selTermMsg = (TermMsg) selObj;
		// Any selection that is not an alarm message gets the same warning as an empty selection,
		// and no command is sent.
		if (!selTermMsg.getDataType().equals("报警")) {
			MessageDialog
					.openInformation(null, "警告", "请从报警信息列表中选择要解除报警的车辆!");
			return;
		}
		Term term=new Term();
		term.termNum=selTermMsg.getTermNum();
		term.cardNum=selTermMsg.getTermNum();
		term.termType=selTermMsg.getTermType();
		Viewer mntTermMsgList=(Viewer)viewPart.getAdapter(Viewer.class);
		// The iterator is taken before the command so the finally block can prune the list through
		// iter.remove without a concurrent-modification error.
		Iterator iter=((LinkedList)mntTermMsgList.getInput()).iterator();
		try {
			termMonitor.setAlarmOption(new Term[]{term},AlarmOption.RELIEVE);
		} catch (JCommException e) {
			e.printStackTrace();
			MessageDialog
			.openInformation(null,"警告",selTermMsg.getVehicleNum()+":"+e.getMessage());
			return;
		}finally{
			String selTermNum=selTermMsg.getTermNum();
			while(iter.hasNext()){
				TermMsg tmpMsg=(TermMsg)iter.next();
				if(selTermNum.equals(tmpMsg.getTermNum())){
					iter.remove();
				}
			}
			mntTermMsgList.refresh();
		}
		MessageDialog.openInformation(null,"解除报警",selTermMsg.getVehicleNum()+"解除报警指令发送准备完毕!");
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}
}
