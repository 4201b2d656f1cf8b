/*
 * Mutable pair of a success flag and an error text, set in the constructor and changeable through
 * the setters. Nothing ties the two together, so error is whatever the caller put there, whatever
 * result says.
 */
package valberia.YunShangTianXia.utils;

/**
 * 提交结果: whether a call succeeded and, if not, the message to show.
 */
public class OutPut {
	
	private boolean result;
	private String error;
	
	public OutPut(boolean result, String error) {
		this.result = result;
		this.error = error;
	}
	
	public boolean getResult() {
		return result;
	}
	
	public void setResult(boolean result) {
		this.result = result;
	}
	
	public String getError() {
		return error;
	}
	
	public void setError(String error) {
		this.error = error;
	}
}
