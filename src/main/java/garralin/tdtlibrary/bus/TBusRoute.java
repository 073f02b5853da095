/*
 * Plans public-transit routes. startRoute packs the endpoints, policy, service type and city into
 * a SearchParam, and startBusThread runs the request on a worker thread. unPackageJson then turns
 * the response text into a TTransitResult of TTransitLine plans, each built from walking and
 * riding segments. The worker stores the parsed result and a status code in the shared fields
 * mResult and mResultCode, then posts a message to mHandle, whose handler passes them to the
 * listener given to the constructor. unPackageJson reads one of two response layouts, chosen by
 * the service type; the second layout packs stops into a delimited station string read by
 * getAllStationNum, getSegmentStationNum and getStation.
 */
package garralin.tdtlibrary.bus;

import android.os.Handler;
import android.os.Message;

import garralin.tdtlibrary.search.support.SearchParam;
import garralin.tdtlibrary.search.support.SearchRequest;
import garralin.tdtlibrary.util.GeoPoint;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公交线路规划
 * 
 */
public class TBusRoute {
	/**公交换乘结果的监听器*/
	public interface OnTransitResultListener{
		/**
		 * 公交线路查询结果回调<br>
		 * 结果在result中<br>
		 * 如果结果为空，则错误码resultCode为负。
		 * @param result 公交线路查询结果
		 * @param resultCode 结果代码
		 */
		void onTransitResult(TTransitResult result,int resultCode);
	}
	
	/**公交换乘结果的监听器*/
	private OnTransitResultListener mSearchResultListener = null;
	/**存放公交路线规划*/
	private ArrayList<TTransitLine> mLines = null;
	/**在线路线规划查询参数存放对象*/
	private SearchRequest mRequest = null;
	/**结果*/
	private TTransitResult mResult = null;
	/**线程*/
	private Thread mBusThread = null;
	/**搜索调用的结果码*/
	private int mResultCode = 0;
	
	/**公交线路查找类型为快速到达*/
	public static final int BUS_TYPE_FASTEST = 0x01;	
	/**公交线路查找类型为最少换乘*/
	public static final int BUS_TYPE_LESSCHANGE = 0x02;	
	/**公交线路查找类型为最少步行*/
	public static final int BUS_TYPE_LESSWALK = 0x04;	
	/**公交线路查找类型为不乘地铁*/
	public static final int BUS_TYPE_NOTSUBWAY = 0x08;
	
	/**公交换乘的分段类型为步行*/
	public static final int BUS_SEGMENT_TYPE_WALK = 1;	
	/**公交换乘的分段类型为公交*/
	public static final int BUS_SEGMENT_TYPE_BUS = 2;	
	/**公交换乘的分段类型为地铁*/
	public static final int BUS_SEGMENT_TYPE_SUBWAY = 3;	
	/**公交换乘的分段类型为地铁步行*/
	public static final int BUS_SEGMENT_TYPE_SUBWAY_WALK = 4;
	
	/**
	 * A nonzero service result code is reported as this base minus the code, so a service code of
	 * 2 becomes -22.
	 */
	private static final int BUS_RESULT_BASE = -20;	
	private static final int MESSAGE_GET_BUS_RESULT = 1;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * the listener runs on that thread, which must have a looper.
     */
    private Handler mHandle = new Handler() {
    	public void handleMessage(Message msg) {
    		switch(msg.what){
    		case MESSAGE_GET_BUS_RESULT:
    			// The result and code are read from the shared fields, not from the message; a
    			// null result is always reported with -23, whatever code the worker stored.
    			if(mResult != null) {
    				mSearchResultListener.onTransitResult(mResult, mResultCode);
    			}else{
    				mSearchResultListener.onTransitResult(null,-23);
    			}
    			break;
    		}
    	}
    };
	
	/**
	 * 公交线路查找类
	 * @param listener 公交换乘结果的监听器
	 */
	public TBusRoute(OnTransitResultListener listener){
		// mLines is a scratch list that unPackageJson clears and refills on every parse.
		mLines = new ArrayList<TTransitLine>();
		mSearchResultListener = listener;
		mRequest = new SearchRequest();
	}

	/**
	 * 解析经纬度，并存放在ArrayList中
	 * @param lonLat 待解析的经纬度字符串
	 * @return 存放经纬度的ArrayList
	 */
	private ArrayList<GeoPoint> parseLonlats(String lonLat){
		int index = -1;
		GeoPoint geoPoint = null;
		String strPoint;
		double lon,lat;
		ArrayList<GeoPoint> geoPoints = null;
		
		// Null input gives null rather than an empty list; unPackageJson passes that straight to
		// setShapePoints when "linePoint" is missing.
		if(lonLat == null)
			return null;
		
		geoPoints = new ArrayList<GeoPoint>();
		
		for(;;){
			// A trailing ';' leaves an empty remainder that ends the loop here, so "1,2;" yields a
			// single point.
			if(lonLat.length() == 0)
				break;
			index = lonLat.indexOf(';');
			if(index == -1)
				strPoint = lonLat.substring(0);
			else
				strPoint = lonLat.substring(0,index);
			// Each pair must contain a comma; without one indexOf returns -1 and substring throws
			// StringIndexOutOfBoundsException.
			lon = Double.parseDouble(strPoint.substring(0,strPoint.indexOf(',')));			
			lat = Double.parseDouble(strPoint.substring(strPoint.indexOf(',') + 1));
			// GeoPoint takes latitude first, then longitude, both in millionths of a degree; the
			// int cast truncates any digits past the sixth decimal.
			geoPoint = new GeoPoint((int)(lat * 1E6),(int)(lon * 1E6));
			geoPoints.add(geoPoint);
			// The same search runs again on the unshortened string to decide whether another pair
			// follows; "1,2;3,4" takes two passes and yields two points.
			index = lonLat.indexOf(';');
			if(index == -1)
				break;
			lonLat = lonLat.substring(index + 1);
		}	
		
		return geoPoints;
		
	}
	
	/**
	 * 解析json返回的站点
	 * @param jObject 待解析的JSONObject
	 * @return 站点信息
	 * @throws JSONException
	 */
	private TBusStationInfo parseStation(JSONObject jObject) throws JSONException{
		// Missing "lonlat", "name" or "uuid" keys throw JSONException to the caller; unPackageJson
		// logs it and leaves that segment end unset.
		String sLoc = jObject.getString("lonlat");
		int idx=sLoc.indexOf(",");
		double lon,lat;
		GeoPoint geoPoint = null;
		
		// Without a comma the station keeps a null point instead of failing.
		if(idx!=-1){
			lon = Double.parseDouble(sLoc.substring(0,idx));
			lat = Double.parseDouble(sLoc.substring(idx+1));
			geoPoint = new GeoPoint((int)(lat * 1E6),(int)(lon * 1E6));
		}
		
		TBusStationInfo station = new TBusStationInfo();
		station.setName(jObject.getString("name"));
		station.setId(jObject.getString("uuid"));
		station.setPoint(geoPoint);
		
		return station;
	}
	
	/**
	 * 启动线程
	 * @param searchParam 线路规划查询参数存放对象
	 */
	private void startBusThread(final SearchParam searchParam){
		// Each call replaces mBusThread; results travel through the shared fields mResult and
		// mResultCode, which any later search overwrites.
		mBusThread =new Thread(){
			public void run(){
				String result;
				// Reset first so a code from an earlier search is not reported; unPackageJson may
				// then store its own nonzero code and return null without throwing.
				mResultCode = 0;
				try{
					result = mRequest.searchRequest(searchParam,3);
					mResult = unPackageJson(searchParam.mServiceType,result);
				}catch(ClientProtocolException e){	
					mResult = null;
					mResultCode = -12;
					e.printStackTrace();
				}catch(IOException e){
					mResult = null;
					mResultCode = -51;
					e.printStackTrace();
				}catch(JSONException e){
					mResult = null;
					mResultCode = -11;
					e.printStackTrace();
				}
				// After posting, mBusThread is cleared; msg.arg2 carries the code, but the handler
				// reads mResultCode instead.
				if(mBusThread != null && mHandle != null){
					Message msg = mHandle.obtainMessage();
					msg.what = MESSAGE_GET_BUS_RESULT;
					msg.arg2 = mResultCode;
					mHandle.sendMessage(msg);
					mBusThread = null;
				}
			}
		};
		mBusThread.start();
	}
	
	/**
	 * 提取Bus的路线中总的站点个数
	 * @param stations 站点字符串。格式: [["name";"lon,lat";"uuid"]:["name";"lon,lat"]:["name";"lon,lat"]:["name";"lon,lat"]]
	 * @return 站点个数
	 */
	public int getAllStationNum(String stations){
		// Lines are split on ':' and stations within a line on the quote-comma-quote separator, so
		// ["a;1,2","b;3,4"]:["c;5,6","d;7,8"] counts 2 + 2 = 4. An empty string still counts 1,
		// because split returns one empty piece.
		String[] lines = stations.split(":");
		int sum = 0;
		for(int i=0;i<lines.length;i++){
			String[] stationsPerLine = lines[i].split("\",\""); 
			sum+=stationsPerLine.length;
		}
		return sum;
	}
	
	/**
	 * 提取Bus路线中，指定的某条线路上的站点个数
	 * @param lineIdx 线路索引
	 * @param stations 站点字符串，格式: [["name";"lon,lat";"uuid"]:["name";"lon,lat"]:["name";"lon,lat"]:["name";"lon,lat"]]
	 * @return 站点个数
	 */
	public int getSegmentStationNum(int lineIdx,String stations){
		String[] lines = stations.split(":");
		// lineIdx must be below the number of ':'-separated pieces, or
		// ArrayIndexOutOfBoundsException is thrown.
		String[] stationsPerLine = lines[lineIdx].split("\",\""); 
		return stationsPerLine.length;
	}
	
	/**
	 * 提取bus路线指定的某条线的站点信息
	 * @param stations 站点字符串，格式: [["name";"lon,lat";"uuid"]:["name";"lon,lat"]:["name";"lon,lat"]:["name";"lon,lat"]]
	 * @param idxLine 线路索引
	 * @param bFromHead 是否从首段读取
	 * @return 站点信息
	 */
	public TBusStationInfo getStation(String stations,int idxLine,boolean bFromHead){
		String[] lines = stations.split(":");
		String stationsPerLine = lines[idxLine];
		// Strips the two-character bracket-and-quote wrapper from each end, turning
		// ["a;1,2","b;3,4"] into a;1,2","b;3,4 before the split.
		stationsPerLine = stationsPerLine.substring(2, stationsPerLine.length()-2);
		String[] stationArr = stationsPerLine.split("\",\"");
		String station = "";
		String[] data = null;
		String lonLat = null;
		
		if(bFromHead){
			station = stationArr[0];
		}else{
			station = stationArr[stationArr.length-1];
		}
		// Each station is name;lon,lat, so with bFromHead false the example gives name b and a
		// point at latitude 4, longitude 3; the station id stays unset.
		data = station.split(";");
		lonLat = data[1];
		int idx=lonLat.indexOf(",");
		double lon,lat;
		GeoPoint geoPoint = null;
		
		if(idx!=-1){
			lon = Double.parseDouble(lonLat.substring(0,idx));
			lat = Double.parseDouble(lonLat.substring(idx+1));
			geoPoint = new GeoPoint((int)(lat * 1E6),(int)(lon * 1E6));
		}
		
		TBusStationInfo tStation = new TBusStationInfo();
		tStation.setName(data[0]);
		tStation.setPoint(geoPoint);
		
		return tStation;
	}
	
	/**
	 * 设置密钥
	 * @param key 密钥
	 */
	public void setTdtKey(String key){
		// The key is held by the shared SearchRequest, so it applies to every later startRoute on
		// this object.
		mRequest.setTdtKey(key);
	}
	
	/**
	 * 进行路路线规划
	 * @param type 公交路线查找类型
	 * @param start 查找起点
	 * @param end 查找终点
	 * @param policy 最优的公交路线策略
	 * @param city 城市名称
	 */
	public void startRoute(int type,GeoPoint start,GeoPoint end,int policy,String city){
		SearchParam searchPram = new SearchParam();
		searchPram.mStartPosition = start;
		searchPram.mEndPosition = end;
		searchPram.mLineType = policy;
		searchPram.mServiceType = type;
		searchPram.mCity = city;
		// Returns at once; the outcome arrives later through the listener. The type becomes
		// mServiceType, which selects the response layout in unPackageJson.
		startBusThread(searchPram);
	}
	
	/**
	 * 解析线路规划的查询结果json
	 * @param type 搜索的类型
	 * @param result 搜索的结果字符串
	 * @return 已解析的结果存放在TTransitResult中
	 */
	final TTransitResult unPackageJson(int type, String result) {
		// Type 0 reads the resultCode/results/lines/segments layout; every other type reads the
		// bus.item layout with station strings.
		if (type == 0) {
			JSONArray jaLines, jaLine;
			JSONArray jaSegment;
			JSONArray jaSegLine;
			JSONObject jLine, jSeg, jPOI;
			JSONObject jStart, jEnd;
			JSONObject joSeg;
			int sumTime;
			float sumLength;
			int sumStationCnt;

			// An empty or literal "null" response stores 3 and returns null, which the handler
			// reports as -23.
			if (result.equals("") || result.equals("null")) {
				mResultCode = 3;
				return null;
			}

			TTransitResult returnResult = new TTransitResult();
			returnResult.setResult(result);
			
			if(mLines != null) mLines.clear();
			
			try {
				jLine = new JSONObject(result);
			} catch (JSONException ex) {
				jLine = null;
				ex.printStackTrace();
				mResultCode = -11;
				return null;
			}

			try {
				// A missing "resultCode" key is only logged: mResultCode stays 0 and parsing
				// continues. A service code of 1 becomes -21.
				int resultCode = Integer.parseInt(jLine.getString("resultCode"));
				if (resultCode != 0) {
					mResultCode = BUS_RESULT_BASE - resultCode;
				}
			} catch (NumberFormatException ex) {
				mResultCode = -51;
				ex.printStackTrace();
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			// This relies on mResultCode having been reset to 0 before the request.
			if (mResultCode != 0) {
				return null;
			}

			try {
				returnResult.setHasSubway(jLine.getBoolean("hasSubway"));
			} catch (JSONException e1) {
				e1.printStackTrace();
				returnResult.setHasSubway(false);
			}
			try {
				jaLines = jLine.getJSONArray("results");
			} catch (JSONException ex) {
				jaLines = null;
				ex.printStackTrace();
			}

			for (int i = 0; i < jaLines.length(); i++) {
				try {
					jLine = jaLines.getJSONObject(i);
				} catch (JSONException ex) {
					jLine = null;
					ex.printStackTrace();
				}
				
				try {
					// setType runs once per entry in results, so returnResult keeps the lineType
					// of the last entry.
					returnResult.setType(jLine.getInt("lineType"));
				} catch (JSONException e1) {
					e1.printStackTrace();
					returnResult.setType(-1);
				}
				
				try {
					jaLine = jLine.getJSONArray("lines");
				} catch (JSONException ex) {
					jaLine = null;
					ex.printStackTrace();
				}

				// Each entry of "lines" becomes one TTransitLine whose time, length and station
				// totals start at zero.
				for (int j = 0, nSize = jaLine.length(); j < nSize; j++) {
					try {
						jSeg = jaLine.getJSONObject(j);
					} catch (JSONException ex) {
						jSeg = null;
						ex.printStackTrace();
					}
					
					TTransitLine transit = new TTransitLine();
					sumTime = 0;
					sumLength = 0;
					sumStationCnt = 0;
					
					try {
						transit.setName(jSeg.getString("lineName"));
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
					
					try {
						jaSegment = jSeg.getJSONArray("segments");
					} catch (JSONException ex) {
						jaSegment = null;
						ex.printStackTrace();
					}
					
					for (int k = 0, nSegment = jaSegment.length(); k < nSegment; k++) {
						TTransitSegmentInfo segInfo = new TTransitSegmentInfo();
						try {
							joSeg = jaSegment.getJSONObject(k);
						} catch (JSONException ex) {
							joSeg = null;
							ex.printStackTrace();
						}
						
						try {
							segInfo.setType(joSeg.getInt("segmentType"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						try {
							jStart = joSeg.getJSONObject("stationStart");
						} catch (JSONException e) {
							jStart = null;
							e.printStackTrace();
						}
						try {
							segInfo.setStart(parseStation(jStart));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						try {
							jEnd = joSeg.getJSONObject("stationEnd");
						} catch (JSONException e) {
							jEnd = null;
							e.printStackTrace();
						}
						try {
							segInfo.setEnd(parseStation(jEnd));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						try {
							jaSegLine = joSeg.getJSONArray("segmentLine");
						} catch (JSONException ex) {
							jaSegLine = null;
							ex.printStackTrace();
						}
						
						int nSegLineCount = jaSegLine.length();
						// The same list is handed to setSegmentLines on every pass, so the segment
						// ends up holding all entries.
						ArrayList<TTransitSegmentLine> segLines = new ArrayList<TTransitSegmentLine>();
						for (int l = 0; l < nSegLineCount; l++) {
							TTransitSegmentLine segLine = new TTransitSegmentLine();
							try {
								jPOI = jaSegLine.getJSONObject(l);
							} catch (JSONException ex) {
								jPOI = null;
								ex.printStackTrace();
							}
							
							try {
								segLine.setStationCount(jPOI.getInt("segmentStationCount"));
							} catch (JSONException e) {
								segLine.setStationCount(0);
								e.printStackTrace();
							}
							
							try {
								segLine.setCostTime(jPOI.getInt("segmentTime"));
							} catch (JSONException e) {
								segLine.setCostTime(0);
								e.printStackTrace();
							}
							
							try {
								segLine.setTransferTime(jPOI.getInt("segmentTransferTime"));
							} catch (JSONException e) {
								segLine.setTransferTime(0);
								e.printStackTrace();
							}
							
							try {
								segLine.setLength(jPOI.getInt("segmentDistance"));
							} catch (JSONException e) {
								segLine.setLength(0);
								e.printStackTrace();
							}
							
							try {
								segLine.setDirection(jPOI.getString("direction"));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							
							String strPoints = null;
							try {
								strPoints = jPOI.getString("linePoint");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ArrayList<GeoPoint> points = parseLonlats(strPoints);
							segLine.setShapePoints(points);
							
							try {
								segLine.setName(jPOI.getString("lineName"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							try {
								segLine.setId(jPOI.getString("byuuid"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							segLines.add(segLine);
							segInfo.setSegmentLines(segLines);
						}
						
						// Totals use only the first segment line of each segment, which must
						// therefore exist. With cost 300, transfer 60, length 1200 and 5 stations,
						// the plan gains 360 time, 1200 length and 5 stations.
						sumTime += segInfo.getSegmentLine().get(0).getCostTime();
						if(segInfo.getSegmentLine().get(0).getTransferTime() != 0){
							sumTime += segInfo.getSegmentLine().get(0).getTransferTime();
						}
						sumLength += segInfo.getSegmentLine().get(0).getLength();
						sumStationCnt += segInfo.getSegmentLine().get(0).getStationCount();
						
						transit.getSegmentInfo().add(segInfo);
					}	
					transit.setLength(sumLength);
					transit.setCostTime(sumTime);
					transit.setStationCount(sumStationCnt);
					mLines.add(transit);
				}

				// The plans from each results entry are appended in order, then mLines is emptied
				// for the next entry.
				returnResult.getTransitLines().addAll(mLines);
				mLines.clear();
			}

			return returnResult;
		} else {
			JSONObject jLine = null;
			JSONArray jArr = null,interArr,routeArr;
			TTransitLine transit;
			TTransitSegmentInfo tSItem;
			TTransitSegmentLine tLubItem;
			ArrayList<TTransitSegmentLine> tSLArr;
			String strStation;
			
			TTransitResult returnResult = new TTransitResult();
			returnResult.setResult(result);
			
			if(mLines != null) mLines.clear();

			// Any exception in this layout abandons the parse and returns null without setting
			// mResultCode.
			try {
				jLine = new JSONObject(result);
				//解析json到列表
				jArr = jLine.getJSONObject("bus").getJSONArray("item");
				for(int i=0;i<jArr.length();i++){						//每种方案
					transit = new TTransitLine();
					mLines.add(transit);
					strStation = jArr.getJSONObject(i).getString("station");
					transit.setName(jArr.getJSONObject(i).getString("line"));	//线路名称
					// The distance is multiplied by 1000, so 2.5 becomes 2500.
					transit.setLength((float)(jArr.getJSONObject(i).getDouble("distance"))*1000);
					transit.setCostTime(jArr.getJSONObject(i).getInt("time")); 				//线路耗时
					transit.setStationCount(getAllStationNum(strStation));					//线路站点数
					
					interArr = jArr.getJSONObject(i).getJSONArray("linedetails");		//公交方案
					routeArr = jArr.getJSONObject(i).getJSONArray("routelatlons");		//每段公交对应的经纬度
					JSONArray walkArr = jArr.getJSONObject(i).getJSONArray("walkroutes");	//步行轨迹经纬度
					// The loop runs one more time than linedetails has entries: walk 0, ride 0,
					// walk 1, ride 1, and so on, ending with a final walk. With two rides that
					// gives five segments, so walkroutes needs one more entry than linedetails.
					for(int j=0;j<=interArr.length();j++){					//每段线路
						tSItem = new TTransitSegmentInfo();
						tSLArr = new ArrayList<TTransitSegmentLine>();
						tLubItem = new TTransitSegmentLine();
						
						//步行轨迹
						tLubItem.setCostTime(walkArr.getJSONObject(j).getInt("time"));
						tLubItem.setLength(walkArr.getJSONObject(j).getInt("distance"));
						 
						tLubItem.setShapePoints(parseLonlats(walkArr.getJSONObject(j).getString("value")));
						tSLArr.add(tLubItem);
						tSItem.setSegmentLines(tSLArr);	//SegmentLines
						
						//起始站点
						if(j-1>=0) tSItem.setStart(getStation(strStation,j-1,false));
						if(j<interArr.length())	tSItem.setEnd(getStation(strStation,j,true));
						tSItem.setType(BUS_SEGMENT_TYPE_WALK);
						
						
						transit.getSegmentInfo().add(tSItem);
						
						// Stops after the final walk, which has no matching ride.
						if(j>=interArr.length()) break;
						tSItem = new TTransitSegmentInfo();
						tSLArr = new ArrayList<TTransitSegmentLine>();
						tLubItem = new TTransitSegmentLine();
						
						tLubItem.setName(interArr.getJSONObject(j).getString("shortname"));
						// Ride j takes its name from linedetails[j] and its time and shape from
						// routelatlons[j]; the two arrays are matched by index.
						tLubItem.setCostTime(routeArr.getJSONObject(j).getInt("time"));
						tLubItem.setStationCount(getSegmentStationNum(j,strStation));
						tLubItem.setShapePoints(parseLonlats(routeArr.getJSONObject(j).getString("value")));
						tSLArr.add(tLubItem);
						tSItem.setSegmentLines(tSLArr);	//SegmentLines
						//起始站点
						tSItem.setStart(getStation(strStation,j,true));
						tSItem.setEnd((getStation(strStation,j,false)));
						// A "type" equal to the literal 公交 marks a bus ride; any other value is
						// treated as subway.
						if(interArr.getJSONObject(j).getString("type").equals("公交")) tSItem.setType(BUS_SEGMENT_TYPE_BUS);
						else tSItem.setType(BUS_SEGMENT_TYPE_SUBWAY);
						
						transit.getSegmentInfo().add(tSItem);
					}

				}

			} catch (Exception ex) {
				return null;
			}

			// The plans are copied into the result; mLines is cleared again at the start of the
			// next parse.
			returnResult.getTransitLines().addAll(mLines);
			return returnResult;
		}
	}
}
