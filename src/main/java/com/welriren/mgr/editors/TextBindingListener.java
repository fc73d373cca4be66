/*
 * A modify listener that converts a Text box's contents to the single parameter type of a
 * reflected setter and invokes it on a target object. It handles String and int, long, float and
 * double, both primitive and wrapped. Strings may be capped by GBK byte length, and numbers that
 * fail to parse reset the box to 0.
 */
package com.welriren.mgr.editors;

import com.welriren.mgr.views.tree.TreeNode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

public class TextBindingListener implements ModifyListener{
	private Object target = null;
	private Method setter = null;
	private TreeNode node = null;
	private ICommEditor editor = null;
	/**
	 * A maxBytes of zero or less means no limit. fullLimit false halves the character count used
	 * for the warning and the first cut, for text that takes two GBK bytes per character.
	 */
	private int maxBytes = -1;
	private boolean fullLimit = true;
	
	public TextBindingListener(TreeNode node, Object target, Method setter, ICommEditor editor){
		this.target = target;
		this.setter = setter;
		this.node = node;
		this.editor = editor;
	}
	
	public TextBindingListener(TreeNode node, Object target, Method setter, ICommEditor editor, boolean fullLimit, int maxBytes){
		this.target = target;
		this.setter = setter;
		this.node = node;
		this.editor = editor;
		this.fullLimit = fullLimit;
		this.maxBytes = maxBytes;
	}
	
	/**
	 * The setter runs first, so the node and the dirty flag are marked only when it succeeds;
	 * reflection failures are printed and otherwise ignored.
	 */
	private void applyValue(Object val){
		try{
			this.setter.invoke(target, val);
			this.node.setNodeChanged();
			this.editor.setDirty(true);
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch(IllegalAccessException e){
			e.printStackTrace();
		}catch(InvocationTargetException e){
			e.printStackTrace();
		}catch(SecurityException e){
			e.printStackTrace();
		}
	}
	
	public void modifyText(ModifyEvent e) {
		Object value = null;
		Object source = e.getSource();

		if (!(source instanceof Text))
			return;
		String content = ((Text) source).getText();
		if (content == null)
			return;
		Class[] parameterTypes = this.setter.getParameterTypes();
		// Setters with more than one parameter are left alone.
		if (parameterTypes.length > 1)
			return;
		Class typeClass = parameterTypes[0];
		try {
			if (typeClass == String.class) {
				if ((this.maxBytes <= 0) || (content == null)
						|| (content.getBytes(java.nio.charset.Charset.forName("GBK")).length <= this.maxBytes)) {
					applyValue(content);
				} else {
					// For example, with maxBytes 20 and fullLimit true, twelve double-byte
					// characters make 24 bytes. The cut keeps 12 characters, and the loop trims it
					// to 10 characters, which is 20 bytes. setText then raises this event again,
					// and the shorter text is now applied.
					int maxLen = fullLimit ? maxBytes : maxBytes / 2;
					MessageDialog.openWarning(null, "警告", "字符串长度不能大于"
							+ maxLen + "!");
					String cut = content.substring(0, Math.min(maxLen, content.length()));
					while (cut.getBytes(java.nio.charset.Charset.forName("GBK")).length > this.maxBytes)
						cut = cut.substring(0, cut.length() - 1);
					((Text) source).setText(cut);
				}
			} else if ((typeClass == Integer.TYPE)
					|| (typeClass == Integer.class)) {
				// Other parameter types fall through, and nothing is set.
				applyValue(Integer.parseInt(content));
			} else if ((typeClass == Long.TYPE) || (typeClass == Long.class)) {
				applyValue(Long.parseLong(content));
			} else if ((typeClass == Float.TYPE) || (typeClass == Float.class)) {
				applyValue(Float.parseFloat(content));
			} else if ((typeClass == Double.TYPE)
					|| (typeClass == Double.class)) {
				applyValue(Double.parseDouble(content));
			}
		} catch (IllegalArgumentException argumentException) {
			// NumberFormatException extends IllegalArgumentException, so an empty or non-numeric
			// entry lands here. Setting the text to "0" raises the event again and stores zero.
			if (argumentException instanceof NumberFormatException){
				if ((typeClass == Integer.TYPE)
						|| (typeClass == Integer.class)
						|| (typeClass == Long.TYPE) || (typeClass == Long.class)){
					MessageDialog.openWarning(null, "警告", "请输入整数!");
				}else if((typeClass == Float.TYPE) || (typeClass == Float.class)
						|| (typeClass == Double.TYPE) || (typeClass == Double.class)){
					MessageDialog.openWarning(null, "警告", "请输入浮点数!");
				}
				((Text) source).setText("0");
			}
			argumentException.printStackTrace();
		}
	}
}
