/*
 * Maps the three native render-order values to Java constants, each read from TileLayerModuleJNI
 * when the enum is initialised, and converts ints back to constants.
 */
package com.garralin.mobile.layers;

public enum VectorTileRenderOrder
{
  VECTOR_TILE_RENDER_ORDER_HIDDEN(TileLayerModuleJNI.VECTOR_TILE_RENDER_ORDER_HIDDEN_get()),  VECTOR_TILE_RENDER_ORDER_LAYER(TileLayerModuleJNI.VECTOR_TILE_RENDER_ORDER_LAYER_get()),  VECTOR_TILE_RENDER_ORDER_LAST(TileLayerModuleJNI.VECTOR_TILE_RENDER_ORDER_LAST_get());
  

  private final int swigValue;
  
  public final int swigValue() {
    return swigValue;
  }
  
  public static VectorTileRenderOrder swigToEnum(int swigValue)
  {
    VectorTileRenderOrder[] swigValues = VectorTileRenderOrder.class.getEnumConstants();
    // This is the fast path for a constant whose value equals its index. Otherwise the loop finds
    // the constant: a constant holding 5 fails 5 < 3 and is then matched in the scan.
    if ((swigValue < swigValues.length) && (swigValue >= 0) && (swigValues[swigValue].swigValue == swigValue)) {
      return swigValues[swigValue];
    }
    for (VectorTileRenderOrder swig : swigValues) {
      if (swig.swigValue == swigValue) {
        return swig;
      }
    }
    
    throw new IllegalArgumentException("No enum " + VectorTileRenderOrder.class + " with value " + swigValue);
  }
  
  private VectorTileRenderOrder()
  {
    swigValue = SwigNext.next++;
  }
  
  private VectorTileRenderOrder(int swigValue) {
    this.swigValue = swigValue;
    // Keeps the counter one past the last explicit value, so a constant using the no-argument
    // constructor would follow it.
    SwigNext.next = swigValue + 1;
  }
  
  private VectorTileRenderOrder(VectorTileRenderOrder swigEnum)
  {
    swigValue = swigEnum.swigValue;
    SwigNext.next = swigValue + 1;
  }
  
  private static class SwigNext
  {
    private static int next = 0;
    
    private SwigNext() {}
  }
}
