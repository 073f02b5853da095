package com.garralin.mobile.components;

import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native CustomSymbol methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class CustomSymbolModuleJNI {
  public static int CS_Point_get() {
    return 0;
  }

  public static boolean CustomSymbol__visible_get(long jarg1, CustomSymbol jarg1_) {
    return NObject.of(jarg1).getBool("_visible", false);
  }

  public static void CustomSymbol__visible_set(long jarg1, CustomSymbol jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("_visible", jarg2);
  }

  public static String CustomSymbol_icon_get(long jarg1, CustomSymbol jarg1_) {
    return NObject.of(jarg1).getString("icon");
  }

  public static void CustomSymbol_icon_set(long jarg1, CustomSymbol jarg1_, String jarg2) {
    NObject.of(jarg1).set("icon", jarg2);
  }

  public static int CustomSymbol_id_get(long jarg1, CustomSymbol jarg1_) {
    return NObject.of(jarg1).getInt("id", 0);
  }

  public static void CustomSymbol_id_set(long jarg1, CustomSymbol jarg1_, int jarg2) {
    NObject.of(jarg1).set("id", jarg2);
  }

  public static long CustomSymbol_posArray_get(long jarg1, CustomSymbol jarg1_) {
    return NObject.of(jarg1).getValue("posArray");
  }

  public static void CustomSymbol_posArray_set(long jarg1, CustomSymbol jarg1_, long jarg2, MapPosVectorVector jarg2_) {
    NObject.of(jarg1).setValue("posArray", jarg2);
  }

  public static long CustomSymbol_textColor_get(long jarg1, CustomSymbol jarg1_) {
    return NObject.of(jarg1).getLong("textColor");
  }

  public static void CustomSymbol_textColor_set(long jarg1, CustomSymbol jarg1_, long jarg2) {
    NObject.of(jarg1).set("textColor", jarg2);
  }

  public static String CustomSymbol_text_get(long jarg1, CustomSymbol jarg1_) {
    return NObject.of(jarg1).getString("text");
  }

  public static void CustomSymbol_text_set(long jarg1, CustomSymbol jarg1_, String jarg2) {
    NObject.of(jarg1).set("text", jarg2);
  }

  public static int CustomSymbol_type_get(long jarg1, CustomSymbol jarg1_) {
    return NObject.of(jarg1).getInt("type", 0);
  }

  public static void CustomSymbol_type_set(long jarg1, CustomSymbol jarg1_, int jarg2) {
    NObject.of(jarg1).set("type", jarg2);
  }

  public static void delete_CustomSymbol(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_CustomSymbol(int jarg1, long jarg2, MapPosVectorVector jarg2_, String jarg3, long jarg4, String jarg5, int jarg6, boolean jarg7) {
    NObject obj = new NObject("CustomSymbol");
    obj.set("type", jarg1);
    obj.setValue("posArray", jarg2);
    obj.set("icon", jarg3);
    obj.set("textColor", jarg4);
    obj.set("text", jarg5);
    obj.set("id", jarg6);
    obj.set("visible", jarg7);
    return Heap.put(obj);
  }
}
