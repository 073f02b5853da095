/*
 * Builds a MapView laid out at 1000 by 800 pixels, hands it to M3D_MapHelper with a small WKT
 * square and an empty temporary tileset file, and checks three things: two layers are added with
 * the 3D tiles layer first, the map's focus moves to the square's centre, and onDestroy removes
 * exactly the layers it added.
 */
package com.garralin.cloudquery_leader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.Gw3DtilesLayer;
import com.garralin.mobile.ui.MapView;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The 3D model page adds the model's 3D tiles, outlines its plot, fits the map to it, and takes its layers away on leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class M3D_MapHelperTest {

    @Test
    public void theTilesAndPlotAreDrawnAndTheMapFitsThem() throws Exception {
        MapView mapView = new MapView(RuntimeEnvironment.getApplication());
        mapView.layout(0, 0, 1000, 800);
        // The count before the helper acts is the baseline, so the checks hold whatever layers the
        // MapView starts with.
        int layers = mapView.getLayers().count();
        M3D_MapHelper helper = new M3D_MapHelper(RuntimeEnvironment.getApplication(), mapView);
        File tileset = File.createTempFile("tileset", ".json");
        helper.initShapeAnd3dLayer("POLYGON((103.80 36.00,103.82 36.00,103.82 36.02,103.80 36.02,103.80 36.00))",
                tileset.getPath());
        assertEquals(layers + 2, mapView.getLayers().count());
        // Index layers is the first added layer, so the tiles layer must come before the plot
        // outline.
        assertTrue(mapView.getLayers().get(layers) instanceof Gw3DtilesLayer);
        // The focus is in the base projection, so it is turned back to WGS84; the square spans
        // 103.80 to 103.82 and 36.00 to 36.02, giving a centre of 103.81, 36.01 within 0.001.
        MapPos focus = mapView.getOptions().getBaseProjection().toWgs84(mapView.getFocusPos());
        assertEquals(103.81, focus.getX(), 1e-3);
        assertEquals(36.01, focus.getY(), 1e-3);
        helper.onDestroy();
        assertEquals(layers, mapView.getLayers().count());
    }
}
