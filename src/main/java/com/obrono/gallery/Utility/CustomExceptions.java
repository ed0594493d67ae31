/*
 * Defines an exception type carrying an error code, a source label and a message, with each
 * constructor writing a log entry through a G9Log created for BaseActivity. The first two
 * constructors default the code to 101 and set Message. The last two set the code and source from
 * their arguments and leave Message null, so getError returns null for them.
 */
package com.obrono.gallery.Utility;

import com.obrono.gallery.UI.Activity.BaseActivity;

public class CustomExceptions extends Exception
{
	private static final long serialVersionUID = 1L;
	G9Log mLog;
	String ExceptionSource;
	int ErrorCode;
	String Message;

	public CustomExceptions()
	{
		Message = "Unknown exception occured, please check the stacktrace";
		ErrorCode = 101;

		mLog = new G9Log(BaseActivity.class);
		mLog.i("CustomExceptions:: Unknown exception occurred, please check the stacktrace");
	}

	public CustomExceptions(String sError, String sExceptionSource)
	{
		// Only the message is kept here, and getExceptionSource returns null for exceptions built
		// this way.
		super(sError);
		Message = sError;
		ErrorCode = 101;
		mLog = new G9Log(BaseActivity.class);
		mLog.i("CustomExceptions:: Unknown exception occurred, please check the stacktrace");
	}

	public CustomExceptions(int nErrorCode, String sExceptionSource)
	{
		super("");
		ErrorCode = nErrorCode;
		ExceptionSource = sExceptionSource;

		mLog = new G9Log(BaseActivity.class);
		mLog.i("CustomExceptions::  " + sExceptionSource + "("+  String.valueOf(nErrorCode) + ")");
	}

	public CustomExceptions(Exception e, int nErrorCode, String sExceptionSource)
	{
		super("");
		ErrorCode = nErrorCode;
		ExceptionSource = sExceptionSource;

		mLog = new G9Log(BaseActivity.class);
		mLog.i("CustomExceptions :: ", e);
	}

	public String getError()
	{
		return Message;
	}

	public int getErrorCode()
	{
		return ErrorCode;
	}

	public String getExceptionSource()
	{
		return ExceptionSource;
	}
}
