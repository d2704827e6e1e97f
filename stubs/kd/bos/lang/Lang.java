// Stand-in of the platform API: the current language, following the JVM's default locale.
package kd.bos.lang;

import java.util.Locale;

public class Lang {
    private final String langTag;

    private Lang(String langTag) {
        this.langTag = langTag;
    }

    public static Lang get() {
        return new Lang(Locale.getDefault().toLanguageTag());
    }

    public String getLangTag() {
        return langTag;
    }
}
