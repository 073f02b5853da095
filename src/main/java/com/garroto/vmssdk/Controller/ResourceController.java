/*
 * Sends PTZ, preset, cruise, system-config and image commands for one camera resource on the
 * global session. ptzSetSpeed and setImageDefinition return the native code directly. The other
 * methods run their native call in AsyncTaskUtil.doTask and hand the returned Integer to
 * ControlListener.onFinish in the finish handler. Every command except querySystemConfig reads the
 * resource's puid, type and index, so setResource or the one-argument constructor must come first.
 * The ICBusiness preset and config calls also pass their result to
 * NotifyUtils.sendSocketIntercept; the IC2Base calls do not.
 */
package com.garroto.vmssdk.Controller;

import android.util.Log;

import com.garroto.vmssdk.Model.ICSystemConfig;
import com.garroto.vmssdk.Model.PreCyclePointInfo;
import com.garroto.vmssdk.Model.PrePoint;
import com.garroto.vmssdk.Model.Resource;
import com.garroto.vmssdk.listener.ControlListener;
import com.garroto.vmssdk.nativeInterface.IC2Base;
import com.garroto.vmssdk.nativeInterface.IC2Tree;
import com.garroto.vmssdk.nativeInterface.ICBusiness;
import com.garroto.vmssdk.util.AsyncTaskUtil;
import com.garroto.vmssdk.util.NotifyUtils;

import java.util.List;

/**
 * 执行资源相关操作.<br/>
 * 资源操作，是相对资源的操作方法的类[控制云台];<br/>
 * 在执行一下操作的时候，需要有资源的类型（如通道类型），参数的设置应无条件设置。<br/>
 * 目前可用于控制云台，设置图像参数等操作;<br/>
 * 示例：setResource(Resource),`ptzSetSpeed(3)`;<br/>
 */
public class ResourceController {

    /**
     * Target of every command except querySystemConfig; it must be set before those commands run,
     * since each reads its puid, type and index.
     */
    private Resource resource;

    /**
     * 资源操作，是相对资源的操作方法的类[控制云台];<br/>
     */
    public ResourceController() {
    }

    public ResourceController(Resource resource) {
        setResource(resource);
    }

    //////////////基础功能：基本云台操作
    /**
     * int ptzSetSpeed(final int speed) ：云台通道设置云台转动速度
     */
    public int ptzSetSpeed(final int speed){
        // Blocks on the native call and returns its code directly instead of through a listener.
        return IC2Base.ptzSetSpeed(SessionController.getGlSessionHandle(), resource.getPuid(), resource.getType(),resource.getIndex(),speed);
    }

    /**
     * ptzDirectControl(dir,stepSize,listener) 云台方向控制：dir 方向；stepSize 步长
     */
    public void ptzDirectControl(final int dir, final int stepSize,final ControlListener listener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable() {

            @Override
            public Integer run() {
                // Besides the session handle, this call passes the logged-in user name from
                // getGlSession(), so a successful login must already have set the global session.
                return IC2Base.directControl(SessionController.getGlSessionHandle(),
                         SessionController.getGlSession().getUserName(), resource.getPuid(), resource.getType(),resource.getIndex(), dir, stepSize);
            }
        }, new AsyncTaskUtil.PostFinishHandler<Integer>() {

            @Override
            public void onTaskFinish(Integer integer) {
                // The listener receives the native return code unchanged and is called without a
                // null check, so callers must supply one.
                listener.onFinish(integer);
            }
        });
    }

    /**
     * ptzScaleControl(ctrl,stepSize,listener) 云台变倍控制：ctrl 控制值；stepSize 步长
     */
    public void ptzScaleControl(final int ctrl, final int stepSize,final ControlListener listener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable() {

            @Override
            public Integer run() {
                // Same task pattern as ptzDirectControl; ctrl and stepSize go unchanged to
                // IC2Base.scale, together with the user name from the global session.
                return IC2Base.scale(SessionController.getGlSessionHandle(),
                        SessionController.getGlSession().getUserName(), resource.getPuid(),resource.getType(), resource.getIndex(), ctrl, stepSize);
            }
        }, new AsyncTaskUtil.PostFinishHandler<Integer>() {

            @Override
            public void onTaskFinish(Integer integer) {
                listener.onFinish(integer);
            }
        });
    }

    /**
     * ptzFocusControl(ctrl,stepSize,listener) 云台聚焦控制：ctrl 控制值；stepSize 步长
     */
    public void ptzFocusControl(final int ctrl,final int stepSize,final ControlListener listener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable() {
            @Override
            public Integer run() {
                // ctrl and stepSize go unchanged to IC2Base.focusControl; the user name is again
                // read from the global session, so a login is required.
                return IC2Base.focusControl(SessionController.getGlSessionHandle(),
                        SessionController.getGlSession().getUserName(),resource.getPuid(), resource.getType(),resource.getIndex(), ctrl, stepSize);
            }
        }, new AsyncTaskUtil.PostFinishHandler<Integer>() {

            @Override
            public void onTaskFinish(Integer integer) {
                listener.onFinish(integer);
            }
        });
    }

    /**
     * ptzApertureControl(ctrl,stepSize,listener) 云台光圈控制：status 控制值；stepSize 步长
     */
    public void ptzApertureControl(final int status, final int stepSize,final ControlListener listener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable() {
            @Override
            public Integer run() {
                // The status value and stepSize are forwarded to IC2Base.apertureControl, along
                // with the session user name and the resource fields.
                return IC2Base.apertureControl(SessionController.getGlSessionHandle(),
                        SessionController.getGlSession().getUserName(), resource.getPuid(), resource.getType(),resource.getIndex(), status,
                        stepSize);
            }
        }, new AsyncTaskUtil.PostFinishHandler<Integer>() {

            @Override
            public void onTaskFinish(Integer integer) {
                listener.onFinish(integer);
            }
        });
    }

    //前段IPC用到的部分；
    /**
     * 移动到某一个预置位
     */
    public void ptzFrontMoveToPresetPos(final int pos,final ControlListener listener){
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable() {
            @Override
            public Integer run() {
                // Unlike the other front preset calls, moving to a preset also passes the session
                // user name along with the preset number pos.
                return IC2Base.moveToPresetPos(SessionController.getGlSessionHandle(),
                        SessionController.getGlSession().getUserName(),resource.getPuid(), resource.getType(),resource.getIndex(), pos);
            }
        }, new AsyncTaskUtil.PostFinishHandler<Integer>() {
            @Override
            public void onTaskFinish(Integer integer) {
                listener.onFinish(integer);
            }
        });
    }

    /**
     * 查询预置位[存储预置位数组，数组长度];
     */
    public void ptzFrontQueryPresetPos(final int [] pPresetPosArray,final int [] nPresetPosCnt ,final ControlListener listener){
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                // pPresetPosArray and nPresetPosCnt are caller-owned out-parameters filled inside
                // the task, so read them only after onFinish has been called.
                return IC2Base.getPresetPos(SessionController.getGlSessionHandle(),resource.getPuid(), resource.getType(),resource.getIndex(),pPresetPosArray,nPresetPosCnt);
            }
        }, new AsyncTaskUtil.PostFinishHandler<Integer>() {
            @Override
            public void onTaskFinish(Integer integer) {
                listener.onFinish(integer);
            }
        });
    }

    /**
     * 设置预置位 [预置位点index,预置位名称]
     */
    public void ptzFrontSetPresetPos(final int index,final String name,final ControlListener listener){
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                // The index and name go to the native call as given; no range or empty-name check
                // happens here.
                return IC2Base.setPresetPos(SessionController.getGlSessionHandle(),resource.getPuid(), resource.getType(),resource.getIndex(),index,name);
            }
        }, new AsyncTaskUtil.PostFinishHandler<Integer>() {
            @Override
            public void onTaskFinish(Integer integer) {
                listener.onFinish(integer);
            }
        });
    }

    /**
     * 删除预置位 [预置位点]
     */
    public void ptzFrontDelPresetPos(final int index,final ControlListener listener){
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable() {
            @Override
            public Integer run() {
                // Front-end deletion is by preset index, while ptzDelPresetPos removes a back-end
                // preset by its PrePoint.
                return IC2Base.removePresetPos(SessionController.getGlSessionHandle(),resource.getPuid(), resource.getType(),resource.getIndex(),index);
            }
        }, new AsyncTaskUtil.PostFinishHandler<Integer>() {
            @Override
            public void onTaskFinish(Integer integer) {
                listener.onFinish(integer);
            }
        });
    }


    ///////后端使用到的方法；
    /**
     * 删除预置位[ PrePos(位置信息),[返回]]；
     */
    public void ptzDelPresetPos(final PrePoint pos, final ControlListener listener){
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable() {
            @Override
            public Integer run() {
                // The back-end call takes the whole PrePoint rather than an index.
                return ICBusiness.deletePrePoint(SessionController.getGlSessionHandle(),resource.getPuid(), resource.getType(),resource.getIndex(),pos);
            }
        }, new AsyncTaskUtil.PostFinishHandler<Integer>() {
            @Override
            public void onTaskFinish(Integer integer) {
                // The listener runs first, then the same code is passed to sendSocketIntercept.
                listener.onFinish(integer);
                NotifyUtils.sendSocketIntercept(integer);
            }
        });
    }

    /**
     * 修改预置位 [PrePoint]
     */
    public void ptzUpdatePrePos(final PrePoint pos,final ControlListener listener){
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable() {
            @Override
            public Integer run() {
                // The PrePoint passed in carries the values the native call applies to the
                // resource's preset.
                return ICBusiness.updatePrePoint(SessionController.getGlSessionHandle(),resource.getPuid(), resource.getType(),resource.getIndex(),pos);
            }
        }, new AsyncTaskUtil.PostFinishHandler<Integer>() {
            @Override
            public void onTaskFinish(Integer integer) {
                listener.onFinish(integer);
                NotifyUtils.sendSocketIntercept(integer);
            }
        });
    }

    //预置位循环巡航接口
    /**
     * 查询预置位循环巡航信息[存储的容器;]
     */
    public void ptzCircleQueryPresetPos(final List<PreCyclePointInfo> pPresetPosArray,final ControlListener listener){
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable() {
            @Override
            public Integer run() {
                // The caller's list is handed to the native call to be filled, so read it only
                // after onFinish reports the result code.
                return ICBusiness.queryPreCyclePoint(SessionController.getGlSessionHandle(),resource.getPuid(), resource.getType(),resource.getIndex(),pPresetPosArray);
            }
        }, new AsyncTaskUtil.PostFinishHandler<Integer>() {
            @Override
            public void onTaskFinish(Integer integer) {
                listener.onFinish(integer);
                NotifyUtils.sendSocketIntercept(integer);
            }
        });
    }

    /**
     * 添加预置位[ PrePos(位置信息)],返回]；
     */
    public void ptzAddPresetPos(final PrePoint pos, final ControlListener listener){
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable() {
            @Override
            public Integer run() {
                // Same pattern as the update and delete calls: the PrePoint goes to
                // ICBusiness.addPrePoint and the code goes to the listener and to
                // sendSocketIntercept.
                return ICBusiness.addPrePoint(SessionController.getGlSessionHandle(),resource.getPuid(), resource.getType(),resource.getIndex(),pos);
            }
        }, new AsyncTaskUtil.PostFinishHandler<Integer>() {
            @Override
            public void onTaskFinish(Integer integer) {
                listener.onFinish(integer);
                NotifyUtils.sendSocketIntercept(integer);
            }
        });
    }

    /**
     * 查询预置位信息 [存储预置位信息容器;]
     */
    public void ptzQueryPresetPos(final PrePoint[] pPresetPosArray, final int[] nPresetPosCnt, final ControlListener listener){
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable() {
            @Override
            public Integer run() {
                // The caller's array receives the presets and nPresetPosCnt the count written into
                // it; both are valid only after onFinish.
                return ICBusiness.queryPrePoint(SessionController.getGlSessionHandle(),resource.getPuid(), resource.getType(),resource.getIndex(),pPresetPosArray,nPresetPosCnt);
            }
        }, new AsyncTaskUtil.PostFinishHandler<Integer>() {
            @Override
            public void onTaskFinish(Integer integer) {
                listener.onFinish(integer);
                NotifyUtils.sendSocketIntercept(integer);
            }
        });
    }

    /**
     * 查询平台主机配置信息[ 类型（系统配置参数类型）， 系统配置参数信息, 系统配置参数个数]；
     */
    public void querySystemConfig(final int configType,final ICSystemConfig [] systemConfigsArray,final int [] systemConfigCnt,final ControlListener listener){
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable() {
            @Override
            public Integer run() {
                // Only the session handle and configType are used here, so this query does not
                // need a resource; the log line records which handle is queried.
                Log.d("querySysSession",""+"---"+SessionController.getGlSessionHandle());
                return ICBusiness.querySystemConfig(SessionController.getGlSessionHandle(),configType,systemConfigsArray,systemConfigCnt);
            }
        }, new AsyncTaskUtil.PostFinishHandler<Integer>() {
            @Override
            public void onTaskFinish(Integer integer) {
                listener.onFinish(integer);
                NotifyUtils.sendSocketIntercept(integer);
            }
        });
    }

    /**
     * 图像参数调节 [类型，值]；
     */
    public int setImageDefinition(int type,int value){
       // Synchronous image adjustment through IC2Tree; type and value are forwarded unchanged and
       // the native code is returned.
       return IC2Tree.setImageDefinition(SessionController.getGlSessionHandle(), resource.getPuid(), resource.getType(), resource.getIndex(), type, value);
    }


    /**
     * 参数赋值资源；
     */
    public void setResource(Resource resource) {
        // The tasks read this field when they run, not when they are scheduled, so replacing it
        // while a task is pending redirects that task.
        this.resource = resource;
    }
}
