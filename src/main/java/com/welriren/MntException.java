/*
 * Checked exception for business failures, carrying a message and optionally a cause.
 */
package com.welriren;

/**
 * 该对象是为内部业务错误抛出来的,为操作中断提供原因
 */
public class MntException extends Exception{
	public MntException(String msg){
		super(msg);
	}
	public MntException(String msg, Throwable t){
		super(msg, t);
	}
}
