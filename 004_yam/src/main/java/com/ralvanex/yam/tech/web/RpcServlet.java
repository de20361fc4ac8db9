/*
 * Serves remote calls by routing each POST to a container bean picked from the URL path. init
 * fills a name-to-bean map once. doPost looks up the bean, checks the headers and reads the
 * streamed Rpc, rejecting a mismatch with 400. It then invokes the Rpc and streams either the
 * return value or the unwrapped throwable. The whole response is built in a memory buffer before
 * anything is sent, so a failed serialization can be swapped for a failure message while status
 * and headers can still change.
 */
package com.ralvanex.yam.tech.web;

import com.ralvanex.util.io.CompressionType;
import com.ralvanex.util.io.RalvanexCompressionUtils;
import com.ralvanex.util.transport.rpc.Rpc;
import com.ralvanex.util.transport.rpc.RpcStreamer;
import com.ralvanex.util.transport.rpc.SerializationType;
import com.ralvanex.yam.service.OptimisticLockingService;
import com.ralvanex.yam.service.admin.AdminService;
import com.ralvanex.yam.service.dms.DmsService;
import com.ralvanex.yam.service.dms.mirror.MirrorService;
import com.ralvanex.yam.service.dms.mirror.MirrorServiceImpl;
import com.ralvanex.yam.service.server.SharedConfigService;
import com.ralvanex.yam.service.server.SharedConfigServiceImpl;
import com.ralvanex.yam.service.template.TemplateService;
import com.ralvanex.yam.service.user.UserService;
import com.ralvanex.yam.service.user.UserServiceLocal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.EJBException;
import javax.inject.Inject;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The endpoint of the client's RemoteServiceFactory proxies: POST {@code /rpc/<interface name>}
 * with a streamed Rpc in the body. The call runs on the container's bean of that interface, as the
 * authenticated user; the response (200) holds the streamed return value, or the Throwable it
 * threw with the {@code RalvanexRpcException: true} header. Only the interfaces the client uses
 * are served.
 */
@WebServlet(name = "RpcServlet", urlPatterns = {"/rpc/*"})
public class RpcServlet extends HttpServlet {

    // Logs refused and malformed requests at warn and per-call timing at debug.
    private static final Logger log = LoggerFactory.getLogger(RpcServlet.class);

    @EJB
    private DmsService dmsService;

    // MirrorServiceImpl and SharedConfigServiceImpl expose only their no-interface view
    @EJB
    private MirrorServiceImpl mirrorService;

    @EJB
    private SharedConfigServiceImpl sharedConfigService;

    @EJB
    private TemplateService templateService;

    @EJB
    private AdminService adminService;

    @EJB
    private OptimisticLockingService optimisticLockingService;

    @EJB
    private UserServiceLocal userService;

    @Inject
    private RpcStreamer rpcStreamer;

    /**
     * The beans by the name of the interface the client calls.
     */
    private final Map<String, Object> services = new HashMap<>();

    // The container injects the @EJB fields before it calls init, so every map value is a live
    // bean reference; the map is only read afterwards.
    @Override
    public void init() {
        services.put(DmsService.class.getName(), dmsService);
        // The key is the MirrorService interface name even though the bean is held through its
        // implementation class; clients address calls by interface.
        services.put(MirrorService.class.getName(), mirrorService);
        services.put(SharedConfigService.class.getName(), sharedConfigService);
        services.put(TemplateService.class.getName(), templateService);
        services.put(AdminService.class.getName(), adminService);
        services.put(OptimisticLockingService.class.getName(), optimisticLockingService);
        // Likewise, the UserService name maps to the UserServiceLocal bean.
        services.put(UserService.class.getName(), userService);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Turns a path such as "/pkg.DmsService" into "pkg.DmsService". With no path info the name
        // is "", which has no map entry and gets a 404.
        String serviceName = req.getPathInfo() != null ? req.getPathInfo().substring(1) : "";
        Object service = services.get(serviceName);
        if (service == null) {
            log.warn("Refused a call to {} from {}", serviceName, req.getRemoteUser());
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No remote service " + serviceName);
            return;
        }
        CompressionType compression;
        Rpc rpc;
        try {
            String serialization = req.getHeader(RpcStreamer.SERIALIZATION_HEADER);
            // A missing header counts as JAVA. An unknown name makes valueOf throw
            // IllegalArgumentException, which the catch below turns into a 400.
            if (serialization != null && SerializationType.valueOf(serialization) != SerializationType.JAVA) {
                throw new IllegalArgumentException("Unsupported serialization " + serialization);
            }
            // With no compression header the body is read uncompressed, and the response echoes
            // the same type.
            compression = RalvanexCompressionUtils.readHeader(req);
            if (compression == null) {
                compression = CompressionType.NONE;
            }
            rpc = rpcStreamer.readRpc(compression, req.getInputStream());
            // The bean is chosen by the URL path, so the Rpc in the body must name the same
            // interface; otherwise a call meant for one interface would run on another bean.
            if (!serviceName.equals(rpc.getClassName())) {
                throw new IllegalArgumentException(rpc + " does not call " + serviceName);
            }
        } catch (IllegalArgumentException | IOException | ClassNotFoundException e) {
            log.warn("Bad RPC request to {}", serviceName, e);
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.toString());
            return;
        }

        Object result;
        boolean thrown = false;
        long ts = System.currentTimeMillis();
        try {
            // Any Throwable from the bean is caught, so the client always receives a result or an
            // exception and never a servlet error.
            result = rpc.invoke(service);
        } catch (Throwable t) {
            // The container wraps bean exceptions in EJBException; unwrapping lets the client see
            // the exception type the bean actually threw.
            result = unwrap(t);
            thrown = true;
            log.debug("{} threw {}", rpc, result);
        }
        log.debug("{} took {} ms", rpc, System.currentTimeMillis() - ts);

        // Buffered rather than written straight to the response, so a failed write can be
        // discarded and the content length is known before sending.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            rpcStreamer.writeResult(compression, result, body);
        } catch (IOException e) {
            // e.g. a result or exception that can not be serialized: the client gets the failure
            log.warn("Could not stream the result of {}", rpc, e);
            // Drops whatever the failed write had already put into the buffer, so the replacement
            // starts from an empty body.
            body.reset();
            // If the bean threw, the failure is reported against that exception; otherwise it is
            // reported against the serialization error itself.
            Throwable reason = thrown ? (Throwable) result : e;
            StringBuilder msg = new StringBuilder("Could not send the result of ").append(rpc);
            // Adds each throwable of the cause chain in turn, e.g. "Could not send the result of
            // X: A: B" for A caused by B. Only strings are sent, so the message itself always
            // serializes.
            for (Throwable cause : ExceptionUtils.getThrowableList(reason)) {
                msg.append(": ").append(cause);
            }
            RuntimeException failure = new RuntimeException(msg.toString());
            // Gives the replacement the stack trace of the original reason, so client-side logs
            // point to where the problem arose.
            failure.setStackTrace(reason.getStackTrace());
            rpcStreamer.writeResult(compression, failure, body);
            thrown = true;
        }

        // The status is 200 even when the call failed; the exception header below is what tells
        // the client to rethrow.
        resp.setStatus(HttpServletResponse.SC_OK);
        resp.setHeader(RpcStreamer.COMPRESSION_HEADER, compression.name());
        resp.setHeader(RpcStreamer.SERIALIZATION_HEADER, SerializationType.JAVA.name());
        if (thrown) {
            resp.setHeader(RpcStreamer.EXCEPTION_HEADER, "true");
        }
        resp.setContentType(RpcStreamer.CONTENT_TYPE);
        // Possible only because the whole body is already buffered.
        resp.setContentLength(body.size());
        body.writeTo(resp.getOutputStream());
    }

    /**
     * @return the exception the bean threw, without the container's EJBException around it
     */
    private static Throwable unwrap(Throwable t) {
        // Peels off nested EJBExceptions. It prefers getCausedByException and falls back to
        // getCause, and stops at an EJBException with neither, which is then returned as is.
        while (t instanceof EJBException) {
            Throwable cause = ((EJBException) t).getCausedByException() != null ? ((EJBException) t).getCausedByException() : t.getCause();
            if (cause == null) {
                break;
            }
            t = cause;
        }
        return t;
    }
}
