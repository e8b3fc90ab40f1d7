/*
 * Maps this module's two layout resources to their binding classes for Android data binding. A
 * layout resource id is first turned into a small local code through INTERNAL_LAYOUT_ID_LOOKUP.
 * The root view's tag is then checked against the expected tag string before the matching binding
 * is built. getLayoutId goes the other way, from tag string to resource id, and
 * convertBrIdToString turns binding ids into names. All of these lookups are filled in static
 * initializers when the class loads, so they are ready before any method runs.
 */
package com.sdk.karzalivness;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.camera.binding.CameraFragmentBindingImpl;
import app.camera.binding.OverlayBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means the
   * layout is not handled here.
   */
  private static final int LAYOUT_FRAGMENTKCAMERA = 1;

  private static final int LAYOUT_LAYOUTKLIVENESSVIEW = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_k_camera, LAYOUT_FRAGMENTKCAMERA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_k_liveness_view, LAYOUT_LAYOUTKLIVENESSVIEW);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Chains the base adapters mapper so its bindings are resolved too.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Layouts not in the lookup fall through to return null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTKCAMERA: {
          // The tag must match exactly; for example, a view tagged "layout/fragment_k_camera_1" is
          // rejected with IllegalArgumentException.
          if ("layout/fragment_k_camera_0".equals(tag)) {
            return new CameraFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_k_camera is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTKLIVENESSVIEW: {
          if ("layout/layout_k_liveness_view_0".equals(tag)) {
            return new OverlayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_k_liveness_view is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same value an unknown tag gets.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/fragment_k_camera_0", com.sdk.karzalivness.R.layout.fragment_k_camera);
      sKeys.put("layout/layout_k_liveness_view_0", com.sdk.karzalivness.R.layout.layout_k_liveness_view);
    }
  }
}
