/*
 * Demo screen that builds a map with two raster tile layers and two local vector layers, draws one
 * dashed line, and lets a button move the map between a main and a small container. The first
 * press also starts a background thread that every 500 ms replaces a square polygon with one
 * shifted along longitude, recentering on it while the map sits in the small container. The button
 * handler and the thread share m_isMainMap, m_polygon and the first vector data source.
 */
package com.garralin.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garralin.mobile.core.FloatVector;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.HTTPTileDataSource;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.TileLayer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineEndType;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Polygon;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity
{
	public static final String KEY_TIANDITU="YOUR_TIANDITU_KEY";//天地图 key 
	/**
	 * String.format puts the key constant into the tk query parameter, while {x}, {y} and {z} stay
	 * in place for the tile source to fill per tile.
	 */
	public static final String Url_Satellite_Wgs84 = String.format("https://t6.tianditu.gov.cn/DataServer?T=img_c&x={x}&y={y}&l={z}&tk=%s", KEY_TIANDITU);
    public static final String Url_Satellite_Label_Wgs84 = String.format("https://t6.tianditu.gov.cn/DataServer?T=cia_c&x={x}&y={y}&l={z}&tk=%s", KEY_TIANDITU);
	
	

	Button btSwitch=null;
	/**
	 * Set false on the first press so the polygon thread is started at most once.
	 */
	boolean first=true;
	MapView mapView=null;
	
	int _tick=0;
	
	/**
	 * True while the map is in the main container; onCreate adds it there, so the first press
	 * moves it to the small one.
	 */
	boolean  m_isMainMap=true;
	
	/**
	 * The last polygon added, kept so the next step can remove it before adding its replacement.
	 */
	Polygon m_polygon=null;
	
	RelativeLayout m_rlSmall=null;
	RelativeLayout m_rlMain=null;


	// 本地矢量图层Datasource,用于动态添加删除地图要素
	LocalVectorDataSource _localVectorDataSource = null;
	LocalVectorDataSource _localVectorDataSource1 = null;


	// 本地矢量图层Layer
	VectorLayer m_vectorLayer = null;
	VectorLayer m_vectorLayer1 = null;



	private HTTPTileDataSource mSatelliteDataSource = null;
	private HTTPTileDataSource mSatelliteLabelDataSource = null;
	private TileLayer mSatelliteLayer = null;
	private TileLayer mSatelliteLabelLayer = null;


	/**
	 * Adds a two-point red line, 2 px wide with no end caps, dashed by the pattern 3 then 5; the
	 * end points go to the line unchanged, with no projection step.
	 */
	private Line addLine(LocalVectorDataSource vectorLayerManager, MapPos startMapPos, MapPos endMapPos) {
		Projection proj = mapView.getOptions().getBaseProjection();
		//线类
		LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
		lineStyleBuilder.setColor(new Color(0xFFFF0000));
		lineStyleBuilder.setWidth(2);
		lineStyleBuilder.setLineEndType(LineEndType.LINE_END_TYPE_NONE);
		FloatVector floatVector = new FloatVector();
		floatVector.add(3f);
		floatVector.add(5f);
		LineStyle lineStyle = lineStyleBuilder.buildStyle();
		lineStyle.setLineDasharray(floatVector);

		//线类
		MapPosVector mapPosVector = new MapPosVector();
		mapPosVector.add(startMapPos);
		mapPosVector.add(endMapPos);

		Line line = new Line(mapPosVector, lineStyle);

		vectorLayerManager.add(line);

		return line;
	}

	/**
	 * Builds a red-filled polygon with a 1 px blue outline and no holes, since the ring list is
	 * empty; each input point first goes through the base projection's fromWgs84. The element gets
	 * ClickText metadata and has automatic change notification turned off.
	 */
	private Polygon addPolygon(LocalVectorDataSource vectorLayerManager, List<MapPos> arrayMapPos) {
		Projection proj = mapView.getOptions().getBaseProjection();
		//面类
		PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
		polygonStyleBuilder.setColor(new Color(0xFFFF0000));
		//面轮廓
		LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
		lineStyleBuilder.setColor(new Color(0xFF0000FF));
		lineStyleBuilder.setWidth(1);
		polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());

		//面类
		MapPosVector mapPosVector = new MapPosVector();

		for(int i=0;i<arrayMapPos.size();i++){
			MapPos mapPos = arrayMapPos.get(i);
			mapPos = proj.fromWgs84(mapPos);
			mapPosVector.add(mapPos);
		}
		MapPosVectorVector mapPosVectorVector = new MapPosVectorVector();

		Polygon polygon = new Polygon(mapPosVector, mapPosVectorVector, polygonStyleBuilder.buildStyle());
		polygon.setMetaDataElement("ClickText", new Variant("Polygon"));
		polygon.autoNotifyElementChanged(false);

		vectorLayerManager.add(polygon);
		return polygon;
	}

	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_test);

        mapView=new MapView(this);

		// Set before any data source or layer is made, since each of them is given this
		// projection.
		mapView.getOptions().setBaseProjection(new EPSG4326());

		/**
		 * 天地图影像
		 */
		mSatelliteDataSource = new HTTPTileDataSource(1, 18, Url_Satellite_Wgs84, mapView.getOptions().getBaseProjection());
		/**
		 * 天地图矢量经纬度标签
		 * **/
		mSatelliteLabelDataSource = new HTTPTileDataSource(1, 18, Url_Satellite_Label_Wgs84, mapView.getOptions().getBaseProjection());

		// Both tile sources above serve zoom levels 1 to 18 in the base projection; each gets its
		// own raster layer.
		mSatelliteLayer = new RasterTileLayer(mSatelliteDataSource);

		/**
		 * 天地图矢量经纬度标签
		 * **/
		mSatelliteLabelLayer = new RasterTileLayer(mSatelliteLabelDataSource);
		/**
		 * 以下代码必要执行，
		 * **/
		mapView.getLayers().add(mSatelliteLayer);
		mapView.getLayers().add(mSatelliteLabelLayer);


		MapPos mapPos=mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.2,30.2));


		// 创建本地矢量图层
		_localVectorDataSource = new LocalVectorDataSource(mapView.getOptions().getBaseProjection(), LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		// Two separate data sources back two vector layers; the line and the moving polygon both
		// go into the first, and the second stays empty in this code.
		m_vectorLayer = new VectorLayer(_localVectorDataSource);
		//将本地矢量图层加载到地图上
		mapView.getLayers().add(m_vectorLayer);


		// 创建本地矢量图层
		_localVectorDataSource1 = new LocalVectorDataSource(mapView.getOptions().getBaseProjection(), LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_vectorLayer1 = new VectorLayer(_localVectorDataSource1);
		//将本地矢量图层加载到地图上
		mapView.getLayers().add(m_vectorLayer1);

		MapPos mapPos1=mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.2,30.225));
		MapPos mapPos2=mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.21,30.225));
		MapPos mapPos3=mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.21,30.21));
		MapPos mapPos4=mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.2,30.21));

		List<MapPos> arrayMapPos = new ArrayList<>();
		arrayMapPos.add(mapPos1);
		arrayMapPos.add(mapPos2);
		arrayMapPos.add(mapPos3);
		arrayMapPos.add(mapPos4);



		MapPos mapPos5=mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.2,30.22));
		MapPos mapPos6=mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.24,30.22));

		addLine(_localVectorDataSource, mapPos5, mapPos6);

		m_rlMain=(RelativeLayout) findViewById(R.id.activity_test_rl_main);
		m_rlSmall=(RelativeLayout) findViewById(R.id.activity_test_rl_small);

		m_rlMain.addView(mapView);


		// Zoom 14 and the focus point are applied with duration 0, so they take effect without
		// animation.
		mapView.setZoom(14, 0);

		mapView.setFocusPos(mapPos, 0);
		
		
		btSwitch=(Button) findViewById(R.id.activity_test_bt_switch);
		
		btSwitch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (first)
				{
					first=false;
					new Thread(){

						@Override
						public void run() {
							super.run();
							
							while (true)
							{
								try {
									Thread.sleep(500);
								} catch (Exception e) {
								}
								
								_tick++;
								
								// index runs from -19 up to 19, then -20 at each multiple of 40;
								// times 0.003 it shifts the square's longitude by up to 0.06
								// degrees, so at tick 1 the west edge is at 120.143.
								int index=_tick%40-20;
								
								// The loop ends once _tick passes 300, after about 150 seconds of
								// 500 ms sleeps, leaving the last polygon on the map.
								if(_tick>300) break;
								
								
								MapPos p1=mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.2+index*0.003,30.2));
								MapPos p2=mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.21+index*0.003,30.2));
								MapPos p3=mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.21+index*0.003,30.21));
								MapPos p4=mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.2+index*0.003,30.21));
								
								MapPosVector posVector=new MapPosVector();
								
								List<MapPos> arrayMapPos = new ArrayList<>();
								
								posVector.add(p1);
								posVector.add(p2);
								posVector.add(p3);
								posVector.add(p4);
								
								arrayMapPos.add(p1);
								arrayMapPos.add(p2);
								arrayMapPos.add(p3);
								arrayMapPos.add(p4);

								if(null!= m_polygon) {
									_localVectorDataSource.remove(m_polygon);
								}
								// Stored before the steps below, which read its center to recenter
								// the map, only while it is in the small container, and its first
								// point for the log.
								m_polygon = addPolygon(_localVectorDataSource, arrayMapPos);
								
								
								//获取图像中心
								if(!m_isMainMap )
								mapView.setFocusPos(m_polygon.getGeometry().getCenterPos(), 0);
								Log.i("thread", "index="+index+" X="+m_polygon.getPoses().get(0).getX());
								
							}
							
						}
						
					}
					.start();	
				}
				
				// Flipping the flag before moving the view makes it name the container the map is
				// being moved into.
				m_isMainMap=!m_isMainMap;
				
				// The view is removed from its current parent before being added to the other,
				// since an Android view can have only one parent and addView throws otherwise.
				if(m_isMainMap)
				{
					m_rlSmall.removeView(mapView);
					m_rlMain.addView(mapView);
				}
				else 
				{
					m_rlMain.removeView(mapView);
					m_rlSmall.addView(mapView);
				}
				
			}
		});
		

	   
    }
    
    
   

}
