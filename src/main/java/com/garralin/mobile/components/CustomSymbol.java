package com.garralin.mobile.components;

import com.garralin.mobile.core.MapPosVectorVector;

/**
 * <p>
 * 用户绘制 CustomSymbol(标记/折线/面),并且对绘制的 CustomSymbol 增加文本显示
 * </p>
 */
public class CustomSymbol {
  /**
   * Address of the native CustomSymbol. It is 0 after delete, and every accessor then passes 0 to
   * native code.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  /**
   * Wraps an existing native object. cMemoryOwn decides whether delete frees it.
   */
  public CustomSymbol(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * 构造函数
   * @param type  类型（点、线、面）
   * @param posArray 点集合
   * @param icon 图标
   * @param textColor 文本颜色
   * @param text 文本
   * @param id 标识id
   * @param visible 是否显示
   */
  public CustomSymbol(CustomSymbolType type, MapPosVectorVector posArray, String icon, long textColor, String text, int id, boolean visible) {
    // posArray goes in as both pointer and object so its wrapper stays reachable during the native
    // call. A null type throws NullPointerException before anything is allocated.
    this(CustomSymbolModuleJNI.new_CustomSymbol(type.swigValue(), MapPosVectorVector.getCPtr(posArray), posArray, icon, textColor, text, id, visible), true);
  }
  
  public static long getCPtr(CustomSymbol obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Can be called more than once. The pointer is zeroed on the first call, so the native delete
   * runs at most once, and only if this wrapper owns the object.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        CustomSymbolModuleJNI.delete_CustomSymbol(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  @Override
  protected void finalize() {
    delete();
  }
  
  /**
   * 获取图片地址
   * @return 图片地址
   */
  public String getIcon() {
    return CustomSymbolModuleJNI.CustomSymbol_icon_get(swigCPtr, this);
  }
  
  /**
   * 获取id(自定义)
   * @return id(自定义)
   */
  public int getId() {
    return CustomSymbolModuleJNI.CustomSymbol_id_get(swigCPtr, this);
  }
  
  /**
   * 获取点集合
   * @return point集合
   */
  public MapPosVectorVector getPosArray() {
    long cPtr = CustomSymbolModuleJNI.CustomSymbol_posArray_get(swigCPtr, this);
    // The returned wrapper does not own the native vector, so deleting it never frees this
    // symbol's points.
    return (cPtr == 0) ? null : new MapPosVectorVector(cPtr, false);
  }
  
  /**
   * 获取文本
   * @return 文本
   */
  public String getText() {
    return CustomSymbolModuleJNI.CustomSymbol_text_get(swigCPtr, this);
  }
  
  /**
   * 获取文本颜色
   * @return 文本颜色
   */
  public long getTextColor() {
    return CustomSymbolModuleJNI.CustomSymbol_textColor_get(swigCPtr, this);
  }
  
  /**
   * 获取类型（点、线、面）
   * @return 类型（点、线、面）
   */
  public CustomSymbolType getType() {
    return CustomSymbolType.swigToEnum(CustomSymbolModuleJNI.CustomSymbol_type_get(swigCPtr, this));
  }
  
  /**
   * 获取是否显示
   * @return 是否显示
   */
  public boolean get_visible() {
    return CustomSymbolModuleJNI.CustomSymbol__visible_get(swigCPtr, this);
  }
  
  /**
   * 设置 图片 地址
   * @param icon 图片 地址
   */
  public void setIcon(String icon) {
    CustomSymbolModuleJNI.CustomSymbol_icon_set(swigCPtr, this, icon);
  }
  
  /**
   * 设置 id(自定义)
   * @param id id(自定义)
   */
  public void setId(int id) {
    CustomSymbolModuleJNI.CustomSymbol_id_set(swigCPtr, this, id);
  }
  
  /**
   * 设置 点集合
   * @param posArray 点集合
   */
  public void setPosArray(MapPosVectorVector posArray) {
    CustomSymbolModuleJNI.CustomSymbol_posArray_set(swigCPtr, this, MapPosVectorVector.getCPtr(posArray), posArray);
  }
  
  /**
   * 设置 文本
   * @param text 文本
   */
  public void setText(String text) {
    CustomSymbolModuleJNI.CustomSymbol_text_set(swigCPtr, this, text);
  }
  
  /**
   * 设置 文本颜色
   * @param textColor 文本颜色
   */
  public void setTextColor(long textColor) {
    CustomSymbolModuleJNI.CustomSymbol_textColor_set(swigCPtr, this, textColor);
  }
  
  /**
   * 设置 类型（点、线、面）
   * @param type 类型（点、线、面）
   */
  public void setType(CustomSymbolType type) {
    // A null type throws NullPointerException here.
    CustomSymbolModuleJNI.CustomSymbol_type_set(swigCPtr, this, type.swigValue());
  }
  
  /**
   * 设置 是否显示
   * @param _visible 是否显示
   */
  public void set_visible(boolean _visible) {
    CustomSymbolModuleJNI.CustomSymbol__visible_set(swigCPtr, this, _visible);
  }
}
