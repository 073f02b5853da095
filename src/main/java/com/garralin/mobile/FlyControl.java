/*
 * Plays a camera flight over a MapView from timed positions. parseFlyJson reads them from a JSON
 * file, insertTransitionFrame can add linearly interpolated frames, and startFly jumps to the
 * first frame before a background thread posts each later frame to a Handler that animates tilt,
 * rotation, camera and zoom. The thread and the control methods share volatile stop, pause and
 * rate fields, and Init must set the map view before any frame is shown.
 */
package com.garralin.mobile;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garralin.mobile.PubDef.FLY_PARA;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.MapView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlyControl
{
	 
	 volatile boolean  m_needStop=false;
	 volatile boolean  m_needPause=false;
	  
	 MapView  m_mapView=null;

	 
	 volatile double  m_flyRate=2.0;
	 /**
	  * The no-argument constructor binds it to the Looper of the thread that creates FlyControl,
	  * so map calls run there, not on the flight thread.
	  */
	 Handler m_handle=new Handler(){  
	        
	        @Override  
	        public void handleMessage(Message msg) {  
	            if(msg.what==0)
	            {
	            	FLY_PARA flPara=(FLY_PARA) msg.obj;
	            	float m_animationTime=msg.arg2/1000.0f;
	            	MapPos mapPos=new MapPos(flPara.lon,flPara.lat); 
	            	m_mapView.setTilt((float)flPara.tilt,m_animationTime); 
	            	m_mapView.setMapRotation(-1.0f*(float)flPara.ang,m_animationTime);
	            	m_mapView.setCameraPos(mapPos, (float)heightToLevel(flPara.altitude),(float)flPara.ang,(float)flPara.tilt, m_animationTime);
	            	m_mapView.setZoom((float)heightToLevel(flPara.altitude),m_animationTime);
	            	
	            	
	            	Log.i("flycontrol", "num="+msg.arg1+" time="+flPara.time+" x="+mapPos.getX()+ " y"+mapPos.getY());
	            }
	        }  
	 };
	  
		public void Init(MapView mapView)
		{
			m_mapView=mapView;
		}
		
		/**
		 * Equals 26 minus log2 of the height for any height below 2^25, else -1; for 1000 the loop
		 * stops at i=10 and gives 17 - log2(1000/512), about 16.03, so each doubling of height
		 * lowers the level by one.
		 */
		public double heightToLevel(double dHeight)
		{
			for(int i=1;i<26;i++)
			{
				double dTempH=Math.pow(2, i);
				if(dTempH>dHeight)
				{
					return 26-(i-1)-Math.log(dHeight/Math.pow(2, i-1))/Math.log(2);
				}
			}
			return -1;
		}
	
		/**
		 * Clears listFlPara first, so passing one list as both arguments empties it; for frames at
		 * 0 s and 1 s with interval 0.25, insertNum is 4 and frames at 0.25, 0.5 and 0.75 s are
		 * added, each a further quarter of the way.
		 */
		public void insertTransitionFrame(double timeInterval,List<FLY_PARA> sourceFly,List<FLY_PARA> listFlPara)
		{
			listFlPara.clear();
			
			if (sourceFly.size()<2) return;
			
			listFlPara.add(sourceFly.get(0));
			for(int i=1;i<sourceFly.size();i++){
				FLY_PARA pre=sourceFly.get(i-1);
				FLY_PARA cur=sourceFly.get(i);
				double timeDis=cur.time-pre.time;
				int insertNum=(int)Math.round(timeDis/timeInterval);
				if (insertNum>1) {
					double xIncre=timeInterval/timeDis;
					for(int j=1;j<insertNum;j++){
						FLY_PARA tmpItem=new FLY_PARA();
						tmpItem.time=pre.time+timeInterval*j;
						tmpItem.altitude=pre.altitude+(cur.altitude-pre.altitude)*xIncre*j;
						tmpItem.ang=pre.ang+(cur.ang-pre.ang)*xIncre*j;
						tmpItem.lon=pre.lon+(cur.lon-pre.lon)*xIncre*j;
						tmpItem.lat=pre.lat+(cur.lat-pre.lat)*xIncre*j;
						tmpItem.tilt=pre.tilt+(cur.tilt-pre.tilt)*xIncre*j;
						listFlPara.add(tmpItem);
					}
				}
				listFlPara.add(sourceFly.get(i));
			}
		}
		
		/**
		 * Any failure, including a missing key in a pos entry, returns false with the exception
		 * message in rsp, and entries parsed before it stay in listFlPara.
		 */
		public boolean parseFlyJson(String strPath,List<FLY_PARA> listFlPara, StringBuffer rsp)
		{


			listFlPara.clear();
			rsp.setLength(0);
			
			File file=null;
	        Reader read = null;
	        FileReader fileRead=null;
			try {
				file = new File(strPath); //文件路径（路径+文件名）
				fileRead = new FileReader(file); //获取文件阅读对象
				read = new InputStreamReader(new FileInputStream(file), "Utf-8");
		        StringBuffer buffer = new StringBuffer();
		        int ch;
		        while ((ch = read.read())!= -1)
		        {
		            buffer.append((char) ch);
		        }
		        
		        fileRead.close();
		        read.close();
		        
		        String jsonStr=buffer.toString();
		        JSONObject jObject=new JSONObject(jsonStr);
				JSONArray posArray=jObject.getJSONArray("pos");
				for(int i=0;i<posArray.length();i++)
				{
					FLY_PARA item=new FLY_PARA();
					item.lon=posArray.getJSONObject(i).getDouble("lon");
					item.lat=posArray.getJSONObject(i).getDouble("lat");
					item.altitude=posArray.getJSONObject(i).getDouble("altitude");
					item.ang=posArray.getJSONObject(i).getDouble("ang");
					item.tilt=posArray.getJSONObject(i).getDouble("tilt");
					item.time=posArray.getJSONObject(i).getDouble("time");
					
					listFlPara.add(item);
				}
			} catch (Exception e) {
				rsp.append(e.getMessage());
				return false;
			}
	        
	        		
	        
			return true;
		}
		
		public void pauseFly()
		{
			m_needPause=true;
		}
		
		public void resumeFly()
		{
			m_needPause=false;
		}
		
		public void setFlyRate(double rate)
		{
			if(rate<0.2||rate>5) return;
			m_flyRate=rate;
		} 
		
		public void startFly(final List<FLY_PARA> listFlyPara)
		{
			if(listFlyPara.size()==0) return;
			MapPos mapPos=new MapPos(listFlyPara.get(0).lon,listFlyPara.get(0).lat); 
			m_mapView.setFocusPos(mapPos, 0);
			m_mapView.setZoom((float)heightToLevel(listFlyPara.get(0).altitude), 0);
			m_mapView.setTilt((float)listFlyPara.get(0).tilt, 0);
			
			// Cleared here because stopFly sets the flag even when no flight runs, which would
			// otherwise end the new flight at once.
			m_needStop=false;
			new Thread(){

				@Override
				public void run() {
					for(int i=1;i<listFlyPara.size();i++)
					{
					if(m_needStop)
					{
						m_needStop=false;
						break;
					}
					if(m_needPause)
					{
						while(true)
						{
							try {
								Thread.sleep(30);
							} catch (Exception e) {
							}
							if(!m_needPause)
							{
								break;
							}	
						}
					}
					Message msg=Message.obtain();

					// Duration is the time gap divided by the rate, re-read each frame: a 1 s gap
					// at rate 2.0 gives 500 ms, and the thread sleeps that long so the next frame
					// starts as this one ends.
					int sleepTime=(int)((listFlyPara.get(i).time-listFlyPara.get(i-1).time)*1000.0/m_flyRate);
					
					msg.arg1=i;
					msg.arg2=sleepTime;//动画时间
					msg.obj=listFlyPara.get(i);
					msg.what=0;
					
					m_handle.sendMessage(msg);
					
					try {
						Thread.sleep(sleepTime);
					} catch (Exception e) {
					}
					
					
					}
				}
				
			}.start();
			
		}
		
		public void stopFly()
		{
			// Clearing pause releases a paused thread, which then still shows and waits out one
			// more frame before it sees the stop flag.
			m_needStop=true;
			m_needPause=false;
		}

}
