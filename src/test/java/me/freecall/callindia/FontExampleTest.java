/*
 * Checks that Api29FontProvider builds working typefaces three ways: from the font resource, from
 * content URIs served by FontFiles, and from a two-weight family entry. Native graphics mode makes
 * text measurement use real glyphs. The width of "Call India" at size 40 acts as a fingerprint:
 * the resource typeface must differ from the default, and the other two must match it. Files that
 * can't be opened give null.
 */
package me.freecall.callindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import androidx.core.provider.FontsContractCompat.FontInfo;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import app.font.Api29FontProvider;
import me.freecall.indiacall.R;

/** Typefaces built with Api29FontProvider from a font resource, from font files and from a family entry. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontExampleTest extends AppTestCase {

    /** Hands out the project's font files by path, as a font provider app would. */
    public static class FontFiles extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The path minus its leading slash is opened relative to the working directory, so
            // /src/main/res/font/app_font.ttf reaches the project's font; a missing file throws
            // FileNotFoundException.
            return ParcelFileDescriptor.open(new File(uri.getPath().substring(1)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Only openFile serves data; the other methods return empty results.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static float width(Typeface typeface) {
        Paint paint = new Paint();
        // Fixed size and text, so any width difference comes from the typeface.
        paint.setTextSize(40);
        paint.setTypeface(typeface);
        return paint.measureText("Call India");
    }

    @Test
    public void buildsTypefaces() {
        Context context = CallIndiaApplication.getContext();
        Api29FontProvider fonts = new Api29FontProvider();
        // No callback and style 0: the typeface takes the font's own style.
        Typeface fromResource = fonts.createFromResource(context, context.getResources(), R.font.app_font, null, 0);
        assertEquals(400, fromResource.getWeight()); // the font's own style
        float width = width(fromResource);
        // The default typeface measures differently, so the app font's glyphs were loaded.
        assertTrue(width != width(Typeface.DEFAULT)); // the font's glyphs render

        // Registers FontFiles under the authority used by the URIs below.
        Robolectric.setupContentProvider(FontFiles.class, "fonts.example");
        Uri file = Uri.parse("content://fonts.example/src/main/res/font/app_font.ttf");
        Typeface fromFiles = fonts.createFromFontFiles(context, null,
                new FontInfo[] { new FontInfo(file, 0, 400, false, 0), new FontInfo(file, 0, 700, true, 0) },
                Typeface.BOLD_ITALIC);
        // BOLD_ITALIC picks the 700 italic entry; both entries use one file, so the width must
        // match.
        assertTrue(fromFiles.isBold() && fromFiles.isItalic());
        assertEquals(700, fromFiles.getWeight());
        assertEquals(width, width(fromFiles), 0);

        Typeface fromFamily = fonts.createFromFamilyEntry(context, new FontFamilyFilesResourceEntry(new FontFileResourceEntry[] {
                new FontFileResourceEntry("app_font", 400, false, null, 0, R.font.app_font),
                new FontFileResourceEntry("app_font", 700, false, null, 0, R.font.app_font) }),
                context.getResources(), Typeface.BOLD);
        // BOLD picks the 700 upright entry from the same file.
        assertTrue(fromFamily.getWeight() == 700 && !fromFamily.isItalic());
        assertEquals(width, width(fromFamily), 0);

        Uri missing = Uri.parse("content://fonts.example/no/such.ttf");
        // Neither file opens, so no typeface is built and the result is null.
        assertNull(fonts.createFromFontFiles(context, null, new FontInfo[] { new FontInfo(missing, 0, 400, false, 0), new FontInfo(missing, 0, 700, true, 0) }, 0));
    }
}
