/*
 * Mutable holder for a server reply with status and message strings and the rows as a single
 * String.
 */
package com.garralin.cloudquery_leader.app;

public class ServerBackRowInfo
{
	private String			message;
	private String			rows;
	private String			status;

	public String getMessage()
	{
		return message;
	}

	public String getRows()
	{
		return rows;
	}

	public String getStatus()
	{
		return status;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setRows(String rows)
	{
		this.rows = rows;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}
}
