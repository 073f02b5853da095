/*
 * Lists a task's map layers, each with a name and an on/off toggle, and applies the toggle
 * directly to the MapView the layer belongs to. Switching a layer on adds its vector, line and
 * text layers ahead of MapMgr.m_layerIntPoints in the layer list and picks which to show from the
 * current zoom. It then centres the map on the task when a centre point can be found. Switching it
 * off removes those three layers.
 */
package app.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.entity.TaskLayerBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;

import garralin.tdtlibrary.util.GeoPoint;
import app.recycler.BaseRecyclerAdapter;
import app.recycler.RecyclerViewHolder;

public class TaskLayerItemAdapter extends BaseRecyclerAdapter<TaskLayerBean> {

    @Override
    public int getLayoutId() {
        return R.layout.item_task_layer;
    }

    @Override
    public void bindData(TaskLayerBean taskLayer, RecyclerViewHolder holder, int position) {
        ImageView img = (ImageView) holder.getView(R.id.task_layer_img);
        TextView name = (TextView) holder.getView(R.id.task_layer_name);
        ImageView isOpen = (ImageView) holder.getView(R.id.task_layer_isopen);
        ImageView isCheck = (ImageView) holder.getView(R.id.task_layer_chose);
        isCheck.setVisibility(View.GONE);
        name.setText(taskLayer.getTaskLayerName());
        MapView mapView = taskLayer.getMapView();
        isOpen.setImageResource(taskLayer.isOpen() ? R.drawable.toggle_on : R.drawable.toggle_off);
        //隐藏显示
        isOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first and the row rebound so the toggle image follows. The
                // map changes below read the new value.
                boolean b = !taskLayer.isOpen();
                taskLayer.setOpen(b);
                notifyItemChanged(position);
                MapView mapView1 = taskLayer.getMapView();
                if (taskLayer.isOpen()) {
                    // m_layerIntPoints is taken out and added back after the three task layers, so
                    // it stays last in the layer list.
                    mapView1.getLayers().remove(MapMgr.m_layerIntPoints);
                    mapView1.getLayers().add(taskLayer.getVectorLayer());
                    mapView1.getLayers().add(taskLayer.getLineLayer());
                    mapView1.getLayers().add(taskLayer.getTextLayer());
                    mapView1.getLayers().add(MapMgr.m_layerIntPoints);
                    float currentZoom = mapView1.getZoom();
                    // Below swithLevel only the line layer shows. At or above it, the vector and
                    // text layers show instead. For example, with swithLevel 12 and zoom 10, only
                    // lines are visible.
                    if (currentZoom < taskLayer.swithLevel) {
                        //显示线
                        taskLayer.getLineLayer().setVisible(true);
                        taskLayer.getVectorLayer().setVisible(false);
                        taskLayer.getTextLayer().setVisible(false);
                    } else {
                        taskLayer.getLineLayer().setVisible(false);
                        taskLayer.getVectorLayer().setVisible(true);
                        taskLayer.getTextLayer().setVisible(true);
                    }
                    //定位到任务中心点
                    Projection baseProjection = null;
                    GeoPoint geoPoint = null;
                    // The centre comes from the first gallery when galleries exist, otherwise from
                    // the first tuban's computed centre. A missing gallery point, tuban or centre
                    // returns early, leaving the layers added but the view unmoved.
                    if (CollectionUtil.isNotEmpty(taskLayer.getTaskGallerys())) {
                        Gallery gallery = taskLayer.getTaskGallerys().get(0);
                        if (gallery != null && gallery.getTaskCenterPoint() != null) {
                            baseProjection = mapView1.getOptions().getBaseProjection();
                            geoPoint = gallery.getTaskCenterPoint();
                        } else {
                            return;
                        }
                    } else if (CollectionUtil.isNotEmpty(taskLayer.getTuben())) {
                        ConfigTaskTuban tuban = taskLayer.getTuben().get(0);
                        if (tuban == null) {
                            return;
                        }
                        geoPoint = MapUtil.getCenterPoint(tuban);
                        if (geoPoint == null) {
                            return;
                        }
                        baseProjection = mapView1.getOptions().getBaseProjection();
                    } else {
                        return;
                    }
                    // The point is turned into a map position with the base projection, the focus
                    // is moved there, and the zoom is set to 11.
                    mapView1.setFocusPos(PubDef.getPosOnMapFromGeoPoint(baseProjection, geoPoint), 0);
                    mapView1.setZoom(11, .1f);
                } else {
                    // Only the three task layers are removed. m_layerIntPoints stays on the map.
                    mapView1.getLayers().remove(taskLayer.getVectorLayer());
                    mapView1.getLayers().remove(taskLayer.getLineLayer());
                    mapView1.getLayers().remove(taskLayer.getTextLayer());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }
}
