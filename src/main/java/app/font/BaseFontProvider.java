package app.font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import java.io.InputStream;

import androidx.core.provider.FontsContractCompat;
import androidx.core.content.res.FontResourcesParserCompat;

/**
 * Builds typefaces from font files, font resources and font family entries; one subclass per
 * platform API.
 */
public abstract class BaseFontProvider {

    /** The font of the list that best matches the Typeface style (BOLD, ITALIC bits). */
    protected abstract FontsContractCompat.FontInfo findBestFont(FontsContractCompat.FontInfo[] fonts, int style);

    protected abstract Typeface createFromInputStream(Context context, InputStream is);

    /** Null when no font of the list loads. */
    public abstract Typeface createFromFontFiles(Context context, CancellationSignal cancellationSignal,
                                                 FontsContractCompat.FontInfo[] fonts, int style);

    /** Null when the resource does not load. */
    public abstract Typeface createFromResource(Context context, Resources resources, int id, String path, int style);

    /** Null when no entry of the family loads. */
    public abstract Typeface createFromFamilyEntry(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry family,
                                                   Resources resources, int style);
}
