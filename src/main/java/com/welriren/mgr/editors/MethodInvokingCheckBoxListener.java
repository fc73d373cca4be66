/*
 * Pushes a check box's state into a bean property through a reflected one-argument setter, then
 * marks the owning editor dirty. widgetSelected reads the button's selection, converts it to the
 * setter's parameter type and passes it to invokeSetter.
 */
package com.welriren.mgr.editors;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

public class MethodInvokingCheckBoxListener implements SelectionListener {

	private Object target = null;
	private Method setter = null;
	private ICommEditor editor = null;
	
	public MethodInvokingCheckBoxListener(Object target,Method setter,ICommEditor editor){
		this.target = target;
		this.setter = setter;
		this.editor = editor;
	}
	
	/**
	 * The editor is marked dirty only when the reflective call returns normally; on any caught
	 * failure the trace is printed and the dirty flag is left as it was.
	 */
	private void invokeSetter(Object value){
		try {
			setter.invoke(this.target,value);
			this.editor.setDirty(true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {

	}

	@SuppressWarnings("unchecked")
	public void widgetSelected(SelectionEvent e) {
		Object src = e.getSource();
		if(src instanceof Button){
			boolean isSel = ((Button) src).getSelection();
			
			Class[] paramClss = this.setter.getParameterTypes();
			if(paramClss.length > 1)//if more than one parameter
				return;
			Class paramCls = paramClss[0];
			try {
				// Boolean setters get the flag as is, while int and long setters get 1 or 0, so a
				// checked box with a long setter calls it with 1L. Any other parameter type sets
				// nothing and leaves the editor clean.
				if(paramCls == Boolean.class || paramCls == boolean.class){
					invokeSetter(isSel);	
				}else if(paramCls == int.class || paramCls ==Integer.class){
					invokeSetter(isSel ? 1 : 0);
				}else if(paramCls == long.class || paramCls == Long.class){
					invokeSetter(isSel ? 1L : 0L);
				}
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}	
		}
	}
}
