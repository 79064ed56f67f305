/*
 * Loads the app's branding configuration by reflection and caches it in a static field. The class
 * name is the package name plus ".BrandingConfig", with every ".dev" substring removed. If loading
 * or instantiation throws, the exception is logged. In that case, or when the object is not a
 * RateDataSource, null is returned and nothing is cached, so the next call tries again.
 */
package app.core;

import com.wellelia.main.MainApp;

import app.callback.RateDataSource;
import app.util.LogUtil;

public class BrandingLoader {

    private static RateDataSource cachedConfig;

    public static RateDataSource getBrandingConfig() {
        if (cachedConfig != null) {
            return cachedConfig;
        }

        try {
            final String className = MainApp.appContext.getPackageName() + ".BrandingConfig";
            final Object x = Class.forName(className.replace(".dev", "")).newInstance();
            if (x instanceof RateDataSource) {
                cachedConfig = (RateDataSource) x;
                return cachedConfig;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return null;
    }
}
