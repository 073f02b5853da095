/*
 * Mutable holder for a paged server reply: status and message strings, the rows as a single
 * String, and a total count.
 */
package com.garralin.cloudquery_leader.app;

public class ServerBackPageInfo
{
	private String			message;
	private String			rows;
	private String			status;
	private int	total;
	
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
	
	public int getTotal()
	{
		return total;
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
	
	public void setTotal(int total)
	{
		this.total = total;
	}
}
