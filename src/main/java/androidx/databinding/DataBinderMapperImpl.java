package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil creates; it hands each layout to the module's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.sdk.karzalivness.DataBinderMapperImpl());
  }
}
