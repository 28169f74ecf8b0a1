// Plain stand-in for Firebase Remote Config's settings object (not the real SDK), under the name
// the app's RemoteConfigManager uses for it.
package remoteconfig;

/** The stand-in reads its local values file on every fetch, so no setting has an effect. */
public class ConfigSettings {

    public static class Builder {
        public Builder setMinFetchInterval(long seconds) {
            return this;
        }

        public ConfigSettings build() {
            return new ConfigSettings();
        }
    }
}
