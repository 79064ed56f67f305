// Stand-in: the app starts an outside analytics service here (MainApp.onCreate). That service
// can't be had on this machine, so starting it does nothing and nothing is ever sent.
package util;

public class AnalyticsSetup {
    public static void init() {
    }
}
