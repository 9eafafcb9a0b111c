/*
 * Checked exception for join setup errors, offering the four usual Exception constructor forms.
 */
package com.g1.dcg.server.dataflow.stages.join;

class JoinException extends Exception
	{

	JoinException()
		{
		}

	JoinException(final String message, final Throwable cause)
		{
		super(message, cause);
		}

	JoinException(final String message)
		{
		super(message);
		}

	JoinException(final Throwable cause)
		{
		super(cause);
		}

	}
