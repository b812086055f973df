/*
 * Runs Robolectric tests with a PortalServer already listening, so the study.server system
 * property is set from a static initializer before any test code runs. The class-loader
 * configuration leaves the stubserver package to the parent loader, so the tests and the runner
 * share one set of server classes and their static state.
 */
package cn.gov.zalmetor.study;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.PortalServer;

/**
 * Robolectric with the stand-in API server: started once per JVM on 127.0.0.1 before any App is
 * created, its address handed to the app as study.server, and its classes shared with the tests.
 */
public class AppTestRunner extends RobolectricTestRunner {

	static {
		// A value that is already set, for example with -Dstudy.server, wins, and then no server
		// is started.
		if (System.getProperty("study.server") == null) {
			try {
				System.setProperty("study.server", PortalServer.start(0).getBaseUrl());
			} catch (java.io.IOException e) {
				// A failed start aborts class initialisation, so every test using this runner
				// fails instead of running without a server.
				throw new IllegalStateException(e);
			}
		}
	}

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Without doNotAcquirePackage, the instrumenting loader would load its own copy of the
		// stubserver classes, and static calls such as PortalServer.lastCode() in tests would read
		// a different copy of the server state.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").build();
	}
}
