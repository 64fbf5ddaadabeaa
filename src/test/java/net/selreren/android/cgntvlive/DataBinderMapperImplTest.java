/*
 * Checks that the app's generated DataBinderMapperImpl depends on exactly one mapper, the one from
 * the base adapters library.
 */
package net.selreren.android.cgntvlive;

import static org.junit.Assert.assertEquals;

import androidx.databinding.DataBinderMapper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's data binding mapper depends on the base adapters mapper alone. */
@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {

    @Test
    public void collectDependenciesGivesBaseAdaptersMapper() {
        List<DataBinderMapper> dependencies = new DataBinderMapperImpl().collectDependencies();
        assertEquals(1, dependencies.size());
        // The fully qualified name tells that class apart from the app's own class of the same
        // simple name.
        assertEquals(androidx.databinding.library.baseAdapters.DataBinderMapperImpl.class,
                dependencies.get(0).getClass());
    }
}
