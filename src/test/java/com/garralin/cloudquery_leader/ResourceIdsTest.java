package com.garralin.cloudquery_leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The numbers of the R$ tables and of the H5 task's literals hold in the resource table aapt builds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceIdsTest {
  private static final String PKG = "com.garralin.cloudquery_gansu";
  private static final Pattern FIELD =
      Pattern.compile("public static final int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)\\s*;");

  private final Resources res = RuntimeEnvironment.getApplication().getResources();

  /** Every id of R$id, and every name of the other tables that a resource defines, keeps its number. */
  @Test
  public void tableNamesKeepTheirNumbers() throws Exception {
    for (String type : new String[] {"id", "string", "mipmap", "raw", "xml"}) {
      String table = new String(Files.readAllBytes(
          Paths.get("src/main/java/com/garralin/cloudquery_leader/R$" + type + ".java")), "UTF-8");
      int defined = 0;
      for (Matcher m = FIELD.matcher(table); m.find(); ) {
        int found = res.getIdentifier(m.group(1), type, PKG);
        if (type.equals("id") || found != 0) {
          assertEquals(type + "/" + m.group(1), (int) Integer.decode(m.group(2)), found);
          defined++;
        }
      }
      assertTrue(type, defined > 0);
    }
  }

  @Test
  public void h5TaskLiteralsResolve() {
    assertEquals("pro_can_not_navigator", res.getResourceEntryName(0x7f0f0176));
    assertEquals(PKG + ":layout/activity_h5", res.getResourceName(0x7f0b0037));
    assertEquals(PKG + ":layout/activity_webrtc_video", res.getResourceName(0x7f0b007f));
    assertEquals(PKG + ":style/H5ConfirmDialogStyle", res.getResourceName(0x7f10044b));
    assertEquals(PKG + ":style/H5AlertDialogStyle", res.getResourceName(0x7f10022e));
  }

  /** Custom views read their TypedArray by literal index: the styleable order must be the attrs' id order. */
  @Test
  public void styleableIndicesTheViewsReadStayInOrder() {
    String[][] orders = {
      {"record_drawable", "record_drawable_height", "record_drawable_width", "record_position"},
      {"bigger_stroke_color", "bigger_stroke_width"},
      {"gw_clear_height", "gw_clear_icon", "gw_clear_padding_right", "gw_clear_padding_top", "gw_clear_width"},
    };
    for (String[] order : orders) {
      for (int i = 1; i < order.length; i++) {
        assertTrue(order[i], res.getIdentifier(order[i - 1], "attr", PKG) < res.getIdentifier(order[i], "attr", PKG));
      }
    }
  }
}
