/*
 * Lists the data binding base-adapters mapper as this module's one dependency, for the data
 * binding runtime to consult alongside this mapper.
 */
package net.selreren.android.cgntvlive;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray intArrayCache;

  static {
    intArrayCache = new SparseIntArray(0);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
