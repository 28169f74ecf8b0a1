package provider;

import android.net.Uri;

/**
 * Font files as a font provider hands them out: a content Uri and the font's style.
 */
public class FontProviderContract {

    public static class FontFile {
        private final Uri uri;
        private final int ttcIndex;
        private final int weight;
        private final boolean italic;

        /**
         * @param ttcIndex the font's index in a collection file, 0 for a single font
         * @param weight 100..1000, 400 regular, 700 bold
         */
        public FontFile(Uri uri, int ttcIndex, int weight, boolean italic) {
            this.uri = uri;
            this.ttcIndex = ttcIndex;
            this.weight = weight;
            this.italic = italic;
        }

        public Uri getUri() {
            return uri;
        }

        public int getTtcIndex() {
            return ttcIndex;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isItalic() {
            return italic;
        }
    }
}
