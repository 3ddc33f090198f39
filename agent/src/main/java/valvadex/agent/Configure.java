package valvadex.agent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import valvadex.lang.conf.ConfObserver;

/**
 * The properties file named by -Dvalvadex.config, else valvadex.conf in the working directory. A daemon
 * thread reads it again when its modified time changes and then runs the ConfObserver list.
 */
public class Configure {
	private static Configure instance;

	public static synchronized Configure getInstance() {
		if (instance == null) {
			instance = new Configure();
			Thread watch = new Thread(instance::watch, "valvadex-conf");
			watch.setDaemon(true);
			watch.start();
		}
		return instance;
	}

	private File file = new File(System.getProperty("valvadex.config", "valvadex.conf"));
	private long lastModified;
	private Properties props = read();

	private Properties read() {
		Properties p = new Properties();
		lastModified = file.lastModified();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (Exception e) {
			Logger.println("CONF", e.toString());
		}
		return p;
	}

	private void watch() {
		while (true) {
			try {
				Thread.sleep(1000);
				if (file.lastModified() != lastModified) {
					props = read();
					Logger.println("CONF", "reloaded " + file);
					ConfObserver.run();
				}
			} catch (Throwable t) {
				Logger.println("CONF", t.toString());
			}
		}
	}

	public boolean getBoolean(String key, boolean def) {
		return Boolean.parseBoolean(props.getProperty(key, String.valueOf(def)).trim());
	}

	/** Sets each public static String or boolean field of a Conf class from the key of its name. */
	public void apply(Class<?> conf) {
		for (Field f : conf.getFields()) {
			String value = props.getProperty(f.getName());
			try {
				if (value != null)
					f.set(null, f.getType() == boolean.class ? Boolean.valueOf(value.trim()) : value.trim());
			} catch (Exception e) {
				Logger.println("CONF", f.getName() + " " + e);
			}
		}
	}
}
