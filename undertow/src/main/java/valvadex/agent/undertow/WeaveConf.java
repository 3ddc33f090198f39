/*
 * Holds the switch that gates Undertow request tracing. It is read from Configure at class load
 * and reread on each configuration change through a registered observer. Any failure during that
 * setup is ignored, which leaves the default of true.
 */
package valvadex.agent.undertow;

import valvadex.agent.Configure;
import valvadex.lang.conf.ConfObserver;

public class WeaveConf {

    public static boolean springboot_undertow_enabled = true;
    static {
        try {
            config();
            ConfObserver.add("undertow " + System.currentTimeMillis(), new Runnable() {
                public void run() {
                    config();
                }
            });
        } catch (Throwable e) {
        }
    }

    protected static void config() {
        Configure conf = Configure.getInstance();
        springboot_undertow_enabled = conf.getBoolean("springboot_undertow_enabled", true);
    }
}
