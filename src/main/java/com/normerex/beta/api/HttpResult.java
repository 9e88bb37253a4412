/*
 * Pairs an HTTP status code with the reply body; both are set once at construction and only read
 * back afterwards.
 */
package com.normerex.beta.api;

/**
 * Status code and body of a reply, handed from a task's background work to onPostExecute.
 */
public class HttpResult {
	private int statusCode;
	private String result;

	public HttpResult(int statusCode, String result) {
		this.statusCode = statusCode;
		this.result = result;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResult() {
		return result;
	}
}
