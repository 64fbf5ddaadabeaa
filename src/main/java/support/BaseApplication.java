package support;

import android.app.Application;

/**
 * Base class of the application class.
 */
public class BaseApplication extends Application {
}
