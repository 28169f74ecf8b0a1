// Plain stand-in for Firebase Remote Config's settings object (not the real SDK), under the name
// the app's RemoteConfigManager uses for it.
package remoteconfig;

public class ConfigSettings {

    private final long minFetchIntervalSeconds;

    private ConfigSettings(Builder builder) {
        this.minFetchIntervalSeconds = builder.minFetchIntervalSeconds;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return minFetchIntervalSeconds;
    }

    public static class Builder {
        private long minFetchIntervalSeconds = 12 * 60 * 60L;

        public Builder setMinFetchInterval(long seconds) {
            if (seconds < 0) {
                throw new IllegalArgumentException("Minimum fetch interval must be >= 0: " + seconds);
            }
            this.minFetchIntervalSeconds = seconds;
            return this;
        }

        public ConfigSettings build() {
            return new ConfigSettings(this);
        }
    }
}
