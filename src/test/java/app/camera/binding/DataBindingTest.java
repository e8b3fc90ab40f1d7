/*
 * Runs under Robolectric and checks two things. Inflating the camera fragment layout must give the
 * generated implementation binding, with its preview view bound to the inflated view. The mapper
 * must throw when a view's tag names a different layout, for either of two known layout ids.
 */
package app.camera.binding;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sdk.karzalivness.DataBinderMapperImpl;
import com.sdk.karzalivness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void inflateResolvesTheCameraLayoutToItsBinding() {
    CameraFragmentBinding binding =
        CameraFragmentBinding.inflate(LayoutInflater.from(context), null, false);

    assertTrue(binding instanceof CameraFragmentBindingImpl);
    assertSame(binding.getRoot().findViewById(R.id.previewView), binding.previewView);
  }

  @Test
  public void aKnownLayoutWithAnotherTagThrows() {
    View view = new View(context);
    // This tag matches neither layout id passed below, so getDataBinder must throw instead of
    // binding.
    view.setTag("layout/other_0");

    assertThrows(IllegalArgumentException.class,
        () -> new DataBinderMapperImpl().getDataBinder(null, view, R.layout.fragment_k_camera));
    assertThrows(IllegalArgumentException.class,
        () -> new DataBinderMapperImpl().getDataBinder(null, view, R.layout.layout_k_liveness_view));
  }
}
