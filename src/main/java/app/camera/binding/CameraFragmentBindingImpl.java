/*
 * Implements the camera layout binding: the constructor finds the PreviewView in the inflated root
 * and registers itself on that root, and every binding method does nothing because the layout
 * binds no data.
 */
package app.camera.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.databinding.DataBindingComponent;

import com.sdk.karzalivness.R;

public class CameraFragmentBindingImpl extends CameraFragmentBinding {
  public CameraFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 0, (PreviewView) root.findViewById(R.id.previewView));
    // Clearing the root's tag before setRootTag lets the root carry this binding, so the binding
    // can be found from the view.
    root.setTag(null);
    setRootTag(root);
  }

  // The layout has no variables or expressions, so there is nothing to bind.
  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
