package com.syrotro.bodyrecorder;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's sandbox class loader reads acquired classes from android-all FIRST, and android-all 15
 * still ships 22 legacy org.apache.http classes (conn.ssl.*, params.*). httpclient 4.5 then links against
 * those and dies (NoSuchFieldError: INSTANCE in SSLConnectionSocketFactory). Keep org.apache.http out of
 * the sandbox so the app class loader serves httpclient/httpcore 4.5 consistently.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("com.syrotro.stubs.")
                .doNotAcquirePackage("org.sqlite.")
                .build();
    }
}
