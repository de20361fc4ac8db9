package com.ralvanex.yam.service.location;

import com.ralvanex.util.xml.XMLUtils;
import com.ralvanex.yam.model.location.Locality;
import com.ralvanex.yam.util.config.CoreConfig;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * wrapper for the AusPost postcode/locality API.
 */
@ApplicationScoped
public class AusPostPostcodeService {

    private static final Logger log = LoggerFactory.getLogger(AusPostPostcodeService.class);

    @Inject
    private CoreConfig config;
    private static String AUTH_KEY_HEADER_NAME = "AUTH-KEY";
    /** The default search URL; the system property yam.auspost.url (an application property) overrides it. */
    private static String URL = "https://auspost.com.au/api/postcode/search.xml";
    /**
     * One static client with a multithreaded connection manager is shared by every instance and
     * thread. Each request hands its connection back in the finally block below.
     */
    private static final HttpClient client = new HttpClient(new MultiThreadedHttpConnectionManager());
    private String authKey;

    /**
     * For use outside the container, where init is not called and this key is used as given.
     */
    public AusPostPostcodeService(String authKey) {
        this.authKey = authKey;
    }

    @PostConstruct
    private void init() {
        authKey = config.getAusPostApiKey();
        // Fails when the bean is constructed, not on the first lookup, if the key is missing.
        Validate.notNull(authKey, "AusPost API key not found");
    }

    /**
     * lookup localities by locality name. Note: may throw if locality isn't at
     * least 3 characters long
     *
     * @param locality the locality name
     * @param state the state to restrict to, may be null
     * @return the possible localities associated with locality
     *
     */
    public List<Locality> lookupLocality(String locality, String state) {
        Validate.notNull(locality, "locality is required");
        // The length is checked after trimming: " ab " trims to "ab", length 2, and is rejected.
        // The trimmed text is what gets sent.
        Validate.isTrue(locality.trim().length() >= 3, "locality must be at least 3 characters long");
        return lookupImpl(locality.trim(), state);
    }

    /**
     * lookup localities by postcode. Note: may throw if postcode isn't exactly
     * 4 digits long
     *
     * @param postcode the postcode
     * @param state the state to restrict to, may be null
     * @return the possible localities associated with postcode
     */
    public List<Locality> lookupPostcode(String postcode, String state) {
        Validate.notNull(postcode, "postcode is required");
        // Exactly four characters, each a digit: "2000" passes, while "200" and "20a0" fail.
        Validate.isTrue(postcode.length() == 4, "postcode should be 4 digits");
        for (char c : postcode.toCharArray()) {
            Validate.isTrue(Character.isDigit(c), "postcode should be 4 digits");
        }
        return lookupImpl(postcode, state);
    }

    /**
     * query AusPost API with q. exclude PO boxes and add state if required. can
     * throw RuntimeException if DOM parsing fails or network connectivity is
     * interrupted.
     *
     * @param q query to Auspost
     * @return the localities returned by AusPost for q
     */
    private List<Locality> lookupImpl(String q, String state) {
        // Declared outside the try so that finally can release the connection even when building
        // or sending fails.
        GetMethod method = null;
        try {
            StringBuilder sb = new StringBuilder(System.getProperty("yam.auspost.url", URL)).append("?q=");
            // The query is URL-encoded, so "St Kilda" is sent as "St+Kilda". state is appended
            // only when it is non-null.
            sb.append(URLEncoder.encode(q, "UTF-8"));
            if (state != null) {
                sb.append("&state=");
                sb.append(URLEncoder.encode(state, "UTF-8"));
            }
            // Post office box entries are always excluded from results.
            sb.append("&excludePostBoxFlag=");
            sb.append(String.valueOf(true));
            method = new GetMethod(sb.toString());
            method.setRequestHeader(AUTH_KEY_HEADER_NAME, authKey);

            int status = client.executeMethod(method);
            if (status < HttpStatus.SC_OK || status >= HttpStatus.SC_MULTIPLE_CHOICES) {
                throw new RuntimeException("AusPost lookup failed with HTTP status " + status);
            }
            Document d = XMLUtils.DOMParseXML(method.getResponseBodyAsStream());
            // Each child of the document's first node is read as one locality, field by field.
            NodeList localities = d.getChildNodes().item(0).getChildNodes();
            List<Locality> ret = new ArrayList<Locality>();
            for (int i = 0; i < localities.getLength(); i++) {
                Node locality = localities.item(i);
                Locality l = new Locality();
                l.setCategory(XMLUtils.getNodeText(locality, "category"));
                l.setId(XMLUtils.getNodeText(locality, "id"));
                l.setLatitude(XMLUtils.getNodeText(locality, "latitude"));
                l.setLongitude(XMLUtils.getNodeText(locality, "longitude"));
                l.setLocation(XMLUtils.getNodeText(locality, "location"));
                l.setPostcode(XMLUtils.getNodeText(locality, "postcode"));
                l.setState(XMLUtils.getNodeText(locality, "state"));
                ret.add(l);
            }
            return ret;
        } catch (IOException | SAXException | ParserConfigurationException | FactoryConfigurationError ex) {
            // IO and parsing failures are wrapped in an unchecked exception, so callers need no
            // throws clause.
            throw new RuntimeException(ex);
        } finally {
            // The connection goes back to the shared manager whether the request succeeded or
            // failed.
            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    /**
     * No-argument constructor for the CDI container, which then injects config and calls init.
     */
    public AusPostPostcodeService() {
    }

}
