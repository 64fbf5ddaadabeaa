/*
 * Stand-in for androidx.databinding.DataBinderMapper (the data binding runtime, not among the
 * served packages): only the dependency list that the app's mapper overrides.
 */
package androidx.databinding;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    /** The mappers this one depends on; none by default. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
