/*
 * Copies lists of four task bean types into a list supplied by the caller, for display as a
 * gallery of images and videos. Each method clears the target and then adds every source element
 * in order without converting it, so both lists end up holding the same objects.
 */
package com.garralin.cloudquery_leader.util;

import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;

import java.util.List;

public class TransUtil {
    /**
     * 把调查资料条目 转换为  图片视频列表 进行展示
     * @param tTbs 调查资料条目
     * @param outList 图片视频列表
     */
    public static void DczfTbsToGallerys(List<TaskDczfTb> tTbs, List outList){
        // A null target makes the call a no-op; a null source leaves the target cleared and empty.
        if(outList==null) return;
        // Clearing first means repeated calls replace the contents instead of appending; passing
        // the same list as both arguments empties it before the loop runs.
        outList.clear();
        if(tTbs!=null)
        {
            for(TaskDczfTb tTb: tTbs)
            {
                // The raw List takes the bean as is, so the gallery adapter receives the task
                // objects themselves.
                outList.add(tTb);
            }
        }
    }


    public static void WjbsTbsToGrallerys(List<TaskWjbsTb> tTbs, List outList){
        if(outList==null) return;
        outList.clear();
        if(tTbs!=null)
        {
            for(TaskWjbsTb tTb: tTbs)
            {
                outList.add(tTb);
            }
        }
    }

    public static void XcJgTbsToGrallerys(List<TaskXcJgTb> tTbs, List outList){
        if(outList==null) return;
        outList.clear();
        if(tTbs!=null)
        {
            for(TaskXcJgTb tTb: tTbs)
            {
                outList.add(tTb);
            }
        }
    }

    public static void XfjbTbsToGallerys(List<TaskXfjbTb> tTbs, List outList){
        if(outList==null) return;
        outList.clear();
        if(tTbs!=null)
        {
            for(TaskXfjbTb tTb: tTbs)
            {
                outList.add(tTb);
            }
        }
    }

}
