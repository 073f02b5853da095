/*
 * Holds fixed map settings: a language tag, a map type and two timeouts of 20000. The first
 * getInstance call creates the one shared instance; with no setters, its values never change.
 */
package app.config;

public class MapConfig {
	private String language="zh-CN";
	private int mapType = 1;
	
	private int connectTimeout = 20000;
	private int readTimeout = 20000;
	
	
	private static MapConfig instance = null;
	private MapConfig()
	{
		
	}
	
	public static MapConfig getInstance()
	{
    	if(instance == null)
    	{
    		instance = new MapConfig();
    	}
    	return instance;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public String getLanguage() {
		return language;
	}

	public int getMapType() {
		return mapType;
	}

	public int getReadTimeout() {
		return readTimeout;
	}
}
