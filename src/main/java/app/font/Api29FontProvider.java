/*
 * Builds Typeface objects with the android.graphics.fonts classes Font, FontFamily and
 * CustomFallbackBuilder, which exist from API 29. Fonts come from three sources: files opened
 * through a ContentResolver, a single font resource, or the entries of a parsed font-family
 * resource. The multi-font paths add each font that loads into one FontFamily, skip fonts that
 * fail with IOException, and apply the requested bold and italic style. On an exception they
 * return null instead of a typeface. The two inherited helpers that take an InputStream or choose
 * a best font throw if called.
 */
package app.font;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

import androidx.core.provider.FontsContractCompat;
import androidx.core.content.res.FontResourcesParserCompat;

public class Api29FontProvider extends BaseFontProvider {
    @Override
    protected FontsContractCompat.FontInfo findBestFont(FontsContractCompat.FontInfo[] fonts, int style) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    @Override
    protected Typeface createFromInputStream(Context context, InputStream is) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    @Override
    public Typeface createFromFontFiles(Context context, CancellationSignal cancellationSignal,
                      FontsContractCompat.FontInfo[] fonts, int style) {
        ContentResolver resolver = context.getContentResolver();
        Font font;

        try {
            FontFamily.Builder family = null;
            for (FontsContractCompat.FontInfo fontInfo : fonts) {
                try {
                    // A null descriptor skips this font, and an IOException from opening, building
                    // or closing also skips it through the outer catch.
                    ParcelFileDescriptor pfd = resolver.openFileDescriptor(fontInfo.getUri(), "r", cancellationSignal);
                    if (pfd == null) {
                        continue;
                    }

                    try {
                        // Weight, slant and collection index come from the provider's FontInfo, so
                        // each font in the family keeps its own style.
                        font = new Font.Builder(pfd).setWeight(fontInfo.getWeight())
                                .setSlant(fontInfo.isItalic() ? FontStyle.FONT_SLANT_ITALIC
                                        : FontStyle.FONT_SLANT_UPRIGHT)
                                .setTtcIndex(fontInfo.getTtcIndex()).build();

                        if (family == null) {
                            family = new FontFamily.Builder(font);
                        } else {
                            family.addFont(font);
                        }
                    } catch (Throwable throwable) {
                        // Closes the descriptor before rethrowing. A close failure is attached as
                        // suppressed, so the original error is the one propagated.
                        try {
                            pfd.close();
                        } catch (Throwable throwable1) {
                            throwable.addSuppressed(throwable1);
                        }
                        throw throwable;
                    }
                    pfd.close();
                    continue;
                } catch (IOException ignore) {
                }
            }

            // Null when no font could be opened, including when the fonts array is empty.
            if (family == null) {
                return null;
            }

            // Maps the Typeface style bits to a FontStyle. For example, style 3 (BOLD | ITALIC)
            // gives FONT_WEIGHT_BOLD with italic slant, and 0 gives FONT_WEIGHT_NORMAL upright.
            // The family's fonts are matched against this style.
            FontStyle fontStyle = new FontStyle((style & Typeface.BOLD) != 0 ? FontStyle.FONT_WEIGHT_BOLD
                    : FontStyle.FONT_WEIGHT_NORMAL,
                    (style & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC
                            : FontStyle.FONT_SLANT_UPRIGHT);

            return new Typeface.CustomFallbackBuilder(family.build()).setStyle(fontStyle).build();

        } catch (Exception exc) {
        }

        return null;
    }

    @Override
    public Typeface createFromResource(Context context, final Resources resources, int id, String path, int style) {
        try {
            // Builds a family of one font whose style comes from the font itself, so the style
            // argument is not used on this path.
            Font font = new Font.Builder(resources, id).build();

            android.graphics.fonts.FontFamily family =
                    new android.graphics.fonts.FontFamily.Builder(font).build();

            FontStyle fontStyle = font.getStyle();
            return new Typeface.CustomFallbackBuilder(family).setStyle(fontStyle).build();
        } catch (Exception exc) {
        }

        return null;
    }

    @Override
    public Typeface createFromFamilyEntry(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry family, Resources resources, int style) {
        try {
            FontFamily.Builder builder = null;
            // Unlike the file path, this path also applies each entry's variation settings.
            for (FontResourcesParserCompat.FontFileResourceEntry font : family.getEntries()) {
                try {
                    Font typefaceFont =
                            new Font.Builder(resources, font.getResourceId()).setWeight(font.getWeight())
                                    .setSlant(font.isItalic() ? FontStyle.FONT_SLANT_ITALIC
                                            : FontStyle.FONT_SLANT_UPRIGHT)
                                    .setTtcIndex(font.getTtcIndex())
                                    .setFontVariationSettings(font.getVariationSettings())
                                    .build();

                    if (builder == null) {
                        builder = new FontFamily.Builder(typefaceFont);
                    } else {
                        builder.addFont(typefaceFont);
                    }
                } catch (IOException exc) {
                }
            }

            // Null when every entry failed or the family has no entries.
            if (builder == null) {
                return null;
            }

            // Same style mapping as in createFromFontFiles; style 1 (BOLD) gives bold weight with
            // upright slant.
            FontStyle fontStyle = new FontStyle((style & Typeface.BOLD) != 0 ? FontStyle.FONT_WEIGHT_BOLD
                    : FontStyle.FONT_WEIGHT_NORMAL,
                    (style & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC
                            : FontStyle.FONT_SLANT_UPRIGHT);

            return new Typeface.CustomFallbackBuilder(builder.build()).setStyle(fontStyle).build();
        } catch (Exception exc) {
        }
        return null;
    }
}
