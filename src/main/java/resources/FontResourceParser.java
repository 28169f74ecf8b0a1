package resources;

/**
 * A font family resource as parsed entries: each entry names a font resource and its style.
 */
public class FontResourceParser {

    public static class FamilyEntry {
        private final FileEntry[] entries;

        public FamilyEntry(FileEntry[] entries) {
            this.entries = entries;
        }

        public FileEntry[] getEntries() {
            return entries;
        }
    }

    public static class FileEntry {
        private final int resourceId;
        private final int weight;
        private final boolean italic;
        private final int ttcIndex;
        private final String variationSettings;

        /**
         * @param resourceId a font resource (R.font.*)
         * @param weight 100..1000, 400 regular, 700 bold
         * @param variationSettings e.g. "'wght' 500", or null for none
         */
        public FileEntry(int resourceId, int weight, boolean italic, int ttcIndex, String variationSettings) {
            this.resourceId = resourceId;
            this.weight = weight;
            this.italic = italic;
            this.ttcIndex = ttcIndex;
            this.variationSettings = variationSettings;
        }

        public FileEntry(int resourceId, int weight, boolean italic) {
            this(resourceId, weight, italic, 0, null);
        }

        public int getResourceId() {
            return resourceId;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isItalic() {
            return italic;
        }

        public int getTtcIndex() {
            return ttcIndex;
        }

        public String getVariationSettings() {
            return variationSettings;
        }
    }
}
