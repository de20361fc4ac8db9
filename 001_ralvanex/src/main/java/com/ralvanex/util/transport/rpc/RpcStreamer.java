package com.ralvanex.util.transport.rpc;

import com.ralvanex.util.config.internal.RalvanexUtilConfig;
import com.ralvanex.util.io.CompressionType;
import com.ralvanex.util.io.RalvanexCompressionUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.Field;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.apache.commons.compress.compressors.CompressorException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes and reads Rpcs and their results: Java serialization, compressed with a
 * CompressionType. Used for RPC over HTTP and for push messages over JMS.
 * <p>
 * HTTP: the request body is the streamed Rpc and the response body the streamed return value
 * (null for void), or the streamed Throwable when the {@value #EXCEPTION_HEADER} response header
 * is {@code true}; both carry the {@value #COMPRESSION_HEADER} and {@value #SERIALIZATION_HEADER}
 * headers.
 */
@ApplicationScoped
public class RpcStreamer {

    private static final Logger log = LoggerFactory.getLogger(RpcStreamer.class);

    public static final String COMPRESSION_HEADER = RalvanexCompressionUtils.HEADER;

    public static final String SERIALIZATION_HEADER = "RalvanexSerialization";

    /**
     * Response header that is {@code true} when the body holds a Throwable thrown by the call.
     */
    public static final String EXCEPTION_HEADER = "RalvanexRpcException";

    public static final String CONTENT_TYPE = "application/x-java-serialized-object";

    /**
     * The classes a streamed Rpc may hold: the JDK's, the company's, the JPA provider's, and those
     * that entities hold (Docmosis' template analysis, libphonenumber's number). Any other class
     * refuses the whole stream.
     */
    public static final ObjectInputFilter RPC_FILTER = ObjectInputFilter.Config.createFilter(
            "java.**;javax.**;com.ralvanex.**;org.eclipse.persistence.**;com.docmosis.**;com.google.i18n.phonenumbers.**;!*");

    @Inject
    private RalvanexUtilConfig config;

    /**
     * @return the compression of what this streamer writes
     */
    public CompressionType getCompressionType() {
        return config.getRpcCompression();
    }

    public SerializationType getSerializationType() {
        return SerializationType.JAVA;
    }

    /**
     * @return the object serialized and compressed with {@link #getCompressionType()}
     */
    public byte[] stream(Object obj) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        write(getCompressionType(), obj, baos);
        return baos.toByteArray();
    }

    /**
     * Reads a streamed Rpc, e.g. an RPC request body.
     */
    public Rpc readRpc(CompressionType compression, InputStream in) throws IOException, ClassNotFoundException {
        Object ret = read(compression, in, RPC_FILTER);
        if (!(ret instanceof Rpc)) {
            throw new IOException("Stream does not hold an Rpc but " + (ret == null ? null : ret.getClass()));
        }
        return (Rpc) ret;
    }

    /**
     * Writes the return value of a call, or the Throwable it threw, e.g. to an RPC response body.
     */
    public void writeResult(CompressionType compression, Object resultOrThrowable, OutputStream out) throws IOException {
        write(compression, resultOrThrowable, out);
    }

    /**
     * Serializes the object (null allowed) compressed into the stream, and finishes the
     * compressed data; the stream itself is not closed.
     */
    public static void write(CompressionType compression, Object obj, OutputStream out) throws IOException {
        OutputStream nonClosing = new java.io.FilterOutputStream(out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                flush();
            }
        };
        try (ObjectOutputStream oos = new ObjectOutputStream(RalvanexCompressionUtils.newCompressingOutputStream(compression, nonClosing))) {
            oos.writeObject(obj);
        } catch (CompressorException e) {
            throw new IOException("Could not compress with " + compression, e);
        }
    }

    /**
     * Reads an object written by {@link #write}.
     */
    public static Object read(CompressionType compression, InputStream in) throws IOException, ClassNotFoundException {
        return read(compression, in, null);
    }

    /**
     * Reads an object written by {@link #write}, refusing the classes the filter rejects (none
     * when the filter is null).
     */
    public static Object read(CompressionType compression, InputStream in, ObjectInputFilter filter) throws IOException, ClassNotFoundException {
        try (ObjectInputStream ois = new TolerantObjectInputStream(RalvanexCompressionUtils.newUncompressingInputStream(compression, in))) {
            if (filter != null) {
                ois.setObjectInputFilter(filter);
            }
            return ois.readObject();
        } catch (CompressorException e) {
            throw new IOException("Could not decompress with " + compression, e);
        }
    }

    /**
     * Resolves classes through the thread's context class loader, and reads a class whose
     * serialVersionUID differs from the local one as the local class. The two sides of a call
     * may see the same entity class with and without the members that JPA weaving adds, which
     * changes the computed serialVersionUID; the fields are matched by name as usual.
     */
    private static class TolerantObjectInputStream extends ObjectInputStream {

        private static final Object UNSAFE;

        private static final long SUID_OFFSET;

        static {
            Object unsafe = null;
            long offset = -1;
            try {
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                unsafe = theUnsafe.get(null);
                offset = (Long) unsafeClass.getMethod("objectFieldOffset", Field.class).invoke(unsafe, ObjectStreamClass.class.getDeclaredField("suid"));
            } catch (Exception | LinkageError e) {
                log.warn("serialVersionUID mismatches can not be tolerated: {}", e.toString());
                unsafe = null;
            }
            UNSAFE = unsafe;
            SUID_OFFSET = offset;
        }

        TolerantObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl != null) {
                try {
                    return Class.forName(desc.getName(), false, cl);
                } catch (ClassNotFoundException e) {
                    // falls back to the default resolution
                }
            }
            return super.resolveClass(desc);
        }

        @Override
        protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
            ObjectStreamClass streamDesc = super.readClassDescriptor();
            if (UNSAFE == null) {
                return streamDesc;
            }
            Class<?> local;
            try {
                local = resolveClass(streamDesc);
            } catch (ClassNotFoundException e) {
                return streamDesc;
            }
            ObjectStreamClass localDesc = ObjectStreamClass.lookup(local);
            if (localDesc != null && localDesc.getSerialVersionUID() != streamDesc.getSerialVersionUID()) {
                log.trace("Reading {} with serialVersionUID {} as the local one {}", streamDesc.getName(), streamDesc.getSerialVersionUID(), localDesc.getSerialVersionUID());
                try {
                    UNSAFE.getClass().getMethod("putObject", Object.class, long.class, Object.class)
                            .invoke(UNSAFE, streamDesc, SUID_OFFSET, localDesc.getSerialVersionUID());
                } catch (ReflectiveOperationException e) {
                    log.debug("Could not adopt the local serialVersionUID of {}", streamDesc.getName(), e);
                }
            }
            return streamDesc;
        }
    }
}
