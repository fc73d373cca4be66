/*
 * Copies a combo box choice into a bean property through a reflected one-argument setter. The
 * constructor receives a values array that lines up with the combo's items. On selection,
 * widgetSelected takes the string at the selected index, parses it into the setter's parameter
 * type and passes it to invokeSetter, which marks the editor dirty only if the call succeeds.
 */
package com.welriren.mgr.editors;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

public class MethodInvokingSelectionListener implements SelectionListener {

	private Object target = null;
	private Method setter = null;
	private ICommEditor editor = null;
	/**
	 * Holds strings at the same positions as the combo's items, because the selection index is
	 * used directly as an index into this array.
	 */
	private Object[] values = null;
	
	public MethodInvokingSelectionListener(Object target,Method setter,Object[] values,ICommEditor editor){
		this.target = target;
		this.setter = setter;
		this.editor = editor;
		this.values = values;
	}
	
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
		// Stays 0 when the event source is neither a CCombo nor a Combo, so the first value is
		// used.
		int selIndex = 0;
		if(src instanceof CCombo){
			selIndex = ((CCombo) src).getSelectionIndex();
		}else if(src instanceof Combo){
			selIndex = ((Combo) src).getSelectionIndex();
		}
		Class[] paramClss = this.setter.getParameterTypes();
		if(paramClss.length > 1)//if more than one parameter
			return;
		Class paramCls = paramClss[0];
		String value = (String)this.values[selIndex];
		try{
			// Supported types are String and both the boxed and primitive forms of int, long,
			// float and double; for example, "15" with a long setter becomes 15L. Any other type
			// sets nothing.
			if(paramCls == String.class){
				invokeSetter(value);
			}else if(paramCls == int.class){
				invokeSetter(Integer.parseInt(value));
			}else if(paramCls ==Integer.class){
				invokeSetter(Integer.parseInt(value));
			}else if(paramCls == long.class){
				invokeSetter(Long.parseLong(value));
			}else if(paramCls == Long.class){
				invokeSetter(Long.parseLong(value));
			}else if(paramCls == float.class){
				invokeSetter(Float.parseFloat(value));
			}else if(paramCls == Float.class){
				invokeSetter(Float.parseFloat(value));
			}else if(paramCls ==double.class){
				invokeSetter(Double.parseDouble(value));
			}else if(paramCls == Double.class){
				invokeSetter(Double.parseDouble(value));
			}
		}catch(IllegalArgumentException ex){
			// A string that cannot be parsed raises NumberFormatException, and a warning dialog
			// asks for an integer or a floating-point number depending on the parameter type.
			if(ex instanceof NumberFormatException){
				if(paramCls == int.class || paramCls ==Integer.class || paramCls == long.class || paramCls == Long.class){
					MessageDialog.openWarning(null, "警告", "请输入整数!");
				}else if(paramCls == float.class || paramCls == Float.class || paramCls ==double.class || paramCls == Double.class){
					MessageDialog.openWarning(null, "警告", "请输入浮点数!");
				}
				((Text) src).setText("");
			}
			ex.printStackTrace();
		}
	}
}
