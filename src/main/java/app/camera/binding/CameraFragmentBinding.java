/*
 * Declares the binding of the camera layout and exposes its PreviewView; inflate hands the layout
 * id to DataBindingUtil, which builds the matching implementation through the registered mapper.
 */
package app.camera.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sdk.karzalivness.R;

/**
 * Binding of fragment_k_camera.xml.
 */
public abstract class CameraFragmentBinding extends ViewDataBinding {
  @NonNull
  public final PreviewView previewView;

  protected CameraFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PreviewView previewView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.previewView = previewView;
  }

  @NonNull
  public static CameraFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the caller adds the view
    // itself.
    return DataBindingUtil.inflate(inflater, R.layout.fragment_k_camera, root, attachToRoot);
  }
}
