/*
 * Robolectric runner that switches on content-provider installation in each test's sandbox
 * environment before the standard per-test setup, so every test starts from an Application whose
 * providers have already run.
 */
package com.velvabex.gametools.uitls;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Starts the app as Android does: the manifest's content providers are created, in manifest order,
 * when the Application is, so the providers' auto init runs before each test.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        // The setter is found by reflection on the environment's runtime class. It must run before
        // super.beforeTest, which builds the Application; set later, it would not affect this
        // test.
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
