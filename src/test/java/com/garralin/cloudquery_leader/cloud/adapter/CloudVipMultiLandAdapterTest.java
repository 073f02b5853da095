/*
 * Binds a single multi-year result card and checks its total cell. The row's query item is parsed
 * from JSON with a summed table whose last field is an int, two values of 3 and 4 are attached,
 * and the adapter's view holder is created and bound the way RecyclerView would do it.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.MultiLandTypeDataEntity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A card of the multi-year result list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudVipMultiLandAdapterTest {

    @Test
    public void aSummedTableWithAnIntegerLastColumnShowsItsTotalWhenBound() {
        MultiLandTypeDataEntity row = new MultiLandTypeDataEntity();
        row.imageEntity = new ImageEntity();
        // summery true turns on the total, and the second field, tbs, is typed int, so the column
        // is summed as integers.
        row.cloudQueryItem = JSON.parseObject("{\"tableContentApp\":{\"vectorTable\":{\"summery\":true,\"fields\":"
                + "[{\"name\":\"dlmc\",\"type\":\"varchar\"},{\"name\":\"tbs\",\"type\":\"int\"}]}}}", CloudQueryItem.class);
        // Each value carries its count as the field value at index 2; the total expected below is
        // 3 + 4 = 7.
        for (String count : new String[] {"3", "4"}) {
            CommonValue value = new CommonValue(2);
            value.setFieldValue2(JSON.parseObject("{\"value\":\"" + count + "\"}", CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean.class));
            row.commonValueList.add(value);
        }
        CloudVipMultiLandAdapter adapter = new CloudVipMultiLandAdapter(Collections.singletonList(row), 12.5, "地类");
        // A bare FrameLayout only serves as the parent for inflation; view type 0 is the card
        // layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // The cast is needed because bindViewHolder is typed to the adapter's own holder class.
        adapter.bindViewHolder((CloudVipMultiLandAdapter.CloudVipImageViewHolder) holder, 0);
        // The integer sum must show as 7, with no decimal part.
        assertEquals("7", ((TextView) holder.itemView.findViewById(R.id.cloud_vip_table_areas)).getText().toString());
    }
}
