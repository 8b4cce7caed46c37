package com.soldatec.android.streaming.helpers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Names languages in the app's current language. */
public class LocaleManager {
    /** ISO 639-2 bibliographic codes, which differ from the terminology codes that Locale knows. */
    private static final String BIBLIOGRAPHIC_CODES = "alb=sq arm=hy baq=eu bur=my chi=zh cze=cs dut=nl fre=fr geo=ka ger=de gre=el"
            + " ice=is mac=mk mao=mi may=ms per=fa rum=ro slo=sk tib=bo wel=cy";
    private static final LocaleManager INSTANCE = new LocaleManager();

    /** Three-letter codes to the two-letter codes that Locale names. */
    private final Map<String, String> twoLetterCodes = new HashMap<>();

    private LocaleManager() {
        for (String code : Locale.getISOLanguages()) {
            twoLetterCodes.put(new Locale(code).getISO3Language(), code);
        }
        for (String codes : BIBLIOGRAPHIC_CODES.split(" ")) {
            twoLetterCodes.put(codes.substring(0, 3), codes.substring(4));
        }
    }

    public static LocaleManager getInst() {
        return INSTANCE;
    }

    /** The language's name for an ISO 639-1 or ISO 639-2 code; an unknown code is returned as it is. */
    public String getLanguageNameForCode(String code) {
        if (code == null) {
            return null;
        }
        String lowerCode = code.toLowerCase(Locale.ROOT);
        String twoLetterCode = twoLetterCodes.get(lowerCode);
        return new Locale(twoLetterCode != null ? twoLetterCode : lowerCode).getDisplayLanguage(Locale.getDefault());
    }
}
