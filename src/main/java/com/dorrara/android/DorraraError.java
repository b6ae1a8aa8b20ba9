/*
 * A Throwable that carries only a message and is delivered to DialogListener.onError rather than
 * thrown.
 */
package com.dorrara.android;

public class DorraraError extends Throwable
{
	private static final long serialVersionUID = 1L;

	public DorraraError(String message)
	{
		super(message);
	}
}
