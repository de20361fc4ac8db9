package com.ralvanex.util.text.highlight;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text into the parts that match search tokens and the parts between them.
 *
 */
public final class HighlightUtils {

    private HighlightUtils() {
    }

    /**
     * Splits the source into consecutive segments, each flagged as matching one of the tokens
     * (ignoring case) or not. At each position the earliest match wins, and the longest token
     * among those starting there. Null or empty tokens are ignored.
     */
    public static List<TextMatchToken> textMatchTokens(String source, String[] tokens) {
        List<TextMatchToken> ret = new ArrayList<>();
        if (source == null || source.isEmpty()) {
            return ret;
        }
        int segmentStart = 0;
        int i = 0;
        while (i < source.length()) {
            int matchLength = matchLength(source, i, tokens);
            if (matchLength > 0) {
                if (i > segmentStart) {
                    ret.add(new TextMatchToken(source.substring(segmentStart, i), false));
                }
                ret.add(new TextMatchToken(source.substring(i, i + matchLength), true));
                i += matchLength;
                segmentStart = i;
            } else {
                i++;
            }
        }
        if (segmentStart < source.length()) {
            ret.add(new TextMatchToken(source.substring(segmentStart), false));
        }
        return ret;
    }

    /**
     * Length of the longest token matching the source at the offset, 0 if none does.
     */
    private static int matchLength(String source, int offset, String[] tokens) {
        int ret = 0;
        if (tokens == null) {
            return ret;
        }
        for (String token : tokens) {
            if (token != null && token.length() > ret && source.regionMatches(true, offset, token, 0, token.length())) {
                ret = token.length();
            }
        }
        return ret;
    }
}
