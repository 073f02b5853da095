/*
 * Lets Java code supply the element that stands for a group of clustered vector elements. The
 * no-argument constructor creates a native builder and links it back to this Java object. Native
 * requests to build a cluster element can then reach a Java subclass's override through
 * ClusterElementBuilderModuleJNI. Ownership of the native object is tracked in swigCMemOwn and can
 * be handed to or taken from the native side. delete frees the native object only while this
 * wrapper owns it.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.utils.Log;
import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.mobile.vectorelements.VectorElementVector;

import java.lang.reflect.Constructor;

public class ClusterElementBuilder {
  private transient long swigCPtr;
  /**
   * True while this wrapper must free the native object. It is protected so subclasses share it
   * with the ownership methods.
   */
  protected transient boolean swigCMemOwn;

  public ClusterElementBuilder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public ClusterElementBuilder() {
    this(ClusterElementBuilderModuleJNI.new_ClusterElementBuilder(), true);
    // Must come after the this(...) call because it needs the address just stored. Passing true as
    // the last argument asks for a weak global link back to this object.
    ClusterElementBuilderModuleJNI.ClusterElementBuilder_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public static long getCPtr(ClusterElementBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns null for 0, returns the linked Java object if one exists, and otherwise builds a
   * package class by name through reflection.
   */
  public static ClusterElementBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    ClusterElementBuilder obj = (ClusterElementBuilder)ClusterElementBuilderModuleJNI.ClusterElementBuilder_swigGetDirectorObject(cPtr, null);
    if (obj != null) {
      return obj;
    }
    String swigClassName = ClusterElementBuilderModuleJNI.ClusterElementBuilder_swigGetClassName(cPtr, null);
    String targetClassName = "com.garralin.mobile.layers." + swigClassName; 
    try {
      Class<?> clazz = Class.forName(targetClassName);
      Constructor<?> constructor = clazz.getDeclaredConstructor(new Class[] {long.class, boolean.class});
      return (ClusterElementBuilder)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    }
    catch (Exception ex) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + ex.getMessage());
    }
    return null;
  }

  /**
   * The result is wrapped as owning its address, and 0 maps to null. A subclass may override this
   * method to return its own element.
   */
  public VectorElement buildClusterElement(MapPos clusterPos, VectorElementVector elements) {
    long cPtr = ClusterElementBuilderModuleJNI.ClusterElementBuilder_buildClusterElement(swigCPtr, this, MapPos.getCPtr(clusterPos), clusterPos, VectorElementVector.getCPtr(elements), elements);
    return (cPtr == 0) ? null : VectorElement.swigCreatePolymorphicInstance(cPtr, true);
  }

  /**
   * Clears ownership before the native delete and zeroes the address, so repeated calls free the
   * object at most once. There is no superclass delete to call.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ClusterElementBuilderModuleJNI.delete_ClusterElementBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clears ownership first, so the delete that follows zeroes the address without freeing the
   * native object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public String swigGetClassName() {
    return ClusterElementBuilderModuleJNI.ClusterElementBuilder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return ClusterElementBuilderModuleJNI.ClusterElementBuilder_swigGetDirectorObject(swigCPtr, this);
  }

  /**
   * Both steps are needed: the local flag stops delete from freeing the object, and the native
   * call moves ownership to the native side.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    ClusterElementBuilderModuleJNI.ClusterElementBuilder_change_ownership(this, swigCPtr, false);
  }

  /**
   * Sets the local flag so delete will free the object, and tells the native side that Java now
   * owns it.
   */
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    ClusterElementBuilderModuleJNI.ClusterElementBuilder_change_ownership(this, swigCPtr, true);
  }

}
