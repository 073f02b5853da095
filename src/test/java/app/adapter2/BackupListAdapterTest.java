package app.adapter2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The backup screen's rows: each shows the time its folder name carries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackupListAdapterTest {
    @Test
    public void aBackupWhoseNameCarriesNoFullTimeIsListedWithoutOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<PubDef.BackupEntity> backups = new ArrayList<>();
        for (String name : new String[]{"user1_backup_20240102030405", "user1_old"}) {
            PubDef.BackupEntity backup = new PubDef.BackupEntity();
            backup.fileName = name;
            backups.add(backup);
        }
        BackupListAdapter adapter = new BackupListAdapter(backups);
        FrameLayout parent = new FrameLayout(activity);
        assertEquals("20240102  03:04:05", time(adapter.getView(0, null, parent)));
        assertEquals("", time(adapter.getView(1, null, parent)));
    }

    private static String time(View row) {
        return ((TextView) row.findViewById(R.id.item_backup_time)).getText().toString();
    }
}
