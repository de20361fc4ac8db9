/*
 * Renders documents through Docmosis into byte arrays in a chosen format. The model-based render
 * builds a data provider from the model. For a decorator it unwraps the model so that the inner
 * content and the decorator's own properties are both available, adds template name and date
 * details, and then calls the id-based render. That render maps the format to a Docmosis
 * conversion format, adds the server config, renders with DocmosisTemplateStore resolving template
 * ids, and post-processes HTML output. A logging dynamic proxy for data providers is also provided
 * for tracing data lookups.
 */
package com.ralvanex.yam.service.document;

import com.ralvanex.util.compress.ZipUtils;
import com.ralvanex.util.reflect.RalvanexPropertyUtils;
import com.ralvanex.yam.model.dms.TemplateDocument;
import com.ralvanex.yam.model.document.DocumentFormat;
import com.ralvanex.yam.model.template.model.DocumentDecorator;
import com.ralvanex.yam.model.template.model.DocumentModel;
import com.ralvanex.yam.service.template.TemplateServiceLocal;
import com.ralvanex.yam.tech.ServerConfig;
import com.ralvanex.yam.tech.docmosis.HtmlDocumentPostProcessor;
import com.docmosis.document.DocumentProcessor;
import com.docmosis.document.RenderRequest;
import com.docmosis.document.converter.ConversionFormat;
import com.docmosis.document.converter.ConversionInstruction;
import com.docmosis.template.population.DataProvider;
import com.docmosis.template.population.DataProviderBuilder;
import com.docmosis.template.store.TemplateIdentifier;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Map;

import javax.ejb.LocalBean;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@LocalBean
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class DocumentGenerationService {

    private static final Logger log = LoggerFactory.getLogger(DocumentGenerationService.class);

    @Inject
    private ServerConfig appConfig;

    @Inject
    private DocmosisTemplateStore templateStore;

    @Inject
    private TemplateServiceLocal templateServiceLocal;

    /**
     * Produces a zip holding the HTML and its images, with the HTML entry post-processed.
     */
    public byte[] renderHtml(DocumentModel templateModel) throws Exception {
        return render(templateModel, DocumentFormat.HTML_ZIP_WITH_IMAGES);
    }

    /**
     * Use this method when documentModel is "decorated" with an appropate wrapper document.
     */
    public byte[] render(DocumentModel documentModel, DocumentFormat format) throws Exception {
        log.debug("Rendering document decorator: {} with format {}", documentModel, format);
        DataProviderBuilder dpb = new DataProviderBuilder();

        String contentId = documentModel.getTemplateId();

        // For a decorator the inner content becomes the root data object and its template id is
        // published as 'content'. The template that is actually rendered is still the decorator's,
        // read from documentModel at the end.
        if (documentModel instanceof DocumentDecorator) { // wrapper
            DocumentModel inner = ((DocumentDecorator) documentModel).getContent();
            dpb.addJavaObject(inner);
            contentId = inner.getTemplateId();
            dpb.add("content", contentId);

            // Each property described on the decorator is added under its own name, so the
            // template can refer to the decorator's properties by that name.
            Map<String, Object> wrapperProperties = RalvanexPropertyUtils.describe(documentModel,DocumentDecorator.class, false);
            for (String propertyName : wrapperProperties.keySet()) {
                Object javaObject = wrapperProperties.get(propertyName);
                log.trace("Adding JavaObject to DataProvider key={}, value={}", propertyName, javaObject);
                dpb.addJavaObject(javaObject, propertyName);
            }

        } else {
            dpb.addJavaObject(documentModel);
        }

        //adding templateName and templateDate
        TemplateDocument td = templateServiceLocal.findTemplateDocument(contentId);
        // Name and date come from the content's template, not the wrapper's; a title 'Invoice'
        // with working revision 3 gives 'Invoice v3'. The date uses the JVM default locale's short
        // date and time style.
        if (td != null) {
            dpb.add("templateNameVer", td.getTitle() + " v" + td.getDocmosisWorkingRevision().getNumber());
            dpb.add("templateDate", DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(td.getDocmosisWorkingRevision().getAddedOn()));
        }
        return render(documentModel.getTemplateId(), dpb, format);
    }

    public byte[] render(String id, DataProviderBuilder providerBuilder, DocumentFormat documentFormat) throws Exception {
        long ts = System.currentTimeMillis();
        ConversionFormat format = null;
        // All three HTML variants map to the same Docmosis format and differ only in the zip and
        // post-processing steps below; any other enum value is rejected.
        switch (documentFormat) {
            case HTML_ZIP_WITH_IMAGES:
                format=ConversionFormat.FORMAT_HTML;
                break;
            case HTML_EMBEDDED_IMAGES:
                format=ConversionFormat.FORMAT_HTML;
                break;
            case HTML_NOIMAGES:
                format=ConversionFormat.FORMAT_HTML;
                break;                
            case PDF:
                format=ConversionFormat.FORMAT_PDF;
                break;
            case WORD:
                format=ConversionFormat.FORMAT_WORD;
                break;
            case TXT:
                format=ConversionFormat.FORMAT_TEXT;
                break;
            case ODT:
                format=ConversionFormat.FORMAT_ODT;
                break;
            case XHTML:
                format=ConversionFormat.FORMAT_XHTML;
                break;                
            case XLS:
                format=ConversionFormat.FORMAT_XLS;
                break;
            case DOCX:
                format=ConversionFormat.FORMAT_DOCX;
                break;
            default:
                throw new IllegalArgumentException("Unsupported document format "+documentFormat);
        }

        // This adds to the caller's builder, so appConfig stays in it for any later use of the
        // same builder.
        providerBuilder.addJavaObject(appConfig, "appConfig");

        TemplateIdentifier ti = new TemplateIdentifier(id);
        ConversionInstruction ci = new ConversionInstruction();
        ci.setConversionFormats(new ConversionFormat[]{format});
        RenderRequest rr = new RenderRequest();
        rr.setConversionInstruction(ci);

        // Docmosis asks this store for the template named by the identifier.
        rr.setTemplateStore(templateStore);
        DataProvider dp = providerBuilder.getDataProvider();

        rr.setDataProvider(dp);
        rr.setTemplateIdentifier(ti);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        rr.setOutputStream(baos);

        if (DocumentFormat.HTML_ZIP_WITH_IMAGES == documentFormat) {
            // Only this format asks Docmosis to compress the single output, which makes the result
            // a zip for the extraction below.
            ci.setCompressingSingleDocument(true);
        }
        log.debug("Callind DocumentProcessor.renderDoc");
        DocumentProcessor.renderDoc(rr);
        log.debug("DocumentProcessor.renderDoc completed");

        byte[] ret = baos.toByteArray();

        if (documentFormat == DocumentFormat.HTML_ZIP_WITH_IMAGES) {
            log.debug("Post-processing HTML document");
            // The HTML entry is read, post-processed and written back into the zip; a zip without
            // one fails the Validate check.
            String html = ZipUtils.getString(ret, ".html");
            Validate.notNull(html, "Could not extract HTML from generated zip file");
            html = HtmlDocumentPostProcessor.processHtml(html);
            ret = ZipUtils.replaceString(ret, ".html", html);
            log.debug("HTML post processing completed");
        } else {
            if (format==ConversionFormat.FORMAT_HTML) {
                // The other HTML variants return plain HTML, which is decoded and re-encoded with
                // the platform default charset.
                String html = HtmlDocumentPostProcessor.processHtml(new String(ret));
                ret=html.getBytes();
            }            
        }

        // Elapsed time is in milliseconds.
        ts = System.currentTimeMillis() - ts;
        log.debug("Rendering {} took {}", id, ts);
        return ret;
    }

    /**
     * Wraps a DataProvider in a dynamic proxy that logs every call and its result through
     * LoggingInvocationHandler.
     */
    public static DataProvider newProxy(DataProvider delegate) {
        return (DataProvider) Proxy.newProxyInstance(
                LoggingInvocationHandler.class.getClassLoader(),
                new Class[]{DataProvider.class},
                new LoggingInvocationHandler(delegate));
    }

    /**
     * @return the appConfig
     */
    public ServerConfig getAppConfig() {
        return appConfig;
    }

    /**
     * Forwards each call to its delegate and logs the call both before and after it runs.
     */
    public static class LoggingInvocationHandler implements InvocationHandler {

        private static final Logger log = LoggerFactory.getLogger(LoggingInvocationHandler.class);

        DataProvider delegate;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String sargs = "";
            if (args != null) {
                sargs = " arguments = " + Arrays.asList(args);
            }

            log.info("Calling {} {} on {}", method.getName(), sargs, delegate);

            // Exceptions thrown by the delegate arrive wrapped in InvocationTargetException rather
            // than as originally thrown.
            Object ret = method.invoke(delegate, args);

            // DataProvider results that are proxies with some other handler are wrapped too, so
            // nested providers are also logged. Results already wrapped by this handler, and plain
            // providers that are not proxies, are returned as they are.
            if (ret instanceof DataProvider) {
                boolean isProxy = Proxy.isProxyClass(ret.getClass());

                if (isProxy) {
                    System.out.println("returned object is a proxy " + ret);
                    Object handler = Proxy.getInvocationHandler(ret);
                    System.out.println("returned object's handler " + handler);

                    //If it's a proxy not handled by a LoggingInvocationHandler then wrap it
                    if (!(handler instanceof LoggingInvocationHandler)) {
                        System.out.println("wrapping " + ret + " as it is also a data provider");
                        ret = newProxy((DataProvider) ret);
                    }

                }
            }
            log.info("Call to {} {} on {} returned {}", method.getName(), sargs, delegate, ret);
            return ret;
        }

        public LoggingInvocationHandler(DataProvider delegate) {
            this.delegate = delegate;
        }

    }

}
