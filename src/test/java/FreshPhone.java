import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

/**
 * Runs each test on its own copy of the classes, the game's and the emulator's, as a phone starts
 * the game in a new VM: the game keeps its state in statics.
 */
public class FreshPhone extends BlockJUnit4ClassRunner {
	public FreshPhone(Class type) throws InitializationError {
		super(type);
	}

	protected Statement methodInvoker(final FrameworkMethod method, Object test) {
		return new Statement() {
			public void evaluate() throws Throwable {
				String path[] = System.getProperty("java.class.path").split(File.pathSeparator);
				URL urls[] = new URL[path.length];
				for (int i = 0; i < path.length; i++) {
					urls[i] = new File(path[i]).toURI().toURL();
				}
				// The platform loader is the parent, so the game, the emulator and the test
				// classes all load again from the class path, and their statics start fresh.
				URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
				// The emulator loads through the context loader, so it must find the same new
				// copies.
				Thread.currentThread().setContextClassLoader(loader);
				// The test class is loaded again so its uses of Phone and MenuScreens reach the
				// new copies. The instance JUnit made is not used.
				Class type = loader.loadClass(getTestClass().getName());
				try {
					type.getMethod(method.getName()).invoke(type.getConstructor().newInstance());
				} catch (InvocationTargetException err) {
					// Unwrapped, so JUnit reports the test's own assertion.
					throw err.getCause();
				}
			}
		};
	}
}
