/*
 * Parses an HTML string with jsoup, replaces the text of its single head style element with fixed
 * CSS (a covering body background and no top or bottom paragraph margins), and returns the
 * re-serialised document.
 */
package com.ralvanex.yam.tech.docmosis;

import lombok.NonNull;

import org.apache.commons.lang3.Validate;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlDocumentPostProcessor {
    
    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(HtmlDocumentPostProcessor.class);

    public static String processHtml(@NonNull String html) {
        Document doc = Jsoup.parse(html);
        Elements styles = doc.select("html > head > style");
        // Any count other than exactly one, including zero, fails with IllegalArgumentException
        // before the style is touched.
        Validate.isTrue(styles.size() == 1, "More than one head style encountered, size=%d",styles.size());
        Element style = styles.first();
        style.text("body{ background-size:cover;} P { margin-top: 0; margin-bottom: 0; } ");
        return doc.outerHtml();
        
        
    }
    
    private HtmlDocumentPostProcessor() {
    }
    
}
