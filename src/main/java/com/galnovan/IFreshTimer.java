package com.galnovan;

public interface IFreshTimer {

	/**
	 * @param runnable
	 * @param dealy
	 *            in milliseconds
	 */
	public int schedule(Runnable runnable, long dealy);

	public void cancel(int id);
}
