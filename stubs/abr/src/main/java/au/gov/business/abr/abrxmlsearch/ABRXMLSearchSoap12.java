/* Stand-in for the ABR ABN Lookup client (au.gov.business.abr.abrxmlsearch.ABRXMLSearchSoap12, generated from a WSDL that is not available): only the members yam calls; searches the local register.csv resource instead of the web service. */
package au.gov.business.abr.abrxmlsearch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service port. Flags are "Y"/"N"; the authentication GUID is not checked, as the local register
 * needs none. The register keeps only current details, so historical details add nothing.
 */
public class ABRXMLSearchSoap12 {

    private static final Logger log = LoggerFactory.getLogger(ABRXMLSearchSoap12.class);

    private static final String NAMESPACE = "http://abr.business.gov.au/ABRXMLSearch/";

    private static final int DEFAULT_MAX_RESULTS = 200;

    private static List<Entry> register;

    /**
     * One line of register.csv.
     */
    private record Entry(String abn, String status, boolean individual, String description, String name,
            String tradingName, String asicNumber, String postcode, String state, LocalDate lastUpdated) {
    }

    /**
     * A name search hit and how well it matched (0-100).
     */
    private record Hit(Entry entry, int score) {
    }

    /**
     * Finds a business by its ABN (spaces allowed).
     */
    public Payload abrSearchByABN(String searchString, String includeHistoricalDetails, String authenticationGuid) {
        String abn = searchString == null ? "" : searchString.replace(" ", "");
        if (!abn.matches("\\d{11}")) {
            return exception("Search text is not a valid ABN: " + searchString);
        }
        for (Entry e : register()) {
            if (e.abn().equals(abn)) {
                return new Payload(new Response(null, businessEntity(e), null));
            }
        }
        return exception("No records found for ABN " + abn);
    }

    /**
     * Finds businesses whose names contain every word of the search text (as word starts, or whole words
     * when searchWidth is "Narrow"), best match first. Only the states flagged "Y" are searched, all
     * states when none is. A blank postcode, name-type flag ("N" leaves that name type out), minimum score
     * or maximum result count does not restrict the search.
     */
    public Payload abrSearchByNameAdvancedSimpleProtocol2012(String name, String postcode, String legalName,
            String tradingName, String businessName, String NSW, String SA, String ACT, String VIC, String WA,
            String NT, String QLD, String TAS, String authenticationGuid, String searchWidth, String minimumScore,
            String maxSearchResults) {
        List<String> words = words(name);
        if (words.isEmpty()) {
            return exception("Search text is required");
        }
        List<String> states = new ArrayList<>();
        String[][] flags = {{"NSW", NSW}, {"SA", SA}, {"ACT", ACT}, {"VIC", VIC}, {"WA", WA}, {"NT", NT},
            {"QLD", QLD}, {"TAS", TAS}};
        for (String[] flag : flags) {
            if ("Y".equals(flag[1])) {
                states.add(flag[0]);
            }
        }
        boolean wholeWords = "Narrow".equalsIgnoreCase(searchWidth);
        int minScore = number(minimumScore, 0);

        List<Hit> hits = new ArrayList<>();
        for (Entry e : register()) {
            if ((!states.isEmpty() && !states.contains(e.state()))
                    || (!isBlank(postcode) && !postcode.trim().equals(e.postcode()))) {
                continue;
            }
            int score = -1;
            // Individuals have a legal name, organisations a main (business) name.
            if (!"N".equals(e.individual() ? legalName : businessName)) {
                score = Math.max(score, score(words, e.name(), wholeWords));
            }
            if (!"N".equals(tradingName) && !isBlank(e.tradingName())) {
                score = Math.max(score, score(words, e.tradingName(), wholeWords));
            }
            if (score >= 0 && score >= minScore) {
                hits.add(new Hit(e, score));
            }
        }
        hits.sort(Comparator.comparingInt(Hit::score).reversed());

        Response.SearchResultsList list = new Response.SearchResultsList();
        for (Hit hit : hits.subList(0, Math.min(hits.size(), number(maxSearchResults, DEFAULT_MAX_RESULTS)))) {
            list.getSearchResultsRecord().add(record(hit.entry()));
        }
        log.debug("Name search {} in {} found {}", name, states.isEmpty() ? "all states" : states, hits.size());
        return new Payload(new Response(null, null, list));
    }

    /**
     * The share of the name's words matched by search words, or -1 when some search word matches none.
     */
    private static int score(List<String> searchWords, String name, boolean wholeWords) {
        List<String> nameWords = words(name);
        boolean[] matched = new boolean[nameWords.size()];
        for (String w : searchWords) {
            boolean found = false;
            for (int i = 0; i < nameWords.size(); i++) {
                if (wholeWords ? nameWords.get(i).equals(w) : nameWords.get(i).startsWith(w)) {
                    matched[i] = true;
                    found = true;
                }
            }
            if (!found) {
                return -1;
            }
        }
        int count = 0;
        for (boolean m : matched) {
            count += m ? 1 : 0;
        }
        return 100 * count / nameWords.size();
    }

    private static ResponseBusinessEntity businessEntity(Entry e) {
        ResponseBusinessEntity be = new ResponseBusinessEntity();
        be.getABN().add(new IdentifierType(e.abn(), e.status(), "Y"));
        be.setRecordLastUpdatedDate(e.lastUpdated());
        be.getMainNameOrLegalName().add(e.individual() ? new IndividualName(e.name()) : new OrganisationName(e.name()));
        be.setASICNumber(isBlank(e.asicNumber()) ? null : e.asicNumber());
        be.getEntityStatus().add(new ResponseBusinessEntity.EntityStatus(e.status()));
        be.setEntityType(new ResponseBusinessEntity.EntityType(e.description()));
        if (!isBlank(e.tradingName())) {
            be.getMainTradingName().add(new OrganisationName(e.tradingName()));
        }
        be.getMainBusinessPhysicalAddress().add(new AddressSimple(e.postcode(), e.state()));
        return be;
    }

    private static SearchResultsRecord record(Entry e) {
        SearchResultsRecord r = new SearchResultsRecord();
        r.getABN().add(new IdentifierType(e.abn(), e.status(), null));
        if (e.individual()) {
            r.getDgrFundNameOrPBIENameOrOtherTradingName().add(new JAXBElement<>(new QName(NAMESPACE, "legalName"),
                    IndividualSimpleName.class, new IndividualSimpleName(e.name())));
        } else {
            r.getDgrFundNameOrPBIENameOrOtherTradingName().add(new JAXBElement<>(new QName(NAMESPACE, "mainName"),
                    OrganisationSimpleName.class, new OrganisationSimpleName(e.name())));
        }
        if (!isBlank(e.tradingName())) {
            r.getDgrFundNameOrPBIENameOrOtherTradingName().add(new JAXBElement<>(
                    new QName(NAMESPACE, "mainTradingName"), OrganisationSimpleName.class,
                    new OrganisationSimpleName(e.tradingName())));
        }
        r.getMainBusinessPhysicalAddress().add(new AddressSimple(e.postcode(), e.state()));
        return r;
    }

    private static Payload exception(String description) {
        return new Payload(new Response(new Response.ResponseException(description), null, null));
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        if (text != null) {
            for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{Alnum}]+")) {
                if (!w.isEmpty()) {
                    words.add(w);
                }
            }
        }
        return words;
    }

    private static int number(String text, int otherwise) {
        try {
            return isBlank(text) ? otherwise : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Reads register.csv from the class path once per JVM and keeps it in the static field, where
     * the public client sends every search to the ABN Lookup web service; results therefore never
     * change while the JVM runs, and edits to the file show only in a new JVM.
     */
    private static synchronized List<Entry> register() {
        if (register == null) {
            List<Entry> entries = new ArrayList<>();
            try (InputStream in = ABRXMLSearchSoap12.class.getResourceAsStream("register.csv");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                boolean header = true;
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (line.isBlank() || line.startsWith("#")) {
                        continue;
                    }
                    if (header) {
                        header = false;
                        continue;
                    }
                    String[] f = Arrays.copyOf(line.split(",", -1), 10);
                    entries.add(new Entry(f[0].trim(), f[1].trim(), "Individual".equals(f[2].trim()), f[3], f[4],
                            f[5], f[6], f[7].trim(), f[8].trim(), LocalDate.parse(f[9].trim())));
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read the ABN register", e);
            }
            register = entries;
            log.debug("Loaded {} businesses from the local ABN register", entries.size());
        }
        return register;
    }
}
