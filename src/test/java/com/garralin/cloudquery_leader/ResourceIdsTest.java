package com.garralin.cloudquery_leader;

import static org.junit.Assert.assertEquals;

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

/** The numbers of the R$id table (pinned in res/values/public.xml) hold in the resource table aapt builds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceIdsTest {
  private static final Pattern FIELD =
      Pattern.compile("public static final int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)\\s*;");

  @Test
  public void everyIdOfTheTableKeepsItsNumber() throws Exception {
    Resources res = RuntimeEnvironment.getApplication().getResources();
    String table = new String(Files.readAllBytes(
        Paths.get("src/main/java/com/garralin/cloudquery_leader/R$id.java")), "UTF-8");
    int count = 0;
    for (Matcher m = FIELD.matcher(table); m.find(); count++) {
      int number = Integer.decode(m.group(2));
      assertEquals(m.group(1), number, res.getIdentifier(m.group(1), "id", "com.garralin.cloudquery_gansu"));
    }
    assertEquals(2152, count);
  }
}
