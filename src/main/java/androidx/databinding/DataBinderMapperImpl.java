package androidx.databinding;

/**
 * Written by hand in place of the one the data binding compiler generates: DataBindingUtil
 * creates it and asks it for every binding. The app's mapper brings in its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.telverel.DataBinderMapperImpl());
  }
}
