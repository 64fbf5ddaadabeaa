/*
 * Stand-in for the data binding base adapters mapper
 * (androidx.databinding.library.baseAdapters, not among the served packages). It binds no
 * layouts and depends on no other mapper.
 */
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public List<DataBinderMapper> collectDependencies() {
        return new ArrayList<>(0);
    }
}
