/*
 * Drives RpcServlet in-process. setUp injects a real RpcStreamer, a SharedConfigServiceImpl built
 * from the shipped properties and a fake OptimisticLockingService through Fakes, then calls init.
 * post serializes an Rpc into a gzip body and passes it to doPost with a fake request and
 * response, and result decodes whatever the servlet streamed back. Each test checks the status,
 * the headers and the decoded result for one case.
 */
package com.ralvanex.yam.tech.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.util.config.internal.RalvanexUtilConfig;
import com.ralvanex.util.io.CompressionType;
import com.ralvanex.util.transport.rpc.Rpc;
import com.ralvanex.util.transport.rpc.RpcStreamer;
import com.ralvanex.yam.model.server.SharedConfig;
import com.ralvanex.yam.service.OptimisticLockingService;
import com.ralvanex.yam.service.server.SharedConfigService;
import com.ralvanex.yam.service.server.SharedConfigServiceImpl;
import com.ralvanex.yam.test.Fakes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBException;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The RPC endpoint runs a call on the bean of a whitelisted interface and answers 200 with the
 * streamed result, or with the bean's own exception (without the container's EJBException) and
 * the RalvanexRpcException header; other interfaces are refused.
 */
class RpcServletTest {

    private final RpcStreamer streamer = new RpcStreamer();

    private final RpcServlet servlet = new RpcServlet();

    @BeforeEach
    void setUp() throws Exception {
        Fakes.set(streamer, "config", new RalvanexUtilConfig());
        SharedConfigServiceImpl sharedConfig = new SharedConfigServiceImpl();
        Fakes.set(sharedConfig, "config", Fakes.serverConfig(Fakes.appProperties()));
        Fakes.set(servlet, "sharedConfigService", sharedConfig);
        // The fake always fails the way a container wraps a bean's exception. Its message is built
        // from the second argument, so 42L gives "no such entity 42", and the servlet is expected
        // to unwrap it.
        Fakes.set(servlet, "optimisticLockingService", Fakes.fake(OptimisticLockingService.class, (p, m, a) -> {
            throw new EJBException(new IllegalArgumentException("no such entity " + a[1]));
        }));
        Fakes.set(servlet, "rpcStreamer", streamer);
        // init runs only after every field is set, in the same order as a container: inject first,
        // then initialise.
        servlet.init();
    }

    private Fakes.Response post(Class<?> service, Method method, Object... args) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // An empty argument list is sent as null rather than as an empty array.
        RpcStreamer.write(CompressionType.GZIP, new Rpc(service, method, args.length == 0 ? null : args), body);
        Map<String, String> headers = new HashMap<>();
        headers.put(RpcStreamer.COMPRESSION_HEADER, "GZIP");
        headers.put(RpcStreamer.SERIALIZATION_HEADER, "JAVA");
        Fakes.Response resp = new Fakes.Response();
        // The path info is "/" plus the interface's fully qualified name; that is what selects the
        // service.
        servlet.doPost(Fakes.request("/" + service.getName(), headers, Collections.emptyMap(), body.toByteArray()), resp.asServletResponse());
        return resp;
    }

    private static Object result(Fakes.Response resp) throws Exception {
        // The compression is taken from the servlet's response header, so decoding follows what
        // the servlet chose, not what the request asked for.
        return RpcStreamer.read(CompressionType.valueOf(resp.headers.get(RpcStreamer.COMPRESSION_HEADER)), new ByteArrayInputStream(resp.body.toByteArray()));
    }

    @Test
    void returnsTheResult() throws Exception {
        Fakes.Response resp = post(SharedConfigService.class, SharedConfigService.class.getMethod("getSharedConfig"));
        assertEquals(200, resp.status);
        assertEquals("GZIP", resp.headers.get(RpcStreamer.COMPRESSION_HEADER));
        assertEquals("JAVA", resp.headers.get(RpcStreamer.SERIALIZATION_HEADER));
        assertNull(resp.headers.get(RpcStreamer.EXCEPTION_HEADER));
        assertEquals(RpcStreamer.CONTENT_TYPE, resp.contentType);
        // The result decodes as a SharedConfig; 3000 is the heartbeat interval expected from the
        // configuration built in setUp.
        assertEquals(3000L, ((SharedConfig) result(resp)).getHeartBeatInterval());
    }

    @Test
    void returnsTheBeansException() throws Exception {
        Fakes.Response resp = post(OptimisticLockingService.class, OptimisticLockingService.class.getMethod("getOlVersion", Class.class, Long.class), SharedConfig.class, 42L);
        assertEquals(200, resp.status);
        // The exception travels in the body with status 200; only this header tells the client to
        // throw the result rather than return it.
        assertEquals("true", resp.headers.get(RpcStreamer.EXCEPTION_HEADER));
        Object thrown = result(resp);
        assertTrue(thrown instanceof IllegalArgumentException, String.valueOf(thrown));
        assertEquals("no such entity 42", ((IllegalArgumentException) thrown).getMessage());
    }

    @Test
    void refusesARequestHoldingAClassOutsideTheRpcFilter() throws Exception {
        // Pair passed as the Class argument is outside the accepted classes, so the request is
        // answered with 400.
        Fakes.Response resp = post(OptimisticLockingService.class, OptimisticLockingService.class.getMethod("getOlVersion", Class.class, Long.class), Pair.class, 42L);
        assertEquals(400, resp.status);
    }

    @Test
    void refusesOtherInterfaces() throws Exception {
        Fakes.Response resp = post(Runnable.class, Runnable.class.getMethod("run"));
        // An interface outside the whitelist gets 404 and nothing is written to the body.
        assertEquals(404, resp.status);
        assertEquals(0, resp.body.size());
    }
}
