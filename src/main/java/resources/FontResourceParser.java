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

        /**
         * @param resourceId a font resource (R.font.*)
         * @param weight 100..1000, 400 regular, 700 bold
         */
        public FileEntry(int resourceId, int weight, boolean italic) {
            this.resourceId = resourceId;
            this.weight = weight;
            this.italic = italic;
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

        /** A font resource here is a single font, not a collection. */
        public int getTtcIndex() {
            return 0;
        }

        /** No entry sets variation settings. */
        public String getVariationSettings() {
            return null;
        }
    }
}
