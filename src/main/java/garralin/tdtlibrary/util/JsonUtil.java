/*
 * Wraps org.json parsing and field access so that bad input yields a default value instead of an
 * exception. The static helpers return null on failure. TdtJSONObject holds one JSONObject and
 * answers 0, null or an empty string when the field is missing, cannot be read as the requested
 * type, or no object has been set.
 */
package garralin.tdtlibrary.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil
{
	private final static String TAG = "jsonUtil";

	public static JSONArray getJAfromStr(String jStr)
	{

		// Null, empty or whitespace-only text returns null without attempting a parse.
		if (jStr != null && jStr.trim().length() > 0)
		{
			try
			{
				JSONArray ja = new JSONArray(jStr);
				return ja;
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}

	public static JSONObject getJoFromStr(String jStr)
	{
		if (jStr != null && jStr.trim().length() > 0)
		{
			try
			{
				JSONObject jo = new JSONObject(jStr);
				return jo;
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}

	public static String getString(JSONObject jo, String fieldName)
	{
		String strValue = null;
		try
		{
			// A null jo or a missing field is caught here and gives null.
			strValue = jo.getString(fieldName);
		}
		catch (Exception e)
		{

		}
		return strValue;
	}

	public static class TdtJSONObject
	{
		private JSONObject m_json;

		public TdtJSONObject()
		{

		}

		public TdtJSONObject(Object json)
		{
			m_json = (JSONObject) json;
		}

		public TdtJSONObject(JSONObject json)
		{
			m_json = json;
		}

		public double getDouble(String name)
		{
			try
			{
				return m_json.getDouble(name);
			}
			catch (Exception e)
			{
				return 0;
			}
		}

		public int getInt(String name)
		{
			try
			{
				return m_json.getInt(name);
			}
			catch (Exception e)
			{
				return 0;
			}
		}

		public JSONArray getJSONArray(String name)
		{
			try
			{
				return m_json.getJSONArray(name);
			}
			catch (Exception e)
			{
				return null;
			}
		}

		public JSONObject getJSONObject(String name)
		{
			try
			{
				return m_json.getJSONObject(name);
			}
			catch (Exception e)
			{
				return null;
			}
		}

		public JSONObject getJson()
		{
			return m_json;
		}

		public String getString(String name)
		{
			try
			{
				return m_json.getString(name);
			}
			catch (Exception e)
			{
				// This returns an empty string, not null as JsonUtil.getString does, so callers
				// cannot tell a missing field from an empty one.
				return "";
			}
		}

		public void setJson(JSONObject json)
		{
			m_json = json;
		}
	}

}
